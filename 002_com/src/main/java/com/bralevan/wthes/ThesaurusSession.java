package com.bralevan.wthes;

import com.bralevan.util.SortedSet;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class for modelling a thesaurus query session encompassing multiple thesauri.
 */

public class ThesaurusSession {

    /**
     * Return an Enumeration containing the names of all categories for which a particular string is a synonym.
     * This method simply aggregates the categories from a list of thesauri.
     *
     * @param keyWord String for which category names will be returned.
     * @return an Enumeration whose elements are Strings.
     */

    public Enumeration categoryNames(String keyWord) {
        // SortedSet merges results from all thesauri, presumably without duplicates; ordering is
        // left to SortedSet.
        SortedSet result = new SortedSet();

        if (thesauri != null) {
            for (int i = 0; i < thesauri.length; i++) {
                if (thesauri[i] != null) {
                    Enumeration e = thesauri[i].categoryNames(keyWord);
                    while (e.hasMoreElements()) {
                        result.addElement((String) e.nextElement());
                    }
                }
            }
        }
        return result.elements();
    }

    /**
     * Returns an Enumeration containing the synonyms in a thesaurus category.
     *
     * @param categoryName The name of the category whose synonyms are sought.
     */

    public Enumeration synonyms(String categoryName) {
        SortedSet result = new SortedSet();

        if (thesauri != null) {
            for (int i = 0; i < thesauri.length; i++) {
                if (thesauri[i] != null) {
                    Enumeration e = thesauri[i].synonyms(categoryName);
                    // The null check is needed because CompressedThesaurus returns null for an
                    // unknown category.
                    while (e != null && e.hasMoreElements()) {
                        result.addElement((String) e.nextElement());
                    }
                }
            }
        }
        return result.elements();
    }

    public void setThesauri(Thesaurus[] t) {
        // Copies the array, so later changes to the caller's array do not affect the session. The
        // thesauri themselves are shared.
        this.thesauri = new Thesaurus[t.length];
        for (int i = 0; i < t.length; i++) {
            this.thesauri[i] = t[i];
        }
    }

    /**
     * Returns 0 both when no option was ever set and when this type is missing. Callers cannot
     * tell those cases from a stored 0.
     */
    public static int getOption(Integer type) {

        if (opts == null) {

            return (0);
        }
        Integer in = (Integer) opts.get(type);
        if (in == null) {
            return (0);
        }
        return (in);
    }

    public static void setOption(Integer type, Integer val) {
        if (opts == null) {
            opts = new Hashtable();
        }
        opts.put(type, val);
    }

    /**
     * The options table is static, so it is shared by every session and thesaurus in the JVM.
     */
    private static Hashtable opts = null;

    protected Thesaurus[] thesauri = null;
}
