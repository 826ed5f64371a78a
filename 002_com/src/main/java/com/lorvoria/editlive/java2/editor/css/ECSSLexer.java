package com.lorvoria.editlive.java2.editor.css;

/**
 * Classifies single characters of a CSS stream for the parser.
 *
 */
public class ECSSLexer {

    /**
     * Stores the value of the escape offset when the last character classified
     * was a hex digit (type 2).
     */
    private static int _escapeOffset;

    /**
     * Stores the type of the last character classified: -1 end of input,
     * 0 ordinary, 1 backslash, 2 hex digit, 3 delimiter, 4 slash,
     * 5 inside square brackets.
     */
    private static int _type;

    /**
     * Stores the closing character being searched for.
     */
    private static char _searchFor;

    /**
     * Obtains the value of the escape offset should the last character
     * classified be a hex digit.
     *
     * @return an integer giving the escape offset of the last char
     */
    public static int getEscapeOffset() {
        // This value is meaningful only right after a hex digit; otherwise it holds the value from
        // the last digit seen.
        return _escapeOffset;
    }

    /**
     * Identifies the type of the last character classified.
     *
     * @return the tag describing the type of the last character classified
     */
    public static int getType() {
        return _type;
    }

    /**
     * Gets the closing character being searched for.
     *
     * @return the char to search for, set after a '[' has been classified.
     */
    public static char getSearchFor() {
        return _searchFor;
    }

    /**
     * Resets this classifier to its initial state
     */
    public static void reset() {
        _type = 0;
        _searchFor = '\0';
        _escapeOffset = 0;
    }

    /**
     * Identifies the type of the character provided.  Modifies internal
     * variables <code>_type</code>, <code>_searchFor</code>,
     * <code>_escapeOffset</code> depending on the input.  Checks all hex
     * digits and classifies them appropriately.
     *
     * @param nextChar the next character in the stream to check for special
     *		tokens
     */
    public static void classifyCharacter(int nextChar) {
        switch (nextChar) {

            case -1:
                _type = -1;
                break;

            case '\t':
            case '\n':
            case '\r':
            case ' ':
            case '\'':
            case '(':
            case ')':
            case '{':
            case '}':
                _type = 3;
                break;

            case '/':
                _type = 4;
                break;

            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                _type = 2;
                // Hex digits give their numeric value, for example '7' gives 7, 'C' gives 12 and
                // 'c' gives 12.
                _escapeOffset = nextChar - '0';
                break;

            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
                _type = 2;
                _escapeOffset = nextChar - 'A' + 10;
                break;

            case '[':
                _type = 5;
                _searchFor = ']';
                break;

            case '\\':
                _type = 1;
                break;

            case ']':
                // A ']' ends a bracket only when one is open. It then falls through to the
                // default, which sets type 0 because no bracket is open any more.
                if (_searchFor == ']') {
                    _type = 0;
                    _searchFor = '\0';
                }
                // falls through

            default:
                // Inside square brackets the type stays 5 for ordinary characters, so the bracket
                // contents are treated as one token. Delimiters, digits and backslash still
                // override it.
                _type = (_searchFor == ']') ? 5 : 0;

                break;

            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
                _type = 2;
                _escapeOffset = nextChar - 'a' + 10;
                break;

        }
    }

}
