/*
 * Variant of the multi-segment renderer that takes its colors and border from a private
 * DefaultTableCellRenderer, which is asked to render the first string; the result is applied to
 * the label panel. Only the tooltip, icon and widths are taken from a TableRendererDisplay value;
 * its colors and fonts are not used. The outer panel is transparent and the label panel opaque, so
 * the look-and-feel background is painted behind the labels but not behind the icon.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A multisegment renderer that works off a standard table cell renderer 
 */
public class MultiSegmentTreeTableRenderer  extends MultiSegmentCellRenderer
{
    /**
     * Used only as a source of selection, focus and plain colors and of the border for each cell;
     * its component is never returned.
     */
    private DefaultTableCellRenderer standardRenderer;

    public MultiSegmentTreeTableRenderer(Application application, int[] widths)
    {
        super(application, widths, false);
        

        // Create lightweight renderer.
        this.standardRenderer = new DefaultTableCellRenderer();

        // Configure the panel
        this.panel.setOpaque(false);
        this.labelPanel.setOpaque(true);
        this.panel.setBorder(null);
        this.iconLabel.setBorder(null);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int col)
    {
        String[] values = new String[this.noSegments];
        values[0] = "";
        if (value != null)
        {
            if (value instanceof String[])
                values = (String[])value;

            if (value instanceof ConvertStringArray)
                values = ((ConvertStringArray)value).toStringArray();
        }
        // Covers a converter that returns null or an empty array, so that values[0] below and
        // values.length - 1 in the size reset stay in range.
        if ((values == null) || (values.length == 0))
        {
            values = new String[this.noSegments];
            values[0] = "";
        }

        this.standardRenderer.getTableCellRendererComponent(table, values[0], isSelected, hasFocus, row, col);
        // new Color(getRGB()) builds a plain Color with the same RGB value rather than reusing the
        // renderer's color object.
        this.labelPanel.setBackground(new Color(this.standardRenderer.getBackground().getRGB()));
        this.labelPanel.setForeground(new Color(this.standardRenderer.getForeground().getRGB()));
        this.labelPanel.setBorder(this.standardRenderer.getBorder());

        this.iconLabel.setIcon(null);
        this.borderLayout.setHgap(0);
        
        this.labels[0].setToolTipText(null);
        TableRendererDisplay cd = null;
        if (value instanceof TableRendererDisplay)
        {
            // Get the icon and tooltip
            cd = (TableRendererDisplay)value;
            String tooltip = cd.getToolTipText(table, value, isSelected, hasFocus, row, col);
            if ((tooltip != null) && (tooltip.trim().length() > 0))
                this.labels[0].setToolTipText(tooltip);

            ImageIcon ic = cd.getIcon(table, value, isSelected, hasFocus, row, col);
            if (ic != null)
            {
                this.iconLabel.setIcon(ic);
                this.borderLayout.setHgap(4);
            }
        }

        
        // Assign the label values
        for (int i = 0; i < this.noSegments; i++)
        {
            this.labels[i].setText(null);
            if ((values != null) && (values.length > i) && (values[i] != null))
            {
                this.labels[i].setText(values[i]);
                this.labels[i].setFont(Application.getStandardFont());
                this.labels[i].setEnabled(table.isEnabled());
                // Text follows the standard renderer's foreground, so selected rows use the
                // look-and-feel selection text color.
                this.labels[i].setForeground(this.standardRenderer.getForeground());
            }
        }


        // Set the cell widths
        int[] dwidths = this.widths;
        if (cd != null)
        {
            dwidths = cd.getCellWidths(table, value, isSelected, hasFocus, row, col);
            if ((dwidths == null) || (dwidths.length != this.widths.length))
                dwidths = this.widths;
        }
        
        for (int i = 0; i <= this.noSegments - 1; i++)
        {
            Dimension szMin = new Dimension(dwidths[i], 0);
            Dimension szMax = new Dimension(dwidths[i], 100);
            Dimension szPrf = new Dimension(dwidths[i], 0);

            // Only the first noSegments - 1 labels get fixed sizes here. Unlike in the parent, the
            // last label gets no maximum and keeps its own preferred size.
            if (i <= this.noSegments - 2)
            {
                this.labels[i].setMinimumSize(szMin);
                this.labels[i].setPreferredSize(szPrf);
                this.labels[i].setMaximumSize(szMax);
            }
        }


        if (values.length < this.noSegments)
        {
            // Example: four segments and two strings clear labels 1 through 3, so those labels
            // size to their content.
            for (int i = values.length - 1; i < this.noSegments; i++)
            {
                this.labels[i].setMinimumSize(null);
                this.labels[i].setMaximumSize(null);
                this.labels[i].setPreferredSize(null);
            }
        }

        this.panel.doLayout();
        return this.panel;
    }
}
