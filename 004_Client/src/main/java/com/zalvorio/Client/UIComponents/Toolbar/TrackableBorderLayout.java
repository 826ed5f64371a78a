/*
 * BorderLayout that reports moves of one chosen component to that component, when it implements
 * Trackable. Adding it passes the previous and the new constraint string; removing it passes
 * Floating.
 */
package com.zalvorio.Client.UIComponents.Toolbar;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;

public class TrackableBorderLayout extends BorderLayout
{
	private JComponent trackedComponent;
	/**
	 * Starts as East, so the first add of the tracked component reports East as the old position.
	 */
	private String trackedPosition = BorderLayout.EAST;
	private boolean isFloating = false;

	public TrackableBorderLayout()
	{
	}

	public TrackableBorderLayout(int hgap, int vgap)
	{
		super(hgap, vgap);
	}

	public void setTrackComponent(JComponent c)
	{
		trackedComponent = c;
	}

	public JComponent getTrackComponent()
	{
		return trackedComponent;
	}

	public void addLayoutComponent(Component comp, Object cs)
	{
		super.addLayoutComponent(comp, cs);
		if(trackedComponent != null)
		{
			if(comp.equals(trackedComponent))
			{
				if(comp instanceof Trackable)
				{
					Trackable trackable = (Trackable)comp;
					trackable.positionChanged(trackedPosition, cs.toString());
				}

				trackedPosition = cs.toString();
				isFloating = false;
			}
		}
	}

	public void removeLayoutComponent(Component comp)
	{
		super.removeLayoutComponent(comp);
		if(trackedComponent != null)
		{
			if(comp.equals(trackedComponent))
			{
				if(comp instanceof Trackable)
				{
					Trackable trackable = (Trackable)comp;
					trackable.positionChanged(trackedPosition, "Floating");
				}

				// trackedPosition is kept on removal, so a later add reports the side the
				// component was last placed on, not Floating.
				isFloating = true;
			}
		}
	}

	public String getTrackedComponentPosition()
	{
		return trackedPosition;
	}

	public boolean isTrackedComponentFloating()
	{
		return isFloating;
	}
}
