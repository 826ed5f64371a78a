package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove spans without attributes, keeping their content. <span> <br class="..."/> </span>
 * 
 */
public class RemoveEmptySpan {
	private static final char[] TAG_OPEN = "<span".toCharArray();
	private static final char[] TAG_CLOSE = "</span".toCharArray();

	/**
	 * Only a bare "<span>", with white-space alone before '>', qualifies. Any attribute causes a
	 * rejection.
	 */
	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(TAG_OPEN))
			return false;

		// Scan to end of tag
		int pos = in.curPos + TAG_OPEN.length;
		while (pos < in.size) {
			char c = in.buf[pos];
			if (c == '>')
				break;
			if (c != '\t' && c != '\n' && c != '\r' && c != ' ')
				return false;
			++pos;
		}

		// Find and check close tag
		int open_end = in.cursor = pos + 1;
		if (!in.find(TAG_CLOSE))
			return false;
		int close_start = in.cursor;

		// Ensure no open tag in between.
		in.cursor = open_end;
		// A nested "<span" before the close tag rejects the match, so the inner close tag is never
		// paired with the outer open tag.
		if (in.find(TAG_OPEN, close_start))
			return false;

		// Ensure end of close tag exists.
		in.setCursor(close_start + TAG_CLOSE.length);
		if (!in.find('>'))
			return false;

		// Write out everything in between open and close tags.
		out.append(in.getBuf(), open_end, close_start - open_end);
		in.setPos(in.cursor + 1);
		return true;
	}
}
