package com.mirafen.ss;

import java.util.ArrayList;

/**
 * The row or column settings of a sheet: a run list of RowColInfo entries that covers every index
 * from 0 to the last row or column, linked through next and prev.
 */
public class RowColInfoList
{
	public int defaultSize;
	public boolean defaultSynced = true;
	public boolean m_defaultCustom;
	public boolean summaryBeforeDetail = true;
	public int maxOutlineLevel;
	private final int maxIndex;
	private final ArrayList<RowColInfo> runs = new ArrayList<RowColInfo>();

	public RowColInfoList(int maxIndex, int defaultSize, ExtendedFormat defaultFormat)
	{
		this.maxIndex = maxIndex;
		this.defaultSize = defaultSize;
		RowColInfo all = new RowColInfo(maxIndex, defaultSize, true, defaultFormat);
		all.firstRC = 0;
		runs.add(all);
	}

	public final int getDefaultSize()
	{
		return defaultSize;
	}

	/**
	 * Sets the size that entries without a size of their own take; custom marks it as set by the
	 * user rather than computed from the default font.
	 */
	public void setDefaultSize(int size, boolean synced)
	{
		for (RowColInfo info : runs)
		{
			if (info.autoSize && info.size == defaultSize)
				info.size = size;
		}
		defaultSize = size;
		defaultSynced = synced;
		m_defaultCustom = !synced;
	}

	public int getCount()
	{
		return runs.size();
	}

	public RowColInfo getFirst()
	{
		return runs.get(0);
	}

	/**
	 * Returns the entry that holds index rc.
	 */
	public RowColInfo getInfo(int rc)
	{
		return runs.get(find(rc));
	}

	private int find(int rc)
	{
		int lo = 0, hi = runs.size() - 1;
		while (lo < hi)
		{
			int mid = (lo + hi) >>> 1;
			if (runs.get(mid).lastRC < rc)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}

	/**
	 * Makes an entry start at rc, splitting the entry that holds it; returns the entry's index.
	 */
	private int split(int rc)
	{
		int i = find(rc);
		RowColInfo info = runs.get(i);
		if (info.firstRC == rc)
			return i;
		RowColInfo tail = new RowColInfo(info.lastRC, info.size, info.autoSize, info.format);
		tail.copyFieldsFrom(info);
		tail.firstRC = rc;
		info.lastRC = rc - 1;
		runs.add(i + 1, tail);
		relink();
		return i + 1;
	}

	private void relink()
	{
		RowColInfo prev = null;
		for (RowColInfo info : runs)
		{
			info.prev = prev;
			info.next = null;
			if (prev != null)
				prev.next = info;
			prev = info;
		}
	}

	/**
	 * Returns the index range [first, last] of the entries that cover rc1..rc2, split at both ends.
	 */
	private int[] range(int rc1, int rc2)
	{
		rc1 = Math.max(0, rc1);
		rc2 = Math.min(maxIndex, rc2);
		int first = split(rc1);
		int last = (rc2 < maxIndex) ? split(rc2 + 1) - 1 : runs.size() - 1;
		return new int[] { first, last };
	}

	/**
	 * Joins neighbouring entries that hold the same settings.
	 */
	private void coalesce()
	{
		for (int i = runs.size() - 1; i > 0; i--)
		{
			RowColInfo a = runs.get(i - 1), b = runs.get(i);
			if (a.diff(b) == 0)
			{
				a.lastRC = b.lastRC;
				runs.remove(i);
			}
		}
		relink();
		int level = 0;
		for (RowColInfo info : runs)
			level = Math.max(level, info.outlineLevel);
		maxOutlineLevel = level;
	}

	/** The outline (grouping) level of the row or column rc. */
	public int getOutlineLevel(int rc)
	{
		return getInfo(rc).getOutlineLevel();
	}

	/**
	 * How the row or column rc shows in its outline: bit 1 hidden, bit 2 collapsed (its group is
	 * folded up at it).
	 */
	public short getVisibilityState(int rc)
	{
		RowColInfo info = getInfo(rc);
		return (short) ((info.isHidden() ? 1 : 0) | (info.isCollapsed() ? 2 : 0));
	}

	public void setSize(int rc1, int rc2, int size, boolean autoSize, boolean keepHidden)
	{
		int[] r = range(rc1, rc2);
		for (int i = r[0]; i <= r[1]; i++)
		{
			RowColInfo info = runs.get(i);
			boolean wasHidden = info.hidden;
			info.setValues(size, info.visible, autoSize);
			if (keepHidden && wasHidden)
				info.hidden = true;
		}
		coalesce();
	}

	public void setHidden(int rc1, int rc2, boolean hidden)
	{
		int[] r = range(rc1, rc2);
		for (int i = r[0]; i <= r[1]; i++)
			runs.get(i).hidden = hidden;
		coalesce();
	}

	public void setFormat(int rc1, int rc2, ExtendedFormat format)
	{
		int[] r = range(rc1, rc2);
		for (int i = r[0]; i <= r[1]; i++)
			runs.get(i).format = format;
		coalesce();
	}

	public void setOutlineLevel(int rc1, int rc2, int level, boolean collapsed)
	{
		int[] r = range(rc1, rc2);
		for (int i = r[0]; i <= r[1]; i++)
		{
			runs.get(i).outlineLevel = (byte) level;
			runs.get(i).collapsed = collapsed;
		}
		coalesce();
	}

	/**
	 * Sets every setting of rc1..rc2 at once, as a sheet's row-info record does.
	 */
	public void setInfo(int rc1, int rc2, boolean visible, boolean autoSize, int size, ExtendedFormat format, int outlineLevel,
			boolean collapsed, boolean hidden)
	{
		int[] r = range(rc1, rc2);
		for (int i = r[0]; i <= r[1]; i++)
		{
			RowColInfo info = runs.get(i);
			info.initFields(size, autoSize, format);
			info.visible = visible;
			info.outlineLevel = (byte) outlineLevel;
			info.collapsed = collapsed;
			info.hidden = hidden;
		}
		coalesce();
	}

	/**
	 * Entries keep their sizes; only the automatic ones fall back to the default size.
	 */
	public void invalidate()
	{
		for (RowColInfo info : runs)
		{
			if (info.autoSize)
				info.size = defaultSize;
		}
		coalesce();
	}

	/**
	 * Inserts count default entries at rc, moving the later ones; a negative count deletes.
	 */
	public void shift(int rc, int count)
	{
		if (count == 0)
			return;
		ExtendedFormat format = runs.get(0).format;
		if (count > 0)
		{
			int[] r = range(rc, maxIndex);
			for (int i = r[1]; i >= r[0]; i--)
			{
				RowColInfo info = runs.get(i);
				info.firstRC += count;
				info.lastRC = Math.min(maxIndex, info.lastRC + count);
				if (info.firstRC > maxIndex)
					runs.remove(i);
			}
			RowColInfo gap = new RowColInfo(rc + count - 1, defaultSize, true, format);
			gap.firstRC = rc;
			runs.add(r[0], gap);
		}
		else
		{
			int[] r = range(rc, rc - count - 1);
			for (int i = r[1]; i >= r[0]; i--)
				runs.remove(i);
			for (int i = r[0]; i < runs.size(); i++)
			{
				runs.get(i).firstRC += count;
				runs.get(i).lastRC += count;
			}
			RowColInfo end = new RowColInfo(maxIndex, defaultSize, true, format);
			end.firstRC = maxIndex + count + 1;
			runs.add(end);
		}
		coalesce();
	}

	/**
	 * Takes over all entries and defaults of another list.
	 */
	public void copyFrom(RowColInfoList src)
	{
		runs.clear();
		for (RowColInfo info : src.runs)
		{
			RowColInfo copy = new RowColInfo(info.lastRC, info.size, info.autoSize, info.format);
			copy.copyFieldsFrom(info);
			runs.add(copy);
		}
		defaultSize = src.defaultSize;
		defaultSynced = src.defaultSynced;
		m_defaultCustom = src.m_defaultCustom;
		summaryBeforeDetail = src.summaryBeforeDetail;
		coalesce();
	}

	/**
	 * Position of the start of rc, the sum of the sizes before it.
	 */
	public long getPos(int rc)
	{
		long pos = 0;
		for (RowColInfo info : runs)
		{
			if (info.firstRC >= rc)
				break;
			int end = Math.min(info.lastRC, rc - 1);
			pos += (long) info.getSize() * (end - info.firstRC + 1);
		}
		return pos;
	}
}
