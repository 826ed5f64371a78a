package com.lorvoria.cache;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * A cache item that holds modified image data in memory and reloads the
 * image from its URL when that data is no longer available.
 */
public class ModifiedImageCachedItem extends LocalResourceCachedItem {
    public ModifiedImageCachedItem(RenderedImage image, URL imageURL) throws IOException {
        super(imageURL, null, new ImageConverter());
        // The modified image is held only softly; once it is collected, getObject reloads the
        // image from the URL, without the modifications.
        setConvertedObjectData(image);
    }

    /**
     * Marks the cache file for deletion on exit instead of deleting it now.
     */
    boolean dispose() {
        File cacheFile = getCacheFile();
        if (cacheFile != null) {
            cacheFile.deleteOnExit();
        }
        return true;
    }

   
}
