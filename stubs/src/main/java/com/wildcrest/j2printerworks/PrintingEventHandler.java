/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Receives a J2Printer's progress; subclasses override the steps they follow.
 */
public class PrintingEventHandler implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if (J2Printer.PRINTING_START.equals(name)) {
            printingStart();
        } else if (J2Printer.PAGE_DONE.equals(name)) {
            pageDone(((Integer) event.getNewValue()).intValue());
        } else if (J2Printer.PRINTING_DONE.equals(name)) {
            printingDone();
        } else if (J2Printer.PRINT_DIALOG_CANCELED.equals(name)) {
            printDialogCanceled();
        } else if (J2Printer.EXCEPTION_THROWN.equals(name)) {
            exceptionThrown((Exception) event.getNewValue());
        }
    }

    public void printingStart() {
    }

    /**
     * @param pageNumber the page just printed, from 1
     */
    public void pageDone(int pageNumber) {
    }

    public void printingDone() {
    }

    public void printDialogCanceled() {
    }

    public void exceptionThrown(Exception e) {
        e.printStackTrace();
    }
}
