package com.mirafen.util;

import java.text.CharacterIterator;

/**
 * A CharacterIterator over the text of a CharBuffer, for the platform's break iterators.
 */
public final class CharBufferIterator implements CharacterIterator
{
	private final CharBuffer text;
	private int index;

	public CharBufferIterator(CharBuffer text)
	{
		this.text = text;
	}

	public char first()
	{
		index = 0;
		return current();
	}

	public char last()
	{
		index = Math.max(0, text.m_nLength - 1);
		return current();
	}

	public char current()
	{
		return (index >= 0 && index < text.m_nLength) ? text.m_chars[index] : DONE;
	}

	public char next()
	{
		if (index < text.m_nLength)
		{
			index++;
		}
		return current();
	}

	public char previous()
	{
		if (index == 0)
		{
			return DONE;
		}
		index--;
		return current();
	}

	public char setIndex(int position)
	{
		if (position < 0 || position > text.m_nLength)
		{
			throw new IllegalArgumentException("index " + position);
		}
		index = position;
		return current();
	}

	public int getBeginIndex()
	{
		return 0;
	}

	public int getEndIndex()
	{
		return text.m_nLength;
	}

	public int getIndex()
	{
		return index;
	}

	@Override
	public Object clone()
	{
		CharBufferIterator copy = new CharBufferIterator(text);
		copy.index = index;
		return copy;
	}
}
