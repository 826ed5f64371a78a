package com.mirafen.mvc;

import com.mirafen.paint.Palette;
import com.mirafen.paint.Rect;
import com.mirafen.util.ReferenceValue;

/**
 * A view that can be split into panes, each identified by an int index.
 */
public interface SplitView extends ReferenceValue
	{
	boolean isHSplit();
	boolean isVSplit();

	ViewComponent getAdapter();
	
	Palette getPalette();

	/**
	 * @return the currently active pane.  
	 */
	int getActivePane();

	
	/**
	 * Set the currently active pane.
	 */
	void setActivePane(int pane);

	/**
	 * @return whether the pane should be drawn.
	 */
	boolean isVisiblePane(int pane);

	/**
	 * Get the bounds of a pane.
	 */
	void getPaneBounds(int pane, Rect bounds);

	/**
	 * Returns the index of the pane under the given point.
	 */
	int getPane(int x, int y);

	/**
	 * Get the pane containing (x, y).
	 */
	int getPane(int x, int y, boolean delta);

	void updateGUILater();
	
	}
