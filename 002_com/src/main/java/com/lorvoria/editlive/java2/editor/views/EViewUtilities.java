package com.lorvoria.editlive.java2.editor.views;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * Caret movement for the editor's block, paragraph and table views. East and west step one
 * position; north and south go to the line above or below at the caret's x, through the whole
 * text component, so that the caret can move between paragraphs, cells and rows. A pos of -1
 * means the caret is entering the view: it goes to the view's first position, or its last when
 * it comes from below or from the east.
 */
public final class EViewUtilities {

    private EViewUtilities() {
    }

    public static int getNextVisualPositionFrom(View view, int pos, Position.Bias b, Shape a,
                                                int direction, Position.Bias[] biasRet) throws BadLocationException {
        biasRet[0] = Position.Bias.Forward;
        int first = view.getStartOffset();
        int last = Math.max(first, view.getEndOffset() - 1);
        if (pos == -1) {
            return (direction == SwingConstants.NORTH || direction == SwingConstants.WEST) ? last : first;
        }
        switch (direction) {
        case SwingConstants.EAST:
            return Math.min(pos + 1, view.getDocument().getLength());
        case SwingConstants.WEST:
            return Math.max(pos - 1, 0);
        case SwingConstants.NORTH:
        case SwingConstants.SOUTH:
            if (!(view.getContainer() instanceof JTextComponent)) {
                return pos;
            }
            JTextComponent c = (JTextComponent) view.getContainer();
            Rectangle r = c.modelToView(pos);
            if (r == null) {
                return pos;
            }
            int next = direction == SwingConstants.NORTH ? Utilities.getPositionAbove(c, pos, r.x)
                                                         : Utilities.getPositionBelow(c, pos, r.x);
            return next < 0 ? pos : next;
        default:
            throw new IllegalArgumentException("Bad direction: " + direction);
        }
    }
}
