package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleSettings;

/**
 * A defined name of a book: its text, its scope (a sheet, or the whole book when m_sheet is
 * null), its formula, and the value the calc engine caches for it with the change counts that
 * tell when that value is stale.
 */
public class DefinedName extends formula.CacheEntry implements FormulaHolder
{
	public Book m_book;
	public Sheet m_sheet;
	private String name = "";
	public Formula m_formula;
	public CalcResult m_value;
	public boolean m_bHidden, m_bFunction, m_bVBasic, m_bMacro, m_bComplex, m_bBuiltIn, m_bProc;
	public int m_nFunctionGroup;
	/** marks names that a sheet copy removed */
	public boolean dirty;
	private char lastChangeCount = '\uffff';
	private char lastChangeCountChecked;

	public DefinedName(Book book)
	{
		m_book = book;
		m_value = book.getCalcEngine().getValue();
	}

	protected DefinedName(DefinedName src, CopyContext context)
	{
		this((Book) Helpers.getDstCopy(src.m_book, context));
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		DefinedName src = (DefinedName) source;
		name = src.name;
		m_sheet = src.m_sheet == null ? null : (Sheet) Helpers.getDstCopy(src.m_sheet, context);
		m_formula = src.m_formula == null ? null
				: (context instanceof SheetCopyInfo ? src.m_formula.clone((SheetCopyInfo) context) : src.m_formula);
		m_bHidden = src.m_bHidden;
		m_bFunction = src.m_bFunction;
		m_bVBasic = src.m_bVBasic;
		m_bMacro = src.m_bMacro;
		m_bComplex = src.m_bComplex;
		m_bBuiltIn = src.m_bBuiltIn;
		m_bProc = src.m_bProc;
		m_nFunctionGroup = src.m_nFunctionGroup;
		lastChangeCount = '\uffff';
	}

	public Book getBook()
	{
		return m_book;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Formula getFormula()
	{
		return m_formula;
	}

	/**
	 * Sets the definition; the cached value is stale from now on.
	 */
	public void setFormula(Formula formula)
	{
		m_formula = formula;
		lastChangeCount = '\uffff';
		lastChangeCountChecked = 0;
	}

	public Formula swapFormula(Formula formula)
	{
		Formula old = m_formula;
		setFormula(formula);
		return old;
	}

	/**
	 * The definition as formula text (without =) relative to row, col.
	 */
	public String getFormula(Book book, int row, int col, LocaleSettings locale)
	{
		if (m_formula == null)
			return "";
		Sheet sheet = m_sheet != null ? m_sheet : book.getSheet(0);
		CharBuffer text = book.getCalcEngine().unparse(m_formula, book, sheet, row, col, locale);
		return text == null ? "" : text.toString();
	}

	/**
	 * The name that a formula on sheet means by this name's text: the sheet-level one when the
	 * sheet has it, else the book-level one.
	 */
	public DefinedName getBestDefinedName(Sheet sheet)
	{
		DefinedName best = m_book.findBestDefinedName(name, sheet);
		return best != null ? best : this;
	}

	/**
	 * Whether the definition must be put in parentheses when a formula shows it in place: it has
	 * an operator outside parentheses, quotes and brackets.
	 */
	public boolean requiresParens()
	{
		String text = getFormula(m_book, 0, 0, m_book.getGroup().getBasicLocaleInfo());
		int depth = 0;
		boolean quoted = false, apostrophe = false;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (ch == '"' && !apostrophe)
				quoted = !quoted;
			else if (ch == '\'' && !quoted)
				apostrophe = !apostrophe;
			else if (quoted || apostrophe)
				continue;
			else if (ch == '(' || ch == '{' || ch == '[')
				depth++;
			else if (ch == ')' || ch == '}' || ch == ']')
				depth--;
			else if (depth == 0 && i > 0 && "+-*/^&=<> ,%".indexOf(ch) >= 0)
				return true;
		}
		return false;
	}

	public boolean hasChangeCount()
	{
		return true;
	}

	public int getLastChangeCount()
	{
		return lastChangeCount;
	}

	public void setLastChangeCount(int count)
	{
		lastChangeCount = (char) count;
	}

	public void setLastChangeCount(char count)
	{
		lastChangeCount = count;
	}

	public int getLastChangeCountChecked()
	{
		return lastChangeCountChecked;
	}

	public void setLastChangeCountChecked(char count)
	{
		lastChangeCountChecked = count;
	}

	public boolean isHidden()
	{
		return m_bHidden;
	}

	public void setHidden(boolean hidden)
	{
		m_bHidden = hidden;
	}

	public void setFunction(boolean function)
	{
		m_bFunction = function;
	}

	public void setFunctionGroup(int group)
	{
		m_nFunctionGroup = group;
	}

	public void setProc(boolean proc)
	{
		m_bProc = proc;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
