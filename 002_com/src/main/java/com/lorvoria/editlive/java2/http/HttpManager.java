package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.ThreadPool;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public interface HttpManager{
    /**
     * Header names are kept lowercase, for matching against response header names.
     */
    public final static String CONTENT_TYPE = "content-type";
    public final static String CONTENT_ENCODING = "content-encoding";
    public final static String CONTENT_LENGTH = "content-length";
    
    public String getXMLAsString(URL xml);
    public Image getImage(URL path);
    /**
     * Downloads an image asynchronously.  It then calls the ImageCallback when it is finished
     */
    public Image getImageAsync(URL image, ThreadPool threadPool, ImageCallback callback);
    
    public InputStream getInputStream(URL path);
    public InputStream getInputStream(URL path, Date lastModifiedDate);
    public String getText(URL url);
    
    /**
     * Downloads the dictionary to a file then calls the callback.
     */
    public void downloadSpellingJarAsync(ThreadPool threadPool, URL url, File targetFile, SpellCheckerCallback dictionaryJarInstalledCallback, boolean showGUI);
    
    /**
     * Upload the specified file.
     *
     * @return null if it succeeded, otherwise the error message why it failed.
     */
    public String uploadFile(EditorCommandHandler edCommand, URL url, File file);
    public String putFile(EditorCommandHandler edCommand, URL destination, File file);
    
    public InputStream uploadFile(EditorCommandHandler edCommand, URL dst_URL, String sourcePropertyName, String sourceProperty, String charset);
    
    /**
     * Reports on the most recent operation, so calls from several threads can see each other's
     * results.
     */
    public String getResponse();
    public Date getCacheExpiryDate();
    public boolean isNotModified();
    /**
     * Returns if the last file downloaded from EditLiveJava came from the cache
     */
    public boolean wasCached();
    /**
     * Returns the encoding of the data.
     */
    public String getCharset();
    
	public void raiseEvent(TextEvent ev);

	public String getResponseHeader(String headerName);
}
