/*
 * A parsed formula held as a singly linked list of tokens starting at m_firstToken, with flag bits
 * combined from its tokens and a lazily cached hash. The calc engine's pool keys formulas by
 * hashCode and matches. clone therefore shares this instance when no token needs copying, and
 * otherwise interns a deep copy made by copy. Because the pool depends on the hash, a change to
 * the tokens must take the formula out of the pool, reset m_iHash to 0 and add it back, as
 * setArrayRange does. getRange, getName and get3dSheet answer only for formulas of exactly one
 * token.
 */
package formula;

import com.mirafen.ss.DefinedName;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;

public class Formula extends OperandInfo implements com.mirafen.ss.Formula
{
	public Token	m_firstToken;
	public int		m_iFlags;
	public Formula	m_next;
	public int		m_iHash; // cached hash, 0 until computed

	public com.mirafen.ss.Formula clone(com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		// A null copy info returns this same instance.
		if (copyInfo.isNullCopyInfo())
			return this;
		if (!copyInfo.isCopyBetweenCalcEngines())
		{
			Token token = m_firstToken;
			// The loop dereferences m_firstToken at once, so the token list must not be empty.
			do
			{
				if (token.needsCopyWithinGroup(copyInfo))
				{
					return ((FormulaRefFixer) copyInfo.getDstBook().getCalcEngine()).internFormula(copyWith(copyInfo));
				}
			}
			while ( (token = token.m_next) != null);
			return this; // no token needs a copy, so this instance is shared
		}
		else
		{
			// Across calc engines the formula is always copied and interned in the destination
			// book's engine.
			return ((FormulaRefFixer) copyInfo.getDstBook().getCalcEngine()).internFormula(copyWith(copyInfo));
		}
	}

	public boolean equals(com.mirafen.util.BufferKey key)
	{
		return matches( (Formula) key);
	}

	/** Returns true if formula is a single reference or area and sets area to
		it; relative parts are offset from the current values of area. */
	public boolean getRange(TArea area)
	{
		if (m_firstToken == null || m_firstToken.m_next != null)
			return false;

		switch (m_firstToken.getBaseToken())
		{
			case 36:
			case 58:

				// Relative offsets are added and masked to 20 bits for rows and 14 bits for
				// columns, so they wrap. For example, row 10 with offset 0xffffe gives (10 +
				// 1048574) & 0xfffff = 8, a move of two rows up.
				if (m_firstToken.isRow1Relative())
				{
					int iRow = m_firstToken.getRow1();
					area.setRow1( (area.getRow1() + iRow) & 0xfffff);
					area.setRow2( (area.getRow2() + iRow) & 0xfffff);
				}
				else
				{
					// An absolute single cell collapses the area to that one cell and drops its
					// previous size.
					area.setRow1(m_firstToken.getRow1());
					area.setRow2(m_firstToken.getRow1());
				}
				if (m_firstToken.isCol1Relative())
				{
					int iCol = m_firstToken.getCol1();
					area.setCol1( (area.getCol1() + iCol) & 0x3fff);
					area.setCol2( (area.getCol2() + iCol) & 0x3fff);
				}
				else
				{
					area.setCol1(m_firstToken.getCol1());
					area.setCol2(m_firstToken.getCol1());
				}
				return true;

			case 37:
			case 59:
			{
				// Each of the four edges is set on its own, so an area may mix relative and
				// absolute corners.
				if (m_firstToken.isRow1Relative())
					area.setRow1( (area.getRow1() + m_firstToken.getRow1()) & 0xfffff);
				else
					area.setRow1(m_firstToken.getRow1());

				if (m_firstToken.isCol1Relative())
					area.setCol1( (area.getCol1() + m_firstToken.getCol1()) & 0x3fff);
				else
					area.setCol1(m_firstToken.getCol1());

				if (m_firstToken.isRow2Relative())
					area.setRow2( (area.getRow2() + m_firstToken.getRow2()) & 0xfffff);
				else
					area.setRow2(m_firstToken.getRow2());

				if (m_firstToken.isCol2Relative())
					area.setCol2( (area.getCol2() + m_firstToken.getCol2()) & 0x3fff);
				else
					area.setCol2(m_firstToken.getCol2());
			}
			return true;

		}
		return false;
	}

	public DefinedName getName()
	{
		if (m_firstToken == null || m_firstToken.m_next != null)
			return null;

		switch (m_firstToken.getBaseToken())
		{
			case 35:
				return ( (DefinedNameToken) m_firstToken).m_definedName;
			case 57:
				return ( (ExternalNameToken) m_firstToken).m_definedName;
		}
		return null;
	}

	public Sheet get3dSheet()
	{
		if (m_firstToken == null || m_firstToken.m_next != null)
			return null;

		switch (m_firstToken.getBaseToken())
		{
			case 57:
			case 58:
			case 59:
			{
				ExternalSheetRef sheetRef = m_firstToken.getSheetRef();
				// Returns null when the link has no loaded book. For a 3D span, only the first
				// sheet is returned.
				if (sheetRef.book.linkedBook != null)
					return sheetRef.book.linkedBook.getSheetImpl(sheetRef.firstSheet);
			}
			break;
		}
		return null;
	}

	public int hashCode()
	{
		// Zero means not yet computed, so a formula whose hash really is 0 is rehashed on every
		// call. Each token folds itself into m_iHash through addHash.
		if (m_iHash == 0)
		{
			Token token = m_firstToken;
			do
				token.hashCode(this);
			while ( (token = token.m_next) != null);
		}
		return m_iHash;
	}

	public final void addHash(int hash)
	{
		// Starting from 0, adding 5 and then 7 gives 5 and then 5 * 43 + 7 = 222, so token order
		// changes the result.
		m_iHash = m_iHash * 43 + hash;
	}

	public final boolean hasSubtotal()
	{
		return (m_iFlags & 4) != 0;
	}

	public final boolean isAlwaysCalc()
	{
		return (m_iFlags & 1) != 0;
	}

	public final boolean isNoSharedFormulas()
	{
		return (m_iFlags & 0x40000) != 0;
	}

	public final boolean isPositional()
	{
		return (m_iFlags & 2) != 0;
	}
	public final boolean isArrayFormula()
	{
		return (m_iFlags & 8) != 0;
	}

	public final boolean isConstant()
	{
		// Constant means that none of the bits in 0x1f1 is set, and that mask includes the
		// always-calc bit 1.
		return (m_iFlags & 0x1f1) == 0;
	}
	public final boolean isHyperlink()
	{
		return (m_iFlags & 0x8000) != 0;
	}

	/** Moves the array range; the formula is taken out of the pool while its
		hash changes and put back afterwards. */
	public void setArrayRange(com.mirafen.ss.FormulaEvaluator calcEngine, int i_row1, int i_col1, int i_row2, int i_col2)
	{
		FormulaRefFixer engine = (FormulaRefFixer) calcEngine;
		// remove reports whether the formula was pooled, and only a formula that was pooled is
		// added back afterwards.
		boolean bln_wasPooled = engine.formulaPool.remove(this);
		if (!(m_firstToken instanceof ArrayFormulaToken))
		{
			// a formula parsed from text and entered in an array of cells gets the array head
			Token head = new ArrayFormulaToken(0, 0, 0, 0, 0);
			head.m_next = m_firstToken;
			m_firstToken = head;
			// Flags are recombined so the new head's flags join those of the existing tokens.
			recomputeFlags();
		}
		// The cast relies on ArrayFormulaToken being an AreaToken.
		AreaToken areaToken = (AreaToken) m_firstToken;
		areaToken.m_iRow1 = i_row1;
		areaToken.m_iCol1 = (short) i_col1;
		areaToken.m_iRow2 = i_row2;
		areaToken.m_iCol2 = (short) i_col2;
		// Resetting the hash makes hashCode recompute it from the new range before the formula is
		// pooled again.
		m_iHash = 0;
		if (bln_wasPooled)
			engine.formulaPool.add(this);
	}

	public void markUsedDataExtensions(com.mirafen.ss.FormulaEvaluator calcEngine, com.mirafen.ss.TokenParser parser, int i_row, int i_col)
	{
		for (Token token = m_firstToken; token != null; token = token.m_next)
		{
			switch (token.getBaseToken())
			{
				// Only tokens whose base token is 2688 are marked.
				case 2688:
					token.setUsed();
					break;
			}
		}
	}

	public void setUsed()
	{
		// Every visit marks the tokens: only pooled formulas are reset to unused before a visit,
		// so a formula outside the pool would otherwise never mark what it refers to.
		super.setUsed();
		for (Token token = m_firstToken; token != null; token = token.m_next)
			token.setUsed();
	}

	public String toString()
	{
		return super.toString();
	}

	public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext context)
	{
		return new Formula();
	}

	Formula copyWith(com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		Formula formula = new Formula();
		formula.copy(this, copyInfo);
		return formula;
	}

	public void copy(com.mirafen.util.BufferKey key, com.mirafen.util.CopyContext context)
	{
		Formula source = (Formula) key;
		com.mirafen.ss.SheetCopyInfo copyInfo = (com.mirafen.ss.SheetCopyInfo) context;
		Token token_src = source.m_firstToken;
		// Tokens are cloned in order and linked behind token_dst. After each clone, every token
		// already copied gets replaceToken, so a token that points at a later source token is
		// redirected to that token's clone.
		m_firstToken = token_src.clone(copyInfo);
		Token token_dst = m_firstToken;
		while ( (token_src = token_src.m_next) != null)
		{
			Token token_new = token_src.clone(copyInfo);
			// let the cloned tokens refer to the clone instead of the source token
			for (Token t_i = m_firstToken; t_i != null; t_i = t_i.m_next)
				t_i.replaceToken(token_src, token_new);
			token_dst.m_next = token_new;
			token_dst = token_new;
		}
		// setFlags clears bit 0x20000000 of the copied flags.
		setFlags(source.m_iFlags);
	}

	protected int setFlags(int i_flags)
	{
		return m_iFlags = i_flags & 0xdfffffff;
	}

	/** Requires hashCode compute. */
	final boolean matches(Formula other)
	{
		// Flags and hash act as a cheap filter first. Tokens are then compared pair by pair, and
		// lists of different length fail because one side runs out first.
		if (m_iFlags != other.m_iFlags || hashCode() != other.hashCode())
			return false;
		Token token_key = other.m_firstToken;

		for (Token token_i = m_firstToken; token_i != null; token_i = token_i.m_next)
		{
			if (token_key == null || !token_i.equals(token_key))
				return false;
			token_key = token_key.m_next;
		}
		return token_key == null;
	}

	public final int getArrayRow1()
	{
		return m_firstToken.getRow1();
	}

	public final int getArrayRow2()
	{
		return m_firstToken.getRow2();
	}

	public final int getArrayCol1()
	{
		return m_firstToken.getCol1();
	}

	public final int getArrayCol2()
	{
		return m_firstToken.getCol2();
	}

	static final int combineFlags(Token token)
	{
		int i_result = 0;
		while (token != null)
		{
			i_result |= token.getFormulaFlags();
			token = token.m_next;
		}
		return i_result;
	}

	void recomputeFlags()
	{
		// The top three bits (0xe0000000) are kept. All other bits are rebuilt by OR-ing each
		// token's getFormulaFlags.
		int i_keptFlags = m_iFlags & 0xe0000000;
		m_iFlags = i_keptFlags | combineFlags(m_firstToken);
	}

	public com.mirafen.ss.Formula getResolvableInstance(com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		return this;
	}

	public void checkHit()
	{
		m_bHit = false;
		// The loop stops at the first token that reports a hit, leaving m_bHit true; with no hit,
		// or with no tokens, it stays false.
		for (Token token = m_firstToken; token != null && !(m_bHit = token.isHit()); token = token.m_next)
		{
		}
	}
}
