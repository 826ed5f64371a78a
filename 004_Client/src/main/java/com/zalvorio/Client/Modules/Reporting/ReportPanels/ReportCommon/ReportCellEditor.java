/*
 * Table cell editor for report cells that lets the base text-field editor build the component and
 * then restyles that text field for each cell. A ReportCellFormatter value supplies the font, the
 * background and text colours and the text to edit. Any other value gets the application's
 * standard font in black on white, and the text the superclass set is kept.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportCommon;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class ReportCellEditor extends BaseTextFieldCellEditor
{
    /**
     * Creates a new instance of ReportCellEditor
     */
    public ReportCellEditor(Application application, JTable table) 
    {
        super (application, table);
    }

    /**
     * Overrides superclass view.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        
        if (value instanceof ReportCellFormatter)
        {
            ReportCellFormatter cellFormatter = (ReportCellFormatter)value;
            getTextField().setFont(cellFormatter.getFontAndColor().getFont());
            getTextField().setBackground(cellFormatter.getFontAndColor().getBackgroundColor());
            getTextField().setForeground(cellFormatter.getFontAndColor().getTextColor());
            getTextField().setText(cellFormatter.getEditingText());
            // Selecting all of the editing text means the first keystroke replaces it instead of
            // appending to it.
            getTextField().selectAll();
        }
        else
        {
            getTextField().setFont(Application.getInstance().getStandardFont());
            getTextField().setBackground(Color.white);
            getTextField().setForeground(Color.black);
        }
        
        return c;
    }    
}
