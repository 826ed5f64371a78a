/*
 * Sets up a J2Printer14 that prints the contents of an HTML editor pane. The constructor builds
 * the printer and a J2TextPrinter bound to the pane, applies layout settings and blanks the three
 * headers, and print() starts the job. Callers can fetch the printer with getPrinter() and attach
 * listeners to it before calling print().
 */
package com.zalvorio.Client.UIComponents.Text.HTMLEditor;

import com.wildcrest.j2printerworks.J2Printer14;
import com.wildcrest.j2printerworks.J2TextPrinter;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;

public class DocPrinter {
    private J2Printer14 printer;
    
    public DocPrinter(JEditorPane htmlEditorPane)
    {
        initPrinter(htmlEditorPane);
    }

    public J2Printer14 getPrinter() {
        return printer;
    }

    private J2Printer14 initPrinter(JEditorPane htmlEditorPane) {
        printer = new J2Printer14("XXX-XXX-XXX-XXX");
        J2TextPrinter textPrinter = new J2TextPrinter();
 
        // The pane must really be a JTextPane; any other JEditorPane makes this cast throw
        // ClassCastException.
        JTextPane tp = (JTextPane) htmlEditorPane;
        textPrinter.setPane(tp);
        printer.setPageable(textPrinter);
        textPrinter.setCloningUsed(false);
        textPrinter.setHorizontalAlignment(-1);
        textPrinter.setDirectPrint(true);
        textPrinter.setWYSIWYG(true);
        textPrinter.setPrintHTMLComments(false);
        textPrinter.setMaximumPaginationGap(.5);
        printer.setCenterHeader("");
        printer.setRightHeader("");
        printer.setLeftHeader("");

        return printer;
    }

    void print() {
        if(printer == null) return;
        printer.print();
    }

}
