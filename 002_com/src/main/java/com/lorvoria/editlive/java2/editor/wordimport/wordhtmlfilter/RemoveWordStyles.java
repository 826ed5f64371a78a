/*
 * Drops a CSS at-rule such as "@page Section1 { ... }", from the '@' through the first '}' after
 * its '{'.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove "@xxx { ... }" style directives.
 */
public class RemoveWordStyles
{
    public boolean Replace(ReadBuffer in, WriteBuffer out)
    {
        if (in.peek() != '@') return false;

        int at = in.curPos;
        in.moveCursor(1);
        char c = in.getChar(at+1);
        // The '@' must be followed by a letter or an underscore.
        if (!Character.isLetter(c) && c != '_') return false;

        if (!in.find('{')) return false;
        if (!in.find('}')) return false;
        in.setPos(in.getCursor()+1);
        return true;
    }
}
