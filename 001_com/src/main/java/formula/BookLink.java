package formula;

import com.mirafen.ss.Book;
import com.mirafen.util.Array;
import com.mirafen.util.IndexedTable;
import com.mirafen.util.ThreadLocale;

/**
 * A book that formulas refer to (an entry of the calc engine's table of linked books): the book
 * itself when it is open, its name, its sheets (by name, as extern sheet references count them)
 * and the names used from it. The books whose formulas refer to it are kept so that they are
 * recalculated with it. An add-in link stands for the add-in functions instead of a book.
 */
class BookLink extends CacheEntry
{
	final FormulaRefFixer calcEngine;
	/** The linked book, null while it is not open. */
	Book linkedBook;
	boolean isAddIn;
	/** Set once loading the class an add-in name names has been tried. */
	boolean addinLoadTried;
	/** External names (NameEntry) used from the linked book. */
	IndexedTable names = new IndexedTable(NameEntry.class);
	/** The linked book's sheets (SupSheet). */
	IndexedTable supSheets = new IndexedTable(SupSheet.class);
	/** Used as a book without a sheet range (extern sheet references with no valid sheet). */
	final State state = new State();
	private String name = "";
	/** The books whose formulas refer to this link. */
	private final Array books = new Array(Book.class);

	static final class State
	{
		boolean used;
	}

	BookLink(FormulaRefFixer calcEngine)
	{
		this.calcEngine = calcEngine;
	}

	public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext context)
	{
		return new BookLink(calcEngine);
	}

	public void copy(com.mirafen.util.BufferKey key, com.mirafen.util.CopyContext context)
	{
		BookLink other = (BookLink) key;
		linkedBook = other.linkedBook;
		isAddIn = other.isAddIn;
		name = other.name;
		for (int i = 0; i < other.supSheets.getSize(); i++)
			supSheets.add(new SupSheet(calcEngine, other.getSupSheet(i).name));
		for (int i = 0; i < other.names.getSize(); i++)
			names.add(((NameEntry) other.names.getObject(i)).newInstance(context));
		for (int i = 0; i < other.getBookCount(); i++)
			addBook(other.getBook(i));
	}

	/** Links are the same when they link the same open book, else the same name and kind. */
	public int compare(com.mirafen.util.BufferKey key)
	{
		BookLink other = (BookLink) key;
		return matches(other.linkedBook, other.isAddIn, other.name) ? 0 : 1;
	}

	/** True when this link stands for book, or (with no book) for the book or add-in named name. */
	boolean matches(Book book, boolean addIn, String name)
	{
		if (isAddIn != addIn)
			return false;
		if (book != null || linkedBook != null)
			return book == linkedBook;
		return name != null && calcEngine.m_group.equalsIgnoreCase(this.name, name);
	}

	String getName()
	{
		return name;
	}

	void setName(String name)
	{
		this.name = name != null ? name : "";
	}

	/** A name given as an address (scheme://...) rather than a file path. */
	boolean isURL()
	{
		int colon = name.indexOf("://");
		return colon > 1 && name.substring(0, colon).chars().allMatch(Character::isLetter);
	}

	/** Adds a book that refers to this link; false when it was listed already. */
	boolean addBook(Book book)
	{
		if (book == null || books.contains(book))
			return false;
		books.add(book);
		return true;
	}

	void removeBook(Book book)
	{
		books.remove(book);
	}

	int getBookCount()
	{
		return books.getSize();
	}

	Book getBook(int i)
	{
		return (Book) books.getObject(i);
	}

	int getSupSheetCount()
	{
		return supSheets.getSize();
	}

	/** The sheet at index, null when there is none. */
	SupSheet getSupSheet(int index)
	{
		return index >= 0 && index < supSheets.getSize() ? (SupSheet) supSheets.getObject(index) : null;
	}

	/** The index of the sheet named name, which is added when the link does not list it yet. */
	int getSupSheetIndex(String name)
	{
		SupSheet sheet = new SupSheet(calcEngine, name);
		int index = supSheets.findEqual(sheet);
		if (index < 0)
			index = supSheets.add(sheet);
		return index;
	}

	int getNameCount()
	{
		return names.getSize();
	}

	NameEntry getNameEntry(int index)
	{
		return (NameEntry) names.getObject(index);
	}

	/** The entry of the name (on the sheet sheetIndex, -1 for a book-level name), added if new. */
	NameEntry getNameEntry(ThreadLocale group, String name, int sheetIndex)
	{
		NameEntry entry = new NameEntry(calcEngine);
		entry.define(group, name, sheetIndex, sheetIndex >= 0, this);
		return (NameEntry) names.makeNew(entry);
	}

	/** True when the link, or one of the sheets first to last, refers to something being changed. */
	boolean isHit(short first, short last)
	{
		if (isHit())
			return true;
		for (int i = first; i >= 0 && i <= last; i++)
		{
			SupSheet sheet = getSupSheet(i);
			if (sheet != null && sheet.isHit())
				return true;
		}
		return false;
	}

	/**
	 * Brings the link up to date with the linked book: its sheets are listed by name (sheets
	 * that extern references already count keep their place) and the names are looked up again.
	 */
	void update(ThreadLocale group)
	{
		if (linkedBook == null || isAddIn)
			return;
		setName(linkedBook.getName());
		for (int i = 0; i < linkedBook.getSheetCount(); i++)
			getSupSheetIndex(linkedBook.getSheetImpl(i).getName());
		for (int i = 0; i < names.getSize(); i++)
			getNameEntry(i).resolve(group, this, false);
	}
}
