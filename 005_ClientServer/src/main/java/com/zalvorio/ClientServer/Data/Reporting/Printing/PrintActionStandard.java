/*
 * Sends the job through J2Printer.print and always reports success.
 */
package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.wildcrest.j2printerworks.J2Printer;

public class PrintActionStandard implements PrintAction {
    @Override
    public boolean print(J2Printer printer) {
        printer.print();

        return true;
    }
}
