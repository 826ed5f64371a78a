/*
 * Drags the selected shapes of a pane. down selects the hit shape, and move remembers the last
 * pane found under the cursor. invert paints each selected shape shifted by the drag delta as
 * feedback. restrictMovement clamps moveOffset so the selection's combined bounds stay inside the
 * combined document bounds of the visible panes. finishPlacement applies the offset through
 * moveSelection and, when the handler asks for one, fires an undoable edit that was created before
 * the move. delta, docBounds and shapeBounds are scratch objects reused on each call.
 */
package com.mirafen.drawing;

import com.mirafen.paint.EmuRect;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.CryptException;

class ShapeMoveTool extends ShapeHitTool
{
	IntPoint delta = new IntPoint();
	EmuRect docBounds = new EmuRect();
	EmuRect shapeBounds = new EmuRect();
	/**
	 * Only updated when getPane returns a non-negative index, so it keeps the last valid pane
	 * while the cursor is off every pane.
	 */
	private int lastPane;

	ShapeMoveTool(DrawingModeHandler handler) {
		super(handler, (short) 29, true, ShapeDragAction.eContextShape);
	}

	@Override
	public boolean down() {
		super.down();
		selectShape(isShiftDown(), isControlDown());
		return true;
	}

	@Override
	public boolean move()
	{
		// remember the last pane under the cursor
		int t = ((DrawingContext)getView()).getPane(getX(), getY());
		if (t >= 0) {
			lastPane = t;
		}
		return super.move();
	}

	@Override
	protected void finishPlacement() throws CryptException {
		DrawingContext drawing = ((DrawingContext)getView());
		ShapeUndoEdit edit = null;

		if (handler.wantsUndoableEdit())
			edit = ShapeUndoEdit.getPropertiesEdit(
				drawing,
				1073741829);

		drawing.moveSelection(paneIndex, moveOffset);

		if (edit != null) {
			handler.fireUndoableEdit(edit);
		}
	}

	@Override
	protected int currentPane()
	{
		return lastPane;
	}


	@Override
	protected void invert(PenFillGraphics g, IntPoint from, IntPoint to) {

		delta.set(to.x - from.x, to.y - from.y);
		DrawingContext drawing = (DrawingContext)getView();
		PaneView pane = drawing.getPainter(paneIndex, 3);

		for (ShapeView shape = pane.getFirstShapeView(); shape != null;
			shape = shape.getNext()) {

			if (shape.isSelected())
				pane.paintShape(g, shape, delta);
		}
	}

	@Override
	protected boolean restrictMovement() {

		DrawingContext ctx = (DrawingContext)getView();
		PaneView pane = ctx.getPainter(paneIndex, 3);
		pane.getClientPainter().getDocBounds(docBounds);

		// the selection may move within the bounds of all visible panes
		for (int i = 0; i < 4; i++) {
			if (i != paneIndex && ctx.isVisiblePane(i)) {
				ctx.getPainter(i, 3).getClientPainter().getDocBounds(
					shapeBounds);
				docBounds.union(shapeBounds);
			}
		}

		ShapeView shape = pane.getFirstShapeView();

		// the first selected shape can be anywhere in the
		// shape list; start from it

		while (shape != null && !shape.isSelected()) {
			shape = shape.getNext();
		}

		// shapeBounds is seeded from the first selected shape so the union never includes stale
		// bounds. With no selection it keeps its previous contents.
		if (shape != null) {
			shapeBounds.copy(shape.getLRC());
			while (shape != null) {
				if (shape.isSelected()){
					shapeBounds.union(shape.getLRC());
				}
				shape = shape.getNext();
			}
		}

		// Example: docBounds.left 0, shapeBounds.left 100, moveOffset.x -150 gives max(-150, -100)
		// = -100, so the selection's left edge stops at 0.
		moveOffset.x = (int) Math.max(moveOffset.x, docBounds.left - shapeBounds.left);
		moveOffset.x = (int) Math.min(moveOffset.x, docBounds.right - shapeBounds.right);
		moveOffset.y = (int) Math.max(moveOffset.y, docBounds.top - shapeBounds.top);
		moveOffset.y = (int) Math.min(moveOffset.y, docBounds.bottom - shapeBounds.bottom);
		return true;
	}

	@Override
	protected void setMoveCursor() {
		setCursor((short) 14);
	}

	@Override
	protected void setDefaultCursor() {
		setCursor((short) 29);
	}

	// select the shape on double click

	@Override
	public boolean dblClk()
	{
		selectShape(false, false);
		return super.dblClk();
	}

	private void selectShape(boolean shift, boolean ctrl)
	{
		try {
		DrawingContext drawing = (DrawingContext)getView();
		drawing.activatePane(paneIndex);
		SelectionGroup group = drawing.getSelection();

		// Shift or Ctrl toggles the hit shape. Otherwise the selection is replaced only when the
		// hit shape is not selected or the selection type is nonzero, so a press on one member of
		// a multiple selection keeps the whole group for dragging.
		if (shift || ctrl) {
			group.toggleSelection(hitShape, (short) 0);
		} else {

			// preserve multiple selection

			if (!group.isSelected(hitShape.getShape())
				|| (group.getSelectionType()
					!= 0))
				group.setSelection(hitShape.getShape(), (short) 0);
		}
		}
		catch(CryptException ce) {
			// the selection is left unchanged
		}
	}


}
