package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove /* ... *&#47; comments in style section.
 * 
 */
public class RemoveStyleComment
{
    static final char[] OPEN_COMMENT = "/*".toCharArray();
    static final char[] CLOSE_COMMENT = "*/".toCharArray();

    public boolean Replace(ReadBuffer in, WriteBuffer out)
    {
        if (!in.match(OPEN_COMMENT)) return false;
        in.moveCursor(2);
        if (!in.find(CLOSE_COMMENT)) return false;
        // The 2 here is the length of CLOSE_COMMENT.
        in.setPos(in.getCursor()+2);
        return true;
    }

}
