/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;

/**
 * Prints a Swing component, scaled, split over pages where it is taller than the room left.
 * Sizes are in the component's pixels; scale turns them into points.
 */
public abstract class ComponentFlowable implements Flowable {

    private double scale = 1.0;
    private int horizontalAlignment = -1;
    private int horizontalPageRule = -1;
    private int verticalPageRule = -1;
    private double maximumPaginationGap = 0.0;

    /** The slice being painted by printFlowable */
    private double sliceTop;
    private double sliceBottom;

    protected abstract JComponent getComponent();

    /** Top of the printed part of the component */
    protected double getContentTop() {
        return 0;
    }

    /** Bottom of the printed part of the component */
    protected double getContentBottom() {
        return getComponent().getHeight() > 0 ? getComponent().getHeight() : getComponent().getPreferredSize().height;
    }

    protected double getContentWidth() {
        return getComponent().getWidth() > 0 ? getComponent().getWidth() : getComponent().getPreferredSize().width;
    }

    /** Height of what is repeated at the top of every slice, such as a table header */
    protected double getHeaderHeight() {
        return 0;
    }

    /** Paints the part repeated at the top of every slice */
    protected void printHeader(Graphics g) {
    }

    /**
     * Where a slice that may end at most at maxBottom should end, such as at a row boundary;
     * a value not above top means no better place was found.
     */
    protected double getCutPoint(double top, double maxBottom) {
        return maxBottom;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * @param alignment -1 left, 0 center, 1 right
     */
    public void setHorizontalAlignment(int alignment) {
        this.horizontalAlignment = alignment;
    }

    /**
     * @param rule 0 shrinks the content to the page width; other values leave it as it is
     */
    public void setHorizontalPageRule(int rule) {
        this.horizontalPageRule = rule;
    }

    /**
     * @param rule 0 shrinks the content to fit on one page; other values split it over pages
     */
    public void setVerticalPageRule(int rule) {
        this.verticalPageRule = rule;
    }

    /**
     * @param gap the largest part of a page that may stay empty to avoid splitting the content
     */
    public void setMaximumPaginationGap(double gap) {
        this.maximumPaginationGap = gap;
    }

    public void flow(PageFlow flow) {
        double top = getContentTop();
        double bottom = getContentBottom();
        double header = getHeaderHeight();
        double s = scale;
        if (horizontalPageRule == 0 && getContentWidth() * s > flow.width) {
            s = flow.width / getContentWidth();
        }
        if (verticalPageRule == 0 && (bottom - top + header) * s > flow.height) {
            s = Math.min(s, flow.height / (bottom - top + header));
        }
        if (s <= 0) {
            return;
        }

        double offset = top;
        while (offset < bottom) {
            double room = (flow.height - flow.y) / s - header;
            double rest = bottom - offset;
            if (flow.y > 0 && rest > room
                    && (room <= 0 || (flow.height - flow.y) < (1 - maximumPaginationGap) * flow.height)) {
                flow.newPage();
                continue;
            }
            if (room < 1) {
                room = 1;
            }
            double end = Math.min(bottom, offset + room);
            if (end < bottom) {
                double cut = getCutPoint(offset, end);
                if (cut > offset) {
                    end = cut;
                } else if (flow.y > 0) {
                    flow.newPage();
                    continue;
                }
            }
            flow.place(this, offset, end, (end - offset + header) * s, s);
            offset = end;
            if (offset < bottom) {
                flow.newPage();
            }
        }
    }

    void paint(Graphics2D g, PageFlow.Placement placement, double bodyWidth) {
        double width = getContentWidth() * placement.scale;
        double x = 0;
        if (horizontalAlignment == 0) {
            x = (bodyWidth - width) / 2;
        } else if (horizontalAlignment > 0) {
            x = bodyWidth - width;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(Math.max(x, 0), placement.y);
            g2.scale(placement.scale, placement.scale);
            sliceTop = placement.sourceTop;
            sliceBottom = placement.sourceBottom;
            int aw = (int) Math.ceil(getContentWidth());
            int ah = (int) Math.ceil(sliceBottom - sliceTop + getHeaderHeight());
            int nh = (int) Math.ceil(getContentBottom() - getContentTop() + getHeaderHeight());
            printFlowable(g2, aw, ah, aw, nh);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Paints the current slice with its top left corner at 0,0.
     *
     * @param g  graphics in the component's pixels
     * @param aw width available
     * @param ah height of this slice
     * @param nw natural width of the content
     * @param nh natural height of all of the content
     */
    public void printFlowable(Graphics g, int aw, int ah, int nw, int nh) {
        double header = getHeaderHeight();
        if (header > 0) {
            Graphics h = g.create();
            h.clipRect(0, 0, aw, (int) Math.ceil(header));
            printHeader(h);
            h.dispose();
        }
        Graphics2D body = (Graphics2D) g.create();
        try {
            body.translate(0, header);
            body.clipRect(0, 0, aw, (int) Math.ceil(sliceBottom - sliceTop));
            body.translate(0, -sliceTop);
            getComponent().print(body);
        } finally {
            body.dispose();
        }
    }

    static Rectangle bounds(Shape shape) {
        return shape == null ? null : shape.getBounds();
    }
}
