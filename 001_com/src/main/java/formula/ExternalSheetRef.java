/*
 * A cached reference to a span of sheets in a linked book, keyed by the book link and the first
 * and last sheet indexes. Marking it used passes the flag on to the sheets, the whole book or the
 * link's state, depending on firstSheet.
 */
package formula;

public class ExternalSheetRef extends CacheEntry
{
	BookLink book;
	short firstSheet;
	short lastSheet;

	public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext context)
	{
		return new ExternalSheetRef();
	}

	public int compare(com.mirafen.util.BufferKey key)
	{
		ExternalSheetRef other = (ExternalSheetRef) key;
		// Returns only 0 or 1, so this is an equality test, not an ordering; the book link is
		// compared by identity.
		return book == other.book && firstSheet == other.firstSheet
			&& lastSheet == other.lastSheet ? 0 : 1;
	}

	public void copy(com.mirafen.util.BufferKey key, com.mirafen.util.CopyContext context)
	{
		ExternalSheetRef other = (ExternalSheetRef) key;

		this.book = other.book;
		this.firstSheet = other.firstSheet;
		this.lastSheet = other.lastSheet;
	}

	public void checkHit()
	{
		setHit(book.isHit(firstSheet, lastSheet));
	}

	public void setUsedIndexFlag()
	{
		super.setUsedIndexFlag();
		// A non-negative firstSheet marks the first sheet and, for a span, the last sheet; sheets
		// in between are not marked here. A value of -2 marks the whole book, and any other
		// negative value only sets the link's used state.
		if (firstSheet >= 0)
		{
			book.getSupSheet(firstSheet).setUsedIndexFlag();
			if (lastSheet > firstSheet)
				book.getSupSheet(lastSheet).setUsedIndexFlag();
		}
		else if (firstSheet == -2)
			book.setUsedIndexFlag();
		else
			book.state.used = true;
	}

	ExternalSheetRef()
	{
	}

	ExternalSheetRef(BookLink link, int i_first, int i_last)
	{
		this.book = link;
		this.firstSheet = (short) i_first;
		this.lastSheet = (short) i_last;
	}
}
