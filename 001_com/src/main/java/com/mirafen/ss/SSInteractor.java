package com.mirafen.ss;

import app.controls.ActionEvent;

import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.ViewController;

/**
 * A mouse tool of a sheet view (resizing rows, double clicks, pivot table drags): a mouser that
 * knows the sheet view it works on, either its controller's view or one given to it.
 */
public abstract class SSInteractor extends Mouser
{
	private final SSView sheetView;
	/** The cell under the mouse. */
	protected final SheetPoint point = new SheetPoint(this);

	protected SSInteractor(ViewController controller, short cursor, boolean scrollXY)
	{
		super(controller, cursor, scrollXY);
		sheetView = null;
	}

	/**
	 * A tool of a controller that is not the sheet view's own (an overlay's), working on view.
	 */
	protected SSInteractor(ViewController owner, SSView view, short cursor, boolean scrollXY)
	{
		this(owner, view, cursor, scrollXY, null);
	}

	protected SSInteractor(ViewController owner, SSView view, short cursor, boolean scrollXY,
			ActionEvent.EContext context)
	{
		super(owner, cursor, scrollXY, context);
		sheetView = view;
	}

	/** The sheet view the tool works on. */
	public SSView getSSView()
	{
		return sheetView != null ? sheetView : (SSView) super.getView();
	}

	@Override
	public SSView getView()
	{
		return getSSView();
	}
}
