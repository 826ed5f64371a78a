package compoundfile;

import com.mirafen.util.BufferBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The directory of a compound document: its entries by index, entry 0 being the root storage.
 * The children of a storage hang in a tree of siblings ordered by name; whenever they change the
 * tree is rebuilt balanced. The directory is kept in memory and written back when the file is
 * saved.
 */
final class BaseColor
  extends BufferBase
{
  private final CompoundFile file;
  private final ArrayList<BaseOperator> entries = new ArrayList<BaseOperator>();
  private int[] chain;

  BaseColor(CompoundFile file)
    throws IOException
  {
    this.file = file;
    int start = file.transactionSignature;
    if (start < 0)
    {
      BaseOperator root = new BaseOperator();
      root.name = "Root Entry";
      root.type = BaseOperator.TYPE_ROOT;
      root.startSector = -2;
      entries.add(root);
      return;
    }
    int sectors = file.countChain(start) - 1;
    chain = file.readFatChain(start, sectors);
    byte[] sector = new byte[file.getSectorSize()];
    boolean largeSizes = file.sectorSize > 512;
    for (int s = 0; s < chain.length && chain[s] != -1; s++)
    {
      file.readSector(chain[s], sector);
      for (int pos = 0; pos + BaseOperator.ENTRY_SIZE <= sector.length; pos += BaseOperator.ENTRY_SIZE)
      {
        BaseOperator entry = new BaseOperator();
        entry.read(sector, pos, largeSizes);
        entries.add(entry);
      }
    }
    if (entries.isEmpty() || entries.get(0).type != BaseOperator.TYPE_ROOT)
    {
      throw new IOException("Corrupt compound document");
    }
  }

  /**
   * The entry at index, or fallback when the index names no entry.
   */
  BaseOperator getEntry(int index, BaseOperator fallback)
  {
    return (index >= 0 && index < entries.size()) ? entries.get(index) : fallback;
  }

  /**
   * The indexes of the children of a storage, in name order.
   */
  List<Integer> children(int storage)
  {
    ArrayList<Integer> result = new ArrayList<Integer>();
    collect(entries.get(storage).child, result, 0);
    return result;
  }

  private void collect(int node, List<Integer> result, int depth)
  {
    if (node < 0 || node >= entries.size() || depth > entries.size())
    {
      return;
    }
    BaseOperator entry = entries.get(node);
    collect(entry.leftSibling, result, depth + 1);
    result.add(Integer.valueOf(node));
    collect(entry.rightSibling, result, depth + 1);
  }

  /**
   * The index of the child of storage with the given name, or -1.
   */
  int find(int storage, String name)
  {
    int node = entries.get(storage).child;
    for (int depth = 0; node >= 0 && node < entries.size() && depth <= entries.size(); depth++)
    {
      BaseOperator entry = entries.get(node);
      int order = BaseOperator.compareNames(name, entry.name);
      if (order == 0)
      {
        return node;
      }
      node = (order < 0) ? entry.leftSibling : entry.rightSibling;
    }
    return -1;
  }

  /**
   * Adds a child of the given type to storage and returns its index.
   */
  int add(int storage, String name, byte type)
  {
    BaseOperator entry = null;
    int index = -1;
    for (int i = 1; i < entries.size(); i++)
    {
      if (entries.get(i).type == BaseOperator.TYPE_EMPTY)
      {
        entry = entries.get(i);
        index = i;
        break;
      }
    }
    if (entry == null)
    {
      entry = new BaseOperator();
      entries.add(entry);
      index = entries.size() - 1;
    }
    entry.clear();
    entry.name = name;
    entry.type = type;
    List<Integer> siblings = children(storage);
    siblings.add(Integer.valueOf(index));
    rebuild(storage, siblings);
    return index;
  }

  /**
   * Takes the child with the given index out of storage and marks the entry free; the entries
   * below a removed storage are freed with it.
   */
  void remove(int storage, int index)
  {
    List<Integer> siblings = children(storage);
    siblings.remove(Integer.valueOf(index));
    rebuild(storage, siblings);
    free(index);
  }

  private void free(int index)
  {
    BaseOperator entry = entries.get(index);
    if (entry.isStorage())
    {
      for (Integer child : children(index))
      {
        free(child.intValue());
      }
    }
    entry.clear();
  }

  /**
   * Hangs the given children under storage as a balanced tree ordered by name.
   */
  void rebuild(int storage, List<Integer> siblings)
  {
    ArrayList<Integer> sorted = new ArrayList<Integer>(siblings);
    java.util.Collections.sort(sorted, new java.util.Comparator<Integer>()
    {
      public int compare(Integer a, Integer b)
      {
        return BaseOperator.compareNames(entries.get(a.intValue()).name, entries.get(b.intValue()).name);
      }
    });
    entries.get(storage).child = build(sorted, 0, sorted.size());
  }

  private int build(List<Integer> sorted, int from, int to)
  {
    if (from >= to)
    {
      return BaseOperator.NONE;
    }
    int middle = (from + to) >>> 1;
    int index = sorted.get(middle).intValue();
    BaseOperator entry = entries.get(index);
    entry.color = 1;
    entry.leftSibling = build(sorted, from, middle);
    entry.rightSibling = build(sorted, middle + 1, to);
    return index;
  }

  /**
   * Before the header is written: records the mini stream in the root entry and makes the
   * directory chain long enough for all entries.
   */
  void prepareSave()
    throws IOException
  {
    BaseOperator root = entries.get(0);
    if (file.miniStream != null)
    {
      root.startSector = file.miniStream.sectorChain[0];
      root.size = file.miniStream.size;
    }
    else
    {
      root.startSector = -2;
      root.size = 0L;
    }
    int perSector = file.getSectorSize() / BaseOperator.ENTRY_SIZE;
    int needed = (entries.size() + perSector - 1) / perSector;
    if (chain == null)
    {
      chain = file.newChain(needed, null);
    }
    else
    {
      chain = file.extendChain(chain, needed, null);
      java.util.Arrays.fill(chain, needed, chain.length, -1);
    }
    file.transactionSignature = chain[0];
  }

  /**
   * Writes the entries into the directory sectors.
   */
  void save()
    throws IOException
  {
    byte[] sector = new byte[file.getSectorSize()];
    int perSector = sector.length / BaseOperator.ENTRY_SIZE;
    for (int s = 0; s < chain.length && chain[s] != -1; s++)
    {
      for (int k = 0; k < perSector; k++)
      {
        int index = s * perSector + k;
        if (index < entries.size())
        {
          entries.get(index).write(sector, k * BaseOperator.ENTRY_SIZE);
        }
        else
        {
          BaseOperator empty = new BaseOperator();
          empty.write(sector, k * BaseOperator.ENTRY_SIZE);
        }
      }
      file.writeSector(chain[s], sector);
    }
  }
}
