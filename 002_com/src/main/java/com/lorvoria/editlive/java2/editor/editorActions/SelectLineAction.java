package com.lorvoria.editlive.java2.editor.editorActions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/** Selects the line the caret is on. */
public class SelectLineAction extends TextAction {

    private final BeginLineAction _start = new BeginLineAction("caret-begin-line", false);
    private final EndLineAction _end = new EndLineAction("selection-end-line", true);

    public SelectLineAction() {
        super("select-line");
    }

    public void actionPerformed(ActionEvent e) {
        _start.actionPerformed(e);
        _end.actionPerformed(e);
    }
}
