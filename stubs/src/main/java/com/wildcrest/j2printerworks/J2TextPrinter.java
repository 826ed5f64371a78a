/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.text.View;

/**
 * Prints a text or HTML pane at its own width and the height its text needs, splitting it
 * between lines.
 */
public class J2TextPrinter extends ComponentFlowable {

    private JEditorPane pane;

    public J2TextPrinter() {
    }

    public J2TextPrinter(JEditorPane pane) {
        this.pane = pane;
    }

    public void setPane(JEditorPane pane) {
        this.pane = pane;
    }

    protected JComponent getComponent() {
        return pane;
    }

    /**
     * Sizes the pane to the height its text needs at its width.
     */
    public void flow(PageFlow flow) {
        if (pane == null) {
            return;
        }
        int width = pane.getWidth() > 0 ? pane.getWidth() : pane.getPreferredSize().width;
        View root = pane.getUI().getRootView(pane);
        root.setSize(width, Short.MAX_VALUE);
        pane.setSize(width, (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS)));
        super.flow(flow);
    }

    protected double getCutPoint(double top, double maxBottom) {
        try {
            int position = pane.viewToModel2D(new Point2D.Double(0, maxBottom));
            Rectangle line = bounds(pane.modelToView2D(position));
            if (line != null && line.y > top && line.y + line.height > maxBottom) {
                return line.y;
            }
        } catch (Exception e) {
            // no line found: cut where the page ends
        }
        return maxBottom;
    }

    /** Kept for the callers' settings; the pane is always printed directly, as shown. */
    public void setCloningUsed(boolean cloningUsed) {
    }

    /** Kept for the callers' settings; the pane is always printed directly, as shown. */
    public void setDirectPrint(boolean directPrint) {
    }

    /** Kept for the callers' settings; the pane is always printed directly, as shown. */
    public void setWYSIWYG(boolean wysiwyg) {
    }

    /** Kept for the callers' settings; HTML comments are never shown by the pane. */
    public void setPrintHTMLComments(boolean printHTMLComments) {
    }
}
