package com.zalvorio.Client.UIComponents.Table.Headers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of the header cell under the mouse: a two pixel frame in the selection colour.
 */
public class DropHiLiteBorder extends AbstractBorder
{
	private static final Color COLOR=new Color(49,106,197);

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color old=g.getColor();
		g.setColor(COLOR);
		g.drawRect(x,y,width-1,height-1);
		g.drawRect(x+1,y+1,width-3,height-3);
		g.setColor(old);
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		return new Insets(2,2,2,2);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		insets.set(2,2,2,2);
		return insets;
	}
}
