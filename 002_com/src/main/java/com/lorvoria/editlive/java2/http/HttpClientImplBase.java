/*
 * Fetches one resource over HTTP, or straight from a local file URL, and exposes the resulting
 * stream, status and headers. The constructor fixes the target URL, letting a registered callback
 * rewrite it first. connect() asks the subclass's createMethod() for a request and then loops,
 * executing it and reacting to redirects, 304 and authentication challenges. A redirect changes
 * the URL and the next pass builds a fresh request. The fields _method, _in, _url and _notModified
 * are written during connect() and read by the accessors afterwards. postExecute() runs after the
 * loop ends, but not when connect() returns early for a local file or a missing method.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.languages.Languages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Override either the connect() method or the
 * createMethod() and postExecute(). In your overridden methods create your method and
 * call connect() to begin it.
 * 
 */
public abstract class HttpClientImplBase implements HttpOperation{
    private static final Log log = LogFactory.getLog(HttpClientImplBase.class);
    
    protected HttpMethod _method;
    
    /**
     * Holds the response body only after a 2xx reply or a successful local-file open. It stays
     * null on every other outcome, which the finally block in connect() also relies on.
     */
    protected InputStream _in;
    
    protected HttpClient _client;
    
    /**
     * Set to true only by a 304 reply. Once set, connect() never clears it.
     */
    private boolean _notModified = false;
    
    URL _url;
    
    /**
     * All later work uses the rewritten URL, including redirect resolution and the local-file
     * check, so the original URL is not kept.
     */
    public HttpClientImplBase(URL url, HttpClient client){

        if (HttpManagerImpl.getHttpUrlCallback() != null) {
            _url = HttpManagerImpl.getHttpUrlCallback().transformUrl(url);
            if (log.isDebugEnabled()) {
                log.debug("HttpUrlCallback transformed '" + url + "' to '" + _url + "'.");
            }
        } else {
            _url = url;
        }
        
        _client = client;
    }

    protected HttpMethod getHttpMethod(){
        return _method;
    }
    
    protected void setMethod(HttpMethod method){
        _method = method;
    }

    protected abstract void createMethod();

    protected void postExecute(){}
    
    protected URL getURL(){
        return _url;
    }
    
    protected void setURL(URL url){
        _url = url;
    }
    
    /**
     * The loop variable i limits connect() to three passes, and each redirect or retry uses one
     * pass. attemptCount counts only exception retries, so those retries are also capped by the
     * three passes.
     */
    protected void connect(){
        int attemptCount = 0;
        for(int i = 0; i < 3; i++){
            try{
                // Local file URLs skip HttpClient entirely. If the open fails, _in remains null
                // and the caller sees no stream.
                if(isLocalFileProtocol()){
                    try{
                        URL urlToConnect = getURL();
                        _in = urlToConnect.openStream();
                    }catch(Exception e){
                        log.debug("Failed to load from a file, returning null.", e);
                    }
                    // Local files return without postExecute()
                    return;
                }
                createMethod();
                // A subclass that could not build its request calls no setMethod. On a first pass
                // the method is therefore null and connect() gives up without calling
                // postExecute().
                if(getHttpMethod() == null){
                    log.debug("HttpMethod was not created.  Aborting connection attempt.");
                    return;
                }
                int responseCode = _client.executeMethod(getHttpMethod());
                // On success _in is non-null, so the finally block leaves the connection open for
                // the caller to read the body.
                if(responseCode >= 200 && responseCode < 300){
                    _in = getHttpMethod().getResponseBodyAsStream();
                    break;
                }
                // Redirect received.  Redirect the connection accordignly.
                else if(responseCode == HttpStatus.SC_MOVED_TEMPORARILY ||
                        responseCode == HttpStatus.SC_MOVED_PERMANENTLY ||
                        responseCode == HttpStatus.SC_SEE_OTHER ||
                        responseCode == HttpStatus.SC_TEMPORARY_REDIRECT){
                    Header locationHeader = getHttpMethod().getResponseHeader("location");
                    if(locationHeader != null){
                        String redirectLocation = locationHeader.getValue();
                        try{
                            setURL(new URL(getURL(), redirectLocation));
                        }catch(MalformedURLException e){
                            log.error("Server redirected to an invalid URL.", e);
                            break;
                        }
                        continue;
                    }
                    log.error("Redirect received from server but no location sepecified.");
                    break;
                }
                //Not modified
                else if(responseCode == 304 ){
					// A 304 carries no body. Callers detect this case through isNotModified()
					// rather than through a null stream alone.
					_in = null;
					_notModified = true;
                    break;
                }
                // Auth requested.
                else if(responseCode == 401 ||
                        responseCode == 407){
                    // A 401 is a server challenge and a 407 a proxy challenge. A null authInfo
                    // means no way to answer the challenge was found, so the loop stops.
                    AuthorizationInformation authInfo = HttpUtils.getHttpAuthInfo(responseCode, getHttpMethod(), _client, getURL());
                    _in = null;
                    if(authInfo == null){
                        log.error("Authentication requested from server but no authentiation method provided.");
                        break;
                    }
                    // Resetting i to 0 gives fresh passes after credentials are stored. For
                    // example, a challenge on the last pass (i=2) becomes i=1 after the loop's
                    // increment, which leaves two more attempts.
                    i = 0;
                    if(!handleAuthentication(authInfo)){
                        // No credentials supplied, stop retrying.
                        break;
                    }
                    continue;
                }
                // Any other redirect: follow the location, resolving relative ones against the current URL.
                else if(responseCode < 400 && responseCode >= 300 && 
                        responseCode != HttpURLConnection.HTTP_MULT_CHOICE && responseCode != 
                            HttpURLConnection.HTTP_NOT_MODIFIED && responseCode != HttpURLConnection.HTTP_USE_PROXY){
                    log.debug("Redirect received.");
                    // Location is taken as absolute only if it contains a colon. Otherwise it is
                    // joined to the current URL with URLUtils.combineURL.
                    String location = getHttpMethod().getResponseHeader("location").getValue();
                    log.debug("Redirecting to: " + location);
                    if(location.indexOf(':') < 0){
                        location = URLUtils.combineURL(getURL().toString(), location);
                    }
                    setURL(new URL(location));
                    continue;
                }
                else{
                    // Any other status ends the loop with _in null. getResponseCode() and
                    // getResponseMessage() still report the reply.
                    log.debug("Received error while downloading file.\nSrc: " + getURL().toString() + "\nResponse: " + getHttpMethod().getStatusLine());
                    break;
                }
            }catch(HttpRecoverableException e){
                // A recoverable exception is retried, and each retry also uses one of the three
                // passes.
                if(attemptCount < 3){
                    log.warn("Recoverable exception thrown while downloading, retrying.", e);
                    attemptCount++;
                    continue;
                }else{
                    log.error("Exception thrown while downloading resource: " + 
                      getURL(), e);
                }
                break;
            }catch(HttpException e){
                log.error("Exception thrown while downloading resource: " + getURL(), e);
                break;
            }catch(ConnectException e){
                log.error("Exception thrown while downloading resource: " + getURL(), e);
                break;
            }catch(IOException e){
                // Retry on a broken pipe
                if(attemptCount < 3 && e.getMessage() != null && e.getMessage().indexOf("broken pipe") >= 0){ 
                    // Only messages containing "broken pipe" raise attemptCount. Every IOException
                    // moves on to the next pass, so any IOException is retried until the passes
                    // run out.
                    log.warn("IOException thrown while downloading , retrying.", e);
                    attemptCount++;
                    continue;
                }else{
                    log.error("IOException thrown while downloading resource: " + getURL(), e);
                    continue;
                }
            }finally{
                // A connection that produced no stream is released here. This covers redirects,
                // auth retries and errors, so each pass frees its connection before createMethod()
                // builds the next one.
                if(getHttpMethod() != null && _in == null){
                    getHttpMethod().releaseConnection();
                }
            }
        }
        postExecute();
    }

	boolean isLocalFileProtocol() {
		String protocol = getURL().getProtocol().toLowerCase();
        return URLUtils.isLocalFileProtocol(protocol);
	}
    
    public InputStream getInputStream(){
        return _in;
    }
    
    /**
     * Reads the whole body, then replaces _in with an in-memory stream over those bytes. A later
     * getInputStream() therefore still returns the full content from its start.
     */
    public byte[] getByteArray() throws IOException{
        if(_in == null){
            return null;
        }
		byte[] bytes = HttpUtils.getBytesFromInputStream(_in);
		_in = new ByteArrayInputStream(bytes);
		return bytes;
	}
    
    public boolean isNotModified(){
    	return _notModified;
    }
    
    /**
     * Valid only after connect() has created a method. Local-file URLs never create one.
     */
    public int getResponseCode(){
        return getHttpMethod().getStatusCode();
    }
    
    public String getResponseMessage(){
        return getHttpMethod().getStatusText();
    }
    
    /**
     * Asks AuthManager for credentials, seeding it with any credentials already found and a prompt
     * message. Returning false when none are given makes connect() stop retrying.
     */
    private boolean handleAuthentication(AuthorizationInformation authInfo){
        log.debug("enter doAuthentication()");

        String message = Languages.getString(304, authInfo.getProxyHost()); 
        log.debug("IsNTLM: " + authInfo.isNTLM() + "   " + authInfo.isProxyUsed() + "   " + authInfo.getProxyHost());
        log.debug("Requesting credentials.");
        UsernamePasswordCredentials cred = (UsernamePasswordCredentials) authInfo.getCredentials();
        Credentials cred2 = 
            AuthManager.getAuthManager().getCredentials(
                authInfo.getHostRealm(),
                cred,
                authInfo.isNTLM(),
                authInfo.isProxyUsed(),
                message,
                authInfo.getClient()
            );
        log.debug("Cred2: " + (cred2 == null ? "null" : "provided"));
        if(cred2 != null){
            if(authInfo.isProxyUsed()){
                // Credentials are stored twice: once for the parsed realm and host, then with null
                // realm and host as a default. Later requests to other realms on this client then
                // reuse them too.
                _client.getState().setProxyCredentials(authInfo.getParsedRealm(), authInfo.getProxyHost(), cred2);
                // doing it again, this time with a null realm and host
                _client.getState().setProxyCredentials(null, null, cred2);
            }else{
                _client.getState().setCredentials(authInfo.getParsedRealm(), authInfo.getProxyHost(), cred2);
                // doing it again, this time with a null realm and host
                _client.getState().setCredentials(null, null, cred2);
            }
            return true;
        }
        return false;
    }

    /**
     * Only a GET exposes a response charset, so POST and PUT results return null here.
     */
    public String getCharset(){
        if(getHttpMethod() instanceof GetMethod){
            return ((GetMethod)getHttpMethod()).getResponseCharSet();
        }
        return null;
    }

    /**
     * Returns null when no method exists yet or the header is absent.
     */
    public String getResponseHeader(String headerName) {
        HttpMethod method = getHttpMethod();
        String result = null;
        if (method != null) {
            Header responseHeader = method.getResponseHeader(headerName);
            if (responseHeader != null) {
                result = responseHeader.getValue();
            }
        }
        
        return result;
    }
    
}
