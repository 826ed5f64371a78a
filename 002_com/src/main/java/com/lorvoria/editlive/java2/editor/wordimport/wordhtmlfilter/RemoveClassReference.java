/*
 * Drops a class attribute whose whole value equals a class name collected from emptied style
 * rules; with foo collected, class="foo" is removed but class="foo bar" is kept. Nothing is tried
 * until at least one name has been collected.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class RemoveClassReference
{
    public boolean Replace( ReadBuffer in, WriteBuffer out )
    {
        if (in.removeableClasses.length == 0) return false;
        if (!in.match( CLASS )) return false;
        if (!in.findTag()) return false;
        if (!in.findAttr()) return false;
        int len = in.attrValueEnd-in.attrValueStart;
        int r;
        for (r = 0; r < in.removeableClasses.length; r++)
        {
            if(in.removeableClasses[r].length == len && in.match( in.attrValueStart, in.removeableClasses[r]))
                break;
        }
        if(r == in.removeableClasses.length) return false;
        in.setPos( in.attrEnd );
        out.trimWhite();
        return true;
    }

    final static char[] CLASS = "class=".toCharArray();
}
