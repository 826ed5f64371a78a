/*
 * Renders Boolean cells as a centered check box and any other value as the ordinary text label
 * inherited from DefaultTableCellRenderer.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for displaying the checkbox.
 */
public class ListCheckBoxRenderer
    extends DefaultTableCellRenderer
{
    private Application application;
    private JCheckBox checkBox;

    public ListCheckBoxRenderer(Application application)
    {
        super();
        this.application = application;
        this.checkBox = new JCheckBox();
        this.checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table,
                                   Object value,
                                   boolean isSelected,
                                   boolean hasFocus,
                                   int row,
                                   int column)
    {
        // Called first so that the inherited label computes the selection or focus border and the
        // background, which are then copied onto the check box.
        super.getTableCellRendererComponent(table, value, isSelected,
                                            hasFocus, row, column);

        JComponent c = this.checkBox;

        if ((value != null) && (value instanceof Boolean))
        {
            this.checkBox.setBorder(getBorder());
            this.checkBox.setBackground(getBackground());
            this.checkBox.setSelected(((Boolean)value).booleanValue());
            // The box is enabled only when the cell can be edited, so read-only cells show a
            // greyed box.
            this.checkBox.setEnabled(table.isCellEditable(row, column));
        }
        else
        {
            // Null and non-Boolean values fall back to the label, which already shows the value's
            // text from the inherited call above.
            c = this;
        }

        // Set the font.
        c.setFont(Application.getStandardFont());

        return c;
    }
}
