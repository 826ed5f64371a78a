/*
 * Holds one undo or redo snapshot: document HTML as a string plus a caret state, both set once at
 * construction and exposed only through getters.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.caret.ECaret;

public class UndoObject {

    private String sSource;
    private ECaret.CaretState _caretState;

    public UndoObject(String sHTML, ECaret.CaretState caretState) {
        _caretState = caretState;
        sSource=sHTML;
    }

    public String getHTML(){ return sSource;}

    public ECaret.CaretState getCaretState() {
        return _caretState;
    }

}
