package pivot;

import com.mirafen.mvc.DropTargetTool;
import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.ss.Controller;
import com.mirafen.ss.SSView;

/**
 * The controller of a sheet view's pivot table overlay, a child of the sheet view's controller:
 * the label of a page field selects the field (PivotRangeMouseTool), a field of any area is
 * dragged off its table (PivotDragHandler) onto the drop target, which removes it from the table
 * (PivotDropTarget). It keeps the pivot editing state of the view (the selected fields).
 */
public class BookContext extends ViewController
{
	private final SSView sheetView;
	private final PivotEditor pivotEditor = new PivotEditor();
	/** The tools in the order they are asked for a hit. */
	private final Mouser[] tools;

	public BookContext(Controller controller)
	{
		super(controller, controller.getSSView().getPivotRangeView());
		sheetView = controller.getSSView();
		dropTarget = new PivotDropTarget(this);
		tools = new Mouser[] {
				new PivotRangeMouseTool(this),
				new PivotDragHandler(this, (short) 1),
				new PivotDragHandler(this, (short) 2),
				new PivotDragHandler(this, (short) 3),
				new PivotDragHandler(this, (short) 4)};
	}

	SSView getSheetView()
	{
		return sheetView;
	}

	PivotEditor getPivotEditor()
	{
		return pivotEditor;
	}

	/** The component the dragged fields are dropped on: the sheet view's. */
	ViewComponent getDropComponent()
	{
		return getAdapter();
	}

	DropTargetTool getDefaultDropTarget()
	{
		return dropTarget;
	}

	/** The tool over a pivot table under the mouse. */
	@Override
	protected boolean pickDragMouser(Mouser[] result)
	{
		if (super.pickDragMouser(result))
			return true;
		for (Mouser tool : tools)
		{
			if (tool.hit())
			{
				result[0] = tool;
				return true;
			}
		}
		return false;
	}
}
