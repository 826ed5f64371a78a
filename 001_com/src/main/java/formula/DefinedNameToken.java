/*
 * A formula token that refers to a defined name. Evaluating it pushes the name's formula onto the
 * evaluator; when the name has no formula or is already pending, it falls back to an add-in
 * function with the same text. Cloning goes through copyName, which finds or creates the matching
 * name in the destination book. Equality, hashing, unparsing and writing all use the held
 * DefinedName, and equality compares that object by identity.
 */
package formula;

import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.DefinedName;

public class DefinedNameToken extends Token
{
	public DefinedName m_definedName;

	/** Finds the defined name matching the given one in the copy destination,
		creating it there when it does not exist yet. */
	static DefinedName copyName(
		DefinedName name, com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		// An entire-book copy looks the name up in the destination book by its legacy new index,
		// not by its text.
		if (copyInfo.isCopyEntireBook())
		{
			return copyInfo.getDstBook().getDefinedName(name.getLegacyNewIndex());
		}
		else if (copyInfo.isCopyBetweenSheets())
		{
			String s_name = name.getName();
			Book book = copyInfo.isCopyBetweenBooks()
				? copyInfo.getDstBook() : copyInfo.getDstSheet().m_book;
			// A name scoped to the destination sheet is preferred; only if none exists is a lookup
			// without the sheet tried.
			DefinedName dstName =
				book.findDefinedName(s_name, copyInfo.getDstSheet());
			if (dstName == null) // fall back to a lookup without the sheet
				dstName = book.findDefinedName(s_name);
			if (dstName == null)
			{
				// The local-name flag of copyInfo is restored after the try, even when
				// setDefinedName throws, so creating this name does not change it for later
				// copies.
				boolean bln_savedLocalName = copyInfo.isLocalName();
				try
				{

					book.setDefinedName(null, null, 0, 0, s_name, null,
						book.getGroup().getBasicLocaleInfo(536870912));
					dstName = book.findDefinedName(s_name);

					// setIsLocalName records whether the source name was scoped to the source
					// sheet; only when the call returns true is the new name moved to the
					// destination sheet.
					if (copyInfo.setIsLocalName(name.m_sheet == copyInfo.getSrcSheet()))
						dstName.m_sheet = copyInfo.getDstSheet();
					if (name.m_formula != null)
					{
						// The name's own formula is cloned with the same copy info as the formula
						// being copied.
						dstName.m_formula = name.m_formula.clone(copyInfo);
					}
				}
				catch (CellException e)
				{
				}
				copyInfo.setIsLocalName(bln_savedLocalName);
			}
			return dstName;
		}
		// A copy that stays within one sheet keeps the same DefinedName object.
		return name;
	}

	public Token clone(com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		return new DefinedNameToken(copyName(m_definedName, copyInfo), getToken(), getAttributes());
	}

	public boolean equals(Token token)
	{
		if (!super.equals(token))
			return false;
		DefinedNameToken other = (DefinedNameToken) token;
		// Two tokens are equal only when they hold the same DefinedName instance; equal text alone
		// is not enough.
		return m_definedName == other.m_definedName;
	}

	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		DefinedName definedName = m_definedName;
		if (definedName.getName().equalsIgnoreCase("BoundsCheck.IPM.RAWR.LOAD.ON"))
		{
			int i_debug = 0;
			++i_debug;
		}
		// A pending name is not pushed again. Like a name without a formula, it gets
		// evaluate((short) 5) and then an add-in lookup by the same text.
		if (!evaluator.isDefinedNamePending(definedName) && definedName.getFormula() != null)
			evaluator.pushDefinedName(definedName, evaluator.m_sheet, isValueOperand());
		else
		{
			evaluator.evaluate((short) 5);
			resolveAddin(evaluator, definedName);
		}
	}

	/**
	 * Looks the name up among the add-in functions of the engine's group. Only a hit replaces the
	 * pre-increment value; otherwise the value left by evaluate(5) stays.
	 */
	private void resolveAddin(FormulaEvaluator evaluator, DefinedName definedName)
	{
		FormulaRefFixer engine = evaluator.m_calcEngine;
		com.mirafen.util.ThreadLocale group = engine.m_group;
		SheetFunction addin = SheetFunction.getAddin(FunctionRegistry.getFuncLists(group), definedName.getName(), group);
		if (addin != null)
			evaluator.getPreIncVal().setValue(addin);
	}

	public int getFormulaFlags()
	{
		return 256;
	}

	public int getUnparseParens()
	{
		int i = super.getUnparseParens();
		// a name that requires parens keeps them when its nearest operator is 17
		if (i == 0 && m_next != null && m_definedName != null)
			if (m_definedName.requiresParens())
				if (findNearestOperator() == 17)
					i = 1;
		return i;
	}

	public void hashCode(Formula formula)
	{
		super.hashCode(formula);
		// Folds the name's hash into the formula's running hash, in step with equals, which
		// compares the same name.
		formula.addHash(m_definedName.hashCode());

	}

	public boolean isNameToken()
	{
		return true;
	}

	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
		DefinedName definedName = m_definedName;
		if (definedName.getFormula() != null && !evaluator.isDefinedNamePending(definedName))
			evaluator.pushDefinedName(definedName, evaluator.m_sheet, isValueOperand());
		else if (definedName.getLastChangeCount() > evaluator.m_iMaxChangeCount)
		{
			// Otherwise the highest change count seen is raised to this name's count, and 65535 is
			// replaced by the forced-recalc count.
			evaluator.m_iMaxChangeCount = definedName.getLastChangeCount();

			if (evaluator.m_iMaxChangeCount == 65535)
				evaluator.m_iMaxChangeCount = evaluator.m_iChangeCountForForcedRecalc;
		}
	}

	public boolean needsCopyWithinGroup(com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		// Formula.clone within one engine copies a formula only when a token returns true here, so
		// a name token forces a copy only across books.
		return copyInfo.isCopyBetweenBooks();
	}

	public void setUsed()
	{
		m_definedName.setUsedIndexFlag();
	}

	public DefinedNameToken(DefinedName name, short s, int i_attributes)
	{
		super(s, i_attributes);

		m_definedName = name;

	}

	public void unparse(UnparseState state)
	{
		state.m_bufs[++state.m_iBuf].append(m_definedName.getName());
	}

	public void write(TokenWriter writer)
	{
		writer.putOperandToken(getToken());
		// The index is written one-based, so legacy index 0 is stored as 1. A zero short follows,
		// then putZeros(10) unless noPadding is set.
		writer.putShort(m_definedName.getLegacyNewIndex()+1);
		writer.putShort(0);
		if (!writer.noPadding)
		{
			writer.putZeros(10);
		}
	}
}
