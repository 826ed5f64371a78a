/*
 * Adapts the shared report printer to the Swing client: report data, page numbers and header and
 * footer widths come from the render content panel, and cursor, look-and-feel and print-service
 * handling go to the application. Each component prepared for printing is packed inside its own
 * JWindow and tracked in a list. The same list object is handed to the J2PrintingEventHandler, so
 * those windows are disposed when printing ends or through disposeOldObjects.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Printing;

import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.ReportViewRenderContentPanel;
import com.zalvorio.ClientServer.Data.Reporting.Printing.ReportAbstractPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ReportPrinterClient extends ReportAbstractPrinter {

    /**
     * Shared with every J2PrintingEventHandler this class creates; both sides dispose its windows
     * and clear it.
     */
    private List<JWindow> windows = new ArrayList<JWindow>();
    private ReportViewRenderContentPanel reportContentPanel;

    public ReportPrinterClient(ReportViewRenderContentPanel reportContentPanel) {
        super(reportContentPanel.getReport(), reportContentPanel.getApplication());
        this.reportContentPanel = reportContentPanel;
    }

    protected void disposeOldObjects() {
        // garbage collection
        for (JWindow window : windows) {
            window.dispose();
        }
        windows.clear();
    }

    /**
     * Putting the component in a JWindow and packing it gives it a native peer and a computed
     * layout size. The window is kept so that it can be disposed later.
     */
    protected void pack(Component c) {
        JWindow window = new JWindow();
         window.getContentPane().add(c);
        window.pack();
        windows.add(window); // to keep track of the components already initialised for printing
    }

    protected int getStartPrintPageNumber() {
        return reportContentPanel.getStartPrintPageNumber();
    }

    protected int getHeaderTotalWidth() {
        return reportContentPanel.getHeaderPainter().getTotalWidth();
    }

    protected int getFooterTotalWidth() {
        return reportContentPanel.getFooterPainter().getTotalWidth();
    }

    /**
     * A new handler is made for each printer, but all handlers share this client's windows list.
     */
    protected PrintingEventHandler getPrintingEventHandler(J2Printer printer) {
        return new J2PrintingEventHandler(reportContentPanel.getApplication(), printer, windows);
    }

    protected void setCursorWait() {
        reportContentPanel.getApplication().setCursorWait();
    }

    protected void setCursorDefault() {
        reportContentPanel.getApplication().setCursorDefault();
    }

    /**
     * Prefers the application's current look-and-feel. The given lf is used only when the manager
     * has none, and a null lf then leaves the look-and-feel unchanged.
     */
    protected void resetLookAndFeel(LookAndFeel lf) {
        if (reportContentPanel.getApplication().getLookAndFeelManager().getCurrentLookAndFeel() != null) {
            reportContentPanel.getApplication().getLookAndFeelManager().getCurrentLookAndFeel().setLookAndFeel(false);
        } else {
            if (lf != null) {
                try {
                    UIManager.setLookAndFeel(lf);
                } catch (UnsupportedLookAndFeelException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The print service is stored on the application, so the choice survives between print jobs.
     */
    protected PrintService getPrintService() {
        return reportContentPanel.getApplication().getPrintService();
    }

    protected void setPrintService(PrintService printService) {
        reportContentPanel.getApplication().setPrintService(printService);
    }

}
