/*
 * A ShapeTool that only hits in mode 2 and inserts shapes from the handler's form-control factory
 * between startPos and endPos. It never allows flipping and reports a fixed undo resource id.
 */
package com.mirafen.drawing;

import com.mirafen.util.CryptException;

class FormControlTool extends ShapeTool {

	FormControlTool(DrawingModeHandler handler) {
		super(handler);
	}

	@Override
	public boolean hit() {
		return getMode() == 2 && super.hit();
	}

	@Override
	protected void addShape(DrawingContext drawing, DrawingModeHandler handler)
		throws CryptException {

		drawing.insertShape(
			paneIndex,
			startPos,
			endPos,
			handler.getDrawingModeFormControlFactory());
	}

	@Override
	protected boolean isAllowFlip(short shape) {
		return false;
	}

	@Override
	protected int getUndoResourceID() {
		return 1073741825;
	}

}
