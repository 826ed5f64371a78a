/*
 * Evaluates spreadsheet formulas as a token-driven machine over a doubly linked stack of CalcValue
 * slots, with m_val marking the top: pushes advance it to m_next, and operators move it back so
 * each result lands in the slot of the first operand. calcPending walks the chain of pending
 * formula cells, and calcCurrentCell drives each one either in a look pass, which only checks
 * dependencies through m_lookToken, or in a calc pass through m_calcToken. When a referenced
 * formula cell has not been checked in the current pass, pushLookAhead saves the evaluator state
 * in a LookAheadInfo frame and switches to that cell; popLookAhead restores the state and resumes
 * any range scan that was cut short. Defined names are evaluated inline the same way through
 * DefinedNameInfo frames. Change counts folded into m_iMaxChangeCount decide whether a looked-at
 * cell must be recalculated and which cell list it moves to.
 */
package formula;

import com.mirafen.addin.FuncContext;
import com.mirafen.addin.Value;
import com.mirafen.ss.Book;
import com.mirafen.ss.Cell;
import com.mirafen.ss.CellArray;
import com.mirafen.ss.CellIterator;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.IndexTokenReader;
import com.mirafen.ss.ReferenceParser;
import com.mirafen.ss.Region;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.DateTimeValue;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.TextSink;
import com.mirafen.util.ValueFormat;
import com.mirafen.util.WeightCursor;

public class FormulaEvaluator extends OperandInfo implements FuncContext {
	/**
	 * Shared empty value handed back by the reference readers when the referenced cell does not
	 * exist.
	 */
	public CellValue m_empty = new CellValue();
	public Book m_book;
	public Sheet m_sheet;
	/**
	 * Base column and row of the cell being calculated; relative references add these and are
	 * masked to 14 and 20 bits.
	 */
	public int m_iRelativeColOffset;
	public int m_iRelativeRowOffset;
	public boolean m_bUseArrayIteratorIndexes;
	public int m_iArrayIteratorColIndex;
	public int m_iArrayIteratorRowIndex;
	/**
	 * Stamp of the current pass, compared against each cell's last-checked count to tell whether
	 * the cell was already visited in this pass.
	 */
	public int m_iCalcChangeCount;
	public RecalcEngine m_relatedBooks;
	/**
	 * Only formula cells whose list number is at least this value are pulled in by look-ahead.
	 */
	public short m_eCurFormulaCellList;
	/**
	 * Stamp written into a cell or name whose stored change count is 65535 before it is forced
	 * through a calc pass.
	 */
	public int m_iChangeCountForForcedRecalc;
	public FormulaCell m_calcCell;
	/**
	 * Next cell in the chain walked by calcPending; popLookAhead moves it on when the cell it
	 * names is finished early through look-ahead.
	 */
	public FormulaCell m_nextCell;
	public Token m_calcToken;
	public Token m_lookToken;
	/**
	 * Highest change count seen among the dependencies of the cell or name being evaluated; saved
	 * and restored around every nested frame.
	 */
	public int m_iMaxChangeCount;
	public boolean m_bCircular;
	/**
	 * True while the current cell runs its look tokens, which check dependencies without producing
	 * a value.
	 */
	public boolean m_bLooking;
	public boolean m_bLookAheadWhenCalcing;
	public boolean m_bDefaultLookAheadWhenCalcing;
	public boolean m_bAllowInterrupts;
	public FormulaRefFixer m_calcEngine;
	/**
	 * Stack slots indexed by their m_nVal, so argument n of a call sits at m_vals[m_val.m_nVal +
	 * n]; grown by growStack.
	 */
	public CalcValue[] m_vals;
	public CalcValue[] m_saveVals;
	public int m_iStackSize;
	public int m_iArgumentCount;
	public boolean m_bHyperlink = false;
	public IndexTokenReader m_indexExtension;
	public CalcValue m_val;
	FormulaEvaluator next;
	LocaleSettings m_localeInfo;
	CalcValue tempVal;
	CalcValue tempVal2;
	short pendingError;
	/**
	 * Set by enumerateCells and enumerateNumberArgs when a range was clipped or held missing rows
	 * or cells.
	 */
	boolean rangeTruncated;
	int m_evalFlags = 0;
	int scratchInt0;
	int scratchInt1;
	int scratchInt2;
	int scratchInt3;
	long scratchLong;
	double scratchNumber1;
	double scratchNumber2;
	double scratchNumber3;
	double scratchNumber4;
	double scratchNumber5;
	DateTimeValue rangeBuffer;
	DateTimeValue dateBuffer;
	DateTimeValue areaBuffer;
	DateTimeValue unionBuffer;
	DateTimeValue sumBuffer;
	DateTimeValue countBuffer;
	CellValueArray absBuffer;
	CellValueArray addRangesBuffer;
	CellValueArray appendBuffer;
	CellValueArray arraycopyBuffer;
	CellValueArray interruptBuffer;
	double[] doubleBuf0 = null;
	double[] doubleBuf1 = null;
	double[] doubleBuf2 = null;
	double[] doubleBuf3 = null;
	double[] doubleBuf4 = null;
	int[] rowIndexes = null;
	int[] colIndexes = null;
	int[] countArray = null;
	int indexCounter = 0;
	Region regionBuf2;
	CellValueArray arrayBuffer = new CellValueArray();
	Aggregate fvScheduleEnumerator = null;
	Aggregate gcdEnumerator = null;
	Aggregate lcmEnumerator = null;
	Aggregate modeEnumerator = null;
	Aggregate averageAEnumerator = null;
	Aggregate stdevPAEnumerator = null;
	Aggregate stdevAEnumerator = null;
	Aggregate varPAEnumerator = null;
	Aggregate varAEnumerator = null;
	Aggregate maxAEnumerator = null;
	Aggregate minAEnumerator = null;
	Aggregate aggregate11 = null;
	Aggregate aggregate12 = null;
	Aggregator refEnumerator1 = null;
	Aggregator refEnumerator2 = null;
	Aggregator refEnumerator3 = null;
	Aggregator refEnumerator4 = null;
	Aggregator refEnumerator5 = null;
	Aggregator refEnumerator6 = null;
	Aggregator refEnumerator7 = null;
	Aggregator refEnumerator8 = null;
	Aggregator refEnumerator9 = null;
	Aggregator refEnumerator10 = null;
	Aggregator aggregator10 = null;
	Aggregator aggregator11 = null;
	ValueEnumerator valueEnumerator1 = null;
	ValueEnumerator valueEnumerator2 = null;
	ValueEnumerator valueEnumerator3 = null;
	ValueEnumerator valueEnumerator4 = null;
	ValueEnumerator valueEnumerator5 = null;
	ValueEnumerator valueEnumerator6 = null;
	ValueEnumerator valueEnumerator7 = null;
	ValueEnumerator valueEnumerator8 = null;
	ValueEnumerator valueEnumerator9 = null;
	ValueEnumerator valueEnumerator10 = null;
	DateTimeValue numBuffer;
	WeightCursor dataHelper;
	ReferenceParser clearHelper;
	CellIterator cellIterator;
	CriteriaMatcher criteria;
	ValueFormat numberFormat;
	TextSink formatBuffer;
	TArea areaBuf;
	TArea forwardRefArea;
	Region regionBuf;
	CellValueArray numberTemp;
	/**
	 * Slot below m_vals[0], with m_nVal -1, that m_val is reset to before each top-level cell.
	 */
	CalcValue stackBase;
	CharBuffer[] charBuffers;
	CellValue[] dsBuffers;
	/**
	 * Linked stack of saved look-ahead states, plus a free list of frames for reuse.
	 */
	LookAheadInfo lookAheadTop;
	LookAheadInfo lookAheadFree;
	/**
	 * Linked stack of defined-name frames for the current cell, plus a free list of frames for
	 * reuse.
	 */
	DefinedNameInfo definedNameStack;
	DefinedNameInfo definedNameFree;

	public final boolean isArrayFormula() {
		return	m_calcCell != null && m_calcCell.m_formula.isArrayFormula();
	}

	public final void abs() {
		CalcValue absolute = getNumber();
		if (absolute != null) {
			absolute.m_nNumber = Math.abs(absolute.m_nNumber);
		}
	}

	/**
	 * get2Nums leaves m_val on the left operand and returns it, so the sum replaces it and the
	 * right operand's slot becomes free.
	 */
	public final void add() {
		CalcValue add = get2Nums();
		if (add != null) {
			add.m_nNumber += add.m_next.m_nNumber;
		}
	}

	public boolean checkNumbers(int args) {
		return checkNumberArgs(args, m_val.m_nVal);
	}

	public final void concat() {
		CalcValue other;
		CalcValue v = get2Texts();
		if (v != null) {
			other = v.m_next;
			v.m_text.append(other.m_text);
		}
	}

	public final void div() {
		CalcValue num = get2Nums();
		if (num != null) {
			CalcValue num2 = num.m_next;
			if (num2.m_nNumber != 0.0) {
				num.m_nNumber /= num2.m_nNumber;
			} else {
				// A zero divisor turns the left operand's slot into error 2.
				num.setError((short) 2);
			}
		}
	}

	public final void eq() {
		// checkOperands moves m_val to the left operand; compare returns a negative, zero or
		// positive result for left against right, and the boolean is written over the left
		// operand.
		if (checkOperands()) {
			m_val.setValue(m_val.compare(m_val.m_next, this) == 0);
		}
	}

	public final void exp() {
		CalcValue exp = getNumber();
		if (exp != null) {
			exp.m_nNumber = Math.exp(exp.m_nNumber);
		}
	}

	public final void ge() {
		if (checkOperands()) {
			m_val.setValue(m_val.compare(m_val.m_next, this) >= 0);
		}
	}

	/**
	 * Pops two numeric operands: on return m_val always sits on the left operand. Given the stack
	 * [3, 4] with 4 on top, it returns the slot holding 3, whose m_next holds 4. It returns null
	 * when either operand fails checkNumber; if only the right operand fails, its value is copied
	 * into the left slot so that slot carries the failure.
	 */
	public final CalcValue get2Nums() {
		CalcValue v1 = m_val;
		if (!v1.isNumber() && !v1.checkNumber(this)) {
			m_val = v1.m_prev;
			if (!m_val.checkNumber(this)) {
				return null;
			}
			m_val.copy(v1);
			return null;
		}
		CalcValue v2 = m_val = v1.m_prev;
		if (v2.isNumber() || v2.checkNumber(this)) {
			return v2;
		}
		return null;
	}

	/**
	 * Text counterpart of get2Nums with the same popping and failure rules, using isText and
	 * checkText.
	 */
	public final CalcValue get2Texts() {
		CalcValue v1 = m_val;
		if (!v1.isText() && !v1.checkText(this)) {
			m_val = v1.m_prev;
			if (!m_val.checkText(this)) {
				return null;
			}
			m_val.copy(v1);
			return null;
		}
		CalcValue v2 = m_val = v1.m_prev;
		if (v2.isText() || v2.checkText(this)) {
			return v2;
		}
		return null;
	}

	/**
	 * Picks one cell out of a range and pushes its value. Outside array formulas, a one-column
	 * range takes the formula's row, and a one-row range takes the formula's column. For example,
	 * column 2 over rows 1 to 10 with the formula at row 4 yields (4, 2).
	 */
	public void getArea3dV(
		Sheet curSheet,
		int row1,
		int col1,
		int row2,
		int col2)
		throws InterruptedException {
		int rowIdx = m_iRelativeRowOffset;
		int colIdx = m_iRelativeColOffset;
		if (!isArrayFormula() || (row1 == row2 && col1 == col2)) {
			if (col1 == col2 && rowIdx >= row1 && rowIdx <= row2) {
				colIdx = col1;
			} else if (row1 == row2 && colIdx >= col1 && colIdx <= col2) {
				rowIdx = row1;
			} else if (row1 == row2 && col1 == col2) {
				rowIdx = row1;
				colIdx = col1;
			}
		} else {
			if (row1 != row2) {
				rowIdx = row1 + (m_calcCell.m_iRow - rowIdx);
			} else {
				rowIdx = row1;
			}
			if (col1 != col2) {
				colIdx = col1 + (m_calcCell.m_iCol - colIdx);
			} else {
				colIdx = col1;
			}
		}
		if (rowIdx >= row1
			&& rowIdx <= row2
			&& colIdx >= col1
			&& colIdx <= col2) {
			pushRefV(curSheet, rowIdx, colIdx);
		} else {
			(m_val = m_val.m_next).setError(
				isArrayFormula() ? (short) 7 : (short) 3);
		}
	}

	/**
	 * Same cell choice as getArea3dV, but nothing is pushed: only the chosen cell is run through
	 * checkRef, and an out-of-range choice does nothing.
	 */
	public void checkArea3dV(
		Sheet curSheet,
		int row1,
		int col1,
		int row2,
		int col2)
		throws InterruptedException {
		int rowIdx = m_iRelativeRowOffset;
		int colIdx = m_iRelativeColOffset;
		if (!isArrayFormula() || (row1 == row2 && col1 == col2)) {
			if (col1 == col2 && rowIdx >= row1 && rowIdx <= row2) {
				colIdx = col1;
			} else if (row1 == row2 && colIdx >= col1 && colIdx <= col2) {
				rowIdx = row1;
			} else if (row1 == row2 && col1 == col2) {
				rowIdx = row1;
				colIdx = col1;
			}
		} else {
			if (row1 != row2) {
				rowIdx = row1 + (m_calcCell.m_iRow - rowIdx);
			} else {
				rowIdx = row1;
			}
			if (col1 != col2) {
				colIdx = col1 + (m_calcCell.m_iCol - colIdx);
			} else {
				colIdx = col1;
			}
		}
		if (rowIdx >= row1
			&& rowIdx <= row2
			&& colIdx >= col1
			&& colIdx <= col2) {
			checkRef(curSheet, rowIdx, colIdx);
		}
	}

	/**
	 * Same cell choice as getArea3dV, applied to the current sheet m_sheet.
	 */
	public final void getAreaV(int row1, int col1, int row2, int col2)
		throws InterruptedException {
		int rowIdx = m_iRelativeRowOffset;
		int colIdx = m_iRelativeColOffset;
		if (!isArrayFormula() || (row1 == row2 && col1 == col2)) {
			if (col1 == col2 && rowIdx >= row1 && rowIdx <= row2) {
				colIdx = col1;
			} else if (row1 == row2 && colIdx >= col1 && colIdx <= col2) {
				rowIdx = row1;
			} else if (row1 == row2 && col1 == col2) {
				rowIdx = row1;
				colIdx = col1;
			}
		} else {
			if (row1 != row2) {
				rowIdx = row1 + (m_calcCell.m_iRow - rowIdx);
			} else {
				rowIdx = row1;
			}
			if (col1 != col2) {
				colIdx = col1 + (m_calcCell.m_iCol - colIdx);
			} else {
				colIdx = col1;
			}
		}
		if (rowIdx >= row1
			&& rowIdx <= row2
			&& colIdx >= col1
			&& colIdx <= col2) {
			pushRefV(m_sheet, rowIdx, colIdx);
		} else {
			(m_val = m_val.m_next).setError(
				isArrayFormula() ? (short) 7 : (short) 3);
		}
	}

	public final Book getBook() {
		return m_book;
	}

	public final int getRelativeColOffset() {
		return m_iRelativeColOffset;
	}

	public final CalcValue getCurVal() {
		return m_val;
	}

	/**
	 * Reads a number from a referenced cell while the stack top holds a number. A false look-ahead
	 * check returns null before m_calcToken advances, so the same token runs again once the
	 * dependency is done. Numbers, empties and logicals return the cell itself; text returns the
	 * shared zero in Lotus mode, or otherwise is converted in the slot above m_val. A missing cell
	 * returns m_empty.
	 */
	public CellValue getNumAndRefNum(
		int addRow,
		boolean relRow,
		int addCol,
		boolean relCol)
		throws InterruptedException {
		CalcValue curVal = m_val;
		if (curVal.isNumber() || curVal.checkNumber(this)) {
			Cell num =
				m_sheet.getCell(
					relRow ? (0xFFFFF & (addRow + m_iRelativeRowOffset))
						: addRow,
					relCol ? (0x3FFF & (addCol + m_iRelativeColOffset))
						: addCol);
			if (m_bLookAheadWhenCalcing && !checkForwardRef(num, true)) {
				return null;
			}
			m_calcToken = m_calcToken.m_next;
			if (num != null) {
				if (num.isNumber() || num.isEmpty() || num.isLogical()) {
					return num;
				} else if (num.isText()) {
					if (m_sheet.m_bLotusEvaluation) {
						return CellValue.m_zero;
					}
					CalcValue v = m_val.m_next;
					v.copy(num);
					if (v.checkNumber(this)) {
						return v;
					}
					// Conversion failed, so the failed value is copied down into m_val, where the
					// caller finds it.
					m_val.copy(v);
				} else {
					m_val.setError(
						num.isError() ? num.getError() : (short) 3);
				}
				return null;
			}
			return m_empty;
		}
		// When the stack top is not numeric, the reference token is still skipped and the error
		// already on top is kept.
		m_calcToken = m_calcToken.m_next;
		return null;
	}

	/**
	 * Variant of getNumAndRefNum with both row and column relative.
	 */
	public CellValue getNumAndRefNumRel(int addRow, int addCol)
		throws InterruptedException {
		CalcValue curVal = m_val;
		if (curVal.isNumber() || curVal.checkNumber(this)) {
			Cell num =
				m_sheet.getCell(
					0xFFFFF & (addRow + m_iRelativeRowOffset),
					0x3FFF & (addCol + m_iRelativeColOffset));
			if (m_bLookAheadWhenCalcing && !checkForwardRef(num, true)) {
				return null;
			}
			m_calcToken = m_calcToken.m_next;
			if (num != null) {
				if (num.isNumber() || num.isEmpty() || num.isLogical()) {
					return num;
				} else if (num.isText()) {
					if (m_sheet.m_bLotusEvaluation) {
						return CellValue.m_zero;
					}
					CalcValue v = m_val.m_next;
					v.copy(num);
					if (v.checkNumber(this)) {
						return v;
					}
					m_val.copy(v);
				} else {
					m_val.setError(
						num.isError() ? num.getError() : (short) 3);
				}
				return null;
			}
			return m_empty;
		}
		m_calcToken = m_calcToken.m_next;
		return null;
	}

	/**
	 * Returns the top slot when it is, or converts to, a number; otherwise returns null and leaves
	 * the top slot as checkNumber left it.
	 */
	public final CalcValue getNumber() {
		CalcValue v = m_val;
		if (v.isNumber() || v.checkNumber(this)) {
			return v;
		}
		return null;
	}

	public final CalcValue getPostDecVal() {
		CalcValue v = m_val;
		m_val = m_val.m_prev;
		return v;
	}

	public final CalcValue getPreDecVal() {
		return m_val = m_val.m_prev;
	}

	public final CalcValue getPreIncVal() {
		return m_val = m_val.m_next;
	}

	/**
	 * Like getNumAndRefNum, but first pushes a fresh slot typed 1 (the numeric type, as
	 * calcCurrentCell also uses), which receives any error or failed conversion. Nothing is pushed
	 * when the look-ahead check stops evaluation.
	 */
	public CellValue getRefNumAndInc(
		int addRow,
		boolean relRow,
		int addCol,
		boolean relCol)
		throws InterruptedException {
		Cell num =
			m_sheet.getCell(
				relRow ? (0xFFFFF & (addRow + m_iRelativeRowOffset)) : addRow,
				relCol ? (0x3FFF & (addCol + m_iRelativeColOffset)) : addCol);
		if (m_bLookAheadWhenCalcing && !checkForwardRef(num, true)) {
			return null;
		}
		(m_val = m_val.m_next).m_eType = 1;
		m_calcToken = m_calcToken.m_next;
		if (num != null) {
			if (num.isNumber() || num.isEmpty() || num.isLogical()) {
				return num;
			} else if (num.isText()) {
				if (m_sheet.m_bLotusEvaluation) {
					return CellValue.m_zero;
				}
				CalcValue v = m_val.m_next;
				v.copy(num);
				if (v.checkNumber(this)) {
					return v;
				}
				m_val.copy(v);
			} else {
				m_val.setError(num.isError() ? num.getError() : (short) 3);
			}
			return null;
		}
		return m_empty;
	}

	public CellValue getRefNumAndIncRel(int addRow, int addCol)
		throws InterruptedException {
		Cell num =
			m_sheet.getCell(
				0xFFFFF & (addRow + m_iRelativeRowOffset),
				0x3FFF & (addCol + m_iRelativeColOffset));
		if (m_bLookAheadWhenCalcing && !checkForwardRef(num, true)) {
			return null;
		}
		(m_val = m_val.m_next).m_eType = 1;
		m_calcToken = m_calcToken.m_next;
		if (num != null) {
			if (num.isNumber() || num.isEmpty() || num.isLogical()) {
				return num;
			} else if (num.isText()) {
				if (m_sheet.m_bLotusEvaluation) {
					return CellValue.m_zero;
				}
				CalcValue calcval = m_val.m_next;
				calcval.copy(num);
				if (calcval.checkNumber(this)) {
					return calcval;
				}
				m_val.copy(calcval);
			} else {
				m_val.setError(num.isError() ? num.getError() : (short) 3);
			}
			return null;
		}
		return m_empty;
	}

	public final int getRelativeRowOffset() {
		return m_iRelativeRowOffset;
	}

	public final CalcValue getText() {
		CalcValue v = m_val;
		if (v.isText() || v.checkText(this)) {
			return v;
		}
		return null;
	}

	public final void gt() {
		if (checkOperands()) {
			m_val.setValue(m_val.compare(m_val.m_next, this) > 0);
		}
	}

	public final void incVal() {
		m_val = m_val.m_next;
	}

	/**
	 * Intersection operator on the top two operands. The result replaces the left operand: a
	 * single cell when the overlap is one cell, otherwise a range.
	 */
	public final void iSect() {
		CalcValue arg2 = m_val;
		CalcValue arg1 = m_val = arg2.m_prev;
		int countAreas = arg1.getArea(areaBuf) && arg2.getArea(forwardRefArea) ? 1 : 0;
		Sheet s;
		if (countAreas == 0
			|| (s = arg1.m_sheet) != arg2.m_sheet
			|| !areaBuf.intersect(forwardRefArea)) {
			// propagateError(2) copies the first error found in the left or right operand. Without
			// one, error 1 marks two areas that do not meet or are on different sheets, and error
			// 3 marks operands that are not areas.
			propagateError(2);
			if (!arg1.isError()) {
				arg1.setError(countAreas != 0 ? (short) 1 : (short) 3);
			}
		} else if (
			areaBuf.getRow1() == areaBuf.getRow2()
				&& areaBuf.getCol1() == areaBuf.getCol2()) {
			arg1.setCell(s, areaBuf.getRow1(), areaBuf.getCol1());
		} else {
			arg1.setRange(s, areaBuf);
		}
	}

	public final void le() {
		if (checkOperands()) {
			m_val.setValue(m_val.compare(m_val.m_next, this) <= 0);
		}
	}

	public final void ln() {
		CalcValue ln = getNumber();
		if (ln != null) {
			// Zero and negative arguments give error 6.
			if (ln.m_nNumber > 0.0D) {
				ln.m_nNumber = Math.log(ln.m_nNumber);
			} else {
				ln.setError((short) 6);
			}
		}
	}

	public final void lt() {
		if (checkOperands()) {
			m_val.setValue(m_val.compare(m_val.m_next, this) < 0);
		}
	}

	/**
	 * Pushes an empty slot for an omitted argument.
	 */
	public final void missArg() {
		(m_val = m_val.m_next).setEmpty();
	}

	public final void mul() {
		CalcValue mul = get2Nums();
		if (mul != null) {
			mul.m_nNumber *= mul.m_next.m_nNumber;
		}
	}

	public final void ne() {
		if (checkOperands()) {
			m_val.setValue(m_val.compare(m_val.m_next, this) != 0);
		}
	}

	public final void percent() {
		CalcValue cv = getNumber();
		if (cv != null) {
			// For example, 50 becomes 0.5.
			cv.m_nNumber /= 100D;
		}
	}

	public final void power() {
		CalcValue num = get2Nums();
		if (num == null) {
			return;
		}
		try {
			double dBase = num.m_nNumber;
			double dPower = num.m_next.m_nNumber;
			// Zero raised to the power zero is error 6.
			if (dBase == 0D && dPower == 0D) {
				num.setError((short) 6);
				return;
			}
			// a negative base only has a real root when the exponent is 1/n with odd n
			if (dBase < 0D && dPower < 1D && dPower > 0D) {
				// Accepts the exponent when its reciprocal is within a relative 1e-15 of an odd
				// whole number. For (-8)^(1/3), 1/p is 3, which is odd, so the result is
				// -(8^(1/3)) = -2. For (-8)^0.5 the reciprocal is 2, which is even, so the result
				// is error 6.
				double dFractionalOneOver = 1D / dPower;
				int iWholeNumberOneOver = (int) dFractionalOneOver;
				if (Math.abs(dFractionalOneOver - iWholeNumberOneOver)
					< 0.000000000000001D * iWholeNumberOneOver
					&& ((iWholeNumberOneOver & 1) == 1)) {
					{
						num.m_nNumber = -Math.pow(-dBase, dPower);
						return;
					}
				}
				num.setError((short) 6);
			} else {
				num.m_nNumber = Math.pow(dBase, dPower);
				return;
			}
		} catch (ArithmeticException _ex) {
			num.setError((short) 6);
		}
	}

	/**
	 * Pushes a multi-sheet range. During look-ahead it scans the range on each sheet in turn. If a
	 * scan stops at an unchecked dependency, the frame it pushed records the sheet index and the
	 * last sheet, so popLookAhead can carry the scan through the remaining sheets.
	 */
	void pushArea3d(
		Book book,
		int sheet1,
		int row1,
		int col1,
		int sheet2,
		int row2,
		int col2)
		throws InterruptedException {
		(m_val = m_val.m_next).setRange3d(
			book,
			sheet1,
			row1,
			col1,
			sheet2,
			row2,
			col2);
		if (m_bLookAheadWhenCalcing) {
			for (int nSheet = sheet1; nSheet <= sheet2; nSheet++) {
				Sheet curSheet = book.getSheetImpl(nSheet);
				if (!lookAheadSheetRange(
					curSheet,
					row1,
					col1,
					row1,
					col1,
					row2,
					col2,
					false)) {
					lookAheadTop.sheetIndex = nSheet;
					lookAheadTop.lastSheet = sheet2;
					break;
				}
			}
		}
	}

	/**
	 * Same per-sheet scan as pushArea3d without pushing a value.
	 */
	void checkArea3d(
		Book book,
		int sheet1,
		int row1,
		int col1,
		int sheet2,
		int row2,
		int col2)
		throws InterruptedException {
		for (int nSheet = sheet1; nSheet <= sheet2; nSheet++) {
			Sheet curSheet = book.getSheetImpl(nSheet);
			if (!lookAheadSheetRange(
				curSheet,
				row1,
				col1,
				row1,
				col1,
				row2,
				col2,
				false)) {
				lookAheadTop.sheetIndex = nSheet;
				lookAheadTop.lastSheet = sheet2;
				break;
			}
		}
	}

	/**
	 * Pushes a range on the current sheet; under look-ahead the range is scanned for unchecked
	 * dependencies. The scan result is ignored because a stopped scan has already switched to the
	 * dependency.
	 */
	void pushArea(int row1, int col1, int row2, int col2)
		throws InterruptedException {
		(m_val = m_val.m_next).setRange(m_sheet, row1, col1, row2, col2);
		if (m_bLookAheadWhenCalcing) {
			lookAheadSheetRange(m_sheet, row1, col1, row1, col1, row2, col2, false);
		}
	}

	void checkArea(int row1, int col1, int row2, int col2)
		throws InterruptedException {
		lookAheadSheetRange(m_sheet, row1, col1, row1, col1, row2, col2, false);
	}

	void pushSheetArea(Sheet curSheet, int row1, int col1, int row2, int col2)
		throws InterruptedException {
		(m_val = m_val.m_next).setRange(curSheet, row1, col1, row2, col2);
		if (m_bLookAheadWhenCalcing) {
			lookAheadSheetRange(curSheet, row1, col1, row1, col1, row2, col2, false);
		}
	}

	void checkSheetArea(Sheet curSheet, int row1, int col1, int row2, int col2)
		throws InterruptedException {
		lookAheadSheetRange(curSheet, row1, col1, row1, col1, row2, col2, false);
	}

	/**
	 * Walks the range looking for formula cells that still need calculating.
	 * Returns false after pushing such a cell; the scan position is saved so
	 * it can be resumed once that cell is done.
	 */
	boolean lookAheadSheetRange(
		Sheet cs,
		int row1,
		int col1,
		int row1c,
		int col1c,
		int row2,
		int col2,
		boolean flag)
		throws InterruptedException {
		// Rows past the sheet's row count are clipped, and flag records that the range was not
		// fully backed by cells.
		if (row2 >= cs.getRowCount()) {
			row2 = cs.getRowCount() - 1;
			flag = true;
		}
		for (; row1 <= row2; row1++) {
			CellArray r = cs.m_rows.get(row1);
			if (r != null) {
				Cell rc[] = r.m_cells;
				// The end column is clipped per row to that row's cell count.
				int col2c = col2;
				if (col2c >= r.getColCount()) {
					col2c = r.getColCount() - 1;
					flag = true;
				}
				for (int colIndex = col1; colIndex <= col2c; colIndex++) {
					Cell c = rc[colIndex];
					if (c != null) {
						// First visit in this pass: a cell that is still busy is part of a cycle.
						if (c.getLastChangeCountChecked() < m_iCalcChangeCount) {
							if (c.isBusy()) {
								m_iMaxChangeCount = m_iCalcChangeCount;
								m_bCircular = true;
							} else {
								// A cell not yet checked and not busy is treated as a formula cell
								// here.
								FormulaCell lc = (FormulaCell) c;
								if (lc.getFormulaCellList()
									>= m_eCurFormulaCellList) {
									// pushLookAhead makes lookAheadTop the new frame, so the scan
									// position goes into it. Resuming at the same column revisits
									// this cell, which is then already checked, and its change
									// count is folded in.
									pushLookAhead(lc, true);
									lookAheadTop.sheet = cs;
									lookAheadTop.startRow = row1;
									lookAheadTop.startCol = colIndex;
									lookAheadTop.rangeRow = row1c;
									lookAheadTop.rangeCol = col1c;
									lookAheadTop.endRow = row2;
									lookAheadTop.endCol = col2;
									lookAheadTop.flag = flag;
									return false;
								}
							}
							c.setLastChangeCountChecked(m_iCalcChangeCount);
						} else if (c.isBusyOrCircular()) {
							m_iMaxChangeCount = m_iCalcChangeCount;
							m_bCircular = true;
						} else if (c.getLastChangeCount() > m_iMaxChangeCount) {
							m_iMaxChangeCount = c.getLastChangeCount();
						}
					} else {
						flag = true;
					}
				}
				// Every row after the first starts again at the range's left column; only the
				// first row resumes mid-row.
				col1 = col1c;
			} else {
				flag = true;
			}
		}
		// A clipped range or a range with holes also depends on when cells were last cleared.
		if (flag
			&& m_relatedBooks.m_iCellsClearedChangeCount > m_iMaxChangeCount) {
			m_iMaxChangeCount = m_relatedBooks.m_iCellsClearedChangeCount;
		}
		return true;
	}

	/**
	 * Single-cell form of the per-cell check in lookAheadSheetRange. It returns false after
	 * switching evaluation to an unchecked formula cell, and the caller must then stop. A null
	 * cell folds in the cleared-cells count instead. flag is stored as the frame's pushedValue,
	 * which tells popLookAhead whether to drop the finished cell's result.
	 */
	public boolean checkForwardRef(Cell c, boolean flag)
		throws InterruptedException {
		if (c != null) {
			if (c.getLastChangeCountChecked() < m_iCalcChangeCount) {
				if (c.isBusy()) {
					m_iMaxChangeCount = m_iCalcChangeCount;
					m_bCircular = true;
				} else {
					FormulaCell fc = (FormulaCell) c;
					if (fc.getFormulaCellList() >= m_eCurFormulaCellList) {
						pushLookAhead(fc, flag);
						return false;
					}
				}
				c.setLastChangeCountChecked(m_iCalcChangeCount);
			} else if (c.isBusyOrCircular()) {
				m_iMaxChangeCount = m_iCalcChangeCount;
				m_bCircular = true;
			} else if (c.getLastChangeCount() > m_iMaxChangeCount) {
				m_iMaxChangeCount = c.getLastChangeCount();
			}
		} else if (
			m_relatedBooks.m_iCellsClearedChangeCount > m_iMaxChangeCount) {
			m_iMaxChangeCount = m_relatedBooks.m_iCellsClearedChangeCount;
		}
		return true;
	}

	/**
	 * Pushes a reference to a cell (not its value), resolving relative coordinates against the
	 * base position.
	 */
	public void pushRef(int row, boolean rowRel, int col, boolean colRel)
		throws InterruptedException {
		pushRef(
			m_sheet,
			rowRel ? (0xFFFFF & (row + m_iRelativeRowOffset)) : row,
			colRel ? (0x3FFF & (col + m_iRelativeColOffset)) : col);
	}

	public void pushRef(Sheet curSheet, int row, int col)
		throws InterruptedException {
		getPreIncVal().setCell(curSheet, row, col);
		if (m_bLookAheadWhenCalcing) {
			checkForwardRef(curSheet.getCell(row, col), true);
		}
	}

	/**
	 * Pushes the referenced cell's value: its type and number, or a full copy for type 2. When the
	 * look-ahead check switches to that cell, nothing is pushed here. Instead, popLookAhead leaves
	 * the calculated result on the stack, or pushes the cell's value when it was only looked at.
	 */
	public void pushRefV(Sheet curSheet, int row, int col)
		throws InterruptedException {
		Cell num = curSheet.getCell(row, col);
		if (!m_bLookAheadWhenCalcing || checkForwardRef(num, false)) {
			if (num != null) {
				(m_val = m_val.m_next).m_eType = num.m_eType;
				if (m_val.m_eType != 2) {
					m_val.m_nNumber = num.m_nNumber;
					return;
				}
				m_val.copy(num);
			} else {
				(m_val = m_val.m_next).setEmpty();
			}
		}
	}

	/**
	 * Look-pass forms: they resolve the cell and only run the dependency check.
	 */
	public void checkRef(int row, boolean rowRel, int col, boolean colRel)
		throws InterruptedException {
		checkForwardRef(
			m_sheet.getCell(
				rowRel ? (0xFFFFF & (row + m_iRelativeRowOffset)) : row,
				colRel ? (0x3FFF & (col + m_iRelativeColOffset)) : col),
			true);
	}

	public void checkRef(Sheet curSheet, int row, int col)
		throws InterruptedException {
		checkForwardRef(curSheet.getCell(row, col), true);
	}

	public void pushRefV(int row, boolean rowRel, int col, boolean colRel)
		throws InterruptedException {
		pushRefV(
			m_sheet,
			rowRel ? (0xFFFFF & (row + m_iRelativeRowOffset)) : row,
			colRel ? (0x3FFF & (col + m_iRelativeColOffset)) : col);
	}

	public void pushRefVRel(int row, int col) throws InterruptedException {
		pushRefV(
			m_sheet,
			0xFFFFF & (row + m_iRelativeRowOffset),
			0x3FFF & (col + m_iRelativeColOffset));
	}

	/**
	 * Seeded nonzero and odd in the constructor.
	 */
	private int randSeed;

	// Park-Miller minimal standard generator using Schrage's method
	public final void rand() {
		int q = randSeed / 127773;
		randSeed = 16807 * (randSeed - q * 127773) - q * 2836;
		// The correction keeps the seed positive after the Schrage step.
		if (randSeed < 0) {
			randSeed += 0x7fffffff;
		}
		(m_val = m_val.m_next).setValue(4.6566128752457969E-010D * randSeed);
	}

	/**
	 * Range operator. When both operands are areas on one sheet, TArea.union combines them into
	 * areaBuf and the combined range replaces the left operand; under look-ahead the combined
	 * range is also scanned. Otherwise an operand's error is copied, or error 3 is set.
	 */
	public final void range() throws InterruptedException {
		CalcValue arg2 = m_val;
		CalcValue arg1 = m_val = arg2.m_prev;
		if (!arg1.getArea(areaBuf) || !arg2.getArea(forwardRefArea) || arg1.m_sheet != arg2.m_sheet) {
			propagateError(2);
			if (!arg1.isError()) {
				arg1.setError((short) 3);
			}
		} else {
			areaBuf.union(areaBuf, forwardRefArea);
			arg1.setRange(arg1.m_sheet, areaBuf);
			if (m_bLookAheadWhenCalcing) {
				lookAheadSheetRange(
					arg1.m_sheet,
					areaBuf.getRow1(),
					areaBuf.getCol1(),
					areaBuf.getRow1(),
					areaBuf.getCol1(),
					areaBuf.getRow2(),
					areaBuf.getCol2(),
					false);
			}
		}
	}

	public final void sign() {
		CalcValue num = getNumber();
		// Zero is left unchanged.
		if (num != null && num.m_nNumber != 0.0D) {
			num.m_nNumber = num.m_nNumber <= 0.0D ? -1D : 1.0D;
		}
	}

	public final void sqrt() {
		CalcValue num = getNumber();
		if (num == null) {
			return;
		}
		double d = num.m_nNumber;
		if (d > 0.0D) {
			num.m_nNumber = Math.sqrt(d);
		} else if (d == 0.0D) {
			num.m_nNumber = 0.0D;
		} else {
			num.setError((short) 6);
		}
	}

	public final void sub() {
		CalcValue sub = get2Nums();
		if (sub != null) {
			sub.m_nNumber -= sub.m_next.m_nNumber;
		}
	}

	public final void uMinus() {
		CalcValue num = getNumber();
		if (num != null) {
			num.m_nNumber = -num.m_nNumber;
		}
	}

	/**
	 * Adds the right operand's areas to the left operand's ranges. A right operand that is not a
	 * region yields its error, or error 3.
	 */
	public final void union() {
		CalcValue arg2 = m_val;
		CalcValue arg1 = m_val = arg2.m_prev;
		if (arg2.getRegion(regionBuf)) {
			arg1.addRanges(regionBuf);
		} else {
			propagateError(2);
			if (!arg1.isError()) {
				arg1.setError((short) 3);
			}
		}
	}

	// cached once per calculation pass
	double getDateTimeSerial() {
		// The cache is keyed by pass stamp, so every read in one pass sees the same instant.
		if (m_relatedBooks.pendingColumn != m_iCalcChangeCount) {
			m_relatedBooks.buffer.getDateTime(m_calcEngine.m_group);
			m_relatedBooks.buffer.dateTimeToNumber();
			m_relatedBooks.savedValueA = m_relatedBooks.buffer.m_nNumber;
			m_relatedBooks.pendingColumn = m_iCalcChangeCount;
		}
		return m_relatedBooks.savedValueA;
	}

	double getDateSerial() {
		if (m_relatedBooks.pendingRow != m_iCalcChangeCount) {
			// Called first so the shared buffer holds the current date-time before dateToNumber.
			getDateTimeSerial();
			m_relatedBooks.buffer.dateToNumber();
			m_relatedBooks.savedValueB = m_relatedBooks.buffer.m_nNumber;
			m_relatedBooks.pendingRow = m_iCalcChangeCount;
		}
		return m_relatedBooks.savedValueB;
	}

	final void checkStack() {
		// Keeps at least 50 free slots above the top. For example, a top index of 60 with 100
		// slots gives 110 > 100, so the stack grows.
		if (m_val.m_nVal + 50 > m_iStackSize) {
			growStack();
		}
	}

	/**
	 * Grows the slot array by half, or to top index + 50 if that is larger: 100 slots become 150.
	 * Existing slots are reused, so references held elsewhere stay valid. Each new slot links back
	 * to its predecessor, and the link from the old last slot to the first new one is set just
	 * before the switch.
	 */
	void growStack() {
		int iNewStackSize = m_iStackSize + (m_iStackSize / 2);
		if (m_val.m_nVal + 50 > iNewStackSize) {
			iNewStackSize = m_val.m_nVal + 50;
		}
		CalcValue newStack[] = new CalcValue[iNewStackSize];
		System.arraycopy(m_vals, 0, newStack, 0, m_iStackSize);
		CalcValue previous = newStack[m_iStackSize - 1];
		int counter = m_iStackSize;
		do {
			if (counter < iNewStackSize) {
				CalcValue c = newStack[counter] = new CalcValue(this, m_calcEngine.m_group);
				c.m_nVal = (short) counter;
				if (counter > m_iStackSize) {
					previous.m_next = c;
				}
				c.m_prev = previous;
				previous = c;
			} else {
				newStack[m_iStackSize - 1].m_next = newStack[m_iStackSize];
				m_vals = newStack;
				m_iStackSize = iNewStackSize;
				return;
			}
			counter++;
		} while (true);
	}

	/**
	 * Builds a 100-slot chain above stackBase, and a second, separate 100-slot chain for
	 * m_saveVals whose head is not stored. Ends by seeding and drawing one random number, which
	 * moves m_val onto the first slot.
	 */
	FormulaEvaluator(FormulaRefFixer calcEngine) {
		m_calcEngine = calcEngine;
		m_localeInfo = m_calcEngine.m_group.getBasicLocaleInfo();
		stackBase = new CalcValue(this, calcEngine.m_group);
		CalcValue prev = m_val = stackBase;
		stackBase.m_nVal = -1;
		int size = 100;
		CalcValue vals[] = new CalcValue[size];
		for (int i = 0; i < size; i++) {
			CalcValue cur = new CalcValue(this, calcEngine.m_group);
			prev.m_next = cur;
			vals[i] = cur;
			cur.m_nVal = (short) i;
			cur.m_prev = prev;
			prev = cur;
		}

		prev = new CalcValue(this, calcEngine.m_group);
		CalcValue saved[] = new CalcValue[size];
		for (int i = 0; i < size; i++) {
			CalcValue cur = new CalcValue(this, calcEngine.m_group);
			prev.m_next = cur;
			saved[i] = cur;
			cur.m_nVal = (short) i;
			cur.m_prev = prev;
			prev = cur;
		}

		m_vals = vals;
		m_iStackSize = vals.length;
		m_saveVals = saved;
		numBuffer = new DateTimeValue();
		rangeBuffer = new DateTimeValue();
		dateBuffer = new DateTimeValue();
		areaBuffer = new DateTimeValue();
		unionBuffer = new DateTimeValue();
		sumBuffer = new DateTimeValue();
		countBuffer = new DateTimeValue();
		absBuffer = new CellValueArray();
		addRangesBuffer = new CellValueArray();
		appendBuffer = new CellValueArray();
		arraycopyBuffer = new CellValueArray();
		interruptBuffer = new CellValueArray();
		dataHelper = new WeightCursor(m_calcEngine.m_group);
		clearHelper = new ReferenceParser();
		cellIterator = new CellIterator();
		criteria = new CriteriaMatcher(m_calcEngine.m_group);
		numberFormat = new ValueFormat();
		formatBuffer = new TextSink();
		areaBuf = new TArea();
		forwardRefArea = new TArea();
		regionBuf = new Region();
		regionBuf2 = new Region();
		numberTemp = new CellValueArray();
		randSeed = Math.abs((int) System.currentTimeMillis()) | 1;
		rand();
	}

	/**
	 * Evaluators cannot be copied; both copy hooks throw.
	 */
	@Override
	public CloneableNode newInstance(CopyContext context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void copy(BufferKey key, CopyContext context) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Drops references to the current book, sheet, cells, tokens and engine; the frame free lists
	 * are kept for reuse.
	 */
	void reset() {
		m_book = null;
		m_sheet = null;
		m_nextCell = null;
		m_calcCell = null;
		m_lookToken = null;
		m_calcToken = null;
		m_relatedBooks = null;
		clearHelper.clear();
	}

	// saves the current calculation state and switches to the given cell
	final void pushLookAhead(FormulaCell c, boolean flag) throws InterruptedException {
		// Reuses a free frame when one exists. The frame saves the current cell, offsets, tokens,
		// modes and name stack; the name stack is cleared so the dependency starts without names
		// in progress.
		FormulaEvaluator.LookAheadInfo info = lookAheadFree;
		if (info != null) {
			lookAheadFree = info.nextInfo;
		} else {
			info = new FormulaEvaluator.LookAheadInfo();
		}
		info.cell = m_calcCell;
		info.relRow = m_iRelativeRowOffset;
		info.relCol = m_iRelativeColOffset;
		info.maxChange = m_iMaxChangeCount;
		info.circular = m_bCircular;
		info.lookCell = c;
		info.nameInfo = definedNameStack;
		definedNameStack = null;
		info.calcToken = m_calcToken;
		info.lookToken = m_lookToken;
		info.looking = m_bLooking;
		info.lookAhead = m_bLookAheadWhenCalcing;
		info.pushedValue = flag;
		info.nextInfo = lookAheadTop;
		lookAheadTop = info;
		m_calcCell = c;
		// beginCellCalc primes either look tokens or calc tokens for the new cell; calcCurrentCell
		// then runs them.
		beginCellCalc();
		checkStack();
	}

	/**
	 * Walks the pending chain from m_nextCell, reading the next link before each cell, because
	 * look-ahead can finish later cells early. Cells already checked in this pass are skipped.
	 */
	void calcPending() throws InterruptedException {
		m_val = stackBase;
		m_bDefaultLookAheadWhenCalcing = true;
		do {
			if (m_nextCell == null) {
				break;
			}
			if (m_bAllowInterrupts) {
				m_calcEngine.m_group.checkForInterrupt();
			}
			FormulaCell c = m_nextCell;
			if (c.m_iRow == 1
				&& c.m_iCol == 0) {
				int jbreak0 = 0;
				jbreak0++;
			}
			m_calcCell = c;
			m_nextCell = c.m_next;
			if (c.getLastChangeCountChecked() < m_iCalcChangeCount) {
				c.setBusy();
				m_bCircular = c.isCircular();
				m_iMaxChangeCount = c.getLastChangeCount();
				m_iRelativeRowOffset = c.getBaseRow();
				m_iRelativeColOffset = c.getBaseCol();
				m_sheet = c.m_sheet;
				m_book = m_sheet.m_book;
				Formula formula = c.m_formula;
				// Formulas with none of the 0x6001 flag bits go through a look pass first, unless
				// their stored change count is 65535, in which case they are stamped and
				// calculated directly.
				if ((formula.m_iFlags & 0x6001) == 0) {
					if (m_iMaxChangeCount != 65535) {
						m_bLooking = true;
						m_lookToken = formula.m_firstToken;
						m_lookToken.look(this);
						calcCurrentCell();
					} else {
						c.setLastChangeCount(
							m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
						m_bLookAheadWhenCalcing = true;
						m_calcToken = formula.m_firstToken;
						m_calcToken.evaluate(this);
						calcCurrentCell();
					}
				} else {
					if (m_iMaxChangeCount == 65535) {
						c.setLastChangeCount(
							m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
					}
					// Flag bit 1 makes the result count as changed in this pass.
					if ((formula.m_iFlags & 1) != 0) {
						m_iMaxChangeCount = m_iCalcChangeCount;
					}
					m_bLookAheadWhenCalcing = true;
					m_calcToken = formula.m_firstToken;
					m_calcToken.evaluate(this);
					calcCurrentCell();
				}
			}
		} while (true);
	}

	/**
	 * Calculates one cell alone, without look-ahead, interrupts or a pending chain. An
	 * interruption is swallowed. Afterwards the change count 65535 and checked count 0 make the
	 * next calcPending pass treat the cell as unchecked and send it straight into the forced-calc
	 * branch.
	 */
	void calcCellOnce(FormulaCell c) {
		m_val = stackBase;
		m_bLookAheadWhenCalcing = false;
		m_bDefaultLookAheadWhenCalcing = false;
		m_bCircular = false;
		m_bAllowInterrupts = false;
		m_nextCell = null;
		m_calcCell = c;
		c.setBusy();
		m_iRelativeRowOffset = c.getBaseRow();
		m_iRelativeColOffset = c.getBaseCol();
		m_sheet = c.m_sheet;
		m_book = m_sheet.m_book;
		try {
			m_calcToken = c.m_formula.m_firstToken;
			m_calcToken.evaluate(this);
			calcCurrentCell();
		} catch (InterruptedException _ex) {
		}
		c.setLastChangeCount(65535);
		c.setLastChangeCountChecked(0);
	}

	/**
	 * Sets up the same state and mode choice as calcPending, but only primes the tokens;
	 * calcCurrentCell runs them.
	 */
	final void beginCellCalc() throws InterruptedException {
		m_calcCell.setBusy();
		m_bCircular = m_calcCell.isCircular();
		m_iMaxChangeCount = m_calcCell.getLastChangeCount();
		m_iRelativeRowOffset = m_calcCell.getBaseRow();
		m_iRelativeColOffset = m_calcCell.getBaseCol();
		m_sheet = m_calcCell.m_sheet;
		m_book = m_sheet.m_book;
		Formula formula = m_calcCell.m_formula;
		if ((formula.m_iFlags & 0x6001) == 0) {
			if (m_iMaxChangeCount != 65535) {
				m_lookToken = formula.m_firstToken;
				m_calcToken = null;
				m_bLooking = true;
			} else {
				m_calcCell.setLastChangeCount(
					m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
				m_calcToken = formula.m_firstToken;
				m_lookToken = null;
				m_bLooking = false;
				m_bLookAheadWhenCalcing = true;
			}
		} else {
			if (m_iMaxChangeCount == 65535) {
				m_calcCell.setLastChangeCount(
					m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
			}
			if ((formula.m_iFlags & 1) != 0) {
				m_iMaxChangeCount = m_iCalcChangeCount;
			}
			m_calcToken = formula.m_firstToken;
			m_lookToken = null;
			m_bLooking = false;
			m_bLookAheadWhenCalcing = true;
		}
	}

	/**
	 * A name already checked in this pass reuses its cached value (pushed only outside look mode)
	 * and folds in its change count. Otherwise a frame saves the caller's state, and the name's
	 * formula becomes the calc-token stream on the name's sheet. The driving loop runs it, and
	 * popDefinedName finishes it once its tokens run out. Name formulas are always calculated,
	 * even during a look pass.
	 */
	final void pushDefinedName(DefinedName name, Sheet sheet, boolean checkVal) {
		if (name.getLastChangeCountChecked() >= m_iCalcChangeCount) {
			if (!m_bLooking) {
				(m_val = m_val.m_next).copy((CalcValue) name.m_value);
			}
			if (name.getLastChangeCount() > m_iMaxChangeCount) {
				m_iMaxChangeCount = name.getLastChangeCount();
			}
		} else {
			DefinedNameInfo info = definedNameFree;
			if (info != null) {
				definedNameFree = info.next;
			} else {
				info = new DefinedNameInfo();
			}
			info.name = name;
			info.checkValue = checkVal;
			info.calcToken = m_calcToken;
			info.lookToken = m_lookToken;
			info.looking = m_bLooking;
			info.lookAhead = m_bLookAheadWhenCalcing;
			info.maxChange = m_iMaxChangeCount;
			info.sheet = m_sheet;
			m_iMaxChangeCount = name.getLastChangeCount();
			if (m_iMaxChangeCount == 65535) {
				name.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
			}
			Formula f = (Formula) name.getFormula();
			if ((f.m_iFlags & 1) != 0) {
				m_iMaxChangeCount = m_iCalcChangeCount;
			}
			m_sheet = sheet;
			m_book = sheet.m_book;
			m_calcToken = f.m_firstToken;
			m_lookToken = null;
			m_bLooking = false;
			m_bLookAheadWhenCalcing = m_bDefaultLookAheadWhenCalcing;
			info.next = definedNameStack;
			definedNameStack = info;
			checkStack();
		}
	}

	// restores the state saved by pushLookAhead and resumes any pending range scan
	final void popLookAhead() throws InterruptedException {
		LookAheadInfo info = lookAheadTop;
		// The finished cell may be the one calcPending would visit next, so that pointer moves
		// past it.
		if (m_calcCell == m_nextCell) {
			m_nextCell = m_calcCell.m_next;
		}
		m_relatedBooks.cellLists[m_calcCell.getFormulaCellList()].unlink(m_calcCell);
		// The finished cell moves to list 1 when its change count is below 2, and to list 2
		// otherwise. Sharing a list with the suspended cell, it is inserted just before that cell,
		// so it comes before the cell that depends on it.
		byte list = (byte) (m_iMaxChangeCount < 2 ? 1 : 2);
		if (list == info.cell.getFormulaCellList()) {
			m_relatedBooks.cellLists[list].insertBefore(info.cell, m_calcCell);
		} else {
			m_relatedBooks.cellLists[list].append(m_calcCell);
		}
		lookAheadTop = info.nextInfo;
		m_calcToken = info.calcToken;
		m_lookToken = info.lookToken;
		definedNameStack = info.nameInfo;
		m_calcCell = info.cell;
		if (info.circular) {
			m_bCircular = true;
		}
		// A caller that already pushed something (pushedValue) gets the calculated result dropped.
		// Otherwise the result stays on top, or, when the cell was only looked at, its stored
		// value is pushed.
		if (info.pushedValue) {
			if (!m_bLooking) {
				m_val = m_val.m_prev;
			}
		} else if (m_bLooking) {
			Cell num = info.lookCell;
			(m_val = m_val.m_next).m_eType = num.m_eType;
			if (m_val.m_eType != 2) {
				m_val.m_nNumber = num.m_nNumber;
			} else {
				m_val.copy(num);
			}
		}
		m_bLooking = info.looking;
		m_bLookAheadWhenCalcing = info.lookAhead;
		if (info.maxChange > m_iMaxChangeCount) {
			m_iMaxChangeCount = info.maxChange;
		}
		m_iRelativeRowOffset = info.relRow;
		m_iRelativeColOffset = info.relCol;
		m_sheet = m_calcCell.m_sheet;
		m_book = m_sheet.m_book;
		// Resumes a range scan cut short by this dependency. For multi-sheet ranges it continues
		// sheet by sheet, and if the scan stops again, the remaining sheet bounds are copied into
		// the newly pushed frame.
		if (info.sheet != null) {
			do {
				if (!lookAheadSheetRange(
					info.sheet,
					info.startRow,
					info.startCol,
					info.rangeRow,
					info.rangeCol,
					info.endRow,
					info.endCol,
					info.flag)) {
					lookAheadTop.sheetIndex = info.sheetIndex;
					lookAheadTop.lastSheet = info.lastSheet;
					break;
				}
				info.sheetIndex++;
				if (info.sheetIndex > info.lastSheet) {
					break;
				}
				info.sheet = info.sheet.m_book.getSheetImpl(info.sheetIndex);
			} while (true);
			// Cleared so that the frame, once recycled, does not resume the scan again.
			info.sheet = null;
		}
		info.nextInfo = lookAheadFree;
		lookAheadFree = info;
	}

	/**
	 * Pushes an error value.
	 */
	public void evaluate(short error) {
		getPreIncVal().setError(error);
	}

	/**
	 * Evaluates a formula in a nested context at the given sheet and position with look-ahead off.
	 * It saves and restores the caller's position, tokens and modes, and leaves the result on the
	 * stack.
	 */
	public void evaluate(Formula f, Sheet s, int row, int col)
		throws InterruptedException {
		checkStack();
		Book oldBook = m_book;
		Sheet oldSheet = m_sheet;
		int oldRow = m_iRelativeRowOffset;
		int oldCol = m_iRelativeColOffset;
		boolean oldLookAhead = m_bLookAheadWhenCalcing;
		boolean oldLookDefault = m_bDefaultLookAheadWhenCalcing;
		Token oldCalcToken = m_calcToken;
		DefinedNameInfo oldNameStack = definedNameStack;
		m_sheet = s;
		m_book = m_sheet.m_book;
		m_iRelativeRowOffset = row;
		m_iRelativeColOffset = col;
		m_bLooking = false;
		m_bDefaultLookAheadWhenCalcing = false;
		m_bLookAheadWhenCalcing = false;
		m_lookToken = null;
		m_calcToken = f.m_firstToken;
		m_calcToken.evaluate(this);
		while (true) {
			if (m_calcToken != null) {
				m_calcToken.evaluate(this);
				continue;
			}
			// Ending the token list inside a name's formula returns to the caller's tokens. The
			// loop ends once the names entered by this formula are done.
			if (definedNameStack == oldNameStack) {
				break;
			}
			popDefinedName();
		}
		m_calcToken = oldCalcToken;
		m_bDefaultLookAheadWhenCalcing = oldLookDefault;
		m_bLookAheadWhenCalcing = oldLookAhead;
		m_sheet = oldSheet;
		m_book = oldBook;
		m_iRelativeRowOffset = oldRow;
		m_iRelativeColOffset = oldCol;
	}

	void calcCurrentCell() throws InterruptedException {
		// Drives the current cell to completion, including any dependencies and names pushed along
		// the way. Each round runs calc tokens to the end, then look tokens. A look token may
		// switch to calc tokens, which restarts the round, and an open name frame is finished
		// first.
		for (;;) {
			if (m_calcCell.m_iRow == 1
				&& m_calcCell.m_iCol == 0) {
				int jbreak0 = 0;
				jbreak0++;
			}
			while (m_calcToken != null) {
				m_calcToken.evaluate(this);
			}
			if (m_lookToken != null) {
				do {
					m_lookToken.look(this);
					if (m_lookToken == null) {
						break;
					}
				} while (true);
				if (m_calcToken != null) {
					continue;
				}
			}
			if (definedNameStack != null) {
				popDefinedName();
				continue;
			}
			CalcValue v = m_val;
			if (m_bLooking) {
				// Some dependency changed after this cell's last change, so the look pass is
				// abandoned and the formula is calculated. Look-ahead is off because the look pass
				// already checked the dependencies.
				if (m_iMaxChangeCount > m_calcCell.getLastChangeCount()) {
					m_bLookAheadWhenCalcing = false;
					m_bLooking = false;
					m_calcToken = m_calcCell.m_formula.m_firstToken;
					m_calcToken.evaluate(this);
					continue;
				}
				if (m_bCircular) {
					m_calcCell.setCircular();
				}
				m_calcCell.setLastChangeCountChecked(m_iCalcChangeCount);
				m_calcCell.resetBusy();
				if (lookAheadTop == null) {
					m_bLooking = false;
					break;
				}
				popLookAhead();
				continue;
			}
			v.checkValue(this);
			// An empty result is stored as zero.
			if (v.isEmpty()) {
				v.setZero();
			}
			if (v.isNumber()) {
				if (m_book.m_bPrecisionAsDisplayed) {
					m_calcCell.getValueFormat().setPrecisionAsDisplayed(m_calcEngine.m_group, v);
				}
				// With iteration on, another round is requested when the value moved by more than
				// m_nMaxChange while iterations remain below m_nMaxIterations. For example, 10 to
				// 10.5 with a limit of 0.001 requests one. A previous value that was not a number
				// always requests one.
				if (m_bCircular) {
					m_calcCell.setCircular();
					if (m_book.m_bIteration
						&& !m_relatedBooks.hasCircular) {
						if (m_calcCell.isNumber()) {
							double difference = v.m_nNumber - m_calcCell.m_nNumber;
							if (difference < 0.0) {
								difference = -difference;
							}
							if (difference > m_book.m_nMaxChange
								&& m_relatedBooks.iterations
								< m_book.m_nMaxIterations) {
								m_relatedBooks.hasCircular = true;
							}
						} else {
							m_relatedBooks.hasCircular = true;
						}
					}
				}
				m_calcCell.m_eType = 1;
				m_calcCell.m_nNumber = v.m_nNumber;
			} else {
				if (m_bCircular) {
					m_calcCell.setCircular();
				}
				m_calcCell.assignFrom(v);
			}
			m_calcCell.setLastChangeCount(m_iMaxChangeCount);
			m_calcCell.setLastChangeCountChecked(m_iCalcChangeCount);
			m_calcCell.resetBusy();
			if (lookAheadTop == null) {
				// At the top level, a list-1 cell whose change count reached 2 moves from
				// dirtyCells to alwaysCalcCells, and the stack is reset for the next cell.
				if (m_calcCell.getFormulaCellList() == 1
					&& m_iMaxChangeCount >= 2) {
					m_relatedBooks.dirtyCells.unlink(m_calcCell);
					m_relatedBooks.alwaysCalcCells.append(m_calcCell);
				}
				m_val = stackBase;
				break;
			}
			popLookAhead();
		}
	}

	/**
	 * Linear walk of the open name frames.
	 */
	boolean isDefinedNamePending(DefinedName name) {
		for (DefinedNameInfo info = definedNameStack; info != null; info = info.next) {
			if (info.name == name) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Closes the innermost name frame. Unless evaluation is circular, the name's result on top of
	 * the stack is cached with its change stamps. The caller's tokens, modes and sheet are then
	 * restored. In look mode the result is popped, because a look pass keeps no values.
	 */
	void popDefinedName() {
		DefinedNameInfo info = definedNameStack;
		DefinedName name = info.name;
		definedNameStack = info.next;
		if (name.m_value != null && !m_bCircular) {
			((CalcValue) name.m_value).copy(m_val);
			name.setLastChangeCount((char) m_iMaxChangeCount);
			name.setLastChangeCountChecked(
				(char) m_iCalcChangeCount);
		}
		m_calcToken = info.calcToken;
		m_bLookAheadWhenCalcing = info.lookAhead;
		m_lookToken = info.lookToken;
		m_bLooking = info.looking;
		if (info.maxChange > m_iMaxChangeCount) {
			m_iMaxChangeCount = info.maxChange;
		}
		m_sheet = info.sheet;
		m_book = m_sheet.m_book;
		if (!m_bLooking) {
			if (info.checkValue) {
				m_val.checkValue(this);
			}
		} else {
			m_val = m_val.m_prev;
		}
		info.next = definedNameFree;
		definedNameFree = info;
	}

	/**
	 * Checks the top two operands and leaves m_val on the left one. When either holds an error,
	 * the left keeps its own error, or else receives a copy of the right one's, and false is
	 * returned.
	 */
	boolean checkOperands() {
		CalcValue arg2 = m_val;
		m_val.checkValue(this);
		(m_val = m_val.m_prev).checkValue(this);
		if (!m_val.isError()) {
			if (!arg2.isError()) {
				return true;
			}
			m_val.copy(arg2);
		}
		return false;
	}

	/**
	 * Checks the slots at index and index + 1, leaving tempVal and tempVal2 on them; when the
	 * second fails, its value is copied into the first.
	 */
	boolean checkNumberPair(int index) {
		if ((tempVal = m_vals[index]).checkNumber(this)) {
			if ((tempVal2 = m_vals[index + 1]).checkNumber(this)) {
				return true;
			}
			tempVal.copy(tempVal2);
		}
		return false;
	}

	/**
	 * Checks count slots from start; on the first failure, propagateErrors moves the error down to
	 * m_vals[start].
	 */
	boolean checkNumberArgs(int count, int start) {
		for (int i = 0; i < count; i++) {
			if (!m_vals[start + i].checkNumber(this)) {
				propagateErrors(count, start);
				return false;
			}
		}

		return true;
	}

	boolean checkTextArgs(int count, int start) {
		for (int i = 0; i < count; i++) {
			if (!m_vals[start + i].checkText(this)) {
				propagateErrors(count, start);
				return false;
			}
		}

		return true;
	}

	/**
	 * Scans count slots upward from m_val and copies the first error it finds into m_val. With
	 * count 2, it checks m_val and then m_val.m_next.
	 */
	void propagateError(int count) {
		CalcValue val = m_val;
		do {
			if (val.isError()) {
				m_val.setError(val.getError());
				return;
			}
			count--;
			if (count <= 0) {
				return;
			}
			val = val.m_next;
		} while (true);
	}

	/**
	 * Uses an operand's error if any, otherwise sets the given one.
	 */
	void setErrorAt(int count, short error) {
		propagateError(count);
		if (!m_val.isError()) {
			m_val.setError(error);
		}
	}

	/**
	 * Walks the slots from last to first and writes the latest error seen into each slot, so
	 * m_vals[start] ends with the leftmost error. For example, [5, A, 7, B] becomes [A, A, B, B].
	 */
	void propagateErrors(int count, int start) {
		short error = 0;
		do {
			count--;
			if (count < 0) {
				return;
			}
			CalcValue val = m_vals[start + count];
			if (val.isError()) {
				error = val.getError();
			}
			if (error != 0) {
				val.setError(error);
			}
		} while (true);
	}

	/**
	 * Feeds each existing cell of the range to eh, clipping to the sheet's last row and each row's
	 * last cell. Gaps set rangeTruncated. A null sheet gives error 4 at errIndex, and an error
	 * cell stops the scan unless ignoreErrors.
	 */
	boolean enumerateCells(
		Aggregate eh,
		Sheet cs,
		int row1,
		int col1,
		int row2,
		int col2,
		int errIndex,
		boolean ignoreErrors) {
		if (cs == null) {
			m_vals[errIndex].setError((short) 4);
			return false;
		}
		if (row2 > cs.getRow2()) {
			row2 = cs.getRow2();
			rangeTruncated = true;
		}
		for (int row = row1; row <= row2; row++) {
			CellArray r = cs.m_rows.get(row);
			if (r != null) {
				int col2c = col2;
				if (col2c > r.getCell2()) {
					col2c = r.getCell2();
					rangeTruncated = true;
				}
				Cell rc[] = r.m_cells;
				for (int col = col1; col <= col2c; col++) {
					Cell c = rc[col];
					if (c != null) {
						if (c.isError() && !ignoreErrors) {
							m_vals[errIndex].setError(c.getError());
							return false;
						}
						eh.enumerate(m_calcEngine.m_group, c);
					} else {
						rangeTruncated = true;
					}
				}
			} else {
				rangeTruncated = true;
			}
		}

		return true;
	}

	/**
	 * Feeds every argument to eh: single cells, areas, regions, multi-sheet areas, arrays and
	 * plain values. eh.finish then writes the result into m_vals[start]. On any error the walk
	 * stops, and propagateErrors leaves the error in m_vals[start].
	 */
	void enumerateNumberArgs(
		Aggregate eh,
		int count,
		int start,
		boolean ignoreErrors) {
		rangeTruncated = false;
		eh.init();
		for (int arg = 0; arg < count; arg++) {
			CalcValue val = m_vals[start + arg];
			int a;
			Cell num;
			if (val.isCell()) {
				if (val.m_sheet == null) {
					val.setError((short) 4);
					propagateErrors(count, start);
					return;
				}
				num = val.m_sheet.getCell(val.getRow1(), val.getCol1());
				if (num == null) {
					rangeTruncated = true;
				} else {
					if (num.isError() && !ignoreErrors) {
						val.setError(num.getError());
						propagateErrors(count, start);
						return;
					}
					eh.enumerate(m_calcEngine.m_group, num);
					continue;
				}
			} else if (val.isArea()) {
				if (!enumerateCells(
					eh,
					val.m_sheet,
					val.getRow1(),
					val.getCol1(),
					val.getRow2(),
					val.getCol2(),
					start,
					ignoreErrors)) {
					propagateErrors(count, start);
					return;
				}
			} else if (val.isRegion()) {
				for (a = 0; a < val.m_region.getAreaCount(); a++) {
					TArea range = val.m_region.getArea(a);
					if (!enumerateCells(
						eh,
						val.m_region.m_sheet,
						range.getRow1(),
						range.getCol1(),
						range.getRow2(),
						range.getCol2(),
						start,
						ignoreErrors)) {
						propagateErrors(count, start);
						return;
					}
				}

			} else if (val.isArea3d()) {
				int sheetIndex = val.m_nSheet1;
				do {
					if (sheetIndex > val.m_nSheet2) {
						break;
					}
					Sheet cs = val.m_book.getSheetImpl(sheetIndex);
					if (!enumerateCells(
						eh,
						cs,
						val.m_nRow1,
						val.m_nCol1,
						val.m_nRow2,
						val.m_nCol2,
						start,
						ignoreErrors)) {
						propagateErrors(count, start);
						return;
					}
					sheetIndex++;
				} while (true);
			} else if (val.isROArray() || val.isRWArray()) {
				CellValueArray array;
				if (val.isROArray()) {
					array = val.m_roArray;
				} else {
					array = val.m_rwArray;
				}
				int rowCount = array.getRowCount();
				int colCount = array.getColCount();
				for (int row = 0; row < rowCount; row++) {
					CellValue rowData[] = array.getRow(row);
					for (int col = 0; col < colCount; col++) {
						CellValue cell = rowData[col];
						if (!ignoreErrors && cell.isError()) {
							val.copy(cell);
							propagateErrors(count, start);
							return;
						}
						eh.enumerate(m_calcEngine.m_group, cell);
					}

				}

			} else {
				if (val.isError() && !ignoreErrors) {
					propagateErrors(count, start);
					return;
				}
				// Plain values are passed with the evaluator as context, while cells above are
				// passed with the group.
				eh.enumerate(this, val);
			}
		}

		eh.finish(m_vals[start]);
	}

	/**
	 * Feeds only numbers to eh; an error cell stops the walk. In Lotus mode, read from m_sheet
	 * rather than cs and skipped when bit 1 of m_evalFlags is set, text counts as 0 and other
	 * cells as 1 or 0 depending on whether m_nNumber is nonzero.
	 */
	boolean enumerateNumbers(
		Aggregator eh,
		Sheet cs,
		int row1,
		int col1,
		int row2,
		int col2,
		int errIndex) {
		if (cs == null) {
			m_vals[errIndex].setError((short) 4);
			return false;
		}
		if (row2 > cs.getRow2()) {
			row2 = cs.getRow2();
		}
		for (int row = row1; row <= row2; row++) {
			CellArray r = cs.getRow(row);
			if (r != null) {
				int col2c = col2;
				if (col2c > r.getCell2()) {
					col2c = r.getCell2();
				}
				for (int col = col1; col <= col2c; col++) {
					Cell c = r.getCell(col);
					if (c != null) {
						if (c.isNumber()) {
							eh.enumerate(c.m_nNumber);
						} else if (c.isError()) {
							m_vals[errIndex].setError(c.getError());
							return false;
						} else if (
							m_sheet.m_bLotusEvaluation
								&& (m_evalFlags & 1) == 0) {
							if (c.isText()) {
								eh.enumerate(0.0D);
							} else {
								eh.enumerate(
									c.m_nNumber != 0.0D ? 1.0D : 0.0D);
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Numeric counterpart of enumerateNumberArgs. Array entries that are not numbers or errors are
	 * skipped, and a plain value that cannot convert to a number ends the walk with its error, or
	 * error 3.
	 */
	void enumerateRefArgs(Aggregator eh, int count, int start) {
		eh.init();
		for (int arg = 0; arg < count; arg++) {
			CalcValue val = m_vals[start + arg];
			int a;
			Cell num;
			if (val.isCell()) {
				if (val.m_sheet == null) {
					val.setError((short) 4);
					propagateErrors(count, start);
					return;
				}
				num = val.m_sheet.getCell(val.getRow1(), val.getCol1());
				if (num != null) {
					if (num.isNumber()) {
						eh.enumerate(num.m_nNumber);
					} else if (num.isError()) {
						val.setError(num.getError());
						propagateErrors(count, start);
						return;
					} else if (
						m_sheet.m_bLotusEvaluation
							&& (m_evalFlags & 1) == 0) {
						if (num.isText()) {
							eh.enumerate(0.0D);
						} else {
							eh.enumerate(num.m_nNumber != 0.0D ? 1.0D : 0.0D);
						}
					}
					continue;
				}
			} else if (val.isArea()) {
				if (!enumerateNumbers(
					eh,
					val.m_sheet,
					val.getRow1(),
					val.getCol1(),
					val.getRow2(),
					val.getCol2(),
					start)) {
					propagateErrors(count, start);
					return;
				}
			} else if (val.isRegion()) {
				for (a = 0; a < val.m_region.getAreaCount(); a++) {
					TArea range = val.m_region.getArea(a);
					if (!enumerateNumbers(
						eh,
						val.m_region.m_sheet,
						range.getRow1(),
						range.getCol1(),
						range.getRow2(),
						range.getCol2(),
						start)) {
						propagateErrors(count, start);
						return;
					}
				}

			} else if (val.isNumber()) {
				eh.enumerate(val.m_nNumber);
			} else if (val.isArea3d()) {
				int sheetIndex = val.m_nSheet1;
				do {
					if (sheetIndex > val.m_nSheet2) {
						break;
					}
					Sheet cs = val.m_book.getSheetImpl(sheetIndex);
					if (!enumerateNumbers(
						eh,
						cs,
						val.m_nRow1,
						val.m_nCol1,
						val.m_nRow2,
						val.m_nCol2,
						start)) {
						propagateErrors(count, start);
						return;
					}
					sheetIndex++;
				} while (true);
			} else if (val.isROArray() || val.isRWArray()) {
				CellValueArray array;
				if (val.isROArray()) {
					array = val.m_roArray;
				} else {
					array = val.m_rwArray;
				}
				int rowCount = array.getRowCount();
				int colCount = array.getColCount();
				for (int row = 0; row < rowCount; row++) {
					CellValue rowData[] = array.getRow(row);
					for (int col = 0; col < colCount; col++) {
						CellValue cell = rowData[col];
						if (cell.isNumber()) {
							eh.enumerate(cell.m_nNumber);
						} else if (cell.isError()) {
							val.setError(cell.getError());
							propagateErrors(count, start);
							return;
						}
					}

				}

			} else {
				if (!val.checkNumber(this)) {
					if (!val.isError()) {
						val.setError((short) 3);
					}
					propagateErrors(count, start);
					return;
				}
				eh.enumerate(val.m_nNumber);
			}
		}

		eh.finish(m_vals[start]);
	}

	/**
	 * Add-in arguments are read relative to m_val, so m_val must sit on the first argument's slot
	 * while the add-in runs.
	 */
	public Value getArgument(int index) {
		return m_vals[m_val.m_nVal + index];
	}

	public int getArgumentCount() {
		return m_iArgumentCount;
	}

	public void setReturnValue(boolean value) {
		m_val.setValue(value);
	}

	public void setReturnValue(double value) {
		m_val.setValue(value);
	}

	public void setReturnValue(short value) {
		m_val.setError(value);
	}

	public void setReturnValue(String value) {
		// Allocates a text buffer of the string's length in the result slot and fills it from the
		// string.
		m_val.makeEmptyText(value.length()).init(value);
	}

	public void setReturnValue(StringBuffer value) {
		int length = value.length();
		// Copies the characters straight into the result slot's new text buffer.
		value.getChars(0, length, m_val.makeEmptyText(length).m_chars, 0);
	}

	/**
	 * Saved evaluator state for one look-ahead. sheet through lastSheet describe a range scan to
	 * resume, and a null sheet means none.
	 */
	static class LookAheadInfo {

		FormulaCell cell;
		int relRow;
		int relCol;
		int maxChange;
		boolean circular;
		Cell lookCell;
		boolean looking;
		DefinedNameInfo nameInfo;
		Token calcToken;
		Token lookToken;
		boolean lookAhead;
		boolean pushedValue;
		Sheet sheet;
		int startRow;
		int startCol;
		int rangeRow;
		int rangeCol;
		int endRow;
		int endCol;
		boolean flag;
		int sheetIndex;
		int lastSheet;
		LookAheadInfo nextInfo;

		LookAheadInfo() {
		}
	}

	/**
	 * Caller state saved while a defined name's formula is evaluated inline.
	 */
	static class DefinedNameInfo {

		DefinedName name;
		boolean checkValue;
		DefinedNameInfo next;
		Token calcToken;
		Token lookToken;
		boolean lookAhead;
		boolean looking;
		int maxChange;
		Sheet sheet;

		DefinedNameInfo() {
		}
	}

}
