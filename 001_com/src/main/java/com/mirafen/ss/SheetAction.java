/*
 * Carries a sheet action event, built either from an interactor, which fills in the view's book
 * and a copy of a range, or from a source with a context, cell and extent. The EContext constants
 * name the kind of target an action applies to.
 */
package com.mirafen.ss;

import com.mirafen.mvc.Mouser;
import com.mirafen.paint.Rect;

import app.controls.ActionEvent;

public class SheetAction
    extends ActionEvent
{
	public final static EContext eContextCells = new EContext();
	public final static EContext eContextRows = new EContext();
	public final static EContext eContextCols = new EContext();
	public final static EContext eContextDragCells = new EContext();
	public final static EContext eContextFillCells = new EContext();
	public final static EContext eContextSheetTabs = new EContext();
	public final static EContext eContextAutoFilterTopTen = new EContext();
	public final static EContext eContextAutoFilterCustom = new EContext();
	public final static EContext eContextPivotRange = new EContext();
	public final static EContext eContextPivotRangeFilter = new EContext();

	protected Book book;
	protected MultiAreaRange copy;

	/**
	 * The mouser must be an SSInteractor or the cast throws; the book and an empty range on the
	 * view's group are set here.
	 */
	private SheetAction(Mouser mouser, EAction action)
	{
		super(mouser, action);

		SSInteractor mutli = (SSInteractor) mouser;

		this.book = mutli.getSSView().getBook();
		this.copy = new MultiAreaRange(mutli.getSSView().getGroup());
	}

	public SheetAction(
	    Mouser mutli,
	    EAction action,
	    MultiAreaRange range)
	{
		this(mutli, action);

		// Relies on the delegated constructor having already set book and created copy.
		copy.copy(range, book.getNullCopyInfo());
	}

	public SheetAction(
	    Object source,
	    EAction action,
	    EContext context,
	    int row,
	    int col,
	    Rect extent)
	{
		// On this path book and copy stay null.
		super(source, action, context, row, col, extent);
	}
}
