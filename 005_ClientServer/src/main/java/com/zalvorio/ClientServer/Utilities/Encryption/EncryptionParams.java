package com.zalvorio.ClientServer.Utilities.Encryption;

public class EncryptionParams {

    /**
     * Protected, so subclasses and classes in this package, such as DHDemo, can read them.
     */
    protected static final String CIPHER_TYPE =
            "DESede/ECB/PKCS5Padding";
    protected static final String ALGORITHM_TYPE = "DESede";
}
