package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.HttpConstants;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.URLUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <code>SunPostImpl</code> is a URLConnection based implementation of a POST operation.
 * </p>
 *
 */
public class SunPostImpl extends SunOperation {

    private static final Log log = LogFactory.getLog(SunPostImpl.class);

    /**
     * The File to upload.
     */
    private File _file;

    /**
     * The name value pair.
     */
    private NameValuePair _nameValuePair;

    /**
     * The command handler.
     */
    protected EditorCommandHandler _edCommand;

    //fields for multipart posts
    protected static final byte[] BOUNDARY_BYTES = HttpConstants.getAsciiBytes("----------------314159265358979323846");
    /**
     * Carage return linefeed boundary bytes
     */
    protected static final byte[] CRLF_BYTES = HttpConstants.getAsciiBytes("\r\n");

    /**
     * Quote bytes
     */
    protected static final byte[] QUOTE_BYTES = HttpConstants.getAsciiBytes("\"");

    /**
     * Extra boundary bytes
     */
    protected static final byte[] EXTRA_BYTES = HttpConstants.getAsciiBytes("--");

    /**
     * Content disposition bytes
     */
    protected static final byte[] CONTENT_DISPOSITION_BYTES = HttpConstants.getAsciiBytes("Content-Disposition: form-data; name=");

    /**
     * Content type bytes
     */
    protected static final byte[] CONTENT_TYPE_BYTES = HttpConstants.getAsciiBytes("Content-Type: ");

    /**
     * Character set bytes
     */
    protected static final byte[] CHARSET_BYTES = HttpConstants.getAsciiBytes("; charset=");

    /**
     * Transfer encoding bytes
     */
    protected static final byte[] CONTENT_TRANSFER_ENCODING_BYTES = HttpConstants.getAsciiBytes("Content-Transfer-Encoding: ");

    /**
     * File name bytes
     */
    protected static final byte[] FILE_NAME_BYTES = HttpConstants.getAsciiBytes("; filename=");

    /**
     * Constructor for UrlConnection.
     *
     * @param edCommand
     *            Editor object.
     * @param url
     *            URL associated with operation.
     * @param file
     *            File associated with operation.
     */
    public SunPostImpl(EditorCommandHandler edCommand, URL url, File file) {
        // The fields are assigned before connect() because executePost() picks its branch by
        // whether _file is null, and handleCallbacks() reads _edCommand in both branches.
        super(url);
        _file = file;
        _edCommand = edCommand;
        // The whole request runs inside the constructor: writing the body, opening the response
        // stream and running the callbacks.
        connect();
    }

    /**
     * Multiform constructor for UrlConnection.
     *
     * @param url
     *            URL associated with operation.
     * @param name
     *            Name value pair param.
     * @param value
     *            Name value pair value.
     */
    public SunPostImpl(EditorCommandHandler edCommand, URL url, String name, String value) {
        super(url);
        // _file stays null, which selects the urlencoded name=value body in executePost().
        _nameValuePair = new NameValuePair(name, value);
        _edCommand = edCommand;
        connect();
    }

    /**
     * Connects to the resource specified.
     */
    protected void connect() {
        try {
            // startsWith covers both http and https. Only these get output and input enabled;
            // other protocols are opened with defaults, and executePost() still runs for them.
            if (_url.getProtocol().startsWith("http")) {
                // Added to allow input/output streams...
                connection = _url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setAllowUserInteraction(true);
                connection.setUseCaches(false);
                // setFollowRedirects is static, so it changes redirect handling for every
                // HttpURLConnection in the JVM, not just this one.
                HttpURLConnection.setFollowRedirects(true);
            } else {
                connection = _url.openConnection();
            }
        } catch (IOException ioException) {
            log.error("Failed to open connection stream to '" + _url + "'.", ioException);
            // When the connection cannot be opened, nothing is posted and no response code is
            // read.
            return;
        }
        executePost();
        getResponseCode();
    }

    /**
     * Executes the post.
     */
    private void executePost() {
        // Check if its a standard name value pair post.
        if (_file == null) {
            // Get a stream to write to.
            java.io.OutputStream outStream = null;
            try {
                outStream = connection.getOutputStream();
            } catch (java.io.IOException ioException) {
                log.error("Failed to obtain output stream to write data to " + _url, ioException);
                return;
            }

            // Get the name value pair in string form.
            String contentString = _nameValuePair.getName() + "=" + URLUtils.encode(_nameValuePair.getValue());

            // Write the stream.
            try {
                // getBytes() uses the platform default charset.
                outStream.write(contentString.getBytes());
            } catch (java.io.IOException ioException) {
                log.error("Could not write name/value pair data to " + _url, ioException);
                return;
            } finally {
                try {
                    // Runs even when the write failed; a failure while closing is only logged as a
                    // warning.
                    outStream.flush();
                    outStream.close();
                } catch (java.io.IOException ioException) {
                    log.warn("Failed to close output stream to '" + _url + "'.", ioException);
                }
            }
        } else {
            //its a file to upload
            // Get a stream to write to.
            java.io.OutputStream outStream = null;

            // Callback headers are set first, so the Content-Type and Accept set below replace any
            // callback header with the same name. Each header is a String array with the name at
            // index 0 and the value at index 1.
            if (_edCommand.getImageUploadHttpRequestCallback() != null){
                HTTPHeaders stipulatedHeaders = _edCommand.getImageUploadHttpRequestCallback().
                        getRequestHeaders(_file.getPath());

                List l = stipulatedHeaders.getHeaders();
                for (java.util.Iterator i = l.iterator();i.hasNext();){
                    String[] s = (String[])i.next();
                    connection.setRequestProperty(s[0],s[1]);
                }
            }

            // the file is sent as a multipart form upload
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                    + "----------------314159265358979323846");
            // The boundary in the Content-Type above must equal the text of BOUNDARY_BYTES; the
            // body writes it with a "--" prefix.
            connection.setRequestProperty("Accept", "application/octet-stream");

            if (_domain != null && (_url.getHost().equals(_domain) ||
                    (_domain.startsWith(".") && _url.getHost().endsWith(_domain)))) {
                connection.setRequestProperty("Cookie", _cookieString);
            }

            // Every request property must be set before this call, because obtaining the output
            // stream connects.
            try {
                outStream = connection.getOutputStream();
            } catch (java.io.IOException ioException) {
                log.error("Failed to obtain output stream to write data to " + _url, ioException);
                return;
            }

            // get stream from file to upload
            java.io.FileInputStream inputStream = null;
            try {
                inputStream = new java.io.FileInputStream(_file);
            } catch (java.io.FileNotFoundException fileNotFoundException) {
                log.error("Could not find file '" + _file.getAbsolutePath() + "' for POST.", fileNotFoundException);
                // Returns without writing a body or reading a response.
                return;
            }
            // This is only the copy buffer size; any size gives the same body.
            byte[] buffer = new byte[2048];

            // The body is a single multipart part: the opening delimiter, a Content-Disposition
            // with the quoted field name and file name, a Content-Type, a blank line, the raw file
            // bytes, and then the closing delimiter.
            try {
                //write the multipart post data to the stream
                outStream.write(EXTRA_BYTES);
                outStream.write(BOUNDARY_BYTES);
                outStream.write(CRLF_BYTES);
                outStream.write(CONTENT_DISPOSITION_BYTES);
                outStream.write(QUOTE_BYTES);
                outStream.write(HttpConstants.getAsciiBytes(getImageUploadFieldName()));
                outStream.write(QUOTE_BYTES);
                outStream.write(FILE_NAME_BYTES);
                outStream.write(QUOTE_BYTES);
                outStream.write(HttpConstants.getAsciiBytes(_file.getName()));
                outStream.write(QUOTE_BYTES);
                outStream.write(CRLF_BYTES);
                outStream.write(CONTENT_TYPE_BYTES);
                outStream.write(HttpConstants.getAsciiBytes("application/octet-stream"));
                outStream.write(CRLF_BYTES);
                // The second CRLF makes the blank line that ends the part headers.
                outStream.write(CRLF_BYTES);
                int len;
                // read returns -1 only at end of file, so the loop copies every byte.
                while ((len = inputStream.read(buffer)) >= 0) {
                    outStream.write(buffer, 0, len);
                }
                // This CRLF belongs to the closing delimiter, not to the file data.
                outStream.write(CRLF_BYTES);
                outStream.write(EXTRA_BYTES);
                outStream.write(BOUNDARY_BYTES);
                // The trailing "--" marks this as the last boundary.
                outStream.write(EXTRA_BYTES);
                outStream.write(CRLF_BYTES);
            } catch (java.io.IOException ioException) {
                log.error("Failed to write to stream when posting data from '" + _file.getAbsolutePath() + "'.",
                        ioException);
            } finally {
                try {
                    inputStream.close();
                    outStream.flush();
                    outStream.close();
                } catch (java.io.IOException ioException) {
                    log.warn("Failed to close input and output streams from '" + _file.getAbsolutePath() + "' to '"
                            + _url + "'.", ioException);
                }
            }
        }

        // Get a stream to receive the response.
        try {
            // Reading the response also completes the request. With HttpURLConnection an error
            // status makes getInputStream throw, and then _inputStream is not assigned here.
            _inputStream = connection.getInputStream();
        } catch (java.io.IOException ioException) {
            log.error("Failed to open a stream to receive the post response body.", ioException);
        }

        // Runs whether or not the response stream was obtained.
        handleCallbacks();
    }

    /**
     * Returns the HTML form file input field name of this file upload.
     *
     * @return String
     */
    protected String getImageUploadFieldName(){
        // Protected so that a subclass can supply a different form field name.
        return HttpUtils.getUploadFieldName(_edCommand);
    }


    /**
     * Passes the response headers through the image upload callback.
     */
    public void handleCallbacks() {
        HTTPRequestCallback callback = _edCommand.getImageUploadHttpRequestCallback();
        // The exact http/https check guards the cast to HttpURLConnection below; connect() accepts
        // any protocol starting with "http".
        if (callback != null && (_url.getProtocol().equals("http") || _url.getProtocol().equals("https"))) {
            HTTPHeaders headers = new HTTPHeaders();
            Map hf = ((HttpURLConnection) connection).getHeaderFields();

            // HttpURLConnection reports the status line under a null key, and it is passed on like
            // any other field. A field with several values becomes one header entry per value.
            Iterator it = hf.keySet().iterator();
            while (it.hasNext()) { // For each header set in the headerfields
                String curField = (String) it.next();
                List values = (List) hf.get(curField);
                for (int i = 0; i < values.size(); i++) { // Loop through each possible value of a field
                    headers.addRequestHeader(curField, (String) values.get(i));
                }
            }
            HttpUtils.passResponseThroughImageUploadCallback(this, headers, callback);
        }
    }
}
