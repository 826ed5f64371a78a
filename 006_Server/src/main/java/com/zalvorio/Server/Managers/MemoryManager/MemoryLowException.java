/*
 * Checked exception whose fixed message says server memory is too low to handle a request.
 */
package com.zalvorio.Server.Managers.MemoryManager;

public class MemoryLowException  extends Exception {
    
    public MemoryLowException() {
        super("Server memory is insufficient to process request");
    }
}
