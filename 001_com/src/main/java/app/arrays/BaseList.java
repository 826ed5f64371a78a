/*
 * Keeps a growable, optionally sorted list of numbers whose storage array belongs to a subclass
 * and is reached through size, _get and length. This class tracks the used count against spare
 * capacity, the sort state, the duplicate policy and an optional frequency array kept parallel to
 * the values. An addition runs a find step, then prepareForAdd, which either opens a slot or
 * raises the frequency of an existing match. Searches share searchHint: a hit, or for sorted lists
 * the insertion point of a miss, is remembered and tried first the next time. Moves, swaps,
 * resizes and removals are mirrored on frequencies when counting is on.
 */
package app.arrays;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

public abstract class BaseList extends SortableNumberList implements
    Cloneable {
  private int count = 0;
  private int[] frequencies = null;
  private boolean sorted = false;
  private boolean doFrequency = false;
  private boolean allowDuplicates = true;
  private int maxSize = -1;
  private boolean usePrimitiveSort = true;
  private int searchHint = 0;

  /**
   * Only count, sorted, doFrequency, allowDuplicates and frequencies come from baseList here;
   * maxSize, usePrimitiveSort and searchHint keep their field defaults.
   */
  public BaseList(BaseList baseList, CopyContext copyContext) {
    super(baseList, copyContext);
    copy(baseList, copyContext);
  }

  public BaseList() {
    this(0);
  }

  public BaseList(final int length) {
    realloc(length);
  }

  public BaseList(
      final Object arr,
      final boolean sorted,
      final boolean allowDupes,
      final boolean doFreq) {
    this(arr, sorted, allowDupes, doFreq, true);
  }

  public BaseList(
      final Object arr,
      final boolean sorted,
      final boolean allowDupes,
      final boolean doFreq,
      final boolean primitiveSort) {
    // this() allocates a zero-length array first, so init and setSize have storage to resize.
    this();
    if (arr == null)
      setSize(0);
    else
      init(arr);
    // Order matters: the sort choice is set before sorting, sorting runs while frequency tracking
    // is still off so the primitive sort can be used, and duplicates are merged last so their
    // counts land in freshly filled frequencies.
    setUsePrimitiveSort(primitiveSort);
    setSorted(sorted);
    setDoFrequency(doFreq);
    setAllowDuplicates(allowDupes);
  }

  private void copyRange(
      BaseList sourceBuffer,
      final int sourcePos,
      final int destPos,
      final int length,
      final boolean extend) {
    // Growth is optional so that moves inside the used range leave count alone.
    if (extend)
      ensureSize(destPos + length);
    System.arraycopy(sourceBuffer._get(), sourcePos, _get(), destPos, length);
  }

  private void swapFrequencies(final int pos1, final int pos2) {
    if (doFrequency)
      ArrayUtils.swap(frequencies, pos1, pos2);
  }

  public void swap(final int pos1, final int pos2) {
    if (pos1 != pos2) {
      swapPrimitives(pos1, pos2);
      swapFrequencies(pos1, pos2);
    }
  }

  private void copyFrequencies(int src, int dest, int length) {
    if (doFrequency)
      System.arraycopy(frequencies, src, frequencies, dest, length);
  }

  /**
   * Shifting extent elements one slot right opens a gap for an insert, and one slot left closes
   * the gap of a removal; zero or negative extent, as when removing the last element, does
   * nothing.
   */
  private void moveRange(final int from, final int to, final int extent) {
    if (extent > 0) {
      copyRange(this, from, to, extent, false);
      copyFrequencies(from, to, extent);
    }
  }

  /**
   * pos is a find result or -1. Example: sorted [2, 5, 9] adding 7: find misses and leaves
   * searchHint at 2, extend makes count 4, the 9 moves from slot 2 to 3, and slot 2 gets frequency
   * 1 and is returned for the caller to fill. A found pos with duplicates disallowed only has its
   * frequency raised and comes back unchanged.
   */
  public int prepareForAdd(int pos) {
    if (pos < 0 || allowDuplicates) {
      extend(1);
      if (sorted) {
        if (pos < 0)
          pos = searchHint;
        moveRange(pos, pos + 1, count - pos - 1);
      } else
        pos = count - 1;

      setFrequency(pos, 1);
    } else
      increaseFrequency(pos);
    return pos;
  }

  public void clear() {
    setSize(0);
  }

  /**
   * Equality test, not an ordering: any difference in size, value or, when counting, frequency
   * gives -1, and 0 means equal.
   */
  public int compare(final BufferKey v, CopyContext copyContext) {
    BaseList otherSL = (BaseList)v;
    if (count != otherSL.count)
      return -1;

    for (int i = 0; i < count; ++i)
      if (compare(i, v) != 0 || (doFrequency
          && (otherSL.frequencies == null || frequencies[i] != otherSL.frequencies[i])))
        return -1;
    return 0;
  }

  public void copy(final BufferKey v, CopyContext copyContext) {
    BaseList sl = (BaseList)v;
    count = sl.count;
    sorted = sl.sorted;
    doFrequency = sl.doFrequency;
    allowDuplicates = sl.allowDuplicates;
    // Cloned so the two lists never share counts.
    frequencies = ArrayUtils.clone(sl.frequencies);
    super.copy(v, copyContext);
  }

  public int getFrequency(final int pos) {
    // -1 signals that frequency tracking is off or the storage was reallocated to zero length.
    return (frequencies != null) ? frequencies[pos] : -1;
  }

  public int getSize() {
    return count;
  }

  public boolean isEmpty() {
    return count == 0;
  }

  /**
   * Shifts the tail left over pos, then blanks the vacated last slot through clear and zeroes its
   * frequency; capacity is unchanged.
   */
  public void removePos(final int pos) {
    moveRange(pos + 1, pos, count - pos - 1);
    clear(--count);
    setFrequency(count, 0);
  }

  public void setAllowDuplicates(final boolean allowDupes) {
    if (allowDupes != allowDuplicates) {
      allowDuplicates = allowDupes;
      // Turning duplicates off merges the stored copies at once; turning them on changes nothing
      // already stored.
      if (!allowDupes)
        removeDuplicates();
    }
  }

  public void setDoFrequency(final boolean doFreq) {
    if (doFreq != doFrequency) {
      doFrequency = doFreq;
      if (doFreq && _get() != null) {
        // Sized to capacity rather than count, with every slot starting at 1 because each stored
        // value has been seen once.
        frequencies = new int[length()];
        ArrayUtils.fill(frequencies, 1);
      } else
        frequencies = null;
    }
  }

  public void setFrequency(final int pos, final int freq) {
    if (doFrequency)
      frequencies[pos] = freq;
  }

  public void setSorted(final boolean sorted) {
    if (this.sorted != sorted) {
      this.sorted = sorted;
      // Sorting runs only when the flag turns true; a list of 0 or 1 elements is already in order.
      if (sorted && count > 1)
        sort();
    }
  }

  public void shrink() {
    realloc(count);
  }

  /**
   * Reallocates only when the capacity changes; shrinking to 0 discards frequencies even while
   * counting stays on.
   */
  public void realloc(final int newLength) {
    if (maxSize > -1 && newLength > maxSize)
      throw new ArrayIndexOutOfBoundsException();
    if (_get() == null || length() != newLength) {
      size(newLength);
      if (newLength == 0)
        frequencies = null;
      else {
        if (doFrequency)
          frequencies = ArrayUtils.realloc(frequencies, newLength);
      }
    }
  }

  protected void setSize(final int newLength) {
    realloc(newLength);
    // Unlike extend, the used count is set to the full new capacity, so every slot counts as in
    // use.
    count = newLength;
  }

  protected abstract void primitiveSort();

  private void sort() {
    // The primitive sort moves only values, so with frequencies on, the selection sort in
    // compare() is used, because its swaps carry frequencies along.
    if (usePrimitiveSort && !doFrequency)
      primitiveSort();
    else
      compare();
  }

  /**
   * Selection sort: each pass finds the smallest value in slots i..count-1 and swaps it into slot
   * i, taking about count²/2 comparisons.
   */
  protected void compare() {
    for (int i = 0; i < count - 1; ++i) {
      int minPos = i;
      for (int j = i + 1; j < count; ++j)
        if (compare(minPos, j) > 0)
          minPos = j;
      swap(i, minPos);
    }
  }

  private static int binarySearch(final ValueContainer v,
      final int start,
      final int end) {
    int low = start;
    int high = end;

    while (low <= high) {
      int mid = (low + high) >> 1;
      int rc = v.compare(mid);
      if (rc == 0)
        return mid;
      if (rc < 0)
        high = mid - 1;
      else
        low = mid + 1;
    }
    // A miss ends with low = high + 1, so this returns -low - 1 and the caller recovers low as the
    // insertion point, for example -3 for slot 2.
    return -Math.max(low, high) - 1;
  }

  // tries the last hit first; for sorted lists a miss leaves the insertion point in searchHint
  protected int findIndex(final ValueContainer v,
      final int rangeStart,
      final int rangeEnd) {
    int start = rangeStart;
    int end = rangeEnd;

    // The hint is used only inside the range; for a sorted list its comparison also narrows the
    // range to one side. ValueContainer.compare is negative when the searched value is smaller
    // than the element.
    if (searchHint >= start && searchHint <= end) {
      int rc = v.compare(searchHint);
      if (rc == 0)
        return searchHint;
      if (sorted) {
        if (rc < 0)
          end = searchHint - 1;
        else
          start = searchHint + 1;
      }
    }

    if (sorted) {
      int ix = binarySearch(v, start, end);
      if (ix >= 0) {
        searchHint = ix;
        return ix;
      }
      // Example: sorted [1, 3, 5, 7] searching 4 with hint 0 narrows to slots 1..3, the search
      // ends with low 2, and searchHint becomes 2, where 4 belongs.
      searchHint = -ix - 1;
    } else {
      for (int i = start; i <= end; ++i) {
        if (v.compare(i) == 0) {
          searchHint = i;
          return i;
        }
      }
      // An unsorted miss has no insertion point, so the hint resets to 0.
      searchHint = 0;
    }
    return -1;
  }

  private void removeDuplicates() {
    if (count > 1) {
      for (int i = 0; i < count; ++i) {
        // Each later copy of the value at i is removed and added to i's frequency, so [4, 4, 4]
        // with counting on ends as one 4 with frequency 3. The search repeats after every removal
        // because removePos shifts the later positions.
        int ix = findIndex(getValueContainerByIndex(i), i + 1, count - 1);
        while (ix >= 0) {
          removePos(ix);
          increaseFrequency(i);
          ix = findIndex(getValueContainerByIndex(i), i + 1, count - 1);
        }
      }
    }
  }

  public void increaseFrequency(final int pos) {
    if (doFrequency)
      frequencies[pos]++;
  }

  protected int getIncrement() {
    return 8 * 1024;
  }

  private void extend(final int amount) {
    int newLength = count + amount;
    if (maxSize > -1 && newLength > maxSize)
      throw new ArrayIndexOutOfBoundsException();
    if (newLength > length()) {
      // Grows to the smaller of double the needed size and the needed size plus getIncrement, so
      // small lists double and large ones grow by a fixed step: needing 11 gives 22, and needing
      // 20000 gives 28192 with the default step of 8192.
      int incFactor = newLength << 1;
      int newSize = Math.min(incFactor, newLength + getIncrement());
      if (maxSize > -1)
        newSize = Math.min(maxSize, newSize);
      realloc(newSize);
    }
    // count rises even when no reallocation was needed.
    count = newLength;
  }

  protected void ensureSize(final int size) {
    int increment = size - count;
    if (increment > 0)
      extend(increment);
  }

  /**
   * With duplicates allowed and no sorting, add can skip the search and append.
   */
  protected boolean shouldFindForAdd() {
    return !allowDuplicates || sorted;
  }

  public String toString() {
    return super.toString();
  }

  public void setUsePrimitiveSort(final boolean usePrimitive) {
    usePrimitiveSort = usePrimitive;
  }
}
