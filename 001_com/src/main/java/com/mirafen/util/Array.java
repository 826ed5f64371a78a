package com.mirafen.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A growable array whose backing store has the element type given at construction, so that
 * subclasses can keep a typed view of it (setArray tells them when the store is replaced).
 * Copying clones the elements that are values and keeps the other ones.
 */
public class Array extends HintedBase implements Iterable
{
	private final Class elementType;
	private Object[] items;
	private int size;
	private boolean shrinkOnSetSize = true;

	public Array()
	{
		this(Object.class);
	}

	public Array(Class elementType)
	{
		this.elementType = (elementType != null) ? elementType : Object.class;
		setArray(newStore(0));
	}

	/**
	 * An array with room for capacity elements from the start; with shrink, setSize(int) gives
	 * back spare room when the array gets much smaller, without it the room is kept.
	 */
	public Array(Class elementType, int capacity, boolean shrink)
	{
		this(elementType);
		this.shrinkOnSetSize = shrink;
		growSize(capacity);
	}

	protected Array(Array source, CopyContext context)
	{
		super(source, context);
		this.elementType = source.elementType;
		this.shrinkOnSetSize = source.shrinkOnSetSize;
		setArray(newStore(0));
	}

	private Object[] newStore(int length)
	{
		return (Object[]) java.lang.reflect.Array.newInstance(elementType, length);
	}

	public final Class getElementType()
	{
		return elementType;
	}

	/**
	 * Replaces the backing store; subclasses override this to keep a typed reference to it.
	 */
	protected void setArray(Object[] array)
	{
		items = array;
	}

	public final int getSize()
	{
		return size;
	}

	@Override
	public boolean isEmpty()
	{
		return size == 0;
	}

	/**
	 * Makes room for at least capacity elements without changing the size.
	 */
	public final void growSize(int capacity)
	{
		if (capacity > items.length)
		{
			Object[] grown = newStore(Math.max(capacity, items.length + Math.max(1, getGrowSize())));
			System.arraycopy(items, 0, grown, 0, size);
			setArray(grown);
		}
	}

	/**
	 * How many places the store grows by when it is full: by default as many as it holds, and 4.
	 */
	public int getGrowSize()
	{
		return items.length + 4;
	}

	public void setSize(int newSize)
	{
		setSize(newSize, shrinkOnSetSize);
	}

	/**
	 * Sets the number of elements; new slots are null, and removed slots are cleared. With shrink,
	 * spare capacity is given back when the array gets smaller.
	 */
	public void setSize(int newSize, boolean shrink)
	{
		if (newSize > size)
		{
			growSize(newSize);
		}
		else
		{
			for (int i = newSize; i < size; i++)
			{
				items[i] = null;
			}
		}
		size = newSize;
		if (shrink && newSize < items.length / 2)
		{
			shrink();
		}
	}

	@Override
	public void shrink()
	{
		if (items.length != size)
		{
			Object[] exact = newStore(size);
			System.arraycopy(items, 0, exact, 0, size);
			setArray(exact);
		}
	}

	/**
	 * The backing store; its first getSize elements are the array's elements.
	 */
	public final Object[] getObjects()
	{
		return items;
	}

	public Object getObject(int index)
	{
		if (index < 0 || index >= size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return items[index];
	}

	public void setObject(int index, Object value)
	{
		if (index < 0 || index >= size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		items[index] = value;
	}

	/**
	 * Sets the element at index, growing the array to reach it.
	 */
	public void growAndSetObject(int index, Object value)
	{
		if (index >= size)
		{
			setSize(index + 1, false);
		}
		items[index] = value;
	}

	/**
	 * Appends value and returns its index.
	 */
	public int add(Object value)
	{
		growSize(size + 1);
		items[size] = value;
		return size++;
	}

	public void insert(int index, Object value)
	{
		growSize(size + 1);
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = value;
		size++;
	}

	/**
	 * Removes count elements from index on.
	 */
	public void delete(int index, int count)
	{
		if (count <= 0)
		{
			return;
		}
		System.arraycopy(items, index + count, items, index, size - index - count);
		for (int i = size - count; i < size; i++)
		{
			items[i] = null;
		}
		size -= count;
	}

	/**
	 * Removes the first element that is value; false when there is none.
	 */
	public boolean remove(Object value)
	{
		int index = find(value);
		if (index < 0)
		{
			return false;
		}
		delete(index, 1);
		return true;
	}

	/**
	 * Index of the first element that is value (or equals it), -1 when there is none.
	 */
	public int find(Object value)
	{
		for (int i = 0; i < size; i++)
		{
			if (items[i] == value)
			{
				return i;
			}
		}
		if (value != null)
		{
			for (int i = 0; i < size; i++)
			{
				if (value.equals(items[i]))
				{
					return i;
				}
			}
		}
		return -1;
	}

	public boolean contains(Object value)
	{
		return find(value) >= 0;
	}

	@Override
	public void clear()
	{
		for (int i = 0; i < size; i++)
		{
			items[i] = null;
		}
		size = 0;
	}

	/**
	 * Empties every place but keeps the number of places.
	 */
	public void clearContents()
	{
		for (int i = 0; i < size; i++)
		{
			items[i] = null;
		}
	}

	/**
	 * Sorts the elements: values by their compare, other comparables by compareTo; nulls last.
	 */
	public void sort()
	{
		sort(new Comparator()
		{
			public int compare(Object first, Object second)
			{
				if (first == null || second == null)
				{
					return (first == null) ? ((second == null) ? 0 : 1) : -1;
				}
				if (first instanceof BufferKey && second instanceof BufferKey)
				{
					return ((BufferKey) first).compare((BufferKey) second);
				}
				return ((Comparable) first).compareTo(second);
			}
		});
	}

	public void sort(Comparator comparator)
	{
		java.util.Arrays.sort(items, 0, size, comparator);
	}

	/**
	 * Sorts as sort() does, largest first when descending.
	 */
	public void sort(boolean descending)
	{
		sort();
		if (descending)
		{
			for (int i = 0, j = size - 1; i < j; i++, j--)
			{
				Object swap = items[i];
				items[i] = items[j];
				items[j] = swap;
			}
		}
	}

	/**
	 * The last element, null when the array is empty.
	 */
	public Object getLast()
	{
		return size == 0 ? null : items[size - 1];
	}

	/**
	 * Moves count elements from index from so that they start at index to; the elements between
	 * close up behind them.
	 */
	public void move(int to, int from, int count)
	{
		if (to == from || count <= 0)
		{
			return;
		}
		Object[] moved = new Object[count];
		System.arraycopy(items, from, moved, 0, count);
		if (to < from)
		{
			System.arraycopy(items, to, items, to + count, from - to);
		}
		else
		{
			System.arraycopy(items, from + count, items, from, to - from);
		}
		System.arraycopy(moved, 0, items, to, count);
	}

	/**
	 * Takes the elements of source as they are, with their destination copies where the pass has
	 * them.
	 */
	public void shallowCopy(Array source, CopyContext context)
	{
		setSize(source.size, false);
		ArrayUtil.shallowCopy(copyOf(source), items, context);
	}

	private static Object[] copyOf(Array source)
	{
		Object[] elements = new Object[source.size];
		System.arraycopy(source.items, 0, elements, 0, source.size);
		return elements;
	}

	/**
	 * Takes over the elements of source, which is left empty.
	 */
	public void directCopy(Array source, CopyContext context)
	{
		if (source == this)
		{
			return;
		}
		Object[] taken = source.items;
		int takenSize = source.size;
		source.setArray(source.newStore(0));
		source.size = 0;
		if (taken.getClass().getComponentType() == elementType)
		{
			setArray(taken);
			size = takenSize;
		}
		else
		{
			setSize(takenSize, false);
			System.arraycopy(taken, 0, items, 0, takenSize);
		}
	}

	/**
	 * Copies the elements of source: values are cloned in the pass, other elements are kept.
	 */
	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		applyUndo(source, context, context != null && context.isUndo() && wantsPreallocateForUndo(context));
		super.sharedCopy(source, context);
	}

	/**
	 * Whether an undo pass copies into this array in place (a subclass keeps its elements and
	 * copies into them) rather than taking clones; no by default.
	 */
	protected boolean wantsPreallocateForUndo(CopyContext context)
	{
		return false;
	}

	/**
	 * Copies the elements of source for sharedCopy; preallocate is true in an undo pass that the
	 * subclass asked to handle in place (wantsPreallocateForUndo). The base clones the values.
	 */
	protected void applyUndo(BufferKey source, CopyContext context, boolean preallocate)
	{
		Array other = (Array) source;
		setSize(other.size, false);
		for (int i = 0; i < other.size; i++)
		{
			Object element = other.items[i];
			items[i] = (element instanceof BufferKey) ? ((BufferKey) element).clone(context) : element;
		}
	}

	/**
	 * The index of the first element that is not null; getSize() when there is none.
	 */
	public int getFirst()
	{
		int i = 0;
		while (i < size && items[i] == null)
			i++;
		return i;
	}

	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		if (!(other instanceof Array))
		{
			return -1;
		}
		Array array = (Array) other;
		if (array.size != size)
		{
			return size < array.size ? -1 : 1;
		}
		for (int i = 0; i < size; i++)
		{
			Object a = items[i];
			Object b = array.items[i];
			if (a == b)
			{
				continue;
			}
			if (a instanceof BufferKey && b instanceof BufferKey)
			{
				int result = ((BufferKey) a).compare((BufferKey) b, context);
				if (result != 0)
				{
					return result;
				}
			}
			else if (a == null || !a.equals(b))
			{
				return -1;
			}
		}
		return 0;
	}

	public Iterator iterator()
	{
		return new Iterator()
		{
			private int next;

			public boolean hasNext()
			{
				return next < size;
			}

			public Object next()
			{
				if (next >= size)
				{
					throw new NoSuchElementException();
				}
				return items[next++];
			}

			public void remove()
			{
				delete(--next, 1);
			}
		};
	}

	public static boolean equals(byte[] first, byte[] second)
	{
		return java.util.Arrays.equals(first, second);
	}
}
