package com.mirafen.ss;

/**
 * Walks the non-null cells of a sheet region row by row. The requested range is kept in the m_nOrg
 * fields, and the bounds actually being walked are kept in the others.
 */
public class CellIterator {

    /**
     * The cell containing the fetched data
     */
    public Cell m_cell;

    public int m_nCol;

    public int m_nCol1;

    public int m_nCol2;

    public int m_nOrgCol1;

    public int m_nOrgCol2;

    public int m_nOrgRow1;

    public int m_nOrgRow2;

    public int m_nRow;

    public int m_nRow1;

    public int m_nRow2;

    /**
     * The current row fetched
     */
    public CellArray m_row;

    public Sheet m_sheet;

    public CellIterator(Sheet sheet, int nRow1, int nCol1, int nRow2, int nCol2) {

        init(sheet, nRow1, nCol1, nRow2, nCol2);
    }

    public CellIterator(Sheet sheet, TArea r) {
        init(sheet, r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
    }

    public CellIterator(Sheet sheet) {
        this();
        m_sheet = sheet;
    }

    public CellIterator() {
        // last row and column index of a sheet
        m_nOrgRow2 = 1048575;
        m_nOrgCol2 = 16383;
    }

    public void init(Sheet sheet, int nRow1, int nCol1, int nRow2, int nCol2) {
        m_sheet = sheet;
        m_nOrgRow1 = nRow1;
        m_nOrgCol1 = nCol1;
        m_nOrgRow2 = nRow2;
        m_nOrgCol2 = nCol2;
    }

    /**
     * Copies data from another iterator. After calling this method both
     * iterators will be referring to the same data.
     */
    public void copy(CellIterator i) {
        // copy range specification data
        m_nOrgRow1 = i.m_nOrgRow1;
        m_nOrgCol1 = i.m_nOrgCol1;
        m_nOrgRow2 = i.m_nOrgRow2;
        m_nOrgCol2 = i.m_nOrgCol2;

        // copy current fetched data
        m_nRow1 = i.m_nRow1;
        m_nCol1 = i.m_nCol1;
        m_nRow2 = i.m_nRow2;
        m_nCol2 = i.m_nCol2;

        // current fetch row and column
        m_nRow = i.m_nRow;
        m_nCol = i.m_nCol;

        // fetched row and cell; these are shared, not cloned
        m_row = i.m_row;

        m_sheet = i.m_sheet;

        m_cell = i.m_cell;
    }

    /**
     * Positions the iterator on the first valid cell. Returns true if a valid
     * cell was found. After processing it, call getNext(), etc.
     */
    public boolean getFirst() {
        m_nRow1 = m_sheet.getRow1();
        m_nRow2 = m_sheet.getRow2();

        // truncate the range of rows to the range of rows used by the sheet
        // when creating the Area
        if (m_nOrgRow1 > m_nRow1)
            m_nRow1 = m_nOrgRow1;
        if (m_nOrgRow2 < m_nRow2)
            m_nRow2 = m_nOrgRow2;

        // Start one row before the first, because getNextRow increments before reading.
        m_nRow = m_nRow1 - 1;
        return getNextRow();
    }

    /**
     * Get the next valid cell. Returns true if a valid cell was found.
     */
    public boolean getNext() {
        if (m_nCol < m_nCol2) {
            // Skips empty slots. Once the last column is passed without a cell, it moves to the
            // next row.
            while ((m_cell = m_row.m_cells[++m_nCol]) == null) {
                if (m_nCol >= m_nCol2)
                    return getNextRow();
            }
            return true;
        } else
            return getNextRow();
    }

    /**
     * Advance to the next row
     * 
     * @return true if the next row has valid cells
     */
    public boolean getNextRow() {
        while (true) {
            if (m_nRow >= m_nRow2)
                return false;
            else {
                ++m_nRow;
                m_row = m_sheet.getUncheckedRow(m_nRow);

                if (m_row != null) {

                    // clip the region of columns to process by the extents of
                    // the content available in this row
                    int nOrgCol1 = m_nOrgCol1;
                    int nOrgCol2 = m_nOrgCol2;
                    
                    // Columns beyond the row's last cell are never read. If the row ends before
                    // the start column, the row is skipped.
                    if (m_row.getCell2() < nOrgCol2) {
                        nOrgCol2 = m_row.getCell2();

                        // if the first column supported by this row exceeds the
                        // last col, then skip this row.
                        if (nOrgCol1 > nOrgCol2)
                            continue;
                    }
                    // find the first valid cell in the row

                    while (true) {
                        if ((m_cell = m_row.m_cells[nOrgCol1]) != null) {
                            m_nCol1 = nOrgCol1;
                            // the current column is the first valid cell
                            m_nCol = nOrgCol1;
                            m_nCol2 = nOrgCol2;
                            return true;
                        } else {
                            if (nOrgCol1 == nOrgCol2)
                                break;
                            else
                                ++nOrgCol1;
                        }
                    }
                }
            }
        }
    }
}
