/*
 * Presents a run of sectors owned by a CompoundFile as one byte stream, keeping one sector at a
 * time in a buffer. seekRead and seekWrite turn a stream position into an offset in that buffer.
 * Before moving, they write back a dirty buffer, then load (read) or zero-fill (write) the sector
 * that holds the position. seek and seekWithData resize the stream through the owner's
 * extendChain. Callers that change buffer must call markDirty so that writeBack or flushIfDirty
 * stores it.
 */
package compoundfile;

import com.mirafen.util.ArrayFiller;
import com.mirafen.util.BufferBase;

import java.io.IOException;

final class ChainedStream
  extends BufferBase
{
  byte[] buffer;
  /**
   * Byte range [bufferStart, bufferEnd) held in buffer; both -1 means none, which makes the range
   * test fail for any position from 0 up.
   */
  long bufferStart;
  long bufferEnd;
  /**
   * Index into sectorChain of the buffered sector, not a file sector number; -1 when nothing is
   * buffered.
   */
  int bufferSector;
  boolean dirty = false;
  long size;
  /**
   * File sector numbers in stream order; unused trailing slots hold -1.
   */
  int[] sectorChain;
  CompoundFile owner;
  boolean readOnly;
  boolean writable;
  
  private ChainedStream(CompoundFile file)
  {
    this.owner = file;
    this.readOnly = file.readOnly;
    this.writable = file.writable;
  }
  
  ChainedStream(CompoundFile file, int startSector, long streamSize)
    throws IOException
  {
    this(file);
    
    this.size = streamSize;
    this.sectorChain = this.owner.readFatChain(startSector, file.sectorsFor(streamSize));
    this.buffer = new byte[this.owner.getSectorSize()];
    this.bufferEnd = -1L;
    this.bufferStart = -1L;
    this.bufferSector = -1;
  }
  
  ChainedStream(CompoundFile file, long size)
    throws IOException
  {
    this(file, size, null);
  }
  
  /**
   * A zero size still gets one sector, so sectorChain[0] exists for later growth.
   */
  ChainedStream(CompoundFile file, long streamSize, byte[] data)
    throws IOException
  {
    this(file);
    if (!this.writable) {
      checkWritable();
    }
    this.size = streamSize;
    this.sectorChain = this.owner.newChain(streamSize != 0L ? file.sectorsFor(streamSize) : 1, data);
    this.buffer = new byte[this.owner.getSectorSize()];
    this.bufferEnd = -1L;
    this.bufferStart = -1L;
    this.bufferSector = -1;
  }
  
  private void checkWritable()
    throws IOException
  {
    throw new IOException("Access denied");
  }
  
  private void seekPastEnd()
    throws IOException
  {
    throw new IOException("Seek past end");
  }
  
  /**
   * With 512-byte sectors, pos 1000 buffers chain index 1 (bytes 512 to 1023) and returns 488; pos
   * equal to size is allowed.
   */
  int seekRead(long pos)
    throws IOException
  {
    if ((this.bufferStart > pos) || (this.bufferEnd <= pos))
    {
      if (pos > this.size) {
        seekPastEnd();
      }
      if (this.dirty) {
        writeBack();
      }
      this.bufferSector = ((int)(pos / this.buffer.length));
      this.owner.readSector(this.sectorChain[this.bufferSector], this.buffer);
      this.bufferStart = ((long)this.bufferSector * this.buffer.length);
      this.bufferEnd = (this.bufferStart + this.buffer.length);
    }
    return (int)(pos - this.bufferStart);
  }
  
  /**
   * Unlike seekRead, a newly selected sector is zeroed instead of read, so bytes not filled before
   * writeBack are stored as zero.
   */
  int seekWrite(long pos)
    throws IOException
  {
    if ((this.bufferStart > pos) || (this.bufferEnd <= pos))
    {
      if (pos > this.size) {
        seekPastEnd();
      }
      if (this.dirty) {
        writeBack();
      }
      this.bufferSector = ((int)(pos / this.buffer.length));
      ArrayFiller.fill(this.buffer, (byte)0);
      this.bufferStart = ((long)this.bufferSector * this.buffer.length);
      this.bufferEnd = (this.bufferStart + this.buffer.length);
    }
    return (int)(pos - this.bufferStart);
  }
  
  int currentPos()
    throws IOException
  {
    return seekRead(this.bufferEnd);
  }
  
  int currentWritePos()
    throws IOException
  {
    return seekWrite(this.bufferEnd);
  }
  
  void flushIfDirty()
    throws IOException
  {
    if ((this.dirty) && (this.bufferSector >= 0)) {
      writeBack();
    }
  }
  
  void writeBack()
    throws IOException
  {
    if (!this.writable) {
      checkWritable();
    }
    this.owner.writeSector(this.sectorChain[this.bufferSector], this.buffer);
    this.dirty = false;
  }
  
  int seek(long pos)
    throws IOException
  {
    return seekWithData(pos, null);
  }
  
  /**
   * Sets the size to pos, keeping sectorsFor(pos) sectors, at least one. When growing, the buffer
   * moves to the sector holding the old end: size 1000 gives index 1, start 512 and result 488
   * after reading the sector; size 1024 gives index 2 and result 0 with a zeroed buffer. Returns
   * -1 when shrinking or when that sector is already buffered; shrinking also drops the buffer.
   */
  int seekWithData(long pos, byte[] data)
    throws IOException
  {
    int result = -1;
    if (!this.writable) {
      checkWritable();
    }
    this.sectorChain = this.owner.extendChain(this.sectorChain, pos != 0L ? this.owner.sectorsFor(pos) : 1, data);
    if (pos > this.size)
    {
      int newSector = this.owner.sectorsFor(this.size + 1L) - 1;
      if (this.bufferSector != newSector)
      {
        if ((this.dirty) && (this.bufferSector >= 0)) {
          writeBack();
        }
        this.bufferSector = newSector;
        this.bufferStart = ((long)this.bufferSector * this.buffer.length);
        this.bufferEnd = (this.bufferStart + this.buffer.length);
        this.dirty = false;
        result = (int)(this.size - this.bufferStart);
        if (result == 0) {
          ArrayFiller.fill(this.buffer, (byte)0);
        } else {
          this.owner.readSector(this.sectorChain[this.bufferSector], this.buffer);
        }
      }
    }
    else
    {
      if ((this.dirty) && (this.bufferSector >= 0)) {
        writeBack();
      }
      this.bufferStart = (this.bufferEnd = -1L);
      this.bufferSector = -1;
      this.dirty = false;
    }
    this.size = pos;
    return result;
  }
  
  void markDirty()
    throws IOException
  {
    if (!this.writable) {
      checkWritable();
    }
    this.dirty = true;
  }
}
