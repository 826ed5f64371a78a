/*
 * Wraps another action under the same name: it runs the delegate first and then, for an ECaret,
 * either rechecks table selection at the dot the delegate left or turns table mode off, as chosen
 * by the constructor flag.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class TableSelectionActionDelegator extends TextAction {

    private Action _delegate;
    private boolean _checkForTableSelection;

    public TableSelectionActionDelegator(Action delegate, boolean check) {
        super((String) delegate.getValue(Action.NAME));
        _delegate = delegate;
        _checkForTableSelection = check;
    }

    public void actionPerformed(ActionEvent e) {
        _delegate.actionPerformed(e);
        // The event source is cast directly, so this action must be fired from a text component.
        JTextComponent c = (JTextComponent) e.getSource();
        if (c.getCaret() instanceof ECaret) {
            ECaret ecaret = (ECaret)c.getCaret();
            if (_checkForTableSelection)
                ecaret.checkTableSelectionForMoveTo(ecaret.getDot());
            else
                ecaret.setTableMode(false);
        }
    }

}
