package com.zalvorio.Client.UIComponents.TabbedPane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Sheet tabs as in a slide or spreadsheet program: sloping sides, the chosen tab white, the
 * others grey.
 */
public class PPTTabbedPaneUI extends BasicTabbedPaneUI
{
	private static final Color UNSELECTED=new Color(225,225,225);

	private Polygon getTabShape(int x, int y, int w, int h)
	{
		int slope=Math.min(6,w/4);
		Polygon p=new Polygon();
		p.addPoint(x,y);
		p.addPoint(x+slope,y+h-1);
		p.addPoint(x+w-slope,y+h-1);
		p.addPoint(x+w,y);
		return p;
	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		g.setColor(isSelected ? Color.white : UNSELECTED);
		g.fillPolygon(getTabShape(x,y,w,h));
	}

	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		g.setColor(Color.gray);
		g.drawPolygon(getTabShape(x,y,w,h));
	}

	@Override
	protected void paintFocusIndicator(Graphics g, int tabPlacement, java.awt.Rectangle[] rects, int tabIndex,
			java.awt.Rectangle iconRect, java.awt.Rectangle textRect, boolean isSelected)
	{
	}
}
