package com.mirafen.ss;

import com.mirafen.util.DateTimeValue;

/**
 * The books that are recalculated together (a book and the books it links to), with the change
 * count that marks which cells changed since a formula was last computed.
 */
public class RelatedBooks
{
	public Book[] m_books;
	public boolean m_bNeedsRecalc;
	/** the last change count handed out; cells store it as a 16-bit value */
	public int m_iChangeCount;
	/** the change count at which cells were last cleared */
	public int m_iCellsClearedChangeCount;
	/** scratch value of the date functions */
	public final DateTimeValue buffer = new DateTimeValue();

	public RelatedBooks(Book book)
	{
		m_books = new Book[] { book };
	}

	/**
	 * A new change count for a changed cell; changes make a recalculation due.
	 */
	public int getNewChangeCount()
	{
		m_bNeedsRecalc = true;
		if (++m_iChangeCount >= 65535)
			m_iChangeCount = 1;
		return m_iChangeCount;
	}

	public boolean contains(Book book)
	{
		for (Book b : m_books)
			if (b == book)
				return true;
		return false;
	}

	public void invalidateRecalc()
	{
		m_bNeedsRecalc = true;
	}
}
