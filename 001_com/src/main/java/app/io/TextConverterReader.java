/*
 * Decodes a byte source into characters one at a time. Bytes are read in 1024-byte blocks and
 * converted to UTF-16 in a char buffer by a locale text converter, then handed out until the
 * buffer is spent. set must be called first to choose the converter and source, and it rewinds
 * through restart, which seeks the source to 0.
 */
package app.io;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.TextConverter;

import java.io.IOException;

/** Reads characters one at a time from a byte source through a text converter. */
public class TextConverterReader extends NumberValue {
    TextConverter converter;
    byte[] buffer = new byte[1024];
    CharBuffer charBuffer = new CharBuffer();
    /**
     * Index of the next char to hand out; once it reaches the buffer length, a refill is due.
     */
    int charIndex;
	SeekableReader source;
	protected int refCount = 1;

    public char getNextChar() {
        if (charIndex < charBuffer.m_nLength) {
            return charBuffer.m_chars[charIndex++];
        } else {
            // Loops again when a block converts to no characters; a read exception or the end of
            // data ends the loop, and '\0' is returned.
            for (int l;;) {
                try {
                    l = source.read(buffer, 0, buffer.length);
                } catch (Exception e) {
                    break;
                }
                if (l < 0) break;  // no more data
                if (l > 0) {
                    // we have data; turn it in to utf-16
                    converter.continueToUnicode(charBuffer, buffer, 0, l);
                    charIndex = 0;
                    if (charIndex < charBuffer.m_nLength)
                        return charBuffer.m_chars[charIndex++];
                    continue;
                }
            }
        }
        return  '\0';
    }

    /**
     * Emptying the buffer makes the next getNextChar read afresh from position 0.
     */
    public void restart() throws Exception {
        source.seek(0L);
        charIndex = charBuffer.m_nLength = 0;
    }

    public void set(SeekableReader source, short type) throws Exception {
		// Drops the reference to any earlier source before a new one is taken.
		if (this.source != null) {
			 this.source.release();
		}
        converter = LocaleUtil.getTextConverter(type);
		// A seekable source is kept and given an added reference; any other source is wrapped in a
		// StreamAdapter before restart seeks to 0.
		if (source.isSeekable()) {
			 this.source = source;
			 source.addRef();
		}
		else this.source = new StreamAdapter(source);
		restart();
	}
	public int addRef() {return ++refCount;}
    public int release() throws IOException {
		// Only the last release lets go of the source, and it nulls the field so a later set does
		// not release it again.
		if ((--refCount==0) && source != null) {
			 source.release();
			 source = null;
		}
        return refCount;
	}   
}
