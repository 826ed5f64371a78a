package com.mirafen.mvc;

/**
 * Handles the empty part of the tab strip, past the last tab: a double click there adds a new
 * tab, and the popup trigger shows the tab context menu.
 */
class TabAreaMouser extends Mouser
	{
	final TabView view;

	TabAreaMouser(AbstractTabController tabViewController)
		{
		super(tabViewController, (short)0, false);
		view= (TabView)tabViewController.getView();
		}

	@Override
	public boolean hit()
		{
		int x= getX(), y= getY();
		if (view.getTabShowMode() == 0 || !view.tabBounds.contains(x, y))
			return false;
		if (view.getTab(x, y) >= 0 || view.isInNewTab(x, y))
			return false;
		for (int button= 0; button < 4; button++)
			if (view.isScrollButtonHit(x, y, button))
				return false;
		return true;
		}

	@Override
	public boolean down()
		{
		if (isPopupTrigger())
			{
			context= ((AbstractTabController)controller).getTabContext();
			if (context != null)
				return super.down();
			}
		return true;
		}

	@Override
	public boolean dblClk()
		{
		if (getButton() == 1)
			((AbstractTabController)controller).onNewTab();
		return true;
		}
	}
