/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a text
 * lexicon kept in a file; words added to it are appended to the file.
 */
package com.bralevan.ssce;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileTextLexicon extends MemTextLexicon {

    private final String _fileName;

    public FileTextLexicon(String fileName) throws IOException {
        _fileName = fileName;
        File file = new File(fileName);
        if (file.exists()) {
            InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                load(in);
            } finally {
                in.close();
            }
        }
    }

    public String getFileName() {
        return _fileName;
    }

    public synchronized void addWord(String word) throws LexiconUpdateException {
        super.addWord(word);
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(_fileName, true), "UTF-8");
            try {
                out.write(word + "\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new LexiconUpdateException("Cannot write " + _fileName + ": " + e.getMessage());
        }
    }
}
