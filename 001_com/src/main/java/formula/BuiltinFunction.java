/*
 * Evaluates a set of built-in spreadsheet functions. Each instance pairs a function id with an
 * opcode, and the opcode picks a branch in one of two evaluate methods: a fixed-argument one that
 * works on avalue[i] or pops operands from the evaluator's value stack, and a variable-argument
 * one that reads argCount arguments. Most branches write their result, or a numeric error code,
 * into the first argument's CalcValue in place. The mode-driven aggregation runs aggregateArgs,
 * which feeds accumulateArea and accumulateValue into running totals held in the evaluator's
 * scratch fields. storeAggregateResult then turns those totals into the answer, so the totals must
 * not be touched between the two steps.
 */
package formula;

import pivot.PivotRangeImpl;

import com.mirafen.ss.Book;
import com.mirafen.ss.CellArray;
import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.Helpers;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.Cell;
import com.mirafen.util.CollationWeightTable;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.DateTimeValue;
import com.mirafen.util.FoldingCharReader;

/**
 * One class serves many function ids; the same opcode means different work in the two evaluate
 * overloads, for example opcode 1 converts to radians in the fixed form and builds a Roman numeral
 * in the variable form.
 */
class BuiltinFunction extends SheetFunction {

    /**
     * Branch selector read by both evaluate methods; several ids share a value, such as 0x156 and
     * 0x162, which both carry 1.
     */
    byte opcode;

    /**
     * Builds one instance per supported id with its opcode and write flags; none of the new
     * objects is kept in a local variable here, so anything that keeps them depends on the
     * SheetFunction(short) constructor.
     */
    BuiltinFunction() {
        new BuiltinFunction((short) 0x151, (byte) 0x00).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x156, (byte) 0x01).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x157, (byte) 0x02).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x4B, (byte) 0x03).writeFlags = 0x1020;

        // Two ids, 0x166 and 0x167, get write flags 0x1030 plus delete flags 0x10 instead of the
        // plain 0x1020 the others get, so a local is needed to set both fields.
        BuiltinFunction builtinfunction = new BuiltinFunction((short) 0x166, (byte) 0x0a);
        builtinfunction.writeFlags = 0x1030;
        builtinfunction.writeDeleteFlags = 0x10;

        new BuiltinFunction((short) 0x7D, (byte) 0x05).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x15B, (byte) 0x04).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xF4, (byte) 0x05).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x158, (byte) 0x00).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x162, (byte) 0x01).writeFlags = 0x1020;

        builtinfunction = new BuiltinFunction((short) 0x167, (byte) 0x02);
        builtinfunction.writeFlags = 0x1030;
        builtinfunction.writeDeleteFlags = 0x10;

        new BuiltinFunction((short) 0xE4, (byte) 0x03).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x10B, (byte) 0x04).writeFlags = 0x1020;
        new BuiltinFunction((short) 0x15F, (byte) 0x06).writeFlags = 0x1020;

        new BuiltinFunction((short) 0xCD, (byte) 0x06).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xCE, (byte) 0x07).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xCF, (byte) 0x07).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xD0, (byte) 0x08).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xD1, (byte) 0x09).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xD2, (byte) 0x08).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xD3, (byte) 0x09).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xD6, (byte) 0x0a).writeFlags = 0x1020;
        new BuiltinFunction((short) 0xD7, (byte) 0x0b).writeFlags = 0x1020;
    }

    /**
     * Stores the branch selector after passing the id to SheetFunction.
     */
    BuiltinFunction(short id, byte b) {
        super(id);
        opcode = b;
    }

    /**
     * Fixed-argument evaluation: some branches work on avalue[i], others pull their operands from
     * the evaluator's stack through getText, getCurVal and getPreDecVal. Opcodes that reach
     * default, or a null getText, leave the values untouched.
     */
    @Override
    public void evaluate(FormulaEvaluator e, CalcValue avalue[], int i) {
        switch (opcode) {
            case 0:
                e.power();
                return;

            // Angle conversion happens in place, and only after checkNumber succeeds; on failure
            // the slot keeps whatever checkNumber left in it.
            case 2:
                if (avalue[i].checkNumber(e)) {
                    avalue[i].m_nNumber = toDegrees(avalue[i].m_nNumber);
                }
                return;
            case 1:
                if (avalue[i].checkNumber(e)) {
                    avalue[i].m_nNumber = toRadians(avalue[i].m_nNumber);
                }
                return;

            // Counts the areas in a reference: the region is copied into the shared e.regionBuf, a
            // non-region keeps an existing error or gets error 3, and a region with zero areas
            // gives error 1.
            case 3: {
                CalcValue value = avalue[i];
                if (!value.getRegion(e.regionBuf)) {
                    if (!value.isError()) {
                        value.setError((short) 3);
                    }
                    return;
                }
                if (e.regionBuf.getAreaCount() > 0) {
                    value.setValue(e.regionBuf.getAreaCount());
                    return;
                }
                value.setError((short) 1);
                return;
            }
            // Counts the cells of a range that the count function does not count: cellCount is the
            // width times the height, taken before enumerateNumberArgs, because afterwards the
            // same slot holds the count. A 3 by 4 range with 5 counted cells gives 12 - 5 = 7.
            case 4: {
                CalcValue range = avalue[i];
                if (!range.checkRange()) {
                    return;
                }
                double cellCount = range.getColCount() * range.getRowCount();
                e.enumerateNumberArgs(e.m_calcEngine.countFunction, 1, i, true);
                // cells in the range minus the counted ones
                if (range.isNumber()) {
                    range.m_nNumber = cellCount - range.m_nNumber;
                    return;
                }
                return;
            }
            // Rebuilds the text character by character through FoldingCharReader in mode 2;
            // getNextChar returning 0 ends the loop, so a 0 character inside the text also stops
            // the copy.
            case 11: {
                CalcValue text = e.getText();
                if (text == null) {
                    break;
                }
                CharBuffer buffer = new CharBuffer();
                FoldingCharReader reader = new FoldingCharReader(text.getText().toString(), (short) 2);
                char c;
                while ((c = reader.getNextChar()) != 0) {
                    buffer.append(c);
                }
                text.setValue(buffer);
                reader.clear();
                return;
            }
            // Same copy loop as the branch above, but the reader is built with mode 1.
            case 10: {
                CalcValue text = e.getText();
                if (text == null) {
                    break;
                }
                CharBuffer buffer = new CharBuffer();
                FoldingCharReader reader = new FoldingCharReader(text.getText().toString(), (short) 1);
                char c;
                while ((c = reader.getNextChar()) != 0) {
                    buffer.append(c);
                }
                text.setValue(buffer);
                reader.clear();
                return;
            }
            // Replaces the text with its length in characters; a null getText leaves the stack
            // unchanged.
            case 9: {
                CalcValue text;
                if ((text = e.getText()) != null) {
                    text.setValue(text.m_text.getLength());
                }
                return;
            }
            // Looks the keyword up case-insensitively in infoKeywords; the scan stops at the first
            // match, so index 31 means no match.
            case 5: {
                CalcValue value = avalue[i];
                if (!value.checkText(e)) {
                    value.setError((short) 3);
                    return;
                }
                CharBuffer keyword = value.m_text;
                int index;
                for (index = 0; index < 0x1f && !BuiltinFunction.infoKeywords[index].equalsIgnoreCase(keyword); index++) {
                }
                // Only osreturncode, osversion, directory, system, recalc and release give a
                // value; every other keyword in the table is recognised but answers error 7.
                switch (index) {
                    case 16:
                        value.setValue(0.0D);
                        break;

                    case 17:
                        readSystemProperty(value, "os.version");
                        break;

                    case 6:
                        readSystemProperty(value, "user.dir");
                        break;

                    case 26:
                        readSystemProperty(value, "os.name");
                        break;

                    case 18:
                        // The recalc keyword reports the book's recalculation setting as the text
                        // Automatic or Manual.
                        value.setValueWithoutException(e.m_book.isAutoRecalc() ? "Automatic" : "Manual");
                        break;

                    case 19:
                        // The release keyword always answers this fixed text.
                        value.setValueWithoutException("2.2.8");
                        break;

                    case 31:
                        // keyword not found
                        value.setError((short) 3);
                        break;

                    default:
                        value.setError((short) 7);
                        break;
                }
                return;
            }
            // Date difference: the first two slots must be numbers and the third a unit text,
            // otherwise error 3 is propagated.
            case 6: {
                if (!e.checkNumberPair(i) || !avalue[i + 2].checkText(e)) {
                    e.propagateError(3);
                    return;
                }
                CalcValue value = avalue[i];
                int startSerial = (int) value.m_nNumber;
                int endSerial = (int) avalue[i + 1].m_nNumber;
                CharBuffer unit = avalue[i + 2].m_text;
                // The two DateTimeValue objects are scratch buffers owned by the evaluator and are
                // overwritten here, so the branch does not reenter itself.
                DateTimeValue start = e.rangeBuffer;
                DateTimeValue end = e.dateBuffer;
                // Both serials must convert to dates and the end must not be before the start;
                // otherwise the result is error 6.
                if (start.numberToDate(startSerial, 0) && end.numberToDate(endSerial, 0) && endSerial >= startSerial) {
                    int unitIndex;
                    // The unit is matched case-insensitively against dateDifUnits, and index 6
                    // means no match, which yields error 6.
                    for (unitIndex = 0; unitIndex < 6 && !BuiltinFunction.dateDifUnits[unitIndex].equalsIgnoreCase(unit); unitIndex++) {
                    }
                    switch (unitIndex) {
                        case 0:
                            // Whole years: the year difference, minus 1 when the end month and day
                            // fall before the start month and day. Start month 5 day 10 and end
                            // month 5 day 9 two years later give 2 - 1 = 1.
                            value.setValue((end.m_nYear - start.m_nYear) - (end.m_nMonth >= start.m_nMonth ? end.m_nMonth == start.m_nMonth ? end.m_nDay >= start.m_nDay ? 0 : 1 : 0 : 1));
                            break;

                        case 1:
                            // Whole months: 12 times the year difference plus the month
                            // difference, minus 1 if the end day is before the start day. Start
                            // month 1 day 31 and end month 3 day 1 of the same year give 2 - 1 =
                            // 1.
                            value.setValue(12 * (end.m_nYear - start.m_nYear) + (end.m_nMonth - start.m_nMonth) - (end.m_nDay >= start.m_nDay ? 0 : 1));
                            break;

                        case 4:
                            // Months ignoring years: 12 is added when the end month is not after
                            // the start month. Start month 11 day 5 and end month 2 day 10 give 2
                            // - 11 + 12 = 3. The same month with a later day gives 12, which the
                            // next check turns into 0.
                            int months = (end.m_nMonth - start.m_nMonth) + (end.m_nMonth <= start.m_nMonth ? 12 : 0) - (end.m_nDay >= start.m_nDay ? 0 : 1);
                            if (months == 12) {
                                months = 0;
                            }
                            value.setValue(months);
                            break;

                        case 5:
                            // Days ignoring years, taken from day-of-year numbers; when the end
                            // day-of-year is not smaller, a leap day in only one of the two years
                            // is taken out so that dates after February line up.
                            int startDay = start.getDayOfYear();
                            int endDay = end.getDayOfYear();
                            if (endDay >= startDay) {
                                if (DateTimeValue.isLeapYear(start.m_nYear) && !DateTimeValue.isLeapYear(end.m_nYear) && end.m_nMonth > 2) {
                                    startDay--;
                                }
                                if (!DateTimeValue.isLeapYear(start.m_nYear) && DateTimeValue.isLeapYear(end.m_nYear) && end.m_nMonth >= 3) {
                                    endDay--;
                                }
                                value.setValue(endDay - startDay);
                            } else {
                                // When the end day-of-year is smaller, the end wrapped into the
                                // next year, so a year of 365 days, or 366 if the start year is a
                                // leap year, is added.
                                int daysInYear = 365;
                                if (DateTimeValue.isLeapYear(start.m_nYear)) {
                                    daysInYear = 366;
                                }
                                value.setValue((endDay + daysInYear) - startDay);
                            }
                            break;

                        case 2:
                            // Plain day count: the difference of the two integer serials.
                            value.setValue(endSerial - startSerial);
                            break;

                        case 3:
                            // Days ignoring months and years: when the end day is smaller, the
                            // length of the month before the end month is added. Start day 25 and
                            // end day 5 after a 30-day month give 5 + 30 - 25 = 10.
                            short firstDay = start.m_nDay;
                            short lastDay = end.m_nDay;
                            if (lastDay >= firstDay) {
                                value.setValue(lastDay - firstDay);
                            } else {
                                // January's previous month becomes 12, looked up with the end
                                // date's year.
                                int previousMonth = end.m_nMonth - 1;
                                if (previousMonth == 0) {
                                    previousMonth = 12;
                                }
                                int daysInMonth = DateTimeValue.getDaysInMonth(previousMonth, end.m_nYear);
                                value.setValue((lastDay + daysInMonth) - firstDay);
                            }
                            break;

                        case 6:
                            value.setError((short) 6);
                            break;
                    }
                    return;
                }
                value.setError((short) 6);
                return;
            }
            // Substring: operands are popped in reverse order, so the length is on top, then the
            // 1-based start, then the text.
            case 8: {
                CalcValue length = e.getCurVal();
                CalcValue start = e.getPreDecVal();
                CalcValue text = e.getPreDecVal();
                if (text.checkText(e) && start.checkWord(e) && length.checkWord(e)) {
                    // The 1-based start becomes a 0-based index, so a start of 0 or less gives
                    // error 3; mid then changes the text buffer in place.
                    int startIndex = (int) start.m_nNumber - 1;
                    int count = (int) length.m_nNumber;
                    if (startIndex < 0) {
                        text.setError((short) 3);
                        return;
                    }
                    text.m_text.mid(startIndex, count);
                    return;
                }
                e.propagateError(3);
                return;
            }
            // Text replacement: four operands popped in reverse order, so the replacement text is
            // on top and the original text is deepest.
            case 7: {
                CalcValue newText = e.getCurVal();
                CalcValue length = e.getPreDecVal();
                CalcValue start = e.getPreDecVal();
                CalcValue oldText = e.getPreDecVal();
                if (oldText.checkText(e) && start.checkWord(e) && length.checkWord(e) && newText.checkText(e)) {
                    int startPos = (int) start.m_nNumber;
                    int count = (int) length.m_nNumber;
                    // The start position is 1-based, so 0 is rejected with error 3; replace then
                    // swaps count characters from startPos - 1 with the new text, in place.
                    if (startPos == 0) {
                        oldText.setError((short) 3);
                        return;
                    } else {
                        oldText.m_text.replace(startPos - 1, count, newText.m_text);
                        return;
                    }
                }
                e.propagateError(4);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Variable-argument evaluation: argCount is the number of arguments actually given. Some
     * branches index from avalue[i] and others from firstArg.
     */
    @Override
    public void evaluate(FormulaEvaluator e, CalcValue avalue[], int i, int argCount) {
        // firstArg is e.m_val.m_nVal minus argCount - 1, which makes it the index of the first
        // argument when m_nVal indexes the last one; three arguments ending at index 9 give 7.
        int firstArg = e.m_val.m_nVal - (argCount - 1);
        switch (opcode) {
            // Pivot-table lookup with two call forms: a reference followed by one field name, or a
            // data field name, the pivot range, and then field and item pairs.
            case 10: {
                CalcValue value = avalue[i];
                // Two-argument form: the referenced cell and the field text are handed to
                // findBodyEntry on the pivot range that covers the reference.
                if (argCount == 2 && value.isRef()) {
                    CalcValue field = avalue[i + 1];
                    if (value.checkRange() && field.checkText(e)) {
                        Sheet sheet = e.m_book.getSheet(e.m_calcCell.m_sheet.getSheetNumber());
                        value.getArea(e.areaBuf);
                        PivotRangeImpl pivotRange = sheet.getPivotRange(e.areaBuf);
                        if (pivotRange != null && field.isText()) {
                            CellValue entry = pivotRange.findBodyEntry(field.m_text, value);
                            if (entry == null) {
                                value.setError((short) 4);
                                break;
                            }
                            // A found but empty body entry answers 0 rather than an empty value; a
                            // missing entry answers error 4.
                            if (entry.isEmpty()) {
                                value.setValue(0.0D);
                                break;
                            }
                            value.copy(entry);
                            break;
                        }
                        value.setError((short) 4);
                        return;
                    }
                    e.propagateErrors(argCount, firstArg);
                    break;
                }
                // Pair buffers are created once per evaluator with 30 slots and reused; only the
                // first pairCount slots are read by findBodyEntry.
                if (e.charBuffers == null) {
                    e.charBuffers = new CharBuffer[30];
                }
                if (e.dsBuffers == null) {
                    e.dsBuffers = new CalcValue[30];
                }
                CalcValue range = avalue[i + 1];
                if (value.checkText(e) && range.checkRange()) {
                    Sheet sheet = e.m_book.getSheet(e.m_calcCell.m_sheet.getSheetNumber());
                    range.getArea(e.areaBuf);
                    PivotRangeImpl pivotRange = sheet.getPivotRange(e.areaBuf);
                    // Arguments after the first two come in field and item pairs, so argCount must
                    // be even and at most 14 pairs are allowed; argCount 6 gives 2 pairs, and
                    // argCount 5 gives error 4.
                    int pairCount = (argCount - 2) / 2;
                    CharBuffer dataField = value.m_text;
                    if (pivotRange == null || pairCount > 14 || (argCount & 1) != 0) {
                        value.setError((short) 4);
                        return;
                    }
                    for (int pair = 0; pair < pairCount; pair++) {
                        CalcValue fieldName = avalue[i + 2 + 2 * pair];
                        CalcValue item = avalue[i + 3 + 2 * pair];
                        if (!fieldName.checkText(e)) {
                            value.setError((short) 4);
                            return;
                        }
                        // The item may be any value; checkValue normalises it before it is stored
                        // as a criterion next to its field name.
                        item.checkValue(e);
                        e.charBuffers[pair] = fieldName.m_text;
                        e.dsBuffers[pair] = item;
                    }

                    CellValue entry = pivotRange.findBodyEntry(pairCount, dataField, e.charBuffers,
                            e.dsBuffers);
                    if (entry == null) {
                        value.setError((short) 4);
                        break;
                    }
                    if (entry.isEmpty()) {
                        value.setValue(0.0D);
                        break;
                    }
                    value.copy(entry);
                    break;
                }
                e.propagateErrors(argCount, firstArg);
                return;
            }
            // Mode-driven aggregate: the first argument is a mode from 1 to 11, and any other
            // number gives error 3.
            case 0: {
                CalcValue value = avalue[i];
                if (!value.checkNumber(e)) {
                    return;
                }
                int mode = (int) value.m_nNumber;
                if (mode < 1 || mode > 11) {
                    value.setError((short) 3);
                    return;
                }
                // The remaining argCount - 1 arguments start at the next value in the chain; the
                // result is built there by aggregateArgs and then copied back into the first slot.
                CalcValue next = value.getNext();
                aggregateArgs(e, mode, argCount - 1, next);
                value.copy(next);
                return;
            }
            case 4:
                avalue[i].setError((short) 7);
                return;
            // Sum of products: every argument must be a read/write array, or the result is error
            // 3.
            case 3: {
                CalcValue result = avalue[i];
                int k;
                for (k = 0; k < argCount; k++) {
                    if (!avalue[i + k].checkRWArray()) {
                        result.setError((short) 3);
                        return;
                    }
                }

                // The first array is used as the accumulator and is overwritten cell by cell, so
                // its original contents are lost after this branch.
                CellValueArray array = result.m_rwArray;
                int rowCount = array.getRowCount();
                int colCount = array.getColCount();
                // Every later array must have exactly the first array's row and column counts. A
                // cell keeps the product when the matching cell of the other array is a number
                // and, on row 1, when the accumulator cell is a number too; otherwise it is set to
                // 0.
                for (int arg = 1; arg < argCount; arg++) {
                    CellValueArray other = avalue[i + arg].m_rwArray;
                    if (other.getRowCount() != rowCount || other.getColCount() != colCount) {
                        result.setError((short) 3);
                        return;
                    }
                    for (int row = 0; row < rowCount; row++) {
                        CellValue cells[] = array.getRow(row);
                        CellValue otherCells[] = other.getRow(row);
                        for (int col = 0; col < colCount; col++) {
                            if ((row != 1 || cells[col].isNumber()) && otherCells[col].isNumber()) {
                                cells[col].m_nNumber *= otherCells[col].m_nNumber;
                            } else
                                cells[col].setValue(0.0D);
                        }

                    }

                }

                // Only numeric cells of the accumulator are added. For {1,2} and {3,4} the
                // accumulator becomes {3,8} and the sum is 11.
                double sum = 0.0D;
                for (int row = 0; row < rowCount; row++) {
                    CellValue cells[] = array.getRow(row);
                    for (int col = 0; col < colCount; col++)
                        if (cells[col].isNumber())
                            sum += cells[col].m_nNumber;
                }

                result.setValue(sum);
                return;
            }

            // Roman numeral: the number must be an integer from 0 to 3999, and 0 leaves an empty
            // text.
            case 1: {
                CalcValue value = avalue[i];
                if (!value.checkInt(e)) {
                    return;
                }
                int number = (int) value.m_nNumber;
                int form = 0;
                // The optional form picks how concise the subtractive pairs may be: logical FALSE
                // selects 4, logical TRUE keeps 0, a number must be from 0 to 4, and anything else
                // gives error 3.
                if (argCount == 2) {
                    CalcValue formArg = avalue[i + 1];
                    if (formArg.isLogical()) {
                        if (formArg.m_nNumber == 0.0D) {
                            form = 4;
                        }
                    } else if (formArg.checkNumber(e)) {
                        form = (int) formArg.m_nNumber;
                        if (form < 0 || form > 4) {
                            value.setError((short) 3);
                            return;
                        }
                    } else {
                        value.setError((short) 3);
                        return;
                    }
                }
                if (number < 0 || number > 3999) {
                    value.setError((short) 3);
                    return;
                }
                // Prepares an empty text buffer with room for 15 characters before the digits are
                // appended.
                value.makeEmptyText(15);
                appendRoman(number, form, value.m_text);
                return;
            }
            // With two arguments and e.m_bHyperlink false, the result becomes the second argument.
            // It is turned into a number when it is empty or passes checkNumber, and otherwise
            // stays text.
            case 2: {
                CalcValue value = avalue[i];
                if (value.checkText(e)) {
                    short error = 3;
                    if (argCount == 2 && !e.m_bHyperlink) {
                        CalcValue friendlyName = avalue[i + 1];
                        if (friendlyName.checkText(e)) {
                            if (friendlyName.m_text.equals("") || friendlyName.checkNumber(e)) {
                                value.setValue(friendlyName.m_nNumber);
                                return;
                            }
                            value.setValue(friendlyName.m_text);
                            return;
                        }
                        // A second argument that fails the text check passes on its own error code
                        // if it has one, otherwise error 3.
                        if (friendlyName.isError())
                            error = friendlyName.getError();
                        value.setError(error);
                        return;
                    }
                } else {
                    // A first argument that is not text keeps its own error code, or else gets
                    // error 3.
                    value.setError(value.isError() ? value.getError() : (short) 3);
                }
                return;
            }
            // Cell information: the first argument names what to report, and the optional second
            // names the cell.
            case 5: {
                CalcValue value = avalue[i];
                CalcValue reference = avalue[i + 1];
                if (!value.checkText(e))
                    return;
                // With two arguments, a non-range reference is copied into the result, so its
                // value or error becomes the answer. With one argument, the second slot is set to
                // the cell being calculated, or to the relative offsets when there is none.
                if (argCount == 2) {
                    if (!reference.checkRange()) {
                        value.copy(reference);
                        return;
                    }
                } else if (e.m_calcCell != null)
                    reference.setCell(e.m_sheet, e.m_calcCell.m_iRow, e.m_calcCell.m_iCol);
                else
                    reference.setCell(e.m_sheet, e.m_iRelativeRowOffset, e.m_iRelativeColOffset);
                // infoType aliases the result's own text buffer, which lets the address branch
                // write its answer straight into the result.
                CharBuffer infoType = value.m_text;
                int infoIndex;
                // Case-insensitive scan of cellInfoKeywords; index 42 means no match, which leads
                // to error 3.
                for (infoIndex = 0; infoIndex < 0x2a && !BuiltinFunction.cellInfoKeywords[infoIndex].equalsIgnoreCase(infoType); infoIndex++)
                    ;
                int row = reference.getRow1();
                int col = reference.getCol1();
                Sheet sheet = reference.getSheet();
                if (sheet == null) {
                    value.setError((short) 4);
                    return;
                }
                Book book = sheet.m_book;
                Cell cell = sheet.getCell(row, col);
                ExtendedFormat format;
                // A missing cell uses the book's default format, so the format-based answers still
                // work on empty cells.
                if (cell == null)
                    format = book.getDefaultFormat();
                else
                    format = cell.m_format;

                switch (infoIndex) {
                    // Row and column are 0-based internally and reported 1-based, so the top-left
                    // cell gives 1 and 1.
                    case 31:
                        value.setValue(row + 1);
                        break;

                    case 6:
                        value.setValue(col + 1);
                        break;

                    // Answers b for a missing or empty cell, v for a formula or any non-text
                    // value, and l for a text constant.
                    case 37: {
                        String s = null;
                        if (cell == null || cell.isEmpty())
                            s = "b";
                        else if (cell.isFormula() || !cell.isText())
                            s = "v";
                        else
                            s = "l";
                        value.setValueWithoutException(s);
                        break;
                    }

                    // The buffer is cleared and then filled by Helpers.formatRCNr with the
                    // reference's first cell.
                    case 1:
                        infoType.clear();
                        Helpers.formatRCNr(reference.getRow1(), reference.getCol1(), true, true, infoType);
                        break;

                    // Answers 1 when the cell's value format reports parentheses, otherwise 0; a
                    // missing cell uses the default format.
                    case 23: {
                        Cell parensCell = sheet.getCell(row, col);
                        ExtendedFormat parensFormat;
                        if (parensCell == null)
                            parensFormat = book.getDefaultFormat();
                        else
                            parensFormat = parensCell.m_format;
                        value.setValue(parensFormat.m_valueFormat.isParens() ? 1 : 0);
                        break;
                    }

                    // Answers 1 when the cell's format is locked, otherwise 0.
                    case 27: {
                        Cell lockedCell = sheet.getCell(row, col);
                        ExtendedFormat lockedFormat;
                        if (lockedCell == null)
                            lockedFormat = book.getDefaultFormat();
                        else
                            lockedFormat = lockedCell.m_format;
                        value.setValue(lockedFormat.isLocked() ? 1 : 0);
                        break;
                    }

                    case 8:
                        sheet.getValue(row, col, value);
                        break;

                    // Only text cells get a prefix, chosen from labelPrefixes by the format's
                    // horizontal alignment, which must lie from 0 to 6; every other cell answers
                    // an empty text.
                    case 26:
                        if (cell == null || !cell.isText())
                            value.setValueWithoutException("");
                        else
                            value.setValueWithoutException(BuiltinFunction.labelPrefixes[format.getHorizontalAlignment()]);
                        break;

                    // Column width is returned as stored when the book keeps widths in twips,
                    // otherwise divided by 256 with integer division, so 2560 becomes 10.
                    case 40: {
                        int colWidth = sheet.getColWidth(col);
                        value.setValue(book.isColWidthInTwips() ? colWidth / 1 : colWidth / 256);
                        break;
                    }

                    // These keywords are recognised but not supported, and all answer error 7.
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 24:
                    case 25:
                    case 28:
                    case 29:
                    case 30:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 38:
                    case 39:
                    case 41:
                        value.setError((short) 7);
                        break;

                    case 42:
                        // keyword not found
                        value.setError((short) 3);
                        break;

                    // Answers 1 when the cell's value format reports a colour, otherwise 0.
                    case 7: {
                        Cell colorCell = sheet.getCell(row, col);
                        ExtendedFormat colorFormat;
                        if (colorCell == null)
                            colorFormat = book.getDefaultFormat();
                        else
                            colorFormat = colorCell.m_format;
                        value.setValue(colorFormat.m_valueFormat.isColor() ? 1 : 0);
                        break;
                    }

                    default:
                        break;
                }
                return;
            }
            // Case-sensitive find: the result is the 1-based position of the first text inside the
            // second, searching from an optional 1-based start that defaults to 1.
            case 6: {
                CalcValue findText = avalue[firstArg];
                int startPos = 1;
                if (argCount == 3) {
                    if (!avalue[firstArg + 2].checkIntWithDefaultValue(e, 1)) {
                        e.propagateErrors(argCount, firstArg);
                        return;
                    }
                    startPos = (int) avalue[firstArg + 2].m_nNumber;
                }
                // checkTextArgs runs after the start check, so an invalid start reports its errors
                // before the two texts are tested.
                if (!e.checkTextArgs(2, firstArg))
                    return;
                CharBuffer needle = findText.m_text;
                CharBuffer haystack = avalue[firstArg + 1].m_text;
                int found = -1;
                // The start is made 0-based and must lie inside the searched text, otherwise found
                // stays -1. Finding b in abc from start 1 gives index 1, reported as 2.
                if (--startPos >= 0 && startPos < haystack.getLength()) {
                    found = haystack.find(startPos, needle);
                }
                if (found >= 0) {
                    findText.setValue(found + 1);
                    return;
                } else {
                    findText.setError((short) 3);
                    return;
                }
            }
            // Like the find branch, but the match goes through findWildcard with the collation
            // weight table of the engine's group.
            case 7: {
                CalcValue findText = avalue[firstArg];
                CalcValue withinText = avalue[firstArg + 1];
                CalcValue startArg = avalue[firstArg + 2];
                int startPos = 1;
                if (argCount == 3) {
                    if (!startArg.checkIntWithDefaultValue(e, 1)) {
                        e.propagateErrors(argCount, firstArg);
                        return;
                    }
                    startPos = (int) startArg.m_nNumber;
                }
                if (!e.checkTextArgs(2, firstArg))
                    return;
                int found = -1;
                if (--startPos >= 0 && startPos < withinText.m_text.getLength()) {
                    found = withinText.m_text.findWildcard(CollationWeightTable.getWeightTable(e.m_calcEngine.m_group), startPos,
                            findText.m_text, 0, true, true, null);
                }
                if (found >= 0) {
                    findText.setValue(found + 1);
                    return;
                } else {
                    findText.setError((short) 3);
                    return;
                }
            }
            // Leading characters: keeps the first n characters, where n defaults to 1 when only
            // the text is given; left changes the buffer in place.
            case 8: {
                CalcValue text = avalue[firstArg];
                if (!text.checkText(e) || (argCount != 1 && !avalue[firstArg + 1].checkWordWithDefaultValue(e, 1))) {
                    e.propagateErrors(argCount, firstArg);
                    return;
                }
                text.m_text.left(argCount < 2 ? 1 : (int) avalue[firstArg + 1].m_nNumber);
                return;
            }
            // Trailing characters: the same rules as the branch above, but keeping the last n
            // characters through right.
            case 9: {
                CalcValue text = avalue[firstArg];
                if (!text.checkText(e) || (argCount != 1 && !avalue[firstArg + 1].checkWordWithDefaultValue(e, 1))) {
                    e.propagateErrors(argCount, firstArg);
                    return;
                }
                text.m_text.right(argCount < 2 ? 1 : (int) avalue[firstArg + 1].m_nNumber);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Stores a JVM system property as text; any Throwable thrown while reading or storing it
     * becomes error 10.
     */
    private static final void readSystemProperty(CalcValue calcvalue, String s) {
        try {
            calcvalue.setValueWithoutException(System.getProperty(s));
        } catch (Throwable ex) {
            calcvalue.setError((short) 10);
        }
    }

    /**
     * Multiplies by the degrees-per-radian factor, 180 divided by pi.
     */
    private static final double toDegrees(double d) {
        return d * 57.295779513082323D;
    }

    /**
     * Multiplies by the radians-per-degree factor, pi divided by 180.
     */
    private static final double toRadians(double d) {
        return d * 0.017453292519943295D;
    }

    /**
     * Builds the numeral from the largest digit down; before writing a digit's letters it tries
     * the subtractive pairs allowed by the form. 1999 gives MCMXCIX with form 0 and MIM with form
     * 4.
     */
    private CharBuffer appendRoman(int number, int form, CharBuffer charbuffer) {
        // Index 6 selects 1000, the last entry of romanValues and the letter M in the digit
        // string.
        int digit = 6;
        while (number > 0) {
            int digitValue = BuiltinFunction.romanValues[digit];
            if (number < digitValue) {
                digit--;
                continue;
            }
            // try the subtractive pairs allowed by the chosen form, most concise first
            int level = form;
            while (level >= 0) {
                int j = 0;
                do {
                    // Each pair row ends with a 0, and lows are in ascending order, so the scan
                    // stops at the end of the row or at the first low that is above the number.
                    if (BuiltinFunction.romanPairLow[level][j] <= 0 || BuiltinFunction.romanPairLow[level][j] > number)
                        break;
                    // A number between a pair's low and high gets that pair, and only the low is
                    // subtracted: 999 at level 4 appends IM and leaves 0.
                    if (number >= BuiltinFunction.romanPairLow[level][j] && number <= BuiltinFunction.romanPairHigh[level][j]) {
                        charbuffer.append(BuiltinFunction.romanPairs[level][j]);
                        number -= BuiltinFunction.romanPairLow[level][j];
                        break;
                    }
                    j++;
                } while (true);
                // Once the number drops below the current digit no lower level is needed;
                // otherwise the next less concise level is tried.
                if (number < digitValue)
                    break;
                level--;
            }
            // Whatever remains at or above the digit is written as repeated letters, as in MMM for
            // 3000.
            for (; number >= digitValue; number -= digitValue)
                charbuffer.append("IVXLCDM".charAt(digit));

            digit--;
        }
        return charbuffer;
    }

    // Accumulates the aggregate statistics over the argument list, then stores the result for the given mode.
    private void aggregateArgs(FormulaEvaluator calculation, int mode, int count, CalcValue firstargument) {
        // Walks count arguments through getNext; every branch advances exactly once, either at the
        // bottom or before its continue.
        CalcValue curargument = firstargument;
        // Resets the evaluator's running count, sum, sum of squares, product, minimum and maximum;
        // the minimum and maximum start at the opposite extremes of double.
        calculation.scratchLong = 0L;
        calculation.scratchNumber1 = 0.0;
        calculation.scratchNumber2 = 0.0;
        calculation.scratchNumber3 = 1.0;
        calculation.scratchNumber4 = 1.7976931348623157E308D;
        calculation.scratchNumber5 = -1.7976931348623157E308D;
        for (int remaining = count; remaining > 0; remaining--) {
            // A single-cell reference needs a sheet, or the result is error 4; a cell holding an
            // error ends the walk with that error, and cells for which hasSubtotal() is true are
            // skipped.
            if (curargument.isCell()) {
                if (curargument.m_sheet == null) {
                    firstargument.setError((short) 4);
                    return;
                }
                Cell cell = curargument.m_sheet.getCell(curargument.getRow1(), curargument.getCol1());
                if (cell != null) {
                    if (cell.isError()) {
                        firstargument.setError(cell.getError());
                        return;
                    }
                    if (!cell.hasSubtotal())
                        accumulateValue(calculation, mode, cell);
                }
            } else {
                // Areas and every area of a region go through accumulateArea, which has already
                // stored the error when it returns false.
                if (curargument.isArea()) {
                    if (!accumulateArea(calculation, mode, curargument.m_sheet, curargument.getRow1(), curargument.getCol1(), curargument.getRow2(),
                            curargument.getCol2(), firstargument)) {
                        return;
                    }
                    curargument = curargument.getNext();
                    continue;
                }
                if (curargument.isRegion()) {
                    for (int k = 0; k < curargument.m_region.getAreaCount(); k++) {
                        TArea tarea = curargument.m_region.getArea(k);
                        if (!accumulateArea(calculation, mode, curargument.m_region.m_sheet, tarea.getRow1(), tarea.getCol1(), tarea.getRow2(),
                                tarea.getCol2(), firstargument)) {
                            return;
                        }
                    }

                    curargument = curargument.getNext();
                    continue;
                }
                // A 3-D area is not supported here and gives error 3.
                if (curargument.isArea3d()) {
                    firstargument.setError((short) 3);
                    return;
                }
                // Every array element is accumulated with no hasSubtotal check, and the first
                // error element becomes the result.
                if (curargument.isEitherArray()) {
                    CellValueArray array = curargument.getEitherArray();
                    int rowCount = array.getRowCount();
                    int colCount = array.getColCount();
                    for (int row = 0; row < rowCount; row++) {
                        CellValue cells[] = array.getRow(row);
                        for (int col = 0; col < colCount; col++) {
                            CellValue cellvalue = cells[col];
                            if (cellvalue.isError()) {
                                firstargument.copy(cellvalue);
                                return;
                            }
                            accumulateValue(calculation, mode, cellvalue);
                        }

                    }

                    curargument = curargument.getNext();
                    continue;
                }
                if (curargument.isError()) {
                    firstargument.copy(curargument);
                    return;
                }
                // A direct value is counted only if it is a number, except in mode 3, where any
                // non-error value is passed on.
                if (curargument.isNumber() || mode == 3)
                    accumulateValue(calculation, mode, curargument);
            }
            curargument = curargument.getNext();
        }

        storeAggregateResult(calculation, mode, firstargument);
    }

    /**
     * Adds every stored cell of the rectangle to the running totals; returns false after writing
     * the cell's error into firstargument, and true otherwise.
     */
    private boolean accumulateArea(FormulaEvaluator calculation, int mode, Sheet tsheet, int row1, int col1, int row2, int col2, CalcValue firstargument) {
        if (tsheet == null) {
            firstargument.setError((short) 4);
            return false;
        }
        // The bottom row is clamped to the sheet's last row and each row's last column to that
        // row's last cell, so large ranges only visit stored cells.
        if (row2 > tsheet.getRow2())
            row2 = tsheet.getRow2();
        for (int row = row1; row <= row2; row++) {
            CellArray cellarray = tsheet.getRow(row);
            if (cellarray != null) {
                int lastCol = col2;
                if (lastCol > cellarray.getCell2())
                    lastCol = cellarray.getCell2();
                for (int col = col1; col <= lastCol; col++) {
                    Cell cell = cellarray.getCell(col);
                    if (cell != null) {
                        if (cell.isError()) {
                            firstargument.setError(cell.getError());
                            return false;
                        }
                        if (!cell.hasSubtotal())
                            accumulateValue(calculation, mode, cell);
                    }
                }

            }
        }

        return true;
    }

    /**
     * Adds one value to the running totals; numbers always count.
     */
    private void accumulateValue(FormulaEvaluator calculation, int mode, CellValue cellvalue) {
        double d;
        if (cellvalue.isNumber()) {
            d = cellvalue.m_nNumber;
        } else {

            // A non-number counts only in mode 3, or in modes 6 and 9 when the sheet uses Lotus
            // evaluation; a logical then counts as 0 or 1 and anything else as 0.
            if (mode != 3 && (!calculation.m_sheet.m_bLotusEvaluation || mode != 9 && mode != 6)) {
                return;
            }
            if (cellvalue.isLogical()) {
                d = cellvalue.m_nNumber == 0.0 ? 0.0 : 1.0;
            } else {
                d = 0.0;
            }
        }

        // Updates the count, sum, sum of squares, product, minimum and maximum, which
        // storeAggregateResult reads for every mode.
        calculation.scratchLong++;
        calculation.scratchNumber1 += d;
        calculation.scratchNumber2 += d * d;
        calculation.scratchNumber3 *= d;
        if (d < calculation.scratchNumber4) {
            calculation.scratchNumber4 = d;
        }
        if (d > calculation.scratchNumber5) {
            calculation.scratchNumber5 = d;
        }
    }

    /**
     * Mode 1 is the mean, 2 and 3 the count, 4 the maximum, 5 the minimum, 6 the product, 7 and 8
     * the sample and population standard deviations, 9 the sum, and 10 and 11 the sample and
     * population variances.
     */
    private void storeAggregateResult(FormulaEvaluator calculation, int mode, CalcValue firstargument) {
        switch (mode) {
            // The mean needs at least one counted value, otherwise error 2.
            case 1:
                if (calculation.scratchLong <= 0L)
                    firstargument.setError((short) 2);
                else
                    firstargument.setValue(calculation.scratchNumber1 / calculation.scratchLong);
                break;

            // Maximum, minimum and product answer 0 when nothing was counted, instead of the
            // starting extremes or the starting product of 1.
            case 4:
                firstargument.setValue(calculation.scratchLong <= 0L ? 0.0D : calculation.scratchNumber5);
                break;

            case 5:
                firstargument.setValue(calculation.scratchLong <= 0L ? 0.0D : calculation.scratchNumber4);
                break;

            case 6:
                firstargument.setValue(calculation.scratchLong <= 0L ? 0.0D : calculation.scratchNumber3);
                break;

            // Sample standard deviation uses (n times the sum of squares minus the squared sum)
            // divided by n(n - 1). Values 2, 4 and 6 give (168 - 144) / 6 = 4, so the result is 2;
            // fewer than two values give error 2.
            case 7:
                if (calculation.scratchLong < 2L)
                    firstargument.setError((short) 2);
                else
                    firstargument.setValue(Math.sqrt((calculation.scratchLong * calculation.scratchNumber2 - calculation.scratchNumber1 * calculation.scratchNumber1) / (calculation.scratchLong * (calculation.scratchLong - 1L))));
                break;

            // Population standard deviation divides by n squared instead, so 2, 4 and 6 give the
            // square root of 24 / 9.
            case 8:
                if (calculation.scratchLong < 1L)
                    firstargument.setError((short) 2);
                else
                    firstargument.setValue(Math.sqrt((calculation.scratchLong * calculation.scratchNumber2 - calculation.scratchNumber1 * calculation.scratchNumber1) / (calculation.scratchLong * calculation.scratchLong)));
                break;

            case 2:
            case 3:
                firstargument.setValue(calculation.scratchLong);
                break;

            case 9:
                firstargument.setValue(calculation.scratchNumber1);
                break;

            // Sample variance: the same numerator over n(n - 1), with no square root; 2, 4 and 6
            // give 4.
            case 10:
                if (calculation.scratchLong < 2L)
                    firstargument.setError((short) 2);
                else
                    firstargument.setValue((calculation.scratchLong * calculation.scratchNumber2 - calculation.scratchNumber1 * calculation.scratchNumber1) / (calculation.scratchLong * (calculation.scratchLong - 1L)));
                break;

            // Population variance over n squared; 2, 4 and 6 give 24 / 9.
            case 11:
                if (calculation.scratchLong < 1L)
                    firstargument.setError((short) 2);
                else
                    firstargument.setValue((calculation.scratchLong * calculation.scratchNumber2 - calculation.scratchNumber1 * calculation.scratchNumber1) / (calculation.scratchLong * calculation.scratchLong));
                break;

            default:
                break;
        }
    }

    /**
     * Keywords for the cell-information branch; the position is the index its switch uses, and the
     * 42 entries match the scan bound 0x2a.
     */
    private static final CharBuffer cellInfoKeywords[] = {
            new CharBuffer("across"), new CharBuffer("address"), new CharBuffer("backgroundcolor"), new CharBuffer("bold"), new CharBuffer("bottomborder"),
            new CharBuffer("bottombordercolor"), new CharBuffer("col"), new
            CharBuffer("color"), new CharBuffer("contents"), new CharBuffer("coord"), new CharBuffer("datatype"), new CharBuffer("filedate"),
            new CharBuffer("filename"), new CharBuffer("fontface"), new CharBuffer("fontsize"), new CharBuffer("format"), new CharBuffer("formulatype"),
            new CharBuffer("halign"), new CharBuffer("height"), new CharBuffer("italic"), new CharBuffer("leftborder"), new CharBuffer("leftbordercolor"),
            new CharBuffer("orientation"), new CharBuffer("parentheses"), new CharBuffer("pattern"), new CharBuffer("patterncolor"),
            new CharBuffer("prefix"), new CharBuffer("protect"), new CharBuffer("rightborder"), new CharBuffer("rightbordercolor"),
            new CharBuffer("rotation"), new CharBuffer("row"), new CharBuffer("sheet"), new CharBuffer("sheetname"), new CharBuffer("textcolor"),
            new CharBuffer("topborder"), new CharBuffer("topbordercolor"), new CharBuffer("type"), new CharBuffer("underLine"), new CharBuffer("valign"),
            new CharBuffer("width"), new CharBuffer("wrap")
    };
    /**
     * Keywords for the information branch; its switch uses the position, and the 31 entries match
     * the scan bound 0x1f.
     */
    private static final CharBuffer infoKeywords[] = {
            new CharBuffer("author"), new CharBuffer("creation-date"), new CharBuffer("editing-time"), new CharBuffer("dbreturncode"), new CharBuffer("dbdrivermessage"),
            new CharBuffer("dbrecordcount"), new CharBuffer("directory"), new CharBuffer("last-revision-by"), new CharBuffer("last-revision-date"), new CharBuffer("macro-step"),
            new CharBuffer("macro-trace"), new CharBuffer("memavail"), new CharBuffer("memused"), new CharBuffer("mode"), new CharBuffer("numfile"),
            new CharBuffer("origin"), new CharBuffer("osreturncode"), new CharBuffer("osversion"), new CharBuffer("recalc"), new CharBuffer("release"),
            new CharBuffer("setup-user-name"), new CharBuffer("screen-height"), new CharBuffer("screen-width"), new CharBuffer("selection"), new CharBuffer("selection-part"),
            new CharBuffer("selection-type"), new CharBuffer("system"), new CharBuffer("totmem"), new CharBuffer("windir"), new CharBuffer("worksheet-number"),
            new CharBuffer("worksheet-size")
    };
    /**
     * Unit names for the date difference; the position selects the switch case, and index 6 means
     * the unit was not found.
     */
    private static final CharBuffer dateDifUnits[] = {
            new CharBuffer("Y"), new CharBuffer("M"), new CharBuffer("D"), new CharBuffer("MD"),
            new CharBuffer("YM"), new CharBuffer("YD")
    };
    /**
     * Prefix text indexed by horizontal alignment, so an alignment value outside 0 to 6 would fall
     * outside the array.
     */
    private static final String labelPrefixes[] = {
            "'", "'", "^", "\"", "\\", "'", "^"
    };
    /**
     * Values of the letters in IVXLCDM, in the same order as that string.
     */
    private static final short romanValues[] = {
            1, 5, 10, 50, 100, 500, 1000
    };
    /**
     * Lowest number each subtractive pair covers, one row per form level; each row ends with 0 as
     * a stop marker.
     */
    private static final short romanPairLow[][] = {
            {
                    4, 9, 40, 90, 400, 900, 0
            }, {
            45, 95, 450, 950, 0
    }, {
            49, 99, 490, 990, 0
    }, {
            495, 995, 0
    }, {
            499, 999, 0
    }
    };
    /**
     * Highest number each pair covers, index-aligned with romanPairLow; no stop marker is needed
     * because the scan stops on romanPairLow's 0.
     */
    private static final short romanPairHigh[][] = {
            {
                    4, 9, 49, 99, 499, 999
            }, {
            49, 99, 499, 999
    }, {
            49, 99, 499, 999
    }, {
            499, 999
    }, {
            499, 999
    }
    };
    /**
     * Letters written for each pair, index-aligned with romanPairLow and romanPairHigh.
     */
    private static final String romanPairs[][] = {
            {
                    "IV", "IX", "XL", "XC", "CD", "CM"
            }, {
            "VL", "VC", "LD", "LM"
    }, {
            "IL", "IC", "XD", "XM"
    }, {
            "VD", "VM"
    }, {
            "ID", "IM"
    }
    };

}
