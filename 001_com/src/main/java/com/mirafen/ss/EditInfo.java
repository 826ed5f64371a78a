package com.mirafen.ss;

import app.controls.SyncedTextArea;

/**
 * The in-place text edit a sheet view has open (SSView.getEditInfo): its text area, and whether
 * it edits a cell or the text of an object.
 */
public interface EditInfo
{
	SyncedTextArea getMFTextArea();

	boolean isCellEdit();

	boolean isEditing();

	void requestFocus();

	void endEdit(boolean willSave);
}
