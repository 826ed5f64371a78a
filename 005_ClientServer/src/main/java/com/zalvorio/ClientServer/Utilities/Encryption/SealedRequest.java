/*
 * Carries a RequestBatch through Sealed, together with a key index held beside the sealed payload.
 * Reading back applies FILTER to the inflated stream. FILTER admits the listed packages and
 * classes, and its final !* rejects every class not matched earlier. The batch is returned only if
 * the payload really is a RequestBatch.
 */
package com.zalvorio.ClientServer.Utilities.Encryption;

import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.ObjectInputFilter;
import java.io.Serializable;

import javax.crypto.SecretKey;

public class SealedRequest extends Sealed {

    private static final long serialVersionUID = 50000L;

    /** The classes that a client's sealed request and its batch are made of; the server reads no others. */
    public static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
            "com.zalvorio.**;java.lang.*;java.util.**;java.math.*;java.text.*;java.sql.*;java.io.File;java.awt.**;"
            + "java.security.KeyRep*;com.sun.crypto.provider.DHPublicKey;javax.crypto.SealedObject;"
            + "javax.swing.tree.DefaultMutableTreeNode;net.sf.jasperreports.**;!*");

    /**
     * The index is stored outside the sealed payload, so getSecretKeyIndex needs no key.
     */
    private long secretKeyIndex=-1;

    public SealedRequest(RequestBatch requestBatch, long secretKeyIndex,
            SecretKey secretKey, boolean sealed, int compressionLevel,
            int bufferSize) {

        super(requestBatch, secretKey, sealed, compressionLevel
                , bufferSize);
        this.secretKeyIndex=secretKeyIndex;
    }

    public RequestBatch getRequestBatch(SecretKey secretKey) {

        Serializable s = super.getUnsealedObject(secretKey, FILTER);

        if (s == null)
            return null;

        // A wrong key, corrupt data and a payload of another type all end as null, so callers
        // cannot tell these cases apart.
        if (!(s instanceof RequestBatch))
            return null;

        return (RequestBatch) s;
    }

    public long getSecretKeyIndex() {
        return secretKeyIndex;
    }

}
