/*
 * Cipher transformation and key algorithm names shared by the sealing classes.
 */
package com.zalvorio.ClientServer.Utilities.Encryption;

public class EncryptionParams {

    protected static final String CIPHER_TYPE =
            "AES/GCM/NoPadding";
    protected static final String ALGORITHM_TYPE = "AES";
}
