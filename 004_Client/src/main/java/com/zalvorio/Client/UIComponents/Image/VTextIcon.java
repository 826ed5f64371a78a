package com.zalvorio.Client.UIComponents.Image;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * An icon that draws a text turned on its side, for vertical tabs and toolbars: ROTATE_LEFT reads
 * from bottom to top, ROTATE_RIGHT from top to bottom. The text takes the component's font and
 * colour.
 */
public class VTextIcon implements Icon
{
	public static final int ROTATE_LEFT=0x02;
	public static final int ROTATE_RIGHT=0x04;

	private Component component;
	private String text;
	private int rotation;

	public VTextIcon(Component component, String text, int rotation)
	{
		this.component=component;
		this.text=text==null ? "" : text;
		this.rotation=rotation;
	}

	private FontMetrics getMetrics()
	{
		Font font=component.getFont();
		return component.getFontMetrics(font);
	}

	private boolean isVertical()
	{
		return rotation==ROTATE_LEFT || rotation==ROTATE_RIGHT;
	}

	public int getIconWidth()
	{
		FontMetrics fm=getMetrics();
		return isVertical() ? fm.getHeight() : fm.stringWidth(text);
	}

	public int getIconHeight()
	{
		FontMetrics fm=getMetrics();
		return isVertical() ? fm.stringWidth(text) : fm.getHeight();
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2=(Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(component.getFont());
		g2.setColor(c.isEnabled() ? c.getForeground() : java.awt.Color.gray);
		FontMetrics fm=getMetrics();
		if (rotation==ROTATE_LEFT)
		{
			g2.translate(x+fm.getAscent(),y+getIconHeight());
			g2.rotate(-Math.PI/2);
		}
		else if (rotation==ROTATE_RIGHT)
		{
			g2.translate(x+fm.getDescent(),y);
			g2.rotate(Math.PI/2);
		}
		else
		{
			g2.translate(x,y+fm.getAscent());
		}
		g2.drawString(text,0,0);
		g2.dispose();
	}
}
