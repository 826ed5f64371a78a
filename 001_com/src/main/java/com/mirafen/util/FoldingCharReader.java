/*
 * Reads chars one at a time from a range of a char array and folds each by the mode in
 * m_eFoldOptions: modes 1 and 4 shift fullwidth ASCII forms down to ASCII, mode 2 shifts ASCII up
 * to fullwidth, and each mode sends its other blocks through static lookup tables. The static
 * block builds two reverse tables from forward ones. init sets the range and clears any pending
 * mark; getNextChar then returns folded chars, or '\0' past the end or for any other mode. In mode
 * 1 a char can fold into two, the second held in m_cVoiceMark and returned by the next call.
 */
package com.mirafen.util;

public class FoldingCharReader extends BufferBase {

    /**
     * Tables are indexed by a char's offset from the start of its range; a 0 entry means no
     * mapping, and several lookups then return the input char unchanged.
     */
    protected static char[] katakanaBaseMap;
    protected static char[] fullwidthSymbolMap;
    protected static char[] cjkPunctuationMap;
    protected static char[] fullwidthHangulMap;
    protected static char[] halfwidthKatakanaMap;
    protected static char[] halfwidthHangulMap;
    protected static char[] latin1SymbolMap;
    protected static char[] halfwidthSymbolMap;
    protected static char[] dakutenMarkMap;
    protected static char[] voicedCapableMap;

    static {
        katakanaBaseMap = "".toCharArray();
        fullwidthSymbolMap = "".toCharArray();
        cjkPunctuationMap = "".toCharArray();
        halfwidthKatakanaMap = "".toCharArray();
        halfwidthHangulMap = "".toCharArray();
        halfwidthSymbolMap = "".toCharArray();
        dakutenMarkMap = "".toCharArray();
        voicedCapableMap = "".toCharArray();

        // reverse map: hangul compatibility jamo -> halfwidth hangul
        fullwidthHangulMap = new char[52];
        // Every slot starts at 0, meaning no mapping, before the inversion below fills some of
        // them.
        for (int iChar = 0; iChar < fullwidthHangulMap.length; iChar++) {
            fullwidthHangulMap[iChar] = (char) 0;
        }

        // Inverts halfwidthHangulMap: if index i holds a value v in 12593..12644, slot v - 12593
        // gets i + 65440, so 52 slots cover the range; e.g. index 1 holding 12593 sets slot 0 to
        // 65441.
        for (int iChar = 0; iChar < halfwidthHangulMap.length; iChar++) {
            char ch = halfwidthHangulMap[iChar];
            if (ch > 12592 && ch < 12645)
                fullwidthHangulMap[ch - 12593] = (char)
                    (iChar + 65440);
        }

        // reverse map built from the fullwidth symbol map
        latin1SymbolMap = new char[14];

        for (int iChar = 0; iChar < latin1SymbolMap.length; iChar++) {
            latin1SymbolMap[iChar] = (char) 0;
        }

        // Same inversion for symbols: a value v in 162..175 at index i stores i + 65504 in slot v
        // - 162, giving the 14-slot table mode 2 reads.
        for (int iChar = 0; iChar < fullwidthSymbolMap.length; iChar++) {
            char ch = fullwidthSymbolMap[iChar];
            if (ch > 161 && ch < 176)
                latin1SymbolMap[ch - 162] = (char)
                    (iChar + 65504);
        }
    }


    @Override
    public void clear() {
        // With the range emptied and no mark pending, getNextChar returns '\0' until init is
        // called again; the fold mode is kept.
        m_chars = null;
        m_nLength = m_nNext = 0;
        m_bVoiceMark = false;
        m_cVoiceMark = (char) 0;
    }

    /**
     * Shares the char array reference rather than copying it, so both readers see the same chars
     * but advance independently; the fold mode is not copied.
     */
    public void copy(FoldingCharReader rhs) {
        m_chars = rhs.m_chars;
        m_nNext = rhs.m_nNext;
        m_nLength = rhs.m_nLength;
        m_cVoiceMark = rhs.m_cVoiceMark;
        m_bVoiceMark = rhs.m_bVoiceMark;
    }

    /**
     * With isAdvance false the read position stays put, so the same char is folded again by the
     * next call. Reading stops with '\0' once m_nNext reaches m_nLength, unless a split mark is
     * still pending, which is returned first.
     */
    public char getNextChar(boolean isAdvance) {
        if (m_nNext >= m_nLength && !m_bVoiceMark)
            return '\0';
        char ch, result, result2;

        switch (m_eFoldOptions) {
            case 1:
            {
                // a voiced sound mark split off the previous char comes first
                if (m_bVoiceMark) {
                    m_bVoiceMark = false;
                    return m_cVoiceMark;
                }
                ch = m_chars[m_nNext];
                if (isAdvance) m_nNext++;

                // Chars 8586..8595 move up by a fixed 56921, e.g. 8586 becomes 65507.
                if (ch > 8585) {
                    if (ch < 8596)
                        return (char) (ch + 56921);
                    if (ch > 9473) {
                        if (ch < 9676) {   // box drawing and geometric shapes
                            // Only three chars in this block have replacements; all the others
                            // pass through unchanged.
                            switch (ch) {
                                case '\u2502':
                                    return '\uffe8';
                                case '\u25a0':
                                    return '\uffed';
                                case '\u25cb':
                                    return '\uffee';
                                default:
                                    return ch;
                            }
                        }
                        if (ch > 12288) {
                            if (ch < 12302) {   // CJK symbols and punctuation
                                // The offset from 12289 indexes the table, e.g. 12290 reads slot
                                // 1.
                                result = cjkPunctuationMap[ch - 12289];
                                if (result == 0)
                                    return ch;
                                else
                                    return result;
                            }
                            if (ch > 12442) {
                                if (ch < 12543) {   // kana
                                    // A kana with a base mapping may also have an entry in
                                    // dakutenMarkMap; if so it folds into two chars.
                                    result = katakanaBaseMap[ch - 12443];
                                    if (result == 0)
                                        return ch;
                                    result2 = dakutenMarkMap[ch - 12443];
                                    if (result2 == 0)
                                        return result;
                                    // the mark is returned by the next call
                                    if (isAdvance) {
                                        // The mark is queued only on advancing reads, so a peek
                                        // returns the base char without queuing it a second time.
                                        m_cVoiceMark = result2;
                                        m_bVoiceMark = true;
                                    }
                                    // The mapped char is looked up again in katakanaBaseMap as a
                                    // kana offset, and that second result wins when it is nonzero.
                                    result2 = katakanaBaseMap[result - 12443];
                                    if (result2 == 0)
                                        return result;
                                    else
                                        return result2;
                                }
                                if (ch > 12592) {
                                    if (ch < 12645)   // hangul compatibility jamo
                                        return fullwidthHangulMap[ch - 12593];
                                    // Fullwidth forms 65281..65374 drop by 65248 to ASCII, e.g.
                                    // 65313 becomes 65 ('A').
                                    if (ch > 65280) {
                                        if (ch < 65375)
                                            return (char) (ch - 65248);
                                        // Chars 65504..65510 index fullwidthSymbolMap from slot 0.
                                        if (ch > 65503 && ch < 65511)
                                            return fullwidthSymbolMap[ch - 65504];
                                    }
                                }
                            }
                        }
                    }
                }
                return ch;
            }

            case 2:
                // fullwidth
            {
                // Index of the following char, needed to see whether a sound mark follows a
                // halfwidth katakana.
                int nextIndex = m_nNext + 1;
                ch = m_chars[m_nNext];
                if (isAdvance) m_nNext++;
                // ASCII 33..126 rise by 65248 into the fullwidth block while space and control
                // chars stay, e.g. 65 ('A') becomes 65313.
                if (ch > 32) {
                    if (ch < 127)
                        return (char) (ch + 65248);
                    if (ch > 161) {
                        if (ch < 176) {
                            // Reads the reverse table built in the static block; an unmapped slot
                            // returns ch.
                            result = latin1SymbolMap[ch - 162];
                            if (result == 0)
                                return ch;
                            else
                                return result;
                        }
                        if (ch > 65376 && ch < 65440) {
                            // halfwidth katakana, combined with a following (han)dakuten mark
                            result = halfwidthKatakanaMap[ch - 65377];
                            // The mark must lie inside the read range, so a katakana at the
                            // range's end folds alone.
                            if (nextIndex < m_nLength) {
                                result2 = m_chars[nextIndex];
                                // A following 0xff9e combines only with a base in 12454..12541
                                // whose voicedCapableMap entry is nonzero; the three branches
                                // below add 1, add 8 or give one fixed char, and each skips the
                                // mark when advancing.
                                if (result2 == 0xff9e && result > 12453 && result < 12542
                                        && voicedCapableMap[result - 12454] != 0) {
                                    // E.g. a base of 12459 followed by the mark becomes 12460 and
                                    // the mark is skipped, so two input chars yield one.
                                    if (result > 12458 && result < 12508 || result == 12541) {
                                        if (isAdvance) m_nNext++;
                                        return (char)
                                                ((int) result + 1);
                                    }
                                    // Bases 12527..12530 add 8 instead, e.g. 12527 becomes 12535.
                                    if (result > 12526 && result < 12531) {
                                        if (isAdvance) m_nNext++;
                                        return (char)
                                                ((int) result + 8);
                                    }
                                    if (result == 12454) {
                                        if (isAdvance) m_nNext++;
                                        return '\u30f4';
                                    }
                                }
                                // A following 0xff9f combines only with bases 12495..12507 and
                                // adds 2, e.g. 12495 becomes 12497.
                                if (result2 == 0xff9f && result > 12494 && result < 12508
                                        && voicedCapableMap[result - 12454] != 0) {
                                    if (isAdvance) m_nNext++;
                                    return (char)
                                            ((int) result + 2);
                                }
                            }
                            // Without a combinable mark, the mark char is left to be read by the
                            // next call.
                            return result;
                        }
                        // Chars 65440..65500 go through halfwidthHangulMap and 65512..65518
                        // through halfwidthSymbolMap.
                        if (ch > 65439) {
                            if (ch < 65501) {
                                result = halfwidthHangulMap[ch - 65440];
                                if (result == 0)
                                    return ch;
                                else
                                    return result;
                            }
                            if (ch > 65511 && ch < 65519)
                                return halfwidthSymbolMap[ch - 65512];
                        }
                    }
                }
                return ch;
            }

            // Changes only chars above 65280: fullwidth ASCII narrows by 65248 while the halfwidth
            // kana, hangul and symbol blocks use the same tables as mode 2, and a following mark
            // is folded as its own char, never combined.
            case 4:
            {
                ch = m_chars[m_nNext];
                if (isAdvance) m_nNext++;
                if (ch > 65280) {
                    if (ch < 65375)
                        return (char) (ch - 65248);
                    if (ch > 65376) {
                        if (ch < 65440)
                            return halfwidthKatakanaMap[ch - 65377];
                        if (ch > 65439) {
                            if (ch < 65501) {
                                result = halfwidthHangulMap[ch - 65440];
                                if (result == 0)
                                    return ch;
                                else
                                    return result;
                            }
                            if (ch > 65503) {
                                if (ch < 65511)
                                    return fullwidthSymbolMap[ch - 65504];
                                if (ch > 65511 && ch < 65519)
                                    return halfwidthSymbolMap[ch - 65512];
                            }
                        }
                    }
                }
                return ch;
            }

            // Any other mode, including 0 left by the no-argument constructor, yields '\0', so
            // reading stops at once.
            default:
                return '\0';
        }
    }


    /**
     * Returns the next char, advancing the current position.
     */
    public char getNextChar() {
        return getNextChar(true);
    }

    /**
     * Reads the whole string; a null text throws NullPointerException from toCharArray.
     */
    public void init(String text) {
        init(text.toCharArray(), 0, text.length());
    }

    /**
     * @param startOffset Start position in chars for reading.
     * @param maxLen End position (exclusive) in chars for reading.
     */
    public void init(char[] chars, int startOffset, int maxLen) {
        // Keeps a reference to chars without copying; maxLen is an end index, not a count, so
        // (chars, 5, 10) reads indices 5 to 9.
        m_chars = chars;
        m_nNext = startOffset;
        m_nLength = maxLen;
        m_bVoiceMark = false;
        m_cVoiceMark = 0;
    }

    /**
     * The short option is widened into m_eFoldOptions; only 1, 2 and 4 produce output.
     */
    public FoldingCharReader(String sContent, short fuzzyFoldOptions) {
        m_eFoldOptions = fuzzyFoldOptions;
        init(sContent);
    }

    public FoldingCharReader() {
    }

    // State
    public char[] m_chars;
    public int m_nLength;
    /**
     * Index of the next char to read; reading ends when it reaches m_nLength.
     */
    public int m_nNext;
    public int m_eFoldOptions;
    /**
     * Second char of a mode-1 split, returned by the call after its base char while m_bVoiceMark
     * is true.
     */
    public char m_cVoiceMark;
    public boolean m_bVoiceMark;
}
