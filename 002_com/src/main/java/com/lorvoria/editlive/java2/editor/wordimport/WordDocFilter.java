/*
 * Offers file-dialog filtering that accepts doc, rtf and docx extensions, with its description
 * taken from language string 1505.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.CrossPlatformFileFilter;

/**
 * File filter accepting Word and RTF documents.
 */
public class WordDocFilter extends CrossPlatformFileFilter {
    public WordDocFilter() {
        super(Languages.getString(1505));
    }

    /**
     * Matching uses String.equals, so it is exact and case-sensitive.
     */
    protected boolean acceptExtension(String extension) {
        boolean notWordExtension = !extension.equals("doc") && !extension.equals("rtf") && !extension.equals("docx");
        return !notWordExtension;
    }
}
