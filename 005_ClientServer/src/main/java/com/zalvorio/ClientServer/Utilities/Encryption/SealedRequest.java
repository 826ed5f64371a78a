package com.zalvorio.ClientServer.Utilities.Encryption;

import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

import javax.crypto.SecretKey;

public class SealedRequest extends Sealed {

    private static final long serialVersionUID = 50000L;

    /**
     * Kept outside the sealed payload, so it can be read without the key. The constructor always
     * overwrites the -1 default.
     */
    private long secretKeyIndex=-1;

    public SealedRequest(RequestBatch requestBatch, long secretKeyIndex,
            SecretKey secretKey, boolean sealed, int compressionLevel,
            int bufferSize) {

        super(requestBatch, secretKey, sealed, compressionLevel
                , bufferSize);
        this.secretKeyIndex=secretKeyIndex;
    }

    /**
     * Returns null if unsealing fails or the payload is not a RequestBatch.
     */
    public RequestBatch getRequestBatch(SecretKey secretKey) {

        Serializable s = super.getUnsealedObject(secretKey);

        if (s == null)
            return null;

        if (!(s instanceof RequestBatch))
            return null;

        return (RequestBatch) s;
    }

    public long getSecretKeyIndex() {
        return secretKeyIndex;
    }

}
