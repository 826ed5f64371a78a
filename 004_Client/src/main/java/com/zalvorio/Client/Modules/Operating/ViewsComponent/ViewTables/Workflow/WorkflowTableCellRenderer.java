package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Workflow;

import com.zalvorio.Client.Application;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a WorkflowTableCellFormatter: its text in its font and colours (selection colours when
 * selected).
 */
public class WorkflowTableCellRenderer extends DefaultTableCellRenderer
{
    private Application application;

    public WorkflowTableCellRenderer(Application application)
    {
        this.application = application;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        if (value instanceof WorkflowTableCellFormatter)
        {
            WorkflowTableCellFormatter formatter = (WorkflowTableCellFormatter) value;
            setText(formatter.getDisplayString());
            setFont(formatter.getFontAndColor().getFont());
            if (!isSelected)
            {
                setForeground(formatter.getFontAndColor().getTextColor());
                setBackground(formatter.getFontAndColor().getBackgroundColor());
            }
        }
        return this;
    }
}
