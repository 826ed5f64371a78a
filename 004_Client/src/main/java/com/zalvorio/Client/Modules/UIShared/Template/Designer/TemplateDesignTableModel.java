/*
 * Maps a TemplateDefinition onto a Swing table whose column 0 is a row-number header and whose
 * other columns are template columns shifted by one. Reads and writes go to the definition's cell
 * at (row, column-1). Each accepted edit pushes the whole definition into the wiring model under
 * the component id and then fires the registered action listeners. One shared editor and one
 * shared renderer serve every template column, while the header column gets new row header
 * components on each request.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Editors.RowHeaderEditor;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowHeaderRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.util.Date;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
* Table model that provides template cell and row access, with a leading row header column, and tracks listeners
**/
public class TemplateDesignTableModel extends FixedColBaseTableModel
{
    private TemplateDefinition templateDefinition;
    /**
     * Key under which setDirty stores the definition in the wiring model.
     */
    private int componentId;
    private WiredDataModel wiring;

    private ActionListenerManager listenerManager;

    private TemplateCellEditor templateCellEditor;
    private TemplateCellRenderer templateCellRenderer;

    public TemplateDesignTableModel(Application application, TemplateDefinition templateDefinition, int componentId, WiredDataModel wiring)
    {
        super(application);
        this.templateDefinition = templateDefinition;
        this.componentId = componentId;
        this.wiring = wiring;

        listenerManager = new ActionListenerManager(this);

        templateCellEditor = new TemplateCellEditor(application);
        templateCellRenderer = new TemplateCellRenderer(application, true);
    }

    public int getColumnCount()
    {
         // Adds one column for the row header, so a template with 3 columns gives a table with 4
         // columns.
         return getTemplateDefinition().getColumns().size() + 1;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        // The header column is fixed at 20; any other width comes from the template column at
        // index-1, so table column 2 uses template column 1's width.
        if (columnIndex == 0)
            return 20;
        else
            return getTemplateDefinition().getColumns().get(columnIndex-1).getColumnWidth();
    }

    public String getColumnName(int columnIndex)
    {
        // Headers number the template columns from 1, so table column 1 is titled "1" and holds
        // template column 0.
        if (columnIndex == 0)
            return "";
        else
            return Integer.toString(columnIndex);
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        switch (col)
        {
            case 0:
                // A new row header renderer is built on each call, tied to the locked table of the
                // fixed-column table; only the template columns share one renderer instance.
                RowHeaderRenderer rhr = new RowHeaderRenderer(getFixedColBaseTable().getLockedTable(), this, false);
                rhr.setRenderFont(Application.getSmallFont());
                return rhr;
            default:
                return templateCellRenderer;
        }
    }

    public TableCellEditor getColumnEditor(int col)
    {
        switch (col)
        {
            case 0:
                return new RowHeaderEditor(true);
            default:
                return templateCellEditor;
        }

    }

    /**
     * The row count is exactly the number of template rows, with no blank rows added.
     */
    public int getRowCount()
    {
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
        return getTemplateDefinition().getRows().size();
    }

    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        // A cell is editable only when it exists and its type is 0; a null cell or any other type
        // makes it read-only.
        TemplateCell cell = getTemplateDefinition().getCell(rowIndex, colIndex-1);
        return cell != null && cell.getCellType() == 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The header shows row numbers from 1, so row 0 displays 1.
        if (columnIndex == 0)
            return rowIndex + 1;
        else
            return getTemplateDefinition().getCell(rowIndex, columnIndex-1);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // The header column holds computed row numbers, so edits to it are dropped.
        if (columnIndex == 0)
            return; // never change this

        TemplateCell cell = getTemplateDefinition().getCell(rowIndex, columnIndex-1);
        if (cell == null)
            return; // shouldn't happen

        // Strings set the text and Dates set the date; a value of any other type changes nothing
        // but still reaches setDirty.
        if (aValue instanceof String)
            cell.setText(aValue.toString());
        if (aValue instanceof Date)
            cell.setDate((Date)aValue);

        setDirty();
    }

    public void setDirty()
    {
        // Stores the whole definition rather than only the changed cell, then notifies listeners
        // after the wiring model already holds it.
        getWiring().updateObject(componentId, templateDefinition);
        listenerManager.fireActionListeners();
    }

    public Object getRowObject(int rowIndex)
    {
        return getTemplateDefinition().getRow(rowIndex);
    }


    public TemplateDefinition getTemplateDefinition()
    {
        return templateDefinition;
    }


    /**
     * Only swaps the reference, with no wiring update or listener event;
     * TemplateDesigner.setTemplateDefinition rebuilds the table afterwards.
     */
    public void setTemplateDefinition(TemplateDefinition templateDefinition)
    {
        this.templateDefinition = templateDefinition;
    }

    public ActionListenerManager getListenerManager()
    {
        return listenerManager;
    }

    public int getComponentId()
    {
        return componentId;
    }

    public WiredDataModel getWiring()
    {
        return wiring;
    }

    public TemplateCellEditor getTemplateCellEditor()
    {
        return templateCellEditor;
    }

    public TemplateCellRenderer getTemplateCellRenderer()
    {
        return templateCellRenderer;
    }
}
