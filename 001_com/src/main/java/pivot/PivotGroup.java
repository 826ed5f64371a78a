package pivot;

import com.mirafen.ss.Book;
import com.mirafen.ss.Sheet;

/**
 * The pivot tables of one book. Edits that change what several tables share (a cache's fields or
 * calculated items) are scoped on the group rather than on one table, and before the book is
 * written the group renumbers the fields of every table and cache by position.
 */
public class PivotGroup
{
	private final Book book;

	public PivotGroup(Book book)
	{
		this.book = book;
	}

	public Book getBook()
	{
		return book;
	}

	/**
	 * Sets the new index of every field of every pivot table and of the caches they use to its
	 * position, so that the indexes written to the file are the positions.
	 */
	public void resetIndexes()
	{
		for (int s = 0; s < book.getSheetCount(); s++)
		{
			Sheet sheet = book.getSheet(s);
			for (int i = 0; i < sheet.getPivotRangeCount(); i++)
			{
				PivotRangeImpl range = sheet.getPivotRangeImpl(i);
				range.renumberFields();
				if (range.getCache() != null)
					range.getCache().resetIndexing();
			}
		}
	}
}
