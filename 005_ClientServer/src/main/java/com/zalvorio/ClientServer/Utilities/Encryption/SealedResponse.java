/*
 * Carries a ResponseBatch through Sealed in the same way SealedRequest carries requests, but
 * without a key index.
 */
package com.zalvorio.ClientServer.Utilities.Encryption;

import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.io.Serializable;

import javax.crypto.SecretKey;

public class SealedResponse extends Sealed {

    private static final long serialVersionUID = 50000L;

    public SealedResponse(ResponseBatch responseBatch,
                          SecretKey secretKey, boolean sealed,int compressionLevel,int bufferSize) {

        super(responseBatch,secretKey,sealed,compressionLevel,
                bufferSize);

    }



    public ResponseBatch getResponseBatch (SecretKey secretKey)
    {

        // Passing null leaves the stream's default deserialization filter in place.
        Serializable s=super.getUnsealedObject(secretKey, null);

        if (s==null) return null;

        // Both a failed unseal and a payload of another type give null.
        if (!(s instanceof ResponseBatch)) return null;

        return (ResponseBatch) s;
    }


}
