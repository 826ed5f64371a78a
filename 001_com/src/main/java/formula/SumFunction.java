/*
 * Evaluates a SUM over a variable number of operands taken from the evaluator's value stack, and
 * writes the call back out as a token. Operands may be plain numbers, single cells, areas, 3D
 * areas, multi-area regions or arrays; any other value goes through number conversion. The first
 * error stops the walk and is propagated down the stack; otherwise the total replaces the
 * operands. The private sum helper scans a rectangle row by row. It is bounded by the sheet's last
 * row and by each row's last cell, and it records the first error it meets in pendingError instead
 * of stopping.
 */
package formula;

import com.mirafen.ss.Cell;
import com.mirafen.ss.CellArray;
import com.mirafen.ss.Region;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.ss.TArea;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

public class SumFunction extends VarFuncToken
{
    public SumFunction(int nArgs, int attrs)
    {
        // Function index 4 is both looked up here and written out again by write.
        super(SheetFunction.getFunc(4), nArgs, (short) 66, attrs);
    }

    @Override
    public Token clone(SheetCopyInfo xb)
    {
        return new SumFunction(m_bArgCount, getAttributes());
    }

    @Override
    public void evaluate(FormulaEvaluator bi)
    {
        bi.m_calcToken = m_next;
        // pendingError starts at zero; any nonzero code set below marks the evaluation as failed.
        bi.pendingError = 0;
        double nTotal = 0;
        int nArgs = m_bArgCount;
        // The first argument sits nArgs-1 slots below the top: with m_nVal 7 and 3 args this is
        // slot 5. That slot also becomes bi.m_val, so the result overwrites the first argument,
        // and the remaining arguments are reached through m_next.
        CalcValue val = bi.m_val = bi.m_vals[bi.m_val.m_nVal - nArgs + 1];
        vl: for (;;) {
            switch (val.m_eType)
            {
                case 1:
                    nTotal += val.m_nNumber;
                    break;
                case 5:
                {
                    Sheet sheet = val.m_sheet;
                    if (sheet == null)
                    {
                        // A reference without a sheet fails with error 4.
                        bi.pendingError = 4;
                        break vl;
                    }
                    // Only the top left cell is read. Empty cells and text add nothing, and
                    // logicals count only under Lotus evaluation.
                    Cell cz = sheet.getCell(val.getRow1(), val.getCol1());
                    if (cz != null)
                    {
                        if (cz.isNumber())
                        {
                            nTotal += cz.m_nNumber;
                            break;
                        }
                        else if (cz.isError())
                        {
                            bi.pendingError = cz.getError();
                            break vl;
                        }
                        else
                        {
                            // if this is a lotus file then we can treat a logical as an integer.
                            if (bi.m_sheet.m_bLotusEvaluation && cz.isLogical())
                            {
                                nTotal += cz.m_nNumber;
                            }
                        }
                    }
                    break;
                }
                case 6:
                {
                    Sheet sheet = val.m_sheet;
                    if (sheet == null)
                    {
                        bi.pendingError = 4;
                        break vl;
                    }
                    // sum keeps scanning after an error, so the failure is detected only by
                    // checking pendingError afterwards.
                    nTotal += sum(bi, sheet, val.getRow1(), val.getCol1(), val.getRow2(), val.getCol2());
                    if (bi.pendingError != 0)
                        break vl; // failed
                    break;
                }
                case CalcValue.eArea3d:
                    // The same rectangle is summed on every sheet from m_nSheet1 through m_nSheet2
                    // inclusive, and the error is checked once all sheets are done.
                    for (int iSheet=val.m_nSheet1;iSheet<=val.m_nSheet2;iSheet++)
                    {
                        Sheet sheet = val.m_book.getSheetImpl(iSheet);
                        nTotal += sum(bi, sheet, val.getRow1(), val.getCol1(), val.getRow2(), val.getCol2());
                    }
                    if (bi.pendingError != 0)
                        break vl; // failed
                    break;
                case CalcValue.eRegion:
                {
                    Region rgn = val.m_region;
                    // Every area of the region is summed on the region's single sheet.
                    for (int iArea=0;iArea<rgn.getAreaCount();iArea++)
                    {
                        TArea area = rgn.getArea(iArea);
                        Sheet sheet = rgn.m_sheet;
                        nTotal += sum(bi, sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                    }
                    if (bi.pendingError != 0)
                        break vl; // failed
                    break;
                }
                case 9:
                case 10:
                {
                    CellValueArray fs = val.getEitherArray();
                    int nRows = fs.getRowCount();
                    int nCols = fs.getColCount();
                    for (int iRow=0;iRow<nRows;iRow++)
                    {
                        CellValue[] ds = fs.getRow(iRow);
                        for (int i=0;i<nCols;i++)
                        {
                            CellValue ds_i = ds[i];
                            // Array elements that are neither numbers nor errors are skipped; the
                            // first error ends the whole evaluation.
                            if (ds_i.isNumber())
                            {
                                nTotal += ds_i.m_nNumber;
                                continue;
                            }
                            else if (ds_i.isError())
                            {
                                bi.pendingError = ds_i.getError();
                                break vl;
                            }
                        }
                    }
                    break;
                }
                default:
                    // try to convert the value to a number
                    if (val.checkNumber(bi))
                        nTotal += val.m_nNumber;
                    else
                    {
                        // A value that cannot become a number fails with its own error, or with
                        // error 3 when it is not an error.
                        bi.pendingError = val.isError() ? val.getError() : (short) 3;
                        break vl;
                    }
                    break;
            }
            // nArgs counts down, so it reaches zero only when every operand succeeded. An error
            // exit leaves it positive: with 3 args and an error in the second, nArgs is 2.
            if (--nArgs == 0)
                break;
            val = val.m_next;
        }

        // The remaining count tells propagateError how many stack entries the failure covers.
        if (nArgs>0)
        {
            // set an error and propagate it down the stack
            bi.m_val.setError(bi.pendingError);
            bi.propagateError(nArgs);
        }
        else
        {
            bi.m_val.setValue(nTotal);
        }
    }

    @Override
    public void write(TokenWriter qz)
    {
        // Emits the token, then the argument count byte, then function index 4.
        qz.putOperandToken(getToken());
        qz.putByte(m_bArgCount);
        qz.putWord(4);
    }

    private final double sum(FormulaEvaluator bi, Sheet sheet, int nRow1, int nCol1, int nRow2, int nCol2)
    {
        double nTotal = 0;

        int nLastRow = sheet.getRow2();
        // Clamping to the sheet's last row keeps whole-column references from scanning rows that
        // hold nothing: A1:A1000 on a sheet ending at row 10 scans rows 1 to 10.
        if (nRow2>nLastRow)
            nRow2 = nLastRow;
        // Single-column path: only nCol1 is read, and only in rows whose last cell reaches that
        // column.
        if (nCol2<=nCol1) {
            int nCol = nCol1;
            for (int nArgs = nRow1; nArgs <= nRow2; nArgs++) {
                CellArray row = sheet.getUncheckedRow(nArgs);
                if (row != null && nCol <= row.getCell2()) {
                    double nTotal2 = 0.0D;
                    Cell cz = row.m_cells[nCol];
                    if (cz != null) {
                        // In this block a number sets nTotal2, and an error keeps only the first
                        // error code but still adds zero. Other cells leave the block without
                        // adding unless Lotus evaluation is on, in which case a logical adds its
                        // number.
                        addValue: {
                            if (cz.isNumber()) {
                                nTotal2 = cz.m_nNumber;
                            } else if (cz.isError()) {
                                if (bi.pendingError == 0)
                                    bi.pendingError = cz.getError();
                            } else {
                                if (!bi.m_sheet.m_bLotusEvaluation) {
                                    break addValue;
                                }
                                if (cz.isLogical())
                                    nTotal2 = cz.m_nNumber;
                            }
                            nTotal += nTotal2;
                        }
                    }
                }
            }
            return nTotal;
        }

        for (int nArgs = nRow1; nArgs <= nRow2; nArgs++) {
            CellArray row = sheet.getUncheckedRow(nArgs);

            if (row != null) {
                // Multi-column path: scanning starts at the smaller of the row's last cell and
                // nCol2 and walks left to nCol1. For columns B to F in a row ending at D, it
                // visits D, C and B.
                int nCol = row.getCell2();
                if (nCol > nCol2)
                    nCol = nCol2;
                final Cell[] cells = row.m_cells;
                while (nCol >= nCol1) {
                    double nTotal2 = 0.0D;
                    Cell cz = cells[nCol--];
                    if (cz != null) {
                        addValue: {
                            if (cz.isNumber()) {
                                nTotal2 = cz.m_nNumber;
                            } else if (cz.isError()) {
                                if (bi.pendingError == 0)
                                    bi.pendingError = cz.getError();
                            } else {
                                if (!bi.m_sheet.m_bLotusEvaluation) {
                                    break addValue;
                                }
                                if (cz.isLogical())
                                    nTotal2 = cz.m_nNumber;
                            }
                            nTotal += nTotal2;
                        }
                    }
                }
            }
        }
        return nTotal;

    }

}
