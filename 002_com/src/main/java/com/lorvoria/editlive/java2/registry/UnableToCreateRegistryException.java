/*
 * Checked exception that the registry's load and store methods declare, optionally carrying a
 * reason message.
 */
package com.lorvoria.editlive.java2.registry;

public class UnableToCreateRegistryException extends Exception {
	
    public UnableToCreateRegistryException () {
        super ();
    }

    public UnableToCreateRegistryException (String reason) {
        super (reason);
    }

}
