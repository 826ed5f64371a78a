package com.lorvoria.editlive.java2.editor.spelling.bralevan;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.spelling.StringParserFactory;
import com.lorvoria.editlive.java2.editor.spelling.parser.LorvoriaWordParser;
import com.bralevan.util.UniCharacter;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Utility methods for dealing with misspellings.
 */
public class BackgroundSpellingUtils
{
    public static final String CODE_VIEW_FLAG = "lorvoriaCodeView";

    /** The <code>Log</code> for this class. */
    private static final Log log = LogFactory.getLog(BackgroundSpellingUtils.class);

    /**
     * Get the word at the requested location.
     * @return The offset of the first character of the word that contains <code>offset</code>, or <code>-1</code> if
     *   there is no word to retrieve.  The text of the word is retrieved in <code>word</code>.
     */
    public static int getWordAt (Document document, int offset, StringBuffer word)
    {
        // The buffer is cleared first so callers always get an empty word when -1 is returned.
        word.setLength(0);
        // An offset at the document end is moved back one so a caret just after the last word
        // still finds it.
        if (offset == document.getLength())
            offset--;
        if ((offset < 0) || (offset >= document.getLength()))
            return -1;

        // Get a "chunk" of text that contains the requested location,
        // but avoid using Document.getText for the entire document.
        int maxWordLen = 100;
        // The chunk spans up to 100 characters either side of the offset, so words longer than
        // that are cut at the chunk edge. For offset 250 in a 1000-character document, the chunk
        // covers 150 to 349.
        int chunkStart = Math.max(0, offset - maxWordLen);
        int chunkLen = Math.min(document.getLength() - chunkStart, 2*maxWordLen);
        String chunk = "";
        try {
            chunk = document.getText(chunkStart, chunkLen);
        } catch (BadLocationException ex) {
            log.error(ex);
            return -1;
        }

        // From here on, offsets are relative to the chunk; the chunk start is added back on
        // return.
        offset -= chunkStart;

        // Don't take newlines, non-breaking spaces or other whitespace into account
        if (chunk.charAt(offset) == '\n')
            offset--;
        else if (chunk.charAt(offset) == '\u00A0')
            offset--;
        else if (Character.isWhitespace(chunk.charAt(offset)))
            offset--;
        // Stepping back off whitespace at chunk position 0 leaves no word to the left.
        if (offset < 0)
            return -1;

        // are we on a word char?
        if (!isWordChar(chunk.charAt(offset))) { return -1; }

        // go backwards to the start of the word
        int start = offset;
        while (start >= 0 && isWordChar(chunk.charAt(start))) {
            start--;
        }
        // The scan stops one before the first word character, or at -1; the junk-skipping loop
        // below moves it forward onto the word.
        start = start < 0 ? 0 : start;

        // @@ Code assumption (where it contains "(currentCharacter == '.')") isn't internationalized.  This
        // binds some of the logic of this method to the English language.
        // -- run forwards to eliminate junk characters; in this case, the assumption is that the only
        // -- characters which may not be at the start of a word are ' and . -- i'm not happy with this - seems very much
        // -- bound to the English language.  It's flaky.
        while (start < chunk.length() && isNotJunkCharacter(chunk, start)) {
            start++;
        }
        // With the alternative parser, junk skipping stops on whitespace, so one leading
        // whitespace character may remain and is skipped here.
        if (StringParserFactory.getUseLorvoriaParser() && UniCharacter.isWhitespace(chunk.charAt(start)) && (start < chunkLen - 1)  ) {
            // skip the whitespace preceding the word
            start++;
        }
        // read until we hit the end of the word
        boolean containsEmbeddedPeriods = false;
        for (int i = start; (i < chunk.length()) && isWordChar(chunk.charAt(i)); i++) {
            char currentCharacter = chunk.charAt(i);
            word.append(currentCharacter);

            // It may be an initialism
            // @@ Code assumption isn't internationalized.
            if (currentCharacter == '.') {
                if ( (i > 0) && UniCharacter.isLetterOrDigit(chunk.charAt(i - 1))) {
                    if (i < chunk.length() - 1) {
                        if (UniCharacter.isLetterOrDigit(chunk.charAt(i + 1))) {
                            containsEmbeddedPeriods = true;
                        }
                    }
                }

            }
        }


        // See if it is an initialism: countWordChars here gets all of it (should only be looking until we hit a period...)
        // so we count characters and reset the counter each time we hit a period.
        boolean isInitialism = false;
        // An initialism has no run of more than two letters or digits between periods. For example
        // "U.S.A." qualifies, while "e.g.xyz" does not.
        if (containsEmbeddedPeriods) {
            int nWordChars = 0;
            isInitialism = true;
            for (int i = 0; i < word.length(); i++) {
                if (UniCharacter.isLetterOrDigit(word.charAt(i))) {
                    if (++nWordChars > 2) {
                        isInitialism = false;
                        break;
                    }
                } else {
                    nWordChars = 0;
                }
            }
        }

        // if we encounter an apostrophe or trailing full-stop, remove it.
        boolean wordChanged = true;
        // Trailing apostrophes and periods are removed one at a time until neither is trailing. An
        // apostrophe after 's' stays as a plural possessive, and the periods of an initialism are
        // kept.
        while (wordChanged && (word.length() > 0)) {
            char lastChar = word.charAt(word.length() - 1);
            wordChanged = false;
            if (UniCharacter.isApostrophe(lastChar)) {
                if (word.length() > 1) {
                    if (Character.toLowerCase(word.charAt(word.length() - 2)) != 's') {
                        word.setLength(word.length() - 1);
                        wordChanged = true;
                    }
                }
            } else if (lastChar == '.') {
                if (!isInitialism && !StringParserFactory.getUseLorvoriaParser() ) {
                    word.setLength(word.length() - 1);
                    wordChanged = true;
                }
            }
        }

        // The start may move again if the alternative parser finds the word later within the text
        // collected so far.
        start = adjustIfUsingAlternativeParser(word, start);


        return start + chunkStart;
    }

    static int adjustIfUsingAlternativeParser(StringBuffer word, int start) {
        if (StringParserFactory.getUseLorvoriaParser()) {
            // need to parse the word and get the right portion
            LorvoriaWordParser parser = new LorvoriaWordParser(word.toString(), new OperationManagerImpl());
            if (parser.hasMoreElements()) {
                String nextWord = parser.nextWord();
                int startOfParserWordInWord = word.indexOf(nextWord);
                // Only a positive index shifts the start. A match at 0 needs no change, and -1
                // (not found) is ignored.
                if (startOfParserWordInWord > 0) {
                    start += startOfParserWordInWord;
                }
                // The buffer is overwritten with the parser's word, so the returned start and the
                // word length stay consistent.
                word.replace(0, word.length(), nextWord);
            }
        }
        return start;
    }

    /** @todo: further internationalisation problems here... */
    private static boolean isNotJunkCharacter(String chunk, int start) {
        char character = chunk.charAt(start);
        if (StringParserFactory.getUseLorvoriaParser()) {
            return !UniCharacter.isWhitespace(character);
        }
        return !UniCharacter.isLetterOrDigit(character);
    }

    /**
     * Without the alternative parser, apostrophes and periods count as word characters so
     * contractions and initialisms stay whole.
     */
    protected static boolean isWordChar (char c) {
        if (StringParserFactory.getUseLorvoriaParser()) {
            return !UniCharacter.isWhitespace(c);
        }
        return UniCharacter.isLetterOrDigit(c) || UniCharacter.isApostrophe(c) || (c == '.');
    }


}
