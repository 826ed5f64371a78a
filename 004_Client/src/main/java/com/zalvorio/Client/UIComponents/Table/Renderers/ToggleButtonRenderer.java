package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Display an on icon (Boolean true) or an off icon (Boolean false) on a button.
 */
public class ToggleButtonRenderer extends JButton implements TableCellRenderer
{
    private boolean altRowColor = false; // True if this renderer supports alternative row coloring
    private Application application; // Application reference
    private Icon offIcon, onIcon; // Icon to draw
    private BaseTextFieldCellRenderer txtRenderer; // Default renderer
    /**
     * The button sits inside this panel so the panel can carry the cell border and background
     * while the button draws its icon.
     */
    private JPanel panel = new JPanel();
    private String toolTip;

    //-- Constructors -------------------------------------------------------

    /**
     * Standard constructor.
     */
    public ToggleButtonRenderer(Application application, String text, Icon offIcon, Icon onIcon)
    {
        super(text);

        this.application = application;
        this.offIcon = offIcon;
        this.onIcon = onIcon;

        this.setBorderPainted(true);
        setRolloverEnabled(true);
        setFocusPainted(true);
        // Not focusable, so the renderer button never takes keyboard focus from the table.
        setFocusable(false);
        txtRenderer = new BaseTextFieldCellRenderer(application);
        panel.setLayout(new BorderLayout(0,0));
        panel.add(this, BorderLayout.CENTER);
    }

    /**
     * Standard constructor with no label.
     */
    public ToggleButtonRenderer(Application application, Icon offIcon, Icon onIcon)
    {
        this(application, null, offIcon, onIcon);
    }

    //-------------------------------------------------------------------------

    /**
     * Sets the tooltip text for this component
     */
    public void setTooltipText(String text)
    {
        // Stored on both the button and the panel because the panel is what the table actually
        // shows.
        super.setToolTipText(text);
        panel.setToolTipText(text);
        toolTip = text;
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
        //If this cell is not editable and the value is null, render as a textfield so the rollover state is not shown
        if (value == null && !table.getModel().isCellEditable(row, col))
        {
            // Read-only empty cells are drawn as plain text, so no clickable-looking button or
            // rollover effect appears; the alt-row setting is passed on to keep striping
            // consistent.
            txtRenderer.setAltRowColor(isAltRowColor());
            return txtRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
        // Unselected, unfocused cells use the standard button background with no border.
        if (!isSelected && !hasFocus)
        {
            panel.setForeground(table.getForeground());
            panel.setBackground(UIManager.getColor("Button.background"));
            panel.setBorder(null);
        }
        else
        {
            panel.setForeground(table.getSelectionForeground());
            panel.setBackground(table.getSelectionBackground());
            RendererUtilities.setStandardRendererBorder(application, panel, table, value, isSelected, hasFocus, row, col);
        }
        // Set the cell background color
        RendererUtilities.setStandardRendererColor(application, panel, isAltRowColor(), table, value, isSelected, hasFocus, row, col);
        // Disabled when either the table is disabled or the model marks the cell read-only.
        setEnabled(table.isEnabled());
        if(isEnabled())
        {
            if(!table.getModel().isCellEditable(row, col))
                setEnabled(false);
        }

        // Disabled buttons drop their border so they look flat and not clickable.
        if(!isEnabled()) {
            setBorderPainted(false);
        }else {
            setBorderPainted(true);
        }


        // Draw an icon if value is a boolean
        if (value != null && value instanceof Boolean)
        {
            Boolean b = (Boolean)value;
            super.setIcon(b.booleanValue() ? onIcon : offIcon);
        }
        else
        {
            super.setIcon(null);
        }

        // Forces layout now because a renderer panel is painted without being added to a visible
        // container.
        panel.doLayout();

        return panel;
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

    /**
     * Exposes the wrapper panel, which is the component actually returned for painting.
     */
    public JPanel getPanel()
    {
        return panel;
    }

    public JButton getButton()
    {
        return this;
    }
}
