package formula;

import com.mirafen.ss.Cell;
import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.FormulaHolder;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Represents a formula on a spreadsheet.
 */
public class FormulaCell extends Cell implements FormulaHolder
{
    public FormulaCell m_next;
    public FormulaCell m_prev;
    public int m_iRow;
    public short m_iCol;
    public Formula m_formula;

    protected FormulaCell(FormulaCell src, CopyContext si)
    {
        super(src, si);
    }

    @Override
    public CloneableNode newInstance(CopyContext si)
    {

        // Undo copies keep the row, column and formula of the source, so they take the protected
        // copy constructor rather than building a fresh cell.
        if (si != null && si.isUndo())
        {
            return new FormulaCell(this, si);
        }

        // Any non-undo context is assumed to be a SheetCopyInfo; a null context reaches this cast
        // and fails on the next line.
        SheetCopyInfo xb = (SheetCopyInfo)si;

        // A formula made of one token with base token 2688 is handed to the superclass copy while
        // data extensions are being resolved.
        if (xb.isResolvingDataExtensions() && isDataExtensionFormula())
        {
            return super.newInstance(si);
        }

        // The new cell belongs to the destination sheet and gets no format; copyFields fills in
        // position and formula afterwards.
        return new FormulaCell(xb.getDstSheet(), null);

    }

    @Override
    public void copy(BufferKey src, CopyContext si)
    {
        if (si != null && si.isUndo())
        {
            FormulaCell f = (FormulaCell)src;
            m_iRow = f.m_iRow;
            m_iCol = f.m_iCol;
            // The superclass copy runs before the formula is set, so m_formula ends up shared with
            // the source rather than cloned.
            super.copy(src, si);
            m_formula = f.m_formula;
        }
        else
        {
            super.copy(src, si);
        }
    }

    @Override
    protected Cell copyInto(Cell dst, CopyContext si)
    {
        dst.copy(this, si);
        return dst;
    }

    private boolean isDataExtensionFormula()
    {
        // True only when the formula holds exactly one token and that token's base token is 2688.
        if (m_formula != null && m_formula.m_firstToken != null
            && m_formula.m_firstToken.m_next == null && ((m_formula.m_firstToken).getBaseToken() == 2688))
        {
            return true;
        }
        else
            return false;
    }

    @Override
    protected void copyFields(Cell xz, SheetCopyInfo xb)
    {
        super.copyFields(xz, xb);
        FormulaCell src = (FormulaCell) xz;
        m_iRow = src.m_iRow;
        m_iCol = src.m_iCol;

        Formula f = src.m_formula;
        // Every cell of an array formula other than its top left shares the one Formula object
        // held by the top-left cell.
        if (f.isArrayFormula())
        {
            AreaToken r = (AreaToken)f.m_firstToken;
            if (m_iRow != r.m_iRow1 || m_iCol != r.m_iCol1)
            {
                // copy the array formula so it is linked to the correct top left
                // get the top left cell so we can have the formula.
                FormulaCell tlSrc = (FormulaCell)src.m_sheet.getCell(r.m_iRow1,r.m_iCol1);
                // The top-left cell may already have been copied to the destination, in which case
                // its formula is reused rather than cloned again.
                FormulaCell tlDst = (FormulaCell)m_sheet.getCell(r.m_iRow1,r.m_iCol1);

                if (tlDst==null)
                {
                    // doesn't yet exist - so create one
                    tlDst = (FormulaCell)m_sheet.newCalcCell(r.m_iRow1, r.m_iCol1, false, true, true);
                    // Only the top-left cell clones the formula, so all other cells of the array
                    // end up pointing at that single copy.
                    tlDst.m_formula = (Formula)tlSrc.getFormula().clone(xb);
                }

                m_formula = tlDst.m_formula;
                return;
            }
        }

        // Plain formulas and the top-left cell of an array each get their own clone for the
        // destination.
        m_formula = (Formula)f.clone(xb);
    }

    @Override
    public final int getCol()
    {
        return m_iCol;
    }

    /**
     * Gets the formula in this cell.
     * @return the formula in this cell.
     */
    @Override
    public final com.mirafen.ss.Formula getFormula()
    {
        return m_formula;
    }

    /**
     * Gets the spread sheet that contains this cell.
     * @return the spreadsheet containing this cell.
     */
    public final Sheet getSheet()
    {
        return m_sheet;
    }

    @Override
    public final int getRow()
    {
        return m_iRow;
    }

    @Override
    public final boolean hasSubtotal()
    {
        return m_formula.hasSubtotal();
    }

    /**
     * Gets the always calculate flag.
     * @return the always calculate flag.
     */
    @Override
    public boolean isAlwaysCalc()
    {
        // The cell counts as always-calculate when getFormulaCellList() returns 2 or more.
        return  getFormulaCellList() >= 2;
    }

    /** The cell the formula's relative references are taken from: for an array formula the top left of its array. */
    final int getBaseRow()
    {
        return m_formula.isArrayFormula() ? m_formula.getArrayRow1() : m_iRow;
    }

    final int getBaseCol()
    {
        return m_formula.isArrayFormula() ? m_formula.getArrayCol1() : m_iCol;
    }

    /**
     * Returns true if this is part of an array formula.
     * @return true if this is part of an array formula.
     */
    @Override
    public final boolean isArrayFormula()
    {
        return m_formula.isArrayFormula();
    }

    @Override
    public final void setFormula(com.mirafen.ss.Formula formula)
    {
        m_formula = (Formula)formula;
    }

    public final boolean hasChangeCount()
    {
        return true;
    }

    public final com.mirafen.ss.Formula swapFormula(com.mirafen.ss.Formula fz)
    {
        Formula f = m_formula;
        m_formula = (Formula) fz;
        // Swapping the formula takes a fresh change count from the related books, so the cell is
        // seen as changed.
        setLastChangeCount(m_sheet.m_book.m_relatedBooks.getNewChangeCount());
        return f;
    }

    @Override
    public final void setRC(int row, int col)
    {
        m_iRow = row;
        m_iCol = (short)col;
    }

    FormulaCell(Sheet sheet, ExtendedFormat cs)
    {
        super(sheet, cs);
        // The initial bit pattern depends on sheet type: 12288 when the sheet type is 2, otherwise
        // 8192.
        m_nBits = sheet.m_eSheetType!=2 ? (short)8192 : (short)12288;
        // The change count starts at 0xFFFF until a real one is assigned.
        setLastChangeCount(0xFFFF);
    }

    FormulaCell(Sheet sheet, ExtendedFormat cs, int rw, int cl)
    {
        super(sheet, cs);
        m_nBits = sheet.m_eSheetType!=2 ? (short)8192 : (short)12288;
        setLastChangeCount(0xFFFF);
        m_iRow = rw;
        m_iCol = (short)cl;
    }

    @Override
    public void visitFormula(boolean used, boolean cyc)
    {
        super.visitFormula(used, cyc);
        if (used)
        {
            // mark as used
            m_formula.setUsed();
        }
    }

    void assignFrom(CellValue ds)
    {
        // When both sides hold numbers only the number is copied; any other mix falls back to a
        // full copy.
        if (isNumber() && ds.isNumber())
        {
            m_nNumber = ds.m_nNumber;
        }
        else
        {
            copy(ds);
        }
    }

    /**
     * These buffers are static, so they are shared by every FormulaCell and every thread.
     */
    static StringBuffer sb = new StringBuffer();

    static CharBuffer buffer = new CharBuffer();
}
