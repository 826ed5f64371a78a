/*
 * Keeps a list of strings as one char array, with items separated by a single delimiter character
 * and a null array standing for an empty list. Each operation rescans the array: count walks the
 * delimiters and itemStart finds an item's offset. insertAt and removeAt build a fresh array and
 * install it through setChars.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.BufferBase;

class DelimitedText extends BufferBase
{
	char[] chars;
	char delim;

	DelimitedText(char cDelim)
	{
		delim = cDelim;
	}

	/**
	 * The characters are duplicated, so the two lists never share storage.
	 */
	DelimitedText(DelimitedText ob)
	{
		if (ob.chars != null)
		{
			chars = new char[ob.chars.length];
			System.arraycopy(ob.chars, 0, chars, 0, chars.length);
		}
		delim = ob.delim;
	}

	public void clear()
	{
		setChars(null);
	}

	String getItem(int index) throws CellException
	{
		int ix = itemStart(index);
		int cnt = itemLength(ix);
		return new String(chars, ix, cnt);
	}

	// number of characters of the item starting at the given offset
	int itemLength(int ix)
	{
		int ic = ix;
		// Stops at the next delimiter or the array end, so the last item needs no trailing
		// delimiter.
		while (ic < chars.length && chars[ic] != delim)
			ic++;
		return ic - ix;
	}

	// offset in chars where the item with the given index starts
	int itemStart(int ix) throws CellException
	{
		if (chars != null)
		{
			for (int ic = 0; ic < chars.length; ic++)
			{
				if ((ix--) == 0)
					return ic;

				while (ic < chars.length)
				{
					if (chars[ic++] == delim)
						break;
				}

				if (ix == 0)
					return ic;
			}
		}
		// Reached when the array is null or the scan ends without reaching the index.
		throw new CellException((short) 2);
	}

	void append(String item) throws CellException
	{
		insertAt(count(), item);
	}

	void insertAt(int index, String item) throws CellException
	{
		int cItems = count();
		if (index < 0 || index > cItems)
		{
			throwBadArgument();
			return;
		}

		int cChars = (chars == null) ? 0 : chars.length;
		// Appending uses the array end. For example, inserting "x" at 1 in "ab,cd" copies "ab,",
		// adds "x,", then "cd", giving "ab,x,cd". The new length adds one delimiter unless the
		// list was empty.
		int insChars = (index >= cItems) ? cChars : itemStart(index);
		int cnewItem = item.length();
		char[] newChars = new char[cChars + cnewItem + ((cItems <= 0) ? 0 : 1)];

		// start out with first part of list
		int nnew = 0; // the index into newChars.
		if (insChars > 0)
		{
			System.arraycopy(chars, 0, newChars, nnew, insChars);
			nnew += insChars;
		}

		// append delimiter if at end.
		if (index == cItems && cItems > 0)
			newChars[nnew++] = delim;

		// append new item
		item.getChars(0, cnewItem, newChars, nnew);
		nnew += cnewItem;

		// append delimiter if not at end.
		if (index < cItems)
			newChars[nnew++] = delim;

		// append rest of list
		if (cChars > insChars)
		{
			System.arraycopy(chars, insChars, newChars, nnew, cChars - insChars);
		}

		setChars(newChars);
	}

	void removeAt(int index) throws CellException
	{
		int ixStart = itemStart(index);
		int ixEnd = ixStart;
		// Removing the last item also takes its leading delimiter: removing index 1 from "ab,cd"
		// drops ",cd" to leave "ab", while removing index 0 drops "ab,".
		if (index != 0 && index == count() - 1)
			ixStart--;
		while (ixEnd < chars.length && chars[ixEnd++] != delim)
			;

		char[] newChars = new char[chars.length - (ixEnd - ixStart)];
		System.arraycopy(chars, 0, newChars, 0, ixStart);
		System.arraycopy(chars, ixEnd, newChars, ixStart, chars.length - ixEnd);

		setChars(newChars);
	}

	void setAll(String text)
	{
		if (text == null || text.length() == 0)
			clear();
		else
			setChars(text.toCharArray());
	}

	int count()
	{
		int cCount = 0;
		if (chars != null)
		{
			int ic = 0;
			while (ic < chars.length)
			{
				cCount++;
				// A trailing delimiter adds no empty item, so "a,b," counts 2.
				while (ic < chars.length && chars[ic++] != delim)
					;
			}
		}
		return cCount;
	}

	void setChars(char[] newChars)
	{
		chars = newChars;
	}
}
