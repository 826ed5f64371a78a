package com.mirafen.ss;

/**
 * Stores a sorted list of break rows/columns in a simple array.
 */
public class PageBreakList extends com.mirafen.util.BufferBase 
{
  
	/**
	 * Kept in ascending order with no duplicates by add(); only the first breakCount entries are
	 * meaningful, and the array is null after clear().
	 */
	int[] breaks; // the first breakCount values are the valid breaks
	int breakCount;

	PrintInfo printInfo;
	
	/**
	 * package-private constructor
	 */
	PageBreakList(PrintInfo printInfo)
	{
		this.printInfo = printInfo;
	}
	
	public void add(int row)
	{
		if (isPageBreak(row))
			return;

		// Linear scan for the first break at or past the row; since duplicates were rejected
		// above, this is the first strictly greater one.
		int idx = 0;
		// find the index where we have to insert the break
		for (; idx < breakCount; ++idx)
			if (breaks[idx] >= row)
				break;

		// make the new array
		int[] newBreaks = new int[breakCount + 1];

		// copy values before the insertion point
		newBreaks[idx] = row;
		if (idx > 0)
			System.arraycopy(breaks, 0, newBreaks, 0, idx);

		// copy values after the insertion point
		if (breakCount > idx)
			System.arraycopy(breaks, idx, newBreaks, idx + 1, breakCount - idx);

		// A fresh array of exactly breakCount + 1 is built on every insert, so adds cost a full
		// copy each time.
		breaks = newBreaks;
		breakCount++;
		printInfo.setModified(true);
	}
	
	@Override
	public void copy(com.mirafen.util.BufferKey pageBreakList, com.mirafen.util.CopyContext context) {
		copy((PageBreakList)pageBreakList);
	}

	
	public void copy(PageBreakList pageBreakList) {
		// The array is cloned so the two lists never share storage and later edits to one leave
		// the other intact.
		this.breaks = pageBreakList.breaks == null ? null :
			pageBreakList.breaks.clone();
		this.breakCount = pageBreakList.breakCount;
	}		
	
	@Override
	public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext context) {
		return new PageBreakList(printInfo);
	}

	@Override
	public void clear()
	{
		this.breaks = null;
		this.breakCount = 0;
		printInfo.setModified(true);
	}

	/**
	 * @return the first break at or after the given row, or -1 if there is none
	 */
	public int getNextBreak(int row)
	{
		for (int idx = 0; idx < breakCount; ++idx)
			if (breaks[idx] >= row)
				return breaks[idx];
		// no break found
		return -1;
	}

	public int getBreakCount()
	{
		return breakCount;
	}

	/**
	 * @return index of break if found, -1 otherwise
	 */
	private int indexOfBreak(int row)
	{
		for (int i = 0; i < breakCount; ++i)
			if (breaks[i] == row)
				return i;
		return -1;
	}

	public boolean isPageBreak(int row)
	{
		return indexOfBreak(row) >= 0;
	}

	public void remove(int row)
	{
		// find the index to remove
		int index = indexOfBreak(row);
		if (index >= 0)
		{
			if (breakCount == 1)
				clear();
			else
			{
				// Shifts the tail left by one in place; the array keeps its length, and the last
				// slot is left stale past breakCount.
				System.arraycopy(breaks, index + 1, breaks, index,
											breakCount - (index + 1));
				breakCount--;
			}
			printInfo.setModified(true);
		}
	}
	
	public void setBreaks(int[] breaks)
	{
		// Copies the caller's array but does not sort or dedupe it, so the caller must pass
		// ascending, distinct values.
		this.breaks = new int[breaks.length];
		System.arraycopy(breaks, 0, this.breaks, 0, breaks.length);
		this.breakCount = this.breaks.length;
		printInfo.setModified(true);
	}
	
	public int[] getBreaks()
	{
		// Returns the internal array itself, which may be longer than getBreakCount() after
		// remove() or null after clear().
		return breaks;
	}

}
