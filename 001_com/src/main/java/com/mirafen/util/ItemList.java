package com.mirafen.util;

import java.util.ArrayList;

/**
 * A custom list of the auto fill (day names, month names, ...): the list as it is written, its
 * items separated by the locale's list separator, and the items themselves. Items match cell text
 * without regard to case, by the weights of the collation table.
 */
public class ItemList extends BufferBase
{
	/** The list as written, separators included. */
	public char[] m_items = new char[0];

	private CollationWeightTable table;
	private CharToken separator;
	private String[] items = new String[0];

	public ItemList(CollationWeightTable table, CharToken separator)
	{
		this.table = table;
		this.separator = separator;
	}

	protected ItemList(ItemList src, CopyContext context)
	{
		this(src.table, src.separator);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		ItemList src = (ItemList) source;
		table = src.table;
		separator = src.separator;
		m_items = src.m_items.clone();
		items = src.items.clone();
	}

	/** Takes the list as written; empty items are dropped. */
	public void setItems(String list)
	{
		m_items = list.toCharArray();
		ArrayList<String> parsed = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i <= m_items.length; i++)
		{
			if (i == m_items.length || m_items[i] == separator.m_ch)
			{
				String item = list.substring(start, i).trim();
				if (item.length() > 0)
					parsed.add(item);
				start = i + 1;
			}
		}
		items = parsed.toArray(new String[parsed.size()]);
	}

	public int getNrItems()
	{
		return items.length;
	}

	public String getItem(int index)
	{
		return items[index];
	}

	/** True when text is the item at index, case aside. */
	public boolean equalsItem(CharSequence text, int index)
	{
		String item = items[index];
		if (text == null || text.length() != item.length())
			return false;
		for (int i = 0; i < item.length(); i++)
			if (table.getParseWeight(text.charAt(i)) != table.getParseWeight(item.charAt(i)))
				return false;
		return true;
	}
}
