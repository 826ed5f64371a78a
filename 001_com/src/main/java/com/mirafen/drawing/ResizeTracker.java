package com.mirafen.drawing;

import com.mirafen.paint.EmuRect;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.CryptException;

class ResizeTracker extends ShapeTracker {

	IntPoint clipRect = new IntPoint();

	EmuRect docBounds = new EmuRect();

	EmuRect paneBounds = new EmuRect();

	/**
	 * the shape that was hit.
	 */
	ShapeView hitView;

	/**
	 * the current scale information.
	 */
	double[] calcScale = new double[2];

	ResizeTracker(DrawingModeHandler bih) {
		super(bih, (short) 0, true);
	}

	/**
	 * called when the placement operation is finished. Derived classes should
	 * override this method to perform whatever operation is suitable on the new
	 * placement of the shapes.
	 */
	@Override
	public void finishPlacement() throws CryptException {
		DrawingContext dc = (DrawingContext) getView();

		// Scale is computed once from the drag start to the final point, then applied to the whole
		// selection.
		hitView.calcScale(sizeHandle, startPoint, currentPoint, calcScale);

		ShapeUndoEdit cue = null;
		// The undo edit is captured before sizing so it holds the properties from before the
		// resize.
		if (modeHandler.wantsUndoableEdit())
			cue = ShapeUndoEdit.getPropertiesEdit(dc, 1073741830);

		dc.sizeSelection(paneIndex, sizeHandle, calcScale);

		if (cue != null)
			modeHandler.fireUndoableEdit(cue);

	}

	/**
	 * called if the mouse is over a shape when the request starts. Derived
	 * classes should override this method to choose a cursor appropriate for the
	 * placement operation.
	 */
	@Override
	public boolean hit() {

		if (super.hit()) {

			DrawingContext dc = (DrawingContext) getView();

			int x = getX();
			int y = getY();

			short sizer = 0;
			paneIndex = dc.getPane(x, y);
			if (paneIndex >= 0) {

				PaneView dcp = dc.getPainter(paneIndex, 3);
				ShapeView shapeView = dcp.getFirstShapeView();
				// The first shape view whose sizer handle is under the point wins; later views are
				// not tested.
				while (sizer == 0 && shapeView != null) {

					sizer = shapeView.hitSizers(x, y);
					if (sizer != 0) {
						hitView = shapeView;
					}

					shapeView = shapeView.getNext();
				}

				if (sizer != 0) {

					setCursor(hitView.getPhysicalCursor(sizer));
				}
			}

			// Only true when a sizer handle was hit; a hit on the shape body alone does not start
			// a resize.
			return sizer != 0;
		} else {
			return false;
		}
	}

	/**
	 * called when the operation has been moved in an invertable manner. Derived
	 * classes should override this method to paint a new track.
	 */
	@Override
	protected void invert(PenFillGraphics gfx, IntPoint p1, IntPoint p2) {
		// Every selected shape is drawn with the scale of the hit shape, so the preview matches
		// finishPlacement.
		hitView.calcScale(sizeHandle, p1, p2, calcScale);

		DrawingContext dc = (DrawingContext) getView();
		PaneView dcp = dc.getPainter(paneIndex, 3);
		ShapeView shapeView = dcp.getFirstShapeView();
		while (shapeView != null) {
			if (shapeView.isSelected())
				dcp.paintShapeWith(gfx, shapeView, sizeHandle, calcScale);
			shapeView = shapeView.getNext();
		}
	}

	/**
	 * called when the shape has been moved to restrict it to a certain area.
	 */
	@Override
	protected boolean restrictMovement() {

		// Handles 6, 7 and 8 move the left edge and 8, 1 and 2 the top; the others move the right
		// or bottom edge.
		boolean horz = sizeHandle == 8 || sizeHandle == 7 || sizeHandle == 6;
		boolean vert = sizeHandle == 8 || sizeHandle == 1 || sizeHandle == 2;
		// default left and top coords.
		int edgeX = horz ? hitView.getRC().left : hitView.getRC().right;
		int edgeY = vert ? hitView.getRC().top : hitView.getRC().bottom;

		DrawingContext dc = (DrawingContext) getView();

		ClientPainter dcpc = dc.getClientPainter(paneIndex);
		dcpc.getDocBounds(docBounds);

		// we must calculate the range that are valid based on every other pane.
		for (int p = 0; p < 4; p++) {

			if (p != paneIndex && dc.isVisiblePane(p)) {

				dc.getPainter(p, 3).getClientPainter().getDocBounds(paneBounds);

				docBounds.union(paneBounds);

			}

		}

		// The delta is clamped so the moving edge stays inside the combined document bounds.
		delta.x = (int) Math.max(delta.x, docBounds.left - edgeX);
		delta.x = (int) Math.min(delta.x, docBounds.right - edgeX);
		delta.y = (int) Math.max(delta.y, docBounds.top - edgeY);
		delta.y = (int) Math.min(delta.y, docBounds.bottom - edgeY);

		return true;
	}

}
