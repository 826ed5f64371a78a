package com.mirafen.util;

/**
 * A fixed string together with its parse weights in a locale's weight table, for matching it
 * against text without regard to case.
 */
public class CharArrayView
{
	public final char[] m_chars;
	public final short[] m_weights;

	public CharArrayView(CollationWeightTable weightTable, String text)
	{
		if (text == null)
		{
			text = "";
		}
		m_chars = text.toCharArray();
		m_weights = new short[m_chars.length];
		for (int i = 0; i < m_chars.length; i++)
		{
			m_weights[i] = (weightTable != null) ? weightTable.getParseWeight(m_chars[i]) : (short) m_chars[i];
		}
	}

	public CharArrayView(ThreadLocale threadLocale, String text)
	{
		this(CollationWeightTable.getWeightTable(threadLocale), text);
	}

	public int length()
	{
		return m_chars.length;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		return (o instanceof CharArrayView) && java.util.Arrays.equals(m_weights, ((CharArrayView) o).m_weights);
	}

	@Override
	public int hashCode()
	{
		return java.util.Arrays.hashCode(m_weights);
	}

	@Override
	public String toString()
	{
		return new String(m_chars);
	}
}
