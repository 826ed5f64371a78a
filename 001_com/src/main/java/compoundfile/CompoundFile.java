/*
 * Reads and writes a compound document: a 512-byte header followed by fixed-size sectors, with the
 * FAT, DIFAT and mini FAT held in memory. The constructor either lays out an empty file (initNew)
 * or parses the header and tables (readHeader), then builds the directory and, from its entry 0,
 * the mini stream. Chains are int arrays of sector numbers that the chain methods build, grow and
 * cut, allocating from a rotating free hint and growing tables when full. Table changes stay in
 * memory until save writes them; buffer and bufferPos are shared scratch for little-endian
 * encoding.
 */
package compoundfile;

import app.io.ReferenceCounted;
import app.io.SeekableReader;
import app.io.SeekableWriter;

import com.mirafen.util.ArrayFiller;
import com.mirafen.util.BufferBase;
import com.mirafen.util.Uuid;

import java.io.IOException;

/*
 * Sector table values: -1 free, -2 end of chain, -3 FAT sector, -4 DIFAT sector.
 */
final class CompoundFile
  extends BufferBase
  implements ReferenceCounted
{
  Uuid header;
  SeekableReader input;
  SeekableWriter output;
  /**
   * Bit 0x1 clear means readOnly, any of bits 0x3 means writable, 0x10 must be set, and 0x1000
   * creates a new file.
   */
  int flags;
  boolean readOnly;
  boolean writable;
  short sectorShift;
  int sectorSize;
  /**
   * One entry per file sector: the next sector of its chain or a marker; entries past those read
   * from disk are -1.
   */
  int[] fat;
  int fatCount;
  int intsPerSector;
  /**
   * Sector numbers of the FAT sectors in order; the first 109 live in the header, the rest in the
   * DIFAT sectors listed in difatSectors.
   */
  int[] difat;
  int difatStart;
  int difatCount;
  int[] difatSectors;
  /**
   * One int per DIFAT sector is kept for the link to the next DIFAT sector, as save writes it.
   */
  int difatEntriesPerSector;
  short miniShift;
  int miniSectorSize;
  int miniCutoff;
  /**
   * Same role as fat for mini sectors inside miniStream; null while the file has no mini FAT.
   */
  int[] miniFat;
  int[] miniFatSectors;
  int miniFatCount;
  ChainedStream miniStream;
  BaseColor directory;
  int transactionSignature;
  byte[] buffer;
  int bufferPos;
  byte[] zeroSector;
  /**
   * Where allocateSector and allocateMiniSector start their circular search for a free entry.
   */
  int fatNextFree;
  int miniFatNextFree;
  private int refCount = 1;
  /**
   * Set during save so a nested save call returns at once instead of writing again.
   */
  private boolean closing = false;
  private static final byte[] SIGNATURE = { -48, -49, 17, -32, -95, -79, 26, -31 };
  
  CompoundFile(SeekableReader reader, SeekableWriter output, int flags)
    throws IOException
  {
    try
    {
      this.input = reader;
      this.output = output;
      this.flags = flags;
      this.readOnly = ((flags & 0x1) == 0);
      this.writable = ((flags & 0x3) != 0);
      if ((this.flags & 0x10) == 0) {
        unsupportedFeature();
      }
      this.fatNextFree = 0;
      this.miniFatNextFree = 0;
      if ((flags & 0x1000) != 0) {
        initNew();
      } else {
        readHeader();
      }
      this.directory = new BaseColor(this);
      BaseOperator entry = this.directory.getEntry(0, null);
      // A root entry with no start sector or no data leaves miniStream null; allocateMiniSector
      // creates it on first use.
      if ((entry.startSector == -2) || (entry.size == 0L)) {
        this.miniStream = null;
      } else {
        this.miniStream = new ChainedStream(this, entry.startSector, entry.size);
      }
    }
    catch (IOException e)
    {
      this.refCount = 0;
      throw e;
    }
  }
  
  public int addRef()
  {
    return ++this.refCount;
  }
  
  /**
   * The last release of a writable file saves it, so save errors surface here.
   */
  public int release()
    throws IOException
  {
    if ((--this.refCount == 0) && (this.writable)) {
      save();
    }
    return this.refCount;
  }
  
  int getSectorSize()
  {
    return this.sectorSize;
  }
  
  /**
   * Writes in this order: directory preparation, header, DIFAT sectors, FAT sectors, mini FAT
   * sectors, the mini stream's dirty buffer, the directory, then padding to the last used sector.
   */
  void save()
    throws IOException
  {
    if (this.closing)
    {
      this.closing = false;
      return;
    }
    this.closing = true;
    try
    {
    if (!this.writable) {
      accessDenied();
    }
    this.directory.prepareSave();
    
    writeHeader();
    
    // DIFAT entries from 109 on go to DIFAT sectors, each holding difatEntriesPerSector entries
    // and ending with the next DIFAT sector, or -2 for the last; with 512-byte sectors that is 127
    // entries plus the link.
    int index = 109;
    for (int i = 0; i < this.difatCount; i++)
    {
      this.bufferPos = 0;
      for (int j = 0; j < this.difatEntriesPerSector; j++) {
        writeInt(this.difat[(index++)]);
      }
      writeInt(i != this.difatCount - 1 ? this.difatSectors[(i + 1)] : -2);
      writeSector(this.difatSectors[i], this.buffer);
    }
    for (int i = 0; i < this.fatCount; i++) {
      writeFatSector(i);
    }
    index = 0;
    for (int i = 0; i < this.miniFatCount; i++)
    {
      this.bufferPos = 0;
      for (int j = 0; j < this.intsPerSector; j++) {
        writeInt(this.miniFat[(index++)]);
      }
      writeSector(this.miniFatSectors[i], this.buffer);
    }
    if (this.miniStream != null) {
      this.miniStream.flushIfDirty();
    }
    this.directory.save();
    
    // extend the output up to the last used sector
    int end = this.fat.length;
    // Scans down for the highest non-free FAT entry; entry 9 with 512-byte sectors pads the file
    // to at least 512 + 10 * 512 bytes, and an all-free FAT pads nothing.
    while (end-- > 0) {
      if (this.fat[end] != -1)
      {
        prepareSector(end + 1);
        break;
      }
    }
    this.output.flush();
    }
    finally
    {
    
    this.closing = false;
    }
  }
  
  /**
   * Returns one more than the number of sectors walked: start -2 gives 1 and a two-sector chain
   * gives 3. A self-loop or more steps than FAT entries is treated as corrupt.
   */
  int countChain(int start)
    throws IOException
  {
    int count = 1;
    int s = start;
    while (s != -2)
    {
      checkSector(s, this.fat.length);
      count++;
      if ((s == this.fat[s]) || (count > this.fat.length + 1)) {
        corrupt();
      }
      s = this.fat[s];
    }
    return count;
  }
  
  /**
   * Sizes the array to a multiple of 256 with at least 64 spare slots (count 100 gives 256, count
   * 200 gives 512); the chain itself comes from the FAT, not from count.
   */
  int[] readFatChain(int start, int count)
    throws IOException
  {
    if (count > this.fat.length) {
      corrupt();
    }
    int size = 256;
    while (size < count + 64) {
      size += 256;
    }
    return collectFatChain(start, size);
  }
  
  /**
   * Every walked sector must lie inside the FAT, and a chain longer than size is corrupt; unfilled
   * slots stay -1 so extendChain can find the end.
   */
  private int[] collectFatChain(int start, int size)
    throws IOException
  {
    int[] chain = new int[size];
    ArrayFiller.fill(chain, -1);
    int k = 0;
    int s = start;
    do
    {
      checkSector(s, this.fat.length);
      if (k == size) {
        corrupt();
      }
      chain[(k++)] = s;
      s = this.fat[s];
    } while (s != -2);
    return chain;
  }
  
  private void checkSector(int sector, long limit)
    throws IOException
  {
    if ((sector < 0) || (sector >= limit)) {
      corrupt();
    }
  }
  
  /**
   * Allocates count sectors linked through the FAT. Given data is repeated across buffer and
   * written to each new sector, so its length must divide the buffer length or arraycopy fails;
   * without data the sectors are only allocated.
   */
  int[] newChain(int count, byte[] data)
    throws IOException
  {
    int size = 256;
    while (size < count + 64) {
      size += 256;
    }
    int[] chain = new int[size];
    ArrayFiller.fill(chain, -1);
    if (data != null) {
      for (int i = 0; i < this.buffer.length; i += data.length) {
        System.arraycopy(data, 0, this.buffer, i, data.length);
      }
    }
    chain[0] = allocateSector(-1);
    if (data != null) {
      writeSector(chain[0], this.buffer);
    }
    for (int i = 1; i < count; i++)
    {
      chain[i] = allocateSector(chain[(i - 1)]);
      if (data != null) {
        writeSector(chain[i], this.buffer);
      }
    }
    return chain;
  }
  
  /**
   * index is the number of sectors the chain must end up with, at least 1, and chain[0] must
   * already be allocated. A shorter chain gets sectors from its first -1 slot up to index - 1,
   * each linked to the one before; a longer one is freed from chain[index] on and chain[index - 1]
   * becomes the end. Example: three sectors and index 5 allocates slots 3 and 4; index 1 frees the
   * last two.
   */
  int[] extendChain(int[] chain, int index, byte[] data)
    throws IOException
  {
    if (index >= chain.length)
    {
      int newLength = chain.length;
      while (newLength <= index + 64) {
        newLength += 256;
      }
      int[] grown = new int[newLength];
      System.arraycopy(chain, 0, grown, 0, chain.length);
      ArrayFiller.fill(grown, chain.length, grown.length, -1);
      chain = grown;
    }
    if (chain[index] == -1)
    {
      if (data != null) {
        for (int k = 0; k < this.buffer.length; k += data.length) {
          System.arraycopy(data, 0, this.buffer, k, data.length);
        }
      }
      if (chain[(index - 1)] == -1)
      {
        int i = index - 1;
        while ((i > 0) && (chain[(i - 1)] == -1)) {
          i--;
        }
        while (i < index)
        {
          chain[i] = allocateSector(chain[(i - 1)]);
          if (data != null) {
            writeSector(chain[i], this.buffer);
          }
          i++;
        }
      }
    }
    else
    {
      freeChain(chain[index]);
      this.fat[chain[(index - 1)]] = -2;
    }
    return chain;
  }
  
  void freeChain(int sector)
    throws IOException
  {
    do
    {
      checkSector(sector, this.fat.length);
      int next = this.fat[sector];
      this.fat[sector] = -1;
      sector = next;
    } while (sector != -2);
  }
  
  /**
   * Mini-FAT counterpart of readFatChain; while miniFat is null the sector check has limit 0, so
   * any chain is reported corrupt.
   */
  int[] readMiniChain(int start, int count)
    throws IOException
  {
    if ((this.miniFat != null) && (count > this.miniFat.length)) {
      corrupt();
    }
    int size = 256;
    while (size < count + 64) {
      size += 256;
    }
    return collectMiniChain(start, size);
  }
  
  private int[] collectMiniChain(int start, int size)
    throws IOException
  {
    int[] chain = new int[size];
    ArrayFiller.fill(chain, -1);
    int k = 0;
    int s = start;
    do
    {
      checkSector(s, this.miniFat != null ? this.miniFat.length : 0);
      if (k == size) {
        corrupt();
      }
      chain[(k++)] = s;
      s = this.miniFat[s];
    } while (s != -2);
    return chain;
  }
  
  int[] newMiniChain(int count)
    throws IOException
  {
    int size = 256;
    while (size < count + 64) {
      size += 256;
    }
    int[] chain = new int[size];
    ArrayFiller.fill(chain, -1);
    chain[0] = allocateMiniSector(-1);
    for (int i = 1; i < count; i++) {
      chain[i] = allocateMiniSector(chain[(i - 1)]);
    }
    return chain;
  }
  
  /**
   * Mini-FAT counterpart of extendChain, with the same index meaning and preconditions but no fill
   * data.
   */
  int[] extendMiniChain(int[] chain, int index)
    throws IOException
  {
    if (index >= chain.length)
    {
      int newLength = chain.length;
      while (newLength <= index + 64) {
        newLength += 256;
      }
      int[] grown = new int[newLength];
      System.arraycopy(chain, 0, grown, 0, chain.length);
      ArrayFiller.fill(grown, chain.length, grown.length, -1);
      chain = grown;
    }
    if (chain[index] == -1)
    {
      if (chain[(index - 1)] == -1)
      {
        int i = index - 1;
        while ((i > 0) && (chain[(i - 1)] == -1)) {
          i--;
        }
        while (i < index)
        {
          chain[i] = allocateMiniSector(chain[(i - 1)]);
          i++;
        }
      }
    }
    else
    {
      freeMiniChain(chain[index]);
      this.miniFat[chain[(index - 1)]] = -2;
    }
    return chain;
  }
  
  void freeMiniChain(int sector)
    throws IOException
  {
    do
    {
      checkSector(sector, this.miniFat != null ? this.miniFat.length : 0);
      int next = this.miniFat[sector];
      this.miniFat[sector] = -1;
      sector = next;
    } while (sector != -2);
  }
  
  /**
   * Searches circularly from fatNextFree for a free entry; if it wraps back to the hint, the FAT
   * is grown and the first free new entry is used. The sector is marked -2, linked from previous
   * when previous is not negative, and the hint moves past it, wrapping to 0 at the end.
   */
  int allocateSector(int previous)
    throws IOException
  {
    int candidate = this.fatNextFree;
    while (this.fat[candidate] != -1)
    {
      candidate++;
      if (candidate == this.fat.length) {
        candidate = 0;
      }
      if (candidate == this.fatNextFree)
      {
        candidate = extendFatForSector();
        break;
      }
    }
    if (previous >= 0) {
      this.fat[previous] = candidate;
    }
    this.fat[candidate] = -2;
    if ((this.fatNextFree = (candidate + 1)) == this.fat.length) {
      this.fatNextFree = 0;
    }
    return candidate;
  }
  
  /**
   * Ceiling division: with 512-byte sectors, size 512 gives 1, 513 gives 2 and 0 gives 0.
   */
  int sectorsFor(long size)
  {
    return ((int)size + this.sectorSize - 1) / this.sectorSize;
  }
  
  void readSector(int sector, byte[] data)
    throws IOException
  {
    // fat is still null while readHeader loads the FAT, so no upper bound applies then.
    checkSector(sector, this.fat != null ? this.fat.length : Integer.MAX_VALUE);
    seekSector(sector);
    if (this.input.read(data, 0, this.sectorSize) == -1) {
      corrupt();
    }
  }
  
  void writeSector(int sector, byte[] data)
    throws IOException
  {
    if (!this.writable) {
      accessDenied();
    }
    prepareSector(sector);
    this.output.write(data, 0, this.sectorSize);
  }
  
  /**
   * Creates the mini stream (one sector) and the first mini FAT sector on first use, then
   * allocates like allocateSector. The mini stream then grows in whole sectors to cover the new
   * mini sector: with 64-byte mini sectors and 512-byte sectors, candidate 8 ends at 576, so a
   * 512-byte stream is extended to 1024.
   */
  int allocateMiniSector(int previous)
    throws IOException
  {
    if (this.miniStream == null) {
      this.miniStream = new ChainedStream(this, this.sectorSize);
    }
    if (this.miniFat == null)
    {
      allocateMiniFatSector();
      this.miniFatNextFree = 0;
    }
    int candidate = this.miniFatNextFree;
    while (this.miniFat[candidate] != -1)
    {
      candidate++;
      if (candidate == this.miniFat.length) {
        candidate = 0;
      }
      if (candidate == this.miniFatNextFree)
      {
        candidate = allocateMiniFatSector();
        break;
      }
    }
    if (previous >= 0) {
      this.miniFat[previous] = candidate;
    }
    this.miniFat[candidate] = -2;
    if ((this.miniFatNextFree = (candidate + 1)) == this.miniFat.length) {
      this.miniFatNextFree = 0;
    }
    long end = (long)candidate * this.miniSectorSize + this.miniSectorSize;
    if (this.miniStream.size < end)
    {
      long pos = this.miniStream.size;
      while (pos < end) {
        pos += this.sectorSize;
      }
      this.miniStream.seek(pos);
    }
    return candidate;
  }
  
  int miniSectorsFor(long size)
  {
    return ((int)size + this.miniSectorSize - 1) / this.miniSectorSize;
  }
  
  /**
   * Both sizes are powers of two and miniShift is at most sectorShift, so a mini sector never
   * crosses a sector and one seekRead plus one copy from the stream's buffer suffice.
   */
  void readMiniSector(int sector, byte[] data, int offset)
    throws IOException
  {
    int pos = this.miniStream.seekRead(sector * this.miniSectorSize);
    System.arraycopy(this.miniStream.buffer, pos, data, offset, this.miniSectorSize);
  }
  
  /**
   * The copied bytes are stored when the mini stream's buffer moves to another sector or on
   * flushIfDirty during save.
   */
  void writeMiniSector(int sector, byte[] data, int offset)
    throws IOException
  {
    int pos = this.miniStream.seekWrite(sector * this.miniSectorSize);
    System.arraycopy(data, offset, this.miniStream.buffer, pos, this.miniSectorSize);
    this.miniStream.markDirty();
  }
  
  private void corrupt()
    throws IOException
  {
    throw new IOException("Corrupt compound document");
  }
  
  private void unsupportedByteOrder()
    throws IOException
  {
    throw new IOException("Unsupported byte order");
  }
  
  private void accessDenied()
    throws IOException
  {
    throw new IOException("Access denied");
  }
  
  private void unsupportedFeature()
    throws IOException
  {
    throw new IOException("Unsupported feature");
  }
  
  /**
   * needed is the number of FAT sectors the FAT now spans. A too-small DIFAT grows by
   * difatEntriesPerSector per new DIFAT sector, each allocated and marked -4; then, from the last
   * needed slot backwards, each empty slot gets a new sector marked -3. Example: 512-byte sectors
   * and a 14080-entry FAT need 110 FAT sectors, one more than the header holds, so one DIFAT
   * sector is added.
   */
  private void extendDifat()
    throws IOException
  {
    int needed = this.fat.length / this.intsPerSector;
    if (needed > this.difat.length)
    {
      int newLength = this.difat.length;
      int newCount = this.difatCount;
      while (newLength < needed)
      {
        newLength += this.difatEntriesPerSector;
        newCount++;
      }
      int[] grown = new int[newLength];
      System.arraycopy(this.difat, 0, grown, 0, this.difat.length);
      ArrayFiller.fill(grown, this.difat.length, grown.length, -1);
      this.difat = grown;
      
      int[] newSectors = new int[newCount];
      if (this.difatSectors != null) {
        System.arraycopy(this.difatSectors, 0, newSectors, 0, this.difatSectors.length);
      }
      for (int i = this.difatCount; i < newCount; i++)
      {
        int s = allocateSector(-1);
        this.fat[s] = -4;
        newSectors[i] = s;
      }
      this.difatCount = newCount;
      this.difatSectors = newSectors;
      this.difatStart = this.difatSectors[0];
    }
    while ((needed > 0) && (this.difat[(--needed)] == -1))
    {
      int s = allocateSector(-1);
      this.fat[s] = -3;
      this.difat[needed] = s;
    }
  }
  
  /**
   * Grows fat by whole sectors until it has needed entries, counting each in fatCount: length 128
   * and needed 129 gives 256. extendDifat may take new entries for FAT or DIFAT sectors, so the
   * returned index is the first new entry still free.
   */
  private int extendFat(int needed)
    throws IOException
  {
    int length = this.fat.length;
    while (length < needed)
    {
      length += this.intsPerSector;
      this.fatCount += 1;
    }
    int[] grown = new int[length];
    System.arraycopy(this.fat, 0, grown, 0, this.fat.length);
    ArrayFiller.fill(grown, this.fat.length, grown.length, -1);
    int freeIndex = this.fat.length;
    this.fat = grown;
    extendDifat();
    while (this.fat[freeIndex] != -1) {
      freeIndex++;
    }
    return freeIndex;
  }
  
  private int extendFatForSector()
    throws IOException
  {
    return extendFat(this.fat.length + 1);
  }
  
  /**
   * Allocates the new mini FAT sectors as a FAT chain continuing from the last existing one, so
   * miniFatSectors[0] heads the chain that writeHeader records; returns the first free entry from
   * the old length on.
   */
  private int extendMiniFat(int needed)
    throws IOException
  {
    int oldLength = this.miniFat != null ? this.miniFat.length : 0;
    int newLength = oldLength;
    while (newLength < needed)
    {
      newLength += this.intsPerSector;
      this.miniFatCount += 1;
    }
    int[] grown = new int[newLength];
    if (this.miniFat == null)
    {
      ArrayFiller.fill(grown, -1);
    }
    else
    {
      System.arraycopy(this.miniFat, 0, grown, 0, this.miniFat.length);
      ArrayFiller.fill(grown, this.miniFat.length, grown.length, -1);
    }
    this.miniFat = grown;
    
    int[] newMiniSectors = new int[this.miniFatCount];
    int k = 0;
    int prev = -1;
    if (this.miniFatSectors != null)
    {
      System.arraycopy(this.miniFatSectors, 0, newMiniSectors, 0, this.miniFatSectors.length);
      k = this.miniFatSectors.length;
      prev = newMiniSectors[(k - 1)];
    }
    while (k < this.miniFatCount) {
      prev = newMiniSectors[(k++)] = allocateSector(prev);
    }
    this.miniFatSectors = newMiniSectors;
    
    while (this.miniFat[oldLength] != -1) {
      oldLength++;
    }
    return oldLength;
  }
  
  private int allocateMiniFatSector()
    throws IOException
  {
    return extendMiniFat(this.miniFat != null ? this.miniFat.length + 1 : 1);
  }
  
  /**
   * Lays out an empty file: 512-byte sectors, 64-byte mini sectors, cutoff 4096, and one FAT
   * sector at sector 0, listed as difat[0] and marked -3 in itself. The header is written before
   * fat exists because writeHeader does not use it.
   */
  private void initNew()
    throws IOException
  {
    if (!this.writable) {
      accessDenied();
    }
    this.buffer = new byte[512];
    this.bufferPos = 0;
    this.header = new Uuid();
    this.sectorShift = 9;
    this.sectorSize = (1 << this.sectorShift);
    this.intsPerSector = (this.sectorSize / 4);
    this.difatEntriesPerSector = (this.intsPerSector - 1);
    this.zeroSector = new byte[this.sectorSize];
    ArrayFiller.fill(this.zeroSector, (byte)0);
    this.miniShift = 6;
    this.miniSectorSize = (1 << this.miniShift);
    this.fatCount = 1;
    this.transactionSignature = -2;
    this.miniCutoff = 4096;
    this.miniFatCount = 0;
    this.miniFatSectors = null;
    this.miniFat = null;
    this.difatStart = -2;
    this.difatCount = 0;
    this.difatSectors = null;
    this.difat = new int[109];
    ArrayFiller.fill(this.difat, -1);
    this.difat[0] = 0;
    writeHeader();
    this.fat = new int[this.intsPerSector];
    ArrayFiller.fill(this.fat, -1);
    this.fat[0] = -3;
    writeFatSector(0);
  }
  
  /**
   * Reads the header at fixed offsets and checks its sizes and counts against the file length.
   * Then it loads the DIFAT (header entries plus each DIFAT sector, whose last int links to the
   * next), the FAT sectors it lists, and the mini FAT chain.
   */
  private void readHeader()
    throws IOException
  {
    this.buffer = new byte[512];
    this.header = new Uuid();
    long fileLength = this.input.length();
    this.input.seek(0L);
    this.input.read(this.buffer, 0, 512);
    this.bufferPos = 8;
    readBytes(this.header.m_bytes, 0, 16);
    this.bufferPos += 4;
    if (readShort() != -2) {
      unsupportedByteOrder();
    }
    this.sectorShift = readShort();
    if ((this.sectorShift < 3) || (this.sectorShift > 30) || ((1L << this.sectorShift) > fileLength)) {
      corrupt();
    }
    this.sectorSize = (1 << this.sectorShift);
    this.intsPerSector = (this.sectorSize / 4);
    this.difatEntriesPerSector = (this.intsPerSector - 1);
    this.zeroSector = new byte[this.sectorSize];
    ArrayFiller.fill(this.zeroSector, (byte)0);
    this.miniShift = readShort();
    if ((this.miniShift < 0) || (this.miniShift > this.sectorShift)) {
      corrupt();
    }
    this.miniSectorSize = (1 << this.miniShift);
    this.bufferPos += 10;
    this.fatCount = readInt();
    this.transactionSignature = readInt();
    this.bufferPos += 4;
    this.miniCutoff = readInt();
    int firstMiniFatSector = readInt();
    this.miniFatCount = readInt();
    this.difatStart = readInt();
    this.difatCount = readInt();
    // Sectors after the header, rounded up: a 2000-byte file with 512-byte sectors has 3.
    long fileSectors = (fileLength - 512L + this.sectorSize - 1) / this.sectorSize;
    if ((this.fatCount < 0) || (this.fatCount > fileSectors) || (this.difatCount < 0) || (this.difatCount > fileSectors) || (this.miniFatCount < 0) || (this.miniFatCount > fileSectors)) {
      corrupt();
    }
    // The header was read with a 512-byte buffer; larger sectors need a buffer of their own size.
    if (this.sectorSize != 512) {
      this.buffer = new byte[this.sectorSize];
    }
    long difatLength = 109L + (long)this.difatCount * this.difatEntriesPerSector;
    if ((difatLength > Integer.MAX_VALUE) || (this.fatCount > difatLength)) {
      corrupt();
    }
    this.difat = new int[(int)difatLength];
    this.difatSectors = (this.difatCount <= 0 ? null : new int[this.difatCount]);
    int sector = this.difatStart;
    int i = 0;
    int j = 0;
    while (i < 109) {
      this.difat[(i++)] = readInt();
    }
    while (j < this.difatCount)
    {
      checkSector(sector, fileSectors);
      this.difatSectors[(j++)] = sector;
      readSector(sector, this.buffer);
      this.bufferPos = 0;
      for (int k = 0; k < this.difatEntriesPerSector; k++) {
        this.difat[(i++)] = readInt();
      }
      sector = readInt();
    }
    // fat gets a sector's worth of entries for every DIFAT slot; entries past those read are set
    // to -1.
    long fatLength = (long)this.difat.length * this.intsPerSector;
    if (fatLength > Integer.MAX_VALUE) {
      corrupt();
    }
    this.fat = new int[(int)fatLength];
    int fi = 0;
    for (int a = 0; a < this.fatCount; a++)
    {
      checkSector(this.difat[a], fileSectors);
      readSector(this.difat[a], this.buffer);
      this.bufferPos = 0;
      for (int b = 0; b < this.intsPerSector; b++) {
        this.fat[(fi++)] = readInt();
      }
    }
    ArrayFiller.fill(this.fat, fi, this.fat.length, -1);
    if (this.miniFatCount != 0)
    {
      // Size is exactly miniFatCount, so a longer mini FAT chain is reported corrupt.
      this.miniFatSectors = collectFatChain(firstMiniFatSector, this.miniFatCount);
      this.miniFat = new int[this.miniFatCount * this.intsPerSector];
      int mi = 0;
      for (int a = 0; a < this.miniFatCount; a++)
      {
        readSector(this.miniFatSectors[a], this.buffer);
        this.bufferPos = 0;
        for (int b = 0; b < this.intsPerSector; b++) {
          this.miniFat[(mi++)] = readInt();
        }
      }
    }
    else
    {
      if (firstMiniFatSector != -2) {
        corrupt();
      }
      this.miniFatSectors = null;
      this.miniFat = null;
    }
  }
  
  /**
   * Little-endian: 0x01020304 is stored as 04 03 02 01 at bufferPos.
   */
  private void writeInt(int value)
  {
    this.buffer[(this.bufferPos++)] = ((byte)value);
    this.buffer[(this.bufferPos++)] = ((byte)(value >>> 8));
    this.buffer[(this.bufferPos++)] = ((byte)(value >>> 16));
    this.buffer[(this.bufferPos++)] = ((byte)(value >>> 24));
  }
  
  private void writeShort(short value)
  {
    this.buffer[(this.bufferPos++)] = ((byte)value);
    this.buffer[(this.bufferPos++)] = ((byte)(value >>> 8));
  }
  
  private void writeBytes(byte[] data, int offset, int len)
  {
    System.arraycopy(data, offset, this.buffer, this.bufferPos, len);
    this.bufferPos += len;
  }
  
  int readInt()
    throws IOException
  {
    // Each byte is masked with 0xFF so its sign does not spread into the higher bits.
    return this.buffer[(this.bufferPos++)] & 0xFF | (this.buffer[(this.bufferPos++)] & 0xFF) << 8 | (this.buffer[(this.bufferPos++)] & 0xFF) << 16 | (this.buffer[(this.bufferPos++)] & 0xFF) << 24;
  }
  
  short readShort()
    throws IOException
  {
    return (short)(this.buffer[(this.bufferPos++)] & 0xFF | (this.buffer[(this.bufferPos++)] & 0xFF) << 8);
  }
  
  private void readBytes(byte[] data, int offset, int len)
  {
    System.arraycopy(this.buffer, this.bufferPos, data, offset, len);
    this.bufferPos += len;
  }
  
  /**
   * Builds the 512-byte header in buffer from bufferPos 0 and writes it at file offset 0, with
   * fields at the offsets readHeader reads.
   */
  private void writeHeader()
    throws IOException
  {
    if (!this.writable) {
      accessDenied();
    }
    this.bufferPos = 0;
    
    writeBytes(SIGNATURE, 0, 8);
    writeBytes(this.header.m_bytes, 0, 16);
    writeShort((short)33);
    writeShort((short)3);
    writeShort((short)-2);
    writeShort(this.sectorShift);
    writeShort(this.miniShift);
    writeShort((short)0);
    writeInt(0);
    writeInt(0);
    writeInt(this.fatCount);
    writeInt(this.transactionSignature);
    writeInt(0);
    writeInt(this.miniCutoff);
    writeInt(this.miniFatSectors != null ? this.miniFatSectors[0] : -2);
    writeInt(this.miniFatCount);
    writeInt(this.difatStart);
    writeInt(this.difatCount);
    for (int i = 0; i < 109; i++) {
      writeInt(this.difat[i]);
    }
    this.output.seek(0L);
    this.output.write(this.buffer, 0, 512);
  }
  
  /**
   * FAT sector index holds fat entries from index * intsPerSector on and is stored at the file
   * sector difat[index].
   */
  private void writeFatSector(int index)
    throws IOException
  {
    this.bufferPos = 0;
    
    int start = index * this.intsPerSector;
    for (int k = 0; k < this.intsPerSector; k++) {
      writeInt(this.fat[(start++)]);
    }
    writeBufferToSector(this.difat[index]);
  }
  
  private void writeBufferToSector(int sector)
    throws IOException
  {
    writeSector(sector, this.buffer);
    this.bufferPos = 0;
  }
  
  /**
   * Sectors start after the 512-byte header; when a writable file is shorter than the sector's
   * end, zero sectors are appended through output before input is positioned.
   */
  private void seekSector(int sector)
    throws IOException
  {
    long pos = (long)sector * this.sectorSize + 512L;
    long end = pos + this.sectorSize;
    long len = this.input.length();
    if ((len < end) && (this.writable))
    {
      this.output.seek(len);
      do
      {
        this.output.write(this.zeroSector, 0, this.sectorSize);
        len += this.sectorSize;
      } while (len < end);
    }
    this.input.seek(pos);
  }
  
  /**
   * Pads the output with whole zero sectors until it reaches the sector's offset, then seeks
   * there: with 512-byte sectors, length 1024 and sector 3 (offset 2048) appends two zero sectors.
   */
  private void prepareSector(int sector)
    throws IOException
  {
    if (!this.writable) {
      accessDenied();
    }
    long pos = (long)sector * this.sectorSize + 512L;
    long len = this.output.length();
    if (len < pos)
    {
      this.output.seek(len);
      do
      {
        this.output.write(this.zeroSector, 0, this.sectorSize);
        len += this.sectorSize;
      } while (len < pos);
    }
    this.output.seek(pos);
  }
}
