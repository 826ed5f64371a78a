package formula;

import java.util.ArrayList;
import java.util.List;

import com.mirafen.mvc.UndoableEdit;
import com.mirafen.ss.Book;
import com.mirafen.ss.Cell;
import com.mirafen.ss.CellArray;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.MultiAreaRange;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.StepUndoableEdit;

/**
 * Undo of the formula changes an edit makes (references fixed up when cells move, sheets are
 * renamed ...): the formulas of the book's cells and defined names are saved before, put back
 * on undo, and the changed ones put in again on redo. saveStep and rollbackStep do the same for
 * one step of a longer edit.
 */
class UndoableFormulaEdit implements StepUndoableEdit
{
	private final Book book;
	private List<Object[]> saved;
	private List<Object[]> changed;
	private UndoableEdit secondary;

	static StepUndoableEdit getBookEdit(Book book)
	{
		return new UndoableFormulaEdit(book);
	}

	/** The formulas of the whole book are saved, which holds those of the range's sheets. */
	static StepUndoableEdit getSheetEdit(Book book, MultiAreaRange range)
	{
		return new UndoableFormulaEdit(book);
	}

	private UndoableFormulaEdit(Book book)
	{
		this.book = book;
		saved = capture();
	}

	/** (holder, formula) for every formula cell and defined name of the book. */
	private List<Object[]> capture()
	{
		List<Object[]> list = new ArrayList<>();
		for (int s = 0; s < book.getSheetCount(); s++)
		{
			Sheet sheet = book.getSheetImpl(s);
			for (int r = 0; r <= sheet.getRow2(); r++)
			{
				CellArray row = sheet.getRow(r);
				if (row == null)
					continue;
				for (int c = 0; c <= row.getCell2(); c++)
				{
					Cell cell = row.getCell(c);
					if (cell instanceof FormulaCell)
						list.add(new Object[] { cell, ((FormulaCell) cell).m_formula });
				}
			}
		}
		for (int i = 0; i < book.getDefinedNameCount(); i++)
		{
			DefinedName name = book.getDefinedName(i);
			list.add(new Object[] { name, name.m_formula });
		}
		return list;
	}

	private static void restore(List<Object[]> list)
	{
		if (list == null)
			return;
		for (Object[] entry : list)
		{
			if (entry[0] instanceof FormulaCell)
				((FormulaCell) entry[0]).m_formula = (Formula) entry[1];
			else
				((DefinedName) entry[0]).m_formula = (com.mirafen.ss.Formula) entry[1];
		}
	}

	public void saveStep()
	{
		saved = capture();
	}

	public void rollbackStep()
	{
		restore(saved);
	}

	public void cleanupAfterSwapError()
	{
		restore(saved);
	}

	public void undo()
	{
		changed = capture();
		restore(saved);
		if (secondary != null)
			secondary.undo();
		book.getCalcEngine().invalidateRecalc(book);
	}

	public void redo()
	{
		restore(changed);
		if (secondary != null)
			secondary.redo();
		book.getCalcEngine().invalidateRecalc(book);
	}

	public void die()
	{
		saved = changed = null;
		if (secondary != null)
			secondary.die();
	}

	public String getPresentationName()
	{
		return secondary != null ? secondary.getPresentationName() : "";
	}

	public void setSecondaryUndo(UndoableEdit secondaryEdit)
	{
		secondary = secondaryEdit;
	}

	public UndoableEdit getSecondaryUndo()
	{
		return secondary;
	}
}
