package com.lorvoria.editlive.common;

import com.lorvoria.editlive.util.guiutils.CrossPlatformFileFilter;

/** Shows the image files that a page can hold. */
public class ImageFilter extends CrossPlatformFileFilter {

    private static final String[] EXTENSIONS = { "gif", "jpg", "jpeg", "png", "bmp" };

    public ImageFilter() {
        super("Images (*.gif, *.jpg, *.jpeg, *.png, *.bmp)");
    }

    protected boolean acceptExtension(String extension) {
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (EXTENSIONS[i].equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
