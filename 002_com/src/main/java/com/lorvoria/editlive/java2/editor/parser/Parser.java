package com.lorvoria.editlive.java2.editor.parser;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import javax.swing.text.html.parser.DTD;

/**
 * The editor's HTML parser base: Swing's DTD-driven parser, which also tells which end-of-line
 * string the parsed text mostly used, so that a document is written back with the same line
 * ends.
 */
public class Parser extends javax.swing.text.html.parser.Parser {

    private int _crCount;
    private int _lfCount;
    private int _crlfCount;

    public Parser(DTD dtd) {
        super(dtd);
    }

    public synchronized void parse(Reader in) throws IOException {
        _crCount = 0;
        _lfCount = 0;
        _crlfCount = 0;
        super.parse(new LineEndCountingReader(in));
    }

    /**
     * The input position reported with each tag and text to the callback. Swing keeps the start
     * of the current block to itself, so this is the position the parser has read up to, less
     * one.
     */
    protected int getBlockStartPosition() {
        return Math.max(0, getCurrentPos() - 1);
    }

    /** "\r\n", "\r" or "\n", whichever ended most lines of the last parse ("\n" when none). */
    public String getEndOfLineString() {
        if (_crlfCount >= _crCount) {
            if (_lfCount >= _crlfCount) {
                return "\n";
            }
            return "\r\n";
        }
        if (_crCount > _lfCount) {
            return "\r";
        }
        return "\n";
    }

    /** Counts the line ends of the text read through it. */
    private final class LineEndCountingReader extends FilterReader {
        private boolean _lastWasCR = false;

        LineEndCountingReader(Reader in) {
            super(in);
        }

        public int read() throws IOException {
            int c = super.read();
            if (c >= 0) {
                count((char) c);
            }
            return c;
        }

        public int read(char[] buf, int off, int len) throws IOException {
            int n = super.read(buf, off, len);
            for (int i = 0; i < n; i++) {
                count(buf[off + i]);
            }
            return n;
        }

        private void count(char c) {
            if (c == '\n') {
                if (_lastWasCR) {
                    _crCount--;
                    _crlfCount++;
                } else {
                    _lfCount++;
                }
            } else if (c == '\r') {
                _crCount++;
            }
            _lastWasCR = c == '\r';
        }
    }
}
