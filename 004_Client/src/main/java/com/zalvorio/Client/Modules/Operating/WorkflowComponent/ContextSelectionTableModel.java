/*
 * Table model listing workflow contexts in sorted order under localized Version, Class and Year
 * headers. Rows are read-only. Each visible cell returns the version, class outline or year object
 * of its context. Asking for column 3 returns the whole context, although getColumnCount reports
 * only three columns.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ContextSelectionTableModel extends AbstractTableModel
{
    private Application application;
    private Vector<WorkflowContext> contexts;

    public ContextSelectionTableModel(Application application)
    {
        super();
        contexts = new Vector<WorkflowContext>();
        this.application = application;
    }

    /**
     * Sorts the given vector in place by WorkflowContext's natural order and keeps that same
     * vector, so the caller sees the new order too. It must not be null. Listeners are then told
     * to reload every row.
     */
    public void setContexts(Vector<WorkflowContext> contexts)
    {
        this.contexts = contexts;
        Collections.<WorkflowContext>sort(contexts);
        fireTableDataChanged();
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                 return application.getLocalName("Version");
            case 1:
                return application.getLocalName("Class");
            case 2:
                return application.getLocalName("Year");
            default:
                return "";
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Rows outside 0..size-1 give null instead of throwing, as do unknown column indexes.
        if ((rowIndex >= 0) && rowIndex < contexts.size())
        {
            WorkflowContext context = contexts.elementAt(rowIndex);

            switch (columnIndex)
            {
                case 0:
                    return context.getVersion();
                case 1:
                    return context.getClassOutline();
                case 2:
                    return context.getYear();
                // Lets code fetch the row's WorkflowContext by asking for column 3, a column the
                // table itself never shows.
                case 3:
                    return context;
                default:
                    return null;
            }
        }
        return null;
    }

    public int getRowCount()
    {
        return contexts.size();
    }

    public int getColumnCount()
    {
        return 3;
    }
}
