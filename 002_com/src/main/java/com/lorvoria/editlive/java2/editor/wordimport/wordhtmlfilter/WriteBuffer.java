package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Write buffer used while converting, backed by a char[].
 *  
 */
final class WriteBuffer
{
    /** Buffer to append to */
    char[] 			buf;
    /** Size of buf. */
    int				size;
    /** buf[pos] will be next char to write. */
    int				pos;


    /** Allocate a WriteBuffer with the given buffer size. */
    public WriteBuffer(int bufSize)
    {
        this.buf = new char[bufSize];
        this.size = bufSize;
        this.pos = 0;
    }

    /** Append given char array. */
    void append(char[] src, int srcPos, int count)
    {
        // There is no growth and no bounds check. The caller must size buf for the whole output.
        System.arraycopy(src, srcPos, buf, pos, count);
        pos += count;
    }

    public void append(char ch)
	{
        buf[pos++] = ch;
	}

    /** Return the written data as a string (might be a big copy). */
    public String toString()
    {
        return new String(buf, 0, pos);
    }
    
    /** Use the given array as buffer and start writing at its beginning. */
    public void setBuffer(char[] newBuf)
    {
        this.buf = newBuf;
        this.size = newBuf.length;
        this.pos = 0;
    }

    /**
     * Get last char in write buffer, returns '\0' if buffer is empty.
     */
	char lastChar() {
		// Returns 0 when nothing has been written yet.
		if (pos == 0) return 0;
		return buf[pos-1];
	}
	
	/** Remove trailing white-space, if any. */
	public void trimWhite()
	{
        // Only already-written output is trimmed. Input still to come is unaffected.
        while (pos > 0 && Character.isWhitespace(buf[pos-1]))
        	pos--;
	}
}
