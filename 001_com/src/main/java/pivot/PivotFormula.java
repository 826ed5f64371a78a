package pivot;

import com.mirafen.ss.Formula;

/**
 * A formula of a calculated field or item, with the names of fields and items it refers to. The
 * names are kept beside the formula, whose tokens refer to them by index.
 */
public abstract class PivotFormula
{
	private Formula formula;
	private Name.Array names;

	protected PivotFormula(Formula formula, Name.Array names)
	{
		this.formula = formula;
		this.names = names;
	}

	public Formula getFormula()
	{
		return formula;
	}

	public Name.Array getTokens()
	{
		return names;
	}

	public int getNameCount()
	{
		return names == null ? 0 : names.getSize();
	}

	public Name getName(int index)
	{
		return names.get(index);
	}

	/** Marks the formula as in use, so that what it refers to is kept when the book is saved. */
	void markUsed()
	{
		if (formula != null)
		{
			formula.setUsed();
		}
	}

	/** Lets go of the formula and its names. */
	/**
	 * The formula as text, with its names written as the parser's pivot range shows them (a
	 * calculated item's or a calculated field's formula alike).
	 */
	protected com.mirafen.util.CharBuffer toText(PtSource parser, com.mirafen.util.LocaleSettings settings)
	{
		parser.setTokens(getTokens());
		return parser.getWorkbook().getCalcEngine().unparse(getFormula(), parser.getWorkbook(), parser,
				settings);
	}

	protected void release()
	{
		formula = null;
		if (names != null)
		{
			names.clear();
		}
	}
}
