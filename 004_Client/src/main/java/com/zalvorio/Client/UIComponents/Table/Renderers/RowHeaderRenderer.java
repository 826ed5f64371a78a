/*
 * Renders row header cells with the table-header look, optionally carrying a label and a
 * page-break flag, and shades every row between the first and last selected rows. The constructor
 * registers the renderer as a listener on the given table's selection model. Missing header
 * defaults are installed into the global UIManager the first time a cell is rendered.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Renderer for displaying the header of a row
 */
public class RowHeaderRenderer
    extends DefaultTableCellRenderer
    implements ListSelectionListener
{

    private AbstractTableModel tableModel;
    private Color selColor;
    private JTable table;
    /**
     * When true, text is cleared after rendering so headers show no label; the two-argument
     * constructor uses true.
     */
    private boolean isBlank = true;
    
    /** For overriding the font. Optional */
    private Font rfont;


    public RowHeaderRenderer(JTable table, AbstractTableModel tableModel, boolean isBlank)
    {
        super();
        this.tableModel = tableModel;
        this.table = table;
        this.isBlank = isBlank;

        // Background used for rows inside the selected range.
        this.selColor = new Color(255, 220, 185);

        table.getSelectionModel().addListSelectionListener(this);
    }

    public RowHeaderRenderer(JTable table, AbstractTableModel tableModel)
    {
        this(table, tableModel, true);
    }
    
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int col)
    {
        boolean pageBreak = false;
        String lab = null;
        if (value != null)
        {
            // A pair can contain the row label and a Boolean indicating a page break
            if (value instanceof Pair)
            {
                // The first entry becomes the label through toString. A Boolean second entry sets
                // the page-break flag; anything else leaves it false.
                Pair p = (Pair)value;
                lab = p.getFirstEntry().toString();
                if ((p.getSecondEntry() != null) && p.getSecondEntry() instanceof Boolean)
                    pageBreak = ((Boolean)p.getSecondEntry()).booleanValue();
            }
            else
            {
                // Just a label
                lab = value.toString();
            }
        }

        super.getTableCellRendererComponent(table, lab, isSelected, hasFocus,
                                            row, col);
        JTableHeader header = table.getTableHeader();
        setOpaque(true);



        // These puts change UIManager for the whole application, but only for keys that have no
        // value yet.
        if (UIManager.get("TableHeader.cellBorder") == null)
            UIManager.put("TableHeader.cellBorder", BorderFactory.createBevelBorder(BevelBorder.RAISED));

        if (UIManager.getColor("TableHeader.background") == null)
            UIManager.put("TableHeader.background", new Color(235, 235, 235));

        if (UIManager.getColor("TableHeader.foreground") == null)
            UIManager.put("TableHeader.foreground", Color.black);

        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        if (pageBreak)
        {
            // Mark the page break with a thick red line along the bottom of the header cell.
            Border border = BorderFactory.createMatteBorder(0, 0, 2, 0, Color.red);
            // The red two-pixel bottom line sits outside the header border, keeping the bevel
            // inside it.
            border = BorderFactory.createCompoundBorder(border, getBorder());
            setBorder(border);
        }
        
        setHorizontalAlignment(SwingConstants.CENTER);
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setBackground(UIManager.getColor("TableHeader.background"));

        if (this.rfont != null)
            setFont(rfont);
        else
            setFont(header.getFont());

        // Clearing the text after the inherited call means a blank header still gets the same
        // border, colors and font.
        if (this.isBlank)
            setText(null);

        ListSelectionModel rowSelModel = table.getSelectionModel();
        int firstSelRow = rowSelModel.getMinSelectionIndex();
        int lastSelRow = rowSelModel.getMaxSelectionIndex();
        // Min and max indexes span the full range, so with rows 2 and 5 selected, rows 2 to 5 are
        // all shaded. With no selection both are -1 and no row matches.
        if ((row >= firstSelRow) && (row <= lastSelRow))
            setBackground(this.selColor);


        return this;
    }

    /**
     * Called for every selection change of the table passed to the constructor.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        repaint();
    }
    
    public void setRenderFont(Font font)
    {
        this.rfont = font;
    }
}
