/*
 * Checked exception for failed registry writes, carrying no message or cause.
 */
package com.lorvoria.editlive.java2.registry;

public class UnableToWriteRegistryException extends Exception {

    public UnableToWriteRegistryException () {
        super ();
    }

}
