/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): checks
 * words against the session's lexicons and suggests replacements for misspelt ones.
 */
package com.bralevan.ssce;

import java.util.ArrayList;
import java.util.List;

public class SpellingSession {

    /** check result: the word is to be replaced by the word put in otherWord. */
    public static final int AUTO_CHANGE_WORD_RSLT = 1;
    /** check result: the word is in none of the lexicons. */
    public static final int MISSPELLED_WORD_RSLT = 2;

    /** Option: split hyphenated words and check each part. */
    public static final int SPLIT_HYPHENATED_WORDS_OPT = 4096;
    /** Option: look words up without a trailing possessive 's. */
    public static final int STRIP_POSSESSIVES_OPT = 16384;

    /** Used by suggest when no comparator is given. */
    public WordComparator comparator = new TypographicalComparator();

    private Lexicon[] _lexicons;
    private int _options = SPLIT_HYPHENATED_WORDS_OPT | STRIP_POSSESSIVES_OPT;
    private int _minSuggestDepth = 10;

    public void setLexicons(Lexicon[] lexicons) {
        _lexicons = lexicons;
    }

    public Lexicon[] getLexicons() {
        return _lexicons;
    }

    /** The lexicons that words can be added to, or null when there are none. */
    public FileTextLexicon[] getUserLexicons() {
        List result = new ArrayList();
        for (int i = 0; _lexicons != null && i < _lexicons.length; i++) {
            if (_lexicons[i] instanceof FileTextLexicon) {
                result.add(_lexicons[i]);
            }
        }
        return result.isEmpty() ? null : (FileTextLexicon[]) result.toArray(new FileTextLexicon[result.size()]);
    }

    public boolean getOption(int option) {
        return (_options & option) != 0;
    }

    public void setOption(int option, boolean set) {
        if (set) {
            _options |= option;
        } else {
            _options &= ~option;
        }
    }

    public WordComparator getComparator() {
        return comparator;
    }

    public int getMinSuggestDepth() {
        return _minSuggestDepth;
    }

    /**
     * Checks one word. Returns 0 when some lexicon holds it, AUTO_CHANGE_WORD_RSLT (with the
     * replacement in otherWord) when a lexicon lists it for auto-correction, else
     * MISSPELLED_WORD_RSLT. Words without letters, such as numbers, are never misspelt.
     */
    public int check(String word, StringBuffer otherWord) {
        if (!hasLetter(word)) {
            return 0;
        }
        String lookup = getOption(STRIP_POSSESSIVES_OPT) ? stripPossessives(word) : word;
        int result = MISSPELLED_WORD_RSLT;
        for (int i = 0; _lexicons != null && i < _lexicons.length; i++) {
            int found = _lexicons[i].findWord(lookup, true, otherWord);
            if (found == Lexicon.FOUND) {
                return 0;
            }
            if (found == Lexicon.AUTO_CHANGE) {
                result = AUTO_CHANGE_WORD_RSLT;
            }
        }
        return result;
    }

    /**
     * Fills suggestions with the lexicon words most like word. The deeper the search, the less
     * alike a word may be: a candidate must score at least 100 - 5 * depth.
     */
    public void suggest(String word, int depth, WordComparator wordComparator, SuggestionSet suggestions) {
        WordComparator cmp = wordComparator != null ? wordComparator : comparator;
        int threshold = Math.max(0, 100 - 5 * depth);
        for (int i = 0; _lexicons != null && i < _lexicons.length; i++) {
            String[] words = _lexicons[i].words();
            for (int j = 0; j < words.length; j++) {
                int score = cmp.compare(word, words[j]);
                if (score >= threshold && !words[j].equalsIgnoreCase(word)) {
                    suggestions.add(matchCase(word, words[j]), score);
                }
            }
        }
    }

    /** "Cat's" and "cats'" become "Cat" and "cats". */
    public static String stripPossessives(String word) {
        if (word.length() > 2 && (word.endsWith("'s") || word.endsWith("\u2019s"))) {
            return word.substring(0, word.length() - 2);
        }
        if (word.length() > 1 && (word.endsWith("'") || word.endsWith("\u2019"))) {
            return word.substring(0, word.length() - 1);
        }
        return word;
    }

    private static boolean hasLetter(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (Character.isLetter(word.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** A suggestion for a capitalised word starts with a capital too. */
    private static String matchCase(String word, String suggestion) {
        if (word.length() > 0 && Character.isUpperCase(word.charAt(0)) && suggestion.length() > 0) {
            return Character.toUpperCase(suggestion.charAt(0)) + suggestion.substring(1);
        }
        return suggestion;
    }
}
