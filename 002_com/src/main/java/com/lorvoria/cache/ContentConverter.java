package com.lorvoria.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * This interface provides the interface for converting input streams into other
 * content which can be cached.
 *
 */
public interface ContentConverter extends Serializable {
    /** This set the character set to be used for the reading and converting of
     * the document to a cache object */
    void setCharset(String characterSet);

    /**
     * This method is called to convert an input stream to item to be stored in
     * the cache. The stream will not be expected to be closed by
     * implementation: That is, don't close the stream after reading it. If the
     * implementation wants to, it can use a mark and reset. If this method
     * runs out of memory, it should allow that exception to be passed up.
     */
    Object convert(InputStream data) throws IOException;
}
