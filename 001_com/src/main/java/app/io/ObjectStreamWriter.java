/*
 * Adapts an ObjectOutputStream to the forward-only SeekableWriter contract. Writes pass straight
 * through, a byte count stands in for the position, and seek and length always throw IOException.
 */
package app.io;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class ObjectStreamWriter implements SeekableWriter {
    private ObjectOutputStream stream;
    /**
     * Counts only the bytes passed to write since construction, not the object stream's own
     * offset.
     */
    private long position = 0L;
    protected int refCount = 1;
    public ObjectStreamWriter(ObjectOutputStream s) {stream = s;}

    public void flush() throws IOException {stream.flush();}
    public long getPosition() throws IOException {return position;}
    public boolean isSeekable() { return false;}
    public long length() throws IOException{throw new IOException();}
    public void seek(long position) throws IOException{throw new IOException();}
    public void write(byte[] buf, int start, int length) throws IOException{
        stream.write(buf, start, length);
        position += length;
    }
    public int addRef() {return ++refCount;}
    /**
     * The last release only flushes and never closes the wrapped object stream.
     */
    public int release() throws IOException {
        if(--refCount == 0){
            flush();
        }
        return refCount;
    }
}
