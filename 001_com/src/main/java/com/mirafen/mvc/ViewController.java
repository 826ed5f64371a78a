package com.mirafen.mvc;

import app.controls.TextInput;

import com.mirafen.util.HintedBase;

/**
 * ViewControllers represent components that interact with Views. 
 */
public class ViewController extends HintedBase
{
	/**
	 * Handles the drop at the end of a drag; its up() always ends the drag through this
	 * controller.
	 */
	protected DropTargetTool dropTarget;
	protected Mouser defaultMouser;
	ComponentView view;
	ViewComponent adapter;
	/**
	 * Shared by reference with child controllers, so listeners added through a child reach the
	 * parent too.
	 */
	private UndoAdapter undoAdapter;
	/**
	 * Never null once constructed; starts as defaultMouser and is swapped only by
	 * applyMouserPicker or overrideMouser.
	 */
	private Mouser currentMouser;
	/**
	 * Non-null selects focusMouserPicker in checkMouser; cleared by endDrag and by pickDragMouser.
	 */
	private Object dragSource;
	/**
	 * When set, applyMouserPicker skips the pickers entirely and installs this mouser.
	 */
	private Mouser forcedMouser;

	/*
	 * Create an mouse controller for a given view.
	 */
	public ViewController(ComponentView parentView)
	{
		view = parentView;
		adapter = parentView.getAdapter();
		undoAdapter = new UndoAdapter();
		// Both fields point at the same instance, so isDefaultMouser is true until a picker
		// installs another mouser.
		this.currentMouser = this.defaultMouser = new Mouser(this,
				(short) 0, false);
		dropTarget = new DropTargetTool(this, (short) 34);
		dragSource = null;
	}

	/*
	 * Create a child ui controller for a given view. Child controllers
	 * share the parent's undo adapter.
	 */
	protected ViewController(ViewController parentController,
			ComponentView childView)
	{
		view = childView;
		adapter = childView.getAdapter();
		// The child keeps the parent's adapter object, not a copy; edits fired from either reach
		// the same listeners.
		undoAdapter = parentController.undoAdapter;
		this.currentMouser = this.defaultMouser = new Mouser(this,
				(short) 0, false);
		dropTarget = new DropTargetTool(this, (short) 34);
		dragSource = null;
	}

	/*
	 * Add an undoable edit listener. 
	 */
	public void addUndoableEditListener(UndoableEditListener listener)
	{
		undoAdapter.addUndoableEditListener(listener);
	}

	/*
	 * Ask all undoable edit listeners to clear their edits.
	 */
	public void clearUndoableEdits()
	{
		undoAdapter.clearUndoableEdits();
	}

	/*
	 * Notify the undoable edit listeners of an edit.
	 */
	public void fireUndoableEdit(UndoableEdit editData)
	{
		undoAdapter.fireUndoableEdit(editData);
	}

	/**
	 * Respond to focus being gained
	 * 
	 * @param control component gaining the focus
	 */
	public boolean focusGained(app.controls.ViewComponent control)
	{
		// Overlays are asked in iterator order and the first one that returns true consumes the
		// event; later overlays are not asked.
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).focusGained(control))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to focus being lost
	 * 
	 * @param control component losing the focus
	 */
	public boolean focusLost(app.controls.ViewComponent control)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).focusLost(control))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Get the view's adapter. 
	 */
	public ViewComponent getAdapter()
	{
		return adapter;
	}

	/*
	 * Acquire the view's lock.
	 */
	public void getLock()
	{
		view.getLock();
	}

	/*
	 * Get the current mouser.
	 */
	public Mouser getMouser()
	{
		return currentMouser;
	}

	/*
	 * Get the drag source.
	 */
	public Object getDragSource()
	{
		// While the adapter has a client, the drag source comes from the client's controller and
		// this controller's own field is ignored.
		return adapter.hasClient() ? adapter.getClient().getController()
				.getDragSource() : dragSource;
	}

	/*
	 * Get the undo adapter.
	 */
	public UndoAdapter getUndoAdapter()
	{
		return undoAdapter;
	}

	/*
	 * Get the client view.
	 */
	public ComponentView getView()
	{
		return view;
	}

	/*
	 * Check if the alt key is down.
	 */
	public final boolean isAltDown()
	{
		return adapter.isAltDown();
	}

	/*
	 * Check if the Control key is down.
	 */
	public final boolean isControlDown()
	{
		return adapter.isControlDown();
	}

	/*
	 * Check if the ScrollLock key is down.
	 */
	public final boolean isScrollLock()
	{

		return adapter.isScrollLock();

	}

	/*
	 * Check if the Shift key is down.
	 */
	public final boolean isShiftDown()
	{
		return adapter.isShiftDown();
	}

	/**
	 * Respond to a keyPressed event
	 * 
	 * @param control component 
	 * @param VCode JAVA virtual key code
	 */
	public boolean keyPressed(app.controls.ViewComponent control,
			int VCode)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).keyPressed(control, VCode))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to a keyReleased event
	 * 
	 * @param control component 
	 * @param VCode JAVA virtual key code
	 */
	public boolean keyReleased(app.controls.ViewComponent control,
			int VCode)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).keyReleased(control, VCode))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to a keyTyped event
	 * 
	 * @param control component 
	 * @param keyChar typed character
	 */
	public boolean keyTyped(app.controls.ViewComponent control,
			char keyChar)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).keyTyped(control, keyChar))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to a double click event
	 * 
	 * @param control component 
	 * @param iX x-location of mouse
	 * @param iY y-location of mouse
	 */
	public boolean mouseDblClk(app.controls.ViewComponent control,
			int iX, int iY)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).mouseDblClk(control, iX, iY))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to a mouse down event
	 * 
	 * @param control component 
	 * @param iX x-location of mouse
	 * @param iY y-location of mouse
	 */
	public boolean mouseDown(app.controls.ViewComponent control,
			int iX, int iY)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).mouseDown(control, iX, iY))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to a mouse move event
	 * 
	 * @param control component 
	 * @param iX x-location of mouse
	 * @param iY y-location of mouse
	 */
	public boolean mouseMove(app.controls.ViewComponent control,
			int iX, int iY)
	{
		boolean evalMouseDown = false;

		// Stops at the first overlay returning true. Each overlay is asked through mouseMove.
		for (int iterator = overlayIter(); ((!evalMouseDown) && (iterator >= 0)); iterator = overlayIter(iterator))
		{
			evalMouseDown = getOverlay(iterator).mouseMove(control, iX, iY);
		}

		return evalMouseDown;
	}

	/**
	 * Respond to a mouse up event
	 * 
	 * @param control component 
	 * @param iX x-location of mouse
	 * @param iY y-location of mouse
	 */
	public boolean mouseUp(app.controls.ViewComponent control,
			int iX, int iY)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).mouseUp(control, iX, iY))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to a mouse enter event
	 * 
	 * @param control component 
	 * @param iX x-location of mouse
	 * @param iY y-location of mouse
	 */
	public boolean mouseEntered(app.controls.ViewComponent control,
			int iX, int iY)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).mouseEntered(control, iX, iY))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to a mouse exit event
	 * 
	 * @param control component 
	 * @param iX x-location of mouse
	 * @param iY y-location of mouse
	 */
	public boolean mouseExited(app.controls.ViewComponent control,
			int iX, int iY)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).mouseExited(control, iX, iY))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Replace the current mouser.
	 */
	public void overrideMouser(Mouser mouser)
	{
		currentMouser = mouser;
	}

	/*
	 * Set the drag source.
	 */
	public void setDragSource(Object dragSource)
	{
		this.dragSource = dragSource;
		// The adapter is told right after the field changes so it can react to the new drag
		// source.
		adapter.checkController();
	}

	/*
	 * Start a drag with the given mouser.
	 */
	public void beginDrag(Mouser mouser)
	{
		adapter.beginDrag(mouser);
	}

	/*
	 * End the current drag.
	 */
	public void endDrag()
	{
		dragSource = null;
		adapter.checkController();
	}

	/**
	 * Respond to a scroll wheel event
	 * 
	 * @param iX x-location of mouse
	 * @param iY y-location of mouse
	 * @param iDelta  Number of "notches" to scroll.
	 */
	public void scrollWheel(int iX, int iY, int iDelta)
	{
		// default is to do nothing.
	}

	/*
	 * Switch to the mouser chosen by the picker, unless one is forced.
	 */
	private void applyMouserPicker(MouserPicker mousePicker)
	{
		// A forced mouser wins over any picker result.
		Mouser endFocus = forcedMouser;

		if (endFocus == null)
		{
			// The shared slot is seeded with the default so that, if no overlay picks, the default
			// mouser is installed.
			pickedMouser[0] = mousePicker.getDefault();
			mousePicker.pickMouser(pickedMouser);
			endFocus = pickedMouser[0];
		}

		// check for mouser transition.
		if (currentMouser != endFocus)
		{
			// post-operation hooks
			if (currentMouser != null)
			{
				// The outgoing mouser is told its successor before the switch, and the incoming
				// one is told its predecessor after it.
				currentMouser.endFocus(endFocus);
			}

			{
				Mouser oldMouser = currentMouser;
				currentMouser = endFocus;
				currentMouser.beginFocus(oldMouser);
			}
		}
	}

	/*
	 * Holds the picked mouser while a picker runs.
	 */
	private Mouser[] pickedMouser = new Mouser[1];

	/*
	 * Picks a mouser, starting from a default.
	 */
	private interface MouserPicker
	{
		public Mouser getDefault();

		public void pickMouser(Mouser[] focus);
	}

	/*
	 * Picker used while there is no drag source.
	 */
	private MouserPicker dragMouserPicker = new MouserPicker()
	{
		public Mouser getDefault()
		{
			return defaultMouser;
		}

		public void pickMouser(Mouser[] focus)
		{
			// This picker is the one used when there is no drag source, and it clears dragSource
			// as a side effect of pickDragMouser.
			pickDragMouser(focus);
		}
	};

	/*
	 * Picker used while a drag source is set.
	 */
	private MouserPicker focusMouserPicker = new MouserPicker()
	{
		public Mouser getDefault()
		{
			return defaultMouser;
		}

		public void pickMouser(Mouser[] focus)
		{
			pickFocusMouser(focus);
		}
	};

	/*
	 * Gives access to a picker implementation.
	 */
	protected interface DelegateMouserPicker
	{
		public DelegateMouserPickerImpl getImpl();
	}
	/*
	 * Picker that asks a given controller for a mouser.
	 */
	private abstract class DelegateMouserPickerImpl
			implements
				DelegateMouserPicker
	{
		public DelegateMouserPickerImpl getImpl()
		{
			return this;
		}

		abstract boolean pickMouser(ViewController vc, Mouser[] result);
	}

	/**
	 * Perform a mouser decision based on the picker given.
	 *   
	 */
	protected final boolean delegatePick(DelegateMouserPicker mousePicker,
			ViewController nextController, Mouser[] result)
	{
		// Lets a subclass run the same pick against another controller, such as a child, through
		// that controller's overlays.
		return mousePicker.getImpl().pickMouser(nextController, result);
	}

	protected DelegateMouserPicker dragPicker = new DelegateMouserPickerImpl()
	{
		@Override
		boolean pickMouser(ViewController nextController, Mouser[] result)
		{
			return nextController.pickDragMouser(result);
		}
	};

	protected DelegateMouserPicker focusPicker = new DelegateMouserPickerImpl()
	{
		@Override
		boolean pickMouser(ViewController nextController, Mouser[] result)
		{
			return nextController.pickFocusMouser(result);
		}
	};

	/*
	 * Ask the overlays to pick a mouser.
	 */
	protected boolean pickDragMouser(Mouser[] result)
	{
		// clears the drag source.
		dragSource = null;

		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).pickDragMouser(result))
			{
				return true;
			}
		}

		return false;
	}

	/*
	 * Ask the overlays to pick a mouser.
	 */
	protected boolean pickFocusMouser(Mouser[] result)
	{
		for (int iterator = overlayIter(); iterator >= 0; iterator = overlayIter(iterator))
		{
			if (getOverlay(iterator).pickFocusMouser(result))
			{
				return true;
			}
		}

		return false;
	}

	/*
	 * Pick and install the current mouser.
	 */
	public final void checkMouser()
	{
		applyMouserPicker((dragSource != null) ? focusMouserPicker : dragMouserPicker);
	}

	/*
	 * Return true if the current mouser is the picker's default.
	 */
	public final boolean isDefaultMouser()
	{
		// Both pickers return defaultMouser, so either branch yields the same object.
		Mouser defaultMouser = (dragSource != null) ? focusMouserPicker.getDefault()
				: dragMouserPicker.getDefault();

		return (this.currentMouser == defaultMouser);
	}

	/*
	 * Pick and install the current mouser; without a drag source this
	 * is skipped when defaultMouser is true.
	 */
	public final void checkMouser(boolean defaultMouser)
	{
		// With a drag source the focus picker always runs; the flag only suppresses the pick when
		// there is none.
		if (dragSource != null)
		{
			applyMouserPicker(focusMouserPicker);
		}
		else if (!defaultMouser)
		{
			applyMouserPicker(dragMouserPicker);
		}
	}

	/*
	 * Force a mouser until endForcedMouser is called. 
	 */
	public void beginForcedMouser(Mouser mousePicker)
	{
		// Stays in effect until endForcedMouser; it is applied on the next checkMouser, not here.
		forcedMouser = mousePicker;
	}

	/*
	 * Stop forcing a mouser. 
	 */
	public void endForcedMouser()
	{
		forcedMouser = null;
	}

	/*
	 * Release the view's lock.
	 */
	public void releaseLock()
	{
		view.releaseLock();
	}

	/*
	 * Set the undo adapter.
	 */
	public void setUndoAdapter(UndoAdapter undoAdapter)
	{
		this.undoAdapter = undoAdapter;
	}

	/**
	 * Callback for textValueChanged events. 
	 * 
	 */
	public void textValueChanged(TextInput childControl)
	{
		// do nothing.
	}

	/**
	 * Return <code>true</code> if any undoable edit listener wants
	 * undoable edits, else <code>false</code>. 
	 */
	public boolean wantsUndoableEdit()
	{
		return undoAdapter.wantsUndoableEdit();
	}

	/*
	 * Get the first overlay iterator.
	 */
	public final int overlayIter()
	{
		return view.overlayIter();
	}

	/*
	 * Get the next overlay iterator.
	 */
	public final int overlayIter(int iterator)
	{
		return view.overlayIter(iterator);
	}

	/*
	 * Get the controller of an overlay.
	 */
	public final ViewController getOverlay(int index)
	{
		return view.getOverlay(index).getController();
	}
}
