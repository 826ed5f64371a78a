/*
 * Byte-reader contract with reference counting; callers check isSeekable before relying on seek
 * and length.
 */
package app.io;

import java.io.IOException;

public interface SeekableReader extends RefCounted {
    public boolean isSeekable();
    public long length() throws IOException;
    public int read() throws IOException;
    public int read(byte[] buf, int start, int length) throws IOException;
    public void seek(long newPos) throws IOException;
    public long getPosition() throws IOException;
}
