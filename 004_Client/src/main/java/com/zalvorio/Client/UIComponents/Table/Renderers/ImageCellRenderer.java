/*
 * Renders table cells that hold an image. A null value gets an empty plain label, and any other
 * value gets a centered label showing an icon. Both labels are reused for every cell, so each call
 * restyles the chosen label: first selection colors, then the shared border and background rules
 * from RendererUtilities, and finally the table's enabled state.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer for displaying images.
 */
public class ImageCellRenderer
    extends RendererUtilities
    implements TableCellRenderer
{
    private Application application;
    private JLabel plainLabel = new JLabel();
    private JLabel imageLabel;
    private boolean altRowColor = false;

    public ImageCellRenderer(Application app)
    {
        super();
        this.application = app;

        this.plainLabel.setOpaque(true);
        this.imageLabel = new JLabel("", SwingConstants.CENTER);
        this.imageLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
        this.imageLabel.setOpaque(true);
    }

    public void setImage(ImageIcon image)
    {
        this.imageLabel.setIcon(image);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int col)
    {
        // A null value keeps the plain label, so an empty cell shows only border and background. A
        // non-null value that is not an ImageIcon still uses the image label, showing whatever
        // icon was set last.
        JComponent comp = this.plainLabel;
        if (value != null)
            comp = this.imageLabel;

        if (value instanceof ImageIcon)
            setImage((ImageIcon)value);

        if (isSelected)
        {
            comp.setForeground(table.getSelectionForeground());
            comp.setBackground(table.getSelectionBackground());
        }
        else
        {
            comp.setForeground(table.getForeground());
            comp.setBackground(table.getBackground());
        }

        // When the table is opaque, the background set above is replaced below with white or the
        // lock color, while the foreground keeps the selection choice.
        setStandardRendererBorder(this.application, comp, table, value, isSelected, hasFocus, row, col);
        setStandardRendererColor(this.application, comp, this.altRowColor, table, value,
                                 isSelected, hasFocus, row,
                                 col);

        comp.setEnabled(table.isEnabled());
        return comp;
    }



    public boolean isAltRowColor()
    {
        return altRowColor;
    }

    public void setAltRowColor(boolean altRowColor)
    {
        this.altRowColor = altRowColor;
    }
}
