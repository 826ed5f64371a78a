/*
 * Drops a <style> element and its content, from "<style" through the first "</style>" found, and
 * writes nothing to out.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Remove &lt;style&gt; elements together with their content.
 */
public class RemoveStyleElement
{
    static final char[] OPEN_STYLE = "<style".toCharArray();
    static final char[] CLOSE_STYLE = "</style>".toCharArray();

    public boolean Replace(ReadBuffer in, WriteBuffer out)
    {	
    	if (!in.match(OPEN_STYLE)) return false;
        // Find close tag.
        if (!in.find(CLOSE_STYLE)) return false;
        // Resumes after the 8 chars of "</style>".
        in.setPos(in.getCursor()+CLOSE_STYLE.length);
        return true;
    }


}
