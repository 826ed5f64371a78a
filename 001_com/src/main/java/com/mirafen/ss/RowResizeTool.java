package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.mvc.UndoableEdit;

/**
 * Interactor that resizes rows by dragging the row dividers.
 */
class RowResizeTool
    extends SSInteractor
{

	/**
	 * This is the half width, in pixels, of the band around a row divider that counts as a hit.
	 */
	private static int WHOLE_ROW_HIT_INSET = 4;

	/**
	 * row height (which we are re-adjusting) and the end of that row.
	 */
	int rowHeight, rowEnd;
	/**
	 * the row edge which corrosponds to the current mouse position.
	 */
	int edge;
	/**
	 * the row index of the edge.
	 */
	int rowIndex;
	/**
	 * drag offset.
	 */
	int dragOffset;

	/**
	 * Constructor
	 */
	RowResizeTool(Controller controller)
	{
		super(controller, (short) 24, false);
	}

	public boolean down()
	{
		invert();

		return true;
	}

	public boolean dblClk()
	{
		try
        {
			SSView widget = getView();

			// Autofit the hit row unless it lies in a selected whole row area.
			if (isRowOutsideSelection())
            {
				// A rowIndex of -1 means the header edge was hit, which has no row to autofit.
				if (rowIndex >= 0)
                {
					widget.setRowHeightAuto(
					    rowIndex,
					    0,
					    rowIndex,
					    16383,
					    true,
					    false);
				}
			} else
            {
				Selection selection = widget.getSelection();

				// Autofit the row limits to the selected rows.
				for (int i =
				    0; i < selection.getAreaCount(); i++)
				{
					if (selection.getAreaConst(i).isWholeRows())
					{
						widget.setRowHeightAuto(
						    selection.getAreaConst(i).getRow1(),
						    0,
						    selection.getAreaConst(i).getRow2(),
						    16383,
						    true,
						    false);
					}
				}
			}
			widget.invalidateAll();
		} catch (CellException e)
        {
			getView().showError(e);
		}

		return true;
	}

    public boolean hit()
    {
        if (controller.isControlDown() && controller.isShiftDown())
        {
            // no actions with shift and control.
            return false;
        }

        SSView widget = getView();

		boolean hit = false;

		int hitX = getX(), hitY = getY();

		PanePainter helper =
		    widget.getPainter(
		        3,
		        127);

		// Pane lookup position, shifted up below the inset.
		int paneY;
		// Away from the top edge, the lookup point is moved up by the inset. This way a hit just
		// below a pane's top divider still resolves to the pane above it.
		if (hitY <= helper.m_rowList.m_lineStart + WHOLE_ROW_HIT_INSET)
        {
			paneY = hitY;
        } else
        {
			paneY = hitY - WHOLE_ROW_HIT_INSET;
        }

		int relativePaneIndex = widget.getPane(hitX, paneY);

		if (relativePaneIndex < 0)
		{
		    return hit;
        }

		PanePainter pane =
		    widget.getPainter(
		        relativePaneIndex,
		        127);

		ViewLayout colList = pane.m_colList;

		if (((Controller) controller).isEditing())
        {
		    return hit;
        }

		if ((hitX < colList.m_lineStart) || (hitX > colList.m_lineEnd))
        {
		    return hit;
        }

		ViewLayout rowList = pane.m_rowList;

		// Enable dragging of all the row dividers even if they have a
		// height of zero.
		for (int i = -1; i < rowList.visibleSpanCount; i++)
        {
			if (i == -1)
            {
				rowIndex = -1;
				rowEnd = edge = rowList.m_lineEnd;
				rowHeight = rowList.m_lineEnd - rowList.m_lineStart;
			} else
            {
				rowIndex = rowList.spans[i].firstCol;
				rowEnd = edge = rowList.spans[i].lastRow;
				rowHeight = rowList.spans[i].rowCount();
			}

			dragOffset = hitY - edge;

			int minOffset = -WHOLE_ROW_HIT_INSET;
			int maxOffset = WHOLE_ROW_HIT_INSET;
			int rowMinHeight, rowMaxHeight;

			// Limit the hit offsets to half the height of this row and of
			// the next one.
			rowMinHeight = -(((rowHeight) / 2) - 1);
			rowMaxHeight = (i != (rowList.visibleSpanCount - 1))
			    ? ((rowList.spans[i + 1].rowCount()) / 2) - 1 //
			    : +maxOffset;

			if (rowMinHeight > minOffset)
            {
				minOffset = rowMinHeight;
            }

			if (rowMaxHeight < maxOffset)
            {
				maxOffset = rowMaxHeight;
            }

			if ((dragOffset < minOffset) || (dragOffset > maxOffset))
            {
				continue;
            }

			// Below the edge, move on past the following hidden rows.
			if (dragOffset > 0)
			{
				while (((rowIndex < rowList.getLimitRC())
				    && (rowIndex >= rowList.frozenStart) //
				    && (!rowList.hasSize(rowIndex + 1))))
                {
					rowIndex++;
					rowHeight = 0;
				}
			}

			hit = true;
			break;
		}

		return hit;
    }

	boolean isRowOutsideSelection()
	{
		Selection selection = getView().getSelection();

		// Look for a selected whole row area holding the row.
		for (int i =
		    0; i < selection.getAreaCount(); i++)
		{
			if (selection.getAreaConst(i).isWholeRows())
			{
				int topSelectedRow = selection.getAreaConst(i).getRow1();
				int bottomSelectedRow = selection.getAreaConst(i).getRow2();

				if ((topSelectedRow <= rowIndex)
				    && (bottomSelectedRow >= rowIndex))
				{
					return false;
				}
			}
		}

		return true;
	}

	public void invert()
	{
		if (getView().getAdapter().isInvertOnDrag())
        {
			// Move the invert brush, to indicate a new row height.
			DeviceContext dc = getView().getDC();
			dc.patInvert(0, edge, 32000, 1);
			getView().release(dc);
		}
	}

	public boolean move()
	{
		if (!isClick())
        {

			int mouseOffset = getY();
			// An unchanged position skips the inversion, because inverting twice at the same spot
			// would leave the screen unchanged anyway.
			if (mouseOffset == (edge + dragOffset))
            {
				return true;
            }

			// Move the invert brush, to indicate a new row height.
			invert();
			edge = mouseOffset - dragOffset;
			invert();

			if (!getView().getAdapter().isInvertOnDrag())
            {
				// Without drag inversion, apply the new height right away.
				up();
			}
		}
		return true;
	}

	public boolean up()
	{
		invert();

		Controller controller = ((Controller) this.controller);
		SSView widget = controller.ssView;

		// Actually move the row
		PanePainter helper =
		    widget.getPainter(
		        widget.getActivePane(),
		        127);

		int dpi = helper.rowLayout.defaultHeight;

		// Now put the row height resize into the action.
		int newHeight = (rowHeight + (edge - rowEnd)) * 1440;

		newHeight = (newHeight + (dpi / 2)) / dpi; // Add Half DPI for rounding.

		// The height is limited to the range 0 to 28800.
		if (newHeight > 28800)
        {
			newHeight = 28800;
        }

		if (newHeight < 0)
        {
			newHeight = 0;
        }

		Selection selection = widget.getSelection();
		Action action = controller.getAction();
		// If row index is -1, we clicked on the header.
		if (rowIndex != -1)
        {
			// Does the selection include this row? If so, then we have to
			// modify all the rows.
			boolean outsideSelection = true;
			for (int i =
			    0; i < selection.getAreaCount(); i++)
			{
				if (selection.getAreaConst(i).isWholeRows())
				{
					int topRow = selection.getAreaConst(i).getRow1();
					int bottomRow = selection.getAreaConst(i).getRow2();
					if ((topRow <= rowIndex)
					    && (bottomRow >= rowIndex))
					{
						// We found a whole row that is inside the selection.
						outsideSelection = false;
						break;
					}
				}
			}

			try
            {
				if (controller.wantsUndoableEdit())
                {
					// The undo edit is recorded before the heights change, so it captures the
					// earlier state.
					controller.fireUndoableEdit(
					    SheetUndoableEdit.getRegionEdit(
					        widget,
					        1073741917));
				}

				if (outsideSelection)
                {
					action.setRowHeight(
					    rowIndex,
					    rowIndex,
					    newHeight,
					    false,
					    false);
				} else
                {
					// If row is inside selection then update all row heights
					// selected.
					for (int i =
					    0; i < selection.getAreaCount(); i++)
					{
						if (selection.getAreaConst(i).isWholeRows())
						{
							action.setRowHeight(
							    selection.getAreaConst(i).getRow1(),
							    selection.getAreaConst(i).getRow2(),
							    newHeight,
							    false,
							    false);
						}
					}
				}

			} catch (CellException e)
            {
				getView().showError(e);
			}
		} else
        {
			action.setHeaderHeight(newHeight);
		}

		return true;

	}

}
