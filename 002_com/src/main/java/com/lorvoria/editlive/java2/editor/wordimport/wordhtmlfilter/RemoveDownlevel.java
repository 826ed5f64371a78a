/*
 * Drops a downlevel conditional comment with all its content, from "<!--[if" through
 * "<![endif]-->", and writes nothing to out. If any of the three markers is missing it returns
 * false.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * <!--[if ...]> <![endif]-->
 * 
 */
public class RemoveDownlevel {
	static final char[] OPEN_START = "<!--[if".toCharArray();
	static final char[] OPEN_END = "]>".toCharArray();
	static final char[] CLOSE = "<![endif]-->".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(OPEN_START))
			return false;
		// Find end of start tag.
		in.moveCursor(OPEN_START.length);
		if (!in.find(OPEN_END))
			return false;
		in.moveCursor(OPEN_END.length);
		// Skip content of tag.
		if (!in.find(CLOSE))
			return false;
		// Resumes just past the 12-char close marker.
		in.setPos(in.getCursor() + CLOSE.length);
		return true;
	}
}
