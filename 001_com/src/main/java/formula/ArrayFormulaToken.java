package formula;

import com.mirafen.ss.SheetCopyInfo;

/**
 * The head of an array formula: the area of cells the formula is entered in. It marks the
 * formula as an array formula and is skipped by evaluation and unparsing.
 */
public class ArrayFormulaToken extends AreaToken
{
	public ArrayFormulaToken(int row1, int col1, int row2, int col2, int attributes)
	{
		super(row1, col1, row2, col2, false, false, false, false, (short) 1, attributes);
	}

	@Override
	public Token clone(SheetCopyInfo copyInfo)
	{
		return new ArrayFormulaToken(m_iRow1, m_iCol1, m_iRow2, m_iCol2, getAttributes());
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator)
	{
		evaluator.m_calcToken = m_next;
	}

	@Override
	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
	}

	@Override
	public void unparse(UnparseState state)
	{
	}

	/** The array formula marker and the top left cell of the array. */
	@Override
	public void write(TokenWriter out)
	{
		out.putToken(1);
		out.putWord(m_iRow1);
		out.putWord(m_iCol1);
	}

	@Override
	public int getFormulaFlags()
	{
		return 8;
	}
}
