package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;

import java.awt.Color;

/**
 * Defines the body area of the view definition.
 */
public class BodyTableModel extends ColumnsRowsAbstractTableModel {

    /*-------------------------------- Constructors -----------------------------------*/
    public BodyTableModel(Application application, ViewDefinitionWiring wiring) {
        super(application, wiring);
    }

    /*---------------------- ColumnsRowsAbstractTableModel overrides -----------------------*/
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Check for editing (body) cells
        ViewDesignerCellFormatter formatter = new ViewDesignerCellFormatter();
        // The last column is the virtual length/editor column; it always gets a white, bordered
        // formatter, even before a pivot exists.
        if (columnIndex == getColumnCount() - 1) {
            FontAndColor fc = new FontAndColor();
            fc.setBackgroundColor(Color.white);
            formatter.setFontAndColor(fc);
            formatter.setSuppressBorders(false);
            return formatter;
        }
        // Check for pivot not being defined yet
        if (getViewDefinition().getPivot() == null)
            return formatter;
        // Fixed columns
        switch (columnIndex) {
            // Column 0 shows the 1-based body row number, e.g. row index 0 displays "1".
            case 0:
                //Body Row number
                if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
                    return null;
                return Integer.toString(rowIndex + 1);
        }

        // Virtual columns (minus 2 for the 2 fixed columns)
        return getFormatFactory().formatCellForDesigner((columnIndex - 2), rowIndex);
    }

    /**
     * A defined pivot always yields at least one row, so a single-row level or an empty level
     * still shows one editable line; no pivot yields zero rows.
     */
    public int getPopulatedRowCount() {
        // Check for pivot not being defined yet
        ViewLevel pivot = getViewDefinition().getPivot();
        if (pivot == null)
            return 0;

        // Put out a single row for a singleRow level
        if (pivot.isSingleRow() || pivot.getRows().size() == 0)
            return 1;

        // Go with the number of rows in the pivot level
        return pivot.getRows().size();
    }

    public int getRowCount() {
        return getPopulatedRowCount();
    }

    /**
     * Column 0 ignores input. Column 1 stores a row title. Any other column is a paste of a copied
     * cell onto the view-cell set.
     */
    public void setValueAt(Object o, int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                break;
            case 1:
                //Row title entry, no formatting
                // Check for pivot not being defined yet
                if (getViewDefinition().getPivot() == null)
                    return;

                // ViewRow object
                ViewRow viewRow = getViewDefinition().getPivot().getViewRow(rowIndex);
                if (viewRow == null)
                    return;

                //Crop to 250
                String s = o.toString();
                // Titles are cut to their first 250 characters before being stored.
                if (s.length() > 250)
                    s = s.substring(0, 250);


                //Set the row title
                viewRow.setRowTitle(s);

                //Notify
                getWiring().updateObject(9999, "");
                break;
            default:
                //Catches all other columns
                //Check for pivot not being defined yet
                ViewDesignerCellFormatter formatter;
                // Pasting needs both a pivot and a row at this index; otherwise the call returns
                // without changing anything.
                if (getViewDefinition().getPivot() == null)
                    return;

                // ViewRow object
                viewRow = getViewDefinition().getPivot().getViewRow(rowIndex);
                if (viewRow == null)
                    return;

                // ViewColumn object
                ViewColumn viewColumn = getFormatFactory().getViewColumn(columnIndex - 2);

                // Target ViewCell at this location
                ViewCell targetCell = new ViewCell(viewRow, viewColumn);
                // Only values from a cell copy are accepted here; plain edited text in a body
                // column is dropped.
                if (!(o instanceof CellCopyTransferable.CopyCell))
                    return;

                //Get the cell to copy from the copy transferable object created in the copy operation
                // and read the formatter's exception cell field
                CellCopyTransferable.CopyCell copyCell = (CellCopyTransferable.CopyCell) o;
                if (!(copyCell.getCell() instanceof ViewDesignerCellFormatter))
                    return;
                formatter = (ViewDesignerCellFormatter) copyCell.getCell();
                // The copied formatter's exception cell is the source; a null source still clears
                // the target below, so pasting an empty cell erases it.
                ViewCell sourceCell = formatter.getCellException();

                //Remove the existing instance, if any, from the viewcells group, and
                //add the new one if not null
                getViewDefinition().getViewCells().remove(targetCell);
                // If cloning fails, the target built from this row and column is added instead, so
                // the location still ends up with a cell.
                if (sourceCell != null) {
                    try {
                        targetCell = sourceCell.clone(viewRow, viewColumn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getViewDefinition().getViewCells().add(targetCell);
                }

                //Notify
                getWiring().updateObject(9999, "");
                break;
        }
    }

    public Object getRowObject(int rowNo) {
        return null;
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!getWiring().isEditable())
            return false;

        //Allow the row number column to be editable to allow for selection
        if (colIndex == 0)
            return true;


        // Body table cannot be edited until the pivot is defined
        ViewLevel pivot = getViewDefinition().getPivot();
        // Row-number cells stay editable for selection, but other cells need a pivot with real
        // rows. An empty pivot still shows one row, yet that row cannot be edited.
        if (pivot == null || pivot.getRows().size() == 0)
            return false;

        //Check against rows we actually have
        if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
            return false;

        // ViewRow object
        ViewRow viewRow = getViewDefinition().getPivot().getRows().get(rowIndex);

        //Only the title column is editable, except for rows of type 3
        if (colIndex == 1) {
            // Rows of type 3 keep their title read-only; every body column past 1 is never edited
            // in place.
            if (viewRow.getRowType() == 3)
                return false;
            else
                return true;
        }
        return false;
    }
}
