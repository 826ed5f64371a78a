package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.Component;
import java.awt.Container;

import javax.print.PrintService;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Prints a report where no user is present, such as the server rendering a report to PDF for
 * distribution: no cursor, no dialogs, the default print service, page numbers from 1, and the
 * header and footer measured by the report's own labels.
 */
public class ReportPrinterServer extends ReportAbstractPrinter {

    private PrintService printService = null;

    public ReportPrinterServer(Report report, MessageTranslator translator) {
        super(report, translator);
    }

    /**
     * Components get their preferred size and are laid out without a window, so this also runs
     * where there is no display.
     */
    protected void pack(Component c) {
        c.setSize(c.getPreferredSize());
        layoutTree(c);
    }

    private static void layoutTree(Component c) {
        if (c instanceof Container) {
            Container container = (Container) c;
            container.doLayout();
            for (Component child : container.getComponents()) {
                layoutTree(child);
            }
        }
    }

    protected int getStartPrintPageNumber() {
        return 1;
    }

    protected int getHeaderTotalWidth() {
        return headerLabel.getPreferredSize().width;
    }

    protected int getFooterTotalWidth() {
        return footerLabel.getPreferredSize().width;
    }

    protected PrintingEventHandler getPrintingEventHandler(J2Printer p) {
        return null;
    }

    protected void setCursorWait() {
    }

    protected void setCursorDefault() {
    }

    protected void resetLookAndFeel(LookAndFeel laf) {
        if (laf == null) {
            return;
        }
        try {
            UIManager.setLookAndFeel(laf);
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }
    }

    protected PrintService getPrintService() {
        return printService;
    }

    protected void setPrintService(PrintService ps) {
        this.printService = ps;
    }

    protected void disposeOldObjects() {
    }
}
