/*
 * Routes a mouse press in a tab view to one of eight trackers, each built with this controller.
 * The base controller gets the first chance to pick a tracker. Subclasses supply what happens on a
 * tab double-click, on a move or copy of tabs to an index, and on a new tab. They may also supply
 * a tab context and a tooltip text.
 */
package com.mirafen.mvc;

import app.controls.ActionEvent.EContext;

public abstract class AbstractTabController extends ViewController
{
	final Mouser newTabHandler = new TabAreaMouser(this);
	final Mouser tabDragTracker = new TabDragTracker(this);
	final Mouser splitterTool = new SplitterTool(this);
	final Mouser closeHandler= new NewTabMouser(this);
	/**
	 * The integer handed to each TabScrollTracker, 0 to 3, is the button index it passes to the
	 * view for hit testing and scrolling.
	 */
	final Mouser scrollBackHandler= new TabScrollTracker(this, 0);
	final Mouser scrollForwardHandler= new TabScrollTracker(this, 1);
	final Mouser scrollFirstHandler= new TabScrollTracker(this, 2);
	final Mouser scrollLastHandler= new TabScrollTracker(this, 3);

	public AbstractTabController(TabView view) 
		{
		super(view);
		}

	@Override
	protected boolean pickDragMouser(Mouser[] mouserPtrPtr) 
		{
		// Tab trackers are tried only when the base class finds none. They are tested in declared
		// order and the first hit() that returns true wins, so trackers after it are not asked.
		// For example, a point hit by both tabDragTracker and splitterTool goes to tabDragTracker.
		boolean result= super.pickDragMouser(mouserPtrPtr);
		if (!result)
			{
			Mouser res= null;
			result= true;
			if (newTabHandler.hit())
				res= newTabHandler;
			else if (tabDragTracker.hit())
				res= tabDragTracker;
			else if (splitterTool.hit())
				res= splitterTool;
			else if (closeHandler.hit())
				res= closeHandler;			
			else if (scrollBackHandler.hit())
				res= scrollBackHandler;			
			else if (scrollForwardHandler.hit())
				res= scrollForwardHandler;
			else if (scrollFirstHandler.hit())
				res= scrollFirstHandler;
			else if (scrollLastHandler.hit())
				res= scrollLastHandler;
			else
				result= false;
			// the slot is left untouched when nothing was hit
			if (result)
				mouserPtrPtr[0]= res;
			}
		return result;
		}

	protected abstract void onDblClickTab(int index);

	protected abstract void  onMoveTabs(int index);
	protected abstract void  onCopyTabs(int index);

	protected abstract void onNewTab();
	
	/**
	 * A null context makes TabDragTracker skip the context path on double-click and popup.
	 */
	protected EContext getTabContext()
		{
		return null;
		}
	
	protected String getNewTabTooltipText() {
		return null;
		}
	}
