/*
 * Draws cell values as text on one shared fixed-size label and colours it by whether the cell is
 * editable. The constructor records the label's initial border, background and foreground. Each
 * render call restores these before applying cell-specific changes, so one cell's look does not
 * carry into the next. Editable cells get a white background and non-editable cells keep the
 * recorded one. Two optional flags grey out non-editable cells and give selected editable cells
 * the selection border and colours, which are borrowed from a private DefaultTableCellRenderer.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Label renderer with no icons.
 */
public class SimpleLabelCellRenderer extends RendererUtilities implements TableCellRenderer
{
    private Application application = null;
    private JLabel plainLabel;
    /**
     * The baseline colours are taken once from the freshly created label and are used to reset it
     * for every cell.
     */
    private Color stdBackground;
    private Color stdForeground;
    /**
     * When true, non-editable cells are drawn disabled; when false, the label is always enabled.
     */
    private boolean showDisabled = false;
    private boolean showSelection = false;
    private Border standardBorder;
    /**
     * This renderer is used only as a source of the table's selection border and colours. Its
     * component is never returned.
     */
    private DefaultTableCellRenderer defaultCellRenderer;

    //-- Constructors -------------------------------------------------------

    /**
     * Constructor using left alignment for the label.
     */
    public SimpleLabelCellRenderer(Application application)
    {
        // Every shorter constructor delegates to the four-argument one, defaulting both flags to
        // false.
        this(application, SwingConstants.LEFT, false, false);
    }

    /**
     * Constructor taking the alignment for the label.
     */
    public SimpleLabelCellRenderer(Application application, int alignment)
    {
        this(application, alignment, false, false);
    }

    /**
     * Constructor taking the alignment for the label and whether
     * to show disabled or not.
     */
    public SimpleLabelCellRenderer(Application application, int alignment, boolean showDisabled)
    {
        this(application, alignment, showDisabled,false);
    }

    /**
     * Constructor taking the alignment for the label, whether
     * to show disabled or not and whether to show the selection or not.
     */
    public SimpleLabelCellRenderer(Application application, int alignment, boolean showDisabled, boolean showSelection)
    {
        super();

        this.application = application;

        // Setup the label components
        plainLabel = ComponentFactory.createFixedSizeLabel("", 10, 10, alignment, false);
        // The border is captured before any rendering takes place, so the per-cell reset restores
        // the label's original border.
        standardBorder = plainLabel.getBorder();
        plainLabel.setOpaque(false);
        stdBackground = plainLabel.getBackground();
        stdForeground = plainLabel.getForeground();
        defaultCellRenderer = new DefaultTableCellRenderer();
        this.showDisabled = showDisabled;
        this.showSelection = showSelection;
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
        if (value != null)
        {
            plainLabel.setText(value.toString());
        }
        else
        {
            // A null value clears the text so the previous cell's text is not shown.
            plainLabel.setText(null);
        }
        // Set background based on isCellEditable
        if (table.isCellEditable(row, col))
        {
            plainLabel.setBackground(Color.white);
        }
        else
        {
            plainLabel.setBackground(stdBackground);
        }
        // Opacity follows the table, so the white or recorded background is painted only when the
        // table itself is opaque.
        plainLabel.setOpaque(table.isOpaque());
        plainLabel.setBorder(standardBorder);
        plainLabel.setForeground(stdForeground);
        if (showDisabled)
        {
            plainLabel.setEnabled(table.isCellEditable(row, col));
        }
        else
        {
            plainLabel.setEnabled(true);
        }
        // This step comes last so the selection look overrides the editability background set
        // earlier. A selected cell that is not editable keeps the plain look even when
        // showSelection is true.
        if (showSelection && isSelected && table.isCellEditable(row, col))
        {
            JComponent c = (JComponent)defaultCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            plainLabel.setBorder(c.getBorder());
            plainLabel.setBackground(c.getBackground());
            plainLabel.setForeground(c.getForeground());
        }
        return plainLabel;
    }

    /**
     * The tooltip is set on the shared label, so it applies to every cell this renderer draws
     * rather than to a single cell.
     */
    public void setToolTipText(String toolTipText)
    {
        plainLabel.setToolTipText(toolTipText);
    }
}
