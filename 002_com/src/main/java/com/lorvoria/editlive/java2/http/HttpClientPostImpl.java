/*
 * Sends a POST that is either a multipart file upload or a url-encoded form built from name/value
 * pairs, using the inherited connect() loop. The name/value constructors store their fields and
 * start the request right away. createMethod() chooses multipart when a file is set and the form
 * otherwise. It turns off the library's own redirect handling so the base class handles 3xx
 * replies, and then calls addExtraData().
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.URLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HttpClientPostImpl extends HttpClientImageUploadBase implements HttpOperation{
    private static Log log = LogFactory.getLog(HttpClientPostImpl.class);
    /**
     * A HashSet gives no fixed iteration order, so the form fields may be sent in a different
     * order from how they were added.
     */
    private Set _nameValuePair = new HashSet();
    private String _charset;
    private FilePart _part;
    
    public HttpClientPostImpl(EditorCommandHandler edCommand, URL url, HttpClient client, File file){
        super(edCommand, url, client, file);
    }
    
    /**
     * _edCommand is assigned before connect() because the request is built and sent inside that
     * call.
     */
    public HttpClientPostImpl(EditorCommandHandler edCommand, URL url, HttpClient client, String sourcePropertyName, String sourceProperty, String charset){
        super(url, client);
        _nameValuePair.add(new NameValuePair(sourcePropertyName, sourceProperty));
        _charset = charset;
        _edCommand = edCommand;
        connect();
    }
    
    /**
     * Construct and execute a post request.
     * 
     * @param url - URL to POST to.
     * @param client - Client to connect with.
     * @param sourcePropertyAndValue - Array of array of POST values, arranged like this: <propertyname, value>.<br>
     * For example {"AUTH_USER", "user1"} => POST will have a property of AUTH_USER with a value of "user1"
     */
    public HttpClientPostImpl(URL url, HttpClient client, String[][] sourcePropertyAndValue){
        // In each inner array, index 0 is the name and index 1 the value. An empty outer array
        // posts a form with no fields.
        super(url, client);
        
        for(int i = 0; i < sourcePropertyAndValue.length; i++){
            _nameValuePair.add(new NameValuePair(sourcePropertyAndValue[i][0], sourcePropertyAndValue[i][1]));
        }
        
        connect();
    }
    
    protected void createMethod(){
        HttpMethod method;
        if(_file != null){
            MultipartPostMethod post;
            try{
                // If HttpClient rejects the raw URL string, the URLUtils.encode form of it is
                // tried instead.
                post = new MultipartPostMethod(getURL().toString());
            }catch(IllegalArgumentException e1){
                post = new MultipartPostMethod(URLUtils.encode(getURL().toString()));
            }
            try{
                _part = createFilePart();
                post.addPart(_part);
            }catch(FileNotFoundException e){
                log.error("Failed to find file to upload.", e);
                // Returns before setMethod, so on a first attempt connect() finds no method and
                // stops.
                return;
            }
            method = post;
        }else{
            PostMethod post;
            try{
                post = new PostMethod(getURL().toString());
            }catch(IllegalArgumentException e){
                post = new PostMethod(getURL().toString());
            }
            if(_charset != null){
                // The charset is declared only when one was supplied. Otherwise no Content-Type
                // header is added here.
                post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + _charset);
            }
            for(Iterator i = _nameValuePair.iterator(); i.hasNext();){
                Object next = i.next();
                if(next instanceof NameValuePair){
                    post.addParameter((NameValuePair)next);
                }
            }
            method = post;
        }
        // Automatic redirects stay off so that connect() sees each 3xx reply and rebuilds the
        // request for the new URL.
        method.setFollowRedirects(false);
        setMethod(method);
		addExtraData();
    }
    
    /**
     * Returns the same field as getHttpMethod().
     */
    protected HttpMethod getMethod(){
        return _method;
    }
    
    /**
     * The form field name comes from HttpUtils, based on the editor command.
     */
    protected FilePart createFilePart() throws FileNotFoundException{
        String uploadFileName = HttpUtils.getUploadFieldName(_edCommand);
        
        FilePart part = new FilePart(uploadFileName, _file){
            public String getTransferEncoding() {
                // No transfer encoding is sent for the file part
                return null; 
            }
        };
        
		return part;
    }
}
