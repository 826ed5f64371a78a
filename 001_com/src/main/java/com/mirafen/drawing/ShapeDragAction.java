/*
 * Action event for mouse actions on shapes, built either from a Mouser or from an explicit source,
 * context, button, click count and bounds; it declares two shared contexts, one for shapes and one
 * for dragged shapes.
 */
package com.mirafen.drawing;

import app.controls.ActionEvent;
import com.mirafen.mvc.Mouser;
import com.mirafen.paint.Rect;

public class ShapeDragAction extends ActionEvent {
    public ShapeDragAction(
            Mouser mouser, 
            EAction action) {

        super(mouser, action);
    }

    public ShapeDragAction(
            Object source, 
            EAction action,
            EContext context,
            int mouseButton, 
            int clicks,
            Rect rawBounds) {

        super(source, action, context, mouseButton, clicks, rawBounds);
    }

    public static final EContext eContextShape = new EContext();
    public static final EContext eContextDragShape = new EContext();
}
