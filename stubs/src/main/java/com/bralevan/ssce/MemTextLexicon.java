/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a word
 * list held in memory. A line of a text lexicon is either a word, or a word, a tab and the word it
 * is to be changed to (an auto-correct entry).
 */
package com.bralevan.ssce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class MemTextLexicon implements EditableLexicon {

    /** Words as given, keyed by their lower case form. */
    private final Map _words = new HashMap();
    /** Auto-correct replacements, keyed by the lower case form of the wrong word. */
    private final Map _changes = new HashMap();

    public MemTextLexicon() {
    }

    protected void load(Reader in) throws IOException {
        BufferedReader reader = new BufferedReader(in);
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            if (tab > 0) {
                _changes.put(line.substring(0, tab).trim().toLowerCase(), line.substring(tab + 1).trim());
            } else {
                _words.put(line.toLowerCase(), line);
            }
        }
    }

    public synchronized void addWord(String word) throws LexiconUpdateException {
        if (word == null || word.trim().length() == 0) {
            throw new LexiconUpdateException("Empty word");
        }
        _words.put(word.toLowerCase(), word);
    }

    /**
     * A word stored in lower case matches any capitalisation; a word stored with capitals must be
     * matched with them, or in upper case, unless the search ignores case.
     */
    public synchronized int findWord(String word, boolean caseSensitive, StringBuffer otherWord) {
        String key = word.toLowerCase();
        String stored = (String) _words.get(key);
        if (stored != null) {
            if (!caseSensitive || stored.equals(key) || stored.equals(word) || word.equals(word.toUpperCase())) {
                return FOUND;
            }
        }
        String change = (String) _changes.get(key);
        if (change != null) {
            if (otherWord != null) {
                otherWord.setLength(0);
                otherWord.append(change);
            }
            return AUTO_CHANGE;
        }
        return NOT_FOUND;
    }

    public synchronized String[] words() {
        return (String[]) _words.values().toArray(new String[_words.size()]);
    }
}
