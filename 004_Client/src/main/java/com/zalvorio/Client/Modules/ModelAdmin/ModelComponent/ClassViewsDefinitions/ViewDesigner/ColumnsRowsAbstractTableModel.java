/*
 * Base table model for the view designer grids, built on the fixed-column table. The view
 * definition is read through the wiring on each call, while the format factory is built once from
 * that definition's view in the constructor. Columns are laid out as row number, title, one column
 * per view column, then one trailing column. Column 0 gets a row-header renderer and editor, and
 * all other columns share a single cell renderer. Subclasses such as BodyTableModel supply row
 * counts and cell values.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportCommon.ReportCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.RowHeaderEditor;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowHeaderRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnsRowsAbstractTableModel extends FixedColBaseTableModel {

    /*----------------------------------- Fields ---------------------------------------*/
    private ViewDefinitionWiring wiring;
    private DesignerCellFormatFactory formatFactory;
    private ReportCellEditor cellEditor;
    private ViewDesignerCellRenderer cellRenderer;

    /*-------------------------------- Constructors -----------------------------------*/
    public ColumnsRowsAbstractTableModel(Application application, ViewDefinitionWiring wiring) {
        super(application);
        this.wiring = wiring;
        // The wiring must already hold a view definition here, because its view is read once to
        // build the factory.
        formatFactory = new DesignerCellFormatFactory(application, wiring.getViewDefinition().getView());
        cellRenderer = new ViewDesignerCellRenderer();
    }

    /*---------------------------------- Accessors ------------------------------------*/
    protected ViewDefinition getViewDefinition() {
        return getWiring().getViewDefinition();
    }

    protected ViewDefinitionWiring getWiring() {
        return wiring;
    }

    /*----------------------------- TableModel overrides ------------------------------*/

    public int getColumnCount() {
        // For example, 4 view columns give 7 table columns: 0 row number, 1 title, 2 to 5 the view
        // columns, 6 the trailing column.
        return getViewDefinition().getViewColumns().size() + 3;  // two columns for row number and title/subtitle, one virtual column for length and editor editing
    }

    public int getPreferredColumnWidth(int columnIndex) {
        // The table column index is passed on unchanged, while BodyTableModel subtracts 2 before
        // asking the factory for cells.
        return formatFactory.getColumnWidth(columnIndex);
    }

    public String getColumnName(int columnIndex) {
        // Columns 0 and 1 have no header, so table column 2 is headed "1".
        if (columnIndex <= 1)
            return "";
        return Integer.toString(columnIndex - 1);
    }

    public TableCellRenderer getColumnRenderer(int col) {

        switch (col) {
            case 0:
                // A new renderer is built on every call around the locked table, so the
                // fixed-column table must already be set.
                RowHeaderRenderer rhr = new RowHeaderRenderer(getFixedColBaseTable().getLockedTable(), this, false);
                rhr.setRenderFont(Application.getSmallFont());
                return rhr;
            default:
                return cellRenderer;
        }
    }

    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 0:
                return new RowHeaderEditor(true);
            default:
                // Each call makes a new editor and the field keeps only the latest one, which
                // getCellEditor returns. The field stays null until this branch has run at least
                // once.
                cellEditor = new ReportCellEditor(getApplication(), getFixedColBaseTable().getScrollTable());
                return cellEditor;
        }
    }

    //Getters

    public DesignerCellFormatFactory getFormatFactory() {
        return formatFactory;
    }

    public ViewDesignerCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public ReportCellEditor getCellEditor() {
        return cellEditor;
    }


}
