package com.mirafen.ss;

import com.mirafen.mvc.ViewController;

/**
 * The controller of a sheet view's edit bar: a child of the sheet view's controller, sharing its
 * undo adapter, so the edit bar's input reaches the same cell edit.
 */
public class EditBarController extends ViewController
{
	private final Controller sheetController;

	public EditBarController(Controller sheetController, EditBarView editBar)
	{
		super(sheetController, editBar);
		this.sheetController = sheetController;
	}

	/** The controller of the sheet view the edit bar belongs to. */
	public Controller getSheetController()
	{
		return sheetController;
	}
}
