package com.lorvoria.editlive.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.tidy.Lexer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class StringUtils {

    private static final String ELLIPSIS = "...";
    private static final Log log = LogFactory.getLog(StringUtils.class);

    /**
     * Compares two Strings, and returns the index at which they begin to differ.
     *
     * <p>For example,
     * <code>indexOfDifference("i am a machine", "i am a robot") -> 7</code></p>
     *
     * <pre>
     * indexOfDifference(null, null) = -1
     * indexOfDifference("", "") = -1
     * indexOfDifference("", "abc") = 0
     * indexOfDifference("abc", "") = 0
     * indexOfDifference("abc", "abc") = -1
     * indexOfDifference("ab", "abxyz") = 2
     * indexOfDifference("abcde", "abxyz") = 2
     * indexOfDifference("abcde", "xyz") = 0
     * </pre>
     *
     * @param str1  the first String, may be null
     * @param str2  the second String, may be null
     * @return the index where the Strings begin to differ, or <code>-1</code> if there is no
     *  difference
     */
    public static int indexOfDifference(String str1, String str2) {
        // Same reference, including both null, counts as no difference.
        if (str1 == str2) {
            return -1;
        }
        if (str1 == null || str2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < str1.length() && i < str2.length(); ++i) {
            if (str1.charAt(i) != str2.charAt(i)) {
                break;
            }
        }
        // Reaching the end of only the shorter string means it is a prefix of the other, so its
        // length is the difference index.
        if (i < str2.length() || i < str1.length()) {
            return i;
        }
        return -1;
    }

    /**
     * Counts how many times the substring appears in the larger String.
     *
     * <p>A <code>null</code> or empty ("") String input returns <code>0</code>.</p>
     *
     * <pre>
     * StringUtils.countMatches(null, *)       = 0
     * StringUtils.countMatches("", *)         = 0
     * StringUtils.countMatches("one two one", "one") = 2
     * StringUtils.countMatches("oneoneoneoneone", "one") = 5
     * StringUtils.countMatches("oneoneoneoneone", "two") = 0
     * </pre>
     *
     * @param str  the String to check, may be null
     * @param sub  the substring to count, may be null
     * @return the number of occurrences, 0 if either String is null
     */
    public static int countMatches(String str, String sub) {
        if (str == null || str.length() == 0 || sub == null || sub.length() == 0) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        // Matches are counted without overlap: "aaa" with "aa" gives 1, because the search resumes
        // after each match.
        while ((idx = str.indexOf(sub, idx)) != -1) {
            count++;
            idx += sub.length();
        }
        return count;
    }

    /**
     * toBeMatched must not be null; entireContentTxt must not be null.
     */
    public static String replaceAll(String toBeMatched, String replacementString, String entireContentTxt) {
        /*
         * if the match to replace is empty, just return the text undisturbed
         */
        if (toBeMatched.equals("")) {
            return entireContentTxt;
        }
        StringBuffer strBuf = new StringBuffer(entireContentTxt);
        int startIndex = 0;
        /*
         * keep searching until there are no more matches
         */
        while (strBuf.indexOf(toBeMatched, startIndex) >= 0) {
            /*
             * find the next occurrence
             */
            startIndex = strBuf.indexOf(toBeMatched, startIndex);
            /*
             * replace it and continue after the replacement
             */
            strBuf.replace(startIndex, startIndex + toBeMatched.length(), replacementString);
            // Searching resumes after the inserted text, so a replacement containing the match
            // cannot loop forever: "a" to "aa" in "a" gives "aa".
            startIndex += replacementString.length();
        }
        return strBuf.toString();
    }

    public static String restoreCustomAttributes(String text, EditorCommandHandler edCommand) {
        Map customTags;
        if (edCommand == null) {
            customTags = Collections.EMPTY_MAP;
        } else {
            customTags = edCommand.getCustomTagController().getCustomTags();
        }
        return restoreCustomAttributes(text, customTags);
    }

    /**
     * Inverse of insertCustomAttributes: each "eljCustomAttribute...end" id found in customTags is
     * turned back into its recorded tag wrapped in angle brackets.
     */
    public static String restoreCustomAttributes(String text, Map customTags) {
        StringBuffer buf = new StringBuffer();
        /*
         * Beware of quote conflicts. If a restored tag contains a double quote
         * and sits inside a double-quoted attribute, the surrounding quotes are
         * switched to single quotes.
         */
        boolean changeNextQuote = false;
        int pos = 0;
        while (pos < text.length()) {
            int newPos = text.indexOf("eljCustomAttribute", pos);
            /*
             * Not found, copy the rest and break
             */
            if (newPos < 0) {
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, text.substring(pos), changeNextQuote);
                break;
            }
            // The id ends at the first "end" after the prefix, which matches the format
            // insertCustomAttributes builds from a numeric counter.
            int endPos = text.indexOf("end", newPos);
            if (endPos < 0) {
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, text.substring(pos), changeNextQuote);
                break;
            }
            endPos += "end".length();
            String id = text.substring(newPos, endPos);
            if (customTags.containsKey(id)) {
                /* Write up to the custom attribute, skipping the ID itself
                 */
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, text.substring(pos, newPos), changeNextQuote);
                String tagContent = (String) customTags.get(id);
                changeNextQuote = maybeChangePreviousQuote(buf, changeNextQuote, tagContent);
                buf.append("<");
                buf.append(tagContent);
                buf.append(">");
            } else {
                // An id not in the map is copied unchanged, including its "end".
                changeNextQuote = appendContentAndMaybeReplaceFirstQuote(buf, text.substring(pos, endPos), changeNextQuote);
            }
            pos = endPos;
        }
        String s = buf.toString();
        return s;
    }

    /**
     * If the previous quote (which at the moment is about to abut the newly added tag) is a
     * double quote and the new tag contains a double quote, the previous quote is changed to a
     * single quote so that the matching closing quote is changed as well.
     */
    private static boolean maybeChangePreviousQuote(StringBuffer buf, boolean changeNextQuote, String tagContent) {
        // Only the last quote in the buffer is considered; it is changed only when it is a double
        // quote appearing after any single quote, that is, when it is the opening quote the tag
        // sits inside.
        if (!changeNextQuote && tagContent.indexOf("\"") >= 0) {
            int openingQuote = buf.lastIndexOf("\"");
            int openingSingleQuote = buf.lastIndexOf("'");
            if (openingQuote > openingSingleQuote) {
                buf.setCharAt(openingQuote, '\'');
                changeNextQuote = true;
            }
        }
        return changeNextQuote;
    }

    /**
     * Once an opening quote was switched, the first double quote in later content is taken as its
     * closing quote and switched too; the flag is then cleared.
     */
    private static boolean appendContentAndMaybeReplaceFirstQuote(StringBuffer buf, String strContent, boolean replaceFirstQuote) {
        if (replaceFirstQuote) {
            int quoteIndex = strContent.indexOf('"');
            if (quoteIndex >= 0) {
                buf.append(strContent.substring(0, quoteIndex));
                buf.append('\'');
                buf.append(strContent.substring(quoteIndex + 1));
                return false;
            }
        }
        buf.append(strContent);
        return replaceFirstQuote;
    }

    /**
     * Replace every tag in the html string with a placeholder id, and record
     * the tag against that id so it can be restored later.
     */
    public static String insertCustomAttributes(String html, EditorCommandHandler edCommand) {
        StringBuffer buf = new StringBuffer();
        int pos = 0;
        while (pos < html.length()) {
            /*
             * look for the first <
             */
            int newPos = html.indexOf("<", pos);
            if (newPos < 0) {
                /*
                 * copy the rest of the string
                 */
                buf.append(html.substring(pos));
                break;
            }
            int endPos = html.indexOf(">", newPos);
            if (endPos < 0) {
                /*
                 * wasn't present, copy the rest of the string, and break
                 */
                buf.append(html.substring(pos));
                break;
            }
            // Text after an unclosed "<" is copied unchanged.
            endPos += ">".length();
            /*
             * get the tag (without the beginning < and ending >)
             */
            String tag = html.substring(newPos + 1, endPos - 1);
            /*
             * Create an attrib
             */
            String attributeId = "eljCustomAttribute" + Lexer.nextCustomID + "end";
            Lexer.nextCustomID++;
            /*
             * write up to the < but not the <
             */
            buf.append(html.substring(pos, newPos));
            /*
             * write the id instead of the tag
             */
            buf.append(attributeId);
            /*
             * associate the attribute with the tag
             */
            edCommand.getCustomTagController().getCustomTags().put(attributeId, tag);
            pos = endPos;
        }
        String s = buf.toString();
        return s;
    }

    public static String createStringOfLength(int length, char character) {
        char[] charArray = new char[length];
        Arrays.fill(charArray, character);
        return new String(charArray);
    }

    /**
     * Utility used for testing whether an html tag is present in the specified
     * string or not
     */
    public static boolean isTagPresent(String curTagName, String element) {
        curTagName = curTagName.toLowerCase();
        element = element.toLowerCase();
        /*
         * Find first instance of tagName
         */
        int indexOfTag = element.indexOf("<" + curTagName);
        boolean tagNamePresent = indexOfTag >= 0;
        if (!tagNamePresent) {
            return false;
        }
        /*
         * make sure it's not a superstring of that tag
         */
        int indexOfCharacterAfterTag = indexOfTag + curTagName.length() + 1;
        // Throws StringIndexOutOfBoundsException when the tag name ends the string, for example
        // "<p" with tag "p".
        char nextCharacter = element.charAt(indexOfCharacterAfterTag);
        /*
         * it's a bad substring if there's a continuing [a-z] of the tag name
         */
        boolean justTheTag = (nextCharacter == '>');
        boolean withAttributes = Character.isWhitespace(nextCharacter);
        return (justTheTag || withAttributes);
    }

    /**
     * Parse the specified integer point size, returning -1 if it is unparsable
     * or not present.
     */
    public static int getPointSize(String pointSize) {
        try {
            int value = Integer.parseInt(pointSize);
            return value;
        } catch (NumberFormatException ex) {
            log.error("Invalid point size specified in configuration file", ex);
            return -1;
        }
    }

    /**
     * Tries to parse the given string allowing the given default value to be returned in the case of failure.  The
     * <code>defaultValue</code> is also returned in the case of the parsed string being zero or less.
     */
    public static int tryParsePositiveInteger(String input, int defaultValue) {
        int integer = tryParseInteger(input, defaultValue);
        // Zero and negative values are treated like parse failures, for example "0" with default 5
        // gives 5.
        return integer > 0 ? integer : defaultValue;
    }

    /**
     * Tries to parse the given String allowing the given default value to be returned in the case of failure.
     */
    public static int tryParseInteger(String input, int defaultValue) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException n) {
            return defaultValue;
        }
    }

    /**
     * Returns whether every character of the given string is a digit.
     */
    public static boolean isDigits(String lastChars) {
        // An empty string counts as all digits.
        for (int i = 0; i < lastChars.length(); i++) {
            if (!Character.isDigit(lastChars.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the hexadecimal string of the given value, padded with a leading
     * zero to at least two digits.
     */
    public static String toTwoDigitHexString(int intCode) {
        // Negative values give the eight-digit two's complement form; values above 255 are not
        // truncated.
        String strIntermediate = new String(Integer.toHexString(intCode));
        String strReturnValue = new String();
        if (strIntermediate.length() == 1) {
            strReturnValue = "0";
            strReturnValue = strReturnValue.concat(strIntermediate);
        } else {
            strReturnValue = strIntermediate;
        }
        return strReturnValue;
    }

    /**
     * Repeats a string n times to form a new string.
     * <pre>
     * StringUtils.repeat("0", 8)      = "00000000"
     * StringUtils.repeat("abc", 2)    = "abcabc"
     * StringUtils.repeat("abc", 0)    = ""
     * </pre>
     * @param input the String to repeat
     * @param reps number of times to repeat input
     * @return a new String consisting of the original String repeated
     */
    public static String repeat(String input, int reps) {
        // A negative reps makes the StringBuffer constructor throw.
        StringBuffer sb = new StringBuffer(input.length() * reps);
        for (int i = 0; i < reps; i++) {
            sb.append(input);
        }
        return sb.toString();
    }

    /**
     * Checks if string contains subString.
     */
    public static boolean contains(String string, String subString) {
        return string.indexOf(subString) != -1;
    }

    /**
     * Replaces every match of the regular expression with the replacement.
     * @param targetString The string to search and replace the target characters in
     * @param regex String to search for
     * @param replacement String to replace the characters with
     */
    public static String replace(String targetString, String regex, String replacement) {
        return targetString.replaceAll(regex, replacement);
    }

    public static boolean isWhitespace(char character) {
        // Also counts the non-breaking space, which Character.isWhitespace excludes.
        return Character.isWhitespace(character) || character == '\u00A0';
    }

    public static boolean isSpace(char character) {
        return character == ' ' || character == '\u00A0';
    }

    public static String limitLength(String output, int maxInsert) {
        if (output.length() > maxInsert) {
            return output.substring(0, maxInsert);
        }
        return output;
    }

    public static String removeAllNonHexDigits(String str) {
        return str.replaceAll("[^0-9A-Fa-f]", "");
    }

    public static boolean isEmpty(String string) {
        return string == null || string.trim().equals("");
    }

    /**
     * Get the given string followed by an ellipsis; a string longer than the passed
     * length is cut to that length, a shorter one is padded with spaces after the ellipsis.
     */
    public static String getStringWithEllipsisOfLength(int i, String longName) {
        // The ellipsis is always added, so the result is i plus three characters long, for example
        // i=5 with "ab" gives "ab..." plus three spaces. A longer name is cut to i first.
        char[] charArray = new char[i];
        Arrays.fill(charArray, ' ');
        StringBuffer name = new StringBuffer(longName);
        if (name.length() < i) {
            int extraSpacing = i - name.length();
            name.append(ELLIPSIS);
            name.append(charArray, 0, extraSpacing);
        } else {
            name.delete(i, name.length());
            name.append(ELLIPSIS);
        }
        return name.toString();
    }

    public static String csvListRemove(String originalId, List idList) {
        StringBuffer sb = new StringBuffer();
        for (Iterator iterator = idList.iterator(); iterator.hasNext();) {
            String newId = (String) iterator.next();
            if (!newId.equals(originalId)) {
                sb.append(newId);
                sb.append(",");
            }
        }
        // Drops the trailing comma; an empty or fully matching list yields "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static boolean csvListContains(String csv, String element) {
        // StringTokenizer skips empty fields, so an empty element is never found.
        StringTokenizer st = new StringTokenizer(csv, ",");
        while (st.hasMoreTokens()) {
            if (st.nextToken().equals(element)) {
                return true;
            }
        }
        return false;
    }

    public static String escapeSingleQuotesForJavascript(String text) {
        // Inserts a backslash before each single quote; existing backslashes are not escaped.
        return replaceAll("'", "\\'", text);
    }

}
