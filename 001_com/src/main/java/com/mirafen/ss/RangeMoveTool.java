/*
 * A mouse tool that drags the single selected range by its border. hit checks whether the pointer
 * is on or near that border and records the original range, active cell and start cell; down saves
 * the selection and the pane. move turns the pointer into a row and column offset from the start
 * cell, clamps it, and shows the shifted selection. up applies a move or a copy through Action,
 * after firing an undoable edit. If a CellException occurs, up restores the original selection and
 * shows the error. The state that hit records is what move and up use, so hit must run first.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.mvc.Mouser;
import com.mirafen.paint.Rect;
import com.mirafen.mvc.UndoableEdit;

/**
 * Drags a cell range to a new location, moving it, or copying it when
 * Control is held down.
 */
class RangeMoveTool extends Mouser implements SheetMouseTool
{
	int dragPane;
	boolean copyMode;

	/**
	 * Rows and columns by which the range is shifted, measured from startCell.
	 */
	CellPosition offset = new CellPosition();
	CellPosition currentCell = new CellPosition();
	/**
	 * The cell under the pointer at hit time, clamped into the source range.
	 */
	CellPosition startCell = new CellPosition();
	
	/**
	 * These three hold the original selection, which the move uses and which is restored on error.
	 */
	CellPosition origActiveCell = new CellPosition();
	CellPosition origTopLeft = new CellPosition();
	CellPosition origBottomRight = new CellPosition();

	TArea sourceRange = new TArea();
	Selection savedSelection;

	RangeMoveTool(Controller controller)
	{
		// up sets cursor 29 again when the drag ends.
		super(controller, (short)29, true);
	}

	@Override
	public boolean down()
	{
		// Copy or move is decided once, at the press; pressing Control later has no effect.
		copyMode = controller.isControlDown();

		SSView sheetView = (SSView)controller.getView();
		Selection selection = sheetView.getSelection();
		savedSelection = selection.clone(sheetView.getSheetViewInfo());
		// dragging stays true until up clears it.
		selection.dragging = true;

		dragPane = sheetView.getPane(getX(), getY());
		sheetView.setAutoScrollPane(dragPane);

		setCursor((short)0);

		return true;
	}

	@Override
	public boolean hit()
	{
		SSView sheetView = (SSView)controller.getView();
		Selection selection = sheetView.getSelection();
		
		Controller ctlr = (Controller)controller;

		boolean moveTool = false;

		Rect rect = new Rect();

		// A range drag starts only when range moves are allowed, the selection can be shown, the
		// view is not updating, no cell is being edited, and exactly one area is selected.
		if (sheetView.getSheetViewInfo().isAllowMoveRange() &&
			selection.isShowableSelection() &&
			!sheetView.updating &&
			!ctlr.isEditing() &&
			(selection.getAreaCount() == 1))
		{
			TAreaConst currArea = selection.getAreaConst(0);

			origActiveCell.copy(selection.getActiveCellConst());
			origTopLeft.set(currArea.getRow1(), currArea.getCol1());
			origBottomRight.set(currArea.getRow2(), currArea.getCol2());
			sourceRange.copy(currArea);
		
			offset.set(0, 0);

			int mx = getX();
			int my = getY();

			int pane = sheetView.getPane(mx, my);
			if (pane >= 0)
			{
				PanePainter painter = sheetView.getPainter(pane, 127);
				boolean gotRect = painter.rangeToRect(sourceRange.getRow1(), sourceRange.getCol1(), sourceRange.getRow2(), sourceRange.getCol2(), rect, true, true);
				if (gotRect)
				{
					// we expand the rect by up to three pixels, so that if you are
					// close to an edge, just outside the range, you can drag
					// inside it and move the range.
					
					if ((rect.left > mx) && ((rect.left - mx) < 4))
					{
						rect.left = mx;
					}
					else if ((mx > (rect.right - 1)) && ((mx - (rect.right - 1)) < 4))
					{
						rect.right = mx + 1;
					}

					if ((rect.top > my) && ((rect.top - my) < 4))
					{
						rect.top = my;
					}
					else if ((my > (rect.bottom - 1)) && ((my - (rect.bottom - 1)) < 4))
					{
						rect.bottom = my + 1;
					}

					if (rect.ptInRect(mx, my))
					{
						// Only points on the border, after the expansion, start a drag; a press
						// inside the range does not.
						if ((mx == rect.left) || (mx == (rect.right - 1)) ||
							(my == rect.top) || (my == (rect.bottom - 1)))
						{
							startCell.copy(origActiveCell);
							painter = sheetView.getPainter(pane, 0);
							// The pointer's cell is clamped into the range, so a press just
							// outside the range still starts from a cell inside it.
							painter.pixelsToRC(mx, my, startCell, false, false);
							currArea.putCellInRange(startCell);

							currentCell.copy(startCell);
							offset.set(0, 0);

							moveTool = true;
						}
					}
				}
			}
		}

		return moveTool;
	}

	@Override
	public boolean move()
	{
		SSView sheetView = (SSView)controller.getView();
		if (!isClick())
		{
			// The offset is recomputed from startCell on every move, so it is absolute and does
			// not add up across events.
			currentCell.copy(startCell);

			PanePainter painter = sheetView.getPainter(dragPane, 127);
			painter.pixelsToRC(getX(), getY(), currentCell, true, true);
			offset.subtract(currentCell, startCell);

			CellPosition test = new CellPosition();
			test.add(sourceRange.getRow1(), sourceRange.getCol1(), offset);

			int minRow = sheetView.getPainter(dragPane, 0).m_rowList.getFirst();
			int minCol = sheetView.getPainter(dragPane, 0).m_colList.getFirst();

			// Example: col1 = 5, minCol = 2 and offset.col = -6 give test col -1, so offset.col
			// becomes -3 and the range starts at 2. If the range already starts left of minCol,
			// e.g. col1 = 1, the correction is capped at 0 and the range is not pushed right.
			if (test.getCol() < minCol)
			{
				offset.col += (minCol - test.getCol());
				if (offset.col > 0)
				{
					offset.col = 0;
				}
			}

			if (test.getRow() < minRow)
			{
				offset.row += (minRow - test.getRow());
				if (offset.row > 0)
				{
					offset.row = 0;
				}
			}

			// The right and bottom limits are checked against the bottom-right corner.
			test.add(sourceRange.getRow2(), sourceRange.getCol2(), offset);

			// keep the moved range within the sheet's last column and row
			if (test.getCol() > 16383)
			{
				offset.col -= test.getCol() - 16383;
			}
			if (test.getRow() > 1048575)
			{
				offset.row -= test.getRow() - 1048575;
			}

			// The active cell moves by the same offset and becomes the anchor of the new
			// selection.
			int endRow = origActiveCell.getRow() + offset.getRow();
			int endCol = origActiveCell.getCol() + offset.getCol();

			sheetView.getSelection().setSelection(
				origTopLeft.getRow() + offset.getRow(),
				origTopLeft.getCol() + offset.getCol(),
				origBottomRight.getRow() + offset.getRow(),
				origBottomRight.getCol() + offset.getCol(),
				endRow, endCol, endRow, endCol);

			sheetView.invalidateSelection();
		}

		return true;
	}

	@Override
	public boolean up()
	{
		setCursor((short)29);
		
		Controller ctlr = (Controller)controller;
		SSView sheetView = ctlr.sheetView;

		sheetView.clearAutoScrollPane();
		Selection selection = sheetView.getSelection();
		selection.dragging = false;

		// With a zero offset nothing changes in the sheet; the drag simply ends.
		if ((offset.getRow() != 0) || (offset.getCol() != 0))
		{
			Action action = ctlr.getAction();
			try
			{
				// Both the source and the destination are checked for locks before the undo edit
				// is fired or any cells change.
				action.checkLocked(sourceRange, (short)47);
				action.checkLocked(selection.getAreaConst(0), (short)47);

				UndoableEdit undoableEdit = null;
				if (ctlr.wantsUndoableEdit())
				{
					if (copyMode)
					{
						undoableEdit = SheetUndoableEdit.getSheetEdit(sheetView, 1073741922);
					}
					else
					{
						undoableEdit = SheetUndoableEdit.getSheetEdit(sheetView, 1073741923);
					}
					ctlr.fireUndoableEdit(undoableEdit);
				}

				if (copyMode)
				{
					// The destination is the current selection area, which move has already
					// shifted to the target position.
					action.copyRange(selection.getAreaConst(0),
						sourceRange, (short)0, false, (short)7);
				}
				else
				{
					action.moveRange(
						sourceRange.getRow1(),
						sourceRange.getCol1(),
						sourceRange.getRow2(),
						sourceRange.getCol2(),
						offset.getRow(),
						offset.getCol(), false, false, 0);
				}
				selection.refresh();
			}
			catch (CellException exception)
			{
				// Any CellException puts back the selection from before the drag.
				selection.setSelection(
					origTopLeft.getRow(),
					origTopLeft.getCol(),
					origBottomRight.getRow(),
					origBottomRight.getCol(),
					origActiveCell.getRow(),
					origActiveCell.getCol(),
					origActiveCell.getRow(),
					origActiveCell.getCol());
				sheetView.showError(exception);
			}
			// The edit is invalidated only when an offset was applied or attempted.
			ctlr.invalidateEdit();
		}

		return true;
	}
}
