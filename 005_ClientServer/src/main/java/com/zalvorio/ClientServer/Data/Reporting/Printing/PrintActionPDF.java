package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PrintActionPDF implements PrintAction {
    // Non-null if printing to an output stream
    private OutputStream os;

    // Non-null if exporting to a byte buffer
    private byte[] bytes;

    // True if the target file could not be opened
    private boolean fileOpenFailed;

    /**
     * Records any exception the printer reports through its event handler, so print can return
     * false for it.
     */
    private class DetectExceptionPrintingEventHandler extends PrintingEventHandler {
        private boolean exceptionThrown = false;

        private boolean isExceptionThrows() {
            return exceptionThrown;
        }

        public void exceptionThrown(Exception e) {
            // Record the exception during printing
            this.exceptionThrown = true;
        }
    }

    /**
     * If the file cannot be opened, os stays null and print returns false.
     */
    public PrintActionPDF(File file) {
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileOpenFailed = true;
        }
    }

    public PrintActionPDF(OutputStream os) {
        this.os = os;
    }

    public PrintActionPDF() {
    }

    public byte[] getPDFBinary() {
        return bytes;
    }

    @Override
    public boolean print(J2Printer printer) {
        if (fileOpenFailed) {
            return false;
        }

        // Printing runs on the calling thread so the outcome is known before print returns.
        printer.setSeparatePrintThread(false);

        try {
            DetectExceptionPrintingEventHandler e = new DetectExceptionPrintingEventHandler();
            printer.addPropertyChangeListener(e);

            // With no stream the PDF is kept in memory and read back through getPDFBinary.
            if (os == null) {
                bytes = printer.printToPDF();
            } else {
                printer.printToPDF(os);
            }

            return !e.isExceptionThrows();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
