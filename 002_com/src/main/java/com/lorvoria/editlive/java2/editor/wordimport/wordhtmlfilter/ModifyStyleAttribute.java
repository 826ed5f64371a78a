/*
 * Handles a style= attribute inside a tag. It first confirms that a '<' comes before it with no
 * '>' in between, then reads the value bounds. start is the attribute name, so an attribute left
 * with no declarations is removed whole.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

// style="..."
public class ModifyStyleAttribute extends ModifySingleStyle
{
    public boolean Replace( ReadBuffer in, WriteBuffer out )
    {
        if (!in.match( ATTR_START )) return false;
        int start = in.getPos();
        if (!in.findTagStart( start )) return false;
        in.cursor = start;
        if (!in.findAttr()) return false;
        return ProcessStyles( in, out, start, in.attrValueStart, in.attrValueEnd, in.attrEnd );
    }

    private final static char[] ATTR_START = "style=".toCharArray();
}
