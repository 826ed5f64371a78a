/*
 * A small non-modal progress window owned by the application frame, showing the last printed page
 * and a Cancel button. J2PrintingEventHandler creates it, shows it after each page through
 * setPageNumber, and hides or disposes it. Cancel stops the J2Printer job only while printing is
 * underway.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Printing;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.wildcrest.j2printerworks.J2Printer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProgressDialog extends JDialog {

    private Application application;
    private J2Printer printer;
    /**
     * Holds the last page number passed to setPageNumber; it starts at 1.
     */
    private int pageNumber = 1;
    private JLabel progressLabel;

    ProgressDialog(Application application, J2Printer printer) {
        super(application.getAppFrame(), application.getLocalName("Print Job Progress"));
        this.application = application;
        this.printer = printer;
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        // make progress label

        progressLabel = ComponentFactory.createFixedSizeLabel("", 250, 40, SwingConstants.CENTER, false);
        progressLabel.setBorder(null);
        panel.add(progressLabel, BorderLayout.CENTER);

        // a clear cancel button

        JButton cancelButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Cancel"), null, 80, 20);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelPrinting();
            }
        });

        JPanel cancelPanel = new JPanel();
        cancelPanel.add(cancelButton);
        panel.add(cancelPanel, BorderLayout.SOUTH);

        getContentPane().add(panel);
    }

    private void cancelPrinting() {

        // abort the ongoing J2Printer printing job (this causes a PrinterAbortException)

        if (printer != null && printer.isPrintingUnderway()) {
            printer.cancelPrinting();
        }
    }

    /**
     * Example: page 3 shows the localized "Page number", then 3, then the localized "was printed",
     * joined by single spaces.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        progressLabel.setText(application.getLocalName("Page number") + " " + pageNumber + " " + application.getLocalName("was printed"));
        validate();
    }
}
