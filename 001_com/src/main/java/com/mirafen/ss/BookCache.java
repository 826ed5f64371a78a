package com.mirafen.ss;

import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.WeightCursor;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the books of one group share: the calc engine (so that formulas can link between them),
 * the list of open books and the cut/copy clipboard.
 */
public class BookCache
{
	private static final Map<ThreadLocale, BookCache> caches = new WeakHashMap<ThreadLocale, BookCache>();

	public final FormulaEvaluator calcEngine;
	public final Clipboard clipboard = new Clipboard();
	private final ArrayList<Book> books = new ArrayList<Book>();
	private final SheetCopyInfo nullCopyInfo = new SheetCopyInfo();

	BookCache(ThreadLocale group)
	{
		formula.FormulaRefFixer engine = new formula.FormulaRefFixer();
		engine.init(this, group);
		calcEngine = engine;
	}

	/**
	 * The cache of the group, made on first use.
	 */
	public static BookCache forGroup(ThreadLocale group)
	{
		synchronized (caches)
		{
			BookCache cache = caches.get(group);
			if (cache == null)
			{
				cache = new BookCache(group);
				caches.put(group, cache);
			}
			return cache;
		}
	}

	public final FormulaEvaluator getCalcEngine()
	{
		return calcEngine;
	}

	public final CopyContext getNullCopyInfo()
	{
		return nullCopyInfo;
	}

	public void add(Book book)
	{
		if (!books.contains(book))
		{
			books.add(book);
			calcEngine.invalidateSupBooks();
		}
	}

	public void remove(Book book)
	{
		if (books.remove(book))
			calcEngine.invalidateSupBooks();
		if (clipboard.getSheet() != null && clipboard.getSheet().m_book == book)
			clipboard.clear();
	}

	public boolean contains(Book book)
	{
		return books.contains(book);
	}

	public int getBookCount()
	{
		return books.size();
	}

	public Book getBook(int index)
	{
		return books.get(index);
	}

	/**
	 * The open book whose name is the text at the cursor (as in [Book1.xls]Sheet1!A1), or null.
	 */
	public Book findBook(WeightCursor name)
	{
		String text = name.toString();
		for (Book book : books)
		{
			if (book.getName().equalsIgnoreCase(text))
				return book;
		}
		return null;
	}

	/**
	 * The cells cut or copied for a later paste: the source sheet and area, and whether it was a
	 * cut (mode 2) or a copy (mode 1); mode 0 is empty.
	 */
	public static class Clipboard
	{
		private Sheet sheet;
		private TArea area;
		private int mode;
		private SSView sourceView;

		public void set(Sheet sheet, TArea area, boolean cut)
		{
			this.sheet = sheet;
			this.area = area;
			this.mode = cut ? 2 : 1;
		}

		public boolean hasData()
		{
			return mode != 0 && sheet != null;
		}

		public int getMode()
		{
			return mode;
		}

		public boolean isCut()
		{
			return mode == 2;
		}

		public Sheet getSheet()
		{
			return sheet;
		}

		public TAreaConst getArea()
		{
			return area;
		}

		public SSView getSourceView()
		{
			return sourceView;
		}

		public void setSourceView(SSView view)
		{
			sourceView = view;
		}

		public void clear()
		{
			sheet = null;
			area = null;
			mode = 0;
			sourceView = null;
		}
	}
}
