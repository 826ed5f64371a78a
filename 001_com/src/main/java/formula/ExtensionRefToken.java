/*
 * Formula token naming a worksheet extension value by integer index: evaluation fills the
 * evaluator's value slot from the extension source, unparsing asks it for text, and write stores
 * the token code and then the index.
 */
package formula;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CollationWeightTable;

/**
 * Reference to a worksheet extension value by index
 */

public class ExtensionRefToken extends Token {

	////////////////////////////////////////////////////////////////////////
	// ExtensionRefToken:  constructors
	//////////////////////////////////////////////////////////////////////// 

	public ExtensionRefToken (int index, short eToken, int iFlags) 
	{
		super (eToken, iFlags);
		this.index = index;
	}

	/**
	 * Same as the other constructor with the first two parameters swapped; clone uses the
	 * index-first form.
	 */
	public ExtensionRefToken (short eToken, int index, int iFlags) 
	{
		super (eToken, iFlags);
		this.index = index;
	}

	public Token clone (SheetCopyInfo csi)
	{
		return new ExtensionRefToken (index, getToken (), getAttributes ());
	}

	public boolean equals (Token tc)
	{
		if (!super.equals (tc))
			return false;
		// The cast assumes that any token accepted by super.equals is an ExtensionRefToken.
		ExtensionRefToken xrt = (ExtensionRefToken) tc;
		return index == xrt.index;
	}

	public void evaluate (FormulaEvaluator evaluator)
		throws InterruptedException
	{
		// The next token is set before the value is produced.
		evaluator.m_calcToken = m_next;
		CalcValue cv = evaluator.getPreIncVal ();
		evaluator.m_indexExtension.getValue (index, cv);
	}
	
	public void hashCode (Formula formula)
	{
		super.hashCode (formula);
		formula.addHash (index);
	}

	public void unparse (UnparseState state)
	{
		// The pre-increment claims the next buffer slot for this operand's text.
		CharBuffer cbuf = state.m_bufs [++state.m_iBuf];
		CollationWeightTable tw = CollationWeightTable.getWeightTable (
			state.m_calcEngine.m_group, state.m_bli.m_lcidFormat);
		state.m_indexExtension.getUnparseText (index, tw, cbuf);
	}

	public int getWriteFlags ()
		{ return 12336; }

	public int getWriteDeleteFlags ()
		{ return 12336; }

	public void write (TokenWriter writer)
	{
		writer.putToken (getToken ());
		writer.putDword (index);
	}

	private int index;
}
