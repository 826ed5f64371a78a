package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.UIComponents.Border.CompositeBorder;
import com.zalvorio.ClientServer.UIComponents.Border.DoubleUnderlineBorder;
import com.zalvorio.ClientServer.UIComponents.Table.Renderers.PrintBasicLabelUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders cells whose value is a ReportCellFormatter, taking borders, font, colours, alignment and
 * content from it. Any other value renders as an empty label.
 */
public class ReportCellRenderer extends DefaultTableCellRenderer {
    /**
     * Status icons are loaded on first use and shared by all instances.
     */
    private static ImageIcon up;
    private static ImageIcon down;
    private static ImageIcon flat;

    private JCheckBox checkBox;
    private Color gridColor = Color.lightGray;
    private Color borderColor = Color.black;
    private int extraPaddingOnRight = 0;
    private boolean printing = false;

    public ReportCellRenderer() {
        // Used for bool type report cells
        checkBox = new JCheckBox();

        // Turn off standard look & feel border, paint checkbox edges and set cell renderer extents to fill
        // available height
        checkBox.setBorder(null);
        // The checkbox fills its background and paints its border so that the cell background and
        // border copied onto it show.
        checkBox.setOpaque(true);
        checkBox.setBorderPaintedFlat(true);
        checkBox.setHorizontalAlignment(CENTER);
        checkBox.setVerticalAlignment(CENTER);
        checkBox.setContentAreaFilled(true);
        checkBox.setBorderPainted(true);

        // Use the basic checkbox UI if the default one is large
        if (checkBox.getPreferredSize() != null && checkBox.getPreferredSize().getHeight() >= 15) {
            checkBox.setUI(new BasicCheckBoxUI());
        }

        setUI(new PrintBasicLabelUI());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Set on every call so the label UI always refers to the table currently being rendered.
        if (getUI() instanceof PrintBasicLabelUI) {
            ((PrintBasicLabelUI) getUI()).setTable(table);
        }

        // Set default properties
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        setIcon(null);
        setExtraPaddingOnRight(0);

        // Interpret value as formatter
        if (value instanceof ReportCellFormatter) {
            ReportCellFormatter formatter = (ReportCellFormatter) value;
            // Type 2 (status) gets no extra padding
            setExtraPaddingOnRight(formatter.getType() == 2 ? 0 : formatter.getExtraPaddingOnRight());

            // Set cell renderer properties
            setBorder(this, formatter, table);
            setFormat(this, formatter, isSelected, hasFocus);

            // Update alignment
            setHorizontalAlignment(formatter.getHorizontalAlignment());
            setVerticalAlignment(formatter.getVerticalAlignment());

            // 0 = string, 1 = bool, 2 = status
            switch (formatter.getType()) {
                case 0:
                    // Null equates to nothing
                    if (formatter.isNull()) {
                        // A null value still gets its formatted border and colours but no text.
                        return this;
                    } else {
                        setText(formatter.getText());
                    }
                    break;

                case 1:
                    // If valueType is null, show nothing
                    if (formatter.isNull()) {
                        return this;
                    } else {
                        checkBox.setSelected(formatter.getBool());
                        // Copies the label's border and background so bool cells look like the
                        // cells around them.
                        checkBox.setBorder(this.getBorder());
                        checkBox.setBackground(getBackground());
                        return checkBox;
                    }

                // Falls through to the final return. An unknown type shows an empty formatted
                // label.
                case 2:
                    // Centre the status icon
                    if (formatter.isNull()) {
                        return this;
                    } else {
                        setHorizontalAlignment(CENTER);
                        setText(null);
                        setIcon(getImage(formatter.getStatus()));
                    }
            }
        }

        return this;
    }

    /**
     * Selected cells keep the table's selection colours unless borders are suppressed, in which
     * case the formatter's background and text colours are forced.
     */
    public static void setFormat(JComponent component, ReportCellFormatter formatter, boolean isSelected, boolean hasFocus) {
        // Sets the font and colours from the formatter
        component.setFont(formatter.getFontAndColor().getFont());
        if (!isSelected) {
            component.setBackground(formatter.getFontAndColor().getBackgroundColor());
            component.setForeground(formatter.getFontAndColor().getTextColor());
        }

        // When in print/export mode
        if (formatter.isSuppressBorders()) {
            // Overrides the selection colors so that highlighting doesn't print
            component.setBackground(formatter.getFontAndColor().getBackgroundColor());
            component.setForeground(formatter.getFontAndColor().getTextColor());
        }
    }

    /**
     * Every side defaults to an empty 1-pixel border, so drawing or hiding a line never shifts the
     * content. Explicit borders in borderColor override grid lines in gridColor, and
     * suppressBorders leaves every side empty.
     */
    public void setBorder(JComponent component, ReportCellFormatter formatter, JTable table) {
        // Grid lines are drawn unless the formatter suppresses them
        boolean horzGrid = table.getShowHorizontalLines() && !formatter.isSuppressHorizontalGrid();
        boolean vertGrid = table.getShowVerticalLines() && !formatter.isSuppressVerticalGrid();

        // When horizontal grid is hidden and vertical grid showing, the last data-row of each page needs
        // the bottom grid drawn manually.
        if (!table.getShowHorizontalLines() && table.getShowVerticalLines() && !formatter.isSuppressHorizontalGrid() && formatter.isLastPageRow()) {
            horzGrid = true;
        }

        // Override the empty border with border if wanted
        Border topBorder = BorderFactory.createEmptyBorder(1, 0, 0, 0);
        if (formatter.isTopBorder() && !formatter.isSuppressBorders())
            topBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, getBorderColor());
        Border leftBorder = BorderFactory.createEmptyBorder(0, 1, 0, 0);
        if (formatter.isLeftBorder() && !formatter.isSuppressBorders())
            leftBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, getBorderColor());
        Border rightBorder = BorderFactory.createEmptyBorder(0, 0, 0, 1);
        if (vertGrid && !formatter.isSuppressBorders())
            rightBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, gridColor);
        if (formatter.isRightBorder() && !formatter.isSuppressBorders())
            rightBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, getBorderColor());
        Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 1, 0);
        if (horzGrid && !formatter.isSuppressBorders())
            bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, gridColor);
        if (formatter.isBottomBorder() && !formatter.isSuppressBorders())
            bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, getBorderColor());

        // When printing, a bottom border sits inside a grid line, making the bottom edge 2 pixels
        // instead of 1.
        if (formatter.isBottomBorder() && !formatter.isSuppressBorders() && horzGrid && printing) {
            bottomBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,0, gridColor),
                   BorderFactory.createMatteBorder(0, 0, 1, 0, getBorderColor()));
        }
        // A double underline replaces any other bottom line.
        if (formatter.isBottomBorder() && !formatter.isSuppressBorders() && formatter.isBottomBorderDouble()) {
            bottomBorder = new DoubleUnderlineBorder();
        }

        // When we have a border, ensure any overriding grid is erased
        if (!formatter.isSuppressBorders() && (formatter.isBottomBorder() || horzGrid) && !formatter.isTopBorder()) {
            topBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        }
        if (!formatter.isSuppressBorders() && (formatter.isRightBorder() || vertGrid) && !formatter.isLeftBorder()) {
            leftBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        }

        // Combine the border for the component
        Border outside = new CompositeBorder(topBorder, leftBorder, bottomBorder, rightBorder);

        // Then obtain the current one on the component
        Border inside = component.getBorder();

        // Inner padding is 1 pixel on the left and 1 + extra on the right. For example, extra 4
        // gives 5.
        Border padded = BorderFactory.createCompoundBorder(inside, new EmptyBorder(0, 1, 0, 1 + extraPaddingOnRight));

        // Set the border, combining the last existing
        component.setBorder(new CompoundBorder(outside, padded));
    }

    @Override
    public boolean isOpaque() { return true; }

    public Color getGridColor() {
        return gridColor;
    }

    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public int getExtraPaddingOnRight() {
        return extraPaddingOnRight;
    }

    public void setExtraPaddingOnRight(int extraPaddingOnRight) {
        this.extraPaddingOnRight = extraPaddingOnRight;
    }

    // Controls whether the grid line is kept beneath bottom borders
    public boolean isPrinting() {
        return printing;
    }

    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    /**
     * A missing resource makes the icon constructor throw, which gives an empty icon instead.
     */
    private static ImageIcon loadImage(String fileName) {
        try {
            return new ImageIcon(ReportCellRenderer.class.getResource(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return new ImageIcon();
        }
    }

    /**
     * Each icon is loaded once. A failed load is kept as an empty icon and never retried.
     */
    private static void loadImages() {
        if (up == null)
            up = loadImage("up.png");
        if (down == null)
            down = loadImage("down.png");
        if (flat == null)
            flat = loadImage("neutral.png");
    }

    /**
     * Any id other than 0, 1 or 2 returns a new empty icon.
     */
    public static ImageIcon getImage(int id) {
        loadImages();

        // 0 = up, 1 = flat, 2 = down
        switch (id) {
            case 0:
                return up;

            case 1:
                return flat;

            case 2:
                return down;

            default:
                return new ImageIcon();
        }
    }
}
