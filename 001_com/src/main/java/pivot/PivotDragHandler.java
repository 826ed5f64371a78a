package pivot;

import com.mirafen.CellException;
import com.mirafen.mvc.DropTargetTool;
import com.mirafen.ss.Region;
import com.mirafen.ss.SSInteractor;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SheetAction;

/**
 * Handles dragging a field of a pivot range area.
 */
class PivotDragHandler extends SSInteractor implements Token
{
    /**
     * The book context this handler works in.
     */
    private BookContext bookContext;

    /**
     * The pivot range involved with the transfer.
     */
    private PivotRangeImpl range;

    /** Kind of area being dragged from. */
    private short beginDrag;

    /**
     * Index of the area of the range that holds the dragged field.
     */
    private int areaIndex;

    /** X pixel coordinate when initiated dragging. */
    private int startX;

    /** Y pixel coordinate when initiated dragging. */
    private int startY;

    /**
     * True if the drag event was initiated by pressing the left mouse button.
     */
    private boolean leftButton;

    /**
     * Constructs.
     */
    PivotDragHandler(BookContext owner, short area)
    {
        // Builds an interactor for dragging fields out of the given area kind.
        super(owner, owner.getSheetView(), (short) 29, false);
        bookContext = owner;

        beginDrag = area;
    }

    /**
     * Returns true if the pressed cell lies in an area of a pivot range on this sheet.
     */
    @Override
    public boolean hit()
    {
        int rangeIndex;

        // Returns false when the sheet does not allow this operation.
        if (!bookContext.getSheetView().getSheet().isAllowed(8192))
        {
            return false;
        }

        Sheet sheet = bookContext.getSheetView().getSheet();
        Region r;
        int rangeCount = sheet.getPivotRangeCount();

        // Searches ranges from the last one backward, and areas within each range from the last
        // one backward, so later ones take precedence.
        rangeIndex = rangeCount - 1;
        if (rangeCount <= 0)
        {
            return false;
        }

        range = sheet.getPivotRangeImpl(rangeIndex);
        r = range.getArea(beginDrag).getContentRegion();
        // areaIndex is left at the area that was hit, for use in commit and getField.
        areaIndex = r.getAreaCount();

        while (true)
        {
            while (areaIndex-- > 0)
            {
                if (r.getArea(areaIndex).contains(point.getRow(), point.getCol()))
                {
                    return true;
                }
            }

            // no more pivot ranges to search
            if (rangeIndex-- <= 0)
            {
                return false;
            }

            range = sheet.getPivotRangeImpl(rangeIndex);
            r = range.getArea(beginDrag).getContentRegion();
            areaIndex = r.getAreaCount();
        }
    }

    /**
     * Starts the drag when the left button was pressed and the mouse moved more than
     * four pixels.
     */
    @Override
    public boolean move()
    {
        // A drag starts only with the left button and a move of more than 4 pixels along either
        // axis from the press point.
        boolean rv = leftButton
                && (Math.abs(getX() - startX) > 4 || Math.abs(getY() - startY) > 4);

        if (rv)
        {
            beginDrag();
        }

        return rv;
    }

    /** Returns the default drop target of the book context. */
    @Override
    public DropTargetTool getDefaultDropTarget()
    {
        return bookContext.getDefaultDropTarget();
    }

    /**
     * Called to indicate the mouse button was pressed. Activates the pressed cell and
     * remembers the press position.
     */
    @Override
    public boolean down()
    {
        getSSView().setActivePane(point.getPane());
        try
        {
            getSSView().getSheetViewInfo().getSelection()
                    .setActiveCell(point.getRow(), point.getCol());
        }
        catch (CellException e)
        {
            getSSView().showError(e);
        }

        startX = getX();
        startY = getY();
        // Button 1 is treated as the left button.
        leftButton = getButton() == 1;

        context = SheetAction.eContextPivotRange;

        // State is set before the base handler runs.
        super.down();
        return true;
    }

    /** Completes a pivot field transfer. */
    protected void commitPivotDrag() throws FillException, PivotRangeException, CellException
    {
        // A range with an invalid cache fails before any field is removed.
        if (range.isCacheInvalid())
        {
            throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
        }

        PivotFieldList area = range.getArea(beginDrag);

        // Uses the area index saved by hit(), so hit() must have succeeded first.
        area.removeField(area.getField2(areaIndex));

        // Revalidated after the removal so the layout reflects the change.
        range.revalidate();
    }

    /**
     * Returns the PivotField currently controlling the field that was last grabbed.
     * 
     * @return FieldApi
     */
    public FieldApi getField()
    {
        return range.getArea(beginDrag).getField2(areaIndex).getFieldAPI();
    }

    /**
     * Returns the pivot range involved with the transfer.
     *
     * @return PivotRangeImpl
     */
    public PivotRangeImpl getPivotRange()
    {
        return range;
    }

    public AxisPainter getArea()
    {
        return range.getArea(beginDrag).getAPI();
    }
}
