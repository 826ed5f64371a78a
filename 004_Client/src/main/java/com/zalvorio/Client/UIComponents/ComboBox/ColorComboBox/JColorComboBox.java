package com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox;

import com.zalvorio.Client.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Chooses a colour from a list of swatches. The last entry, shown with the icon given, opens the
 * colour chooser for any other colour, which then joins the list.
 */
public class JColorComboBox extends JComboBox
{
	private static final Color[] COLORS={Color.black,Color.darkGray,Color.gray,Color.lightGray,Color.white,
		Color.red,Color.orange,Color.yellow,Color.green,Color.cyan,Color.blue,Color.magenta,Color.pink};

	// the entry that opens the colour chooser
	private static final String OTHER="...";

	private Application application;
	private DefaultComboBoxModel model=new DefaultComboBoxModel();
	private Color lastColor;

	public JColorComboBox(Application application, ImageIcon otherIcon)
	{
		this.application=application;
		for(Color c : COLORS) model.addElement(c);
		model.addElement(OTHER);
		setModel(model);
		setRenderer(new ColorRenderer(otherIcon));
		setSelectedItem(Color.black);
	}

	/**
	 * A colour not in the list is added to it before it is chosen.
	 */
	@Override
	public void setSelectedItem(Object item)
	{
		if (item==OTHER)
		{
			Color c=JColorChooser.showDialog(this,application.getLocalName("Choose a colour"),lastColor);
			if (c==null)
			{
				super.setSelectedItem(lastColor);
				return;
			}
			item=c;
		}
		if (item instanceof Color && model.getIndexOf(item)<0) model.insertElementAt(item,model.getSize()-1);
		if (item instanceof Color) lastColor=(Color)item;
		super.setSelectedItem(item);
	}

	private static class ColorRenderer extends DefaultListCellRenderer
	{
		private Icon otherIcon;

		ColorRenderer(Icon otherIcon)
		{
			this.otherIcon=otherIcon;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list,"",index,isSelected,cellHasFocus);
			setFont(Application.getStandardFont());
			if (value instanceof Color)
			{
				final Color color=(Color)value;
				setIcon(new Icon()
				{
					public int getIconWidth()
					{
						return 40;
					}

					public int getIconHeight()
					{
						return 12;
					}

					public void paintIcon(Component c, Graphics g, int x, int y)
					{
						g.setColor(color);
						g.fillRect(x,y,40,12);
						g.setColor(Color.gray);
						g.drawRect(x,y,39,11);
					}
				});
			}
			else
			{
				setIcon(otherIcon);
				setText(String.valueOf(value));
			}
			return this;
		}
	}
}
