/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a text
 * lexicon (.tlx) read from a stream, one word a line, in UTF-8.
 */
package com.bralevan.ssce;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamTextLexicon extends MemTextLexicon {

    public StreamTextLexicon(InputStream in) throws IOException {
        load(new InputStreamReader(in, "UTF-8"));
    }
}
