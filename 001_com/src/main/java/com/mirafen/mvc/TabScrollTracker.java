/*
 * Drives one tab scroll button, chosen by buttonIndex. A press scrolls once and marks the button
 * hovered. While the button is held, moves over it scroll again at most once every 250 ms. The
 * pressed look follows the tracker's focus.
 */
package com.mirafen.mvc;

class TabScrollTracker extends Mouser
	{
	final TabView view;
	final int buttonIndex;	
	long lastScrollTime;

	TabScrollTracker(AbstractTabController tabViewController, int iButton)
		{
		super(tabViewController, (short)0, false);
		view= (TabView)tabViewController.getView();
		buttonIndex= iButton;			
		}
		
	@Override
	public boolean hit()
		{
		return view.isScrollButtonHit(getX(), getY(), buttonIndex);
		}

	@Override
	public void beginFocus(Mouser mouser)
		{
		view.setButtonPressed(buttonIndex, true);
		}

	@Override
	public void endFocus(Mouser mouser)
		{
		view.setButtonPressed(buttonIndex, false);
		}
		
	@Override
	public boolean wantDblClk() {
		return false;
		}

	@Override
	public boolean down()
		{		
		view.setButtonHover(buttonIndex, true);
		view.scrollTabs(buttonIndex);
		lastScrollTime= System.currentTimeMillis();
		return true;
		}

	@Override
	public boolean up()
		{
		view.setButtonHover(buttonIndex, false);
		return true;
		}

	@Override
	public boolean move()
		{
		// Hover follows whether the pointer is still over the button, and moving off the button
		// stops the repeats.
		boolean hit= hit();
		view.setButtonHover(buttonIndex, hit);
		// The test is strictly greater than; for example, with the last scroll at 1000, a move at
		// 1250 does nothing and one at 1251 scrolls.
		if (hit && System.currentTimeMillis() > lastScrollTime + 250)
			{
			view.scrollTabs(buttonIndex);
			lastScrollTime= System.currentTimeMillis();
			}
		return true;
		}
	}
