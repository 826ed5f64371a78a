/*
 * Shows the standard Java print-service dialog over every print service found on the system. Each
 * service is wrapped so that it reports a custom ServiceUIFactory, while all other calls are
 * forwarded to the real service. printDialog only returns whether a service was chosen.
 * ServiceUI.printDialog writes the user's settings into printAttributes, so the caller reads those
 * choices from the attribute set it passed in.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Printing;

import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.awt.Frame;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUI;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;
import javax.swing.JDialog;

public class PrintDialog {

    private MessageTranslator translator;
    private PrintRequestAttributeSet printAttributes;
    private Frame frame;

    public PrintDialog(Frame frame, MessageTranslator translator, PrintRequestAttributeSet printAttributes) {
        this.translator = translator;
        this.printAttributes = printAttributes;
        this.frame = frame;
    }

    /**
     * Returns false when no print service exists or the user cancels, and true otherwise.
     */
    public boolean printDialog() {

        PrintService[] services = PrinterJob.lookupPrintServices();
        // An empty array is caught here too; ServiceUI.printDialog rejects an empty service list
        // with an exception.
        if (services == null || services.length == 0) {
            return false; // no services = no printer
        }

        // wrap the system print services so they supply our own UI factory

        PrintService[] wservices = new PrintService[services.length];
        for (int i = 0; i < services.length; i++) {
            wservices[i] = new PrintServiceWrapper(services[i]);
        }

        // display Java standard printer selection dialog

        PrintService selectedService = ServiceUI.printDialog(null, 50, 50, wservices, null,
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, printAttributes);

        if (selectedService == null) {
            return false; // user cancel
        }

        return true;
    }

    // wrap existing system print services and add our own service UI display customisation

    private class PrintServiceWrapper implements PrintService {

        private PrintService printService;

        public PrintServiceWrapper(PrintService printService) {
            this.printService = printService;
        }

        /**
         * Always returns a new factory object, so callers never get null from this method.
         */
        public ServiceUIFactory getServiceUIFactory() { // return custom UI factory and not null
            return new AdditionalPrintInfoUIFactory();
        }

        // method forwarding

        public DocPrintJob createPrintJob() {
            return printService.createPrintJob();
        }

        public PrintServiceAttributeSet getAttributes() {
            return printService.getAttributes();
        }

        public String getName() {
            return printService.getName();
        }

        public Class<?>[] getSupportedAttributeCategories() {
            return printService.getSupportedAttributeCategories();
        }

        public DocFlavor[] getSupportedDocFlavors() {
            return printService.getSupportedDocFlavors();
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
            printService.removePrintServiceAttributeListener(listener);
        }

        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
            printService.addPrintServiceAttributeListener(listener);
        }

        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return printService.getDefaultAttributeValue(category);
        }

        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return printService.isAttributeCategorySupported(category);
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return printService.getUnsupportedAttributes(flavor, attributes);
        }

        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return printService.isDocFlavorSupported(flavor);
        }

        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
                                                  AttributeSet attributes) {
            return printService.getSupportedAttributeValues(category, flavor, attributes);
        }

        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return printService.getAttribute(category);
        }

        public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
            return printService.isAttributeValueSupported(attrval, flavor, attributes);
        }
    }

    // this can be used to replace the Java printer UI to drive additional information capture

    private class AdditionalPrintInfoUIFactory extends ServiceUIFactory {

        /**
         * Offers a single UI class name for the main role and nothing for any other role.
         */
        public String[] getUIClassNamesForRole(int role) {

            if (role == ServiceUIFactory.MAIN_UIROLE) {
                String[] uis = new String[1];
                uis[0] = "javax.swing.JDialog"; // class name of printing dialog to substitute
                return uis;
            }

            return null;
        }

        /**
         * Builds a plain JDialog only for the exact role and class name listed above; any other
         * request returns null.
         */
        public Object getUI(int role, String ui) {

            if (role == ServiceUIFactory.MAIN_UIROLE && "javax.swing.JDialog".equals(ui)) {
                JDialog dialog = new JDialog();
                 // The dialog is disposed when closed rather than just hidden.
                 dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                return dialog;
            }

            return null;
        }
    }
}
