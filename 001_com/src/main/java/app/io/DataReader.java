/*
 * Declares sequential typed reads of primitives and strings, with bytesLeft reporting how many
 * bytes remain unread.
 */
package app.io;

public interface DataReader {
    public byte getByte() throws Exception;
    public short getShort() throws Exception;
    public int getInt() throws Exception;
    public long getLong() throws Exception;
    public float getFloat() throws Exception;
    public double getDouble() throws Exception;
    public String getString() throws Exception;
    public int bytesLeft();
}
