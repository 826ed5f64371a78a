/*
 * A read-only Swing table model that lists the cell keys of a CellData, one row per key. It always
 * has a key column and a column showing each key's segment description for the workflow element. A
 * third column appears when the class outline has a natural-account key element other than the
 * workflow element. The column count, the headers and that column's values are all worked out
 * again from the class outline on each call. setAction controls whether keys at routing level 0
 * are drawn in light grey. Every edit, insert, delete and append hook is disabled or does nothing.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewWorkflowKeysTableModel extends BaseTableModel
{
    private CellData cellData;
    /**
     * A snapshot of the cell's key list, taken once in the constructor, so later changes to that
     * list do not show up here.
     */
    private Vector<CellKey> keys;
    /**
     * Only 0 or 1 is ever stored. A value of 1 greys out the level-0 keys in getValueAt.
     */
    private int action = 0;

    public ViewWorkflowKeysTableModel(Application application, CellData cellData)
    {
        super(application);
        this.cellData = cellData;
        keys = new Vector<>(cellData.getCellKeysList());
    }

    public void setAction(int action)
    {
        // Any value other than 1, such as 2 or -1, falls back to 0.
        if (action == 1)
            this.action = action;
        else
            this.action = 0;
        // Refreshes the whole table so every visible row is drawn again with the new grey-out
        // rule.
        fireTableDataChanged();
    }

    @Override
    public Object getRowObject(int rowNo)
    {
        // No row exposes a backing object, not even a populated one.
        return null;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return getApplication().getLocalName("Key");
            case 1:
                return cellData.getWorkflowElement().getElementId();
            case 2:
                // JTable only asks for index 2 when getColumnCount returned 3, which needs
                // getExtraCol to be non-null.
                return getExtraCol().getElementId();
            default:
                return "";
        }
    }

    @Override
    public int getColumnCount()
    {
        if (getExtraCol() == null)
            return 2;
        else
            return 3;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex)
    {
        // The key column is as wide as its widest display string, with each string capped at 300
        // and a floor of 100. The rest of a 600 budget is split in half, so a widest key of 250
        // gives 250 for the key column and 175 for each other column. A half still goes to column
        // 2 when only two columns exist.
        int desiredKeyWidth = 100;
        for (CellKey key : keys)
        {
            String ks = key.getKeyIdDisplay(cellData.getClassOutline(), new ArrayList<>());
            int w = CommonUtilitiesClient.getDisplayWidthForString(ks, getBaseTable());
            if (w > 300)
                w = 300;
            if (w > desiredKeyWidth)
                desiredKeyWidth = w;
        }
        if (columnIndex == 0)
            return desiredKeyWidth;
        return (600 - desiredKeyWidth) / 2;
    }

    @Override
    public int getPopulatedRowCount()
    {
        return keys.size();
    }

    @Override
    public int getRowCount()
    {
        // Pads the table to at least 8 rows. getValueAt returns null for the padding rows, so they
        // render empty.
        if (getPopulatedRowCount() < 8)
        {
            return 8;
        }
        return getPopulatedRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (rowIndex >= getPopulatedRowCount())
            return null;

        CellKey key = keys.elementAt(rowIndex);

        // A fresh style is made for each cell, so greying one row never leaks into another.
        FontAndColor fc = new FontAndColor(Application.getStandardFont(), Color.white, Color.black);

        int level = key.getWorkflowSubmission().getRoutingLevel().getLevelNo();

        // Level 0 keys are greyed out while action 1 is set
        if( level == 0 && action == 1 )
            fc.setTextColor(Color.lightGray);

        WorkflowTableCellFormatter formatter = new WorkflowTableCellFormatter("", fc);
        switch (columnIndex)
        {
            case 0:
                // The raw ArrayList here and the typed one in getPreferredColumnWidth produce the
                // same key text, so the measured widths match what is shown.
                formatter.setDisplayString(key.getKeyIdDisplay(cellData.getClassOutline(), new ArrayList()));
                return formatter;
            case 1:
                formatter.setDisplayString(key.getSegmentItem(cellData.getWorkflowElement()).getDescription());
                return formatter;
            case 2:
                formatter.setDisplayString(key.getSegmentItem(getExtraCol()).getDescription());
                return formatter;
            default:
                return null;
        }
    }

    // First natural-account key element other than the workflow element, or null
    private Element getExtraCol()
    {
        ClassOutline co = cellData.getClassOutline();
        // Key elements are checked in the order getKeyElements returns them, and the first match
        // wins.
        Vector<Element> keyElements = ClassKey.getKeyElements(co.getClassKeys());
        for (Element element : keyElements)
            if (element.isNaturalAccount() && !element.equals(cellData.getWorkflowElement()))
                return element;
        return null;
    }

    @Override
    public boolean isColumnSortable(int col)
    {
        return false;
    }


    @Override
    public TableCellRenderer getColumnRenderer(int col)
    {
        // A new renderer is built on every request rather than shared between columns.
        return new WorkflowTableCellRenderer(getApplication());
    }

    @Override
    public TableCellEditor getColumnEditor(int col)
    {
        TableCellEditor retValue = super.getColumnEditor(col);
        return retValue;
    }

    @Override
    public boolean canInsertRowBelow(int row)
    {
        return false;
    }

    @Override
    public boolean canInsertRowAbove(int row)
    {
        return false;
    }

    @Override
    public boolean canDeleteRow(int row)
    {
        return false;
    }

    /**
     * Nothing is editable, which matches the empty setValueAt below.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }

    @Override
    public boolean shouldAppend(int row, int col)
    {
        return false;
    }

    /**
     * A no-op, like the insert methods. shouldAppend and the canInsert/canDelete checks return
     * false, so callers that honour those checks never reach these methods.
     */
    public void appendRow(int row)
    {
    }

    @Override
    public void deleteRow(int row, boolean warning)
    {
    }

    public void insertRowBelow(int row)
    {
    }

    public void insertRowAbove(int row)
    {
    }
}
