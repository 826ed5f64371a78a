/*
 * Drops a whole <meta> tag whose name= value starts with ProgId, Generator or Originator; any
 * other meta tag is left.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * 
 * Remove meta tag if it has name="Generator/ProgId/Originator".
 */
public class RemoveMeta {
	private static final char[] META_START = "<meta".toCharArray();
	private static final char[] NAME = "name=".toCharArray();
	private static final char[] PROG_ID = "ProgId".toCharArray();
	private static final char[] GENERATOR = "Generator".toCharArray();
	private static final char[] ORIGINATOR = "Originator".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(META_START))
			return false;
		if (!in.find('>'))
			return false;
		// end holds the tag's first '>', which bounds the name= search and marks where input
		// resumes.
		int end = in.getCursor();
		in.setCursor(in.getPos() + META_START.length);
		if (!in.find(NAME, end))
			return false;
		int pos = in.getCursor() + NAME.length;
		// Only a double quote is skipped, so name='Generator' does not match.
		if (in.getChar(pos) == '\"')
			pos += 1;
		if (!(in.match(pos, PROG_ID) || in.match(pos, GENERATOR) || in
				.match(pos, ORIGINATOR)))
			return false;

		in.setPos(end + 1);
		return true;
	}
}
