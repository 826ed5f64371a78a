/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.awt.print.PrinterJob;

/**
 * The printer as created with a licence key. The stand-in takes the key and does not check it;
 * the library it stands in for is not used at all.
 */
public class J2Printer14 extends J2Printer {

    public J2Printer14(String licenseKey) {
        super();
    }

    public J2Printer14(String licenseKey, PrinterJob printerJob) {
        super(printerJob);
    }
}
