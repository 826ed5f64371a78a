package com.mirafen.mvc;

import app.controls.ActionEvent;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;

/**
 * A mouse controller.
 * 
 * It defines the handlers called by the controller client and
 * serves as the default mouser of the host view. Subclasses
 * override the handlers they need.
 */
public class Mouser
{
	/**
	 * The owning controller. 
	 */
	protected ViewController controller;

	/**
	 * The cursor id. 
	 */
	protected short cursor;

	/**
	 * Whether the view scrolls along the x axis.
	 */
	protected boolean scrollX;

	/**
	 * Whether the view scrolls along the y axis.
	 */
	protected boolean scrollY;

	/**
	 * The context of fired UI events; none are fired without it. 
	 */
	protected ActionEvent.EContext context;

	/**
	 * Override to perform dblClk handlers. 
	 */
	public boolean dblClk()
	{
		// Returns false when no event is fired or no listener consumes it.
		return fireEvent(ActionEvent.eActionDblClick);
	}

	/**
	 * Override to perform down handlers. 
	 */
	public boolean down()
	{
		// take the focus
		if (wantsFocusOnDown()) controller.adapter.requestFocus();

		// send event
		return fireDownEvent();
	}

	/**
	 * Override to perform beginFocus handlers. 
	 */
	public void beginFocus(Mouser lastMouser)
	{
	}

	/**
	 * Override to perform endFocus handlers. 
	 */
	public void endFocus(Mouser nextMouser)
	{
	}

	/**
	 * Get the client view controller. 
	 */
	public ViewController getController()
	{
		return controller;
	}

    /**
     * Get the cursor id. 
     */
	public short getCursor()
	{
		return cursor;
	}

	/**
	 * Get the controller's default drop target.
	 */
	public DropTargetTool getDefaultDropTarget()
	{
		return controller.dropTarget;
	}

	/**
	 * Initiate a drag gesture. 
	 */
	public void beginDrag()
	{
		controller.beginDrag(this);
	}

	/** 
	 * Override for tool tip text. 
	 */
	public String getToolTipText()
	{
		return null;
	}

	/**
	 * Get the client view. 
	 */
	public ComponentView getView()
	{
		return controller.getView();
	}

	/**
	 * Get the button value.
	 */
	public int getButton()
	{
		return controller.adapter.getMouseButton();
	}

	/**
	 * Get the x value of the mouse at the last event.
	 */
	public int getX()
	{
		return controller.adapter.getMouseX();
	}

	/**
	 * Get the y value of the mouse at the last event.
	 */
	public int getY()
	{
		return controller.adapter.getMouseY();
	}

	/**
	 * Override to return <code>true</code> if a context specific indicator
	 * tool is desired <code>false</code> otherwise. Check location
	 * getX(),getY().
	 */
	public boolean hit()
	{
		return false;
	}

	/**
	 * Override to increase focus feedback to the user. 
	 */
	public void invert(DeviceContext DeviceContext)
	{
	}

	/**
	 * Return the adapter's mouse click state. 
	 */
	public boolean isClick()
	{
		return controller.adapter.isMouseClick();
	}

	/**
	 * Return <code>true</code> if the mouse button is down. 
	 */
	public boolean isMouseDown()
	{
		return controller.adapter.isMouseDown();
	}

	/**
	 * Return <code>true</code> if the mouse event is a popup trigger. 
	 */
	public boolean isPopupTrigger()
	{
		return controller.adapter.isPopupTrigger();
	}

	/**
	 * Return <code>true</code> if the control key is down. 
	 */
	public boolean isControlDown()
	{
		return controller.adapter.isControlDown();
	}

	/**
	 * Return <code>true</code> if the mouser should scroll along the X axis. 
	 */
	public boolean isScrollX()
	{
		return scrollX;
	}

	/**
	 * Return <code>true</code> if the mouser should scroll along the Y axis. 
	 */
	public boolean isScrollY()
	{
		return scrollY;
	}

	/**
	 * Return <code>true</code> if the shift key is down. 
	 */
	public boolean isShiftDown()
	{
		return controller.adapter.isShiftDown();
	}

	/*
	 * Constructor protocol for subclasses.
	 */
	public Mouser(ViewController controller, short cursor, boolean scrollXY)
	{
		this(controller, cursor, scrollXY, null);
	}

	/**
	 * Construct an instance of the mouser from the given input
	 * data. 
	 *
	 * @param controller - the view controller. 
	 * @param cursor - the assigned mouse cursor.
	 * @param scrollXY - <code>true</code> to scroll both axes.
	 * @param context - the context of the callback. 
	 */
	public Mouser(ViewController controller, short cursor, boolean scrollXY,
			ActionEvent.EContext context)
	{
		this.controller = controller;
		this.cursor = cursor;
		// One flag sets both axes; subclasses change scrollX or scrollY on their own afterward.
		this.scrollY = scrollXY;
		this.scrollX = scrollXY;
		this.context = context;
	}

	/**
	 * Override to perform move handlers. 
	 */
	public boolean move()
	{
		return true;
	}

	/**
	 * Override to offset the inverted feedback. 
	 */
	public void offsetInvert(int dx, int dy)
	{
	}

	/**
	 * Set the cursor id.
	 */
	public void setCursor(short cursor)
	{
		this.cursor = cursor;
	}

	/**
	 * Override to perform up handlers. 
	 */
	public boolean up()
	{
		return fireUpEvent();
	}

	/**
	 * By default this will return <code>true</code>.
	 * Return <code>true</code> to take the focus on mouse down. 
	 */
	public boolean wantsFocusOnDown()
	{
		return true;
	}

	/**
	 * Return <code>true</code> to receive moves with the mouse button up.
	 */
	public boolean wantMovesWithMouseUp()
	{
		return false;
	}

	public boolean wantViewAutoScrolling()
	{
		return true;
	}

	public boolean wantDblClk()
	{
		return true;
	}

	/**
	 * Return <code>true</code> if there is a context and the adapter
	 * wants UI events.
	 */
	public boolean wantsUIEvents()
	{
		return (context != null) && controller.adapter.wantsUIEvents();
	}

	/**
	 * Fire an action event through the adapter.
	 */
	public void fireUIEvent(ActionEvent e)
	{
		controller.adapter.fireUIEvent(e);
	}

	/**
	 * Get the context. 
	 */
	public ActionEvent.EContext getContext()
	{
		return context;
	}

	/**
	 * Get a one pixel rectangle at the mouse location.
	 */
	public Rect getSelectionRect()
	{
		// One pixel wide and high: for a mouse at 5,7 the rect runs from 5,7 to 6,8.
		return new Rect(getX(), getY(), getX() + 1, getY() + 1);
	}

	/**
	 * Create an event.
	 */
	protected ActionEvent createEvent(ActionEvent.EAction action)
	{
		return new ActionEvent(this, action);
	}

	/*
	 * Fire an event; return true if it was consumed.
	 */
	protected boolean fireEvent(ActionEvent.EAction event)
	{
		if (!wantsUIEvents()) return false;

		ActionEvent actionEvent = createEvent(event);
		fireUIEvent(actionEvent);

		// Consumption is read after every listener ran, so any of them may consume the event.
		return actionEvent.isConsumed();
	}

	/*
	 * Fire the button down event for the left (1) or right (3) button.
	 */
	protected boolean fireDownEvent()
	{
		if (!wantsUIEvents()) return false;

		// Buttons other than 1 and 3 fire nothing and return false.
		switch (getButton())
		{
			case 1:
				return fireEvent(ActionEvent.eActionLBtnDown);
			case 3:
				return fireEvent(ActionEvent.eActionRBtnDown);
			default:
				return false;
		}
	}

	/*
	 * Fire the button up event for the left (1) or right (3) button.
	 */
	protected boolean fireUpEvent()
	{
		if (!wantsUIEvents()) return false;

		// Buttons other than 1 and 3 fire nothing and return false.
		switch (getButton())
		{
			case 1:
				return fireEvent(ActionEvent.eActionLBtnUp);
			case 3:
				return fireEvent(ActionEvent.eActionRBtnUp);
			default:
				return false;
		}
	}
}
