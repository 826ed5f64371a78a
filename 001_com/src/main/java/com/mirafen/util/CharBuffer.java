package com.mirafen.util;

public class CharBuffer extends BufferBase implements CharSequence {
    private final void ensureRoom() {
        if (m_nLength >= m_chars.length) {
            growSize(8);
        }
    }

    public final void append(char ch) {
        ensureRoom();
        m_chars[m_nLength++] = ch;
    }

    public final void append(char[] sz, int nOffset, int nLength) {
        growSize(nLength);
        arraycopy(sz, nOffset, m_chars, m_nLength, nLength);
        m_nLength += nLength;
    }

    public final void append(CharBuffer str) {
        append(str.m_chars, 0, str.m_nLength);
    }

    public final void append(CharToken ch) {
        ensureRoom();
        m_chars[m_nLength++] = ch.m_ch;
    }

    public final void append(WeightCursor weightCursor, int nWeightsToCopy) {
        growSize(nWeightsToCopy);
        arraycopy(weightCursor.m_chars, weightCursor.m_nNext, m_chars,
                          m_nLength, nWeightsToCopy);
        weightCursor.m_nNext += nWeightsToCopy;
        m_nLength += nWeightsToCopy;
    }

    public final void append(byte[] bytes, int nOffset, int nLength) {
        growSize(nLength);
        for (int i = 0; i < nLength; i++) {
            m_chars[m_nLength++] = (char)(bytes[nOffset++] & 0xFF);
        }
    }

    public final void append(char[] sz) {
        int nLength = sz.length;
        growSize(nLength);
        arraycopy(sz, 0, m_chars, m_nLength, nLength);
        m_nLength += nLength;
    }

    public final void append(int i) {
        growSize(11);
        if (i < 0) {
            i = -i;
            append('-');
        }
        if (i == 0) {
            append('0');
        } else {
            int nPow10 = m_nLength;
            while (i != 0) {
                m_chars[m_nLength++] = (char)('0' + (i % 10));
                i /= 10;
            }
            reverse(nPow10, m_nLength - nPow10);
        }
    }

    public final void append(long l) {
        int i = (int)l;
        if (i == l) {
            append(i);
        } else {
            growSize(20);
            if (l < 0) {
                l = -l;
                append('-');
            }

            // digits above 10^18, then the next nine digits, then the last nine
            int dwPow10;
            int pd = (int)((l / 1000000000000000000L));
            if (pd > 0) {
                m_chars[m_nLength++] = (char)('0' + pd);
                l %= 1000000000000000000L;
                dwPow10 = 100000000;
                pd = (int)(l / 1000000000);
            } else {
                dwPow10 = 100000000;
                pd = (int)(l / 1000000000);
                while ((pd / dwPow10) == 0) {
                    dwPow10 = dwPow10 / 10;
                }
            }

            while (dwPow10 > 0) {
                m_chars[m_nLength++] = (char)('0' + (pd / dwPow10));
                pd %= dwPow10;
                dwPow10 = dwPow10 / 10;
            }
            pd = (int)(l % 1000000000);
            dwPow10 = 100000000;
            while (dwPow10 > 0) {
                m_chars[m_nLength++] = (char)('0' + (pd / dwPow10));
                pd %= dwPow10;
                dwPow10 = dwPow10 / 10;
            }
        }
    }

    public final void append(String sz) {
        int nLength = sz.length();
        growSize(nLength);
        sz.getChars(0, nLength, m_chars, m_nLength);
        m_nLength += nLength;
    }

    public final void append(String sz, int nOffset, int nLength) {
        growSize(nLength);
        sz.getChars(nOffset, nOffset + nLength, m_chars, m_nLength);
        m_nLength += nLength;
    }

    public final void append(CharArrayView sz, int nOffset, int nLength) {
        growSize(nLength);
        System.arraycopy(sz.m_chars, nOffset, m_chars, m_nLength, nLength);
        m_nLength += nLength;
    }

    public final void append(CharArrayView sz) {
        int nLength = sz.m_chars.length;
        growSize(nLength);
        System.arraycopy(sz.m_chars, 0, m_chars, m_nLength, nLength);
        m_nLength += nLength;
    }

    public final void append(boolean b, ThreadLocale locale) {
        append(b ? locale.m_stTrue : locale.m_stFalse);
    }

    public final void append(double d, boolean bUseThousandsSeparator, int nDecimalDigits, ThreadLocale locale) {

        // Add the sign if its a minus
        if (d < 0) {
            append('-');
            d = -d;
        }

        // Split the value into integer and fraction digits
        NumberFormatter formatter = locale.collator;
        formatter.doubleToDigits(d, nDecimalDigits, -1, false, 0);

        LocaleSettings lsc = locale.getBasicLocaleInfo();

        // append the int digits
        if (formatter.intDigits.m_nLength == 0) {
            append('0');
        } else if (bUseThousandsSeparator) {
            int nStart = formatter.intDigits.m_nLength;
            for (; nStart > 3;) {
                nStart -= 3;
            }
            append(formatter.intDigits.m_chars, 0, nStart);
            while (nStart < formatter.intDigits.m_nLength) {
                append(lsc.m_ctThousandsSeparator);
                append(formatter.intDigits.m_chars, nStart, 3);
                nStart += 3;
            }
        } else {
            append(formatter.intDigits);
        }

        // append the frac digits
        if (nDecimalDigits != 0) {
            append(lsc.m_ctDecimalSeparator);
            append(formatter.fracDigits);

            {
                // pad the fraction with zeros up to the requested count
                for (int nCopy = formatter.fracDigits.m_nLength; nCopy < nDecimalDigits; ++nCopy) {
                    append('0');
                }
            }
        }
    }

    public final void appendBase32Encoded(double d) {
        growSize(14);
        long l = Double.doubleToLongBits(d);
        int i = m_nLength + 12;
        for (; i >= m_nLength; i--) {
            int i1 = (int)l & 0x1F;
            l = l >>> 5;
            if (i1 >= 26) {
                m_chars[i] = (char)(i1 - 26 + '2');
            } else {
                m_chars[i] = (char)(i1 + 'A');
            }
        }
        m_nLength = m_nLength + 13;
        m_chars[m_nLength++] = '=';
    }

    public final void appendFromSelf(int nOffset, int nLength) {
        growSize(nLength);
        arraycopy(m_chars, nOffset, m_chars, m_nLength, nLength);
        m_nLength += nLength;
    }

    public final void appendHex(int i) {
        ensureRoom();
        int nEnd = m_nLength;
        m_chars[m_nLength++] = toHexDigit(i);
        while ((i >>>= 4) != 0) {
            insert(toHexDigit(i), nEnd);
        }
    }

    public final void appendHex(int i, int nLength) {
        growSize(nLength);
        int nBegin = m_nLength;
        m_nLength += nLength;
        int nPrev = m_nLength;
        while (nPrev-- > nBegin) {
            m_chars[nPrev] = toHexDigit(i);
            i >>>= 4;
        }
    }

    public final void appendZeroFill(int i, int nLength) {
        growSize(2);
        if (i < 0) {
            i = -i;
            m_chars[m_nLength++] = '-';
        }
        int nStart = m_nLength;
        m_chars[m_nLength++] = (char)('0' + (i % 10));
        nLength--;
        while ((i /= 10) != 0) {
            insert((char)('0' + (i % 10)), nStart);
            nLength--;
        }
        if (nLength > 0) {
            repeatChar('0', nStart, nLength);
        }
    }

    public final char charAt(int nPos) {
        return nPos >= m_nLength ? '\u0000' : m_chars[nPos];
    }

    public CharBuffer(String s) {
        this(s == null ? 0 : s.length());
        init(s);
    }

    public CharBuffer(CharBuffer s) {
        this(s.m_nLength);
        copy(s);
    }

    public CharBuffer(byte[] bytes, int nLength) {
        this(nLength);
        init(bytes, 0, nLength);
    }

    public CharBuffer(CharArrayView array) {
        this(array.m_chars.length);
        init(array.m_chars, 0, array.m_chars.length);
    }

    public CharBuffer(byte[] bytes, int nPos, int nLength) {
        this(nLength);
        init(bytes, nPos, nLength);
    }

    public CharBuffer(char[] sz, int nOffset, int nLength) {
        this(nLength);
        init(sz, nOffset, nLength);
    }

    public CharBuffer() {
        this(0);
    }

    public CharBuffer(int nMaxLength) {
        m_chars = new char[nMaxLength];
    }

    public CharBuffer(char ch) {
        this(1);
        m_chars[0] = ch;
        m_nLength = 1;
    }

    protected CharBuffer(CharBuffer source, CopyContext copies) {
        super(source, copies);
    }

    @Override
    public CloneableNode newInstance(CopyContext context) {
        return new CharBuffer(this, context);
    }

    public final void clean() {
        int nOut = 0;
        for (int nIn = 0; nIn < m_nLength; nIn++) {
            if (isPrint(m_chars[nIn])) {
                m_chars[nOut++] = m_chars[nIn];
            }
        }
        m_nLength = nOut;
    }

    @Override
    public void clear() {
        m_nLength = 0;
    }

    public void clearAndRealloc(int length) {
        m_chars = new char[length];
        m_nLength = 0;
    }

    @Override
    public int compare(BufferKey otherKey, CompareOptions options) {
        if (options == null)
            return compare((CharBuffer)otherKey);
        else
            return compare(options.m_group, (CharBuffer)otherKey, options.m_bIgnoreCase);
    }

    public int compare(CharBuffer other) {
        StringComparator bc = LocaleUtil.getDefaultStringComparator();
        return bc.compare(m_chars, m_nLength, other.m_chars, other.m_nLength, true);
    }

    private static StringComparator getComparator(ThreadLocale locale) {
        return (locale != null) ? locale.getStringComparator() : LocaleUtil.getDefaultStringComparator();
    }

    public int compare(ThreadLocale locale, CharBuffer other) {
        StringComparator bc = getComparator(locale);
        return bc.compare(m_chars, m_nLength, other.m_chars, other.m_nLength, true);
    }

    public int compare(ThreadLocale locale, int nMyStart, int nMyEnd, CharBuffer other, int nOtherStart,
                       int nOtherEnd, boolean bIgnoreCase) {
        StringComparator bc = getComparator(locale);
        return bc.compare(m_chars, nMyStart, nMyEnd, other.m_chars, nOtherStart, nOtherEnd, bIgnoreCase);
    }

    public int fastCompare(int nMyStart, int nMyLength, CharBuffer other, int nOtherStart, int nOtherLength) {
        for (int i = Math.min(nMyLength, nOtherLength); i > 0; i--) {
            int nDiff = m_chars[nMyStart++] - other.m_chars[nOtherStart++];
            if (nDiff != 0) {
                return nDiff;
            }
        }
        return nMyLength - nOtherLength;
    }

    public int compare(CharBuffer other, boolean bIgnoreCase) {
        StringComparator bc = LocaleUtil.getDefaultStringComparator();
        return bc.compare(m_chars, m_nLength, other.m_chars, other.m_nLength, bIgnoreCase);
    }

    public int compare(ThreadLocale locale, CharBuffer other, boolean bIgnoreCase) {
        String sThisString = toString();
        String sThatString = other.toString();

        // A pattern containing '*' or '?' that matches this string compares equal.
        if ((sThatString.indexOf('*') != -1 || sThatString.indexOf('?') != -1) &&
                ObjectUtil.strMatch(sThatString, sThisString)) {
            return 0;
        }

        StringComparator bc = locale != null ? locale.getStringComparator() : LocaleUtil.getDefaultStringComparator();
        return bc.compare(m_chars, m_nLength, other.m_chars, other.m_nLength, bIgnoreCase);
    }

    public int compare(ThreadLocale locale, CharArrayView sz, boolean bIgnoreCase) {
        StringComparator bc = locale != null ? locale.getStringComparator() : LocaleUtil.getDefaultStringComparator();
        return bc.compare(m_chars, m_nLength, sz.m_chars, sz.m_chars.length, bIgnoreCase);
    }

    public int multiPassCompare(int nMaxLevel, ThreadLocale locale, CharBuffer other, boolean bIgnoreCase) {
        StringComparator bc = locale != null ? locale.getStringComparator() : LocaleUtil.getDefaultStringComparator();
        return bc.multiPassCompare(nMaxLevel, m_chars, m_nLength, other.m_chars, other.m_nLength, bIgnoreCase);
    }

    public void convertDigits(int nStart, char zero) {
        zero -= '0';
        for (int i = nStart; i < m_nLength; i++) {
            char ch = m_chars[i];
            if (ch <= '9' && ch >= '0') {
                m_chars[i] += zero;
            }
        }
    }

    @Override
    public void copy(BufferKey source, CopyContext copies) {
        CharBuffer other = (CharBuffer)source;
        m_chars = (char[])ArrayUtil.clone(other.m_chars);
        m_nLength = other.m_nLength;
        super.copy(source, copies);
    }

    public void copy(CharBuffer s) {
        int nLength = s.m_nLength;
        makeSize(nLength);
        if (nLength != 0) {
            arraycopy(s.m_chars, 0, m_chars, 0, nLength);
        }
    }

    public void cut(CharBuffer source, int nStart, int nDest, int nLength) {
        insert(source.m_chars, nStart, nDest, nLength);
        source.delete(nStart, nLength);
    }

    public void delete(int nOffset, int nLength) {
        if (m_nLength > nOffset + nLength) {
            arraycopy(m_chars, nOffset + nLength, m_chars, nOffset, m_nLength - nOffset - nLength);
        }
        m_nLength -= nLength;
    }

    public void deleteLastChar() {
        m_nLength--;
    }

    public boolean equals(CharBuffer s) {
        if (s != null && m_nLength == s.m_nLength) {
            for (int i = 0; i < m_nLength; i++) {
                if (m_chars[i] != s.m_chars[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object source) {
        if (source.getClass() != CharBuffer.class) {
            return source.equals(this);
        }
        return equals((CharBuffer)source);
    }

    public boolean equals(String szName) {
        if (m_nLength != szName.length()) {
            return false;
        }
        for (int i = 0; i < m_nLength; i++) {
            if (m_chars[i] != szName.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean equalsIgnoreCase(CharBuffer szName) {
        if (m_nLength != szName.m_nLength) {
            return false;
        }
        for (int i = 0; i < m_nLength; i++) {
            if (Character.toUpperCase(m_chars[i]) != Character.toUpperCase(szName.m_chars[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean equalsIgnoreCase(String szName) {
        if (m_nLength != szName.length()) {
            return false;
        }
        for (int i = 0; i < m_nLength; i++) {
            if (Character.toUpperCase(m_chars[i]) != Character.toUpperCase(szName.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public int find(int nStart, CharBuffer find) {
        int nLength = find.getLength();
        for (; nStart + nLength <= getLength(); nStart++) {
            for (int j = 0; ; j++) {
                if (j == nLength) {
                    return nStart;
                }
                if (m_chars[nStart + j] != find.m_chars[j]) {
                    break;
                }
            }
        }
        return -1;
    }

    public int findChar(int nStart, char findch) {
        for (; nStart < m_nLength; nStart++) {
            if (m_chars[nStart] == findch) {
                return nStart;
            }
        }
        return -1;
    }

    public int findCRLF(int nStart) {
        for (int i = nStart; i < m_nLength; i++) {
            char ch = m_chars[i];
            if (ch <= '\r') {
                if (ch == '\r' || ch == '\n') {
                    return i;
                }
            }
        }
        return -1;
    }

    public void removeCRLFs() {
        int nStart = 0;
        for (; (nStart = findCRLF(nStart)) != -1; ) {
            delete(nStart, 1);
        }
    }

    public int skipCRLF(int nStart) {
        if (m_chars[nStart] == '\r' && (nStart + 1 < m_nLength) && m_chars[nStart + 1] == '\n') {
            nStart++;
        }
        return nStart + 1;
    }

    // Returns the start of the first match of the pattern at or after nStart, or -1.
    // starCntOut, if given, must be of length 1 and receives the matched length.
    public int findWildcard(CollationWeightTable wtCmp, int nStart, CharBuffer szCompare, int nCompareStart, boolean bCaseSensitive,
                            boolean bAccentSensitive, int[] starCntOut) {

        int nCompareMask = CompareFlags.getCompareMask(bCaseSensitive, bAccentSensitive);

        int nPos = nStart;
        int nLength = getLength();
        int nComparePos = nCompareStart;
        int nCompareLength = szCompare.getLength();
        int nEndIf = -1;
        int nFound;
        while (true) {
            if (nComparePos >= nCompareLength) {
                // whole pattern matched
                nEndIf = nStart;
                break;
            }
            if (wtCmp.getParseWeight(szCompare.m_chars[nComparePos]) == '?') {
                if (nPos < nLength) {
                    nPos++;
                    nComparePos++;
                    continue;
                }
            } else if (wtCmp.getParseWeight(szCompare.m_chars[nComparePos]) == '*') {
                if (nComparePos >= nCompareLength - 1) { // '*' at end of pattern, everything matches
                    nEndIf = nStart;
                } else if ((nFound = findWildcard(wtCmp, nPos, szCompare, nComparePos + 1, bCaseSensitive, bAccentSensitive,
                        starCntOut)) >= 0) {
                    nEndIf = nStart;
                    if (starCntOut != null) {
                        nPos = nFound + starCntOut[0];
                    }
                } else if (nPos < nLength) {
                    // No match here, retry from the next start position
                    nStart++;
                    nPos = nStart;
                    nComparePos = nCompareStart;
                    continue;
                }
            } else {
                if (wtCmp.getParseWeight(szCompare.m_chars[nComparePos]) == '~') {
                    if (nComparePos >= nCompareLength - 1) {
                        break; // can't match, no char left to compare
                    }
                    nComparePos++; // compare next char regardless
                }

                // Non-wildcard char, check it
                if (nPos < nLength) {
                    if ((wtCmp.getCompareWeight(szCompare.m_chars[nComparePos]) & nCompareMask) ==
                            (wtCmp.getCompareWeight(m_chars[nPos]) & nCompareMask)) {
                        // Match found so far, can go on
                        nPos++;
                        nComparePos++;
                        continue;
                    }
                    // Mismatch, retry from the next start position
                    nStart++;
                    nPos = nStart;
                    nComparePos = nCompareStart;
                    continue;
                }
            }
            break;
        }
        if (starCntOut != null) {
            starCntOut[0] = nPos - nEndIf;
        }
        return nEndIf;
    }

    public void getBytes(byte[] dest) {
        for (int i = 0; i < m_nLength; i++) {
            dest[i] = (byte)m_chars[i];
        }
    }

    public final char getChar(int i) {
        return m_chars[i];
    }

    public char[] getChars() {
        char[] pChars = new char[m_nLength];
        arraycopy(m_chars, 0, pChars, 0, m_nLength);
        return pChars;
    }

    public char getLastChar() {
        return m_nLength <= 0 ? '\u0000' : m_chars[m_nLength - 1];
    }

    public final int getLength() {
        return m_nLength;
    }

    public final void fastGrowSize(int nAdditionalLength) {
        int nNewSize = nAdditionalLength + m_nLength;
        if (nNewSize > m_chars.length) {
            int nMinSize = m_nLength + m_nLength / 2 + 256;
            if (nNewSize > nMinSize) {
                growSize(nNewSize);
            } else {
                growSize(nMinSize);
            }
        }
    }

    public final void growSize(int nAdditionalLength) {
        int nNewSize = nAdditionalLength + m_nLength;
        if (nNewSize > m_chars.length) {
            char[] chNew = new char[nNewSize];
            if (m_nLength > 0) {
                arraycopy(m_chars, 0, chNew, 0, m_nLength);
            }
            m_chars = chNew;
        }
    }

    static protected int	s_CRCTable[] ={ 
	     	0 , 52225 , 55297 , 5120 , 61441 , 15360 , 10240 , 58369 ,
	  		40961 , 27648 , 30720 , 46081 , 20480 , 39937 , 34817 , 17408  };
	          
    @Override
    public int hashCode() {
        // according to the Java Spec, if two objects are equal, then they
        // should return the same hash value
        // however the converse is not true, ie.
        // .hashCode() values do not have to be different if .equals() returns false

        // so we just implement a quick CRC table
        // to make a very fast hash, fed with the high byte then the low byte of each char

        int iCRC = 0;

        char ch;
        for (int j = 0; j < m_nLength; j++) {
            ch = m_chars[j];
            int iByte = ch >> 8 & 255;
            for (int i = 0; i < 2; i++) {
                int iTmp = (iCRC >> 4 & 0xFFF) ^ s_CRCTable[iCRC & 0xF] ^ s_CRCTable[iByte & 0xF];
                iCRC = (iTmp >> 4 & 0xFFF) ^ s_CRCTable[iTmp & 0xF] ^ s_CRCTable[iByte >> 4 & 0xF];
                iByte = ch & 255;
            }
        }

        iCRC = iCRC | (m_nLength << 16);
        return iCRC;
    }

    public final void init(String szName, int nOffset, int nCount) {
        makeSize(nCount);
        if (nCount != 0) {
            szName.getChars(nOffset, nOffset + nCount, m_chars, 0);
        }
    }

    public final void init(byte[] bytes, int nLength) {
        init(bytes, 0, nLength);
    }

    public final void init(byte[] bytes, int nOffset, int nLength) {
        m_nLength = 0;
        append(bytes, nOffset, nLength);
    }

    public final void init(char ch) {
        makeSize(1);
        m_chars[0] = ch;
    }

    public final void init(char[] sz, int nOffset, int nLength) {
        makeSize(nLength);
        if (nLength != 0) {
            arraycopy(sz, nOffset, m_chars, 0, nLength);
        }
    }

    public final void init(CharBuffer sz) {
        init(sz.m_chars, 0, sz.m_nLength);
    }

    public final void init(CharArrayView sz) {
        init(sz.m_chars, 0, sz.m_chars.length);
    }

    public final CharBuffer init(String sz) {
        int nLength = sz == null ? 0 : sz.length();
        makeSize(nLength);
        if (nLength != 0) {
            sz.getChars(0, nLength, m_chars, 0);
        }
        return this;
    }

    public final void insert(char ch, int nOffset, int nLength) {
        growSize(nLength);
        if (nOffset < m_nLength) {
            arraycopy(m_chars,
                              nOffset, m_chars,
                              nOffset + nLength,
                              m_nLength - nOffset);
        }
        for (; nLength-- > 0; m_nLength++) {
            m_chars[nOffset++] = ch;
        }
    }

    public final void insert(char ch, int nOffset) {
        ensureRoom();
        if (nOffset < m_nLength) {
            arraycopy(m_chars, nOffset, m_chars, nOffset + 1, m_nLength - nOffset);
        }
        m_chars[nOffset] = ch;
        m_nLength++;
    }

    public final void insert(String szName, int nOffset) {
        int nLength = szName.length();
        growSize(nLength);
        if (nOffset < m_nLength) {
            arraycopy(m_chars, nOffset, m_chars, nOffset + nLength, m_nLength - nOffset);
        }
        szName.getChars(0, nLength, m_chars, nOffset);
        m_nLength += nLength;
    }

    public final void insert(char[] sz, int nOffset, int nDest,
                             int nLength) {
        growSize(nLength);
        if (nDest < m_nLength) {
            arraycopy(m_chars, nDest, m_chars, nDest + nLength, m_nLength - nDest);
        }
        arraycopy(sz, nOffset, m_chars, nDest, nLength);
        m_nLength += nLength;
    }

    @Override
    public boolean isEmpty() {
        return length() == 0;
    }

    public static boolean isPrint(char i) {
        return i >= 0x9 && i <= 0xd ||    // tab through carriage return
               i >= 0x20 && i <= 0x7E ||
               i >= 0xA0 && i <= 0xFFFD;
    }

    public final void left(int nLeft) {
        if (nLeft < m_nLength) {
            m_nLength = nLeft;
        }
    }

    public final int length() {
        return getLength();
    }

    public final void makeSize(int newSize) {
        m_nLength = newSize;
        if (newSize > m_chars.length) {
            m_chars = new char[newSize];
        }
    }

    public final void mid(int nPos, int nCount) {
        if (nPos > m_nLength) {
            nPos = m_nLength;
        }
        if (nPos + nCount > m_nLength) {
            nCount = m_nLength - nPos;
        }
        if (nCount > 0) {
            arraycopy(m_chars, nPos, m_chars, 0, nCount);
        }
        m_nLength = nCount;
    }

    public final void proper() {
        boolean bCapitalize = false;
        for (int i = 0; i < m_nLength; i++) {
            if (bCapitalize) {
                m_chars[i] = Character.toLowerCase(m_chars[i]);
            } else {
                m_chars[i] = Character.toUpperCase(m_chars[i]);
            }
            bCapitalize = Character.isLetter(m_chars[i]);
        }
    }

    public final void repeatChar(char ch, int nLength) {
        growSize(nLength);
        for (; nLength-- > 0; ) {
            m_chars[m_nLength++] = ch;
        }
    }

    public final void repeatChar(char ch, int nOffset, int nLength) {
        growSize(nLength);
        if (nOffset < m_nLength) {
            arraycopy(m_chars, nOffset, m_chars, nOffset + nLength, m_nLength - nOffset);
        }
        m_nLength += nLength;
        for (; nLength-- > 0; ) {
            m_chars[nOffset++] = ch;
        }
    }

    public final void repeatChar(CharToken ch, int nLength) {
        growSize(nLength);
        for (; nLength-- > 0; ) {
            m_chars[m_nLength++] = ch.m_ch;
        }
    }

    public final void repeatChar(CharToken ch, int nOffset, int nLength) {
        growSize(nLength);
        if (nOffset < m_nLength) {
            arraycopy(m_chars, nOffset, m_chars, nOffset + nLength, m_nLength - nOffset);
        }
        m_nLength += nLength;
        for (; nLength-- > 0; ) {
            m_chars[nOffset++] = ch.m_ch;
        }
    }

    public final void replace(char[] sz, int nOffset, int nLength, int nDest, int nDestLength) {
        int nDiff = nLength - nDestLength;
        if (nDiff != 0) {
            growSize(nDiff);
            arraycopy(m_chars, nDest + nDestLength, m_chars, nDest + nLength,
                              m_nLength - (nDest + nDestLength));
            m_nLength += nDiff;
        }
        arraycopy(sz, nOffset, m_chars, nDest, nLength);
    }

    public final void replace(int nDestStart, int nDestLength, CharBuffer sz) {
        if (nDestStart > m_nLength) {
            nDestStart = m_nLength;
        }
        if (nDestStart + nDestLength > m_nLength) {
            nDestLength = m_nLength - nDestStart;
        }
        replace(sz.m_chars, 0, sz.getLength(), nDestStart, nDestLength);
    }

    public final void reverse(int nOffset, int nLength) {
        nLength += nOffset;
        while (--nLength > nOffset) {
            char ch = m_chars[nOffset];
            m_chars[nOffset++] = m_chars[nLength];
            m_chars[nLength] = ch;
        }
    }

    public final void right(int nRight) {
        if (nRight < m_nLength) {
            arraycopy(m_chars, m_nLength - nRight, m_chars, 0, nRight);
            m_nLength = nRight;
        }
    }

    @Override
    public void shrink() {
        if (m_nLength != m_chars.length) {
            char chNew[] = new char[m_nLength];
            System.arraycopy(m_chars, 0, chNew, 0, m_nLength);
            m_chars = chNew;
        }
    }

    public final int substitute(CharBuffer pWhat, CharBuffer pWith, int nInstances) {
        int nCount = 0;
        int nStart = 0;
        for (; ; ) {
            int nPos = find(nStart, pWhat);
            if (nPos < 0) {
                break;
            }
            if (nInstances > 1) {
                nInstances--;
                nStart = nPos + pWhat.getLength();
            } else {
                replace(nPos, pWhat.getLength(), pWith);
                nCount++;
                if (nInstances == 0) {
                    nStart = nPos + pWith.getLength();
                } else {
                    break;
                }
            }
        }

        return nCount;
    }

    public final CharBuffer substring(int beginIndex) {
        return substring(beginIndex, length());
    }

    public final CharBuffer substring(int beginIndex, int endIndex) {
        CharBuffer dest = new CharBuffer();
        if (beginIndex >= 0 && endIndex <= length() &&
            beginIndex < endIndex) {
            dest.init(m_chars, beginIndex, endIndex - beginIndex);
        }
        return dest;
    }

    public final void swap(CharBuffer other) {
        char[] tempArray = m_chars;
        int n = m_nLength;
        m_chars = other.m_chars;
        m_nLength = other.m_nLength;
        other.m_chars = tempArray;
        other.m_nLength = n;
    }

    public char[] toCharArray() {
        char[] array = new char[m_nLength];
        System.arraycopy(m_chars, 0, array, 0, m_nLength);
        return array;
    }

    public final void toLowerCase() {
        for (int i = 0; i < m_nLength; i++) {
            m_chars[i] = Character.toLowerCase(m_chars[i]);
        }
    }

    @Override
    public String toString() {
        return new String(m_chars, 0, m_nLength);
    }

    public final void toUpperCase() {
        for (int i = 0; i < m_nLength; i++) {
            m_chars[i] = Character.toUpperCase(m_chars[i]);
        }
    }

    public final void trim() {
        int nState = 1;
        int iLength = 0;
        int i = 0;
        for (; i < m_nLength; i++) {
            m_chars[iLength] = m_chars[i];
            if (m_chars[iLength] == ' ' || m_chars[iLength] == '\u3000') {
                if (nState == 0) {
                    iLength++;
                    nState = 1;
                }
            } else {
                iLength++;
                nState = 0;
            }
        }
        if (nState != 0 && iLength > 0) {
            iLength--;
        }
        m_nLength = iLength;
    }

    public final CharBuffer trimRight() {
        while (Character.isWhitespace(getLastChar())) {
            deleteLastChar();
        }
        return this;
    }

    public final boolean usesHiByte() {
        for (int i = 0; i < m_nLength; i++) {
            if ((m_chars[i] & 0xFF00) != 0) {
                return true;
            }
        }
        return false;
    }

    private final static char toHexDigit(int nTemp) {
        int nHexDigit = nTemp & 0xF;
        if (nHexDigit < 10) {
            return (char)('0' + nHexDigit);
        } else {
            return (char)('A' + (nHexDigit - 10));
        }
    }

    public final void concat3dPart(CollationWeightTable wt, String name, boolean strict) {
        int nRowCount = name.length();
        for (int nRow = 0; nRow < nRowCount; nRow++) {
            char ch = name.charAt(nRow);
            append(ch);
            if (wt.getParseWeight(ch) == '\'') {
                append(ch);
            }
        }
    }

    public final void concat3dPart(CollationWeightTable wt, CharBuffer name, boolean strict) {
        int nRowCount = name.m_nLength;
        for (int nRow = 0; nRow < nRowCount; nRow++) {
            char ch = name.charAt(nRow);
            append(ch);
            if (wt.getParseWeight(ch) == '\'') {
                append(ch);
            }
        }
    }

    public void allocBits(int nCount) {
        int nLengthWords = (nCount + 15) / 16;
        m_nLength = 0;
        growSize(nLengthWords);
        for (int i = 0; i < nLengthWords; i++) {
            m_chars[i] = 0;
        }
    }

    public void setBit(int nBit, boolean bValue) {
        if (bValue) {
            m_chars[nBit / 16] |= 1 << (nBit % 16);
        } else {
            m_chars[nBit / 16] &= ~(1 << (nBit % 16));
        }
    }

    public boolean getBit(int nBit) {
        return (m_chars[nBit / 16] & (1 << (nBit % 16))) != 0;
    }

    public CharSequence subSequence(int start, int end) {
        if (start >= 0 && end <= length() && start <= end) {
            return new CharBuffer(m_chars, start, end - start);
        }
        throw new IndexOutOfBoundsException();
    }

    public int m_nLength;
    public char[] m_chars;
    public static final CharBuffer emptyCharBuffer = new CharBuffer();
}
