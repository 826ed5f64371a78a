package com.mirafen.util;

public class CellFormatState extends CharBuffer {
    short mode;
    short condition;
    double threshold;
    boolean signFlag;
    boolean addSpaceChar;
    boolean parenthesized;
    boolean hasColor;
    boolean hasDate;
    boolean hasTime;
    boolean advance;
    short colorIndex;
    int colorValue;
    int append;
    int appendDoubleToBuf;
    DigitBlock[] digitBlocks = new DigitBlock[3];
    
    CellFormatState() {
        for (int i = 0; i < 3; i++) {
            this.digitBlocks[i] = new DigitBlock();
        }
        this.clear();
    }
    
    @Override
    public CloneableNode newInstance(final CopyContext copyContext) {
        return new CellFormatState();
    }
    
    @Override
    public void copy(final BufferKey bufferKey, final CopyContext copyContext) {
        this.copy((CellFormatState)bufferKey);
    }
    
    void copy(final CellFormatState cellFormatState) {
        this.clear();
        this.mode = cellFormatState.mode;
        this.condition = cellFormatState.condition;
        this.threshold = cellFormatState.threshold;
        this.signFlag = cellFormatState.signFlag;
        this.addSpaceChar = cellFormatState.addSpaceChar;
        this.parenthesized = cellFormatState.parenthesized;
        this.hasColor = cellFormatState.hasColor;
        this.hasDate = cellFormatState.hasDate;
        this.hasTime = cellFormatState.hasTime;
        this.advance = cellFormatState.advance;
        this.colorIndex = cellFormatState.colorIndex;
        this.colorValue = cellFormatState.colorValue;
        this.append = cellFormatState.append;
        this.appendDoubleToBuf = cellFormatState.appendDoubleToBuf;
        for (int i = 0; i < 3; ++i) {
            this.digitBlocks[i].copy(cellFormatState.digitBlocks[i]);
        }
        super.copy(cellFormatState);
    }
    
    boolean sameAs(final CellFormatState cellFormatState) {
        boolean same = this.mode == cellFormatState.mode && this.condition == cellFormatState.condition && this.threshold == cellFormatState.threshold && this.signFlag == cellFormatState.signFlag && this.addSpaceChar == cellFormatState.addSpaceChar && this.parenthesized == cellFormatState.parenthesized && this.hasColor == cellFormatState.hasColor && this.hasDate == cellFormatState.hasDate && this.hasTime == cellFormatState.hasTime && this.advance == cellFormatState.advance && this.colorIndex == cellFormatState.colorIndex && this.colorValue == cellFormatState.colorValue && this.append == cellFormatState.append && this.appendDoubleToBuf == cellFormatState.appendDoubleToBuf && super.equals(cellFormatState);
        for (int i = 0; i < 3; ++i) {
            if (!this.digitBlocks[i].sameAs(cellFormatState.digitBlocks[i])) {
                same = false;
            }
        }
        return same;
    }
    
    @Override
    public void clear() {
        super.clear();
        this.mode = 9;
        this.condition = 7;
        this.threshold = 0.0;
        this.signFlag = false;
        this.addSpaceChar = false;
        this.parenthesized = false;
        this.hasColor = false;
        this.hasDate = false;
        this.hasTime = false;
        this.advance = false;
        this.colorIndex = 9;
        this.colorValue = 0;
        this.append = 0;
        this.appendDoubleToBuf = 0;
        for (int i = 0; i < 3; ++i) {
            this.digitBlocks[i].clear();
        }
    }
    
    boolean parseInputFormat(final ThreadLocale threadLocale, final WeightCursor weightCursor, final LocaleSettings localeSettings) {
        final FormatSymbols formatSymbols = FormatSymbols.getFormatSymbols(threadLocale, localeSettings);
        final CompareFlags compareFlags = weightCursor.m_wt;
        final int start = weightCursor.m_nNext;
        boolean parsed = false;
        // the first pass reads ambiguous tokens as date/time first, the second pass as numeric first
        for (int pass = 0; pass < 2 && !parsed; ++pass) {
            boolean digitOrSpaceSeen = false;
            weightCursor.m_nNext = start;
            int amPm = 0;
            int hourFlagPos = -1;
            int block = 0;
            this.clear();
            parse:
            while (true) {
                if (weightCursor.clipString(formatSymbols.m_stGeneral)) {
                    if (this.mode == 9) {
                        this.mode = 0;
                        this.append('\0');
                        continue;
                    }
                }
                else {
                    final short nWeight = weightCursor.getNextWeight();
                    if (nWeight != 0 && nWeight != formatSymbols.m_ctSeparator.m_nWeight) {
                        for (int attempt = pass; attempt < pass + 2; ++attempt) {
                            final int numeric = attempt % 2;
                            if (nWeight == formatSymbols.m_ctLBracket.m_nWeight) {
                                if (!weightCursor.clipChar((short)36)) {
                                    int op = 0;
                                    bracket:
                                    while (true) {
                                        if (op >= 6) {
                                            for (int color = 0; color < 9; ++color) {
                                                if (weightCursor.clipTokenBeforeDigits(formatSymbols.m_colors[color])) {
                                                    if (!this.hasColor) {
                                                        this.hasColor = true;
                                                        this.colorIndex = (short)color;
                                                        if (this.colorIndex == 8 && weightCursor.clipInt()) {
                                                            if (weightCursor.m_nInt < 1 || weightCursor.m_nInt > 56) {
                                                                break parse;
                                                            }
                                                            this.colorValue = weightCursor.m_nInt - 1;
                                                        }
                                                    }
                                                    break bracket;
                                                }
                                            }
                                            if ((!weightCursor.clipRepeatingChar(formatSymbols.m_ctHour) && !weightCursor.clipRepeatingChar(formatSymbols.m_ctMinute) && !weightCursor.clipRepeatingChar(formatSymbols.m_ctSecond) && (formatSymbols.m_ctThaiHour.m_ch == '\ufffd' || !weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiHour)) && (formatSymbols.m_ctThaiMinute.m_ch == '\ufffd' || !weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiMinute)) && (formatSymbols.m_ctThaiSecond.m_ch == '\ufffd' || !weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiSecond))) || numeric != 0 || (this.mode != 9 && this.mode != 3)) {
                                                break parse;
                                            }
                                            // elapsed time such as [h], [mm], [ss]
                                            this.mode = 4;
                                            final short weightFromOffset = weightCursor.getWeightFromOffset(-1);
                                            if (weightFromOffset == formatSymbols.m_ctHour.m_nWeight) {
                                                this.append((char)26);
                                            }
                                            else if (weightFromOffset == formatSymbols.m_ctMinute.m_nWeight) {
                                                this.append((char)27);
                                            }
                                            else if (weightFromOffset == formatSymbols.m_ctSecond.m_nWeight) {
                                                this.append((char)28);
                                            }
                                            else if (weightFromOffset == formatSymbols.m_ctThaiHour.m_nWeight) {
                                                this.append((char)38);
                                            }
                                            else if (weightFromOffset == formatSymbols.m_ctThaiMinute.m_nWeight) {
                                                this.append((char)39);
                                            }
                                            else {
                                                this.append((char)40);
                                            }
                                            this.append((char)weightCursor.m_nCount);
                                            if (weightFromOffset == formatSymbols.m_ctSecond.m_nWeight && weightCursor.getNextWeightWithoutAdvance() == localeSettings.m_ctDecimalSeparator.m_nWeight && weightCursor.getWeightFromOffset(1) == formatSymbols.m_ctDigit.m_nWeight) {
                                                weightCursor.advance();
                                                if (!weightCursor.clipRepeatingChar(formatSymbols.m_ctDigit)) {
                                                    break parse;
                                                }
                                                this.append = weightCursor.m_nCount;
                                            }
                                            this.hasTime = true;
                                            break;
                                        }
                                        if (weightCursor.clipToken(formatSymbols.m_formatOps[op])) {
                                            if (this.condition != 7) {
                                                break parse;
                                            }
                                            this.advance = true;
                                            this.condition = (short)op;
                                            if (weightCursor.clipDouble(localeSettings.m_ctDecimalSeparator)) {
                                                this.threshold = weightCursor.m_nDouble;
                                            }
                                            break;
                                        }
                                        ++op;
                                    }
                                }
                                else {
                                    // [$symbol-locale]
                                    this.append((char)25);
                                    int findChar = weightCursor.findChar((short)45);
                                    final int findChar2 = weightCursor.findChar((short)93);
                                    if (findChar2 < findChar || findChar < 0) {
                                        findChar = findChar2;
                                    }
                                    if (findChar < 0) {
                                        break parse;
                                    }
                                    final int symbolLength = findChar - weightCursor.m_nNext;
                                    if (symbolLength > 0) {
                                        if (numeric == 0 || (this.mode != 9 && !this.ensureRoom())) {
                                            break parse;
                                        }
                                        this.mode = 2;
                                    }
                                    this.append((char)symbolLength);
                                    this.append(weightCursor.m_chars, weightCursor.m_nNext, symbolLength);
                                    weightCursor.m_nNext = findChar;
                                    int nInt = 0;
                                    if (weightCursor.clipChar((short)45) && weightCursor.clipHex()) {
                                        nInt = weightCursor.m_nInt;
                                    }
                                    this.append((char)nInt);
                                    this.append((char)(nInt >>> 16));
                                }
                                final int findChar3 = weightCursor.findChar(formatSymbols.m_ctRBracket);
                                if (findChar3 < 0) {
                                    break parse;
                                }
                                weightCursor.m_nNext = findChar3 + 1;
                                continue parse;
                            }
                            if (nWeight == formatSymbols.m_ctString.m_nWeight) {
                                if (numeric != 0 && weightCursor.clipString(localeSettings.m_stCurrencySymbol)) {
                                    if (weightCursor.getNextWeight() == formatSymbols.m_ctString.m_nWeight) {
                                        if (this.mode != 9 && !this.ensureRoom()) {
                                            break parse;
                                        }
                                        this.mode = 2;
                                        this.append((char)5);
                                        continue parse;
                                    }
                                    weightCursor.unclipToken();
                                }
                                this.append((char)19);
                                final int findChar4 = weightCursor.findChar(formatSymbols.m_ctString);
                                if (findChar4 < 0) {
                                    break parse;
                                }
                                final int textLength = findChar4 - weightCursor.m_nNext;
                                this.append((char)textLength);
                                this.append(weightCursor.m_chars, weightCursor.m_nNext, textLength);
                                weightCursor.m_nNext = findChar4 + 1;
                                continue parse;
                            }
                            if (nWeight == formatSymbols.m_ctFill.m_nWeight) {
                                if (this.addSpaceChar) {
                                    break parse;
                                }
                                this.addSpaceChar = true;
                                this.append('\u0015');
                                if (weightCursor.getNextWeightWithoutAdvance() == 0) {
                                    break parse;
                                }
                                this.append(weightCursor.getNextChar());
                                continue parse;
                            }
                            if (nWeight == formatSymbols.m_ctSkip.m_nWeight) {
                                this.append((char)22);
                                if (weightCursor.getNextWeightWithoutAdvance() == 0) {
                                    break parse;
                                }
                                this.append(weightCursor.getNextChar());
                                continue parse;
                            }
                            if (nWeight == localeSettings.m_ctUserEscape.m_nWeight) {
                                if (weightCursor.atEnd()) {
                                    break parse;
                                }
                                this.append('\u0012');
                                if (weightCursor.getNextWeightWithoutAdvance() == 40) {
                                    this.parenthesized = true;
                                }
                                this.append(weightCursor.getNextChar());
                                continue parse;
                            }
                            if (formatSymbols.m_ctThaiDigits.m_ch != '\ufffd' && nWeight == formatSymbols.m_ctThaiDigits.m_nWeight) {
                                this.append('*');
                                continue parse;
                            }
                            if (numeric == 0) {
                                if (nWeight == localeSettings.m_ctDateSeparator.m_nWeight && this.hasDate) {
                                    this.append('\u0017');
                                    continue parse;
                                }
                                if (nWeight == localeSettings.m_ctTimeSeparator.m_nWeight && this.hasTime) {
                                    this.append('\u0018');
                                    continue parse;
                                }
                            }
                            else {
                                if (this.appendDoubleToBuf == 0 && (nWeight == formatSymbols.m_ctDigit.m_nWeight || nWeight == formatSymbols.m_ctDigitIfNeeded.m_nWeight || nWeight == formatSymbols.m_ctDigitOrSpace.m_nWeight)) {
                                    if (this.mode == 9) {
                                        this.mode = 1;
                                    }
                                    if (!this.ensureRoom()) {
                                        break parse;
                                    }
                                    this.append((char)((nWeight == formatSymbols.m_ctDigit.m_nWeight) ? 1 : ((nWeight == formatSymbols.m_ctDigitIfNeeded.m_nWeight) ? 2 : 3)));
                                    if (this.mode == 6) {
                                        if (this.appendDoubleToBuf != 0) {
                                            break parse;
                                        }
                                        if (nWeight == formatSymbols.m_ctDigitOrSpace.m_nWeight) {
                                            if (this.digitBlocks[2].digitCount == 0) {
                                                this.digitBlocks[2].leftJustified = true;
                                            }
                                            digitOrSpaceSeen = true;
                                        }
                                        else if (digitOrSpaceSeen) {
                                            break parse;
                                        }
                                    }
                                    this.append((char)block);
                                    ++this.digitBlocks[block].digitCount;
                                    continue parse;
                                }
                                if (this.mode == 6 && this.appendDoubleToBuf == 0 && compareFlags.isDigit(nWeight)) {
                                    // fixed denominator such as # ?/8
                                    if (block == 2 && this.digitBlocks[2].digitCount == 0) {
                                        this.digitBlocks[2].leftJustified = true;
                                        weightCursor.backup();
                                        int from = weightCursor.m_nNext;
                                        weightCursor.clipInt();
                                        this.appendDoubleToBuf = weightCursor.m_nInt;
                                        this.digitBlocks[2].digitCount = weightCursor.m_nNext - from;
                                        while (from++ < weightCursor.m_nNext) {
                                            this.append('\u0003');
                                            this.append('\u0002');
                                        }
                                        continue parse;
                                    }
                                    break parse;
                                }
                                if (nWeight == formatSymbols.m_ctPercent.m_nWeight) {
                                    if (this.mode != 9 && this.mode != 1) {
                                        if (!this.ensureRoom()) {
                                            return false;
                                        }
                                    }
                                    else {
                                        this.mode = 5;
                                    }
                                    this.append -= 2;
                                    this.append('\u0007');
                                    continue parse;
                                }
                                if (nWeight == formatSymbols.m_ctScientific.m_nWeight) {
                                    if (this.mode != 9 && !this.ensureRoom()) {
                                        break parse;
                                    }
                                    this.mode = 7;
                                    this.append((char)6);
                                    char flags = (char)((compareFlags.isSameCase(nWeight, formatSymbols.m_ctScientific.m_nWeight)) ? 0 : 1);
                                    final short sign = weightCursor.getNextWeight();
                                    if (sign == 43) {
                                        flags |= 0x2;
                                    }
                                    else if (sign != 45) {
                                        break parse;
                                    }
                                    this.append(flags);
                                    block = 2;
                                    continue parse;
                                }
                                if (this.mode == 1 && block <= 0 && nWeight == formatSymbols.m_ctFraction.m_nWeight) {
                                    this.append('\b');
                                    this.mode = 6;
                                    // the digit placeholders right before the slash become the numerator
                                    for (int back = 2; weightCursor.m_nNext - back >= start; ++back) {
                                        final short weight = weightCursor.m_weights[weightCursor.m_nNext - back];
                                        if (weight != formatSymbols.m_ctDigit.m_nWeight && weight != formatSymbols.m_ctDigitIfNeeded.m_nWeight && weight != formatSymbols.m_ctDigitOrSpace.m_nWeight) {
                                            break;
                                        }
                                        this.m_chars[this.m_nLength - (back - 1) * 2]++;
                                        --this.digitBlocks[0].digitCount;
                                        ++this.digitBlocks[1].digitCount;
                                    }
                                    block = 2;
                                    continue parse;
                                }
                                if (nWeight == formatSymbols.m_ctText.m_nWeight) {
                                    if (this.mode == 9) {
                                        this.mode = 8;
                                    }
                                    if (this.mode == 8 && (this.condition == 7 || this.condition == 6)) {
                                        this.append('\u0014');
                                        continue parse;
                                    }
                                    break parse;
                                }
                                if (nWeight == localeSettings.m_ctDecimalSeparator.m_nWeight) {
                                    this.append('\u0004');
                                    if (block == 0) {
                                        block = 1;
                                        this.digitBlocks[1].leftJustified = true;
                                    }
                                    continue parse;
                                }
                                if (nWeight == localeSettings.m_ctThousandsSeparator.m_nWeight) {
                                    final short weightFromOffset2 = weightCursor.getWeightFromOffset(-2);
                                    if (weightFromOffset2 != formatSymbols.m_ctDigit.m_nWeight && weightFromOffset2 != formatSymbols.m_ctDigitIfNeeded.m_nWeight) {
                                        this.append('\u0012');
                                        this.append(weightCursor.getCharFromOffset(-1));
                                        continue parse;
                                    }
                                    final short nextWeightWithoutAdvance = weightCursor.getNextWeightWithoutAdvance();
                                    if (nextWeightWithoutAdvance != formatSymbols.m_ctDigit.m_nWeight && nextWeightWithoutAdvance != formatSymbols.m_ctDigitIfNeeded.m_nWeight) {
                                        // trailing separators scale the number by thousands
                                        do {
                                            this.append += 3;
                                        } while (weightCursor.clipChar(localeSettings.m_ctThousandsSeparator));
                                        continue parse;
                                    }
                                    this.digitBlocks[0].commas = true;
                                    continue parse;
                                }
                            }
                            weightCursor.backup();
                            if (numeric == 0) {
                                int offset = 0;
                                if (weightCursor.clipString(formatSymbols.m_stEnglishAMPM)) {
                                    this.append('\u000f');
                                    offset = -5;
                                }
                                else if (weightCursor.clipString(formatSymbols.m_stEnglishAP)) {
                                    this.append('\u0010');
                                    offset = -3;
                                }
                                else if (weightCursor.clipString(localeSettings.m_stAMPM)) {
                                    this.append('\u0011');
                                    offset = -localeSettings.m_stAMPM.m_chars.length;
                                }
                                if (offset != 0) {
                                    this.append((char)(-offset));
                                    while (offset < 0) {
                                        this.append(weightCursor.getCharFromOffset(offset++));
                                    }
                                    amPm = 1;
                                    if (hourFlagPos >= 0) {
                                        this.m_chars[hourFlagPos] = '\u0001';
                                    }
                                    this.hasTime = true;
                                    if (this.mode == 9 || this.mode == 3) {
                                        this.mode = 4;
                                    }
                                    if (this.mode != 4) {
                                        break parse;
                                    }
                                    continue parse;
                                }
                                boolean timeFirst = (this.hasTime && weightCursor.peekSecondWeightWithRepeat() != localeSettings.m_ctDateSeparator.m_nWeight) || weightCursor.peekSecondWeightWithRepeat() == localeSettings.m_ctTimeSeparator.m_nWeight;
                                for (int order = 0; order < 2; ++order) {
                                    token: {
                                        if (timeFirst) {
                                            if (weightCursor.clipRepeatingChar(formatSymbols.m_ctHour)) {
                                                this.append('\f');
                                                this.append((char)((weightCursor.m_nCount < 2) ? 1 : 2));
                                                hourFlagPos = this.m_nLength;
                                                this.append((char)amPm);
                                            }
                                            else if (weightCursor.clipRepeatingChar(formatSymbols.m_ctMinute)) {
                                                this.append('\r');
                                                this.append((char)((weightCursor.m_nCount < 2) ? 1 : 2));
                                            }
                                            else if (weightCursor.clipRepeatingChar(formatSymbols.m_ctSecond)) {
                                                this.append('\u000e');
                                                this.append((char)((weightCursor.m_nCount < 2) ? 1 : 2));
                                                if (weightCursor.getNextWeightWithoutAdvance() == localeSettings.m_ctDecimalSeparator.m_nWeight && weightCursor.getWeightFromOffset(1) == formatSymbols.m_ctDigit.m_nWeight) {
                                                    weightCursor.advance();
                                                    if (!weightCursor.clipRepeatingChar(formatSymbols.m_ctDigit)) {
                                                        break parse;
                                                    }
                                                    this.append = weightCursor.m_nCount;
                                                }
                                            }
                                            else if (formatSymbols.m_ctThaiHour.m_ch != '\ufffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiHour)) {
                                                this.append('#');
                                                this.append((char)((weightCursor.m_nCount < 2) ? 1 : 2));
                                                hourFlagPos = this.m_nLength;
                                                this.append((char)amPm);
                                            }
                                            else if (formatSymbols.m_ctThaiMinute.m_ch != '\u0ffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiMinute)) {
                                                this.append('$');
                                                this.append((char)((weightCursor.m_nCount < 2) ? 1 : 2));
                                            }
                                            else {
                                                if (formatSymbols.m_ctThaiSecond.m_ch == '\ufffd' || !weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiSecond)) {
                                                    break token;
                                                }
                                                this.append('%');
                                                this.append((char)((weightCursor.m_nCount < 2) ? 1 : 2));
                                                if (weightCursor.getNextWeightWithoutAdvance() == localeSettings.m_ctDecimalSeparator.m_nWeight && weightCursor.getWeightFromOffset(1) == formatSymbols.m_ctDigit.m_nWeight) {
                                                    weightCursor.advance();
                                                    if (!weightCursor.clipRepeatingChar(formatSymbols.m_ctDigit)) {
                                                        break parse;
                                                    }
                                                    this.append = weightCursor.m_nCount;
                                                }
                                            }
                                            this.hasTime = true;
                                            if (this.mode == 9 || this.mode == 3) {
                                                this.mode = 4;
                                            }
                                            if (this.mode != 4) {
                                                break parse;
                                            }
                                            continue parse;
                                        }
                                        if (weightCursor.clipRepeatingChar(formatSymbols.m_ctYear)) {
                                            this.append('\u000b');
                                            this.append((char)((weightCursor.m_nCount < 3) ? 2 : 4));
                                        }
                                        else if (weightCursor.clipRepeatingChar(formatSymbols.m_ctMonth)) {
                                            this.append('\t');
                                            this.append((char)((weightCursor.m_nCount < 5) ? weightCursor.m_nCount : 5));
                                        }
                                        else if (weightCursor.clipRepeatingChar(formatSymbols.m_ctDay)) {
                                            this.append('\n');
                                            this.append((char)((weightCursor.m_nCount < 4) ? weightCursor.m_nCount : 4));
                                        }
                                        else if (formatSymbols.m_ctEraName.m_ch != '\ufffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctEraName)) {
                                            this.append('\u001d');
                                            this.append((char)((weightCursor.m_nCount < 3) ? weightCursor.m_nCount : 3));
                                        }
                                        else if (formatSymbols.m_ctEraYear.m_ch != '\ufffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctEraYear)) {
                                            this.append('\u001e');
                                            this.append((char)((weightCursor.m_nCount < 2) ? 1 : 2));
                                        }
                                        else if (formatSymbols.m_ctFarEastDay.m_ch != '\ufffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctFarEastDay)) {
                                            this.append('\u001f');
                                            this.append((char)((weightCursor.m_nCount < 4) ? 3 : 4));
                                        }
                                        else if (formatSymbols.m_ctThaiYear.m_ch != '\ufffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiYear)) {
                                            this.append('\"');
                                            this.append((char)((weightCursor.m_nCount < 3) ? 2 : 4));
                                        }
                                        else if (formatSymbols.m_ctThaiMonth.m_ch != '\ufffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiMonth)) {
                                            this.append(' ');
                                            this.append((char)((weightCursor.m_nCount < 5) ? weightCursor.m_nCount : 5));
                                        }
                                        else if (formatSymbols.m_ctThaiDay.m_ch != '\ufffd' && weightCursor.clipRepeatingChar(formatSymbols.m_ctThaiDay)) {
                                            this.append('!');
                                            this.append((char)((weightCursor.m_nCount < 4) ? weightCursor.m_nCount : 4));
                                        }
                                        else {
                                            if (formatSymbols.m_ctBhuddistYear.m_ch == '\ufffd' || !weightCursor.clipRepeatingChar(formatSymbols.m_ctBhuddistYear)) {
                                                break token;
                                            }
                                            this.append(')');
                                            this.append((char)((weightCursor.m_nCount < 3) ? 2 : 4));
                                        }
                                        if (this.mode == 9) {
                                            this.mode = 3;
                                        }
                                        if (this.mode != 3 && this.mode != 4) {
                                            break parse;
                                        }
                                        this.hasDate = true;
                                        continue parse;
                                    }
                                    timeFirst = !timeFirst;
                                }
                            }
                            else if (weightCursor.clipString(localeSettings.m_stCurrencySymbol)) {
                                if (this.mode != 9 && !this.ensureRoom()) {
                                    break parse;
                                }
                                this.mode = 2;
                                this.append('\u0005');
                                continue parse;
                            }
                            weightCursor.advance();
                        }
                        // anything unrecognised is kept as a literal character
                        this.append('\u0012');
                        if (nWeight == 40) {
                            this.parenthesized = true;
                        }
                        this.append(weightCursor.getCharFromOffset(-1));
                        continue;
                    }
                    if ((this.mode != 6 || this.digitBlocks[2].digitCount != 0) && (pass != 0 || this.hasDate || this.hasTime)) {
                        if (this.getLength() == 0 && (this.advance || this.hasColor)) {
                            this.mode = 0;
                            this.append('\0');
                        }
                        this.append('+');
                        if (this.mode == 6 || this.mode == 7) {
                            this.append = 0;
                        }
                        if (nWeight == formatSymbols.m_ctSeparator.m_nWeight) {
                            weightCursor.backup();
                        }
                        parsed = true;
                    }
                }
                break;
            }
        }
        return parsed;
    }
    
    boolean meetsCondition(final CellValue cellValue) {
        boolean b = true;
        switch (this.condition) {
            case 5: {
                if (cellValue.m_nNumber <= this.threshold) {
                    b = false;
                    break;
                }
                break;
            }
            case 0: {
                if (cellValue.m_nNumber > this.threshold) {
                    b = false;
                    break;
                }
                break;
            }
            case 4: {
                if (cellValue.m_nNumber != this.threshold) {
                    b = false;
                    break;
                }
                break;
            }
            case 2: {
                if (cellValue.m_nNumber == this.threshold) {
                    b = false;
                    break;
                }
                break;
            }
            case 1: {
                if (cellValue.m_nNumber < this.threshold) {
                    b = false;
                    break;
                }
                break;
            }
            case 3: {
                if (cellValue.m_nNumber >= this.threshold) {
                    b = false;
                    break;
                }
                break;
            }
        }
        return b;
    }
    
    void toFormatString(final ThreadLocale threadLocale, final CharBuffer charBuffer, final LocaleSettings localeSettings) {
        final WeightCursor stringParser = threadLocale.getStringParser(this);
        final FormatSymbols formatSymbols = FormatSymbols.getFormatSymbols(threadLocale, localeSettings);
        boolean date = localeSettings.m_ctDateSeparator.m_nWeight == 47;
        final int[] remaining = new int[3];
        int digitsLeft = 0;
        for (int i = 0; i < 3; ++i) {
            digitsLeft += (remaining[i] = this.digitBlocks[i].digitCount);
        }
        if (this.hasColor) {
            charBuffer.append(formatSymbols.m_ctLBracket);
            charBuffer.append(formatSymbols.m_colors[this.colorIndex]);
            if (this.colorIndex == 8) {
                charBuffer.append(this.colorValue + 1);
            }
            charBuffer.append(formatSymbols.m_ctRBracket);
        }
        if (this.advance) {
            charBuffer.append(formatSymbols.m_ctLBracket);
            charBuffer.append(formatSymbols.m_formatOps[this.condition]);
            threadLocale.append(this.threshold, charBuffer, localeSettings.m_ctDecimalSeparator);
            charBuffer.append(formatSymbols.m_ctRBracket);
        }
        boolean bracketed = false;
        while (true) {
            if (stringParser.getNrCharsLeft() == 0) {
                threadLocale.release(stringParser);
                return;
            }
            final short code = (short)stringParser.getNextChar();
            switch (code) {
                case 0: {
                    charBuffer.append(formatSymbols.m_stGeneral);
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    char block = stringParser.getNextChar();
                    final boolean fixedDenominator = block == '\u0002' && this.appendDoubleToBuf != 0;
                    if (!fixedDenominator) {
                        charBuffer.append((code != 2) ? ((code != 3) ? formatSymbols.m_ctDigit : formatSymbols.m_ctDigitOrSpace) : formatSymbols.m_ctDigitIfNeeded);
                    }
                    if (remaining[block] == 0 && block == '\0') {
                        ++block;
                    }
                    --remaining[block];
                    if (fixedDenominator) {
                        if (remaining[block] == 0) {
                            charBuffer.append(this.appendDoubleToBuf);
                        }
                    }
                    else if (this.digitBlocks[block].commas && remaining[block] != 0 && remaining[block] % 3 == 0) {
                        charBuffer.append(localeSettings.m_ctThousandsSeparator);
                    }
                    if (--digitsLeft == 0) {
                        int scale = this.append;
                        if (this.mode == 5) {
                            scale += 2;
                        }
                        while (scale > 0) {
                            charBuffer.append(localeSettings.m_ctThousandsSeparator);
                            scale -= 3;
                        }
                    }
                    continue;
                }
                case 4: {
                    charBuffer.append(localeSettings.m_ctDecimalSeparator);
                    continue;
                }
                case 5: {
                    if (LocaleUtil.isKindOfFileLocale(localeSettings.m_lcidFormat)) {
                        charBuffer.append(formatSymbols.m_ctString);
                    }
                    charBuffer.append(localeSettings.m_stCurrencySymbol);
                    if (LocaleUtil.isKindOfFileLocale(localeSettings.m_lcidFormat)) {
                        charBuffer.append(formatSymbols.m_ctString);
                    }
                    continue;
                }
                case 6: {
                    final short flags = (short)stringParser.getNextChar();
                    charBuffer.append(((flags & 0x1) == 0x0) ? formatSymbols.m_ctScientific.m_ch : Character.toLowerCase(formatSymbols.m_ctScientific.m_ch));
                    charBuffer.append(((flags & 0x2) == 0x0) ? '-' : '+');
                    continue;
                }
                case 7: {
                    charBuffer.append(formatSymbols.m_ctPercent);
                    continue;
                }
                case 8: {
                    date = (formatSymbols.m_ctFraction.m_nWeight == 47);
                    charBuffer.append(formatSymbols.m_ctFraction);
                    continue;
                }
                case 9:
                case 10:
                case 11:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 41: {
                    date = false;
                    break;
                }
                case 12:
                case 13:
                case 26:
                case 27:
                case 35:
                case 36: {
                    break;
                }
                case 28:
                case 40: {
                    bracketed = true;
                }
                case 14:
                case 37: {
                    if (bracketed) {
                        charBuffer.append(formatSymbols.m_ctLBracket);
                    }
                    charBuffer.repeatChar((code == 37 || code == 40) ? formatSymbols.m_ctThaiSecond : formatSymbols.m_ctSecond, stringParser.getNextChar());
                    if (bracketed) {
                        charBuffer.append(formatSymbols.m_ctRBracket);
                    }
                    if (this.append != 0) {
                        charBuffer.append(localeSettings.m_ctDecimalSeparator);
                        charBuffer.repeatChar(formatSymbols.m_ctDigit, this.append);
                    }
                    bracketed = false;
                    continue;
                }
                case 15:
                case 16:
                case 17: {
                    charBuffer.append(stringParser, stringParser.getNextChar());
                    continue;
                }
                case 18: {
                    final short nextWeight = stringParser.getNextWeight();
                    boolean escape = LocaleUtil.isFullyEncodedFileLocale(localeSettings.m_lcidFormat) || LocaleUtil.isKindOfInitLocale(localeSettings.m_lcidFormat);
                    if (!escape && (nextWeight != 47 || date)) {
                        final CollationWeightTable weightTable = CollationWeightTable.getWeightTable(threadLocale, localeSettings.m_lcidFormat);
                        final CharBuffer specialChars = (!this.hasDate && !this.hasTime) ? formatSymbols.m_cbSpecialChars : formatSymbols.m_cbSpecialCharsDateTime;
                        for (int j = 0; j < specialChars.m_nLength; ++j) {
                            if (weightTable.getParseWeight(specialChars.m_chars[j]) == nextWeight) {
                                escape = true;
                                break;
                            }
                        }
                    }
                    if (escape) {
                        charBuffer.append(localeSettings.m_ctUserEscape);
                    }
                    charBuffer.append(stringParser.getCharFromOffset(-1));
                    continue;
                }
                case 19: {
                    charBuffer.append(formatSymbols.m_ctString);
                    charBuffer.append(stringParser, stringParser.getNextChar());
                    charBuffer.append(formatSymbols.m_ctString);
                    continue;
                }
                case 20: {
                    charBuffer.append(formatSymbols.m_ctText);
                    continue;
                }
                case 21: {
                    charBuffer.append(formatSymbols.m_ctFill);
                    charBuffer.append(stringParser.getNextChar());
                    continue;
                }
                case 22: {
                    charBuffer.append(formatSymbols.m_ctSkip);
                    charBuffer.append(stringParser.getNextChar());
                    continue;
                }
                case 23: {
                    charBuffer.append(localeSettings.m_ctDateSeparator);
                    continue;
                }
                case 24: {
                    charBuffer.append(localeSettings.m_ctTimeSeparator);
                    continue;
                }
                case 25: {
                    charBuffer.append(formatSymbols.m_ctLBracket);
                    charBuffer.append('$');
                    charBuffer.append(stringParser, stringParser.getNextChar());
                    final int localeId = stringParser.getNextChar() | stringParser.getNextChar() << 16;
                    if (localeId != 0) {
                        charBuffer.append('-');
                        charBuffer.appendHex(localeId);
                    }
                    charBuffer.append(formatSymbols.m_ctRBracket);
                    continue;
                }
                case 42: {
                    bracketed = true;
                    charBuffer.append(formatSymbols.m_ctThaiDigits);
                    continue;
                }
                default: {
                    threadLocale.release(stringParser);
                    return;
                }
            }
            final char count = stringParser.getNextChar();
            CharToken charToken = null;
            switch (code) {
                case 9: {
                    charToken = formatSymbols.m_ctMonth;
                    break;
                }
                case 10: {
                    charToken = formatSymbols.m_ctDay;
                    break;
                }
                case 11: {
                    charToken = formatSymbols.m_ctYear;
                    break;
                }
                case 12: {
                    charToken = formatSymbols.m_ctHour;
                    stringParser.advance();
                    break;
                }
                case 27: {
                    bracketed = true;
                }
                case 13: {
                    charToken = formatSymbols.m_ctMinute;
                    break;
                }
                case 26: {
                    bracketed = true;
                    charToken = formatSymbols.m_ctHour;
                    break;
                }
                case 29: {
                    charToken = formatSymbols.m_ctEraName;
                    break;
                }
                case 30: {
                    charToken = formatSymbols.m_ctEraYear;
                    break;
                }
                case 31: {
                    charToken = formatSymbols.m_ctFarEastDay;
                    break;
                }
                case 32: {
                    charToken = formatSymbols.m_ctThaiMonth;
                    break;
                }
                case 33: {
                    charToken = formatSymbols.m_ctThaiDay;
                    break;
                }
                case 34: {
                    charToken = formatSymbols.m_ctThaiYear;
                    break;
                }
                case 35: {
                    charToken = formatSymbols.m_ctThaiHour;
                    stringParser.advance();
                    break;
                }
                case 39: {
                    bracketed = true;
                }
                case 36: {
                    charToken = formatSymbols.m_ctThaiMinute;
                    break;
                }
                case 38: {
                    bracketed = true;
                    charToken = formatSymbols.m_ctThaiHour;
                    break;
                }
                case 41: {
                    charToken = formatSymbols.m_ctBhuddistYear;
                    break;
                }
                default: {
                    break;
                }
            }
            if (bracketed) {
                charBuffer.append(formatSymbols.m_ctLBracket);
            }
            charBuffer.repeatChar(charToken, count);
            if (bracketed) {
                charBuffer.append(formatSymbols.m_ctRBracket);
            }
            bracketed = false;
        }
    }
    
    boolean format(final ThreadLocale threadLocale, final CellValue cellValue, final ValueFormat valueFormat, final TextSink textSink) {
        final ExtendedLocaleInfo extendedLocaleInfo = threadLocale.getExtendedLocaleInfo();
        final FormatSymbols formatSymbols = FormatSymbols.getFormatSymbols(threadLocale, extendedLocaleInfo);
        final CharToken decimalSeparator = extendedLocaleInfo.m_ctDecimalSeparator;
        final NumberFormatter collator = threadLocale.collator;
        final DateTimeValue scratchDateTime = threadLocale.scratchDateTime;
        final DigitStream[] formatters = threadLocale.formatters;
        boolean negative = false;
        boolean zeroFraction = false;
        final WeightCursor stringParser = threadLocale.getStringParser(this);
        textSink.clear();
        if (this.hasColor) {
            textSink.m_bIsColorIndex = true;
            switch (this.colorIndex) {
                case 0: {
                    textSink.m_iColor = 4;
                    break;
                }
                case 1: {
                    textSink.m_iColor = 64;
                    break;
                }
                case 2: {
                    textSink.m_iColor = 69;
                    break;
                }
                case 3: {
                    textSink.m_iColor = 7;
                    break;
                }
                case 4: {
                    textSink.m_iColor = 70;
                    break;
                }
                case 5: {
                    textSink.m_iColor = 6;
                    break;
                }
                case 6: {
                    textSink.m_iColor = 5;
                    break;
                }
                case 7: {
                    textSink.m_iColor = 68;
                    break;
                }
                case 8: {
                    textSink.m_iColor = this.colorValue + 8;
                    break;
                }
                default: {
                    textSink.m_bIsColorIndex = false;
                    break;
                }
            }
        }
        if (this.mode == 3 || this.mode == 4) {
            boolean converted;
            if (this.hasDate) {
                if (this.hasTime) {
                    converted = scratchDateTime.numberToDateTime(extendedLocaleInfo, cellValue.m_nNumber, this.append);
                }
                else {
                    converted = scratchDateTime.numberToDate(extendedLocaleInfo, cellValue.m_nNumber, this.append);
                }
            }
            else {
                converted = scratchDateTime.numberToTime(cellValue.m_nNumber, this.append);
            }
            if (!converted) {
                textSink.repeatChar('#', 255);
                threadLocale.release(stringParser);
                return false;
            }
        }
        else if (this.mode != 8 && (this.mode != 0 || cellValue.isNumber()) && this.mode != 0) {
            double number = cellValue.m_nNumber;
            if (this.append != 0) {
                number = DoubleMath.pow10(number, -this.append);
            }
            for (int i = 0; i < 3; ++i) {
                formatters[i].m_nDigitsWanted = this.digitBlocks[i].digitCount;
                formatters[i].m_bLeftJustified = this.digitBlocks[i].leftJustified;
                formatters[i].m_bCommas = this.digitBlocks[i].commas;
                formatters[i].clear();
            }
            if (this.mode == 7) {
                collator.doubleToDigits(number, formatters[0].m_nDigitsWanted + formatters[1].m_nDigitsWanted, 0, true, formatters[0].m_nDigitsWanted);
                negative = collator.negative;
                formatters[0].init(collator.firstDigits);
                formatters[1].init(collator.secondDigits);
                formatters[2].init(collator.thirdDigits);
            }
            else if (this.mode == 6) {
                collator.splitNumber(number, this.digitBlocks[0].digitCount, this.digitBlocks[2].digitCount, this.appendDoubleToBuf);
                negative = collator.negative;
                if (formatters[0].m_nDigitsWanted != 0 && (collator.firstValue != 0.0 || collator.secondValue == 0.0)) {
                    threadLocale.init(collator.firstValue, collator.firstDigits, extendedLocaleInfo.m_ctDecimalSeparator);
                    formatters[0].init(collator.firstDigits);
                }
                if (collator.secondValue == 0.0 && formatters[2].m_bLeftJustified && !formatters[0].atEnd()) {
                    zeroFraction = true;
                    if (formatters[0].atEnd()) {
                        negative = false;
                    }
                }
                if (!zeroFraction) {
                    threadLocale.init(collator.secondValue, collator.secondDigits, decimalSeparator);
                    formatters[1].init(collator.secondDigits);
                    threadLocale.init(collator.thirdValue, collator.thirdDigits, decimalSeparator);
                    formatters[2].init(collator.thirdDigits);
                }
            }
            else {
                collator.doubleToDigits(number, formatters[1].m_nDigitsWanted, -1, true, 0);
                negative = collator.negative;
                formatters[0].init(collator.firstDigits);
                formatters[1].init(collator.secondDigits);
                formatters[2].init(collator.thirdDigits);
            }
        }
        if (negative && (this.condition != 3 || this.threshold != 0.0)) {
            textSink.append('-');
        }
        boolean convertDigits = false;
        while (true) {
            final short code = (short)stringParser.getNextChar();
            switch (code) {
                case 0: {
                    if (!cellValue.isNumber()) {
                        cellValue.appendValue(textSink, threadLocale, extendedLocaleInfo);
                        continue;
                    }
                    final int start = textSink.m_nLength;
                    textSink.m_nGeneralValue = cellValue.m_nNumber;
                    if (textSink.m_nGeneralValue < 0.0) {
                        textSink.m_nGeneralValue = -textSink.m_nGeneralValue;
                        if (this.condition != 3 || this.threshold != 0.0) {
                            textSink.append('-');
                        }
                    }
                    textSink.m_bIsGeneral = true;
                    textSink.m_nGeneralPrecision = 11;
                    textSink.m_nGeneralStart = textSink.m_nLength;
                    collator.doubleToDigits(textSink.m_nGeneralValue, 11, 11, true, 0);
                    collator.append(textSink, extendedLocaleInfo.m_ctDecimalSeparator);
                    textSink.m_nGeneralEnd = textSink.m_nLength;
                    if (convertDigits) {
                        textSink.convertDigits(start, '\u0e50');
                    }
                    continue;
                }
                case 1:
                case 2:
                case 3: {
                    final char block = stringParser.getNextChar();
                    final DigitStream digits = formatters[block];
                    int charsLeft = digits.getNrCharsLeft();
                    while (charsLeft > digits.m_nDigitsWanted) {
                        textSink.append(digits.getNextChar());
                        --charsLeft;
                        if (digits.m_bCommas && charsLeft > 0 && charsLeft % 3 == 0) {
                            textSink.append(extendedLocaleInfo.m_ctThousandsSeparator);
                        }
                    }
                    char c = '\0';
                    if ((!digits.m_bLeftJustified && (this.mode != 6 || block != '\u0002' || code != 3)) ? charsLeft == digits.m_nDigitsWanted : charsLeft > 0) {
                        c = digits.getNextChar();
                    }
                    else if (code != 1 && (block != '\0' || this.mode != 6 || !zeroFraction)) {
                        if (code == 3) {
                            c = ' ';
                        }
                    }
                    else {
                        c = '0';
                    }
                    if (c != '\0') {
                        if (c == ' ') {
                            textSink.addSpaceChar('0', textSink.m_nLength);
                        }
                        else {
                            textSink.append(c);
                        }
                        final int charsLeftAfter = digits.getNrCharsLeft();
                        if (digits.m_bCommas && charsLeftAfter > 0 && charsLeftAfter % 3 == 0) {
                            textSink.append(extendedLocaleInfo.m_ctThousandsSeparator);
                        }
                    }
                    --digits.m_nDigitsWanted;
                    continue;
                }
                case 4: {
                    final DigitStream digits = formatters[0];
                    for (int charsLeft = digits.getNrCharsLeft(); charsLeft > 0; --charsLeft) {
                        textSink.append(digits.getNextChar());
                    }
                    textSink.append(extendedLocaleInfo.m_ctDecimalSeparator);
                    continue;
                }
                case 5: {
                    textSink.append(extendedLocaleInfo.m_stCurrencySymbol);
                    continue;
                }
                case 6: {
                    final char flags = stringParser.getNextChar();
                    textSink.append(((flags & '\u0001') == 0x0) ? formatSymbols.m_ctScientific.m_ch : Character.toLowerCase(formatSymbols.m_ctScientific.m_ch));
                    if (collator.exponentNegative) {
                        textSink.append('-');
                        continue;
                    }
                    if ((flags & '\u0002') != 0x0) {
                        textSink.append('+');
                    }
                    continue;
                }
                case 7: {
                    textSink.append(formatSymbols.m_ctPercent);
                    continue;
                }
                case 8: {
                    if (zeroFraction) {
                        textSink.addSpaceChar(formatSymbols.m_ctFraction, textSink.m_nLength);
                        continue;
                    }
                    textSink.append(formatSymbols.m_ctFraction);
                    continue;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 41: {
                    break;
                }
                case 15:
                case 16:
                case 17: {
                    // AM/PM text: the part before or after the slash, depending on the hour
                    final char length = stringParser.getNextChar();
                    int from = 0;
                    int to = 0;
                    int pos = 0;
                    while (pos < length) {
                        if (stringParser.getWeightFromOffset(pos) != 47) {
                            ++pos;
                            continue;
                        }
                        if (scratchDateTime.m_nHour < 12) {
                            to = pos;
                        }
                        else {
                            from = pos + 1;
                            to = length;
                        }
                        break;
                    }
                    while (from < to) {
                        textSink.append(stringParser.getCharFromOffset(from++));
                    }
                    stringParser.skip(length);
                    continue;
                }
                case 18: {
                    textSink.append(stringParser.getNextChar());
                    continue;
                }
                case 19: {
                    textSink.append(stringParser, stringParser.getNextChar());
                    continue;
                }
                case 20: {
                    cellValue.appendValue(textSink, threadLocale, extendedLocaleInfo);
                    continue;
                }
                case 21: {
                    textSink.m_nFillPos = textSink.m_nLength;
                    textSink.m_cFillChar = stringParser.getNextChar();
                    continue;
                }
                case 22: {
                    textSink.addSpaceChar(stringParser.getNextChar(), textSink.m_nLength);
                    continue;
                }
                case 23: {
                    textSink.append(extendedLocaleInfo.m_ctDateSeparator);
                    continue;
                }
                case 24: {
                    textSink.append(extendedLocaleInfo.m_ctTimeSeparator);
                    continue;
                }
                case 25: {
                    textSink.append(stringParser, stringParser.getNextChar());
                    stringParser.advance();
                    stringParser.advance();
                    continue;
                }
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40: {
                    break;
                }
                case 42: {
                    convertDigits = true;
                    for (int j = 0; j < formatters.length; ++j) {
                        formatters[j].convertDigits('\u0e50');
                    }
                    continue;
                }
                default: {
                    threadLocale.release(stringParser);
                    return true;
                }
            }
            char width = stringParser.getNextChar();
            int value = 0;
            switch (code) {
                case 9: {
                    switch (width) {
                        case '\u0001':
                        case '\u0002': {
                            value = scratchDateTime.m_nMonth;
                            break;
                        }
                        case '\u0003': {
                            textSink.append(extendedLocaleInfo.getShortMonthName(scratchDateTime.m_nMonth));
                            continue;
                        }
                        case '\u0004': {
                            textSink.append(extendedLocaleInfo.getLongMonthName(scratchDateTime.m_nMonth));
                            continue;
                        }
                        default: {
                            textSink.append(extendedLocaleInfo.getLongMonthName(scratchDateTime.m_nMonth), 0, 1);
                            continue;
                        }
                    }
                    break;
                }
                case 10: {
                    switch (width) {
                        case '\u0001':
                        case '\u0002': {
                            value = scratchDateTime.m_nDay;
                            break;
                        }
                        case '\u0003': {
                            textSink.append(extendedLocaleInfo.getShortDayName(scratchDateTime.m_nWeekday));
                            continue;
                        }
                        default: {
                            textSink.append(extendedLocaleInfo.getLongDayName(scratchDateTime.m_nWeekday));
                            continue;
                        }
                    }
                    break;
                }
                case 11: {
                    if (textSink.m_bAllYearsYYYY) {
                        width = '\u0004';
                    }
                    value = (width < '\u0003') ? (scratchDateTime.m_nYear % 100) : scratchDateTime.m_nYear;
                    break;
                }
                case 12: {
                    value = (stringParser.getNextChar() == '\0') ? scratchDateTime.m_nHour : scratchDateTime.m_n12Hour;
                    break;
                }
                case 13: {
                    value = scratchDateTime.m_nMinute;
                    break;
                }
                case 14:
                case 28: {
                    if (code == 28) {
                        final int start = textSink.m_nLength;
                        collator.appendDoubleToBuf(scratchDateTime.getTotalSeconds(), textSink, decimalSeparator);
                        while (textSink.m_nLength - start < width) {
                            textSink.insert('0', start);
                        }
                    }
                    else {
                        textSink.appendZeroFill(scratchDateTime.m_nSecond, width);
                    }
                    if (this.append != 0) {
                        textSink.append(extendedLocaleInfo.m_ctDecimalSeparator);
                        textSink.appendZeroFill(scratchDateTime.m_nMilliSecond, this.append);
                    }
                    continue;
                }
                case 27: {
                    value = scratchDateTime.getTotalMinutes();
                    break;
                }
                case 29: {
                    switch (width) {
                        case '\u0001': {
                            textSink.append(scratchDateTime.m_strShortEraName);
                            break;
                        }
                        case '\u0002': {
                            textSink.append(scratchDateTime.m_strMediumEraName);
                            break;
                        }
                        default: {
                            textSink.append(scratchDateTime.m_strLongEraName);
                            break;
                        }
                    }
                    break;
                }
                case 30: {
                    if (scratchDateTime.m_nYear == 1912 && extendedLocaleInfo.m_eDateTimeType == 6) {
                        textSink.append('\u5143');
                        continue;
                    }
                    value = scratchDateTime.m_nEraYear;
                    break;
                }
                case 31: {
                    switch (width) {
                        case '\u0003': {
                            textSink.append(extendedLocaleInfo.getAltShortDayName(scratchDateTime.m_nWeekday));
                            break;
                        }
                        default: {
                            textSink.append(extendedLocaleInfo.getAltLongDayName(scratchDateTime.m_nWeekday));
                            break;
                        }
                    }
                    break;
                }
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41: {
                    break;
                }
                default: {
                    value = scratchDateTime.getTotalHours();
                    break;
                }
            }
            textSink.appendZeroFill(value, width);
        }
    }
    
    void roundToPrecision(final ThreadLocale threadLocale, final CellValue cellValue) {
        final double number = cellValue.m_nNumber;
        if (number != 0.0) {
            final NumberFormatter collator = threadLocale.collator;
            int firstDigit = this.append;
            int digits;
            switch (this.mode) {
                case 0: {
                    digits = 15;
                    firstDigit = DoubleMath.firstDigit(DoubleMath.fabs(number));
                    break;
                }
                case 1:
                case 2:
                case 5: {
                    digits = this.digitBlocks[1].digitCount;
                    break;
                }
                case 6: {
                    collator.splitNumber(number, this.digitBlocks[0].digitCount, this.digitBlocks[2].digitCount, this.appendDoubleToBuf);
                    final double value = collator.firstValue + collator.secondValue / collator.thirdValue;
                    if (collator.negative) {
                        final double negated = -value;
                    }
                    return;
                }
                case 7: {
                    digits = this.digitBlocks[0].digitCount + this.digitBlocks[1].digitCount;
                    firstDigit = DoubleMath.firstDigit(DoubleMath.fabs(number));
                    break;
                }
                default: {
                    return;
                }
            }
            cellValue.m_nNumber = DoubleMath.round(number, digits - firstDigit);
        }
    }
    
    int getDigitCount() {
        switch (this.mode) {
            case 1:
            case 2:
            case 5: {
                return this.digitBlocks[1].digitCount;
            }
            case 7: {
                return this.digitBlocks[0].digitCount + this.digitBlocks[1].digitCount;
            }
            default: {
                return 0;
            }
        }
    }
    
    boolean ensureRoom() {
        return this.mode == 1 || this.mode == 2 || this.mode == 5 || this.mode == 7 || this.mode == 6;
    }
}
