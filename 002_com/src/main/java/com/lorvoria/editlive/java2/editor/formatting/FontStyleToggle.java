/*
 * Reports the paragraph or inline style at the caret as a FONT_STYLE_UPDATE event whose text comes
 * from FontUtils.getFontStyle and whose extra int is 1; it keeps no state, so invalidateState has
 * nothing to reset.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.Collection;
import java.util.Collections;

public class FontStyleToggle implements Toggle
{
	public Collection getUpdateEvent(HTMLPane pane) {
		return Collections.singleton(new TextEvent(this, TextEvent.FONT_STYLE_UPDATE, FontUtils.getFontStyle(pane), 1));
	}

	public void invalidateState()
	{
	}
}
