/*
 * Formula token for a sheet function whose argument count is fixed at that function's minimum.
 * Flags, hashing and unparsing defer to the shared SheetFunction. Two tokens are equal only if
 * they hold the same SheetFunction instance.
 */
package formula;

import com.mirafen.ss.SheetCopyInfo;

/**
 *  A token for functions called with their minimum argument count
 */

public class FixedArgFuncToken extends Token {

	////////////////////////////////////////////////////////////////////////
	// FixedArgFuncToken:  constructors
	//////////////////////////////////////////////////////////////////////// 

	public FixedArgFuncToken (SheetFunction func, short eToken, int iFlags) 
	{
		super (eToken, iFlags);
		m_func = func;
	}

	public Token clone (SheetCopyInfo csi)
	{
		return new FixedArgFuncToken (m_func, getToken (), getAttributes ());
	}

	public boolean equals (Token tc)
	{
		if (!super.equals (tc))
			return false;
		FixedArgFuncToken ft = (FixedArgFuncToken) tc;
		return m_func == ft.m_func;
	}

	public void evaluate (FormulaEvaluator evaluator)
	{
		// The evaluator is pointed at the next token before the function runs, the reverse of
		// VarFuncToken.
		evaluator.m_calcToken = m_next;
		m_func.evaluate (evaluator);
	}
	
	int getArgCount ()
		{ return m_func.m_nMinArgs; }

	public int getFormulaFlags ()
		{ return m_func.getFormulaFlags (); }

	public int getWriteFlags ()
		{ return m_func.getWriteFlags (); }

	public int getWriteDeleteFlags ()
		{ return m_func.getWriteDeleteFlags (); }

	public void hashCode (Formula formula)
	{
		super.hashCode (formula);
		formula.addHash (m_func.getFuncNum ());
	}

	public void unparse (UnparseState state)
	{
		state.m_iBuf = m_func.unparse (state, m_func.m_nMinArgs, state.m_iBuf);
	}

	public void write (TokenWriter writer)
	{
		// Only the function number is written: the argument count follows from the function's
		// minimum, while VarFuncToken writes a byte count.
		writer.putOperandToken (getToken ());
		writer.putWord (m_func.getFuncNum ());
	}

	public String toString ()
		{ return super.toString (); }

	public SheetFunction m_func;
}
