/*
 * Groups strings into 128 buckets by their first character, so a matcher only tries the strings
 * that could start at the current character. Strings starting with a character of 128 or above
 * share bucket 0, and getStrings maps lookups the same way. A bucket with no strings is null.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

// Map for strings with same 1st character.
final public class IndexedStrings
{
    IndexedStrings( String[] arr )
    {
        for (int s = 0; s < arr.length; s++)
        {
            char[] str = arr[s].toCharArray();
            char c = str[0];
            if (c >= 128) c = 0;
            if (data[c] == null)
                data[c] = new char[][] { str };
            else
            {
                char[][] tmp = data[c];
                int l = tmp.length;
                data[c] = new char[l+1][];
                System.arraycopy( tmp, 0, data[c], 0, l );
                data[c][l] = str;
            }
        }
    }

    char[][] getStrings( char c )
    {
        if (c >= 128) c = 0;
        return data[c];
    }

    char[][][] data = new char[128][][];
}
