package com.mirafen.paint;

import java.util.ArrayList;

/**
 * The fonts of rich text: runs sorted by start position, the first starting at 0, each font
 * applying up to the next run's start.
 */
public class FontRuns
{
	private final ArrayList<FontRun> runs = new ArrayList<FontRun>();

	public FontRuns()
	{
	}

	public FontRuns(FontRun[] fontRuns)
	{
		for (FontRun run : fontRuns)
			if (run != null)
				addFont(run.m_font, run.m_iPos);
	}

	public FontRuns(FontRuns src)
	{
		copy(src);
	}

	public void copy(FontRuns src)
	{
		runs.clear();
		for (FontRun run : src.runs)
			runs.add(new FontRun(run.m_font, run.m_iPos));
	}

	public void clear()
	{
		runs.clear();
	}

	public boolean isEmpty()
	{
		return runs.isEmpty();
	}

	public int getNumFonts()
	{
		return runs.size();
	}

	public Font getFont(int index)
	{
		return runs.get(index).m_font;
	}

	/** where run index starts */
	public int getFontPos(int index)
	{
		return runs.get(index).m_iPos;
	}

	public void setFont(int index, Font font)
	{
		runs.get(index).m_font = font;
	}

	/**
	 * Adds a run starting at pos (replacing the font of a run that starts there).
	 */
	public void addFont(Font font, int pos)
	{
		int i = 0;
		while (i < runs.size() && runs.get(i).m_iPos < pos)
			i++;
		if (i < runs.size() && runs.get(i).m_iPos == pos)
			runs.get(i).m_font = font;
		else
			runs.add(i, new FontRun(font, pos));
	}

	/**
	 * The index of the run that holds character pos (0 for an empty list).
	 */
	public int findFontForPos(int pos)
	{
		int index = 0;
		for (int i = 0; i < runs.size(); i++)
		{
			if (runs.get(i).m_iPos <= pos)
				index = i;
			else
				break;
		}
		return index;
	}

	/**
	 * One font for the whole text; returns whether anything changed.
	 */
	public boolean setFont(Font font)
	{
		if (runs.size() == 1 && runs.get(0).m_iPos == 0 && font.equals(runs.get(0).m_font))
			return false;
		runs.clear();
		runs.add(new FontRun(font, 0));
		return true;
	}

	/**
	 * Runs from the fonts and their start positions; returns whether anything changed.
	 */
	public boolean setFonts(Font[] fonts, int[] positions)
	{
		FontRuns old = new FontRuns(this);
		runs.clear();
		for (int i = 0; i < fonts.length && i < positions.length; i++)
			addFont(fonts[i], positions[i]);
		return !equals(old);
	}

	/**
	 * Gives characters start..start+length-1 of a text of textLength characters the font, keeping
	 * the fonts around them.
	 */
	public void setFont(Font font, int start, int length, int textLength)
	{
		if (runs.isEmpty())
			runs.add(new FontRun(font, 0));
		int end = Math.min(start + length, textLength);
		if (start >= end)
			return;
		// the font that continues after the range
		Font after = getFont(findFontForPos(end));
		// drop the runs that start inside the range
		for (int i = runs.size(); i-- > 0;)
		{
			int pos = runs.get(i).m_iPos;
			if (pos >= start && pos < end)
				runs.remove(i);
		}
		addFont(font, start);
		if (end < textLength)
		{
			boolean hasRunAtEnd = false;
			for (FontRun run : runs)
				if (run.m_iPos == end)
					hasRunAtEnd = true;
			if (!hasRunAtEnd)
				addFont(after, end);
		}
		if (runs.get(0).m_iPos != 0)
			runs.add(0, new FontRun(font, 0));
	}

	/**
	 * Joins neighbouring runs with equal fonts.
	 */
	public void cleanup()
	{
		for (int i = runs.size() - 1; i > 0; i--)
		{
			Font a = runs.get(i - 1).m_font, b = runs.get(i).m_font;
			if (a == b || (a != null && a.equals(b)))
				runs.remove(i);
		}
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof FontRuns))
			return false;
		FontRuns o = (FontRuns) other;
		if (o.runs.size() != runs.size())
			return false;
		for (int i = 0; i < runs.size(); i++)
		{
			FontRun a = runs.get(i), b = o.runs.get(i);
			if (a.m_iPos != b.m_iPos || !(a.m_font == b.m_font || (a.m_font != null && a.m_font.equals(b.m_font))))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return runs.size();
	}
}
