package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.wildcrest.j2printerworks.J2Printer;

/*
 * Used to print to both Standard and PDF.
 */
public interface PrintAction {
    // Returns true if printed ok, false otherwise
    boolean print(J2Printer printer);
}
