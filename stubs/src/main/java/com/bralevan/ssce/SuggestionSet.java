/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): the best
 * scoring suggestions for a misspelt word, best first, at most a given number.
 */
package com.bralevan.ssce;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSet {

    private final int _capacity;
    private final List _words = new ArrayList();
    private final List _scores = new ArrayList();

    public SuggestionSet(int capacity) {
        _capacity = capacity;
    }

    /** Keeps the word if it scores better than the worst one held; a word is held once. */
    public void add(String word, int score) {
        if (_words.contains(word)) {
            return;
        }
        int pos = _words.size();
        while (pos > 0 && ((Integer) _scores.get(pos - 1)).intValue() < score) {
            pos--;
        }
        if (pos >= _capacity) {
            return;
        }
        _words.add(pos, word);
        _scores.add(pos, Integer.valueOf(score));
        if (_words.size() > _capacity) {
            _words.remove(_capacity);
            _scores.remove(_capacity);
        }
    }

    public int size() {
        return _words.size();
    }

    public String wordAt(int index) {
        return (String) _words.get(index);
    }
}
