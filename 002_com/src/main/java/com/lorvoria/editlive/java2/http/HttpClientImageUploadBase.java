/*
 * Base for image-upload requests that adds configured headers and form fields to the outgoing
 * request and hands the server's response to an optional upload callback. addExtraData reads two
 * configuration lists and the callback's per-file headers into the method returned by
 * getHttpMethod. postExecute copies the response headers and passes them, with this request, to
 * HttpUtils. When no EditorCommandHandler was given, both steps skip all of their editor-specific
 * work.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.config.XMLConfig;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class HttpClientImageUploadBase extends HttpClientImplBase {

    private static Log log = LogFactory.getLog(HttpClientImageUploadBase.class);

    protected EditorCommandHandler _edCommand;
    protected File _file;

    public HttpClientImageUploadBase(URL url, HttpClient client) {
        super(url, client);
    }

    /**
     * Fields are assigned before connect() runs; the shorter constructor sets neither field and
     * does not connect.
     */
    public HttpClientImageUploadBase(EditorCommandHandler edCommand, URL url, HttpClient client, File file) {
        super(url, client);
        _file = file;
        _edCommand = edCommand;
        connect();
    }


    protected void postExecute() {
        super.postExecute();

		// This allows interpretation of response from server by client
        if (_edCommand != null && _edCommand.getImageUploadHttpRequestCallback() != null) {
            HTTPRequestCallback imageUploadHttpRequestCallback =
                _edCommand.getImageUploadHttpRequestCallback();
            
            HTTPHeaders headers = new HTTPHeaders();
            Header[] respHeaders = getHttpMethod().getResponseHeaders();
            
            // Response headers are copied one by one into an HTTPHeaders object, in the order the
            // method returns them.
            for (int i = 0; i < respHeaders.length; i++) {
                headers.addRequestHeader(respHeaders[i].getName(), respHeaders[i].getValue());
            }
            HttpUtils.passResponseThroughImageUploadCallback(this, headers, imageUploadHttpRequestCallback);
        }
    }


    protected void addExtraData() {
        if (_edCommand != null) {
            XMLConfig config = _edCommand.getConfig();
            // General upload settings are applied before image-specific ones, and entries from
            // both lists are added rather than one list replacing the other.
            Vector childNodes = config.getList("mediasettings.httpUpload");
            addExtraData(getHttpMethod(), childNodes);
            childNodes = config.getList("mediasettings.images.httpImageUpload");
            addExtraData(getHttpMethod(), childNodes);
        }

        if (_file != null && _edCommand != null && _edCommand.getImageUploadHttpRequestCallback() != null) {
            // Each header entry is a two-element array, name first and value second.
            List l = _edCommand.getImageUploadHttpRequestCallback().getRequestHeaders(_file.getPath()).getHeaders();
            for (Iterator i = l.iterator(); i.hasNext(); ) {
                String s[] = (String[]) i.next();
                getHttpMethod().addRequestHeader(s[0], s[1]);
            }
        }
    }

    /**
     * Each child is a Hashtable whose keys are matched case-insensitively to XMLID, name and data.
     * Example: {XMLID=httpPostData, name=folder, data=img} on a PostMethod adds the form parameter
     * folder=img, while XMLID=httpUploadData with the same pair adds the request header folder:
     * img.
     */
    private void addExtraData(HttpMethod post, Vector childNodes) {



        for (int i = 0; i < childNodes.size(); i++) {
            String id = null;
            String propertyName = null;
            String propertyData = null;

            Hashtable childValues = (Hashtable)childNodes.elementAt(i);
            for (Enumeration enumerator = childValues.keys(); enumerator.hasMoreElements();) {
                Object name = enumerator.nextElement();
                if (name.toString().equalsIgnoreCase("XMLID")) {
                    id = childValues.get(name).toString();
                } else if (name.toString().equalsIgnoreCase("name")) {
                    propertyName = childValues.get(name).toString();
                } else if (name.toString().equalsIgnoreCase("data")) {
                    propertyData = childValues.get(name).toString();
                }
            }

            // Entries with the id repository are skipped without logging; a missing id, an empty
            // name or missing data falls through to the debug log.
            if (!"repository".equalsIgnoreCase(id)) {
                if (id != null && id.equalsIgnoreCase("httpUploadData") &&
                    propertyName != null && propertyData != null &&
                    !propertyName.equals("")) {
                    post.addRequestHeader(propertyName, propertyData);
                } else if (id != null && id.equalsIgnoreCase("httpPostData") &&
                    propertyName != null && propertyData != null &&
                    !propertyName.equals("")) {

                    if (post instanceof PostMethod) {
                        ((PostMethod)post).addParameter(propertyName, propertyData);
                    } else if (post instanceof MultipartPostMethod) {
                        ((MultipartPostMethod)post).addParameter(propertyName, propertyData);
                    } else {
                        log.debug("Unsupported post type: " + post.getClass());
                    }

                } else {
                    log.debug("Unknown child type: " + id);
                }
            }
        }

    }
}
