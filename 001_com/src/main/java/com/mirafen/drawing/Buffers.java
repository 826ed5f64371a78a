package com.mirafen.drawing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte buffers for writing drawing records.
 */
public final class Buffers
{
  private Buffers()
  {
  }

  /**
   * A little-endian output buffer that grows as it is written. The limit is the end of the
   * written data; writing past it moves the limit along.
   */
  public static final class GrowableBuffer
  {
    private byte[] data;
    private int position;
    private int limit;

    private GrowableBuffer(int capacity)
    {
      data = new byte[Math.max(capacity, 16)];
    }

    public static GrowableBuffer allocate(int capacity)
    {
      return new GrowableBuffer(capacity);
    }

    public int position()
    {
      return position;
    }

    public GrowableBuffer position(int newPosition)
    {
      ensure(newPosition);
      position = newPosition;
      if (position > limit)
        limit = position;
      return this;
    }

    public int limit()
    {
      return limit;
    }

    /**
     * Sets the end of the data; the position is kept within it.
     */
    public GrowableBuffer limit(int newLimit)
    {
      ensure(newLimit);
      if (newLimit > limit)
        java.util.Arrays.fill(data, limit, newLimit, (byte) 0);
      limit = newLimit;
      if (position > limit)
        position = limit;
      return this;
    }

    /**
     * Moves the position forward, leaving zero bytes to be filled in later.
     */
    public GrowableBuffer skip(int count)
    {
      int end = position + count;
      ensure(end);
      if (end > limit)
      {
        java.util.Arrays.fill(data, limit, end, (byte) 0);
        limit = end;
      }
      position = end;
      return this;
    }

    public GrowableBuffer put(byte value)
    {
      ensure(position + 1);
      data[position++] = value;
      advanceLimit();
      return this;
    }

    public GrowableBuffer put(byte[] values)
    {
      return put(values, 0, values.length);
    }

    public GrowableBuffer put(byte[] values, int offset, int length)
    {
      ensure(position + length);
      System.arraycopy(values, offset, data, position, length);
      position += length;
      advanceLimit();
      return this;
    }

    public GrowableBuffer put(ByteBuffer values)
    {
      ByteBuffer source = values.duplicate();
      int length = source.remaining();
      ensure(position + length);
      source.get(data, position, length);
      position += length;
      advanceLimit();
      return this;
    }

    public GrowableBuffer putShort(short value)
    {
      ensure(position + 2);
      data[position++] = (byte) value;
      data[position++] = (byte) (value >> 8);
      advanceLimit();
      return this;
    }

    public GrowableBuffer putChar(char value)
    {
      return putShort((short) value);
    }

    public GrowableBuffer putInt(int value)
    {
      ensure(position + 4);
      writeInt(position, value);
      position += 4;
      advanceLimit();
      return this;
    }

    /**
     * Writes an int at an absolute index without moving the position.
     */
    public GrowableBuffer putInt(int index, int value)
    {
      ensure(index + 4);
      writeInt(index, value);
      if (index + 4 > limit)
        limit = index + 4;
      return this;
    }

    /**
     * The written data, from the current position to the limit.
     */
    public ByteBuffer getByteBuffer()
    {
      ByteBuffer result = ByteBuffer.wrap(data, 0, limit).slice();
      result.order(ByteOrder.LITTLE_ENDIAN);
      result.position(position);
      return result;
    }

    private void writeInt(int index, int value)
    {
      data[index] = (byte) value;
      data[index + 1] = (byte) (value >> 8);
      data[index + 2] = (byte) (value >> 16);
      data[index + 3] = (byte) (value >> 24);
    }

    private void advanceLimit()
    {
      if (position > limit)
        limit = position;
    }

    private void ensure(int capacity)
    {
      if (capacity > data.length)
      {
        byte[] grown = new byte[Math.max(capacity, data.length * 2)];
        System.arraycopy(data, 0, grown, 0, limit);
        data = grown;
      }
    }
  }
}
