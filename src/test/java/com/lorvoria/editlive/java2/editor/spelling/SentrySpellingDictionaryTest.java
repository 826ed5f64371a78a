package com.lorvoria.editlive.java2.editor.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralevan.ssce.Lexicon;
import com.bralevan.ssce.PropSpellingSession;
import com.bralevan.ssce.StreamTextLexicon;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * The editor's spelling check of single words (as the background checker and the spelling dialog
 * ask it), on a session loaded the way SpellingLoader loads a .tlx word list.
 */
public class SentrySpellingDictionaryTest {

    private SentrySpellingDictionary _dictionary;

    @Before
    public void setUp() throws Exception {
        String words = "spelling\nchecker\nBudget\nreceive\nrecieve\treceive\n";
        PropSpellingSession session = new PropSpellingSession(new Properties());
        session.setLexicons(new Lexicon[] { new StreamTextLexicon(new ByteArrayInputStream(words.getBytes("UTF-8"))) });
        _dictionary = new SentrySpellingDictionary(session);
    }

    @Test
    public void wordsInTheListPassAndOthersFail() {
        assertTrue(_dictionary.check("spelling"));
        assertTrue(_dictionary.check("Spelling"));
        assertFalse(_dictionary.check("speling"));
        assertFalse(_dictionary.check("budget"));
        assertTrue(_dictionary.check("BUDGET"));
    }

    @Test
    public void autoCorrectEntryFailsAndGivesTheReplacement() {
        assertFalse(_dictionary.check("recieve"));
        assertEquals("receive", _dictionary.getAutoCorrectWord());
    }

    @Test
    public void ignoredWordPassesFromThenOn() {
        assertFalse(_dictionary.check("zalvorio"));
        _dictionary.ignoreAll("zalvorio");
        assertTrue(_dictionary.check("zalvorio"));
    }
}
