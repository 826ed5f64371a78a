package com.lorvoria.editlive.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class for storing HTTP headers in. Each header is stored
 * as a two element String array of name and value.
 */
public class HTTPHeaders {
    ArrayList _headers = new ArrayList();

    public HTTPHeaders(){
    }

    /**
     * Adds a request header to the custom headers to be used. If there is a
     * previous header with the same name as the header specified, the new
     * header is kept in addition to the previous header.
     *
     */
    public void addRequestHeader(String headerName, String headerValue)
    {
        String[] s = new String[2];
        s[0] = headerName;
        s[1] = headerValue;
        // Duplicate names are kept in the order they were added.
        _headers.add(s);
    }

    public List getHeaders() {
        // The live list is returned, so changes made by callers show up here.
        return _headers;
    }
}
