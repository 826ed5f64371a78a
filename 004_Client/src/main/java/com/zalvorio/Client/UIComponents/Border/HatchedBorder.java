package com.zalvorio.Client.UIComponents.Border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one pixel border drawn as a dotted line, as around a highlighted item.
 */
public class HatchedBorder extends AbstractBorder
{
	private Color color;

	public HatchedBorder(Color color)
	{
		this.color=color;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Graphics2D g2=(Graphics2D)g.create();
		g2.setColor(color);
		g2.setStroke(new BasicStroke(1f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,1f,new float[]{1f,1f},0f));
		g2.drawRect(x,y,width-1,height-1);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		return new Insets(1,1,1,1);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		insets.set(1,1,1,1);
		return insets;
	}
}
