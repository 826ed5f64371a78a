/*
 * Responds to J2Printer's printing callbacks. On start it creates a progress dialog and keeps it
 * hidden, shows it with the page number after each page, and hides it at the end. On an exception
 * it disposes the dialog and shows an error message. The windows list is the one
 * ReportPrinterClient fills while packing components, so printingDone disposes those windows and
 * empties the shared list.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Printing;

import com.zalvorio.Client.Application;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.print.PrinterAbortException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JWindow;

public class J2PrintingEventHandler extends PrintingEventHandler {

    private Application application;
    private J2Printer printer;
    private List<JWindow> windows;
    private ProgressDialog progressDialog;

    public J2PrintingEventHandler(Application application, J2Printer printer, List<JWindow> windows) {
        super();
        this.application = application;
        this.printer = printer;
        this.windows = windows;
    }

    /**
     * The dialog is created only on the first start of this handler and reused afterwards. It
     * stays hidden until the first pageDone.
     */
    public void printingStart() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(application, printer);
            progressDialog.setLocationRelativeTo(null);
            progressDialog.pack();
        }

        progressDialog.setVisible(false);
    }

    public void printingDone() {
       if (progressDialog != null ) {
            progressDialog.setVisible(false);
        }

        // garbage collection

        for (JWindow window : windows) {
            window.dispose();
        }
        windows.clear();
    }

    /**
     * Depends on printingStart having run first, since that is the only place progressDialog is
     * created.
     */
    public void pageDone(int pageNumber) {
        progressDialog.setVisible(true);
        progressDialog.setPageNumber(pageNumber);
    }

    public void exceptionThrown(Exception e) {
        super.exceptionThrown(e); // default handling

        // additional handling - e.g. user cancel throws PrinterAbortException
        String errorMessage = e.getMessage();
        if (e instanceof PrinterAbortException) {
            errorMessage = application.getLocalName("Current printer job was aborted");
        }

        // close the printing UI

        if (progressDialog != null) {
            progressDialog.dispose();
        }

        JOptionPane.showMessageDialog(application.getAppFrame(), errorMessage);
    }

}
