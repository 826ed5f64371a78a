package com.lorvoria.editlive.custom;

import java.net.URL;

/**
 * Classes that implement this interface can provide custom url transformations for URLs, 
 * typed in <em>explicit mode</em> (so <em>&lt;</em> and <em>&gt;</em> does not need to 
 * be added).
 */
public interface HTTPUrlCallback {

    /**
     * This method is called when a user has pressed enter after typing in a URL 
     * in any text component. This should return a new URL according to application logic,
     * that will be set as a selected text.
     */
    URL transformUrl(URL url);
}
