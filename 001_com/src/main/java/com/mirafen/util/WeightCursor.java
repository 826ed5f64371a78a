/*
 * Scans a char array by position while keeping a parallel array of short weights, so parsers can
 * match tokens, numbers and separators against weights instead of raw characters. An init method
 * binds the characters and calls rebuildWeights, which fills weights from the end back to the
 * cursor and writes a zero weight just past the last character, where many scanning loops stop.
 * The clip methods that report a match move m_nNext only when they succeed, and leave results in
 * public fields such as m_nInt, m_nDouble and m_nFound. Cursors can share one weight array through
 * copy or rebuildWeights(buffer).
 */
package com.mirafen.util;

public class WeightCursor {
    /**
     * Characters being scanned; they may be borrowed from a CharBuffer, a CharArrayView or another
     * cursor, so this cursor does not always own them.
     */
    public char[] m_chars;
    /**
     * Weight for the character at the same index, valid from m_nStartWeight up to m_nLength, where
     * a zero weight marks the end.
     */
    public short[] m_weights;
    /**
     * Result of the last successful clipDouble or clipBase32EncodedDouble.
     */
    public double m_nDouble;
    public WeightCursor m_next;

    public final void advance() {
        m_nNext++;
    }

    public final boolean atEnd() {
        return m_nNext >= m_nLength;
    }

    public final void backup() {
        m_nNext--;
    }

    /**
     * Fills weights for positions the cursor has moved back over, from m_nStartWeight down to
     * m_nNext, using the same char-code fast path as rebuildWeights; restart needs this after
     * jumping to zero.
     */
    public final void checkWeights() {
        while (m_nStartWeight > m_nNext) {
            char ch;
            if ((ch = m_chars[--m_nStartWeight]) < 97) {
                m_weights[m_nStartWeight] = (short) ch;
            } else {
                m_nStartWeight++;//since it was decremented previously
                fillParseWeights();
                return;}
        }
    }

    /**
     * Fills every slot below m_nStartWeight down to m_nNext through the weight table, leaving
     * m_nStartWeight equal to m_nNext.
     */
    protected final void fillParseWeights() {
        while (m_nStartWeight > m_nNext) {
            m_nStartWeight--;
            m_weights[m_nStartWeight] = m_wt.getParseWeight(m_chars[m_nStartWeight]);
        }
    }

    /**
     * If the weights were shared with another cursor, this switches back to this cursor's own
     * array so the shared one is no longer referenced.
     */
    public final void clear() {
        m_chars = null;
        m_nStartWeight = 0;
        m_nLength = 0;
        m_nNext = 0;
        m_bBufferReusable = false;
        if (!m_bUsingOwnWeights) {
            m_weights = m_ownWeights;
            m_bUsingOwnWeights = true;
        }
    }

    /**
     * No bounds check: at the end of input this compares against the zero weight stored at
     * m_nLength.
     */
    public final boolean clipChar(CharToken charToken) {
        if (m_weights[m_nNext] == charToken.m_nWeight) {
            m_nNext++;
            return true;
        } else {
            return false;
        }
    }

    public final boolean clipChar(short weight) {
        if (m_weights[m_nNext] == weight) {
            m_nNext++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fails without moving when the first weight is not a digit; otherwise leaves the cursor on
     * the first non-digit.
     */
    public final boolean clipDigits() {
        if (m_wt.isDigit(m_weights[m_nNext])) {
            while (m_wt.isDigit(m_weights[++m_nNext]));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads up to fourteen weights, shifting five bits per weight into a long, and succeeds only
     * when an '=' ends the run, at which point the gathered bits become the raw bits of a double.
     * Any other weight outside the table, or fourteen weights with no '=', restores the cursor.
     */
    public final boolean clipBase32EncodedDouble() {

        int nOld = m_nNext;
        int i = m_nNext +  2 * 7;
        long n = 0;

        while (m_nNext < i) {
            short w = m_weights[m_nNext++];
            if (w < '2' || w > 'Z')
                break;
            // Weights from '2' to 'Z' index base32Values directly; a negative entry means the
            // weight is not a digit of the encoding.
            long indx = base32Values[w - '2'];
            if (indx >= 0) {
              n = (n << 5) | indx;
              continue;
            }
            // m_nNext has already moved past '=', so success leaves the cursor after it.
            if (w == '=' && m_nNext > nOld) {
                m_nDouble = Double.longBitsToDouble(n);
                return true;
            }
            break;
        }
        m_nNext = nOld;

        return false;
    }

    /**
     * Clips a double using the given decimal separator.
     */
    public final boolean clipDouble(CharToken decimalToken) {

        // Passing '0' as the thousands weight turns separators off, because a '0' weight is always
        // taken by the digit branch before the separator test is reached.
        return clipDouble((short)'0', decimalToken.m_nWeight);
    }

    public final boolean clipDouble(CharToken thousandToken, CharToken decimalToken) {

        return clipDouble(thousandToken.m_nWeight, decimalToken.m_nWeight);
    }

    public final boolean clipDouble(short decimalWeight) {

        return clipDouble((short)'0', decimalWeight);
    }

    public final boolean clipDouble(short thousandsWeight, short decimalWeight) {
        return clipDouble(thousandsWeight, decimalWeight, false);
    }

    /**
     * Works on the local index nOld and writes m_nNext only on success. A limited number of
     * significant digits go into a long mantissa, and every other digit only shifts the power of
     * ten; both are handed to DoubleMath.pow10. The three m_bFound flags report what was seen, and
     * stay set even when parsing fails.
     */
    public final boolean clipDouble(short thousandsWeight, short decimalWeight, boolean bIgnoreLetters) {
        m_bFoundExponent = false;
        m_bFoundDecimal = false;
        m_bFoundThousands = false;
        int nOld = m_nNext;
        boolean bNegative = false;
        short w = m_weights[nOld];
        if (w > 57 || w < 48)
        {
            // Leading spaces, tabs and ideographic spaces are skipped only when the first weight
            // is not a digit; getChar returns '\0' past the end, which stops the loop.
            char c;
            for (c = getChar(nOld); c == ' ' || c == '\t' || c == '\u3000'; c = getChar(nOld))
                nOld++;

            w = m_weights[nOld];
        }
        // Weights 45 and 43 are '-' and '+'; at most one sign is consumed.
        if (w == 45)
        {
            bNegative = true;
            w = m_weights[++nOld];
        } else
        if (w == 43)
            w = m_weights[++nOld];
        // A number must start with a digit or with the decimal separator directly followed by a
        // digit, so '.5' parses but a lone '.' does not.
        if ((w <= 57 && w >= 48) || w == decimalWeight && m_wt.isDigit(m_weights[nOld + 1]))
        {
            int digitCounter = 0;
            // digits that are not kept as significant only adjust
            // the power of ten in nPlacesToDoubles
            int nPlacesToDoubles = 0;
            // Leading zeros are skipped without counting as significant digits, so '007' leaves
            // digitCounter at 1.
            for (; w == 48; w = m_weights[++nOld]);

            long longValue;
            if (w <= 57 && w >= 48)
            {
                digitCounter++;
                longValue = w - 48;
                while (true) {
                    if ((w = m_weights[++nOld]) <= 57 && w >= 48) {
                        // Digits past the sixteenth are dropped from the mantissa but still raise
                        // the exponent: with 18 integer digits, nPlacesToDoubles ends at 2.
                        if (++digitCounter < 17) {
                            longValue = longValue * 10 + (w - 48);
                        } else {
                            nPlacesToDoubles++;
                        }
                        continue;
                    }
                    // a thousands separator needs three digits after it and, after the first one,
                    // must lie four places behind the previous separator
                    if (w != thousandsWeight
                            || ((m_bFoundThousands) ? nOld < m_nNext + 4 || m_weights[nOld - 4] != thousandsWeight : nOld <= m_nNext || !m_wt.isDigit(m_weights[nOld - 1]))
                            || !m_wt.isDigit(m_weights[nOld + 1]) || !m_wt.isDigit(m_weights[nOld + 2]) || !m_wt.isDigit(m_weights[nOld + 3]))
                        break;
                    // In '1,234,567' the second comma lies four places after the first, so both
                    // are accepted; in '1,23x' the comma lacks three following digits and parsing
                    // stops at it.
                    m_bFoundThousands = true;
                }
            } else {
                // Only zeros came before a separator, exponent or end, so the mantissa is zero.
                longValue = 0;
            }

            // The whole fraction is scanned first so nOld ends past it, then j trims trailing
            // zeros and only digits up to j are folded in, each lowering the exponent by one. For
            // '0.05' the leading fraction zero adds no digit but still lowers the exponent, giving
            // mantissa 5 and exponent -2.
            if (w == decimalWeight)
            {
                m_bFoundDecimal = true;
                int index1 = nOld + 1;
                while ((w = m_weights[++nOld]) <= 57 && w >= 48);
                int j;
                for (j = nOld - 1; j >= index1 && m_weights[j] == 48; j--);
                while (index1 <= j && digitCounter < 17)
                {
                    w = m_weights[index1++];
                    if (w == 48)
                    {
                        if (digitCounter != 0)
                        {
                            longValue *= 10L;
                            digitCounter++;
                        }
                    } else
                    {
                        longValue = longValue * 10L + (w - 48);
                        digitCounter++;
                    }
                    nPlacesToDoubles--;
                }

            }

            // Only weight 69 ('E') starts an exponent; a sign with no digit after it fails the
            // whole parse and leaves m_nNext untouched.
            if ((w = m_weights[nOld]) == 69)
            {
                m_bFoundExponent = true;
                boolean bNegativeExponent = false;
                if ((w = m_weights[++nOld]) == 45)
                {
                    bNegativeExponent = true;
                    w = m_weights[++nOld];
                } else
                if (w == 43)
                    w = m_weights[++nOld];
                if (w > 57 || w < 48)
                    return false;
                int k = w - 48;
                while ((w = m_weights[++nOld]) <= 57 && w >= 48)
                {
                    k *= 10;
                    k += w - 48;
                }
                if (bNegativeExponent)
                    k = -k;
                // The exponent adds to the shift from dropped or fractional digits: '1.5E3' gives
                // mantissa 15 and exponent 2.
                nPlacesToDoubles += k;
            }

            // The number is rejected when it runs straight into a letter (unless bIgnoreLetters),
            // a second decimal separator, '!', ':', '_' or a combining character, so a numeric
            // prefix of such a run is not taken.
            if (m_wt.isLetter(w) && !bIgnoreLetters || w == decimalWeight || w == 33 || w == 58 || w == 95 || m_wt.isCombiningChar(w))
            {
                return false;
            }  else
            {
                m_nDouble = bNegative ? DoubleMath.pow10(-longValue, nPlacesToDoubles) : DoubleMath.pow10(longValue, nPlacesToDoubles);
                // A result that DoubleMath.isValidNumber rejects also fails, without moving the
                // cursor.
                if (!DoubleMath.isValidNumber(m_nDouble))
                    return false;
                m_nNext = nOld;
                return true;
            }
        } else
        {
            return false;
        }
    }

    /**
     * <code>clipHexDigits</code> Reads up to nLimit consecutive hex digits,
     * or any number of them if nLimit is negative.
     */
    protected final boolean clipHexDigits(int nLimit) {

        // Only digits and the uppercase weights 'A' to 'F' count. For '1F,' in unlimited mode
        // m_nInt becomes 31 and the cursor stops on ','; with nLimit 2 the same input succeeds
        // after exactly two weights, while '1,' with nLimit 2 restores the start.
        boolean bUnLimit = nLimit < 0;
        if (bUnLimit)
            nLimit = Integer.MAX_VALUE;

        int nStart = m_nNext;

        m_nInt = 0;
        short w;
        int i = 0;
        w = 0;
        do {
            if (!bUnLimit && i >= nLimit)
                break;
            w = m_weights[m_nNext++];
            if (w > 57 || w < 48) {
                if (w <= 70 && w >= 65)
                    m_nInt = m_nInt * 16 + (10 + (w - 65));
                else
                    break;
            } else
                m_nInt = m_nInt * 16 + (w - 48);
            i++;
        } while (true);
        // Unlimited mode needs at least one digit; limited mode needs exactly nLimit digits.
        boolean flag = bUnLimit ? i > 0 : i == nLimit;
        if (flag) {
            // The loop always consumes one weight beyond the digits. It is given back, including
            // when it was the terminating zero. In limited mode the loop exits before reading, so
            // nothing is given back.
            if (bUnLimit)
                m_nNext--;//steps back onto the weight that ended the digits
        } else {
            m_nNext = nStart;
        }

        return flag;

    }

    /**
     * <code>clipHex</code> Clips an unlimited length hex digit string and sets
     * the integer value accordingly.
     */
    public final boolean clipHex() {
        return clipHexDigits(-1);
    }

    public final boolean clipInt(int min, int max) {
        int i = m_nNext;
        boolean ok = clipInt();
        // A value outside [min, max] is treated as no match, and the cursor returns to where it
        // was.
        if (!ok || m_nInt < min || m_nInt > max) {
            m_nNext = i;
            return false;
        }
        return true;
    }

    /**
     * <code>clipInt</code> Clips an unlimited length positive or negative
     * integer and sets the integer value accordingly.
     */
    final public boolean clipInt() {
        int i = m_nNext;

        short w;
        // An optional '-' or '+' must be followed directly by a digit; a zero weight after the
        // sign means input ended. The digit loop reads one weight past the number, which m_nNext--
        // gives back, so '-42x' yields -42 with the cursor on 'x'.
        if ((w = m_weights[m_nNext++]) != 0) {
            boolean bIsMinus = w == 45;
            if (bIsMinus || w == 43)
                if ((w = m_weights[m_nNext++]) == 0) {
                    m_nNext = i;
                    return false;
                }

            if (m_wt.isDigit(w)) {
                m_nInt = w - 48;
                while (m_wt.isDigit(w = m_weights[m_nNext++]))
                    m_nInt = m_nInt * 10 + (w - 48);

                m_nNext--;
                if (bIsMinus)
                    m_nInt = -m_nInt;
                return true;
            }
        }
        m_nNext = i;
        return false;
    }

    /**
     * <code>clipIntWithoutSign</code> Clips an unsigned integer within the
     * given range and sets the integer value accordingly.
     */
    public final boolean clipIntWithoutSign(int min, int max) {
        int i = m_nNext;
        boolean ok = clipIntWithoutSign();
        if (!ok || m_nInt < min || m_nInt > max) {
            m_nNext = i;
            return false;
        }
        return true;
    }

    final public boolean clipIntWithoutSign() {
        int i = m_nNext;

        short w;
        // Same digit loop as clipInt without the sign step, so a leading '-' or '+' fails.
        if (m_wt.isDigit(w = m_weights[m_nNext++])) {
            m_nInt = w - 48;
            while (m_wt.isDigit(w = m_weights[m_nNext++]))
                m_nInt = m_nInt * 10 + (w - 48);

            m_nNext--;
            return true;
        } else {
            m_nNext = i;
            return false;
        }
    }

    /**
     * <code>clipRepeatingChar</code> Clips a series of repeating characters.
     */
    public final boolean clipRepeatingChar(CharToken charToken) {
        int i = m_nNext;
        while (m_weights[m_nNext] == charToken.m_nWeight)
            m_nNext++;

        // m_nCount is the run length, zero on failure, and the cursor ends after the run.
        m_nCount = m_nNext - i;
        return m_nCount > 0;
    }

    /**
     * Clips an integer of at most four digits; returns -1 if there is none.
     */
    final public short clipShortFast() {
        // A run longer than four digits is not cut short: the loop repeats, reads the non-digit
        // that ended the run and breaks, so '12345' returns -1 with the cursor restored while
        // '2024-' returns 2024 with the cursor on '-'.
        int nOld = m_nNext;
        do {
            short w;
            if ((w = m_weights[m_nNext++]) < 48 || w > 57)
                break;
            m_nShort = (short) (w - 48);
            while ((w = m_weights[m_nNext++]) <= 57 && w >= 48)
                m_nShort = (short) (m_nShort * 10 + (w - 48));
            m_nNext--;
            if (m_nNext - nOld <= 4)
                return m_nShort;
        } while (true);

        m_nNext = nOld;
        return -1;
    }

    public final void clipSpaces() {
        // Skips only ' ' and ideographic spaces; clipWhiteSpace also skips tabs and line breaks.
        for (; m_nNext < m_nLength && (m_chars[m_nNext] == ' ' || m_chars[m_nNext] == '\u3000'); m_nNext++);
    }

    public final boolean clipString(short[] aWeight) {

        int n = aWeight.length;
        // The pattern must be non-empty and fit before m_nLength; on a match m_nFound keeps its
        // start so unclipToken can return to it.
        if (n == 0 || m_nNext + n > m_nLength)
            return false;

        for (int i = 0; i < n; i++)
            if (aWeight[i] != m_weights[m_nNext + i])
                return false;

        m_nFound = m_nNext;
        m_nNext += n;
        return true;
    }

    public final boolean clipString(short[] aWeight, int nOffset) {
        // The offset moves where matching starts, clamped so it never goes below index 0; on
        // failure the cursor goes back by the same amount.
        if (m_nNext + nOffset < 0)
            nOffset = -m_nNext;
        m_nNext += nOffset;
        if (clipString(aWeight)) {
            return true;
        } else {
            m_nNext -= nOffset;
            return false;
        }
    }

    public final boolean clipString(CharArrayView chars) {

        return clipString(chars.m_weights);
    }

    public final boolean clipString(CharArrayView chars, int nOffset) {
        return clipString(chars.m_weights, nOffset);
    }

    public final boolean clipToken(String s) {

        // Like clipString, but each character of s is weighted through the table, and a match is
        // refused when both the last weight of s and the weight just after the match are symbols.
        int nLength = s.length();

        if (nLength == 0 || m_nNext + nLength > m_nLength) {
            return false;
        }

        if (m_wt.isSymbol(getWeightFromOffset(nLength)) && m_wt.isSymbol(m_wt.getParseWeight(s.charAt(nLength - 1)))) {
            return false;
        }

        for (int i = 0; i < nLength; i++) {
            if (m_wt.getParseWeight(s.charAt(i)) != m_weights[m_nNext + i]) {
                return false;
            }
        }

        m_nFound = m_nNext;
        m_nNext += nLength;
        return true;
    }

    public final boolean clipToken(short[] aWeight) {

        int n = aWeight.length;
        if (n == 0 || m_nNext + n > m_nLength)
            return false;

        // Same boundary rule as clipToken(String), using a precomputed weight array.
        if (m_wt.isSymbol(getWeightFromOffset(n)) && m_wt.isSymbol(aWeight[n - 1]))
            return false;

        for (int i = 0; i < n; i++)
            if (aWeight[i] != m_weights[m_nNext + i])
                return false;

        m_nFound = m_nNext;
        m_nNext += n;
        return true;
    }

    public final boolean clipToken(CharArrayView w) {
        return clipToken(w.m_weights);
    }

    /**
     * Like clipToken, but the token may also be followed directly by a digit.
     */
    public final boolean clipTokenBeforeDigits(short[] aWeight) {
        int n = aWeight.length;
        short weight;
        if (n == 0 || m_nNext + n > m_nLength)
            return false;

        // A following weight that isDigit accepts does not block the match even if isSymbol also
        // accepts it, unlike clipToken.
        if (m_wt.isSymbol(weight = getWeightFromOffset(n)) && !m_wt.isDigit(weight)
              && m_wt.isSymbol(aWeight[n - 1]))
            return false;


        for (int i = 0; i < n; i++)
            if (aWeight[i] != m_weights[m_nNext + i])
                return false;

        m_nFound = m_nNext;
        m_nNext += n;
        return true;
    }

    public final boolean clipTokenBeforeDigits(CharArrayView chars) {
        return clipTokenBeforeDigits(chars.m_weights);
    }

    public final void clipWhiteSpace() {
        while (m_nNext < m_nLength && isWhiteSpace(m_chars[m_nNext]))
            m_nNext++;
    }

    public final void copy(WeightCursor buffer) {
        // Shares the other cursor's characters and weights; clearing m_bUsingOwnWeights makes a
        // later clear or rebuildWeights(null) switch back to this cursor's own array instead of
        // writing into the shared one, and clearing m_bBufferReusable keeps init(String) from
        // copying into borrowed characters.
        m_chars = buffer.m_chars;
        m_nNext = buffer.m_nNext;
        m_nLength = buffer.m_nLength;
        m_weights = buffer.m_weights;
        m_nStartWeight = buffer.m_nStartWeight;
        m_bUsingOwnWeights = false;
        m_bBufferReusable = false;
    }

    public final boolean equalsSafeIgnoreCase(WeightCursor buffer) {

        // Compares the unread parts of both cursors from back to front after checking that their
        // lengths match.
        int i = m_nLength - m_nNext;

        if (i != buffer.m_nLength - buffer.m_nNext)
            return false;

        if (m_wt == buffer.m_wt) {
            do {
                int ip = i--;

                if (ip == 0)
                    break;

                if (m_weights[m_nNext + i] != buffer.m_weights[buffer.m_nNext + i])
                    return false;

            } while (true);
        } else {
            // With different tables, the other cursor's characters are weighted again with this
            // cursor's table, so both sides are compared under the same table.
            do {
                int ip = i--;

                if (ip == 0)
                    break;

                if (m_weights[m_nNext + i] != m_wt.getParseWeight(buffer.m_chars[buffer.m_nNext + i]))
                    return false;
            } while (true);
        }

        return true;
    }

    public final boolean equalsToken(short[] aWeight) {
        // Succeeds only when the token runs exactly to m_nLength; a match that leaves input behind
        // is undone through unclipToken.
        boolean bDidClip = clipToken(aWeight);
        if (bDidClip && m_nNext < m_nLength) {
            bDidClip = false;
            unclipToken();
        }
        return bDidClip;
    }

    public final boolean equalsToken(CharArrayView w) {
        return equalsToken(w.m_weights);
    }

    public final int findChar(CharToken charToken) {
        // Returns the absolute index of the first match at or after m_nNext, or -1, without moving
        // the cursor.
        for (int i = m_nNext; i < m_nLength; i++)
            if (m_weights[i] == charToken.m_nWeight)
                return i;

        return -1;
    }

    public int findCharBeforeIndex(short weight, int nIndex) {
        assert nIndex <= m_nLength;
        // Searches only the range from m_nNext up to, but not including, nIndex.
        for (int i = m_nNext; i < nIndex; i++)
            if (m_weights[i] == weight)
                return i;
        return -1;

    }

    public final int findChar(short weight) {
        return findCharBeforeIndex(weight, m_nLength);
    }

    public final char getChar(int nIndex) {
        // Out-of-range indexes return '\0' instead of throwing, which the space skip in clipDouble
        // relies on to stop.
        if (nIndex < 0 || nIndex >= m_nLength)
            return '\0';
        else
            return m_chars[nIndex];
    }

    /**
     * Gets the character at the specified offset from the current position
     */
    public final char getCharFromOffset(int nOffset) {
        int i = nOffset + m_nNext;
        if (i < 0 || i >= m_nLength)
            return '\0';
        else
            return m_chars[i];
    }

    /**
     * Gets the next character in the buffer
     */
    public final char getNextChar() {

        if (m_nNext >= m_nLength)
            return '\0';
        else
            return m_chars[m_nNext++];
    }

    /**
     * Gets the next character in the buffer without advancing
     */
    public final char getNextCharWithoutAdvance() {

        if (m_nNext >= m_nLength)
            return '\0';
        else
            return m_chars[m_nNext];
    }

    public final short getNextWeight() {

        // Returns 0 at the end, the same value as the weight stored at m_nLength.
        if (m_nNext >= m_nLength)
            return 0;
        else
            return m_weights[m_nNext++];
    }

    public final short getNextWeightWithoutAdvance() {

        if (m_nNext >= m_nLength)
            return 0;
        else
            return m_weights[m_nNext];
    }

    public final int getNrCharsLeft() {
        return m_nLength - m_nNext;
    }

    public final String getString(int nStartIndex, int nLength) {
        return new String(m_chars, nStartIndex, nLength);
    }

    /**
     * Gets a string nLength characters long from the current location in this
     * buffer.
     */
    public final String getString(int nLength) {
        // Advances first, then builds the string from the old position.
        m_nNext += nLength;
        return new String(m_chars, m_nNext - nLength, nLength);
    }

    /**
     * Gets the string from the current location to the end of the buffer.
     */
    public final String getString() {
        return getString(m_nLength - m_nNext);
    }

    public final short getWeightFromOffset(int nOffset) {
        int i = nOffset + m_nNext;
        // Returns 0 outside the data; clipToken uses it to look at the weight right after a
        // candidate match.
        if (i < 0 || i >= m_nLength)
            return 0;
        else
            return m_weights[i];
    }

    public final void init(String reference) {
        int nLength = reference.length();

        // The existing array is overwritten only when an earlier init(String) created it and it is
        // large enough; otherwise a fresh toCharArray copy is taken and marked reusable, because
        // that array was created here.
        if (m_bBufferReusable && m_chars.length >= nLength) {
            m_nNext = 0;
            m_nLength = nLength;
            reference.getChars(0, nLength, m_chars, 0);
        } else {
            init(reference.toCharArray(), 0, reference.length());
            m_bBufferReusable = true;
        }

        rebuildWeights(null);
    }

    public WeightCursor init(com.mirafen.util.CharBuffer reference) {
        // Borrows the buffer's character array without copying, so it is marked not reusable and a
        // later init(String) allocates instead of overwriting it.
        m_bBufferReusable = false;
        m_chars = reference.m_chars;

        m_nNext = 0;
        m_nLength = reference.m_nLength;
        rebuildWeights(null);
        return this;
    }

    public final void init(char[] chars, int nNext, int nLength) {
        m_bBufferReusable = false;
        m_chars = chars;
        m_nNext = nNext;
        m_nLength = nLength;
        // Weights are built only from nNext to nLength; restart fills the part before nNext when
        // it is needed.
        rebuildWeights(null);
    }

    public final void init(CharArrayView cav) {
        init(cav.m_chars, 0, cav.m_chars.length);
    }

    public static final boolean isCellChar(char ch) {

        return !Character.isISOControl(ch);
    }

    public static final boolean isSpace(char c) {
        return c == ' ' || c == '\u3000';
    }

    public static final boolean isWhiteSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u3000';
    }

    public final boolean isWhiteSpaceAtOffset(int nOffset) {
        // Checks the same five characters as isWhiteSpace at m_nNext + nOffset; positions at or
        // past the end give false.
        if (m_nNext + nOffset >= m_nLength)
            return false;

        char c = m_chars[m_nNext + nOffset];
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u3000';
    }

    /**
     * Returns the first weight from the starting position after any weights
     * that repeat the first weight.
     */
    public final short peekSecondWeightWithRepeat() {
        // For weights 'aab' at the cursor this returns the weight of 'b'; when the run reaches the
        // end, as in 'aaa', it returns 0. The cursor does not move.
        int n = m_nNext;
        do
            n++;
        while (n < m_nLength && m_weights[n] == m_weights[n - 1]);
        if (n >= m_nLength)
            return 0;
        else
            return m_weights[n];
    }

    public final void rebuildWeights(WeightCursor buffer) {
        // With no buffer or a different table, weights go into this cursor's own array, grown to
        // m_nLength + 32 when it cannot hold the zero weight at m_nLength. Filling runs backwards:
        // characters below 'a' take their char code until the first character at or above 'a' is
        // met, and from there down to m_nNext every weight comes from the table, so 'abC1' gets
        // raw codes for '1' and 'C' and table weights for 'b' and 'a'.
        if (buffer == null || m_wt != buffer.m_wt) {
            if (!m_bUsingOwnWeights) {
                m_weights = m_ownWeights;
                m_bUsingOwnWeights = true;
            }
            if (m_weights == null || m_weights.length <= m_nLength)
                m_weights = m_ownWeights = new short[m_nLength + 32];
            m_nStartWeight = m_nLength;
            m_weights[m_nLength] = 0;

            do {
                if (m_nStartWeight <= m_nNext)
                    break;

                char c;
                if ((c = m_chars[--m_nStartWeight]) < 97)
                    m_weights[m_nStartWeight] = (short) c;
                else
                {
                    m_nStartWeight++;//since it was decreased
                    fillParseWeights();
                    return;
                }
            } while (true);
        } else {
            // With the same table, the buffer's array and fill mark are taken over and extended
            // down to this cursor's m_nNext from this cursor's characters; writing the mark back
            // keeps both cursors in agreement about how far the array is filled.
            m_bUsingOwnWeights = false;
            m_weights = buffer.m_weights;
            m_nStartWeight = buffer.m_nStartWeight;
            do {
                if (m_nStartWeight <= m_nNext)
                    break;

                m_weights[--m_nStartWeight] = m_wt.getParseWeight(m_chars[m_nStartWeight]);
            } while (true);

            buffer.m_nStartWeight = m_nStartWeight;
        }
    }

    /**
     * <code>restart</code> Sets the cursor's position to be the beginning
     */
    public final void restart() {
        m_nNext = 0;
        // Weights were built only from the original start, so checkWeights fills the skipped part
        // before it is read.
        checkWeights();
    }

    /**
     * <code>skip</code> Skips the next <code>n</code> characters in the
     * buffer
     */
    public final void skip(int n) {
        m_nNext += n;
    }

    public WeightCursor(ThreadLocale group) {
        // The weight table comes from the group; the init methods change only the characters and
        // weights, never m_wt.
        m_wt = CollationWeightTable.getWeightTable(group);
    }

    public WeightCursor(ThreadLocale group, com.mirafen.util.CharBuffer source) {
       m_wt = CollationWeightTable.getWeightTable(group);
       init(source);
    }

    @Override
    public String toString() {
        return new String(m_chars, m_nNext, m_nLength - m_nNext);
    }

    /**
     * <code>unclipToken</code> Moves back to the start of the last clipped token.
     */
    public final void unclipToken() {
        // m_nFound is set only by clipString, clipToken and clipTokenBeforeDigits, so this returns
        // to the last such match even after other clips.
        m_nNext = m_nFound;
    }

    /**
     * Weight table used for every weight outside the char-code fast path and for the isDigit,
     * isSymbol and isLetter tests.
     */
    public CollationWeightTable m_wt;
    /**
     * Array allocated by rebuildWeights; m_weights points here unless m_bUsingOwnWeights is false
     * because weights are shared.
     */
    short[] m_ownWeights;
    boolean m_bUsingOwnWeights;
    /**
     * True only when m_chars came from toCharArray in init(String), which lets the next
     * init(String) overwrite it.
     */
    boolean m_bBufferReusable;
    /**
     * Lowest index with a valid weight; weights are filled from m_nLength down to here.
     */
    public int m_nStartWeight;
    public int m_nNext;
    public int m_nLength;
    /**
     * Start of the last string or token match, for unclipToken.
     */
    public int m_nFound;
    /**
     * Run length from clipRepeatingChar.
     */
    public int m_nCount;
    public short m_nShort;
    /**
     * Value from the integer and hex clips.
     */
    public int m_nInt;
    /**
     * Set by clipDouble for the decimal separator, thousands separators and exponent it met.
     */
    public boolean m_bFoundDecimal;
    public boolean m_bFoundThousands;
    public boolean m_bFoundExponent;
    /**
     * Indexed by weight minus '2' for weights '2' through 'Z'; entries of -1 mark weights outside
     * the encoding.
     */
    static final long base32Values[] = {
        26L, 27L, 28L, 29L, 30L, 31L, -1L, -1L, -1L, -1L,
        -1L, -1L, -1L, -1L, -1L, 0L, 1L, 2L, 3L, 4L,
        5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L,
        15L, 16L, 17L, 18L, 19L, 20L, 21L, 22L, 23L, 24L,
        25L
    };
}
