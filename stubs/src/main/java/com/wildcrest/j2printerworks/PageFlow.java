/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages being filled from the top: each page is a list of placements, and y is how far the
 * current page is filled, in points.
 */
final class PageFlow {

    static final class Placement {
        final ComponentFlowable flowable;
        final double sourceTop;
        final double sourceBottom;
        final double y;
        final double scale;

        Placement(ComponentFlowable flowable, double sourceTop, double sourceBottom, double y, double scale) {
            this.flowable = flowable;
            this.sourceTop = sourceTop;
            this.sourceBottom = sourceBottom;
            this.y = y;
            this.scale = scale;
        }
    }

    final double width;
    final double height;
    final List<List<Placement>> pages = new ArrayList<List<Placement>>();
    double y = 0;

    PageFlow(double width, double height) {
        this.width = width;
        this.height = Math.max(height, 1);
        pages.add(new ArrayList<Placement>());
    }

    List<Placement> currentPage() {
        return pages.get(pages.size() - 1);
    }

    /**
     * Starts a new page unless the current one is still empty.
     */
    void newPage() {
        if (y > 0 || !currentPage().isEmpty()) {
            pages.add(new ArrayList<Placement>());
            y = 0;
        }
    }

    void advance(double points) {
        y += points;
        if (y >= height) {
            newPage();
        }
    }

    void place(ComponentFlowable flowable, double sourceTop, double sourceBottom, double heightPoints, double scale) {
        currentPage().add(new Placement(flowable, sourceTop, sourceBottom, y, scale));
        y += heightPoints;
    }
}
