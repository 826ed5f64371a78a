package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Edits the title of a report row: the model hands in the ReportRow, the edited value is the text.
 */
public class ReportRowTitleEditor extends BaseTextFieldCellEditor {

    public ReportRowTitleEditor(Application application, JTable table) {
        super(application, table);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ReportRow) {
            value = ((ReportRow) value).getRowTitle();
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
