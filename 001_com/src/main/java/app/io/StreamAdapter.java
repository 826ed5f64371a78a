package app.io;

import java.io.IOException;

/**
 * Makes a stream that cannot seek usable where seeking is needed by holding its bytes in memory.
 * Over a reader, the bytes are read in full the first time they are needed. Over a writer, all
 * writes go to memory and the bytes are written out, in one pass, when the last reference is
 * released.
 */
public class StreamAdapter implements RandomAccessStream {
    private SeekableReader source;
    private SeekableWriter target;
    private byte[] data = new byte[0];
    private int length;
    private int position;
    private boolean loaded;
    private int refCount = 1;

    public StreamAdapter(SeekableReader source) {
        this.source = source;
        source.addRef();
    }

    public StreamAdapter(SeekableWriter target) {
        this.target = target;
        this.loaded = true;
        target.addRef();
    }

    private void load() throws IOException {
        if (!loaded) {
            loaded = true;
            byte[] chunk = new byte[8192];
            for (int n; (n = source.read(chunk, 0, chunk.length)) >= 0;) {
                ensureCapacity(length + n);
                System.arraycopy(chunk, 0, data, length, n);
                length += n;
            }
        }
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            byte[] grown = new byte[Math.max(capacity, data.length * 2 + 1024)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
    }

    public boolean isSeekable() {
        return true;
    }

    public long length() throws IOException {
        load();
        return length;
    }

    public int read() throws IOException {
        load();
        return (position < length) ? (data[position++] & 0xFF) : -1;
    }

    public int read(byte[] buf, int start, int count) throws IOException {
        load();
        if (position >= length) {
            return -1;
        }
        int n = Math.min(count, length - position);
        System.arraycopy(data, position, buf, start, n);
        position += n;
        return n;
    }

    public void write(byte[] buf, int start, int count) throws IOException {
        if (target == null) {
            throw new IOException("stream is read-only");
        }
        ensureCapacity(position + count);
        System.arraycopy(buf, start, data, position, count);
        position += count;
        length = Math.max(length, position);
    }

    public void seek(long newPos) throws IOException {
        load();
        if (newPos < 0) {
            throw new IOException("negative position");
        }
        if (target != null && newPos > length) {
            ensureCapacity((int) newPos);
            length = (int) newPos;
        }
        position = (int) Math.min(newPos, Math.max(length, target != null ? newPos : length));
    }

    public long getPosition() throws IOException {
        return position;
    }

    /** Bytes are written to the target only when the last reference is released. */
    public void flush() throws IOException {
    }

    public int addRef() {
        return ++refCount;
    }

    public int release() throws IOException {
        if (--refCount == 0) {
            if (target != null) {
                target.write(data, 0, length);
                target.flush();
                target.release();
                target = null;
            }
            if (source != null) {
                source.release();
                source = null;
            }
        }
        return refCount;
    }
}
