package com.zalvorio.Client.UIComponents.Misc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the horizontal scrolling of several panes in step with a master pane: whichever of them
 * the user scrolls, the others follow to the same x position. Each pane may be given an x
 * offset, the columns it holds to the left of the master's first one.
 */
public class ScrollingSynchronizer implements ChangeListener
{
	private Vector<JScrollPane> panes=new Vector<JScrollPane>();
	private Vector<Integer> offsets=new Vector<Integer>();
	private boolean padVerticalScrollBar=false;
	private boolean adjusting=false;

	public ScrollingSynchronizer(Component master, JScrollPane masterPane, int offset)
	{
		add(master,masterPane,false,offset);
	}

	public void add(Component component, JScrollPane pane)
	{
		add(component,pane,true,0);
	}

	/**
	 * @param hideScrollBar whether the pane's own horizontal scroll bar is hidden, the pane then
	 * being scrolled only through the others
	 */
	public void add(Component component, JScrollPane pane, boolean hideScrollBar, int offset)
	{
		panes.add(pane);
		offsets.add(Integer.valueOf(offset));
		if (hideScrollBar) pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		if (padVerticalScrollBar) pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pane.getViewport().addChangeListener(this);
	}

	/**
	 * Gives every pane a vertical scroll bar, so that the panes keep the same width.
	 */
	public void setPadVerticalScrollBar(boolean pad)
	{
		padVerticalScrollBar=pad;
		for(JScrollPane pane : panes)
			pane.setVerticalScrollBarPolicy(pad ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	}

	public void stateChanged(ChangeEvent e)
	{
		if (adjusting) return;
		int source=-1;
		for(int i=0;i<panes.size();i++) if (panes.get(i).getViewport()==e.getSource()) source=i;
		if (source<0) return;
		int x=panes.get(source).getViewport().getViewPosition().x-offsets.get(source).intValue();
		adjusting=true;
		try
		{
			for(int i=0;i<panes.size();i++)
			{
				if (i==source) continue;
				JViewport vp=panes.get(i).getViewport();
				if (vp.getView()==null) continue;
				Point p=vp.getViewPosition();
				Dimension view=vp.getViewSize();
				Dimension extent=vp.getExtentSize();
				int nx=Math.max(0,Math.min(x+offsets.get(i).intValue(),view.width-extent.width));
				if (nx!=p.x) vp.setViewPosition(new Point(nx,p.y));
			}
		}
		finally
		{
			adjusting=false;
		}
	}
}
