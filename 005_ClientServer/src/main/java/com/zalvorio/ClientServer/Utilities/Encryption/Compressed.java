/*
 * Wraps a Serializable value as gzip-compressed Java serialization bytes and restores it on
 * demand. The constructor runs deflate once, writing the object through an ObjectOutputStream into
 * a GZIP stream over a byte array. getObject runs inflate, which reverses that chain.
 * compressedBytes and bufferSize are the only state, so both directions use the same buffer size.
 */
package com.zalvorio.ClientServer.Utilities.Encryption;

import com.zalvorio.ClientServer.Utilities.GZIPXOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Compressed implements Serializable {

    private byte[] compressedBytes;
    private int bufferSize;

    public Compressed(Serializable o, int compressionLevel, int bufferSize) {

        // A null object leaves compressedBytes null, so getObject later returns null.
        if (o == null)
            return;

        this.bufferSize = bufferSize;
        try {
            deflate(o, compressionLevel, bufferSize);
        } catch (Exception ex) {
            // A failed write also leaves compressedBytes null, so the failure shows up later as a
            // null from getObject rather than an exception.
            ex.printStackTrace();
        }

    }

    private void deflate(Serializable o, int compressionLevel, int bufferSize)
            throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        GZIPOutputStream gzos = new GZIPXOutputStream(bos, bufferSize,
                compressionLevel, 0);
        ObjectOutputStream oos = new ObjectOutputStream(gzos);

        oos.writeObject(o);
        oos.flush();
        // Closing finishes the gzip stream, so toByteArray must come after it; read earlier, the
        // bytes would lack the trailer and fail to inflate.
        oos.close();

        compressedBytes = bos.toByteArray();
    }

    private Serializable inflate(ObjectInputFilter filter) throws Exception {

        if (compressedBytes == null)
            return null;

        ByteArrayInputStream bis = new ByteArrayInputStream(compressedBytes);
        GZIPInputStream gzis = new GZIPInputStream(bis, bufferSize);
        ObjectInputStream ois = new ObjectInputStream(gzis);
        // With a null filter the stream keeps its default filter.
        if (filter != null)
            ois.setObjectInputFilter(filter);

        Serializable o = (Serializable) ois.readObject();

        ois.close();
        return o;
    }

    public Serializable getObject(ObjectInputFilter filter) {
        try {
            return inflate(filter);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
