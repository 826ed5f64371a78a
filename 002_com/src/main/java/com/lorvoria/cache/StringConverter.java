package com.lorvoria.cache;

import com.lorvoria.editlive.common.EditorCommandHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is a content converter implementation which converts a stream of
 * characters to a java.lang.String and returns that.
 */
public class StringConverter implements ContentConverter {
    static final long serialVersionUID = 1128684167;

    /** The character set to be used to convert the characters. */
    private String _charset;

    private final boolean _detectXmlCharset;

    /**
     * @param detectXmlCharset If true, don't trust the given charset to be
     * right, and actually go and detect an XML charset on each file read.
     */
    public StringConverter(boolean detectXmlCharset) {
        this("UTF-8", detectXmlCharset);
    }

    public StringConverter(String charset, boolean detectXmlCharset) {
        this._charset = charset;
        this._detectXmlCharset = detectXmlCharset;
    }

    public Object convert(InputStream data) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int count = data.read(buf);
        while (count >= 0) {
            byteStream.write(buf, 0, count);
            count = data.read(buf);
        }

        final byte[] bytes = byteStream.toByteArray();

        // The first decode uses the configured charset, UTF-8 by default, and it is needed to read
        // the XML declaration.
        final String result = new String(bytes, _charset);

        // When detection is on, the detected charset replaces the given one, and the bytes are
        // decoded a second time if the two differ.
        if (_detectXmlCharset) {
            final String xmlCharset = EditorCommandHandler.detectXMLCharset(result);
            // The comparison is case-sensitive, so "utf-8" against "UTF-8" triggers a second
            // decode.
            if (!xmlCharset.equals(_charset)) {
                return new String(bytes, xmlCharset);
            }
        }

        return result;
    }

    public void setCharset(String characterSet) {
        this._charset = characterSet;
    }
}
