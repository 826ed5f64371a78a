package formula;

import com.mirafen.ss.Book;
import com.mirafen.ss.BookCache;
import com.mirafen.ss.Cell;
import com.mirafen.ss.CellArray;
import com.mirafen.ss.Sheet;

/**
 * Walks the formula cells of all books of a book cache, book by book, sheet by sheet, row by
 * row. While formulas that belong to no cell are fixed up, the book and sheet it reports can be
 * overridden with the ones those formulas belong to.
 */
class FormulaCellCursor
{
	private final BookCache books;
	private int bookIndex, sheetIndex, row, col;
	private Cell cell;
	private Book bookOverride;
	private Sheet sheetOverride;

	FormulaCellCursor(BookCache books)
	{
		this.books = books;
	}

	/** Moves to the first formula cell; false when there is none. */
	boolean first()
	{
		bookIndex = sheetIndex = row = 0;
		col = -1;
		return next();
	}

	/** Moves to the next formula cell; false after the last one. */
	boolean next()
	{
		cell = null;
		for (; bookIndex < books.getBookCount(); bookIndex++, sheetIndex = 0, row = 0, col = -1)
		{
			Book book = books.getBook(bookIndex);
			for (; sheetIndex < book.getSheetCount(); sheetIndex++, row = 0, col = -1)
			{
				Sheet sheet = book.getSheetImpl(sheetIndex);
				for (; row <= sheet.getRow2(); row++, col = -1)
				{
					CellArray cells = sheet.getRow(row);
					if (cells == null)
						continue;
					while (++col <= cells.getCell2())
					{
						Cell c = cells.getCell(col);
						if (c instanceof FormulaCell)
						{
							cell = c;
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	Cell getCell()
	{
		return cell;
	}

	int getRow()
	{
		return row;
	}

	int getCol()
	{
		return col;
	}

	Book getBook()
	{
		return bookOverride != null ? bookOverride : books.getBook(bookIndex);
	}

	Sheet getSheet()
	{
		return sheetOverride != null ? sheetOverride : getBook().getSheetImpl(sheetIndex);
	}

	int getSheetNumber()
	{
		return getSheet().getSheetNumber();
	}

	void setBookOverride(Book book)
	{
		bookOverride = book;
	}

	void clearBookOverride()
	{
		bookOverride = null;
	}

	void setSheetOverride(Sheet sheet)
	{
		sheetOverride = sheet;
	}

	void clearSheetOverride()
	{
		sheetOverride = null;
	}
}
