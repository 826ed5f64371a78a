package compoundfile;

import com.mirafen.util.Uuid;

/**
 * One entry of a compound document's directory: a storage, a stream or the root storage, with
 * its place in the red-black tree of its siblings, its first sector and its size.
 */
final class BaseOperator
{
  static final byte TYPE_EMPTY = 0;
  static final byte TYPE_STORAGE = 1;
  static final byte TYPE_STREAM = 2;
  static final byte TYPE_ROOT = 5;
  static final int NONE = -1;
  static final int ENTRY_SIZE = 128;

  String name = "";
  byte type = TYPE_EMPTY;
  byte color = 1;
  int leftSibling = NONE;
  int rightSibling = NONE;
  int child = NONE;
  Uuid clsid = new Uuid();
  int stateBits;
  long created;
  long modified;
  int startSector = -2;
  long size;

  boolean isStorage()
  {
    return type == TYPE_STORAGE || type == TYPE_ROOT;
  }

  boolean isStream()
  {
    return type == TYPE_STREAM;
  }

  void clear()
  {
    name = "";
    type = TYPE_EMPTY;
    color = 1;
    leftSibling = rightSibling = child = NONE;
    clsid = new Uuid();
    stateBits = 0;
    created = modified = 0L;
    startSector = -2;
    size = 0L;
  }

  /**
   * Directory order: shorter names first, then by the upper-case characters.
   */
  static int compareNames(String a, String b)
  {
    if (a.length() != b.length())
    {
      return a.length() < b.length() ? -1 : 1;
    }
    return a.toUpperCase(java.util.Locale.ROOT).compareTo(b.toUpperCase(java.util.Locale.ROOT));
  }

  private static int getInt(byte[] data, int pos)
  {
    return data[pos] & 0xFF | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
  }

  private static long getLong(byte[] data, int pos)
  {
    return (getInt(data, pos) & 0xFFFFFFFFL) | ((long) getInt(data, pos + 4) << 32);
  }

  private static void putInt(byte[] data, int pos, int value)
  {
    data[pos] = (byte) value;
    data[pos + 1] = (byte) (value >>> 8);
    data[pos + 2] = (byte) (value >>> 16);
    data[pos + 3] = (byte) (value >>> 24);
  }

  private static void putLong(byte[] data, int pos, long value)
  {
    putInt(data, pos, (int) value);
    putInt(data, pos + 4, (int) (value >>> 32));
  }

  /**
   * Reads the entry from its 128 bytes at offset.
   */
  void read(byte[] data, int offset, boolean largeSizes)
  {
    int nameBytes = (data[offset + 64] & 0xFF) | (data[offset + 65] & 0xFF) << 8;
    int chars = Math.max(0, Math.min(32, nameBytes / 2) - 1);
    StringBuilder text = new StringBuilder(chars);
    for (int i = 0; i < chars; i++)
    {
      char c = (char) ((data[offset + 2 * i] & 0xFF) | (data[offset + 2 * i + 1] & 0xFF) << 8);
      if (c == 0)
      {
        break;
      }
      text.append(c);
    }
    name = text.toString();
    type = data[offset + 66];
    color = data[offset + 67];
    leftSibling = getInt(data, offset + 68);
    rightSibling = getInt(data, offset + 72);
    child = getInt(data, offset + 76);
    clsid = new Uuid(data, offset + 80);
    stateBits = getInt(data, offset + 96);
    created = getLong(data, offset + 100);
    modified = getLong(data, offset + 108);
    startSector = getInt(data, offset + 116);
    size = largeSizes ? getLong(data, offset + 120) : (getInt(data, offset + 120) & 0xFFFFFFFFL);
  }

  /**
   * Writes the entry into its 128 bytes at offset.
   */
  void write(byte[] data, int offset)
  {
    java.util.Arrays.fill(data, offset, offset + ENTRY_SIZE, (byte) 0);
    int chars = Math.min(31, name.length());
    for (int i = 0; i < chars; i++)
    {
      char c = name.charAt(i);
      data[offset + 2 * i] = (byte) c;
      data[offset + 2 * i + 1] = (byte) (c >>> 8);
    }
    int nameBytes = (type == TYPE_EMPTY) ? 0 : (chars + 1) * 2;
    data[offset + 64] = (byte) nameBytes;
    data[offset + 65] = (byte) (nameBytes >>> 8);
    data[offset + 66] = type;
    data[offset + 67] = color;
    putInt(data, offset + 68, leftSibling);
    putInt(data, offset + 72, rightSibling);
    putInt(data, offset + 76, child);
    System.arraycopy(clsid.m_bytes, 0, data, offset + 80, 16);
    putInt(data, offset + 96, stateBits);
    putLong(data, offset + 100, created);
    putLong(data, offset + 108, modified);
    putInt(data, offset + 116, startSector);
    putLong(data, offset + 120, size);
  }
}
