/*
 * Packs a Serializable value for transfer. The value is always compressed first. When sealing is
 * requested and a key is given, the Compressed wrapper is then encrypted into a SealedObject using
 * CIPHER_TYPE. Only one of sealedObject and compressedObject is left non-null, and the sealed flag
 * says which. getUnsealedObject reverses the same steps with the same key.
 */
package com.zalvorio.ClientServer.Utilities.Encryption;

import java.io.ObjectInputFilter;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

public class Sealed extends EncryptionParams implements Serializable {

    private static final long serialVersionUID = 50000L;

    private SealedObject sealedObject;

    private Compressed compressedObject;

    private boolean sealed;

    public Sealed(Serializable unsealedObjectin, SecretKey secretKey,
                  boolean sealed, int compressionLevel, int bufferSize) {

        this.sealed = sealed;

        compressedObject = new Compressed(unsealedObjectin, compressionLevel,
                bufferSize);

        // A missing key falls back to unsealed, so isSealed reports whether encryption actually
        // took place.
        if (!sealed || secretKey == null) {
            this.sealed = false;
            sealedObject = null;
            return;
        }

        try {
            Cipher encrypt = Cipher.getInstance(CIPHER_TYPE);
            encrypt.init(Cipher.ENCRYPT_MODE, secretKey);

            sealedObject = new SealedObject(compressedObject, encrypt);

            // Dropping the plain copy keeps the unencrypted bytes out of this object's serialized
            // form.
            compressedObject = null;

        } catch (Exception ex) {
            // Clearing the flag routes getUnsealedObject to compressedObject, which is still set
            // because the null assignment was skipped.
            this.sealed = false;
            sealedObject = null;
            ex.printStackTrace();
        }

    }

    public Serializable getUnsealedObject(SecretKey secretKey, ObjectInputFilter filter) {


        if (!sealed)
            return compressedObject.getObject(filter);

        if (secretKey == null || sealedObject == null)
            return null;

        try {
            return ((Compressed) sealedObject.getObject(secretKey))
                    .getObject(filter);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean isSealed() {
        return sealed;
    }

}
