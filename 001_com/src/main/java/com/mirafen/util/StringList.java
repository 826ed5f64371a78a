/*
 * A growable array of strings that can be kept sorted, ascending or descending, with or without
 * case, and can drop duplicates. Every lookup goes through search, which first tries lastIndex,
 * the last hit. It then scans linearly if the list is unsorted or binary-searches if it is sorted.
 * On a sorted miss it leaves the insertion point in lastIndex, which add reads right after.
 * Capacity is handled by resize, grow and shrink separately from size.
 */
package com.mirafen.util;

public class StringList extends BufferBase implements IterableBase
{

	private String[] items = null;
	private int size = 0;

	private boolean sorted = false;
	private boolean ignoreCase = true;
	private boolean allowDuplicates = true;
	private int order = +1;

	private int lastIndex = 0;

	public StringList()
	{
	}

	public StringList(String[] items, boolean sorted, boolean ignoreCase, boolean allowDuplicates)
	{
		if (items == null || items.length == 0)
		{
			setSize(0);
		}
		else
		{
			setSize(items.length);
			System.arraycopy(items,0,this.items,0,items.length);
		}
		setSorted(sorted,ignoreCase);
		setAllowDuplicates(allowDuplicates);
	}

	@Override
	public CloneableNode newInstance(CopyContext c)
	{
		return new StringList();
	}

	public int add(String value)
	{
		// Unsorted lists that allow duplicates skip the lookup; otherwise find locates the value
		// or, on a sorted miss, sets lastIndex to the slot it belongs in.
		int index = (allowDuplicates && !sorted)? -1 : find(value);
		if (index >= 0 && !allowDuplicates)
			return index;

		// grow raises size first, so the loop shifts from the new last slot. Example: [a, c, e]
		// plus d misses with lastIndex 2, size becomes 4, e moves to slot 3, d lands in slot 2.
		grow(1);
		if (sorted)
		{
			if (index < 0)
				index = lastIndex;
			for (int i = size-1; i>index; i--)
				items[i] = items[i-1];
		}
		else
			index = size -1;

		items[index] = value;

		return index;
	}

	public int count(String value)
	{
		int cnt = 0;
		for(int i=0; i<size; i++)
		{
			// Matches with equals, so ignoreCase is not applied; value must not be null.
			if (value.equals(getString(i)))
				cnt++;
		}
		return cnt;
	}

	@Override
	public void clear()
	{
		setSize(0);
	}

	@Override
	public int compare(BufferKey o, CopyContext c)
	{
		StringList that = (StringList)o;
		return (that == null) ?  1 : compare(that.getArray());
	}

	@Override
	public void copy(BufferKey o, CopyContext c)
	{
		super.copy(o,c);
		StringList that = (StringList)o;

		this.items = new String[that.size];
		if (that.size > 0)
			System.arraycopy(that.items,0,this.items,0,that.size);
		this.size = that.size;
		this.sorted = that.sorted;
		this.ignoreCase = that.ignoreCase;
		this.allowDuplicates = that.allowDuplicates;
		this.order = that.order;
	}

	public int find(String value)
	{
		return search(value,0,size-1);
	}

	public String[] getArray()
	{
		String[] list = new String[getSize()];
		for (int i=0; i<list.length; i++)
			list[i] = items[i];
		return list;
	}

	public int getSize()
	{
		return size;
	}

	public String getString(int index)
	{
		return items[index];
	}

	@Override
	public boolean isEmpty()
	{
		return (size == 0);
	}

	public void remove(int index)
	{
		// Shifts the tail left by one and nulls the freed slot; capacity is kept.
		for(int i=index; i < size-1; i++)
			items[i] = items[i+1];
		size--;
		items[size] = null;
	}

	public int remove(String value)
	{
		int nIndex = find(value);
		if (nIndex >= 0)
		{
			remove(nIndex);

			// With duplicates allowed, repeats until find misses; the returned index is that of
			// the first match.
			if (allowDuplicates)
			{
				int next = find(value);
				while (next >= 0)
				{
					remove(next);
					next = find (value);
				}
			}
		}

		return nIndex;
	}

	public void setAllowDuplicates(boolean allowDuplicates)
	{
		if (allowDuplicates != this.allowDuplicates)
		{
			this.allowDuplicates = allowDuplicates;
			// duplicates are no longer allowed: drop the ones already present
			if (!allowDuplicates)
				removeDuplicates();
		}
	}

	public void setSorted(boolean sorted, boolean ignoreCase)
	{
		setSorted(sorted,ignoreCase,false);
	}

	public void setSorted(boolean sorted, boolean ignoreCase, boolean desc)
	{
		// Does nothing unless sortedness, case handling or direction changes; turning sorting off
		// keeps the current order.
		if (this.sorted != sorted || this.ignoreCase != ignoreCase || (order != ((desc)?-1:+1)) )
		{
			order = (desc)?-1:+1;

			this.sorted = sorted;
			this.ignoreCase = ignoreCase;

			if (sorted)
				sort();
		}
	}

	@Override
	public void shrink()
	{
		resize(size);
	}

	private void resize(int capacity)
	{
		if (items == null || items.length != capacity)
		{
			if (capacity == 0)
			{
				items = null;
			}
			else
			{
				String[] dna = items;
				items = new String[capacity];
				if (dna != null)
					System.arraycopy(dna,0,items,0,Math.min(dna.length,capacity));
			}
		}
	}

	private void setSize(int size)
	{
		resize(size);
		this.size = size;
	}

// change positions
	private void swap(int i, int j)
	{
		if (i == j)
			return;

		String temp = items[i];
		items[i] = items[j];
		items[j] = temp;
	}

// comparison functions
	private int compareStrings(String s1, String s2)
	{
		// Null ranks above any string before order is applied, so nulls go last ascending and
		// first descending.
		if (s1 == s2)
			return 0;
		else if (s1 == null)
			return order;
		else if (s2 == null)
			return (order * -1);
		else
			return order * ((ignoreCase) ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2));
	}

	private int compareAt(String s, int i)
	{
		return compareStrings(s,getString(i));
	}

	private int compareItems(int i, int j)
	{
		return compareStrings(getString(i),getString(j));
	}

	// selection sort
	private void sort()
	{
		// Each pass finds the smallest remaining item and swaps it into place, costing O(n^2)
		// comparisons.
		for(int i=0; i<size-1; i++)
		{
			int iCmp = i;
			for(int j=i+1; j<size; j++)
				if (compareItems(iCmp,j) > 0)
					iCmp = j;

			swap(i,iCmp);
		}
	}

	private int search(String s,int lt, int rt)
	{
		// Check first the last found item which is a good guess
		if ((lastIndex >= lt) && (lastIndex <= rt) && (compareAt(s,lastIndex) == 0))
			return lastIndex;


		if (!sorted)
		{
			// unsorted list: linear search
			for(int i=lt;i<=rt;++i)
			{
				if (compareAt(s,i) == 0)
				{
					lastIndex = i;
					return i;
				}
			}

			lastIndex = 0;
			return -1;
		}
		else
		{
			int nValue,rn;
			int ln = lt;

			for(;;)
			{
				if (ln > rt)
				{
					// Not found: remember the insertion point
					lastIndex =  (rt >= ln)?rt:ln;
					return -1;
				}
				rn = (rt + ln) / 2;

				nValue = compareAt(s,rn);
				if (nValue == 0)
				{
					lastIndex = rn;
					// Found a match, return this item to the caller.
					return rn;
				}
				if (nValue < 0)
					rt = rn - 1;
				else
					ln = rn + 1;
			}
		}
	}

	private void removeDuplicates()
	{
		if (size > 1)
		{
			for(int i=0; i<size;++i)
			{
				// Searches only after i, so the first occurrence survives; on a sorted list the
				// subrange stays sorted for the binary search.
				int index = search(getString(i),i+1,size-1);
				while (index >= 0)
				{
					remove(index);
					index = search(getString(i),i+1,size-1);
				}
			}
		}
	}

	private void grow(int nc)
	{
		// An empty list gets capacity 8; otherwise capacity becomes double the new size, at most
		// 1024 more. Example: size 8 full, one add gives size 9, capacity 18.
		if (size == 0)
		{
			resize(8);
			size = nc;
		}
		else
		{
			size += nc;
			if (size > items.length)
				resize(Math.min(size << 1, size+1024));
		}
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	public int compare(String[] target)
	{

		// The same array counts as equal; null or a length mismatch gives -1; otherwise the first
		// differing element decides, negated to read as this list against target.
		if (target != items)
		{
			if (target == null || size != target.length)
				return -1;

			for(int i=0; i<size; i++)
			{
				int diff = compareAt(target[i],i);
				if (diff != 0)
					return -diff;
			}
		}

		return 0;
	}

}
