package com.lorvoria.editlive.java2.editor;

import javax.swing.text.html.parser.DTD;

/**
 * Provides access to the DTD used by the HTML parser.
 *
 */
public interface DtdGetter {

    public DTD dtd();
}
