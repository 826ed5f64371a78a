/*
 * Evaluates built-in spreadsheet functions that take a fixed number of arguments, choosing the
 * behaviour by a function number copied from the SheetFunction at construction. evaluate first
 * points the evaluator at the following token. Each case then reads its arguments from the
 * evaluator's values: getCurVal gives the last argument and each getPreDecVal the one before it,
 * while getPreIncVal gives a new slot when there are no arguments. The result or an error code is
 * written into the earliest argument's slot. Evaluator helpers such as numBuffer, dataHelper,
 * numberFormat, formatBuffer, cellIterator and criteria are shared scratch state that the cases
 * using them fill before reading. Several cases change behaviour under the sheet's Lotus
 * evaluation flag, and one case hands its work to mirr, which accumulates through the calc
 * engine's signedSum.
 */
package formula;

import app.numeric.NumericUtils;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.DateTimeValue;
import com.mirafen.util.CellValueArray;

public class FuncToken extends FixedArgFuncToken {
    //------------------------------------------------------------------------
    public short m_eFuncNum;

    //------------------------------------------------------------------------
    @Override
    public Token clone(SheetCopyInfo ci) {
        // The copy is rebuilt from the same function, token and attributes, so its function number
        // is read again from m_func by the constructor; the SheetCopyInfo is not used.
        return (new FuncToken(m_func, getToken(), getAttributes()));
    }

    //------------------------------------------------------------------------
    @Override
    public void evaluate(FormulaEvaluator bi) {
        CalcValue val;
        CalcValue iter;

        // Moves the evaluator on to the following token before the function runs, so every case,
        // including those that break early or set an error, leaves evaluation continuing past this
        // token.
        bi.m_calcToken = m_next;

        switch (m_eFuncNum) {
            case 2: {
                // checkValue resolves the argument first, then the slot is overwritten with the
                // logical result of isNA.
                CalcValue bi4 = bi.getCurVal();
                bi4.checkValue(bi);
                bi4.setValue(bi4.isNA());
                break;
            }

            case 3: {
                // Reads the current value directly from m_val instead of through getCurVal; after
                // checkValue the slot becomes the logical result of isError.
                CalcValue iserrro = bi.m_val;

                iserrro.checkValue(bi);
                iserrro.setValue(iserrro.isError());
                break;
            }

            case 10:
                // Zero-argument case: getPreIncVal supplies a new slot, which receives error code
                // 7.
                val = bi.getPreIncVal();
                val.setError((short) 7);
                break;

            case 15:
                // getNumber yields null when the argument can't be used as a number, and the null
                // cases here stop without writing a result; otherwise the number is replaced in
                // place, here with its sine in radians as Math.sin takes it.
                if ((val = bi.getNumber()) != null) {
                    val.m_nNumber = Math.sin(val.m_nNumber);
                }
                break;

            case 16:
                if ((val = bi.getNumber()) != null) {
                    val.m_nNumber = Math.cos(val.m_nNumber);
                }
                break;

            case 17:
                if ((val = bi.getNumber()) != null) {
                    val.m_nNumber = Math.tan(val.m_nNumber);
                }
                break;

            case 18:
                if ((val = bi.getNumber()) != null) {
                    val.m_nNumber = Math.atan(val.m_nNumber);
                }
                break;

            case 19:
                // Takes no arguments, so a new slot is pushed to hold Math.PI.
                bi.getPreIncVal().setValue(Math.PI);
                break;

            case 20:
                // Square root, exponential, natural logarithm and sign are delegated to evaluator
                // methods; these cases only dispatch.
                bi.sqrt();
                break;

            case 21:
                bi.exp();
                break;

            case 22:
                bi.ln();
                break;

            case 23:
                val = bi.getNumber();
                if (val == null) break;

                // Only positive input gets a base-10 logarithm, e.g. 100 gives 2; zero or a
                // negative number gets error code 6.
                if (val.m_nNumber > 0) {
                    val.m_nNumber = NumericUtils.log10(val.m_nNumber);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 24: {
                CalcValue abs = bi.getNumber();
                // Negates in place only when isNeg holds, so positive numbers and zero pass
                // through unchanged.
                if (abs != null && abs.isNeg()) {
                    abs.negate();
                }
                break;
            }

            case 25: {
                CalcValue number2 = bi.getNumber();
                if (number2 != null) {
                    number2.m_nNumber = NumericUtils.floor(number2.m_nNumber);
                }
                break;
            }

            case 26:
                bi.sign();
                break;

            case 27: {
                CalcValue digits = bi.getCurVal();
                CalcValue number = bi.getPreDecVal();
                // The earlier argument is the number and the last is the digit count, cast to int
                // for NumericUtils.round. If either check fails, propagateError is called with 2,
                // the number of arguments this case consumed.
                if (number.checkNumber(bi) && digits.checkInt(bi)) {
                    number.m_nNumber = NumericUtils.round(number.m_nNumber, (int) digits.m_nNumber);
                } else {
                    bi.propagateError(2);
                }
                break;
            }

            case 30: {
                CalcValue count = bi.getCurVal();
                CalcValue textVal = bi.getPreDecVal();
                // Repeats the text count times, in place in the first argument's slot. A count of
                // 0 clears the text, and a result longer than 32767 characters becomes error code
                // 3 without being built.
                if (textVal.checkText(bi) && count.checkWord(bi)) {
                    int times = (int) count.m_nNumber;
                    CharBuffer text = textVal.m_text;
                    if (times == 0) {
                        text.clear();
                        break;
                    }
                    int length = text.m_nLength;
                    int total = times * length;
                    if (total > 32767) {
                        textVal.setError((short) 3);
                        break;
                    }
                    // A one-character text is extended with a single repeatChar call instead of
                    // the appending loop.
                    if (length == 1) {
                        text.repeatChar(text.m_chars[0], 1, total - 1);
                        break;
                    }
                    // growSize is called once with the extra length the result needs. Example with
                    // "ab" and count 5: total is 10, and each pass appends a prefix of the current
                    // text, so the length goes 2, 4, 8 and the last pass appends only the 2
                    // missing characters to reach 10; the next pass finds 0 left and stops.
                    text.growSize(total - length);
                    // doubles the text until the requested length is reached
                    while (true) {
                        // Clamps the last append to what is still missing, so the text never
                        // passes total.
                        if (total - length < length) {
                            length = total - length;
                        }
                        if (length == 0) {
                            break;
                        }
                        text.appendFromSelf(0, length);
                        length = text.m_nLength;
                    }
                } else {
                    bi.propagateError(2);
                }
                break;
            }

            case 31: {
                CalcValue count = bi.getCurVal();
                CalcValue start = bi.getPreDecVal();
                CalcValue textVal = bi.getPreDecVal();
                if (textVal.checkText(bi) && start.checkWord(bi) && count.checkWord(bi)) {
                    // Start is 1-based in the formula and made 0-based for mid, so start 0 becomes
                    // -1 and gives error code 3. Example: start 2 and count 3 call mid(1, 3).
                    int first = (int) start.m_nNumber - 1;
                    int chars = (int) count.m_nNumber;
                    if (first < 0) {
                        textVal.setError((short) 3);
                    } else {
                        textVal.m_text.mid(first, chars);
                    }
                } else {
                    bi.propagateError(3);
                }
                break;
            }

            case 32: {
                CalcValue len = bi.getText();
                if (len != null) {
                    // The length replaces the text in the same slot as a number.
                    len.setValue(len.m_text.getLength());
                }
                break;
            }

            case 33: {
                val = bi.getCurVal();
                // A logical argument is rejected with error code 3 before any conversion.
                if (val.isLogical()) {
                    val.setError((short) 3);
                    break;
                }
                // Under Lotus evaluation, a text argument must parse fully as a number using the
                // group's decimal separator; leftover characters make atEnd fail and give error
                // code 3. Other values go through checkNumber's own conversion.
                if (val.isText() && bi.m_sheet.m_bLotusEvaluation) {
                    bi.dataHelper.init(val.m_text);
                    if (bi.dataHelper.clipDouble(bi.m_calcEngine.m_group.m_ctDecimalSeparator) && bi.dataHelper.atEnd()) {
                        val.setValue(bi.dataHelper.m_nDouble);
                    } else {
                        val.setError((short) 3);
                    }
                    break;
                }
                val.checkNumber(bi);
                break;
            }

            case 34: {
                // Zero-argument cases that push the logical constants true and false into new
                // slots.
                CalcValue aTrue = bi.getPreIncVal();
                aTrue.setValue(true);
                break;
            }

            case 35: {
                CalcValue aFalse = bi.getPreIncVal();
                aFalse.setValue(false);
                break;
            }

            case 38: {
                val = bi.getCurVal();
                // Only a value that checkLogical accepts is negated.
                if (val.checkLogical(bi, false)) {
                    val.setValue(!val.getLogical());
                }
                break;
            }

            case 39: {
                // get2Nums gives the first of two numeric arguments, with the second reached
                // through m_next, or null, in which case nothing is written here.
                if ((iter = bi.get2Nums()) == null) break;
                CalcValue divisor = iter.m_next;
                // A zero divisor gives error code 2. Lotus evaluation uses Java's %, whose sign
                // follows the dividend; otherwise the floor formula makes the sign follow the
                // divisor. Example -7 and 3: Lotus gives -1, the other branch gives -7 - 3 *
                // floor(-2.33) = -7 + 9 = 2.
                if (divisor.isZero()) {
                    iter.setError((short) 2);
                } else if (bi.m_sheet.m_bLotusEvaluation) {
                    iter.m_nNumber %= divisor.m_nNumber;
                } else {
                    iter.m_nNumber -= divisor.m_nNumber * NumericUtils.floor(iter.m_nNumber / divisor.m_nNumber);
                }
                break;
            }

            case 48: {
                CalcValue format = bi.getCurVal();
                CalcValue value = bi.getPreDecVal();
                // A text value is first tried as a number; if that fails, its type is set to code
                // 2 and it is checked again before formatting.
                if (value.isText()) {
                    if (!value.checkNumber(bi)) {
                        value.setType((short) 2);
                        value.checkValue(bi);
                    }
                } else {
                    value.checkValue(bi);
                }
                // Needs a non-error value and a text format. The format is parsed with the group's
                // basic locale info, the value is formatted into the shared formatBuffer, and only
                // output of at most 32767 characters is stored. A failed parse or format, or
                // longer output, gives error code 3.
                if (!value.isError() && format.checkText(bi)) {
                    if (bi.numberFormat.parse(bi.m_calcEngine.m_group, format.m_text, null,
                            bi.m_calcEngine.m_group.getBasicLocaleInfo())
                            && bi.numberFormat.format(bi.m_calcEngine.m_group, value, bi.formatBuffer)
                            && bi.formatBuffer.getLength() <= 32767) {
                        value.setValue(bi.formatBuffer);
                    } else {
                        value.setError((short) 3);
                    }
                } else {
                    bi.propagateError(2);
                }
                break;
            }

            case 61:
                // mirr reads its own three arguments and writes the result into the first one's
                // slot.
                mirr(bi);
                break;

            case 63:
                bi.rand();
                break;

            case 65: {
                // Arguments in order year, month, day; each must pass checkShort, or
                // propagateError covers all three slots. The numbers go into the shared numBuffer,
                // and dateToNumber turns them into a serial that isValidDate must accept.
                CalcValue day = bi.getCurVal();
                CalcValue month = bi.getPreDecVal();
                CalcValue year = bi.getPreDecVal();
                if (year.checkShort(bi) && month.checkShort(bi) && day.checkShort(bi)) {
                    // two-digit years are relative to 1900
                    if (year.m_nNumber >= 0.0 && year.m_nNumber < 1900.0) {
                        // Example: 99 becomes 1999 and 123 becomes 2023; negative years and years
                        // from 1900 up stay as given.
                        year.m_nNumber += 1900.0;
                    }
                    bi.numBuffer.m_nYear = (int) year.m_nNumber;
                    bi.numBuffer.m_nMonth = (int) month.m_nNumber;
                    bi.numBuffer.m_nDay = (short) day.m_nNumber;
                    if (DateTimeValue.isValidDate(bi.numBuffer.dateToNumber())) {
                        // The serial is written into the year slot, the earliest argument.
                        year.setValue(bi.numBuffer.m_nNumber);
                    } else {
                        year.setError((short) 6);
                    }
                } else {
                    bi.propagateError(3);
                }
                break;
            }

            case 66: {
                CalcValue second = bi.getCurVal();
                CalcValue minute = bi.getPreDecVal();
                CalcValue hour = bi.getPreDecVal();
                // checkNumbers(3) validates all three arguments together, and the case stops if it
                // fails.
                if (!bi.checkNumbers(3)) {
                    break;
                }
                // Any negative part gives error code 6. The time is seconds since midnight over
                // 86400, so 12, 30, 0 gives 45000 / 86400 = 0.520833. When isValidTime accepts a
                // value of one day or more, only the fraction is kept: 25, 0, 0 gives 1.041667 and
                // then 0.041667.
                if (hour.m_nNumber >= 0.0 && minute.m_nNumber >= 0.0 && second.m_nNumber >= 0.0) {
                    hour.m_nNumber = ((hour.m_nNumber * 60.0 + minute.m_nNumber) * 60.0
                            + second.m_nNumber) / 86400.0;
                    if (DateTimeValue.isValidTime(hour.m_nNumber)) {
                        if (hour.m_nNumber >= 1.0) {
                            hour.m_nNumber -= NumericUtils.floor(hour.m_nNumber);
                        }
                        break;
                    }
                }
                hour.setError((short) 6);
                break;
            }

            case 67:
                if ((val = bi.getNumber()) == null) break;
                // numberToDate fills numBuffer from the serial, and the day, month or year is read
                // from it; a serial it rejects gives error code 6. The hour, minute and second
                // cases below work the same way through numberToTime.
                if (bi.numBuffer.numberToDate(val.m_nNumber, 0)) {
                    val.setValue(bi.numBuffer.m_nDay);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 68:
                if ((val = bi.getNumber()) == null) break;
                if (bi.numBuffer.numberToDate(val.m_nNumber, 0)) {
                    val.setValue(bi.numBuffer.m_nMonth);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 69:
                if ((val = bi.getNumber()) == null) break;
                if (bi.numBuffer.numberToDate(val.m_nNumber, 0)) {
                    val.setValue(bi.numBuffer.m_nYear);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 71:
                if ((val = bi.getNumber()) == null) break;
                if (bi.numBuffer.numberToTime(val.m_nNumber, 0)) {
                    val.setValue(bi.numBuffer.m_nHour);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 72:
                if ((val = bi.getNumber()) == null) break;
                if (bi.numBuffer.numberToTime(val.m_nNumber, 0)) {
                    val.setValue(bi.numBuffer.m_nMinute);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 73:
                if ((val = bi.getNumber()) == null) break;
                if (bi.numBuffer.numberToTime(val.m_nNumber, 0)) {
                    val.setValue(bi.numBuffer.m_nSecond);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 74:
                val = bi.getPreIncVal();
                // Zero-argument case that pushes the evaluator's current date-time serial; a later
                // case pushes getDateSerial the same way.
                val.setValue(bi.getDateTimeSerial());
                break;

            case 76: {
                val = bi.getCurVal();
                // A single cell counts 1, areas and arrays report their own row count, text gives
                // error code 3, and any other value counts 1 once checkValue leaves it without an
                // error. The next case mirrors this with column counts.
                if (val.isCell()) {
                    val.setValue(1);
                } else if (val.isArea()) {
                    val.setValue(val.getRowCount());
                } else if (val.isEitherArray()) {
                    val.setValue(val.getEitherArray().getRowCount());
                } else if (val.isText()) {
                    val.setError((short) 3);
                } else {
                    val.checkValue(bi);
                    if (!val.isError()) {
                        val.setValue(1);
                    }
                }
                break;
            }

            case 77: {
                val = bi.getCurVal();
                if (val.isCell()) {
                    val.setValue(1);
                } else if (val.isArea()) {
                    val.setValue(val.getColCount());
                } else if (val.isEitherArray()) {
                    val.setValue(val.getEitherArray().getColCount());
                } else if (val.isText()) {
                    val.setError((short) 3);
                } else {
                    val.checkValue(bi);
                    if (!val.isError()) {
                        val.setValue(1);
                    }
                }
                break;
            }

            case 86: {
                val = bi.getCurVal();
                // Type code of the argument, 16 by default. Arrays and areas give 64, regions and
                // 3-D areas keep 16, and function values give 8. The rest go through checkValue
                // first: numbers and empty values give 1, text 2, logicals 4, and anything else,
                // such as an error, keeps 16.
                int type = 16;
                if (!val.isEitherArray() && !val.isArea()) {
                    if (!val.isRegion() && !val.isArea3d()) {
                        if (val.isFunc()) {
                            type = 8;
                        } else {
                            val.checkValue(bi);
                            if (!val.isNumber() && !val.isEmpty()) {
                                if (val.isText()) {
                                    type = 2;
                                } else if (val.isLogical()) {
                                    type = 4;
                                }
                            } else {
                                type = 1;
                            }
                        }
                    }
                } else {
                    type = 64;
                }
                val.setValue(type);
                break;
            }

            case 97: {
                if ((iter = bi.get2Nums()) == null) break;
                CalcValue val2 = iter.m_next;
                // The first argument is x and the second is y, passed to Math.atan2 in y, x order,
                // so 1 and 1 give 0.785398; both zero gives error code 2.
                if (iter.m_nNumber == 0 && val2.m_nNumber == 0) {
                    iter.setError((short) 2);
                } else {
                    iter.m_nNumber = Math.atan2(val2.m_nNumber, iter.m_nNumber);
                }
                break;
            }

            case 98:
                if ((val = bi.getNumber()) == null) break;
                // Inputs outside -1..1 give error code 6, the range on which Math.asin and
                // Math.acos are defined; the next case uses the same test.
                if (!(val.m_nNumber < -1.0) && !(val.m_nNumber > 1.0)) {
                    val.m_nNumber = Math.asin(val.m_nNumber);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 99:
                if ((val = bi.getNumber()) == null) break;
                if (!(val.m_nNumber < -1.0) && !(val.m_nNumber > 1.0)) {
                    val.m_nNumber = Math.acos(val.m_nNumber);
                } else {
                    val.setError((short) 6);
                }
                break;

            case 105: {
                CalcValue val13 = bi.getCurVal();
                // Tested before any checkValue call, unlike the logical tests on m_val.
                val13.setValue(val13.isRef());
                break;
            }

            case 111: {
                if ((val = bi.getNumber()) == null) break;
                // The int cast truncates toward zero, and the result must lie in 1..65535 to fit a
                // Java char. For example, 65.9 becomes 65 and is stored as a character, while 0 or
                // 70000 gives error code 3.
                int n = (int) val.m_nNumber;
                if (n < 1 || n > 65535) {
                    val.setError((short) 3);
                    break;
                }
                val.setValue((char) n);
                break;
            }

            case 112: {
                CalcValue lower = bi.getText();
                if (lower != null) {
                    // Lower case, upper case, proper case, trim and clean each edit the text
                    // buffer in place, so the result stays in the same slot.
                    lower.m_text.toLowerCase();
                }
                break;
            }

            case 113: {
                CalcValue upper = bi.getText();
                if (upper != null) {
                    upper.m_text.toUpperCase();
                }
                break;
            }

            case 114: {
                CalcValue proper = bi.getText();
                if (proper != null) {
                    proper.m_text.proper();
                }
                break;
            }

            case 117:
                if ((iter = bi.get2Texts()) != null) {
                    // The two texts are compared with CharBuffer.equals, and the first slot
                    // becomes the logical result.
                    iter.setValue(iter.m_text.equals(iter.m_next.m_text));
                }
                break;

            case 118: {
                CalcValue trim = bi.getText();
                if (trim != null) {
                    trim.m_text.trim();
                }
                break;
            }

            case 119: {
                CalcValue newText = bi.getCurVal();
                CalcValue count = bi.getPreDecVal();
                CalcValue start = bi.getPreDecVal();
                CalcValue oldText = bi.getPreDecVal();
                if (oldText.checkText(bi) && start.checkWord(bi) && count.checkWord(bi)
                        && newText.checkText(bi)) {
                    // Four arguments: old text, start, count, new text. Start is 1-based and made
                    // 0-based for replace, so start 0 gives error code 3; start 3 with count 2
                    // calls replace(2, 2, newText).
                    int first = (int) start.m_nNumber;
                    int chars = (int) count.m_nNumber;
                    if (first == 0) {
                        oldText.setError((short) 3);
                    } else {
                        oldText.m_text.replace(first - 1, chars, newText.m_text);
                    }
                } else {
                    bi.propagateError(4);
                }
                break;
            }

            case 121: {
                CalcValue code = bi.getText();
                if (code == null) break;
                // The first character becomes its numeric code; a first character of '\0' gives
                // error code 3.
                char first = code.m_text.charAt(0);
                if (first != '\0') {
                    code.setValue(first);
                } else {
                    code.setError((short) 3);
                }
                break;
            }

            case 126: {
                CalcValue bi36 = bi.m_val;
                bi36.checkValue(bi);
                // True only for an error whose code is not 7, so error code 7 reads false here,
                // whereas the isError test counts it.
                bi36.setValue(bi36.isError() && bi36.getError() != 7);
                break;
            }
            case 127: {
                // Each of these cases resolves m_val with checkValue, then overwrites it with one
                // predicate: text, number, empty, and further down not-text and logical.
                CalcValue bi34 = bi.m_val;
                bi34.checkValue(bi);
                bi34.setValue(bi34.isText());
                break;
            }
            case 128: {
                CalcValue bi33 = bi.m_val;
                bi33.checkValue(bi);
                bi33.setValue(bi33.isNumber());
                break;
            }
            case 129: {
                CalcValue bi35 = bi.m_val;
                bi35.checkValue(bi);
                bi35.setValue(bi35.isEmpty());
                break;
            }
            case 130: {
                CalcValue t = bi.getCurVal();
                // An area argument is first replaced by the value of its top-left cell (row1,
                // col1). Anything that is then neither text nor an error becomes the empty string,
                // so numbers and logicals are dropped.
                if (t.isArea() && t.m_sheet != null) {
                    t.m_sheet.getValue(t.getRow1(), t.getCol1(), t);
                }
                t.checkValue(bi);
                if (!t.isText() && !t.isError()) {
                    t.setText("");
                }
                break;
            }
            case 131: {
                val = bi.getCurVal();
                // Uses the same top-left-cell step. Numbers pass unchanged, logicals are converted
                // by checkNumber, and any other non-error value, text included, becomes zero.
                if (val.isArea() && val.m_sheet != null) {
                    val.m_sheet.getValue(val.getRow1(), val.getCol1(), val);
                }
                val.checkValue(bi);
                if (val.isNumber()) {
                    break;
                }
                if (val.isLogical()) {
                    val.checkNumber(bi);
                } else if (!val.isError()) {
                    val.setZero();
                }
                break;
            }
            case 140: {
                CalcValue bi37 = bi.m_val;
                bi37.checkValue(bi);
                // Under Lotus evaluation, numbers and logicals are kept, and a logical is
                // rewritten as its numeric value. Otherwise the argument must be text that
                // stringToDateTime accepts, and dateToNumber turns the parsed fields into the
                // stored serial; text it can't parse gives error code 3.
                if (bi.m_sheet.m_bLotusEvaluation && (bi37.isNumber() || bi37.isLogical())) {
                    if (bi37.isLogical()) {
                        bi37.setValue(bi37.m_nNumber);
                    }
                } else {
                    CalcValue bi38 = bi.getText();
                    if (bi38 == null) {
                        break;
                    }
                    bi.dataHelper.init(bi38.m_text);
                    if (bi.numBuffer.stringToDateTime(bi.m_calcEngine.m_group, bi.dataHelper, null)) {
                        bi.numBuffer.dateToNumber();
                        bi38.setValue(bi.numBuffer.m_nNumber);
                    } else {
                        bi38.setError((short) 3);
                    }
                }
                break;
            }
            case 141: {
                val = bi.m_val;
                val.checkValue(bi);
                // Parses the same way as the previous case, but drops the parsed date: 18:00:00
                // gives 64800 / 86400 = 0.75, and milliseconds add their fraction of a second.
                if (bi.m_sheet.m_bLotusEvaluation && (val.isNumber() || val.isLogical())) {
                    if (val.isLogical()) {
                        val.setValue(val.m_nNumber);
                    }
                } else {
                    CalcValue bi41 = bi.getText();
                    if (bi41 == null) {
                        break;
                    }
                    bi.dataHelper.init(bi41.m_text);
                    if (bi.numBuffer.stringToDateTime(bi.m_calcEngine.m_group, bi.dataHelper, null)) {
                        // only the time of day counts
                        bi41.setValue(((bi.numBuffer.m_nHour * 60.0 + bi.numBuffer.m_nMinute) * 60.0
                                + bi.numBuffer.m_nSecond + bi.numBuffer.m_nMilliSecond / 1000.0) / 86400.0);
                    } else {
                        bi41.setError((short) 3);
                    }
                }
                break;
            }
            case 142: {
                CalcValue stdDev = bi.getCurVal();
                CalcValue mean = bi.getPreDecVal();
                CalcValue x = bi.getPreDecVal();
                if (!bi.checkNumbers(3)) {
                    break;
                }
                // Computes (x - mean) / stdDev into x's slot, so 10, 4, 2 gives 3; a zero standard
                // deviation gives error code 2.
                if (stdDev.isZero()) {
                    x.setError((short) 2);
                } else {
                    x.m_nNumber = (x.m_nNumber - mean.m_nNumber) / stdDev.m_nNumber;
                }
                break;
            }
            case 143: {
                CalcValue period = bi.getCurVal();
                CalcValue life = bi.getPreDecVal();
                CalcValue salvage = bi.getPreDecVal();
                CalcValue cost = bi.getPreDecVal();
                if (bi.checkNumbers(4)) {
                    // Sum-of-years depreciation. Period and life must be positive, period can't
                    // exceed life, and salvage can't be negative, else error code 6. Example: cost
                    // 1000, salvage 100, life 3, period 1 gives 900 * 3 / 6 = 450, and period 2
                    // gives 300.
                    if (!(period.m_nNumber <= 0.0) && !(life.m_nNumber <= 0.0)
                            && !(period.m_nNumber > life.m_nNumber) && !(salvage.m_nNumber < 0.0)) {
                        cost.m_nNumber = (cost.m_nNumber - salvage.m_nNumber)
                                * (life.m_nNumber - period.m_nNumber + 1.0)
                                / (life.m_nNumber * (life.m_nNumber + 1.0) / 2.0);
                    } else {
                        cost.setError((short) 6);
                    }
                } else {
                    bi.propagateError(4);
                }
                break;
            }
            case 162: {
                CalcValue clean = bi.getText();
                if (clean != null) {
                    clean.m_text.clean();
                }
                break;
            }
            case 184: {
                if ((val = bi.getNumber()) == null) break;

                // Factorial of the truncated number. Values 0..100 are read straight from
                // FactTable. For 101..170, the terms above 100 are multiplied together and then by
                // the table entry at 100, so 102 gives 102 * 101 * factList[100]. Negative input
                // or input above 170 gives error code 6, since 171! exceeds the double range.
                int fact = (int) val.m_nNumber;

                if (fact < 0 || fact > 170) {
                    val.setError((short) 6);
                } else if (fact < 101) {
                    val.m_nNumber = FactTable.factList[fact];
                } else {
                    double d3 = 1.0;
                    while (fact >= 101) {
                        d3 *= fact--;
                    }
                    val.m_nNumber = d3 * FactTable.factList[fact];
                }
                break;
            }
            case 190: {
                CalcValue bi39 = bi.m_val;
                bi39.checkValue(bi);
                bi39.setValue(!bi39.isText());
                break;
            }
            case 198: {
                val = bi.m_val;
                val.checkValue(bi);
                val.setValue(val.isLogical());
                break;
            }
            case 212:
            case 213: {
                CalcValue digits = bi.getCurVal();
                CalcValue number = bi.getPreDecVal();
                if (number.checkNumber(bi) && digits.checkInt(bi)) {
                    // Cases 212 and 213 share one path: roundUpDown gets true for 212 and false
                    // for 213 as its flag, with the digit count cast to int.
                    number.m_nNumber = NumericUtils.roundUpDown(number.m_nNumber, (int) digits.m_nNumber,
                            m_eFuncNum == 212);
                } else {
                    bi.propagateError(2);
                }
                break;
            }
            case 221:
                val = bi.getPreIncVal();
                val.setValue(bi.getDateSerial());
                break;

            case 229:
                if ((val = bi.getNumber()) == null) break;
                try {
                    // Hyperbolic sine from its exponential form, in place; the next case adds the
                    // two terms instead to get the hyperbolic cosine.
                    val.m_nNumber = (Math.exp(val.m_nNumber) - Math.exp(-val.m_nNumber)) * 0.5;
                } catch (ArithmeticException e) {
                    val.setError((short) 6);
                }
                break;

            case 230:
                if ((val = bi.getNumber()) == null) break;

                try {
                    val.m_nNumber = (Math.exp(val.m_nNumber) + Math.exp(-val.m_nNumber)) * 0.5;
                } catch (ArithmeticException e1) {
                    val.setError((short) 6);
                }
                break;

            case 231:
                // Hyperbolic tangent. Zero stops at once, since the result is zero anyway. Beyond
                // +/-100 the result is set to exactly +/-1, because tanh there differs from +/-1
                // by less than a double can show.
                if ((val = bi.getNumber()) == null || val.isZero()) break;

                if (val.m_nNumber < -100.0) {
                    val.m_nNumber = -1.0;
                } else if (val.m_nNumber > 100.0) {
                    val.m_nNumber = 1.0;
                } else {
                    try {
                        double d1 = Math.exp(val.m_nNumber);
                        double d2 = Math.exp(-val.m_nNumber);
                        val.m_nNumber = (d1 - d2) * 0.5 / ((d1 + d2) * 0.5);
                    } catch (ArithmeticException e2) {
                        val.setError((short) 6);
                    }
                }
                break;

            case 232:
                if ((val = bi.getNumber()) == null) break;
                try {
                    // Inverse hyperbolic sine as ln(x + sqrt(x*x + 1)), defined for every real x.
                    val.m_nNumber = Math.log(val.m_nNumber + Math.sqrt(val.m_nNumber * val.m_nNumber + 1.0));
                } catch (ArithmeticException e3) {
                    val.setError((short) 6);
                }
                break;

            case 233:
                if ((val = bi.getNumber()) == null) break;

                // Inverse hyperbolic cosine exists only from 1 up, so smaller input gives error
                // code 6 before the logarithm; 1 gives ln(1 + 0) = 0.
                if (val.m_nNumber < 1.0) {
                    val.setError((short) 6);
                    break;
                }
                try {
                    val.m_nNumber = Math.log(val.m_nNumber + Math.sqrt(val.m_nNumber * val.m_nNumber - 1.0));
                } catch (ArithmeticException e4) {
                    val.setError((short) 6);
                }
                break;

            case 234:
                if ((val = bi.getNumber()) == null) break;
                // Only inputs between -1 and 1, exclusive, are computed; anything else is an error.
                if (val.m_nNumber < 1 && val.m_nNumber > -1) {
                    try {
                        // Inverse hyperbolic tangent as half of ln((1 + x) / (1 - x)). A
                        // successful result breaks out here, so the error below is reached only
                        // when the range test fails or the calculation throws.
                        val.m_nNumber = 0.5 * Math.log((1 + val.m_nNumber) / (1 - val.m_nNumber));
                        break;
                    } catch (ArithmeticException e5) {
                    }
                }
                val.setError((short) 6);
                break;

            case 261: {
                val = bi.getCurVal();
                val.checkValue(bi);
                // An error argument is replaced by its numeric error code, and any value without
                // an error becomes error code 7.
                if (val.isError()) {
                    val.setValue(val.getError());
                } else {
                    val.setError((short) 7);
                }
                break;
            }

            case 279: {
                if ((val = bi.getNumber()) == null) break;
                // Halves the number, rounds with NumericUtils.roundUp and doubles it, so the
                // result is twice a rounded half; if roundUp turns 1.5 into 2, input 3 gives 4.
                val.m_nNumber = NumericUtils.roundUp(val.m_nNumber * 0.5) * 2;
                break;
            }

            case 285: {
                if ((iter = bi.get2Nums()) == null) break;
                CalcValue significance = iter.m_next;
                // Opposite signs give error code 6. A zero significance leaves a zero number at
                // zero and gives error code 2 otherwise. Else the number is floored to a multiple:
                // 7 and 2 give floor(3.5) * 2 = 6, and -7 and -2 give floor(3.5) * -2 = -6.
                if (iter.m_nNumber * significance.m_nNumber < 0.0) {
                    iter.setError((short) 6);
                    break;
                }
                if (significance.isZero()) {
                    if (!iter.isZero()) {
                        iter.setError((short) 2);
                    }
                    break;
                }
                iter.m_nNumber = NumericUtils.floor(iter.m_nNumber / significance.m_nNumber) * significance.m_nNumber;
                break;
            }

            case 288: {
                if ((iter = bi.get2Nums()) == null) break;
                double number = iter.m_nNumber;
                double significance = iter.m_next.m_nNumber;
                // Applies the same sign rule as the previous case, but a zero significance always
                // yields zero and the quotient is raised with ceil: 7 and 2 give 4 * 2 = 8.
                if (number * significance < 0.0) {
                    iter.setError((short) 6);
                    break;
                }
                if (significance == 0.0) {
                    iter.setZero();
                    break;
                }
                iter.m_nNumber = NumericUtils.ceil(number / significance) * significance;
                break;
            }

            case 298: {
                if ((val = bi.getNumber()) == null) break;
                // Rounds to an odd whole number by working in halves with a signed factor d. For
                // 3.2: ceil(1.6 - 0.5) = 2, then (2 + 0.5) / 0.5 = 5. For 2: ceil(0.5) = 1 gives
                // 3. For -2 with d = -0.5: ceil(1 - 0.5) = 1 gives 1.5 / -0.5 = -3.
                double d = (val.m_nNumber < 0.0) ? -0.5 : 0.5;
                val.m_nNumber = (NumericUtils.ceil(val.m_nNumber * d - 0.5) + 0.5) / d;
                break;
            }

            case 346: {
                CalcValue curVal = bi.getCurVal();
                CalcValue preDecVal = bi.getPreDecVal();
                boolean eitherArray = curVal.isEitherArray();
                // The criteria argument, the last one, may be an array. A read-only one is copied
                // into a writable array first, with a new array made when none exists or it is the
                // same object as the read-only one, so each element can be overwritten with its
                // count.
                if (eitherArray && curVal.isROArray()) {
                    if (curVal.m_roArray == curVal.m_rwArray || curVal.m_rwArray == null) {
                        curVal.m_rwArray = new CellValueArray();
                    }
                    curVal.m_rwArray.copy(curVal.m_roArray);
                }
                // The range argument must pass checkRange; otherwise its slot gets error code 3
                // and nothing is counted.
                if (!preDecVal.checkRange()) {
                    preDecVal.setError((short) 3);
                    break;
                }
                int count = 0;
                // For an array the loops visit every element, copying each into curVal as the
                // criterion; a scalar criterion runs a single pass with curVal itself.
                for (int row = 0; row < (eitherArray ? curVal.m_rwArray.getRowCount() : 1); row++) {
                    for (int col = 0; col < (eitherArray ? curVal.m_rwArray.getColCount() : 1); col++) {
                        CellValue value;
                        if (eitherArray) {
                            curVal.copy((CalcValue) (value = curVal.m_rwArray.getValue(row, col)));
                        } else {
                            value = preDecVal;
                        }
                        curVal.checkValue(bi);
                        // Only numbers, text and logicals are used as criteria. An unusable array
                        // element is replaced by error code 3, and an unusable scalar leaves count
                        // at 0.
                        if (!curVal.isNumber() && !curVal.isText() && !curVal.isLogical()) {
                            if (eitherArray) {
                                if (curVal.isError()) {
                                    ((CalcValue) value).setError((short) 3);
                                } else {
                                    ((CalcValue) value).setError((short) 3);
                                }
                            }
                        } else {
                            // Each criterion scans the range again with the shared cellIterator,
                            // resetting count and parsing the criterion once before testing the
                            // cells; the Lotus flag is passed to matches.
                            bi.cellIterator.init(preDecVal.m_sheet, preDecVal.getRow1(), preDecVal.getCol1(),
                                    preDecVal.getRow2(), preDecVal.getCol2());
                            count = 0;
                            if (bi.cellIterator.getFirst()) {
                                bi.criteria.parseCriteria(curVal);
                                do {
                                    if (bi.criteria.matches(bi.cellIterator.m_cell, bi.m_sheet.m_bLotusEvaluation)) {
                                        count++;
                                    }
                                } while (bi.cellIterator.getNext());
                            }
                            if (eitherArray) {
                                ((CalcValue) value).setValue(count);
                            }
                        }
                    }
                }
                // A scalar criterion stores its count unless checkValue turned it into an error.
                // An array result is copied into a writable array of matching size in the range's
                // slot.
                if (!eitherArray && !curVal.isError()) {
                    preDecVal.setValue(count);
                }
                if (eitherArray) {
                    preDecVal.makeRWArray(curVal.m_rwArray.getRowCount(), curVal.m_rwArray.getColCount());
                    preDecVal.m_rwArray.copy(curVal.m_rwArray);
                }
                break;
            }

            case 368: {
                CalcValue fallback = bi.getCurVal();
                CalcValue value = bi.getPreDecVal();
                // The first argument is resolved with the evaluator held in the value itself; if
                // it is an error, the last argument is used instead. Only a number, text or
                // logical is copied into the first slot; any other kind leaves that slot as it
                // stands.
                value.checkValue(value.m_evaluator);
                CalcValue result = value;
                if (value.isError()) {
                    result = fallback;
                }
                if (result.isNumber()) {
                    value.setValue(result.getNumber());
                } else if (result.isText()) {
                    value.setValue(result.m_text);
                } else if (result.isLogical()) {
                    value.setValue(result.getLogical());
                }
                break;
            }

            default:
                break;
        }
    }

    //------------------------------------------------------------------------
    public void mirr(FormulaEvaluator bi) {
        // Arguments in order: a reference argument, then two rates, the middle one read into val2
        // and the last into val1.
        CalcValue val1 = bi.getCurVal();
        CalcValue val2 = bi.getPreDecVal();
        CalcValue val3 = bi.getPreDecVal();

        // The first argument must not already be an error and both rates must pass checkNumber;
        // otherwise propagateError covers the three slots.
        if (!val3.isError() && val2.checkNumber(bi) && val1.checkNumber(bi)) {
            // The calc engine's shared signedSum receives 1 plus the middle rate as ratio and 1
            // plus the last rate as ratioStep before enumerateRefArgs runs over the first
            // argument's references. positiveSum, negativeSum and count are read from it
            // afterwards.
            bi.m_calcEngine.signedSum.ratio = 1.0 + val2.m_nNumber;
            bi.m_calcEngine.signedSum.ratioStep = 1.0 + val1.m_nNumber;
            bi.enumerateRefArgs(bi.m_calcEngine.signedSum, 1, val3.m_nVal);

            if (!val3.isError()) {
                // Either sum being zero gives error code 2. Otherwise the result is (positiveSum *
                // ratioStep^count / (negativeSum * ratio))^(1 / (count - 1)) - 1; a quotient of
                // 1.21 with count 3 gives 1.21^0.5 - 1 = 0.1.
                if (bi.m_calcEngine.signedSum.negativeSum == 0 || bi.m_calcEngine.signedSum.positiveSum == 0) {
                    val3.setError((short) 2);
                } else {
                    try {
                        val3.setValue(Math.pow((bi.m_calcEngine.signedSum.positiveSum * Math.pow(bi.m_calcEngine.signedSum.ratioStep, bi.m_calcEngine.signedSum.count)) / (bi.m_calcEngine.signedSum.negativeSum * bi.m_calcEngine.signedSum.ratio), 1.0 / (bi.m_calcEngine.signedSum.count - 1L)) - 1);
                    } catch (ArithmeticException e1) {
                        val3.setError((short) 3);
                    }
                }
            }
        } else {
            bi.propagateError(3);
        }
    }

    //------------------------------------------------------------------------
    public FuncToken(SheetFunction f, short token, int attributes) {
        // Copies the function number from the SheetFunction so evaluate can switch on it.
        super(f, token, attributes);
        m_eFuncNum = f.m_eFuncNum;
    }
}
