/*
 * Drops a whole <link> tag when the value of its rel attribute matches one of the names in
 * m_RemoveRels, and writes nothing to out. The constructor flag decides whether "stylesheet" links
 * are in that list.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove link file, olestate, etc.
 *
 */
public class RemoveLink {
	private static final char[] LINK_START = "<link".toCharArray();
	private static final char[] REL = "rel=".toCharArray();


	private static final char[][] LINK_RELS_NOSTYLE = {
		"File-List".toCharArray(),
		"Edit-Time-Data".toCharArray(),
		"Ole-Object-Data".toCharArray(),
		"Original-File".toCharArray(),
		"Preview".toCharArray()
	};

	private static final char[][] LINK_RELS_STYLE = {
		"File-List".toCharArray(),
		"Edit-Time-Data".toCharArray(),
		"Ole-Object-Data".toCharArray(),
		"Original-File".toCharArray(),
		"Preview".toCharArray(),
		"stylesheet".toCharArray()
	};

    /**
     * If style is deemed safe, it should be ok to keep "stylesheet" link tags.
	 */
	private char[][] m_RemoveRels = LINK_RELS_NOSTYLE;
    /**
     * removeStyle true picks the list that also holds "stylesheet"; false leaves stylesheet links
     * in place.
     */
    protected RemoveLink(boolean removeStyle) {
        if (removeStyle) m_RemoveRels = LINK_RELS_STYLE; else
            m_RemoveRels = LINK_RELS_NOSTYLE;
    }

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(LINK_START))
			return false;

		in.setCursor(in.curPos + LINK_START.length);
		if (!in.findTag())
			return false;
		// rel= is searched only up to tagEnd, so a rel in a following tag is never used.
		if (!in.find(REL, in.tagEnd))
			return false;
		if (!in.findAttr())
			return false;
		if (!in.matchAny(in.attrValueStart, m_RemoveRels))
			return false;

		in.setPos(in.tagEnd + 1);
		return true;
	}
}
