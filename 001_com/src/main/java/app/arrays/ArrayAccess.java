/*
 * Wraps one primitive array (byte, short, int, long, float or double) behind a common abstract
 * API, so callers can compare, swap, copy, box and serialize elements without knowing the element
 * type. Each nested subclass keeps its array in a final field, either the caller's array as passed
 * or a new zero-filled one, and every method reads or writes that array directly. Methods that
 * take a second ArrayAccess cast it to their own subclass, so both sides must share an element
 * type. Values cross the generic API as Number objects and are narrowed to the element type on the
 * way in.
 */
package app.arrays;

import app.io.DataWriter;
import app.io.DataReader;

/**
 * Positions are not range-checked; an out-of-range position fails with the array's own
 * ArrayIndexOutOfBoundsException.
 */
public abstract class ArrayAccess {
  public abstract int length();

  /**
   * pos1 is the destination position in this array and pos2 the source position in arrayAccess,
   * the reverse of System.arraycopy's argument order; overlapping ranges in one array copy as if
   * through a temporary buffer.
   */
  public abstract void copy(final int pos1, final ArrayAccess arrayAccess, final int pos2, final int count);

  /**
   * Returns the backing array itself, typed as Object, so writes through it show up in this
   * wrapper and the reverse.
   */
  public abstract Object _get();

  /**
   * Builds a zero-filled instance of the same element type with count slots; nothing is copied
   * from this one.
   */
  public abstract ArrayAccess replicate(int count);

  public abstract Object getObject(int pos);

  /**
   * v must be a Number; it is narrowed to the element type before comparing, and the result is -1,
   * 0 or 1 as the element is less than, equal to or greater than v.
   */
  public abstract int compare(final int pos, final Object v);

  /**
   * Compares two positions of the same array by passing itself as the other side of the
   * three-argument form.
   */
  public int compare(final int pos1, final int pos2) {
    return compare(pos1, this, pos2);
  }

  public abstract int compare(final int pos1, final ArrayAccess sl, final int pos2);

  public abstract void swap(final int pos1, final int pos2);

  public abstract void setObject(final int pos, final Object number);

  /**
   * Largest value of the element type widened to double; for long this rounds to 2^63, one more
   * than the real maximum.
   */
  public abstract double getMaxValue();

  public abstract void write(final DataWriter dataWriter, final int pos) throws Exception;

  /**
   * Reads one element and returns it boxed without storing it; the overload below stores into a
   * position instead.
   */
  public abstract Object read(final DataReader dataReader) throws Exception;

  public abstract void read(final DataReader dataReader, final int pos) throws Exception;

  public static class ByteAccess extends ArrayAccess {
    private final byte[] values;

    public int length() {
      return values.length;
    }

    /**
     * Yields -1 when b1 < b2; otherwise b1 <= b2 can only hold on equality, giving 0, which leaves
     * 1 for b1 > b2. Example: (3, 7) gives -1, (7, 7) gives 0, (9, 7) gives 1.
     */
    private static int compare(final byte b1, final byte b2) {
      if (b1 < b2)
        return -1;
      else
        return (b1 <= b2) ? 0 : 1;
    }

    public int compare(final int pos, final Object v) {
      // byteValue keeps only the low 8 bits, so an Integer 300 is compared as 44 and a Double 2.9
      // as 2.
      return compare(values[pos], ((Number)v).byteValue());
    }

    public int compare(final int pos1, final ArrayAccess sl, final int pos2) {
      // Throws ClassCastException if sl is not a ByteAccess.
      return compare(values[pos1], ((ByteAccess)sl).values[pos2]);
    }

    public void swap(final int pos1, final int pos2) {
      byte b = values[pos1];
      values[pos1] = values[pos2];
      values[pos2] = b;
    }

    public void copy(final int pos1, final ArrayAccess arrayAccess, final int pos2, final int count) {
      System.arraycopy(((ByteAccess)arrayAccess).values, pos2, values, pos1, count);
    }

    public Object _get() {
      return values;
    }

    public ArrayAccess replicate(final int count) {
      return new ByteAccess(count);
    }

    public Object getObject(final int pos) {
      return new Byte(values[pos]);
    }

    public void setObject(final int pos, final Object number) {
      // Narrowing store: an Integer 200 is stored as -56.
      values[pos] = ((Number)number).byteValue();
    }

    public double getMaxValue() {
      return Byte.MAX_VALUE;
    }

    public void write(final DataWriter dataWriter, final int pos) throws Exception {
      // Writes one element; read(dataReader, pos) is the matching call that restores it into a
      // position.
      dataWriter.putByte(values[pos]);
    }

    public Object read(final DataReader dataReader) throws Exception {
      return new Byte(dataReader.getByte());
    }

    public void read(final DataReader dataReader, final int pos) throws Exception {
      values[pos] = dataReader.getByte();
    }

    /**
     * Wraps the array without copying, so the caller and this wrapper share every later write.
     */
    public ByteAccess(final byte[] arr) {
      values = arr;
    }

    /**
     * Java zero-fills the new array.
     */
    public ByteAccess(final int length) {
      this(new byte[length]);
    }
  }

  public static class ShortAccess extends ArrayAccess {
    private final short[] values;

    public int length() {
      return values.length;
    }

    private static int compare(final short s1, final short s2) {
      if (s1 < s2)
        return -1;
      else
        return (s1 <= s2) ? 0 : 1;
    }

    public int compare(final int pos, final Object v) {
      // shortValue keeps the low 16 bits, so an Integer 70000 is compared as 4464.
      return compare(values[pos], ((Number)v).shortValue());
    }

    public int compare(final int pos1, final ArrayAccess sl, final int pos2) {
      // Throws ClassCastException if sl is not a ShortAccess.
      return compare(values[pos1], ((ShortAccess)sl).values[pos2]);
    }

    public void swap(final int pos1, final int pos2) {
      short b = values[pos1];
      values[pos1] = values[pos2];
      values[pos2] = b;
    }

    public void copy(final int pos1, final ArrayAccess arrayAccess, final int pos2, final int count) {
      System.arraycopy(((ShortAccess)arrayAccess).values, pos2, values, pos1, count);
    }

    public Object _get() {
      return values;
    }

    public ArrayAccess replicate(final int count) {
      return new ShortAccess(count);
    }

    public Object getObject(final int pos) {
      return new Short(values[pos]);
    }

    public void setObject(final int pos, final Object number) {
      // Narrowing store: an Integer 40000 is stored as -25536.
      values[pos] = ((Number)number).shortValue();
    }

    public double getMaxValue() {
      return Short.MAX_VALUE;
    }

    public void write(final DataWriter dataWriter, final int pos) throws Exception {
      dataWriter.putShort(values[pos]);
    }

    public Object read(final DataReader dataReader) throws Exception {
      return new Short(dataReader.getShort());
    }

    public void read(final DataReader dataReader, final int pos) throws Exception {
      values[pos] = dataReader.getShort();
    }

    /**
     * Wraps the array without copying.
     */
    public ShortAccess(final short[] arr) {
      values = arr;
    }

    public ShortAccess(final int length) {
      this(new short[length]);
    }
  }

  public static class IntegerAccess extends ArrayAccess {
    private final int[] values;

    public int length() {
      return values.length;
    }

    /**
     * Named differently from the other subclasses' helpers because a static compare(int, int)
     * would clash with the inherited instance method compare(int, int), which Java rejects.
     */
    private static int compareValues(final int s1, final int s2) {
      if (s1 < s2)
        return -1;
      else
        return (s1 <= s2) ? 0 : 1;
    }

    public int compare(final int pos, final Object v) {
      // intValue truncates a Double toward zero, so 2.9 compares as 2 and -2.9 as -2.
      return compareValues(values[pos], ((Number)v).intValue());
    }

    public int compare(final int pos1, final ArrayAccess sl, final int pos2) {
      // Throws ClassCastException if sl is not an IntegerAccess.
      return compareValues(values[pos1], ((IntegerAccess)sl).values[pos2]);
    }

    public void swap(final int pos1, final int pos2) {
      int b = values[pos1];
      values[pos1] = values[pos2];
      values[pos2] = b;
    }

    public void copy(final int pos1, final ArrayAccess arrayAccess, final int pos2, final int count) {
      System.arraycopy(((IntegerAccess)arrayAccess).values, pos2, values, pos1, count);
    }

    public Object _get() {
      return values;
    }

    public ArrayAccess replicate(final int count) {
      return new IntegerAccess(count);
    }

    public Object getObject(final int pos) {
      return new Integer(values[pos]);
    }

    public void setObject(final int pos, final Object number) {
      values[pos] = ((Number)number).intValue();
    }

    public double getMaxValue() {
      return Integer.MAX_VALUE;
    }

    public void write(final DataWriter dataWriter, final int pos) throws Exception {
      dataWriter.putInt(values[pos]);
    }

    public Object read(final DataReader dataReader) throws Exception {
      return new Integer(dataReader.getInt());
    }

    public void read(final DataReader dataReader, final int pos) throws Exception {
      values[pos] = dataReader.getInt();
    }

    /**
     * Wraps the array without copying.
     */
    public IntegerAccess(final int[] arr) {
      values = arr;
    }

    public IntegerAccess(final int length) {
      this(new int[length]);
    }
  }

  public static class LongAccess extends ArrayAccess {
    private final long[] values;

    public int length() {
      return values.length;
    }

    private static int compare(final long s1, final long s2) {
      if (s1 < s2)
        return -1;
      else
        return (s1 <= s2) ? 0 : 1;
    }

    public int compare(final int pos, final Object v) {
      // A Double beyond the long range, such as 1e19, narrows to Long.MAX_VALUE before comparing.
      return compare(values[pos], ((Number)v).longValue());
    }

    public int compare(final int pos1, final ArrayAccess sl, final int pos2) {
      // Throws ClassCastException if sl is not a LongAccess.
      return compare(values[pos1], ((LongAccess)sl).values[pos2]);
    }

    public void swap(final int pos1, final int pos2) {
      long b = values[pos1];
      values[pos1] = values[pos2];
      values[pos2] = b;
    }

    public void copy(final int pos1, final ArrayAccess arrayAccess, final int pos2, final int count) {
      System.arraycopy(((LongAccess)arrayAccess).values, pos2, values, pos1, count);
    }

    public Object _get() {
      return values;
    }

    public ArrayAccess replicate(final int count) {
      return new LongAccess(count);
    }

    public Object getObject(final int pos) {
      return new Long(values[pos]);
    }

    public void setObject(final int pos, final Object number) {
      values[pos] = ((Number)number).longValue();
    }

    public double getMaxValue() {
      return Long.MAX_VALUE;
    }

    public void write(final DataWriter dataWriter, final int pos) throws Exception {
      dataWriter.putLong(values[pos]);
    }

    public Object read(final DataReader dataReader) throws Exception {
      return new Long(dataReader.getLong());
    }

    public void read(final DataReader dataReader, final int pos) throws Exception {
      values[pos] = dataReader.getLong();
    }

    /**
     * Wraps the array without copying.
     */
    public LongAccess(final long[] arr) {
      values = arr;
    }

    public LongAccess(final int length) {
      this(new long[length]);
    }
  }

  public static class FloatAccess extends ArrayAccess {
    private final float[] values;

    public int length() {
      return values.length;
    }

    /**
     * NaN sorts after every number and equals another NaN; -0.0f and 0.0f compare equal because <
     * and <= treat them as the same value. Example: (NaN, 1f) gives 1, (1f, NaN) gives -1.
     */
    private static int compare(final float f1, final float f2) {
      if (Float.isNaN(f1))
        return Float.isNaN(f2) ? 0 : 1;
      else if (Float.isNaN(f2))
        return -1;
      else if (f1 < f2)
        return -1;
      else
        return (f1 <= f2) ? 0 : 1;
    }

    public int compare(final int pos, final Object v) {
      // A Double argument is rounded to the nearest float before comparing.
      return compare(values[pos], ((Number)v).floatValue());
    }

    public int compare(final int pos1, final ArrayAccess sl, final int pos2) {
      return compare(values[pos1], ((FloatAccess)sl).values[pos2]);
    }

    public void swap(final int pos1, final int pos2) {
      float b = values[pos1];
      values[pos1] = values[pos2];
      values[pos2] = b;
    }

    public void copy(final int pos1, final ArrayAccess arrayAccess, final int pos2, final int count) {
      System.arraycopy(((FloatAccess)arrayAccess).values, pos2, values, pos1, count);
    }

    public Object _get() {
      return values;
    }

    public ArrayAccess replicate(final int count) {
      return new FloatAccess(count);
    }

    public Object getObject(final int pos) {
      return new Float(values[pos]);
    }

    public void setObject(final int pos, final Object number) {
      // A Double argument is rounded to the nearest float when stored.
      values[pos] = ((Number)number).floatValue();
    }

    public double getMaxValue() {
      return Float.MAX_VALUE;
    }

    public void write(final DataWriter dataWriter, final int pos) throws Exception {
      dataWriter.putFloat(values[pos]);
    }

    public Object read(final DataReader dataReader) throws Exception {
      return new Float(dataReader.getFloat());
    }

    public void read(final DataReader dataReader, final int pos) throws Exception {
      values[pos] = dataReader.getFloat();
    }

    /**
     * Wraps the array without copying.
     */
    public FloatAccess(final float[] arr) {
      values = arr;
    }

    public FloatAccess(final int length) {
      this(new float[length]);
    }
  }

  public static class DoubleAccess extends ArrayAccess {
    private final double[] values;

    public int length() {
      return values.length;
    }

    /**
     * Same NaN-last rule as the float version, with -0.0 and 0.0 equal.
     */
    private static int compare(final double d1, final double d2) {
      if (Double.isNaN(d1))
        return Double.isNaN(d2) ? 0 : 1;
      else if (Double.isNaN(d2))
        return -1;
      else if (d1 < d2)
        return -1;
      else
        return (d1 <= d2) ? 0 : 1;
    }

    public int compare(final int pos, final Object v) {
      return compare(values[pos], ((Number)v).doubleValue());
    }

    public int compare(final int pos1, final ArrayAccess sl, final int pos2) {
      return compare(values[pos1], ((DoubleAccess)sl).values[pos2]);
    }

    public void swap(final int pos1, final int pos2) {
      double b = values[pos1];
      values[pos1] = values[pos2];
      values[pos2] = b;
    }

    public void copy(final int pos1, final ArrayAccess arrayAccess, final int pos2, final int count) {
      System.arraycopy(((DoubleAccess)arrayAccess).values, pos2, values, pos1, count);
    }

    public Object _get() {
      return values;
    }

    public ArrayAccess replicate(final int count) {
      return new DoubleAccess(count);
    }

    public Object getObject(final int pos) {
      return new Double(values[pos]);
    }

    public void setObject(final int pos, final Object number) {
      values[pos] = ((Number)number).doubleValue();
    }

    public double getMaxValue() {
      // Double.MAX_VALUE needs no widening, so it is exact here.
      return Double.MAX_VALUE;
    }

    public void write(final DataWriter dataWriter, final int pos) throws Exception {
      dataWriter.putDouble(values[pos]);
    }

    public Object read(final DataReader dataReader) throws Exception {
      return new Double(dataReader.getDouble());
    }

    public void read(final DataReader dataReader, final int pos) throws Exception {
      values[pos] = dataReader.getDouble();
    }

    /**
     * Wraps the array without copying.
     */
    public DoubleAccess(final double[] arr) {
      values = arr;
    }

    public DoubleAccess(final int length) {
      this(new double[length]);
    }
  }
}
