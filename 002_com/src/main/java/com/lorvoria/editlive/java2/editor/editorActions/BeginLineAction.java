package com.lorvoria.editlive.java2.editor.editorActions;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the start of the line it is on, extending the selection when select is set.
 */
public class BeginLineAction extends TextAction {

    private final boolean _select;

    public BeginLineAction(String name, boolean select) {
        super(name);
        _select = select;
    }

    public void actionPerformed(ActionEvent e) {
        JTextComponent target = getTextComponent(e);
        if (target != null) {
            try {
                int offs = Utilities.getRowStart(target, target.getCaretPosition());
                if (offs < 0) {
                    return;
                }
                if (_select) {
                    target.moveCaretPosition(offs);
                } else {
                    target.setCaretPosition(offs);
                }
            } catch (BadLocationException ex) {
                target.getToolkit().beep();
            }
        }
    }
}
