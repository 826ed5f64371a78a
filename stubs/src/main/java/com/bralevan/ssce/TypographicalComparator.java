/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): scores
 * words by typing distance, the number of letters inserted, deleted, changed or swapped
 * (Damerau-Levenshtein), ignoring case.
 */
package com.bralevan.ssce;

public class TypographicalComparator implements WordComparator {

    public int compare(String word1, String word2) {
        String a = word1.toLowerCase();
        String b = word2.toLowerCase();
        int longest = Math.max(a.length(), b.length());
        if (longest == 0) {
            return 100;
        }
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= b.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return Math.max(0, 100 - (100 * d[a.length()][b.length()]) / longest);
    }
}
