/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

/**
 * Something that takes room in a flow of pages.
 */
public interface Flowable {

    void flow(PageFlow flow);
}
