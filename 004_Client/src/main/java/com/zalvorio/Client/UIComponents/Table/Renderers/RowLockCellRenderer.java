package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for a lockable row selector.
 */
public class RowLockCellRenderer extends RendererUtilities implements TableCellRenderer
{
    private Application application = null;
    /**
     * Reused for every unlocked cell; Swing paints the returned component immediately, so sharing
     * one instance across rows is fine as long as every property is reset on each call.
     */
    private JLabel plainLabel = new JLabel();
    private JLabel lockedLabel;
    private boolean altRowColor = false; // True if this renderer supports alternative row coloring

    //-- Constructors -------------------------------------------------------

    public RowLockCellRenderer(Application application)
    {
        super();

        this.application = application;
        // Setup the label components
        plainLabel.setOpaque(true);

        // Create the label component for the "locked" condition
        lockedLabel = new JLabel(application.getImage(UIConstants.LOCKED_SMALL), SwingConstants.CENTER);
        lockedLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
        lockedLabel.setOpaque(true);
    }

    /**
     * Sets an icon image on this component
     */
    public void setIcon(Icon icon)
    {
        lockedLabel.setIcon(icon);
    }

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

        // Determine icon in cell
        JComponent comp = plainLabel; // Assume no lock is present
        // Any non-null value counts as a lock, and its string form becomes the tooltip, so a
        // holder's name or description can be passed straight in as the cell value.
        if (value != null)
        {
            // Show that the row is locked by "someone"
            comp = lockedLabel;
            // The tooltip is only set on the locked label, so the unlocked label never carries a
            // stale lock tooltip.
            lockedLabel.setToolTipText(value.toString());
        }

        // Colors are set here first and may be overridden by setStandardRendererColor below, so
        // that call must stay after this block.
        if (isSelected)
        {
            //Set the foreground and background to the selection colors in the table.
            comp.setForeground(table.getSelectionForeground());
            comp.setBackground(table.getSelectionBackground());
        }
        else
        {
            //Set the foreground and background to the table colors.
            comp.setForeground(table.getForeground());
            comp.setBackground(table.getBackground());
        }

        // Set the border
        setStandardRendererBorder(application, comp,
                table, value, isSelected, hasFocus, row, col);

        // Set the cell background color
        setStandardRendererColor(application, comp,
                            altRowColor, table,
                            value, isSelected, hasFocus, row, col);

        // Greys out the icon when the whole table is disabled, independent of lock state.
        comp.setEnabled(table.isEnabled());
        return comp;
    }

    /**
     * Whether or not this table should employ the alternating row colors
     * for its display.
     */
    public boolean isAltRowColor()
    {
        return altRowColor;
    }

    /**
     * Sets the alternating-row colors
     */
    public void setAltRowColor(boolean altRowColor)
    {
        this.altRowColor = altRowColor;
    }
}
