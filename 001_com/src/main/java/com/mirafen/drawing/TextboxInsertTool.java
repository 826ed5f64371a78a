/*
 * Inserts a shape through the drawing context using the tool's anchor, mode, bounds and variant.
 * If the new shape has a client textbox, it is selected and text editing starts on it.
 */
package com.mirafen.drawing;

/**
 * Tool that inserts a textbox shape and starts editing its text.
 */
class TextboxInsertTool extends ShapeTool {
    TextboxInsertTool(DrawingModeHandler dv) {
        super(dv);
    }

    @Override
    protected void addShape(DrawingContext m_drawingContext, DrawingModeHandler m_drawingModeHandler) throws com.mirafen.util.CryptException {
        short t = getShapeVariant();
        ShapeImpl pms = m_drawingContext.insertShape(m_anchor, m_mode, m_bounds, t,
                isAllowFlip(t));
        if (pms.hasClientTextbox()) {
            // The shape is selected first, then its m_ct is handed to the client controller with
            // an empty rectangle.
            m_drawingContext.getSelection().setSelection(pms, (short) 5);
            m_drawingContext.getClientController().startEditTextbox(pms.m_ct, new com.mirafen.paint.Rect());
        }
    }

    @Override
    protected int getUndoResourceID() {
        return 1073741824;
    }

    @Override
    public boolean hit() {
        // Hit testing is delegated only in mode 1; in any other mode this tool never reports a
        // hit.
        if (getMode() == 1) {
            return super.hit();
        }
        return false;
    }

    @Override
    protected boolean isAllowFlip(short vari) {
        // Only variant 2 allows flipping; addShape passes this result to insertShape.
        switch (vari) {
            case 2:
                return true;
            default:
                return false;
        }
    }
}
