package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove "<xxx:aaaa" elements.
 * We come here based on the first char: <
 * Hopefully no SGML allows spaces between < and ...
 */
public class RemoveWordNamespaceTag {
	static CharMap WHITE_OR_GT = new CharMap(" >\r\n\t");
	static CharMap namespaceChars = new CharMap("ovwxp");

	/**
	 * This matches only a single-letter prefix from namespaceChars followed by ':', for example
	 * "<o:p".
	 */
	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		int pos = in.curPos;
		int tagStart;
		// This reads pos+2 before any bounds check, so the caller must guarantee that at least
		// three characters remain.
		if (in.buf[pos + 2] != ':')
			return false;
		if (in.buf[pos] != '<')
			return false;		
		if (!namespaceChars.contains(in.buf[pos + 1]))
			return false;
		tagStart = pos+1;
		in.cursor = pos + 3;
		// Find end of tag name.
		if (!in.findAny(WHITE_OR_GT))
			return false;
		// tagSize covers "x:name" without the '<'. For "<o:p>" that is 3.
		int tagSize = in.getCursor() - tagStart;
		// Find end of tag.
		if (!in.find('>'))
			return false;
		// Handle empty tag case: <xxx:aaaa />
		if (in.getChar(in.cursor - 1) == '/') {
			in.setPos(in.cursor + 1);
			return true;
		}

		int contentStart = in.cursor + 1;
		// The search walks through occurrences of the prefixed name. One preceded by '<' is a
		// nested open tag, which rejects the match. One preceded by "</" is the close tag.
		while(in.find(in.getBuf(), tagStart, tagSize)) {
			int contentEnd = in.getCursor()-1;
			char c = in.getChar(contentEnd);
			if (c == '<') return false;
			if (c == '/') {
				// Is this end of namespace tag?
				contentEnd--;
				if (in.getChar(contentEnd) == '<') {
					// find ending '>'
					if (!in.find('>')) {
						return false;
					}
					// contentEnd is at the '<' of the close tag, so the content is copied without
					// either tag.
					out.append(in.getBuf(), contentStart, contentEnd-contentStart);
					in.setPos(in.getCursor()+1);
					return true;
				}
			}
			in.cursor++;
		}
		return false;
	}
}
