/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): scores
 * how alike a misspelt word and a candidate are, 0 (nothing alike) to 100 (the same).
 */
package com.bralevan.ssce;

public interface WordComparator {

    int compare(String word1, String word2);
}
