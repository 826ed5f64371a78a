package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

import formula.tokens.AddNumberToken;
import formula.tokens.AddRelRefToken;
import formula.tokens.AddToken;
import formula.tokens.ArrayConstToken;
import formula.tokens.BoolToken;
import formula.tokens.ConcatToken;
import formula.tokens.DivideNumberToken;
import formula.tokens.DivideToken;
import formula.tokens.EmptyToken;
import formula.tokens.EqualToken;
import formula.tokens.ErrorToken;
import formula.tokens.GreaterEqualToken;
import formula.tokens.GreaterThanToken;
import formula.tokens.IntersectToken;
import formula.tokens.LessEqualToken;
import formula.tokens.LessThanToken;
import formula.tokens.MultiplyToken;
import formula.tokens.NegateRefToken;
import formula.tokens.NegateRelRefToken;
import formula.tokens.NormSdistRefToken;
import formula.tokens.NotEqualToken;
import formula.tokens.NumberToken;
import formula.tokens.ParenToken;
import formula.tokens.PercentToken;
import formula.tokens.PowerToken;
import formula.tokens.RangeToken;
import formula.tokens.RefToken;
import formula.tokens.ReferenceFuncToken;
import formula.tokens.ReferenceOpToken;
import formula.tokens.RelRefToken;
import formula.tokens.SignToken;
import formula.tokens.SqrtRefToken;
import formula.tokens.SqrtRelRefToken;
import formula.tokens.SqrtToken;
import formula.tokens.StringToken;
import formula.tokens.SubtractNumberToken;
import formula.tokens.SubtractRefToken;
import formula.tokens.SubtractRelRefToken;
import formula.tokens.SubtractToken;
import formula.tokens.UnaryMinusToken;
import formula.tokens.UnionToken;

/**
 * Builds the token list of a formula in postfix order (operands, then the operator or function
 * that takes them) and turns it into a Formula. The engine's own builders (put...) and the file
 * reader (add...) append the same tokens. Builders are pooled by the calc engine through m_next.
 * IF and CHOOSE are evaluated with all their arguments, so the jump attributes that a file
 * stores with them (addIf, addChoose, addSkip) add no token. A value reference or a number
 * followed by an operator, or given to SQRT or NORMSDIST, is fused into one token (RefToken,
 * AddNumberToken, SqrtRefToken ...), which hashes, unparses and writes as the pair does.
 * Division by a literal 0 is left unfused, so that it gives #DIV/0! as DivideToken does.
 */
public class TokenList
{
	final FormulaRefFixer m_calcEngine;
	/** Next free builder of the calc engine's pool. */
	TokenList m_next;
	private Token first;
	private Token last;
	/** The token before last, null when last is the first. */
	private Token beforeLast;
	private boolean shared;

	public TokenList(FormulaRefFixer calcEngine)
	{
		m_calcEngine = calcEngine;
	}

	/** Starts a new list; an array formula begins with the head that holds its cell range. */
	public void startTokens(boolean isArray)
	{
		startTokens(isArray, false);
	}

	/** As startTokens(isArray); a shared formula is pooled by finishTokens. */
	public void startTokens(boolean isArray, boolean isShared)
	{
		first = last = null;
		shared = isShared;
		if (isArray)
			append(new ArrayFormulaToken(0, 0, 0, 0, 0));
	}

	/** The formula is to be shared by cells: finishTokens puts it in the engine's pool. */
	public void markShared()
	{
		shared = true;
	}

	/** The formula of the tokens so far, with its flags taken from the tokens. */
	public com.mirafen.ss.Formula finishTokens()
	{
		Formula formula = new Formula();
		formula.m_firstToken = first;
		formula.recomputeFlags();
		first = last = null;
		return shared ? m_calcEngine.internFormula(formula) : formula;
	}

	/** The pooled formula equal to formula, which cells can share. */
	public Formula toShared(Formula formula)
	{
		return m_calcEngine.internFormula(formula);
	}

	private void append(Token token)
	{
		token.m_next = null;
		if (last == null)
			first = token;
		else
			last.m_next = token;
		beforeLast = last;
		last = token;
	}

	/** Puts token in place of the last token. */
	private void replaceLast(Token token)
	{
		token.m_next = null;
		if (beforeLast == null)
			first = token;
		else
			beforeLast.m_next = token;
		last = token;
	}

	/** The last token when it is a plain value reference that an operator or function can take in. */
	private RefToken lastValueRef()
	{
		return last != null && (last.getClass() == RefToken.class || last.getClass() == RelRefToken.class)
			&& last.getParens() == 0 && last.getAttributes() == 0 ? (RefToken) last : null;
	}

	/** Gives fused the cell of ref and puts it in place of ref. */
	private void fuse(RefToken fused, RefToken ref)
	{
		fused.set(ref.m_iRow, ref.m_iCol, ref.m_bRowRelative, ref.m_bColRelative);
		replaceLast(fused);
	}

	// ------------------------------------------------------------------------------ operands

	public void putRef(int row, int col, boolean rowRelative, boolean colRelative, short token, int attributes)
	{
		if (token == 68)
		{
			RefToken ref = rowRelative && colRelative ? new RelRefToken(attributes) : new RefToken(attributes);
			ref.set(row, col, rowRelative, colRelative);
			append(ref);
		}
		else
			append(new SingleCellRef(row, col, rowRelative, colRelative, token, attributes));
	}


	public void putArea(int row1, int col1, int row2, int col2, boolean row1Relative, boolean col1Relative,
			boolean row2Relative, boolean col2Relative, short token, int attributes)
	{
		append(new AreaToken(row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, token,
				attributes));
	}


	/** A cell on the sheets of an extern sheet reference. */
	public void putRef(ExternalSheetRef ref, int row, int col, boolean rowRelative, boolean colRelative, short token,
			int attributes)
	{
		append(new Ref3dToken(ref, row, col, rowRelative, colRelative, token, attributes));
	}


	/** An area on the sheets of an extern sheet reference. */
	public void putArea(ExternalSheetRef ref, int row1, int col1, int row2, int col2, boolean row1Relative,
			boolean col1Relative, boolean row2Relative, boolean col2Relative, short token, int attributes)
	{
		append(new Area3dToken(ref, row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative,
				token, attributes));
	}


	/** A constant: number, text, logical, error, or (empty) a missing argument. */
	public void putTokenValue(CellValue value, int attributes)
	{
		if (value.isNumber())
			append(new NumberToken(value.m_nNumber, attributes));
		else if (value.isText())
		{
			char[] chars = value.m_text.toString().toCharArray();
			append(new StringToken(chars, 0, chars.length, attributes));
		}
		else if (value.isLogical())
			append(new BoolToken(value.getLogical(), attributes));
		else if (value.isError())
			append(new ErrorToken(value, attributes));
		else
			append(new EmptyToken(attributes));
	}

	/** An array constant; the array is copied unless it may be kept. */
	public void putArray(CellValueArray array, boolean copy, short token, int attributes)
	{
		CellValueArray values = array;
		if (copy)
		{
			values = new CellValueArray();
			values.copy(array);
		}
		append(new ArrayConstToken(values, token, attributes));
	}


	/** A token made by the caller (names, virtual references ...); operands is the count it pushes. */
	public void putToken(Token token, int operands)
	{
		append(token);
	}


	/** A token that carries nothing but its id (22: a missing argument). */
	public void addSimpleToken(short token, int attributes, int operands)
	{
		if (token == 22)
			append(new EmptyToken(attributes));
		else
			append(new ErrorToken((short) 8, attributes));
	}

	/** A reference to a shared virtual reference; #REF! when it is not there. */
	public void addVirtualRef(NamedRef ref, short token, int attributes)
	{
		if (ref != null)
			append(new NameRefToken(ref, token, attributes));
		else
			append(new ErrorToken((short) 4, attributes));
	}

	/** A reference to an entry of the index extension. */
	public void addExtendedValue(short index, int attributes)
	{
		append(new ExtensionRefToken((int) index, (short) 2176, attributes));
	}

	// ----------------------------------------------------------------------------- operators

	/** The token of operator op. */
	public void putToken(Operator op, int attributes)
	{
		short id = op.m_eOpToken;
		if (attributes == 0 && beforeLast != null && last != null && last.getClass() == NumberToken.class
			&& last.getParens() == 0 && last.getAttributes() == 0
			&& (id == 3 || id == 4 || (id == 6 && ((NumberToken) last).m_dNumber != 0.)))
		{
			NumberToken fused = id == 3 ? new AddNumberToken(0) : id == 4 ? new SubtractNumberToken(0) : new DivideNumberToken(0);
			fused.m_dNumber = ((NumberToken) last).m_dNumber;
			replaceLast(fused);
			return;
		}
		RefToken ref = attributes == 0 ? lastValueRef() : null;
		boolean rel = ref != null && ref.m_bRowRelative && ref.m_bColRelative;
		if (ref != null && beforeLast != null && (id == 3 || id == 4))
		{
			fuse(id == 3 ? (rel ? new AddRelRefToken(0) : new ReferenceOpToken(0))
				: (rel ? new SubtractRelRefToken(0) : new SubtractRefToken(0)), ref);
			return;
		}
		if (ref != null && id == 19)
		{
			fuse(rel ? new NegateRelRefToken(0) : new NegateRefToken(0), ref);
			return;
		}
		append(operatorToken(id, attributes));
	}


	static Token operatorToken(short op, int attributes)
	{
		switch (op)
		{
		case 3: return new AddToken(attributes);
		case 4: return new SubtractToken(attributes);
		case 5: return new MultiplyToken(attributes);
		case 6: return new DivideToken(attributes);
		case 7: return new PowerToken(attributes);
		case 8: return new ConcatToken(attributes);
		case 9: return new LessThanToken(attributes);
		case 10: return new LessEqualToken(attributes);
		case 11: return new EqualToken(attributes);
		case 12: return new GreaterEqualToken(attributes);
		case 13: return new GreaterThanToken(attributes);
		case 14: return new NotEqualToken(attributes);
		case 15: return new IntersectToken(attributes);
		case 16: return new UnionToken(attributes);
		case 17: return new RangeToken(attributes);
		case 18: return new ParenToken(attributes);
		case 19: return new UnaryMinusToken(attributes);
		case 20: return new PercentToken(attributes);
		default: return new ErrorToken((short) 8, attributes);
		}
	}

	/** Parentheses around the expression that ends with the last token. */
	public void addParens()
	{
		if (last != null)
			last.setParens(last.getParens() + 1);
	}

	// ----------------------------------------------------------------------------- functions

	/**
	 * A function with a fixed argument count. Functions that a pack implements evaluate through
	 * their SheetFunction, the others through FuncToken's own cases.
	 */
	public void addFunction(int funcNum, short token, int attributes)
	{
		SheetFunction func = SheetFunction.getFunc(funcNum);
		RefToken ref = attributes == 0 && token == 65 ? lastValueRef() : null;
		boolean rel = ref != null && ref.m_bRowRelative && ref.m_bColRelative;
		if (func == null)
			append(new ErrorToken((short) 5, attributes));
		else if (funcNum == 20 && ref != null)
			fuse(rel ? new SqrtRelRefToken(0) : new SqrtRefToken(0), ref);
		else if (funcNum == 0x126 && ref != null)
			fuse(rel ? new NormSdistRefToken(0) : new ReferenceFuncToken(0), ref);
		else if (funcNum == 20)
			append(new SqrtToken(func, attributes));
		else if (funcNum == 26)
			append(new SignToken(func, attributes));
		else if (func.getClass() != SheetFunction.class)
			append(new FixedArgFuncToken(func, token, attributes));
		else
			append(new FuncToken(func, token, attributes));
	}

	/** A function with argCount arguments; SUM has its own token. */
	public void addFunctionVar(int funcNum, int argCount, short token, int attributes)
	{
		SheetFunction func = SheetFunction.getFunc(funcNum);
		if (func == null)
			append(new ErrorToken((short) 5, attributes));
		else if (funcNum == 4)
			append(new SumFunction(argCount, attributes));
		else
			append(new VarFuncToken(func, argCount, token, attributes));
	}

	/** SUM of the argCount operands before it (a file's sum attribute). */
	public void addSum(int argCount, int attributes)
	{
		append(new SumFunction(argCount, attributes));
	}

	public void addIf()
	{
	}

	public void addChoose()
	{
	}

	public void addSkip()
	{
	}

	// --------------------------------------------------------------------------- replacement

	/** Puts newToken in place of oldToken in the list that starts at first; returns the new start. */
	public static Token replaceToken(Token first, Token oldToken, Token newToken)
	{
		return replaceRange(first, oldToken, newToken, newToken);
	}

	/** Puts the chain newFirst..newLast in place of oldToken; returns the new start of the list. */
	public static Token replaceRange(Token first, Token oldToken, Token newFirst, Token newLast)
	{
		newLast.m_next = oldToken.m_next;
		if (first == oldToken)
			return newFirst;
		for (Token t = first; t != null; t = t.m_next)
			if (t.m_next == oldToken)
			{
				t.m_next = newFirst;
				break;
			}
		return first;
	}
}
