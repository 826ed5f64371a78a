package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CompareFlags;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.WeightCursor;

/**
 * Parses a cell reference from a weight cursor and keeps what it found: the book, a sheet span, a
 * defined name and a range. The results live in fields, so each parse overwrites the previous one.
 */
public class ReferenceParser {
    public Book m_book;
    public Sheet m_sheet1;
    public Sheet m_sheet2;
    public DefinedName m_definedName;
    public TArea m_range;
    public RangeParser m_rangeParser;
    public CharBuffer m_cb;

    public ReferenceParser() {
        m_rangeParser = new RangeParser();
        m_cb = new CharBuffer();
        m_range = new TArea();
    }

    public boolean getReference(WeightCursor wc, Sheet sheet, boolean create) {
        clear();
        // Order matters. The external book/sheet prefix form is tried first, then a plain range,
        // then a defined name. The first match wins and each attempt restores the cursor when it
        // fails.
        return (parseExternalBook(wc, sheet.m_book, create) || getRange(wc) || getDefinedName(wc, sheet.m_book,
                sheet, create));
    }

    public void clear() {
        m_book = null;

        m_sheet1 = m_sheet2 = null;
        m_definedName = null;
    }

    /**
     * Returns the first sheet whose name matches at the cursor and is followed by ':' or the end
     * of the token. Otherwise the cursor is left where it started and null is returned.
     */
    public Sheet clipSheet(WeightCursor wc, Book book) {
        int nSavePos = wc.m_nNext;
        int sheetCount = book.getSheetCount();
        for(int i=0;i<sheetCount; i++) {
            Sheet sheetImpl = book.getSheetImpl(i);
            // try to grab the sheet token.  If we can get that it must
            // be followed by a colon or end of token
            if (wc.clipToken(sheetImpl.getName())) {
                // A sheet name that is only a prefix of a longer token must not match, so the next
                // character is checked.
                if (wc.atEnd() || wc.getNextWeightWithoutAdvance() == ':') {
                    return sheetImpl;
                } else {
                    // we grabbed a prefix but a following colon was
                    // missing, restore cursor
                    wc.m_nNext = nSavePos;
                }
            }
        }
        return null;
    }

    /**
     * Resolves an optional "[book]" prefix, then one sheet or a "sheet:sheet" span. Returns null
     * on any mismatch. m_sheet1 and m_sheet2 are set only when a sheet is found.
     */
    public Book findBook(WeightCursor wc, Book book) {
        int nSavePos = wc.m_nNext;
        CompareFlags wt = wc.m_wt;
        BookCache cache = book.m_cache;

        // Fetch book name if present
        if (wc.getNextWeightWithoutAdvance() == '[') {
            wc.advance();
            // A '[' without a closing ']' cannot name a book.
            int nEndPos = wc.findChar((short) ']');
            if (nEndPos < 0)
                return null; // no match

            // look up the book named between the brackets
            ThreadLocale tl = book.getGroup();
            WeightCursor wcTmp = tl.getStringParser(wc.m_chars, wc.m_nNext,
                    nEndPos);
            book = cache.findBook(wcTmp);
            tl.release(wcTmp);

            // check for invalid book
            if (book == null)
                return null;

            m_book = book;

            // Skip past the ']'.
            wc.m_nNext = nEndPos + 1;
        }

        // Next is the sheet name or name range if present
        Sheet sheet1, sheet2;

        // match sheet 1
        sheet1 = clipSheet(wc, book);
        if (sheet1 != null) {
            // check for sheet 2
            if (wc.atEnd()) {
                sheet2 = sheet1;
            } else {
                // Step over the ':' separator before matching the second sheet.
                wc.advance();
                sheet2 = clipSheet(wc, book);
                if (sheet2 == null) {
                    return null;
                }
            }
        } else {
            // check if the whole token is a book name
            if (wc.m_nNext != nSavePos)
                return null;
            if ((book = cache.findBook(wc)) != null) {
                m_book = book;
                return book;
            }
            return null;
        }

        // save off sheet scan info
        m_sheet1 = sheet1;
        // Keep m_sheet1 as the lower sheet number so "Sheet3:Sheet1" covers the same span as
        // "Sheet1:Sheet3".
        if (sheet1.getSheetNumber() > sheet2.getSheetNumber()) {
            m_sheet2 = m_sheet1;
            m_sheet1 = sheet2;
        } else {
            m_sheet2 = sheet2;
        }

        return book;
    }

    public boolean getRange(WeightCursor wc) {
        return m_rangeParser.cvtArea(wc, m_range, true);
    }

    boolean parseExternalBook(WeightCursor wc, Book book, boolean create) {
        boolean bResult = false;
        boolean bQuote = false;
        int nSavePos = wc.m_nNext;
        // An opening quote allows characters in the prefix that would otherwise need quoting.
        boolean quoted = wc.clipChar((short) '\'');
        short wt;
        CompareFlags wf = wc.m_wt;
        BookCache cache = book.m_cache;

        // collect the book and sheet prefix up to the exclamation point.
        // Inside a quoted name a doubled quote stands for a single quote;
        // a closing quote must be followed by an exclamation point,
        // otherwise parsing stops.
        m_cb.clear();
        while (true) {
            wt = wc.getNextWeight();
            // deal with quoted name
            if (quoted && wt == '\'') {
                wt = wc.getNextWeight();
                if (wt == '\'') {
                    m_cb.append('\'');
                    continue;
                } else if (wt != '!') {
                    break;
                }
                quoted = false;
            }

            if (!quoted) {
                // the exclamation point ends the prefix; any other
                // character which is not allowed in a token is a boundary
                if (wt == '!') {
                    bQuote = true;
                    break;
                } else if (wf.needsQuotes(wt))
                    break;
            }
            // A zero weight marks the end of input.
            if (wt == 0)
                break;
            else
                m_cb.append(wc.getCharFromOffset(-1));
        }
        // bQuote is set only when a '!' was reached, so a prefix without '!' is never treated as a
        // book reference.
        if (bQuote) {
            // clip that book
            ThreadLocale tl = book.getGroup();
            WeightCursor wcTmp = tl.getStringParser(m_cb);
            Book bookExt = findBook(wcTmp, book);
            tl.release(wcTmp);

            if (bookExt != null) {
                // get the range on this external book
                bResult = getRange(wc) || (m_sheet1 == m_sheet2 && getDefinedName(wc, bookExt, m_sheet1, create));
            }
        }

        if (!bResult) {
            // remove any references saved off
            clear();
            // On failure the cursor goes back to the start, so the next parser sees the untouched
            // input.
            wc.m_nNext = nSavePos;
            return false;
        }

        return true;
    }

    /**
     * Matches a name that starts with '_', '\\' or a letter, at most 255 characters long. The
     * cursor advances only when the name is found, or is created because create is true.
     */
    public boolean getDefinedName(WeightCursor wc, Book book, Sheet sheet, boolean create) {
        // Parse optional defined name
        boolean bDefinedName = false;
        CompareFlags wt = wc.m_wt;

        int cch = 0;
        short w = wc.getNextWeightWithoutAdvance();
        if ((w == '_') || (w == '\\') || (wt.isLetter(w))) {
            do {
                cch++;

                w = wc.getWeightFromOffset(cch);
            } while ((wt.isLetterOrDigit(w) || w == '_' || w == '.' || w == '\\'
                    || w == '?' || wt.isCombiningChar(w)) && (cch < 255));
        }

        if (cch != 0) {
            // got a defined name. look it up
            ThreadLocale tl = book.getGroup();
            String name = new String(wc.m_chars, wc.m_nNext, cch);
            m_definedName = book.findBestDefinedName(name, sheet);
            
            // if requested, create an empty defined name for it
            if (m_definedName == null && create) {
                // A CellException from creation is ignored, and the name simply stays unresolved.
                try {
                    book.setDefinedName(null, null, 0, 0, name, null, tl.getBasicLocaleInfo(536870912));
                    m_definedName = book.findBestDefinedName(name, sheet);
                } catch (CellException e) {
                }
            }
            
            if (m_definedName != null) {
                bDefinedName = true;
                wc.skip(cch);
            }
        }
        return bDefinedName;
    }
}
