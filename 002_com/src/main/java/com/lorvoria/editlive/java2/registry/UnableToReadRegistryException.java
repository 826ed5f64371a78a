/*
 * Checked exception for failed registry reads, optionally wrapping the underlying cause.
 */
package com.lorvoria.editlive.java2.registry;

public class UnableToReadRegistryException extends Exception {

    public UnableToReadRegistryException () {
        super ();
    }

    public UnableToReadRegistryException (Throwable t) {
        super (t);
    }

}
