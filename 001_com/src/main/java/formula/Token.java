package formula;

import com.mirafen.ss.SheetCopyInfo;

/**
 * One element of a formula in postfix order. The tokens of a formula form a singly linked list
 * through m_next; m_eToken is the token number as stored in files, where bits 0x60 carry the
 * operand class (0x20 reference, 0x40 value, 0x60 array) of operand tokens. Numbers above 255 are
 * the engine's own extension tokens.
 *
 * The evaluator runs a token by calling evaluate, which first moves the evaluator's current token
 * on to m_next and then works on the value stack. A look pass (look) only gathers the change
 * counts of what the formula refers to.
 */
public abstract class Token {
	/** Token number, with its operand class bits. */
	public short m_eToken;
	/** Next token of the formula, or null after the last one. */
	public Token m_next;
	/** Attributes given by the parser, kept through copies. */
	private final int m_iAttributes;
	/** Number of parentheses written after this token. */
	private int m_iParens;

	protected Token(short eToken, int attributes) {
		m_eToken = eToken;
		m_iAttributes = attributes;
	}

	/** Copy of this token for another formula; tokens that refer to book objects map them. */
	public abstract Token clone(SheetCopyInfo copyInfo);

	/** Runs the token on the evaluator's stack; it must set the evaluator's next token first. */
	public abstract void evaluate(FormulaEvaluator evaluator) throws InterruptedException;

	public final short getToken() {
		return m_eToken;
	}

	public final int getAttributes() {
		return m_iAttributes;
	}

	/**
	 * The token number without its operand class: a reference, value or array form of an operand
	 * token all give the reference form (0x20 to 0x3f). Extension tokens are returned as they are.
	 */
	public final short getBaseToken() {
		return m_eToken <= 0xff ? OperandInfo.toValueOperand(m_eToken) : m_eToken;
	}

	public final boolean isValueOperand() {
		return OperandInfo.isValueOperand(m_eToken);
	}

	public int getParens() {
		return m_iParens;
	}

	public void setParens(int parens) {
		m_iParens = parens;
	}

	/** Parentheses to put around this token's text when the formula is shown. */
	public int getUnparseParens() {
		return m_iParens;
	}

	/** Number of the first operator token (3 to 20) after this one, or 0 if there is none. */
	public int findNearestOperator() {
		for (Token token = m_next; token != null; token = token.m_next) {
			if (token.m_eToken >= 3 && token.m_eToken <= 20 && token.m_eToken != 18)
				return token.m_eToken;
		}
		return 0;
	}

	public boolean isNameToken() {
		return false;
	}

	/** Tokens are equal when they have the same number, attributes and parentheses. */
	public boolean equals(Token other) {
		return other != null && other.getClass() == getClass() && other.m_eToken == m_eToken
				&& other.m_iAttributes == m_iAttributes && other.m_iParens == m_iParens;
	}

	/** Adds this token to the hash of its formula. */
	public void hashCode(Formula formula) {
		formula.addHash(m_eToken);
		if (m_iParens != 0)
			formula.addHash(m_iParens);
	}

	/**
	 * Look pass: a token that refers to nothing only moves on. Tokens that refer to cells or names
	 * raise the evaluator's change count from what they refer to.
	 */
	public void look(FormulaEvaluator evaluator) throws InterruptedException {
		evaluator.m_lookToken = m_next;
	}

	/**
	 * Appends this token's text to the unparse buffers. Operators combine the texts of their
	 * operands; other tokens override this.
	 */
	public void unparse(UnparseState state) {
		if (m_eToken >= 3 && m_eToken <= 20)
			Operator.unparse(m_eToken, state);
	}

	/** Writes the token in file form; tokens that carry data override this. */
	public void write(TokenWriter out) {
		out.putToken(m_eToken);
	}

	/** Formula flags this token sets (always calc, positional, names used ...). */
	public int getFormulaFlags() {
		return 0;
	}

	/** Write masks for which this token changes the written formula. */
	public int getWriteFlags() {
		return 0;
	}

	/** Write masks for which this token makes the written formula an error. */
	public int getWriteDeleteFlags() {
		return 0;
	}

	/** Marks what the token refers to as used, so it is kept when the book is saved. */
	public void setUsed() {
	}

	public boolean isHit() {
		return false;
	}

	/** Whether a copy inside one calc engine still needs a new token. */
	public boolean needsCopyWithinGroup(SheetCopyInfo copyInfo) {
		return false;
	}

	/** Lets a token that points at another token of its formula point at a replacement. */
	public void replaceToken(Token oldToken, Token newToken) {
	}

	/** Adjusts the references of this token after cells moved; only references change. */
	public void fixup(FormulaRefFixer fixer) {
	}

	/** Whether a range reference grows when cells are inserted at its edge. */
	public boolean canExpand() {
		return false;
	}

	// Reference parts, overridden by the reference tokens -------------------------------------

	public int getRow1() {
		return 0;
	}

	public int getCol1() {
		return 0;
	}

	public int getRow2() {
		return getRow1();
	}

	public int getCol2() {
		return getCol1();
	}

	public boolean isRow1Relative() {
		return false;
	}

	public boolean isCol1Relative() {
		return false;
	}

	public boolean isRow2Relative() {
		return isRow1Relative();
	}

	public boolean isCol2Relative() {
		return isCol1Relative();
	}

	public void setRow1(int row) {
		throw new UnsupportedOperationException(toString());
	}

	public void setCol1(int col) {
		throw new UnsupportedOperationException(toString());
	}

	public void setRow2(int row) {
		setRow1(row);
	}

	public void setCol2(int col) {
		setCol1(col);
	}

	/** The sheets of a 3-D reference, or null for a reference on the formula's own sheet. */
	public ExternalSheetRef getExternSheetRef() {
		return null;
	}

	public ExternalSheetRef getSheetRef() {
		return getExternSheetRef();
	}

	public void setExternSheetRef(ExternalSheetRef sheetRef) {
		throw new UnsupportedOperationException(toString());
	}

	public String toString() {
		return getClass().getName() + "[" + m_eToken + "]";
	}
}
