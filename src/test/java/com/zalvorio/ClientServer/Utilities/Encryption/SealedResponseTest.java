package com.zalvorio.ClientServer.Utilities.Encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;

import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

public class SealedResponseTest {

    private static SecretKey key() throws Exception {
        return KeyGenerator.getInstance(EncryptionParams.ALGORITHM_TYPE).generateKey();
    }

    @Test
    public void sealedBatchOpensOnlyWithItsKey() throws Exception {
        SecretKey key = key();
        ResponseBatch batch = new ResponseBatch(true);
        batch.setMessage("session expired");
        batch.setErrorIndicator(true);

        SealedResponse sealed = new SealedResponse(batch, key, true, Deflater.BEST_COMPRESSION, 512);
        assertTrue(sealed.isSealed());

        ResponseBatch opened = sealed.getResponseBatch(key);
        assertEquals("session expired", opened.getMessage());
        assertTrue(opened.containsErrors());

        assertNull(sealed.getResponseBatch(key()));
    }

    @Test
    public void theSameBatchSealedTwiceDoesNotRepeatItsBytes() throws Exception {
        SecretKey key = key();
        ResponseBatch batch = new ResponseBatch(true);
        batch.setMessage("session expired");
        assertFalse(Arrays.equals(bytes(new SealedResponse(batch, key, true, Deflater.BEST_COMPRESSION, 512)),
                bytes(new SealedResponse(batch, key, true, Deflater.BEST_COMPRESSION, 512))));
    }

    private static byte[] bytes(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void withoutKeyTheBatchTravelsCompressedOnly() {
        ResponseBatch batch = new ResponseBatch(false);
        batch.setMessage("plain");
        SealedResponse unsealed = new SealedResponse(batch, null, true, Deflater.DEFAULT_COMPRESSION, 512);
        assertFalse(unsealed.isSealed());
        assertEquals("plain", unsealed.getResponseBatch(null).getMessage());
    }
}
