package com.zalvorio.Client.UIComponents.Tree;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.JTree;

/**
 * A tree that nodes are dragged and dropped within: while a node is dragged near an edge, the
 * tree scrolls to show more of itself.
 */
public class DNDTree extends JTree implements Autoscroll
{
	private static final int MARGIN=12;

	public Insets getAutoscrollInsets()
	{
		Rectangle outer=getBounds();
		Rectangle inner=getParent()==null ? outer : getParent().getBounds();
		return new Insets(inner.y-outer.y+MARGIN,inner.x-outer.x+MARGIN,
				outer.height-inner.height-inner.y+outer.y+MARGIN,outer.width-inner.width-inner.x+outer.x+MARGIN);
	}

	public void autoscroll(Point p)
	{
		int row=getClosestRowForLocation(p.x,p.y);
		if (row<0) return;
		Rectangle bounds=getBounds();
		int next=p.y+bounds.y<=MARGIN ? Math.max(0,row-1) : Math.min(getRowCount()-1,row+1);
		scrollRowToVisible(next);
	}
}
