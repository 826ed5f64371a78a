/*
 * Base model for the designer's row-and-column grids. It holds the wiring object and one format
 * factory that subclasses use for values and lookups. The report and its definition are re-read
 * through the wiring on each call, so layout follows the current definition. The grid has a
 * row-header column at 0, one column per report column, and a trailing filler column. Subclasses
 * supply the rows and the cell values.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportCommon.ReportCellEditor;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Editors.RowHeaderEditor;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowHeaderRenderer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportCellRenderer;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnsRowsAbstractTableModel extends FixedColBaseTableModel {

    private ReportDesignWiredDataModel wiring;
    /**
     * Created once in the constructor from the report the wiring returns at that time, and not
     * rebuilt afterwards.
     */
    private ReportCellFormatFactory formatFactory;

    public ColumnsRowsAbstractTableModel(Application application, ReportDesignWiredDataModel wiring) {
        super(application);
        this.wiring = wiring;
        formatFactory = new ReportCellFormatFactory(application, wiring.getReport());
    }

    protected Report getReport() {
        return getWiring().getReport();
    }

    protected ReportDefinition getReportDefinition() {
        return getReport().getReportDefinition();
    }

    protected ReportDesignWiredDataModel getWiring() {
        return wiring;
    }

    /**
     * Adds the header and filler columns, so 3 report columns give 5 grid columns.
     */
    public int getColumnCount() {
        return getReportDefinition().getReportColumns().size() + 2;
    }

    /**
     * The header and filler columns have fixed widths of 20 and 22. A report column uses its own
     * width, found at column - 1, so grid column 1 reads report column 0.
     */
    public int getPreferredColumnWidth(int column) {
        
        if (column == 0)
            return 20;
        if (column == getColumnCount() - 1)
            return 22;
        
        ReportColumn reportColumn = getReportDefinition().getReportColumns().elementAt(column - 1);
        return reportColumn.getColumnWidth();
    }

    /**
     * Headers show the grid index, which equals the 1-based report column position. The row-header
     * and filler columns have blank headers.
     */
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0 || columnIndex == getColumnCount() - 1)
            return "";
        return Integer.toString(columnIndex);
    }
    
    /**
     * Only column 0 gets the row-header renderer, tied to the locked table and drawn in the small
     * font. Every other column, including the filler, gets a new ReportCellRenderer on each call.
     */
    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
        // Row header
        case 0: 
            RowHeaderRenderer rhr = new RowHeaderRenderer(getFixedColBaseTable().getLockedTable(), this, false);
            rhr.setRenderFont(Application.getSmallFont());
            return rhr;
        default:
            return new ReportCellRenderer();
        }
    }
    
    /**
     * Column 0 edits through a row-header editor, and all other columns use a report cell editor
     * bound to the scrolling table. A new editor is made on each call.
     */
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
        case 0: return new RowHeaderEditor(true);
        default:
            return new ReportCellEditor(getApplication(), getFixedColBaseTable().getScrollTable());
        }
    }

    public ReportCellFormatFactory getFormatFactory() {
        return formatFactory;
    }
}
