package app.io;

/**
 * Typed writes to a byte sink, the counterpart of DataReader.
 */
public interface DataWriter {
    public void putByte(byte value) throws Exception;
    public void putShort(short value) throws Exception;
    public void putInt(int value) throws Exception;
    public void putLong(long value) throws Exception;
    public void putFloat(float value) throws Exception;
    public void putDouble(double value) throws Exception;
}
