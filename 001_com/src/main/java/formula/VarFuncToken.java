/*
 * Formula token for a sheet function called with an explicit argument count kept in the token.
 * Evaluation, unparsing and hashing pass that count to the shared SheetFunction. Equality needs
 * both the same function instance and the same count.
 */
package formula;

import com.mirafen.ss.SheetCopyInfo;

/**
 *  A token for functions with a variable argument count
 */

public class VarFuncToken extends Token {

	////////////////////////////////////////////////////////////////////////
	// VarFuncToken:  constructors
	//////////////////////////////////////////////////////////////////////// 

	public VarFuncToken (SheetFunction func, int bArgCount, short eToken,
		int iFlags) 
	{
		super (eToken, iFlags);
		m_func = func;
		// The cast keeps only the low 8 bits, so counts above 127 become negative.
		m_bArgCount = (byte) bArgCount;
	}

	public Token clone (SheetCopyInfo csi)
	{
		return new VarFuncToken (m_func, m_bArgCount, getToken (), getAttributes ());
	}

	public boolean equals (Token tc)
	{
		if (!super.equals (tc))
			return false;
		VarFuncToken vt = (VarFuncToken) tc;
		return m_func == vt.m_func && m_bArgCount == vt.m_bArgCount;
	}

	public void evaluate (FormulaEvaluator evaluator)
		throws InterruptedException 
	{
		// Unlike FixedArgFuncToken, the next token is set only after the function returns.
		m_func.evaluate (evaluator, m_bArgCount);
		evaluator.m_calcToken = m_next;
	}
	
	int getArgCount ()
		{ return m_bArgCount; }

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
		// Hashing the count keeps calls to one function with different argument counts apart.
		formula.addHash (m_bArgCount);
	}

	public void unparse (UnparseState state)
	{
		state.m_iBuf = m_func.unparse (state, m_bArgCount, state.m_iBuf);
	}

	public void write (TokenWriter writer)
	{
		short funcNum = m_func.getFuncNum ();

		// handle special functions
		if (!writer.skipPatches)
			switch (funcNum) {
			// Function number 70 with two or more arguments sets needsPatch; this check is skipped
			// when skipPatches is set.
			case 70:
				if (m_bArgCount > 1)
					writer.needsPatch = true;
				break;
			default:
				break;
			}
		// Layout: operand token code, then one byte of argument count, then a word of function
		// number.
		writer.putOperandToken (getToken ());
		writer.putByte (m_bArgCount);
		writer.putWord (funcNum);
	}

	public String toString ()
		{ return super.toString (); }

	public SheetFunction m_func;
	public byte m_bArgCount;
}
