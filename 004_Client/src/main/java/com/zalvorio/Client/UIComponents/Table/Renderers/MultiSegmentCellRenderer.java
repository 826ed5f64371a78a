/*
 * Splits one table cell into a row of side-by-side labels, one per configured width, with an
 * optional icon to their left. The cell value is turned into a String array with one entry per
 * label. A value that also implements TableRendererDisplay can supply a tooltip, an icon, a label
 * color and font, and its own widths. A single panel and its labels are reused for every cell, so
 * each call resets text, icon, gap, tooltip, fonts and sizes before applying the new cell's
 * settings. Background and border follow the shared rules in RendererUtilities unless a constant
 * background or no-border mode is set.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for rendering multiple elements in a single cell. This mechanism works as follows:
 * <ul>
 * <li> Each line/cell value is represented by a String.
 * <li> Each cell must be an array of Strings (String[]) or an object which converts to an array of Strings (ConvertStringArray). The ConvertStringArray
 * interface enables you to convert a bean or object into an array of strings.
 * <p>
 * <li>If the value object implements the TableRendererDisplay interface then colors, fonts, tooltips, icons and widths can be changed.
 */
public class MultiSegmentCellRenderer
    extends RendererUtilities
    implements TableCellRenderer
{
    protected Application application;
    protected int noSegments;
    /**
     * Width in pixels of each segment; the length of this array fixes the number of labels.
     */
    protected int[] widths;
    protected JPanel panel;
    protected JPanel labelPanel;
    protected JLabel[] labels;

    protected JLabel iconLabel;
    protected BorderLayout borderLayout;
    protected boolean isAltRowColor = false;
    protected boolean firstCellBold;
    /**
     * When non-null, overrides the panel background for every cell, after all other color rules
     * have run.
     */
    private Color constantBackgroundColor = null;

    private boolean noBorder = false;
    private Border emptyBorder;

    /**
     * The panel holds the icon label at WEST and a horizontal BoxLayout panel of labels at CENTER.
     * The icon and label panels are transparent so the panel background shows through.
     */
    public MultiSegmentCellRenderer(Application application, int[] widths, boolean firstCellBold)
    {
        super();
        this.application = application;
        this.widths = widths;
        this.noSegments = widths.length;
        this.firstCellBold = firstCellBold;

        // Create the panel with a BorderLayout
        this.borderLayout = new BorderLayout(0, 0);
        this.panel = new JPanel();
        this.panel.setLayout(this.borderLayout);
        this.panel.setOpaque(true);

        // Setup the iconLabel
        this.iconLabel = new JLabel();
        this.iconLabel.setOpaque(false);
        this.iconLabel.setBorder(null);
        this.panel.add(this.iconLabel, BorderLayout.WEST);

        this.labelPanel = new JPanel();
        BoxLayout bl = new BoxLayout(this.labelPanel, BoxLayout.X_AXIS);
        this.labelPanel.setLayout(bl);
        this.labelPanel.setOpaque(false);
        this.labelPanel.setBorder(null);

        emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        this.panel.setBorder(this.emptyBorder);
        this.panel.add(this.labelPanel, BorderLayout.CENTER);

        // Create all the labels
        this.labels = new JLabel[this.noSegments];
        for (int i = 0; i < this.noSegments; i++)
        {
            this.labels[i] = new JLabel();
            this.labels[i].setOpaque(false);
            this.labels[i].setBorder(null);
            this.labels[i].setText(null);
            this.labels[i].setHorizontalAlignment(SwingConstants.LEFT);
            this.labelPanel.add(this.labels[i]);
        }
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col)
    {
        // A null or unconverted value leaves only the first label showing an empty string; the
        // other slots stay null and their labels show no text. Example: with three widths and a
        // null value, values is {"", null, null}.
        String[] values = new String[this.noSegments];
        values[0] = "";
        if (value != null)
        {
            if (value instanceof String[])
                values = (String[])value;

            if (value instanceof ConvertStringArray)
                values = ((ConvertStringArray)value).toStringArray();
        }

        if (isSelected)
        {
            this.panel.setForeground(Color.black);
            this.panel.setBackground(table.getSelectionBackground());
        }
        else
        {
            this.panel.setForeground(table.getForeground());
            this.panel.setBackground(table.getBackground());
        }


        // No-border mode keeps the fixed one-pixel empty border, so focus and selection outlines
        // are not drawn.
        if (isNoBorder())
            this.panel.setBorder(this.emptyBorder);
        else
            setStandardRendererBorder(this.application, this.panel, table, value, isSelected, hasFocus, row, col);

        // Overwrites the background set above with white for editable cells or the lock color for
        // read-only ones, and returns that color.
        Color bk = setStandardRendererColor(this.application, this.panel, this.isAltRowColor, table, value,
                                            isSelected, hasFocus,
                                            row, col);

        if (table.isOpaque())
            this.panel.setBackground(bk);
        else
            this.panel.setOpaque(false);


        // Icon, gap and tooltip are cleared first because the panel was last used for another
        // cell. A non-empty tooltip from the value is placed on the first label only.
        this.iconLabel.setIcon(null);
        this.borderLayout.setHgap(0);
        
        this.labels[0].setToolTipText(null);
        TableRendererDisplay cd = null;
        if (value instanceof TableRendererDisplay)
        {
            // Get the icon and tooltip
            cd = (TableRendererDisplay)value;
            
            // Get the background color (null means not set)
            Color bgColor = cd.getBackgroundColor(table, value, isSelected, hasFocus, row, col);
            
            // See if a back ground color has been provided
            if (bgColor != null)
                labelPanel.setBackground(bgColor);

            String tooltip = cd.getToolTipText(table, value, isSelected, hasFocus, row, col);
            if ((tooltip != null) && (tooltip.trim().length() > 0))
                this.labels[0].setToolTipText(tooltip);

            ImageIcon ic = cd.getIcon(table, value, isSelected, hasFocus, row, col);
            if (ic != null)
            {
                this.iconLabel.setIcon(ic);
                // A four-pixel horizontal gap separates a present icon from the labels; without an
                // icon the gap stays zero.
                this.borderLayout.setHgap(4);
            }
        }

        if (getConstantBackgroundColor() != null)
            this.panel.setBackground(getConstantBackgroundColor());
        
        // Assign the label values
        for (int i = 0; i < this.noSegments; i++)
        {
            // Each label is cleared before being filled, so an array shorter than the previous
            // cell's leaves the extra labels empty instead of showing old text.
            this.labels[i].setText(null);
            if ((values != null) && (values.length > i) && (values[i] != null))
            {
                this.labels[i].setText(values[i]);
                this.labels[i].setForeground(Color.BLACK);
                this.labels[i].setFont(Application.getStandardFont());
                if (this.firstCellBold && (i == 0))
                {
                    // Bold the first cell
                    this.labels[i].setFont(Application.getStandardFontBold());
                }
                
                this.labels[i].setEnabled(table.isEnabled());
                
                // The value's color and font apply to every filled label alike, after the standard
                // font and black text have been set.
                if (cd != null)
                {
                    // Process any renderer settings.
                    // Set the font and color using the specified values.
                    Color fgColor = cd.getForegroundColor(table, value, isSelected, hasFocus, row, col);
                    if (fgColor != null)
                        this.labels[i].setForeground(fgColor);
                        
                    Font font = cd.getFont(table, value, isSelected, hasFocus, row, col);
                    if (font != null)
                        this.labels[i].setFont(font);
                }
            }
        }


        // Set the cell widths
        int[] dwidths = this.widths;
        // Widths from the value are used only when non-null and of the same length as the
        // configured widths. Example: with configured widths {80, 120}, a value returning {50, 50,
        // 50} is ignored and {80, 120} is used.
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

            // All labels but the last are fixed at their width, with equal minimum, preferred and
            // maximum widths. The last label gets only a maximum, so its width comes from its text
            // and may grow up to that cap.
            if (i <= this.noSegments - 2)
            {
                this.labels[i].setMinimumSize(szMin);
                this.labels[i].setPreferredSize(szPrf);
                this.labels[i].setMaximumSize(szMax);
            }
            else
            {
                this.labels[i].setMaximumSize(szMax);
            }
        }


        // When fewer strings than segments arrive, size limits are removed from the last supplied
        // segment onward so those labels size to their content. Example: three segments and two
        // strings clear labels 1 and 2; an empty array clears from label 0 through Math.max.
        if (values.length < this.noSegments)
        {
            for (int i = Math.max(values.length - 1, 0); i < this.noSegments; i++)
            {
                this.labels[i].setMinimumSize(null);
                this.labels[i].setMaximumSize(null);
                this.labels[i].setPreferredSize(null);
            }
        }

        // Lays out the panel now so the sizes just set take effect before the table paints the
        // returned component.
        this.panel.doLayout();
        return this.panel;
    }

    public boolean isAltRowColor()
    {
        return this.isAltRowColor;
    }

    public void setAltRowColor(boolean isAltRowColor)
    {
        this.isAltRowColor = isAltRowColor;
    }

    /**
     * Returns the live label array, so settings made through it last only until the next render
     * call overwrites them.
     */
    public JLabel[] getLabels()
    {
        return this.labels;        
    }

    public Color getConstantBackgroundColor()
    {
        return this.constantBackgroundColor;
    }

    public void setConstantBackgroundColor(Color constantBackgroundColor)
    {
        this.constantBackgroundColor = constantBackgroundColor;
    }

    public boolean isNoBorder()
    {
        return this.noBorder;
    }

    public void setNoBorder(boolean noBorder)
    {
        this.noBorder = noBorder;
    }
}
