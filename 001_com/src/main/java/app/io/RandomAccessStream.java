package app.io;

/**
 * A stream that can be read, written and positioned.
 */
public interface RandomAccessStream extends SeekableReader, SeekableWriter {
}
