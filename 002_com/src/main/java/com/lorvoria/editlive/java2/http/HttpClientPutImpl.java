package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.URLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class HttpClientPutImpl extends HttpClientImageUploadBase implements HttpOperation{
    private static Log log = LogFactory.getLog(HttpClientPutImpl.class);
    private Set _nameValuePair = new HashSet();
    
    public HttpClientPutImpl(EditorCommandHandler edCommand, URL url, HttpClient client, File file){
        super(edCommand, url, client, file);
    }
    
    /**
     * Construct and execute a put request.
     * 
     * @param url - URL to PUT to.
     * @param client - Client to connect with.
     * @param sourcePropertyAndValue - Array of array of values, arranged like this: <propertyname, value>.<br>
     * For example {"AUTH_USER", "user1"} => a property of AUTH_USER with a value of "user1"
     */
    public HttpClientPutImpl(URL url, HttpClient client, String[][] sourcePropertyAndValue){
        super(url, client);
        
        // These pairs are stored but never added to the PUT request here.
        for(int i = 0; i < sourcePropertyAndValue.length; i++){
            _nameValuePair.add(new NameValuePair(sourcePropertyAndValue[i][0], sourcePropertyAndValue[i][1]));
        }
        
        connect();
    }
    
    protected void createMethod(){
        PutMethod post;
        // When a file is set, its name is appended to the target URL, so the URL names a folder;
        // with no file the request goes to the URL itself.
        String url = (null == _file) ? getURL().toString() : URLUtils.combineURL(getURL().toString(), _file.getName());
        try{
            post = new PutMethod(url);
        }catch(IllegalArgumentException e){
            post = new PutMethod(URLUtils.encode(url));
        }

        // Optionally send an "Expect: 100-continue" header
        if(null != _edCommand && null != _edCommand.getConfig() && "true".equalsIgnoreCase(_edCommand.getConfig().getItem("mediaSettings.httpUpload.expectContinueHeader"))){
            post.setUseExpectHeader(true);
        }
        
        if(null != _file){
            try{
                // A new stream is opened on each call, because connect() rebuilds the method for every
                // retry and redirect.
                post.setRequestBody(new FileInputStream(_file));
            }catch(FileNotFoundException e){
                log.error("Failed to find file to upload.", e);
                // Without setMethod, connect() finds no method and gives up.
                return;
            }
        }
        setMethod(post);
		addExtraData();
    }
}
