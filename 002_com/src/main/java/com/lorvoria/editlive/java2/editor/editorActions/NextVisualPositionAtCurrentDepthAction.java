/*
 * Moves the caret to the start or end of the element at its current depth instead of to the next
 * visual position, going to the end for EAST and to the start for any other direction. Without
 * selection, an existing selection is first collapsed to its east- or west-most end and the action
 * stops there; with selection, the dot is extended to the boundary. Every path that acts pins the
 * magic depth to the caret's current depth, and only an ECaret is handled.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

public class NextVisualPositionAtCurrentDepthAction extends TextAction {

    private int _direction;
    private boolean _select;

    public NextVisualPositionAtCurrentDepthAction(String name, int direction, boolean select) {
        super(name);
        _direction = direction;
        _select = select;
    }

   /**
    * The new dot's bias faces the mark: Forward when the new dot is at or before the mark,
    * Backward when it lies beyond.
    */
   private void actionPerformedSelect(ActionEvent e) {
        JTextComponent comp = getTextComponent(e);
        if (comp != null) {
            Caret c = comp.getCaret();
            if (c instanceof ECaret) {
                ECaret caret = (ECaret)c;
                caret.setMagicDepth(caret.getDepth());
                if (_direction == SwingConstants.EAST) {
                    // With no selection the dot is first set again with Forward bias, which places
                    // the mark there, then moved to the end of the dot element with Backward bias.
                    if (caret.getDot() == caret.getMark()) {
                        caret.setDot(caret.getDot(), Position.Bias.Forward);
                        caret.moveDot(caret.getDotElement().getEndOffset(), Position.Bias.Backward);
                    } else {
                        int newPos = caret.getElementAt(caret.getDot(), Position.Bias.Forward, caret.getDepth()).getEndOffset();
                        if (newPos <= caret.getMark())
                            caret.moveDot(newPos, Position.Bias.Forward);
                        else
                            caret.moveDot(newPos, Position.Bias.Backward);
                    }
                }
                else {
                    if (caret.getDot() == caret.getMark()) {//we are a zero length selection
                        // The element is looked up at dot - 1, so a caret on an element's start
                        // offset selects back into the preceding element; if dot is 10 and the
                        // element covering offset 9 spans 4 to 10, the selection runs from 10 back
                        // to 4.
                        int newPos = caret.getElementAt(caret.getDot() - 1, Position.Bias.Forward, caret.getDepth()).getStartOffset();
                        caret.setDot(caret.getDot(), Position.Bias.Backward);
                        caret.moveDot(newPos, Position.Bias.Forward);
                    } else {
                        int newPos = caret.getElementAt(caret.getDot(), Position.Bias.Backward, caret.getDepth()).getStartOffset();
                        if (newPos <= caret.getMark())
                            caret.moveDot(newPos, Position.Bias.Forward);
                        else
                            caret.moveDot(newPos, Position.Bias.Backward);
                    }
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (_select) {
            actionPerformedSelect(e);
            return;
        }
        JTextComponent comp = getTextComponent(e);
        if (comp != null) {
            Caret c = comp.getCaret();
            if (c instanceof ECaret) {
                ECaret caret = (ECaret)c;
                if (caret.getDot() != caret.getMark()) {//if we have a selection, collapse it at this level
                    caret.setMagicDepth(caret.getDepth());
                    if (_direction == SwingConstants.EAST) {
                        // EAST keeps whichever of dot and mark is larger, with that end's bias;
                        // mark 3 and dot 8 collapse to 8.
                        if (caret.getDot() > caret.getMark())
                            caret.setDot(caret.getDot(), caret.getDotBias());
                        else
                            caret.setDot(caret.getMark(), caret.getMarkBias());
                    }
                    else {
                        // Other directions keep the smaller end.
                        if (caret.getDot() < caret.getMark())
                            caret.setDot(caret.getDot(), caret.getDotBias());
                        else
                            caret.setDot(caret.getMark(), caret.getMarkBias());
                    }
                    return;
                }
                //no selection, get the element at the level of the caret
                Element currElement = caret.getDotElement();
                Position.Bias newBias;
                int newDot = 0;
                if (_direction == SwingConstants.EAST) {
                    newDot = currElement.getEndOffset();
                    if (caret.getDotBias() == Position.Bias.Forward)//flip the bias so the caret keeps its placement on the element boundary
                        newBias = Position.Bias.Backward;
                    else
                        newBias = Position.Bias.Forward;
                }
                else {
                    newDot = currElement.getStartOffset();
                    if (caret.getDotBias() == Position.Bias.Forward)
                        newBias = Position.Bias.Backward;
                    else
                        newBias = Position.Bias.Forward;
                }
                caret.setMagicDepth(caret.getDepth());
                caret.setDot(newDot, newBias);
            }
        }
    }

}
