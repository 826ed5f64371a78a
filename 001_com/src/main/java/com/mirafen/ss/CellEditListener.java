package com.mirafen.ss;

import com.mirafen.GRObject;
import com.mirafen.util.CharBuffer;

/**
 * A cell edit listener listens to events firing when cells start or stop being edited, as well as
 * hyperlink events occurring.
 */
public interface CellEditListener extends FileSettings
{
	/**
	 * Edit listener callbacks; the boolean returns carry the listener's answer back to the caller.
	 */
	void cancelEdit();

	boolean endEdit(CharBuffer text, boolean willRemain);

	boolean hyperlinkClicked(String link, int cFmla);

	boolean startEdit(CharBuffer text, boolean bEditing);
	
	void objectClicked(GRObject obj);

	void objectDblClicked(GRObject obj);
}
