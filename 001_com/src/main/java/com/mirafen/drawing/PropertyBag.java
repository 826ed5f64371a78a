package com.mirafen.drawing;

import com.mirafen.util.BufferKey;
import util.buffer.GrowableBuffer;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The drawing properties of a shape or format, keyed by property id as in the drawing record's
 * property table. Values are ints, doubles, strings, byte data or image (blip) ids. Boolean
 * properties are bits of their group property (the id with the low six bits set): the flag of id
 * n is bit (63 - (n &amp; 63)), and bit + 16 marks that the flag was set. Doubles are written to
 * the file as 16.16 fixed point.
 */
public class PropertyBag extends HintedBase
{
  private static final class BlipId
  {
    final int index;

    BlipId(int index)
    {
      this.index = index;
    }
  }

  private TreeMap<Integer, Object> properties = new TreeMap<Integer, Object>();
  private PropertyBag copySource;
  private int complexDataSize = -1;

  public PropertyBag()
  {
  }

  protected PropertyBag(PropertyBag source, CopyContext copyContext)
  {
    super(source, copyContext);
    copySource = source;
  }

  @Override
  protected CloneableNode sharedNewInstance(CopyContext copyContext)
  {
    return new PropertyBag(this, copyContext);
  }

  @Override
  protected void sharedCopy(BufferKey source, CopyContext copyContext)
  {
    PropertyBag bag = (PropertyBag) source;
    properties = new TreeMap<Integer, Object>();
    for (Map.Entry<Integer, Object> entry : bag.properties.entrySet())
    {
      Object value = entry.getValue();
      if (value instanceof ByteBuffer)
        value = copyBytes((ByteBuffer) value);
      properties.put(entry.getKey(), value);
    }
    complexDataSize = -1;
    super.sharedCopy(source, copyContext);
  }

  /**
   * The bag this one was copied from, or null when it is not a copy.
   */
  public PropertyBag getCopySource()
  {
    return copySource;
  }

  /**
   * Drops what was measured from the properties, so it is measured again on the next write.
   */
  public void invalidate()
  {
    complexDataSize = -1;
  }

  /**
   * The value of a property that is not set; subclasses give their own defaults.
   */
  public int getDefault(short id)
  {
    return 0;
  }

  /**
   * Returns flags with the boolean property id set to true (its value bit and its use bit).
   */
  public static int withFlag(short id, int flags)
  {
    int bit = 63 - (id & 63);
    return flags | (1 << bit) | (1 << (bit + 16));
  }

  private static int groupOf(short id)
  {
    return id | 63;
  }

  public boolean isDefined(short id)
  {
    return properties.containsKey(Integer.valueOf(id));
  }

  public void remove(short id)
  {
    if (properties.remove(Integer.valueOf(id)) != null)
      complexDataSize = -1;
  }

  /**
   * Takes over the properties of one group (the 64 ids from first, e.g. 320 for the geometry)
   * from source; the group's properties this bag had are dropped first.
   */
  public void copySet(PropertyBag source, short first)
  {
    int from = first & ~63;
    properties.subMap(Integer.valueOf(from), Integer.valueOf(from + 64)).clear();
    for (Map.Entry<Integer, Object> entry : source.properties.subMap(Integer.valueOf(from), Integer.valueOf(from + 64)).entrySet())
    {
      Object value = entry.getValue();
      properties.put(entry.getKey(), value instanceof ByteBuffer ? copyBytes((ByteBuffer) value) : value);
    }
    complexDataSize = -1;
  }

  /**
   * Replaces all properties by copies of the source's.
   */
  public void copyProperties(PropertyBag source)
  {
    properties = new TreeMap<Integer, Object>();
    for (Map.Entry<Integer, Object> entry : source.properties.entrySet())
    {
      Object value = entry.getValue();
      properties.put(entry.getKey(), value instanceof ByteBuffer ? copyBytes((ByteBuffer) value) : value);
    }
    complexDataSize = -1;
  }

  public int getNumProperties()
  {
    return properties.size();
  }

  public int getInt(short id)
  {
    Object value = properties.get(Integer.valueOf(id));
    if (value instanceof Integer)
      return ((Integer) value).intValue();
    if (value instanceof BlipId)
      return ((BlipId) value).index;
    if (value instanceof Double)
      return (int) Math.round(((Double) value).doubleValue());
    return getDefault(id);
  }

  public void putInt(short id, int value)
  {
    properties.put(Integer.valueOf(id), Integer.valueOf(value));
    complexDataSize = -1;
  }

  public double getDouble(short id)
  {
    Object value = properties.get(Integer.valueOf(id));
    if (value instanceof Double)
      return ((Double) value).doubleValue();
    if (value instanceof Integer)
      return ((Integer) value).intValue();
    return getDefault(id);
  }

  public void putDouble(short id, double value)
  {
    properties.put(Integer.valueOf(id), Double.valueOf(value));
    complexDataSize = -1;
  }

  public boolean getBool(short id)
  {
    int bit = 63 - (id & 63);
    int flags = getInt((short) groupOf(id));
    return (flags & (1 << (bit + 16))) != 0 && (flags & (1 << bit)) != 0;
  }

  public void putBool(short id, boolean value)
  {
    short group = (short) groupOf(id);
    int bit = 63 - (id & 63);
    int flags = getInt(group) | (1 << (bit + 16));
    flags = value ? (flags | (1 << bit)) : (flags & ~(1 << bit));
    putInt(group, flags);
  }

  /**
   * Stores an index into the drawing group's image table; 0 means no image.
   */
  public void putBlipID(short id, int index)
  {
    properties.put(Integer.valueOf(id), new BlipId(index));
    complexDataSize = -1;
  }

  public boolean isBlipIDValue(short id)
  {
    return properties.get(Integer.valueOf(id)) instanceof BlipId;
  }

  /**
   * True for strings and byte data, which are written after the property table.
   */
  public boolean isComplexValue(short id)
  {
    Object value = properties.get(Integer.valueOf(id));
    return value instanceof String || value instanceof ByteBuffer;
  }

  public String getString(short id)
  {
    Object value = properties.get(Integer.valueOf(id));
    return value instanceof String ? (String) value : null;
  }

  /**
   * Appends the string property to result (a new buffer when null) and returns it.
   */
  public CharBuffer getString(short id, CharBuffer result)
  {
    if (result == null)
      result = new CharBuffer();
    String value = getString(id);
    if (value != null)
      result.append(value);
    return result;
  }

  public void putString(short id, String value)
  {
    if (value == null)
      remove(id);
    else
    {
      properties.put(Integer.valueOf(id), value);
      complexDataSize = -1;
    }
  }

  public void putString(short id, CharBuffer value)
  {
    putString(id, value == null ? null : value.toString());
  }

  /**
   * The byte data of a property itself (not a copy), or null.
   */
  public ByteBuffer getByteBufferDirect(short id)
  {
    Object value = properties.get(Integer.valueOf(id));
    return value instanceof ByteBuffer ? (ByteBuffer) value : null;
  }

  /**
   * Sets the property to size zero bytes and returns the buffer to fill.
   */
  public ByteBuffer initByteBuffer(short id, int size)
  {
    ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    properties.put(Integer.valueOf(id), buffer);
    complexDataSize = -1;
    return buffer;
  }

  /**
   * Keeps the buffer itself as the property's data.
   */
  public void putByteBufferDirect(short id, ByteBuffer buffer)
  {
    properties.put(Integer.valueOf(id), buffer);
    complexDataSize = -1;
  }

  /**
   * The byte count of the strings and byte data written after the property table.
   */
  public int getComplexDataSize()
  {
    if (complexDataSize < 0)
    {
      int size = 0;
      for (Object value : properties.values())
        size += complexLength(value);
      complexDataSize = size;
    }
    return complexDataSize;
  }

  /**
   * Writes the property table (id with its blip and complex bits, then the 32-bit value) followed
   * by the complex data in the same order.
   */
  public void writeProperties(GrowableBuffer buffer)
  {
    for (Map.Entry<Integer, Object> entry : properties.entrySet())
    {
      int id = entry.getKey().intValue();
      Object value = entry.getValue();
      int opid = id & 0x3FFF;
      int op;
      if (value instanceof BlipId)
      {
        opid |= 0x4000;
        op = ((BlipId) value).index;
      }
      else if (value instanceof Double)
      {
        op = (int) Math.round(((Double) value).doubleValue() * 65536.0);
      }
      else if (value instanceof Integer)
      {
        op = ((Integer) value).intValue();
      }
      else
      {
        opid |= 0x8000;
        op = complexLength(value);
      }
      buffer.putShort((short) opid);
      buffer.putInt(op);
    }

    for (Iterator<Object> it = properties.values().iterator(); it.hasNext();)
    {
      Object value = it.next();
      if (value instanceof String)
      {
        String s = (String) value;
        for (int i = 0; i < s.length(); i++)
          buffer.putChar(s.charAt(i));
        buffer.putChar((char) 0);
      }
      else if (value instanceof ByteBuffer)
      {
        ByteBuffer data = ((ByteBuffer) value).duplicate();
        data.position(0);
        buffer.put(data);
      }
    }
  }

  /**
   * Reads a property table as writeProperties writes it: count entries of a 16-bit id (with the
   * blip and complex bits) and a 32-bit value, then the complex data in the same order. Complex
   * strings of the name properties are read as text, other complex data as bytes.
   */
  public void readProperties(byte[] data, int offset, int end, int count)
  {
    int complexOffset = offset + count * 6;
    for (int i = 0; i < count && offset + 6 <= end; i++, offset += 6)
    {
      int opid = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
      int op = (data[offset + 2] & 0xFF) | ((data[offset + 3] & 0xFF) << 8) | ((data[offset + 4] & 0xFF) << 16)
          | ((data[offset + 5] & 0xFF) << 24);
      short id = (short) (opid & 0x3FFF);
      if ((opid & 0x8000) != 0)
      {
        int length = Math.max(0, Math.min(op, end - complexOffset));
        if (isTextProperty(id))
        {
          StringBuilder text = new StringBuilder();
          for (int k = 0; k + 1 < length; k += 2)
          {
            char c = (char) ((data[complexOffset + k] & 0xFF) | ((data[complexOffset + k + 1] & 0xFF) << 8));
            if (c == 0)
              break;
            text.append(c);
          }
          properties.put(Integer.valueOf(id), text.toString());
        }
        else
        {
          ByteBuffer bytes = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
          bytes.put(data, complexOffset, length);
          bytes.clear();
          properties.put(Integer.valueOf(id), bytes);
        }
        complexOffset += length;
      }
      else if ((opid & 0x4000) != 0)
      {
        properties.put(Integer.valueOf(id), new BlipId(op));
      }
      else if (isFixedPointProperty(id))
      {
        properties.put(Integer.valueOf(id), Double.valueOf(op / 65536.0));
      }
      else
      {
        properties.put(Integer.valueOf(id), Integer.valueOf(op));
      }
    }
    complexDataSize = -1;
  }

  /** The names and descriptions (shape name 896, alt text 897, blip name 391 ...). */
  private static boolean isTextProperty(short id)
  {
    return id == 896 || id == 897 || id == 391 || id == 263 || id == 261;
  }

  /** Rotation (4), crop (256 to 259) and opacities (386, 387, 464) are 16.16 fixed point. */
  private static boolean isFixedPointProperty(short id)
  {
    return id == 4 || (id >= 256 && id <= 259) || id == 386 || id == 387 || id == 464;
  }

  private static int complexLength(Object value)
  {
    if (value instanceof String)
      return ((String) value).length() * 2 + 2;
    if (value instanceof ByteBuffer)
      return ((ByteBuffer) value).capacity();
    return 0;
  }

  private static ByteBuffer copyBytes(ByteBuffer source)
  {
    ByteBuffer copy = ByteBuffer.allocate(source.capacity()).order(source.order());
    ByteBuffer from = source.duplicate();
    from.clear();
    copy.put(from);
    copy.clear();
    return copy;
  }
}
