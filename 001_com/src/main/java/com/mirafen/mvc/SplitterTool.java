package com.mirafen.mvc;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.OperationException;

/**
 *
 * Mouse tool for sizing splitters. 
 *
 * Functions as a two dimension controller by assembling 
 * 2 boundaries. 
 *
 * Double clicking on the splitter will auto-size each pane.
 *
 */
class SplitterTool extends Mouser
{
	IntPoint splitPoint;
	int downY;
	int downX;
	SizedRect bounds;
	boolean splitX;
	boolean splitY;
	IntPoint lastSplit;

	/**
	 * Handle a mouse doubleclick gesture.
	 *
	 * Auto-size the splitters under the mouse.
	 */
	@Override
	public boolean dblClk()
	{
		// Assumes this tool is only used on a TabView; any other view throws ClassCastException.
		TabView tb = (TabView) getView();
		int x = getX();
		int y = getY();

		try
		{
			// A double click on the crossing of both splitters auto-sizes both panes.
			tb.autoSplit(tb.hSplitter.contains(x,y),
				tb.vSplitter.contains(x,y));
		}

		catch (OperationException E)
		{
		}

		return true;
	}

	SplitterTool(AbstractTabController tc)
	{
		super(tc,(short) 14,false);

		splitPoint = new IntPoint();
		lastSplit = new IntPoint();
	}

	/**
	 * Update the position of the splitter to reflect 
	 * the x,y location of the mouse.
	 */
	protected void updateSplit(boolean force)
	{
		splitPoint.set(getX(),getY());

		// snap to grid coordinates.
		((TabView) getView()).snapToGrid(splitPoint);

		// Clamps the snapped point into bounds, so a drag past an edge pins the splitter to that
		// edge.
		if (splitPoint.x < bounds.x)
		{
			splitPoint.x = bounds.x;
		}

		else if (splitPoint.x > bounds.right())
		{
			splitPoint.x = bounds.right();
		}

		if (splitPoint.y < bounds.y)
		{
			splitPoint.y = bounds.y;
		}

		else if (splitPoint.y > bounds.bottom())
		{
			splitPoint.y = bounds.bottom();
		}

		if ((splitX && (splitPoint.x != lastSplit.x))
				|| (splitY && (splitPoint.y != lastSplit.y)) || force)
		{
			// The old line is inverted again to erase it before the new one is drawn; on force
			// there is no old line to erase.
			if (!force) invert();
			lastSplit.copy(splitPoint);
			invert();
		}
	}

	/**
	 * Handle a mouse mouse button down gesture.
	 */
	@Override
	public boolean down()
	{
		TabView tb = (TabView) getView();

		// get bounds for mouse reference.
		bounds=tb.getSplittableRect();

		// grab the mouse co-ordinates
		downX=getX();
		downY=getY();

		// configure splits to transform to new location.
		splitX=tb.vSplitter.contains(downX,downY);
		// The vertical splitter moves along x and the horizontal one along y, so on the crossing
		// both are set.
		splitY=tb.hSplitter.contains(downX,downY);

		// Forced so the first feedback line is drawn even though the point has not moved.
		updateSplit(true);

		return true;
	}

	/**
	 * Handle a mouse hit gesture.
	 */
	@Override
	public boolean hit()
	{
		TabView tb = (TabView) getView();

		if (tb.getTabModel().isActiveSplitters())
		{
			int x = getX();
			int y = getY();

			if (tb.hSplitter.contains(x,y))
			{
				if (tb.vSplitter.contains(x,y))
				{
					setCursor((short) 14);
				}

				else
				{
					setCursor((short) 30);
				}

			}

			else if (tb.vSplitter.contains(x,y))
			{
				setCursor((short) 31);
			}

			else
			{
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Invert the splitter cells. 
	 */
	public void invert()
	{
		// invert.
		if (getView().getAdapter().isInvertOnDrag())
		{
			DeviceContext DeviceContext=getView().getDC();
	
			// The 7-pixel wide band spans a 32000-pixel length to cover the whole view regardless
			// of its size.
			if (splitX) DeviceContext.patInvert(lastSplit.x,0,7,32000);
			if (splitY) DeviceContext.patInvert(0,lastSplit.y,32000,7);
	
			getView().release(DeviceContext);
		}
	}

	/**
	 * Handle a mouse move gesture.
	 */
	@Override
	public boolean move()
	{
		// follow the mouse while dragging.
		if (!isClick() &&
				((getX() != lastSplit.x) || (getY() != lastSplit.y)))
		{
			updateSplit(false);

			setCursor(splitX ? (splitY ? (short) 14 :
							(short) 31)
					: (short) 30);

			if (!getView().getAdapter().isInvertOnDrag())
			{
				// Without inverted feedback each move commits the split at once instead of waiting
				// for release.
				up();
			}
		}

		return true;
	}

	/**
	 * Handle a mouse up gesture.
	 */
	@Override
	public boolean up()
	{
		TabView tb = (TabView) getView();

		invert();
		tb.invalidateScrollbars();

		int x = getX();
		int y = getY();

		// Moves of at most one pixel either way count as a click and leave the split unchanged;
		// e.g. down at 10,10 and up at 11,9 commits nothing.
		if ((x < downX - 1) || (x > downX + 1) || (y < downY - 1) ||
				(y > downY + 1))
			// moved beyond the one pixel threshold
		{
			// An axis not being dragged keeps its current split position.
			tb.getTabModel().setClientSplit(splitX ? lastSplit.x : tb.splitPosition.x,
				splitY ? lastSplit.y : tb.splitPosition.y);
		}

		return true;
	}
}
