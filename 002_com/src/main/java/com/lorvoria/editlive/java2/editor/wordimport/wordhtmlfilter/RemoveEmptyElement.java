package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove pairs of tags with no content in between.
 * 
 */
public class RemoveEmptyElement {
	private static final IndexedStrings REMOVABLE = new IndexedStrings(
			new String[] { "font", "span", "b", "i", "u", "sub", "sup", "em",
					"strong", "samp", "acronym", "cite", "code", "dfn", "kbd",
					"tt", "s", "ins", "del", "var" });

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		// The tag name starts one character past the '<' at curPos.
		int pos = in.curPos + 1;
		char c = in.getChar(pos);

		// REMOVABLE.data is indexed by the first character, so anything outside ASCII is rejected
		// before that lookup.
		if (c > 127)
			return false;

		char[][] tags = REMOVABLE.data[c];
		if (tags == null)
			return false;

		// Check for start tag in list; the name must end there, so "<br>" is not taken for "b".
		int m;
		for (m = 0; m < tags.length; ++m) {
			if (in.match(pos, tags[m]) && endsTagName(in, pos + tags[m].length))
				break;
		}
		if (m == tags.length)
			return false;
		char[] tag = tags[m];

		// Find end of open tag.
		in.cursor = pos + tag.length;
		if (!in.find('>'))
			return false;
		pos = in.cursor + 1;

		// The close tag must follow the open tag immediately, so "<b></b>" is removed but "<b>
		// </b>" is kept.
		if (in.buf[pos++] != '<')
			return false;
		if (in.buf[pos++] != '/')
			return false;

		// The close tag name must end right after the tag, so "<b></br>" does not match on tag "b".
		if (!in.match(pos, tag) || !endsTagName(in, pos + tag.length))
			return false;

		in.cursor = pos + tag.length;
		if (!in.find('>'))
			return false;

		in.setPos(in.cursor + 1);
		return true;
	}

	private static boolean endsTagName(ReadBuffer in, int pos) {
		return pos < in.getSize() && (in.getChar(pos) == '>' || Character.isWhitespace(in.getChar(pos)));
	}
}
