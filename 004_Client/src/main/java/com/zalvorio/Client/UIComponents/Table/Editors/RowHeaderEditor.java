package com.zalvorio.Client.UIComponents.Table.Editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * row header cell editor
 */
public class RowHeaderEditor extends ButtonEditor
{
    // member vars
    public boolean isBlank = true;

    /**
     * constructor
     */
    public RowHeaderEditor(boolean isBlank)
    {
        // Editing starts on a single click, as a header button would react.
        super(false);
        this.isBlank = isBlank;
        setClickCountToStart(1);
    }

    /**
     * constructor
     */
    public RowHeaderEditor()
    {
        this(true);
    }


    /**
     * overridden
     * @param table
     * @param value
     * @param isSelected
     * @param row
     * @param column
     * @return
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);

        // get the table header to use its settings
        JTableHeader header = table.getTableHeader();

        // set rendering of this render on like a header renderer would do
        getButton().setOpaque(true);
        getButton().setBorder(UIManager.getBorder("TableHeader.cellBorder"));

        // set the foreground as the header forefround color
        c.setForeground(header.getForeground());

        // make the background color a bit luighter color
        Color color = header.getBackground();
        // Lightens the header background by 30 per channel and clamps at 255, so (240,240,240)
        // becomes (255,255,255).
        int r = Math.max((color.getRed()+30), 0);
        int g = Math.max((color.getGreen()+30), 0);
        int b = Math.max((color.getBlue() + 30), 0);

        if (r > 255 ) r = 255;
        if (g > 255 ) g = 255;
        if (b > 255 ) b = 255;

        getButton().setBackground(new Color(r, g, b));

        // set the font and decration as the sort header
        getButton().setFont(header.getFont());

        // set the value if it should be displayed
        if (!isBlank)
        {
            // Needs a non-null value when isBlank is false, because toString is called on it.
            getButton().setText(value.toString());
        }

        // return the component
        return  c;
    }
}
