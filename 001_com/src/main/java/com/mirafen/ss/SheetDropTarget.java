package com.mirafen.ss;

import com.mirafen.mvc.DropTargetTool;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;

/**
 * The drop target of a tool that drags something over a sheet view, for a controller that may be
 * another than the sheet view's own (an overlay's): it knows the sheet view and the component
 * the drop lands on. Subclasses say in hit whether they take the drag and do the drop in drop.
 */
public class SheetDropTarget extends DropTargetTool
{
	private final SSView sheetView;
	private final ViewComponent dropComponent;

	public SheetDropTarget(ViewController owner, SSView view, ViewComponent dropComponent)
	{
		super(owner, (short) 34);
		this.sheetView = view;
		this.dropComponent = dropComponent;
	}

	/** The sheet view the drop lands on. */
	public SSView getSSView()
	{
		return sheetView;
	}

	/** The book of the sheet view. */
	public Book getBook()
	{
		return sheetView.getBook();
	}

	/** The component the drop lands on. */
	public ViewComponent getDropComponent()
	{
		return dropComponent;
	}
}
