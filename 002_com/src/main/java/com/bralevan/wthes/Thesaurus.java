package com.bralevan.wthes;

import java.util.Enumeration;

/**
 * Interface for querying a thesaurus.
 */

public interface Thesaurus {
    /**
     * Return an enumeration of the names of categories for which a given string is a synonym.
     * At the interface level, this method is insensitive to the case of the supplied string;
     * i.e., the strings "foo" and "FOO" are treated as identical.
     *
     * @param keyWord the string
     *
     * @return an Enumeration whose elements are Strings.
     */

    public Enumeration categoryNames(String keyWord);

    /**
     * Return an enumeration of the synonyms of a category name.
     *
     * @param category the category name
     *
     * @return an Enumeration whose elements are Strings.
     */

    public Enumeration synonyms(String category);
}
