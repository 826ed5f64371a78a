/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a
 * compressed lexicon (.clx). This stand-in reads it as a gzip-compressed text lexicon.
 */
package com.bralevan.ssce;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class CompressedLexicon extends MemTextLexicon {

    public CompressedLexicon(InputStream in) throws IOException {
        load(new InputStreamReader(new GZIPInputStream(in), "UTF-8"));
    }
}
