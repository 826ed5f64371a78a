package com.bralevan.wthes;

/**
 * A simple class for setting your thesaurus license key.
 */

public class LicenseKey {

    public static void setKey(int k) {
        // Stores the key under option 1, where CompressedThesaurus reads it while opening. It must
        // be set before any thesaurus is constructed.
        ThesaurusSession.setOption(new Integer(1), new Integer(k));
        key = k;
    }
    public static int key;
}
