/*
 * Holds the text being read during one pass, with two positions. curPos is where the processing
 * loop has committed to, and cursor is a look-ahead position that searches move. Rules search with
 * the cursor and commit with setPos; resetCursor rolls the cursor back, and a failed search leaves
 * it where it was. The object also keeps the bounds found by the last findTag and findAttr, and
 * class names collected for later removal.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

final class ReadBuffer
{
    ReadBuffer( String s )
    {
        buf = new char[s.length()];
        s.getChars( 0, s.length(), buf, 0 );
        size = s.length();
        cursor  = curPos = 0;
    }

    /**
     * Used when buffers swap and when a style element limits reading; only the first newSize
     * characters count as text.
     */
    void setBuffer( char[] newBuf, int newSize )
    {
        buf = newBuf; size = newSize;
        cursor  = curPos = 0; // start reading at the beginning of the new buffer
    }

    /**
     * Compares backwards from the mask's last character after checking that the whole mask fits
     * before size; with size 10, a 3-character mask fits at index 7 but not at 8. Neither position
     * moves.
     */
    boolean match( int pos, char[] mask )
    {
        int mPos = mask.length-1;
        if((pos += mPos) >= size) return false;
        do
        {
            char c = mask[mPos--];
            if(c != buf[pos--])
                return false;
        }
        while (mPos >= 0);
        return true;
    }

    boolean match( char[] mask )
    {
        int mPos = mask.length-1;
        int pos;
        if((pos = cursor + mPos) >= size) return false;
        do
        {
            char c = mask[mPos--];
            if(c != buf[pos--])
                return false;
        }
        while (mPos >= 0);
        return true;
    }

    public int getPos()
    {
        return curPos;
    }

    public void setPos( int pos )
    {
        cursor = curPos = pos;
    }

    boolean find( char[] mask )
    {
        return find( mask, size );
    }

    /**
     * Finds the mask lying wholly before beforePos, starting at the cursor; with beforePos 10 and
     * a 3-character mask, the last start tried is 7. On success the cursor is left at the start of
     * the match.
     */
    boolean find( char[] mask, int beforePos )
    {
        int mLen = mask.length;
        int searchTo = beforePos - mask.length + 1;
        l_nextPos:
        for (int p = cursor; p < searchTo; p++)
        {
            int mPos = 0;
            while (mPos < mLen)
            {
                if (mask[mPos] != buf[p + mPos])
                    continue l_nextPos;
                mPos++;
            }
            cursor = p;
            return true;
        }
        return false;
    }

    public boolean find( char c )
    {
        for (int p = cursor; p < size; p++)
            if(buf[p] == c)
            {
                cursor = p;
                return true;
            }
        return false;
    }

    public boolean find( char c, int beforePos )
    {
        for (int p = cursor; p < beforePos; p++)
            if(buf[p] == c)
            {
                cursor = p;
                return true;
            }
        return false;
    }

    public boolean findAny( char[] chars, int beforePos )
    {
        int cl = chars.length;
        for (int p = cursor; p < beforePos; p++)
        {
            for (int c = 0; c < cl; c++)
                if(chars[c] == buf[p])
                {
                    cursor = p;
                    return true;
                }
        }
        return false;
    }

    public boolean findAny( char[] chars )
    {
        return findAny( chars, size );
    }

    public boolean findAny( CharMap chars )
    {
        for (int p = cursor; p < size; p++)
            if(chars.contains( buf[p] ))
            {
                cursor = p;
                return true;
            }
        return false;
    }

    /**
     * Searches for the mLen characters of mask beginning at mStart, anywhere before size.
     */
    public boolean find( char[] mask, int mStart, int mLen )
    {
        int searchTo = size - mLen + 1;
        l_nextPos:
        for (int p = cursor; p < searchTo; p++)
        {
            int mPos = 0;
            while (mPos < mLen)
            {
                if (mask[mStart + mPos] != buf[p + mPos])
                    continue l_nextPos;
                mPos++;
            }
            cursor = p;
            return true;
        }
        return false;
    }

    public int getCursor()
    {
        return cursor;
    }

    public void setCursor( int cursor )
    {
        this.cursor = cursor;
    }

    public char[] getBuf()
    {
        return buf;
    }

    public int getSize()
    {
        return size;
    }

    public void resetCursor()
    {
        cursor = curPos;
    }

    public char getChar( int pos )
    {
        return buf[pos];
    }

    /**
     * Returns 0 at or past size, which loops treat as the end of the text.
     */
    public final char peek()
    {
        if(cursor >= size) return 0;
        return buf[cursor];
    }

    public char peek( int offset )
    {
        return buf[cursor + offset];
    }

    public int moveCursor( int offset )
    {
        return cursor = cursor + offset;
    }

    /**
     * Moves the cursor to the first character that is not a space, tab, CR or LF; returns false if
     * only such characters remain.
     */
    public boolean skipWhite()
    {
        for (int p = cursor; p < size; p++)
        {
            char c = buf[p];
            if(c != ' ' && c != '\t' && c != '\r' && c != '\n')
            {
                cursor = p;
                return true;
            }
        }
        return false;
    }


    /**
     * Walks back from pos, pos itself included; meeting '>' first means pos lies outside a tag.
     */
    public boolean findTagStart( int pos )
    {
        for( int p = pos; p >= 0; p-- )
        {
            if(buf[p] == '>') return false;
            if(buf[p] == '<')
            {
                cursor = p;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets tagStart to the enclosing '<' and tagEnd to the following '>' without moving the
     * cursor; it fails on meeting '>' going back or '<' going forward.
     */
    public boolean findTag()
    {
        for(tagStart = cursor; tagStart >= 0; tagStart--)
        {
            if(buf[tagStart] == '>') return false;
            if(buf[tagStart] == '<') break;
        }
        if(tagStart < 0) return false;
        for(tagEnd = cursor; tagEnd < size; tagEnd++)
        {
            if(buf[tagEnd] == '<') return false;
            if(buf[tagEnd] == '>') return true;
        }
        return false;
    }

    // style=..., title="...", lang='...'
    public boolean findAttr()
    {
        int p;
        for(p = cursor; p < size; p++)
        {
            if(buf[p] == '>') return false;
            if(buf[p] == '=') break;
        }
        if(p == size) return false;
        p++;
        attrStart = p;
        char q = buf[p];
        if(q == '\"' || q == '\'')
        {
            p++;
            attrValueStart = p;
            for(; p < size; p++)
            {
                if(buf[p] == '>') return false;
                if(buf[p] == q) break;
            }
            if(p == size) return false;
            attrValueEnd = p;
            attrEnd = p + 1;
            // ATTENTION: reset cursor
            cursor = attrValueStart;
        }
        else
        {
            attrValueStart = attrStart;
            for(; p < size; p++)
            {
                if( buf[p] == '>'
                    || buf[p] == ' '
                    || buf[p] == '\t'
                    || buf[p] == '\r'
                    || buf[p] == '\n')
                    break;
            }
            if(p == size) return false;
            attrEnd = p;
            attrValueEnd = p;
            // do not change cursor.
        }
        return true;
    }

    public boolean matchAny(int pos, char[][] masks)
    {
        for (int m = 0; m < masks.length; m++)
            if(match( pos, masks[m] ))
                return true;
        return false;
    }

    /**
     * Advances the committed position by one and brings the cursor with it; returns 0 once past
     * the text.
     */
    public final char nextChar()
    {
        curPos++;
        cursor = curPos;
        if(curPos >= size) return 0;
        return buf[cursor];
    }

    /**
     * Names are copied out of buf because that array becomes the output buffer after a swap. The
     * list lives on this object across passes, and a name is appended even if it is already
     * present.
     */
    public void addRemoveableClass(int classNameOffset, int classNameLength)
    {
        char[][] bkp = removeableClasses;
        int l = bkp.length;
        removeableClasses = new char[l+1][];
        if(l != 0)
            System.arraycopy( bkp, 0, removeableClasses, 0, l );
        removeableClasses[l] = new char[classNameLength];
        System.arraycopy( buf, classNameOffset, removeableClasses[l], 0, classNameLength );
    }

    char[] buf;
    int size;
    int curPos;
    int cursor;
    int tagStart;
    int tagEnd;
    int attrStart;
    int attrValueStart;
    int attrValueEnd;
    int attrEnd;

    char[][] removeableClasses = new char[0][];
}
