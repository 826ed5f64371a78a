package com.lorvoria.editlive.util.guiutils;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for both Swing's JFileChooser and AWT's FileDialog (used on the Mac): folders are
 * always shown, and files by their extension, which subclasses judge in lower case.
 */
public abstract class CrossPlatformFileFilter extends FileFilter implements FilenameFilter {

    private final String _description;

    protected CrossPlatformFileFilter(String description) {
        _description = description;
    }

    /** Whether files with this extension (lower case, without the dot) are shown. */
    protected abstract boolean acceptExtension(String extension);

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 && acceptExtension(name.substring(dot + 1).toLowerCase());
    }

    public boolean accept(File dir, String name) {
        return accept(new File(dir, name));
    }

    public String getDescription() {
        return _description;
    }
}
