/*
 * Accepts a drop only when its source is a PivotDragHandler whose pivot range belongs to this
 * book. On drop it checks the range, may create a sheet undoable edit and opens an undo scope
 * before committing the drag. If a CellException occurs, it ends the scope and discards the edit.
 * Otherwise the edit is fired.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.SheetDropTarget;
import com.mirafen.ss.SheetUndoableEdit;
import com.mirafen.mvc.UndoableEdit;

class PivotDropTarget extends SheetDropTarget
{

    /**
     * Resource text read once at construction from the view's group and used as the name of the
     * undoable edit.
     */
    private final transient String checkIsValidPivotRange = PivotResources.getResources(getSSView().getGroup()).getString(1073741824);

    PivotDropTarget(BookContext bookContext)
    {
        super(bookContext, bookContext.getSheetView(), bookContext.getDropComponent());
    }


    @Override
    public boolean hit()
    {
        Object dragSource = controller.getDragSource();
        return
                (dragSource instanceof PivotDragHandler &&
                        ((((PivotDragHandler) dragSource)
                                .getPivotRange()).getBook() == getBook()));
    }


    @Override
    public void drop()
    {
        PivotRangeImpl pivotView = ((PivotDragHandler) controller.getDragSource()).getPivotRange();
        UndoableEdit editAction = null;

        UndoScope helper = null;
        try
        {
            pivotView.checkIsValidPivotRange();
            // An edit is created only when the controller wants undoable edits.
            editAction = controller.wantsUndoableEdit()
                    ? SheetUndoableEdit.getSheetEdit(getSSView(), checkIsValidPivotRange)
                    : null;

            PivotRangeImpl pivot = pivotView;

            // The scope is opened before the commit, so a failed commit can still end it in the
            // catch block.
            helper = UndoScope.open(pivot, pivot.getBook());
            // the drag commit may throw a CellException
            ((PivotDragHandler) controller.getDragSource()).commitPivotDrag();
            helper.begin();
            helper.end();
        } catch (CellException ce)
        {
            // The helper is null when the failure came before UndoScope.open, so there is no scope
            // to end.
            if (helper != null)
            {
                helper.end();
            }
            // A created edit is discarded when the drop failed; otherwise it is fired below.
            if (editAction != null)
            {
                editAction.die();
                editAction = null;
            }
        }
        if (editAction != null)
        {
            controller.fireUndoableEdit(editAction);
        }
    }
}
