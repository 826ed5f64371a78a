/*
 * Byte-writer contract with reference counting; isSeekable tells callers whether seek and length
 * can be used.
 */
package app.io;

import java.io.IOException;

public interface SeekableWriter extends RefCounted {
    public void flush() throws IOException;
    public void write(byte[] buf, int start, int length) throws IOException;
    public void seek(long newPos) throws IOException;
    public long getPosition() throws IOException;
    public boolean isSeekable();
    public long length() throws IOException;
}
