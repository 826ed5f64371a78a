/*
 * Narrows the shared list of cell rules to those that name one given report row and column. Every
 * index the table sees refers to that filtered list. Append, delete, reorder and renumbering still
 * act on the full vector from the superclass. getCells() builds a new filtered Vector on each
 * call. getPopulatedRowCount and getReportCell in the base class work through it, so they count
 * and index only the matching cells.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCells;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class ReportCellsColRowTableModel extends ReportCellsTableModel
{
    /**
     * The row and column that every visible cell must equal; both are also stamped onto each
     * appended cell so it shows up in this filtered view.
     */
    private ReportColumn reportColumn;
    private ReportRow reportRow;

    public ReportCellsColRowTableModel(Application application, ReportDesignWiredDataModel wiring, int id, ReportColumn reportColumn, ReportRow reportRow)
    {
        super(application, wiring, id);

        this.reportColumn = reportColumn;
        this.reportRow = reportRow;
    }

    @Override
    public Vector<ReportCell> getCells()
    {
        Vector<ReportCell> cells = new Vector<ReportCell>();
        // super.getCells() is the full shared vector; this loop keeps its order, so filtered
        // positions follow the full list's sequence.
        Iterator iter = super.getCells().iterator();
        while(iter.hasNext())
        {
            ReportCell cell = (ReportCell) iter.next();
            if (cell.getReportRow().equals(reportRow) && cell.getReportColumn().equals(reportColumn))
                cells.addElement(cell);
        }

        return(cells);
    }

    @Override
    public void appendRow(int row)
    {
        ReportCell cell = createCell();
        cell.setReportRow(reportRow);
        cell.setReportColumn(reportColumn);

        // Added to the full vector, not the filtered copy, since the copy is thrown away after
        // each getCells() call.
        super.getCells().addElement(cell);
        resequence();
        fireTableDataChanged();
        setDirty(cell);
    }

    @Override
    protected void resequence()
    {
        int i = 0;
        Iterator iter = super.getCells().iterator();
        while(iter.hasNext())
        {
            ReportCell cell = (ReportCell) iter.next();
            cell.setSeqNo(i);
            i++;
        }
    }

    @Override
    public void deleteRow(int row, boolean warning)
    {
        // The row index is a position in the filtered view; removeElement then deletes that same
        // cell object from the full vector.
        ReportCell cell = getReportCell(row);
        if (cell == null) return;

        super.getCells().removeElement(cell);
        resequence();
        setDirty(cell);
        fireTableDataChanged();
    }

    @Override
    protected void reorder(boolean up)
    {
        int row = getSelectedRow();
        ReportCell cell = getReportCell(row);
        if (cell == null) return;

        // Maps the selected cell and its visible neighbour to their own indexes in the full vector,
        // so the swap holds even when the matching cells are not contiguous.
        int newRow;
        if (up) newRow = row - 1; else newRow = row + 1;
        if (newRow < 0 || newRow >= getPopulatedRowCount()) return;

        ReportCell other = getCells().elementAt(newRow);
        Collections.swap(super.getCells(), super.getCells().indexOf(cell), super.getCells().indexOf(other));
        resequence();
        setDirty(cell);
        fireTableDataChanged();
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }
}
