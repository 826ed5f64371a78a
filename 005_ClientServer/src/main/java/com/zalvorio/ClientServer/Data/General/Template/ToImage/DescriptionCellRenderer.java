/*
 * Renders TemplateCell values in a JTable so the table can be painted as an image. Each call takes
 * one of two routes. A cell of type 1 holding text data goes to a lazily created, shared HTML
 * print component, and that component's editor pane is returned. Every other cell is shown on this
 * label with its font, colours, alignment, and either its text or a medium-format date. Both
 * routes pass through setBorder, which builds a CompositeBorder from the cell's four border flags
 * and checks the left and upper neighbours so a shared edge is drawn once. PrintBasicLabelUI draws
 * the label's text.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.TextLayout;
import java.io.Serializable;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.DefaultTableCellRenderer;

public class DescriptionCellRenderer extends DefaultTableCellRenderer implements Serializable {

    private Color gridColor = Color.lightGray;
    /**
     * Cell last handed to getTableCellRendererComponent; it is reset to null on each call so a
     * value that is not a TemplateCell leaves no earlier cell behind.
     */
    private TemplateCell cell;
    /**
     * Created on first use by getHTMLPrintComponent and shared by every HTML cell this renderer
     * draws; being transient, it is created again after deserialization.
     */
    private transient HTMLPrintComponent htmlPrintComponent;

    public DescriptionCellRenderer() {
      // The label's text is painted by PrintBasicLabelUI instead of the default label UI.
      setUI(new PrintBasicLabelUI());
    }

    /**
     * Lazy creation means a renderer that never meets an HTML cell never builds the HTML
     * component.
     */
    private HTMLPrintComponent getHTMLPrintComponent() {
        if (htmlPrintComponent == null) {
            htmlPrintComponent = createDefaultHTMLPrintComponent();
        }
        return htmlPrintComponent;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Passing "" instead of value stops the superclass from putting value's toString on the
        // label; the call still applies the selection colours and the focus or no-focus border
        // that setBorder later wraps.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        setIcon(null);
        cell = null;
        // A null or non-TemplateCell value yields a blank label with the superclass's default
        // styling.
        if (!(value instanceof TemplateCell))
            return this;
        cell = (TemplateCell) value;
        // user cell holding text: rendered as html
        if (cell.getCellType() == 1 && cell.getCellDataType() == 0) {
            String text = cell.getText(); // will be original html
            // empty text gets the initial html
            if (text == null || text.trim().length() == 0)
                text = getHTMLPrintComponent().getInitialHTML(cell.getFontAndColor(),
                                                              cell.getHorizontalAlignment());
            // The one shared component is loaded with this cell's HTML, so the returned pane shows
            // this cell only until the next HTML cell is rendered.
            getHTMLPrintComponent().setContent(text);
            JEditorPane editorPane = getHTMLPrintComponent().getTextComponent();
            // Resetting to a zero border before setBorder stops the compound border from wrapping
            // the one added on the previous call and growing with every cell.
            editorPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            setBorder(editorPane, cell, table, row, column);
            // The editor pane is returned instead of this label, so setFormat and the alignment
            // calls below never touch it; its styling comes from the HTML.
            return editorPane;
        }
        setBorder(this, cell, table, row, column);
        setFormat(this, cell, isSelected, hasFocus);
        setHorizontalAlignment(cell.getHorizontalAlignment());
        setVerticalAlignment(cell.getVerticalAlignment());
        // Data type 0 shows the cell text and 1 shows a date; any other type keeps the empty text
        // set by the superclass call.
        switch (cell.getCellDataType()) {
        case 0:
            setText(cell.getText());
            break;
        case 1:
            // A null date shows as empty; otherwise the date is formatted in DateFormat.MEDIUM
            // style for the renderer's locale.
            String dateString = (cell.getDate() == null) ? "" :
                                DateFormat.getDateInstance(DateFormat.MEDIUM,
                                                           getLocale()).format(cell.getDate());
            setText(dateString);
        }
        return this;
    }

    /**
     * The font always comes from the cell. Background and foreground come from the cell only when
     * the cell is not selected, so a selected cell keeps the table's selection colours. A cell
     * that suppresses borders gets its own background even when selected, while its foreground
     * stays the selection colour.
     */
    public static void setFormat(JComponent component, TemplateCell cell, boolean isSelected, boolean hasFocus) {
        component.setFont(cell.getFontAndColor().getFont());
        if (!isSelected) {
            component.setBackground(cell.getFontAndColor().getBackgroundColor());
            component.setForeground(cell.getFontAndColor().getTextColor());
        }
        if (cell.isSuppressBorders()) {
            component.setBackground(cell.getFontAndColor().getBackgroundColor());
        }
    }

    /**
     * Each side is a 1-pixel black matte line when the cell flags it and borders are not
     * suppressed. Otherwise it is an empty border that is 1 pixel on the left, right and bottom
     * but 0 on top. For example, an unsuppressed cell with only its bottom flagged gets insets top
     * 0, left 1, bottom 1 and right 1, with only the bottom drawn.
     */
    public void setBorder(JComponent component, TemplateCell cell, JTable table, int row, int column) {

        Border topBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        if (cell.isTopBorder() && !cell.isSuppressBorders())
            topBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black);
        Border leftBorder = BorderFactory.createEmptyBorder(0, 1, 0, 0);
        if (cell.isLeftBorder() && !cell.isSuppressBorders())
            leftBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.black);
        Border rightBorder = BorderFactory.createEmptyBorder(0, 0, 0, 1);
        if (cell.isRightBorder() && !cell.isSuppressBorders())
            rightBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black);
        Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 1, 0);
        if (cell.isBottomBorder() && !cell.isSuppressBorders())
            bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black);

        // If the cell to the left draws a right border and this cell draws a left one, the left
        // side drops to zero width so only the neighbour's line shows. For example, cells at (2,2)
        // and (2,3) that both flag their shared edge give one black line, not two.
        TemplateCell leftCell = null;
        if (column - 1 >= 0) {
            Object o = table.getValueAt(row, column - 1);
            if (o instanceof TemplateCell)
                leftCell = (TemplateCell) o;
        }
        if (leftCell != null)
            if (leftCell.isRightBorder() && cell.isLeftBorder())
                leftBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

        // Same rule upward: a flagged top edge under a neighbour with a flagged bottom edge is
        // left to the neighbour to draw.
        TemplateCell topCell = null;
        if (row - 1 >= 0) {
            Object o = table.getValueAt(row - 1, column);
            if (o instanceof TemplateCell)
                topCell = (TemplateCell) o;
        }
        if (topCell != null)
            if (topCell.isBottomBorder() && cell.isTopBorder())
                topBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

        // The composite sits outermost; inside it stays whatever border the component already had,
        // such as the superclass's focus border for the label or the zero border set earlier for
        // the editor pane.
        Border outside = new CompositeBorder(topBorder, leftBorder, bottomBorder, rightBorder);
        Border inside = component.getBorder();
        // The zero EmptyBorder adds no space; the compound only wraps the existing border.
        Border padded =
            BorderFactory.createCompoundBorder(inside, new EmptyBorder(0, 0, 0, 0));

        component.setBorder(new CompoundBorder(outside, padded));
    }

    /**
     * Always reports opaque so the cell's background is filled even when it equals the table's, a
     * case where DefaultTableCellRenderer would report non-opaque and skip the fill.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }

    /**
     * Combines four independent side borders; each side is painted only inside a 1-pixel strip
     * along its own edge, and its inset comes from that side's border.
     */
    private class CompositeBorder implements Border {

        private Color color;
        private Border top;
        private Border left;
        private Border bottom;
        private Border right;

        public CompositeBorder(Border top, Border left, Border bottom, Border right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        /**
         * Right and left are drawn full height first, then top and bottom full width, so at the
         * corners the top and bottom strips are drawn last.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (right != null) {
                // Paint the right border.
                right.paintBorder(c, g, x + width - 1, y, 1, height); // x, y, w, h
            }

            if (left != null) {
                // Paint the left border.
                left.paintBorder(c, g, x, y, 1, height); // x, y, w, h
            }

            if (top != null) {
                // Paint the top border.
                top.paintBorder(c, g, x, y, width, 1); // x, y, w, h
            }

            if (bottom != null) {
                // Paint the bottom border.
                bottom.paintBorder(c, g, x, y + height - 1, width, 1); // x, y, w, h
            }
        }

        /**
         * A null side counts as 0; setBorder always passes all four sides.
         */
        public Insets getBorderInsets(Component c) {
            return new Insets((top == null) ? 0 :
                              top.getBorderInsets(c).top,
                              (left == null) ? 0 :
                              left.getBorderInsets(c).left,
                              (bottom == null) ? 0 :
                              bottom.getBorderInsets(c).bottom,
                              (right == null) ? 0 :
                              right.getBorderInsets(c).right);
        }

        /**
         * Not opaque, so the component's background shows through wherever a side paints nothing.
         */
        public boolean isBorderOpaque() {
            return false;
        }
        }

    // Draws non-empty label text with a TextLayout on Java 1.6.0_10 and later
    private class PrintBasicLabelUI extends BasicLabelUI {

        /**
         * Blank text, or a java.version property that sorts before "1.6.0_10" when compared as
         * strings, falls back to the default painting. Otherwise the whole label text, not the
         * clipped string s, is laid out with the Graphics font and drawn in the label's foreground
         * colour at the baseline position passed in.
         */
        protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
            if ((l.getText() == null) || (l.getText().trim().length() == 0) ||
                System.getProperty("java.version").compareTo("1.6.0_10") < 0)
                super.paintEnabledText(l, g, s, textX, textY);
            else {
                Graphics2D g2d = (Graphics2D) g;
                g.setColor(l.getForeground());
                TextLayout layout = new TextLayout(l.getText(), g2d.getFont(), g2d.getFontRenderContext());
                layout.draw(g2d, (float) textX, (float) textY);

            }

        }

    }

    private HTMLPrintComponent createDefaultHTMLPrintComponent() {
        new HTMLPrintComponentFactory();
        // The component comes from the factory's default instance; getHTMLPrintComponent calls
        // this at most once per renderer instance.
        return HTMLPrintComponentFactory.createDefaultInstance();
    }

}
