package pivot;

import com.mirafen.ss.Book;

/**
 * One edit made through the public pivot view. It is opened before the change with what the
 * change touches (one pivot table, or the book's pivot group when a shared cache changes), begun
 * once the change is made and ended when the caller has what it asked for; ending it marks the
 * book modified. A scope that is never begun (the change failed) leaves the book as it was.
 */
final class UndoScope
{
	private final Object target;
	private final Book book;
	private boolean begun;
	private boolean ended;

	private UndoScope(Object target, Book book)
	{
		this.target = target;
		this.book = book;
	}

	static UndoScope open(PivotRangeImpl range, Book book)
	{
		return new UndoScope(range, book);
	}

	static UndoScope open(PivotGroup group, Book book)
	{
		return new UndoScope(group, book);
	}

	/** What the edit changed: a PivotRangeImpl or a PivotGroup. */
	Object getTarget()
	{
		return target;
	}

	void begin()
	{
		begun = true;
	}

	void end()
	{
		if (begun && !ended)
		{
			ended = true;
			book.modified(true);
		}
	}
}
