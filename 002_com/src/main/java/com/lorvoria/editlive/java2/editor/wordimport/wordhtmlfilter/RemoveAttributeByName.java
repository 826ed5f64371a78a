/*
 * Drops an attribute with the given name inside a tag: it matches name= at the read position,
 * checks that the position is within a tag, reads the value bounds and moves past the attribute,
 * writing nothing for it.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class RemoveAttributeByName
{
    RemoveAttributeByName( String attrName )
    {
        m_AttrStart = new StringBuffer().append( attrName ).append( "=" ).toString().toCharArray();
    }

    public boolean Replace( ReadBuffer in, WriteBuffer out )
    {
        if (!in.match( m_AttrStart )) return false;
        if (!in.findTagStart( in.curPos )) return false;
        // Putting the cursor on the '=' makes findAttr stop there at once.
        in.cursor = in.curPos + m_AttrStart.length-1;
        if (!in.findAttr()) return false;
        out.trimWhite();
        // ATTENTION: advance curPos as well as cursor past the attribute
        in.curPos = in.cursor = in.attrEnd;
        return true;
    }
    private char[] m_AttrStart;
}
