/*
 * Drops a namespaced attribute such as o:title="x" from a tag. The character at the read position
 * must be o, v, w, x or p, followed by ':' and preceded by whitespace, inside a tag; the read
 * position then moves past the attribute.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public final class RemoveBadNamespaceAttribute
{
    public boolean Replace( ReadBuffer in, WriteBuffer out )
    {
        char[] buf = in.getBuf();
        int pos = in.curPos;
        if (buf[pos+1] != ':')
            return false;
        if (!MY_NAMESPACES.contains( buf[pos]))
            return false;
        if (!WHITE.contains( buf[pos-1]))
            return false;
        if (!in.findTag()) return false;
        if (!in.findAttr()) return false;
        in.setPos( in.attrEnd );
        out.trimWhite();
        return true;
    }

    private static CharMap MY_NAMESPACES = new CharMap( "ovwxp" );
    private static CharMap WHITE = new CharMap( " \t\r\n" );
}
