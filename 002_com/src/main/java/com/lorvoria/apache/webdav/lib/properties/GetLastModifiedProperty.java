/*
 * Holds a WebDAV last-modified property element and builds a US-locale date format that matches
 * HTTP-style date text.
 */
package com.lorvoria.apache.webdav.lib.properties;

import com.lorvoria.apache.webdav.lib.BaseProperty;
import com.lorvoria.apache.webdav.lib.ResponseEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.w3c.dom.Element;

public class GetLastModifiedProperty extends BaseProperty{

    public GetLastModifiedProperty(final ResponseEntity resp, final Element elem){

		super(resp, elem);

        // Locale.US keeps day and month names in English whatever the default locale is, and kk
        // counts hours 1 to 24.
        format = new SimpleDateFormat("EEE, d MMM yyyy kk:mm:ss z", Locale.US);
    }

    protected DateFormat format = null;

}// GetLastModifiedProperty
