package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer showing a valid, invalid or unknown icon.
 */
public class ValidInvalidCellRenderer extends RendererUtilities implements TableCellRenderer
{
    private Application application = null;
    private JLabel plainLabel = new JLabel();
    private JLabel validLabel;
    private JLabel invalidLabel;
    private JLabel unknownLabel;
    /**
     * When true, setStandardRendererColor applies alternating row backgrounds.
     */
    private boolean altRowColor = false; // True if this renderer supports alternative row coloring

    //-- Constructors -------------------------------------------------------

    public ValidInvalidCellRenderer(Application application)
    {
        super();

        this.application = application;
        // Setup the label components
        plainLabel.setOpaque(true);

        // Create the label component for the "valid" condition
        validLabel = new JLabel(application.getImage(UIConstants.VALID), SwingConstants.CENTER);
        validLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
        validLabel.setOpaque(true);

        // Create the label component for the "invalid" condition
        invalidLabel = new JLabel(application.getImage(UIConstants.INVALID), SwingConstants.CENTER);
        invalidLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
        invalidLabel.setOpaque(true);

        // Create the label component for the "unknown" condition
        unknownLabel = new JLabel(application.getImage(UIConstants.UNKNOWN), SwingConstants.CENTER);
        unknownLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
        unknownLabel.setOpaque(true);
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
        JComponent comp = plainLabel; // Assume no value is present
        // Boolean values choose valid or invalid; null shows the empty label; any other non-null
        // value counts as unknown.
        if (value != null && value instanceof Boolean)
        {
            if(value.equals(Boolean.TRUE))
            {
                // Show that the value is valid
                comp = validLabel;

                // Tooltips go through getLocalName so they follow the application's language.
                comp.setToolTipText(application.getLocalName("Valid"));
            }

            // Checked separately from TRUE; a Boolean is always one of the two, so exactly one
            // branch runs.
            if(value.equals(Boolean.FALSE))
            {
                // Show that the value is invalid
                comp = invalidLabel;
                comp.setToolTipText(application.getLocalName("Invalid"));
            }
        }
        else if( value != null )
        {
            // Show that the validity is unknown
            comp = unknownLabel;
            comp.setToolTipText(application.getLocalName("Unknown"));
        }

        //Set the foreground and background to the selection colors in the table.

        if (isSelected)
        {
            // These colors may be replaced by setStandardRendererColor below, so the order
            // matters.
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

        // Icons grey out only when the whole table is disabled, not for read-only cells.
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
