package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * The actual color button that has a solid fill of color.
 */
public class ColorButton extends JMenuItem
{
	private String _string;
	private Color _color;
	
	/**
	 * Constructs a colour button with clear fill.
	 * 
	 * @param action the action that this menu item represents
	 */
	public ColorButton(LorvoriaAction action)
	{
		super();
		setAction(action);
	}
	
	/**
	 * Update the button with properties of the action, saving off a few things
	 * that we will need to use when we paint the button.
	 */
	protected void configurePropertiesFromAction(Action action)
	{
		super.configurePropertiesFromAction(action);
		
		// The action supplies its colour under the key "color" and its label under "Name".
		setColor((Color) action.getValue("color"));
		_string = (String) action.getValue("Name");
		
		// If we don't have a color, put the text in a place we will see it.
		if (getColor() == null)
		{
			setText(_string);
		}
	}

	/**
	 * Paint the colour button by painting a filled rectangle then a border.
	 */
	public void paint(Graphics g)
	{
		// The text is cleared only for the superclass paint, so the label does not draw over the
		// swatch. It is restored afterwards so the text property keeps its value.
		if (getColor() != null) setText("");
		
		super.paint(g);

		setText(_string);

		if (getColor() != null)
		{
			g.setColor(getBackground());

			g.setColor(getColor());
			// There is a 3 pixel inset on every side. On an 18x18 button this gives a 12x12
			// swatch.
			g.fillRect(3, 3, getWidth() - 6, getHeight() - 6);
		
			g.setColor(Color.black);
			g.drawRect(3,3, getWidth() - 6, getHeight() - 6);
		}
	}

	public void setColor(Color aColor)
	{
		_color = aColor;
	}

	public Color getColor()
	{
		return _color;
	}

}
