package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove uplevel directives, keeping their content:
 * &lt;![if ...]&gt; content &lt;![endif]&gt;
 */
public class RemoveUplevel
{
    static final char[] OPEN_START = "<![if".toCharArray();
    static final char[] OPEN_END = "]>".toCharArray();
    static final char[] CLOSE = "<![endif]>".toCharArray();

    /**
     * Only the directive markers are dropped. The text between them is written to out.
     */
    public boolean Replace(ReadBuffer in, WriteBuffer out)
    {
        if (!in.match(OPEN_START)) return false;
        // Find end of start tag.
        if (!in.find(OPEN_END)) return false;
        // The content starts right after the first "]>" that follows the opening marker.
        int from = in.getCursor() + OPEN_END.length;
        // Find close directive.
        if (!in.find(CLOSE)) return false;
        int to = in.getCursor();
        out.append(in.getBuf(), from, to - from);
        in.setPos(in.getCursor() + CLOSE.length);
        return true;
    }
}
