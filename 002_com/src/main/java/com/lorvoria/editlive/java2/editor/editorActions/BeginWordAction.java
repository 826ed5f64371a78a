package com.lorvoria.editlive.java2.editor.editorActions;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the start of the word it is in, extending the selection when select is set.
 */
public class BeginWordAction extends TextAction {

    private final boolean _select;

    public BeginWordAction(boolean select) {
        super(select ? "selection-begin-word" : "caret-begin-word");
        _select = select;
    }

    /** The start of the word at pos, or pos when it cannot be found. */
    public static int getWordStart(JTextComponent target, int pos) {
        try {
            return Utilities.getWordStart(target, pos);
        } catch (BadLocationException e) {
            return pos;
        }
    }

    public void actionPerformed(ActionEvent e) {
        JTextComponent target = getTextComponent(e);
        if (target != null) {
            int offs = getWordStart(target, target.getCaretPosition());
            if (_select) {
                target.moveCaretPosition(offs);
            } else {
                target.setCaretPosition(offs);
            }
        }
    }
}
