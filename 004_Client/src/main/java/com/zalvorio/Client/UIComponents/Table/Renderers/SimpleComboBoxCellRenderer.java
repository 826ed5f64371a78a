/*
 * Draws a cell as a combo box that holds only that cell's value. A single SearchableComboBox is
 * built in the constructor and reused for every cell. Each render call replaces its item list with
 * a fresh one-element vector, or an empty one when the value is null, and selects that value. It
 * then enables the combo only when the table reports the cell as editable.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer that renders a combo box.
 */
public class SimpleComboBoxCellRenderer implements TableCellRenderer
{
    private Application application = null;

    private SearchableComboBox combo;

    //-- Constructors -------------------------------------------------------

    /**
     * Constructor creating a fixed size combo box.
     */
    public SimpleComboBoxCellRenderer(Application application)
    {
        super();

        this.application = application;

        // The 10, 10 sizes and the empty starting vector go to ComponentFactory. The item list is
        // replaced on every render call, so these starting contents only matter before the first
        // cell is drawn.
        combo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
        combo.setOpaque(true);
    }

    //-------------------------------------------------------------------------

    /**
     * Returns the table cellRenderer for the column.
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col)
    {
        // A new vector is built on every call so the combo never keeps items left over from the
        // previously rendered cell.
        Vector v = new Vector();
        if (value != null)
        {
            v.addElement(value);
            combo.setVector(v);
            combo.setSelectedItem(value);
        }
        else
        {
            combo.setVector(v);
            getComboBox().setSelectedItem(null);
        }
        // The enabled state mirrors cell editability, so a read-only cell is drawn as a disabled
        // combo box.
        combo.setEnabled(table.isCellEditable(row, col));
        return combo;
    }

    public SearchableComboBox getComboBox()
    {
        return combo;
    }
}
