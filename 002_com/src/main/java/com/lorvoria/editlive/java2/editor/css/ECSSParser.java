package com.lorvoria.editlive.java2.editor.css;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads CSS and reports what it finds to a callback: imports, the selector tokens of each rule
 * (split at white space; a comma stays on the token it follows), the start of the declaration
 * block, each property with its value, and the end of the block. Comments and at-rules other
 * than @import are skipped. With inRule set the text is read as the body of one declaration
 * block (as a style attribute holds it).
 */
public class ECSSParser {

    /** What the parser reports. */
    public interface CSSParserCallback {
        void handleImport(String importString);

        void handleSelector(String selector);

        void startRule();

        void handleProperty(String property);

        void handleValue(String value);

        void endRule();
    }

    private String _text;
    private int _pos;

    public void parse(Reader reader, CSSParserCallback callback, boolean inRule) throws IOException {
        StringBuffer buf = new StringBuffer();
        char[] chunk = new char[4096];
        for (int n = reader.read(chunk); n >= 0; n = reader.read(chunk)) {
            buf.append(chunk, 0, n);
        }
        _text = stripComments(buf.toString());
        _pos = 0;
        if (inRule) {
            parseDeclarations(callback, false);
            return;
        }
        while (skipSpace()) {
            char c = _text.charAt(_pos);
            if (c == '@') {
                parseAtRule(callback);
            } else if (c == '}' || c == ';') {
                _pos++;
            } else if (c == '<') {
                // HTML comment markers around a style element's content are ignored.
                skipHtmlCommentMarker();
            } else {
                parseRule(callback);
            }
        }
    }

    private static String stripComments(String s) {
        StringBuffer out = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            if (s.startsWith("/*", i)) {
                int end = s.indexOf("*/", i + 2);
                i = end < 0 ? s.length() : end + 2;
                out.append(' ');
            } else {
                out.append(s.charAt(i++));
            }
        }
        return out.toString();
    }

    /** Skips white space; false at the end of the text. */
    private boolean skipSpace() {
        while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
            _pos++;
        }
        return _pos < _text.length();
    }

    private void skipHtmlCommentMarker() {
        if (_text.startsWith("<!--", _pos)) {
            _pos += 4;
        } else {
            _pos++;
        }
    }

    /** @import reports what follows it up to the semicolon; other at-rules are skipped whole. */
    private void parseAtRule(CSSParserCallback callback) {
        int start = _pos + 1;
        int p = start;
        while (p < _text.length() && Character.isLetterOrDigit(_text.charAt(p)) || p < _text.length() && _text.charAt(p) == '-') {
            p++;
        }
        String name = _text.substring(start, p).toLowerCase();
        int semicolon = indexOutsideQuotes(';', p);
        int brace = indexOutsideQuotes('{', p);
        if (brace >= 0 && (semicolon < 0 || brace < semicolon)) {
            _pos = matchingBrace(brace) + 1;
            return;
        }
        int end = semicolon < 0 ? _text.length() : semicolon;
        if ("import".equals(name)) {
            callback.handleImport(_text.substring(p, end).trim());
        }
        _pos = Math.min(_text.length(), end + 1);
    }

    private int matchingBrace(int open) {
        int depth = 0;
        for (int i = open; i < _text.length(); i++) {
            char c = _text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        return _text.length() - 1;
    }

    private int indexOutsideQuotes(char wanted, int from) {
        char quote = 0;
        for (int i = from; i < _text.length(); i++) {
            char c = _text.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == wanted) {
                return i;
            }
        }
        return -1;
    }

    /** Selector tokens up to the block, then the block's declarations. */
    private void parseRule(CSSParserCallback callback) {
        int brace = indexOutsideQuotes('{', _pos);
        String selectors = _text.substring(_pos, brace < 0 ? _text.length() : brace);
        String[] tokens = selectors.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() > 0 && !tokens[i].equals("-->")) {
                callback.handleSelector(tokens[i]);
            }
        }
        if (brace < 0) {
            _pos = _text.length();
            return;
        }
        _pos = brace + 1;
        callback.startRule();
        parseDeclarations(callback, true);
        callback.endRule();
    }

    /** property: value pairs separated by semicolons, up to a closing brace (when inBlock) or the end. */
    private void parseDeclarations(CSSParserCallback callback, boolean inBlock) {
        while (skipSpace()) {
            char c = _text.charAt(_pos);
            if (c == '}') {
                _pos++;
                if (inBlock) {
                    return;
                }
                continue;
            }
            if (c == ';') {
                _pos++;
                continue;
            }
            int colon = indexOutsideQuotes(':', _pos);
            int end = declarationEnd(_pos);
            if (colon < 0 || colon > end) {
                _pos = end;
                continue;
            }
            String property = _text.substring(_pos, colon).trim();
            String value = _text.substring(colon + 1, end).trim();
            if (property.length() > 0) {
                callback.handleProperty(property);
                callback.handleValue(value);
            }
            _pos = end;
        }
    }

    /** Where the declaration starting at from ends: at its semicolon or the block's closing brace. */
    private int declarationEnd(int from) {
        int semicolon = indexOutsideQuotes(';', from);
        int brace = indexOutsideQuotes('}', from);
        if (semicolon < 0) {
            return brace < 0 ? _text.length() : brace;
        }
        return brace >= 0 && brace < semicolon ? brace : semicolon;
    }
}
