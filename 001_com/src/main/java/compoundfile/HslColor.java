package compoundfile;

import app.io.CompoundStorage;
import app.io.RandomAccessStream;

import com.mirafen.util.BufferBase;
import com.mirafen.util.Uuid;

import java.io.IOException;
import java.util.List;

/**
 * A storage of a compound document: it lists, opens, creates and moves the streams and storages
 * below it. Streams are held in memory while open and written back to the file's sectors (small
 * streams to the mini stream) when their last reference is released.
 */
final class HslColor
  extends BufferBase
  implements CompoundStorage
{
  private final BaseColor directory;
  private final CompoundFile file;
  private final int entry;
  private final boolean readOnly;
  private final boolean writable;
  private int refCount = 1;

  HslColor(BaseColor directory, CompoundFile file, int entry, boolean readOnly, boolean writable)
  {
    this.directory = directory;
    this.file = file;
    this.entry = entry;
    this.readOnly = readOnly;
    this.writable = writable;
    file.addRef();
  }

  public int addRef()
  {
    return ++refCount;
  }

  public int release()
    throws IOException
  {
    if (--refCount == 0)
    {
      file.release();
    }
    return refCount;
  }

  private void checkWritable()
    throws IOException
  {
    if (!writable)
    {
      throw new IOException("Access denied");
    }
  }

  private int child(String name)
    throws IOException
  {
    int index = directory.find(entry, name);
    if (index < 0)
    {
      throw new IOException("No element named " + name);
    }
    return index;
  }

  public String[] getElementNames()
  {
    List<Integer> children = directory.children(entry);
    String[] names = new String[children.size()];
    for (int i = 0; i < names.length; i++)
    {
      names[i] = directory.getEntry(children.get(i).intValue(), null).name;
    }
    return names;
  }

  public CompoundStorage openStorage(String name, int openMode)
    throws Exception
  {
    int index = child(name);
    if (!directory.getEntry(index, null).isStorage())
    {
      throw new IOException(name + " is not a storage");
    }
    return new HslColor(directory, file, index, readOnly, writable);
  }

  public CompoundStorage createStorage(String name, int openMode)
    throws Exception
  {
    checkWritable();
    int existing = directory.find(entry, name);
    if (existing >= 0)
    {
      removeElement(existing);
    }
    int index = directory.add(entry, name, BaseOperator.TYPE_STORAGE);
    return new HslColor(directory, file, index, readOnly, writable);
  }

  public RandomAccessStream openStream(String name, int openMode)
    throws Exception
  {
    int index = child(name);
    if (!directory.getEntry(index, null).isStream())
    {
      throw new IOException(name + " is not a stream");
    }
    return new EntryStream(this, index, readStream(index));
  }

  public RandomAccessStream createStream(String name, int openMode)
    throws Exception
  {
    checkWritable();
    int existing = directory.find(entry, name);
    if (existing >= 0)
    {
      removeElement(existing);
    }
    int index = directory.add(entry, name, BaseOperator.TYPE_STREAM);
    return new EntryStream(this, index, new byte[0]);
  }

  public void flush()
    throws Exception
  {
    if (writable)
    {
      file.save();
    }
  }

  public void setClass(Uuid uuid)
    throws Exception
  {
    checkWritable();
    directory.getEntry(entry, null).clsid = new Uuid(uuid.m_bytes);
  }

  /**
   * Copies every element of this storage into dest, replacing elements of the same name.
   */
  public void copyTo(CompoundStorage dest)
    throws Exception
  {
    for (String name : getElementNames())
    {
      copyElement(name, dest, name);
    }
  }

  public void moveElementTo(String name, CompoundStorage dest, String newName, int openMode)
    throws Exception
  {
    checkWritable();
    copyElement(name, dest, newName);
    removeElement(child(name));
  }

  private void copyElement(String name, CompoundStorage dest, String newName)
    throws Exception
  {
    int index = child(name);
    BaseOperator element = directory.getEntry(index, null);
    if (element.isStorage())
    {
      CompoundStorage source = openStorage(name, 16);
      CompoundStorage target = dest.createStorage(newName, 18);
      try
      {
        target.setClass(element.clsid);
        source.copyTo(target);
      }
      finally
      {
        target.release();
        source.release();
      }
    }
    else
    {
      byte[] data = readStream(index);
      RandomAccessStream target = dest.createStream(newName, 18);
      try
      {
        target.write(data, 0, data.length);
      }
      finally
      {
        target.release();
      }
    }
  }

  private void removeElement(int index)
    throws IOException
  {
    freeData(index);
    directory.remove(entry, index);
  }

  private void freeData(int index)
    throws IOException
  {
    BaseOperator element = directory.getEntry(index, null);
    if (element.isStorage())
    {
      for (Integer child : directory.children(index))
      {
        freeData(child.intValue());
      }
    }
    else if (element.isStream() && element.startSector >= 0 && element.size > 0)
    {
      if (element.size < file.miniCutoff)
      {
        file.freeMiniChain(element.startSector);
      }
      else
      {
        file.freeChain(element.startSector);
      }
      element.startSector = -2;
      element.size = 0L;
    }
  }

  /**
   * The whole content of a stream entry.
   */
  private byte[] readStream(int index)
    throws IOException
  {
    BaseOperator element = directory.getEntry(index, null);
    if (element.size <= 0 || element.startSector < 0)
    {
      return new byte[0];
    }
    if (element.size > Integer.MAX_VALUE)
    {
      throw new IOException("Stream too large");
    }
    int size = (int) element.size;
    byte[] data = new byte[size];
    if (element.size < file.miniCutoff)
    {
      int unit = file.miniSectorSize;
      int count = file.miniSectorsFor(size);
      int[] chain = file.readMiniChain(element.startSector, count);
      byte[] block = new byte[unit];
      for (int i = 0; i < count; i++)
      {
        file.readMiniSector(chain[i], block, 0);
        System.arraycopy(block, 0, data, i * unit, Math.min(unit, size - i * unit));
      }
    }
    else
    {
      int unit = file.getSectorSize();
      int count = file.sectorsFor(size);
      int[] chain = file.readFatChain(element.startSector, count);
      byte[] block = new byte[unit];
      for (int i = 0; i < count; i++)
      {
        file.readSector(chain[i], block);
        System.arraycopy(block, 0, data, i * unit, Math.min(unit, size - i * unit));
      }
    }
    return data;
  }

  /**
   * Replaces the content of a stream entry with data[0..size).
   */
  void writeStream(int index, byte[] data, int size)
    throws IOException
  {
    checkWritable();
    freeData(index);
    BaseOperator element = directory.getEntry(index, null);
    if (size == 0)
    {
      element.startSector = -2;
      element.size = 0L;
      return;
    }
    if (size < file.miniCutoff)
    {
      int unit = file.miniSectorSize;
      int count = file.miniSectorsFor(size);
      int[] chain = file.newMiniChain(count);
      byte[] block = new byte[unit];
      for (int i = 0; i < count; i++)
      {
        java.util.Arrays.fill(block, (byte) 0);
        System.arraycopy(data, i * unit, block, 0, Math.min(unit, size - i * unit));
        file.writeMiniSector(chain[i], block, 0);
      }
      element.startSector = chain[0];
    }
    else
    {
      int unit = file.getSectorSize();
      int count = file.sectorsFor(size);
      int[] chain = file.newChain(count, null);
      byte[] block = new byte[unit];
      for (int i = 0; i < count; i++)
      {
        java.util.Arrays.fill(block, (byte) 0);
        System.arraycopy(data, i * unit, block, 0, Math.min(unit, size - i * unit));
        file.writeSector(chain[i], block);
      }
      element.startSector = chain[0];
    }
    element.size = size;
  }

  /**
   * An open stream of the storage; its bytes are written back when the last reference is
   * released, if it was written to.
   */
  static final class EntryStream
    implements RandomAccessStream
  {
    private final HslColor storage;
    private final int index;
    private byte[] data;
    private int length;
    private int position;
    private boolean changed;
    private int refCount = 1;

    EntryStream(HslColor storage, int index, byte[] data)
    {
      this.storage = storage;
      this.index = index;
      this.data = data;
      this.length = data.length;
      storage.addRef();
    }

    public boolean isSeekable()
    {
      return true;
    }

    public long length()
    {
      return length;
    }

    public int read()
    {
      return (position < length) ? (data[position++] & 0xFF) : -1;
    }

    public int read(byte[] buf, int start, int count)
    {
      if (position >= length)
      {
        return -1;
      }
      int n = Math.min(count, length - position);
      System.arraycopy(data, position, buf, start, n);
      position += n;
      return n;
    }

    public void write(byte[] buf, int start, int count)
      throws IOException
    {
      storage.checkWritable();
      int end = position + count;
      if (end > data.length)
      {
        byte[] grown = new byte[Math.max(end, data.length * 2 + 512)];
        System.arraycopy(data, 0, grown, 0, length);
        data = grown;
      }
      System.arraycopy(buf, start, data, position, count);
      position = end;
      length = Math.max(length, end);
      changed = true;
    }

    public void seek(long newPos)
      throws IOException
    {
      if (newPos < 0)
      {
        throw new IOException("Negative position");
      }
      position = (int) newPos;
    }

    public long getPosition()
    {
      return position;
    }

    public void flush()
      throws IOException
    {
      if (changed)
      {
        storage.writeStream(index, data, length);
        changed = false;
      }
    }

    public int addRef()
    {
      return ++refCount;
    }

    public int release()
      throws IOException
    {
      if (--refCount == 0)
      {
        flush();
        storage.release();
      }
      return refCount;
    }
  }
}
