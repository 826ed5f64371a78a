/*
 * Cached item for content that can be reread from its own URL: it keeps no cache file or hard
 * reference, reopens the URL once the soft-referenced object is gone, and never reports being
 * expired.
 */
package com.lorvoria.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LocalResourceCachedItem extends CachedItem {

    protected URL _resourceURL;

    public LocalResourceCachedItem(URL resourceURL, InputStream data, ContentConverter contentConverter) throws IOException {
        super(data, contentConverter, null);
        clearHardReference();
        _resourceURL = resourceURL;
    }

    protected InputStream getCacheFileInputStream() throws IOException {
        if (_resourceURL != null) {
            return _resourceURL.openStream();
        }
        else {
            return null;
        }
    }

    public boolean isExpired() {
        return false;
    }
}
