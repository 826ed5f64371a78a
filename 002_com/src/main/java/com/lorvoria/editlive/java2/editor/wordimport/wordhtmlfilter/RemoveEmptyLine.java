package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 *  Remove empty lines.
 */
public final class RemoveEmptyLine {
	/**
	 * Succeeds only when at least one white-space character is consumed, so an empty run cannot
	 * loop in place.
	 */
	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		// Skip white-space. If nothing was skipped, fail.
		if (!in.skipWhite())
			return false;
		if (in.cursor == in.curPos)
			return false;
		in.curPos = in.cursor;
		return true;
	}
}
