/*
 * Handles presses on a tab: it makes a tab current, extends a range selection or toggles a
 * selection. After a press on a selected draggable tab moves more than 2 pixels, it shows an
 * insertion marker while the mouse moves. On release over the tab area it asks the controller to
 * move or copy the tabs to the insertion index. hit() records which tab is under the mouse, so
 * later calls act on that tab. The pressed, dragging and overTabArea fields carry the drag state
 * from down through move to up.
 */
package com.mirafen.mvc;

import com.mirafen.paint.DeviceContext;

class TabDragTracker extends Mouser
	{

	final TabView view;
	/**
	 * Set by hit(); a shift-click can overwrite it with the lower end of the range.
	 */
	int tabIndex;
	int pressX, pressY;
	boolean pressed= false;
	boolean overTabArea= false;
	int insertionIndex;
	boolean dragging= false;
	boolean copying= false;

	TabDragTracker(AbstractTabController tabViewController)
		{
		super(tabViewController, (short)0, false);
		view= (TabView)tabViewController.getView();				
		}
	@Override
	public boolean dblClk()
		{
		// With no context, or when the base declines, a left double-click on a tab that is not
		// current acts like a press. A double-click on the current tab goes to onDblClickTab. The
		// method reports true in every case.
		context= ((AbstractTabController)controller).getTabContext();
		if (context == null || !super.dblClk())
			{
			if (getButton() == 1)
				{
				if (tabIndex != view.getTabModel().getCurrentTab())
					return down();		//when dblclicked on a tab which is not active, make it active
				((AbstractTabController)controller).onDblClickTab(tabIndex);
				}
			}
		return true;
		}

	@Override
	public boolean down()
		{		
		view.ensureVisibleTab(tabIndex);
		// A popup trigger makes the tab current, then runs the base press only when a context
		// exists.
		if (isPopupTrigger())
			{
			view.getTabModel().setCurrentTab(tabIndex);
			context= ((AbstractTabController)controller).getTabContext();
			if (context != null)
				super.down();
			}
		else if (getButton() == 1)
			{
			if (isShiftDown())
				{
				// Selects the inclusive range between the clicked and current tabs. For example,
				// current 5 and clicked 2 selects 2 to 5; clicked 7 swaps the ends and selects 5
				// to 7.
				int currentTab= view.getTabModel().getCurrentTab();
				if (tabIndex > currentTab)
					{
					int temp= tabIndex;
					tabIndex= currentTab;
					currentTab= temp;
					}
				for (int i= 0; i < view.getTabModel().getTabCount(); ++i)
					view.getTabModel().setTabSelected(i, i >= tabIndex && i <= currentTab);
				}
			else if (isControlDown())
				view.toggleTabSelection(tabIndex);
			else
				view.getTabModel().setCurrentTab(tabIndex);
			// Shift, control and plain left clicks all arm a possible drag and record the press
			// point for the threshold test.
			pressed= true;
			overTabArea= true;
			pressX= getX();
			pressY= getY();		
			}			
		return true;
		}

	@Override
	public boolean hit()
		{
		int x= getX();
		int y= getY();
		int tab= view.getTab(x, y);
		if (tab != -1)
			tabIndex= tab;
		if (!dragging)
			setCursor((short)0);
		return tab != -1;
		}

	@Override
	public boolean move()
		{	
		if (pressed)
			{
			int x= getX();
			int y= getY();
			if (dragging)
				{
				// While dragging, each crossing of the tab area edge redraws the marker. Outside
				// the area, x goes to checkTabScrolling and the insertion index is not updated.
				boolean wasOverTabArea= overTabArea;
				overTabArea= view.isDraggingInTabArea(x);
				if (overTabArea != wasOverTabArea)
					invert();
				if (!overTabArea)
					{
					view.checkTabScrolling(x);
					return true;
					}
				}

			int previousIndex= insertionIndex;
			insertionIndex= view.getTabInsertionIndex(x, y);						

			// During a drag, invert(previousIndex) redraws only when the insertion index changed.
			if (dragging)
				invert(previousIndex);
			else if (view.getTabModel().isDraggableTabs() && view.getTabModel().isTabSelected(tabIndex)
				&& (Math.abs(x - pressX) > 2 || Math.abs(y - pressY) > 2))
				{
				dragging= true;
				invert();
				}

			if (dragging)
				{
				// Copying is re-read from the control key on every move, and the cursor id is
				// chosen from it.
				copying= isControlDown();
				setCursor(copying ? (short)38 : (short)37);
				}

			}
		return true;			
		}
	
	@Override
	public boolean up()
		{
	
		// Only a release over the tab area during a drag calls back; the marker is redrawn before
		// the callback. Both flags are reset in every case.
		if (overTabArea && dragging)
			{
			invert();
			setCursor((short)0);
			if (copying)
				((AbstractTabController)controller).onCopyTabs(insertionIndex);
			else
				((AbstractTabController)controller).onMoveTabs(insertionIndex);
			}
		dragging= false;
		pressed= false;
		return true;
		}

	public void invert()
		{
		// Takes a device context from the view, draws the marker at insertionIndex, then hands the
		// context back.
		DeviceContext dc= view.getDC();
		invert(dc);
		view.release(dc);
		}

	public void invert(int previousIndex)
		{
		if (previousIndex == insertionIndex)
			return;
		DeviceContext dc= view.getDC();
		invert(dc, previousIndex);
		invert(dc);
		view.release(dc); 
		}

	public void invert(DeviceContext dc, int previousIndex)
		{
		view.drawInsertionMarker(dc, previousIndex);		
		}
	
	@Override
	public void invert(DeviceContext dc)
		{
		invert(dc, insertionIndex);
		}
	
	@Override
	public boolean wantMovesWithMouseUp() {
		return true;
		}
		
	@Override
	public boolean wantViewAutoScrolling() {
		return false;
		}
	}
