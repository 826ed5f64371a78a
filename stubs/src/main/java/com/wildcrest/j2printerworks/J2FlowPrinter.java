/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of flowables printed one after the other. Added to a J2Printer it starts on a new
 * page and gets the room that the printer's page leaves between header and footer.
 */
public class J2FlowPrinter implements Flowable {

    private final List<Flowable> flowables = new ArrayList<Flowable>();
    private double bodyWidth;
    private double bodyHeight;

    public J2FlowPrinter() {
        PageFormat pf = new PageFormat();
        setBodySize(pf.getImageableWidth(), pf.getImageableHeight());
    }

    public void addFlowable(Flowable flowable) {
        flowables.add(flowable);
    }

    void setBodySize(double width, double height) {
        this.bodyWidth = width;
        this.bodyHeight = height;
    }

    public void flow(PageFlow flow) {
        for (Flowable flowable : flowables) {
            flowable.flow(flow);
        }
    }

    private List<List<PageFlow.Placement>> layout() {
        PageFlow flow = new PageFlow(bodyWidth, bodyHeight);
        flow(flow);
        List<List<PageFlow.Placement>> pages = flow.pages;
        if (pages.size() > 1 && pages.get(pages.size() - 1).isEmpty()) {
            pages.remove(pages.size() - 1);
        }
        return pages;
    }

    public int getNumberOfPages() {
        return layout().size();
    }

    /**
     * Paints the page with its top left corner at 0,0 of the graphics it is given, whatever page
     * index the print call passes.
     */
    public Printable getPrintable(int pageIndex) {
        final int page = pageIndex;
        return new Printable() {
            public int print(Graphics g, PageFormat pageFormat, int index) {
                List<List<PageFlow.Placement>> pages = layout();
                if (page >= pages.size()) {
                    return NO_SUCH_PAGE;
                }
                for (PageFlow.Placement placement : pages.get(page)) {
                    placement.flowable.paint((Graphics2D) g, placement, bodyWidth);
                }
                return PAGE_EXISTS;
            }
        };
    }
}
