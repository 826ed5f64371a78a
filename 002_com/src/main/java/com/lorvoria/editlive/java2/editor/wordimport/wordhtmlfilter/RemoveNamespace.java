package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove "xmlns:xxx=" attributes of the <html> element.
 */
public final class RemoveNamespace {
    private static final char[] XML_NS = "xmlns".toCharArray();
    private static final char[] HTML_OPEN = "<html".toCharArray();

    /**
     * This fires on "xmlns" anywhere, but removes it only when the enclosing tag starts with
     * "<html".
     */
    public boolean Replace(ReadBuffer in, WriteBuffer out) {
        if (!in.match(XML_NS)) return false;
        if (!in.findTag()) return false;
        if (!in.match(in.tagStart, HTML_OPEN)) return false;
        if (!in.findAttr()) return false;
        // Output resumes at the end of the attribute, which drops it.
        in.setPos(in.attrEnd);
        // Drop the white-space that preceded the removed attribute.
        out.trimWhite();
        return true;
    }
}
