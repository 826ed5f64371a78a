/*
 * An editor surface that UndoRedoHandler reads snapshots from and applies UndoObject states back
 * to.
 */
package com.lorvoria.editlive.common.undo;

import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

public interface UndoableView  {
	public void undo(UndoObject obj);
	public void redo(UndoObject obj);
	public String getText();
	public ECaret.CaretState getCaretState();
	public void requestFocus();
	public String getLorvoriaID();
}
