/*
 * Holds a set of characters below 256 as a boolean table, so each membership test is one array
 * lookup; characters 256 and above are dropped when the set is built and are always reported
 * absent.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

// Don't use any character here that is > 255.
final public class CharMap
{
    CharMap( String chars )
    {
        for (int c = 0; c < chars.length(); c++)
        {
            if (chars.charAt( c ) < 256)
                map[chars.charAt( c )] = true;
        }
    }

    boolean contains( char c )
    {
        if (c > 255)
            return false;
        return map[c];
    }

    boolean[] map = new boolean[256];
}
