/*
 * Stores ints for BaseList in a private int array that BaseList resizes through size and reads
 * through _get and length. add searches only when BaseList asks for it, lets prepareForAdd choose
 * a slot, and then writes the value there; put writes at any position and extends the used count
 * if needed. Every search and duplicate check reuses one IntegerValueContainer, so a container
 * returned earlier takes on a new value at the next lookup.
 */
package app.arrays;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

import java.util.Arrays;

public class IntegerList extends BaseList {
  public IntegerList(IntegerList intList, CopyContext copyContext) {
    super(intList, copyContext);
  }

  protected void init(final Object arr) {
    int[] intArr = (int[])arr;
    setSize(intArr.length);
    // Copies the caller's array, so later changes on either side stay separate.
    System.arraycopy(intArr, 0, values, 0, intArr.length);
  }

  protected Object _get() {
    return values;
  }

  protected void size(final int newLength) {
   values = ArrayUtils.realloc(values, newLength);
  }

  public int get(final int pos) {
    return values[pos];
  }

  public IntegerList() {
    super();
  }

  public IntegerList(
      final int[] arr,
      final boolean sorted,
      final boolean allowDupes,
      final boolean doFreq) {
    super(arr, sorted, allowDupes, doFreq);
  }

  // v is only stored when prepareForAdd hands back a slot other than the match found
  public int add(final int v) {
    int pos = (shouldFindForAdd() ? find(v) : -1);

    int newPos = prepareForAdd(pos);
    // An unchanged position means that slot already holds a value equal to v, either the match
    // left in place by the shift or a counted duplicate.
    if (newPos != pos)
      setAt(newPos, v, false);
    return newPos;
  }

  private void setAt(final int pos, final int v, final boolean expand) {
    if (expand)
      ensureSize(pos + 1);
    values[pos] = v;
  }

  public void put(final int pos, final int v) {
    // Example: with size 3, put(5, 9) grows the used size to 6 and stores 9 at slot 5; slots 3 and
    // 4 are not written.
    setAt(pos, v, true);
  }

  public int compare(final int p1, final int p2) {
    int v1 = values[p1];
    int v2 = values[p2];
    if (v1 < v2)
      return -1;
    else {
      return (v1 <= v2) ? 0 : 1;
    }
  }

  public int compare(final int p1, final BufferKey sl) {
    IntegerList il = (IntegerList)sl;
    int v1 = values[p1];
    int v2 = il.values[p1];
    if (v1 < v2)
      return -1;
    else
      return (v1 <= v2) ? 0 : 1;
  }

  public void clear(final int pos) {
    // Marks the slot vacated by removePos with -1.
    values[pos] = -1;
  }

  public int length() {
    return values.length;
  }

  public final int find(final int v) {
    return find(v, 0, getSize() - 1);
  }

  public final int find(final int v, final int start, final int end) {
    return findIndex(valueContainerFor(v), start, end);
  }

  public int[] getArray() {
    // Trims capacity to the used size first, so the returned array has exactly getSize elements
    // and is the list's own storage.
    shrink();
    return values;
  }

  private int[] values;
  private IntegerValueContainer container;

  public void copy(final BufferKey v, CopyContext copyContext) {
    values = ArrayUtils.clone(((IntegerList)v).values);
    super.copy(v, copyContext);
  }

  public CloneableNode newInstance(CopyContext context) {
    return new IntegerList(this, context);
  }

  private class IntegerValueContainer implements ValueContainer {
    private int value;

    private IntegerValueContainer(final int value) {
      this.value = value;
    }

    private void setValue(final int v) {
      this.value = v;
    }

    /**
     * Gives the sign of the searched value minus the element, the convention findIndex and
     * binarySearch rely on.
     */
    public int compare(final int pos) {
      int v = values[pos];
      if (this.value < v)
        return -1;
      else
        return (this.value <= v) ? 0 : 1;
    }
  }

  protected void swapPrimitives(final int pos1, final int pos2) {
    ArrayUtils.swap(values, pos1, pos2);
  }

  private ValueContainer valueContainerFor(final int v) {
    // Created on first use and then reused by every lookup.
    if (container == null)
      container = new IntegerValueContainer(v);
    else
      container.setValue(v);
    return container;
  }

  protected ValueContainer getValueContainerByIndex(final int pos) {
    return valueContainerFor(values[pos]);
  }

  protected void primitiveSort() {
    // Sorts only the used prefix and leaves spare capacity untouched.
    Arrays.sort(values, 0, getSize());
  }

  @Override
  protected int getIncrement() {
    // 16384 elements, twice the BaseList default step.
    return (13 * 1024) + (3 * 1024);
  }

  public Number getNumberObject(final int pos) {
    return new Integer(get(pos));
  }

  public int addNumberObject(final Number number) {
    return add(number.intValue());
  }

  public void putNumberObject(final int pos, final Number number) {
    put(pos, number.intValue());
  }

  public ValueContainer getValueContainer(final Number number) {
    return valueContainerFor(number.intValue());
  }
}
