/*
 * Draws Boolean table cells as one shared, centered checkbox and every other value as the
 * inherited DefaultTableCellRenderer label. On each call the superclass first sets itself up for
 * the cell, and then its border, background and enabled state are copied onto the checkbox. That
 * way a checkbox cell follows the same selection and focus look as the text cells beside it.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that renders a checkbox.
 */
public class SimpleCheckBoxRenderer extends DefaultTableCellRenderer
{
    private JCheckBox checkBox = new JCheckBox();

    //-- Constructors -------------------------------------------------------

    public SimpleCheckBoxRenderer()
    {
        super();

        checkBox.setBorder(null);

        checkBox.setBorder(null);
        checkBox.setBorderPaintedFlat(true);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setContentAreaFilled(true);
        checkBox.setBorderPainted(true);
        // The basic UI is swapped in only when the current look-and-feel reports a preferred
        // checkbox height of at least 15 pixels. Smaller checkboxes keep their default UI.
        if (checkBox.getPreferredSize() != null && checkBox.getPreferredSize().getHeight() >= 15.0)
        {
            checkBox.setUI(new BasicCheckBoxUI()); // Use basic UI for checkboxes
        }
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col)
    {
        JComponent c = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        // Null and non-Boolean values fall through to the superclass label, which the call above
        // has already filled with the value's text.
        if (value != null && value instanceof Boolean)
        {
            checkBox.setSelected(((Boolean)value).booleanValue());
            checkBox.setBorder(c.getBorder());
            checkBox.setBackground(c.getBackground());
            checkBox.setEnabled(c.isEnabled());
            return checkBox;
        }
        else
        {
            return this;
        }
    }
}
