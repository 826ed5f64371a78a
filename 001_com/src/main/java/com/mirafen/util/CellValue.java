/*
 * Holds one cell value as a type code plus either a double or a text buffer. Type 0 is empty, 1
 * number, 2 text, 3 logical (stored as 1.0 or 0.0) and 4 error (the error code kept in the
 * double). Setters switch the type and reuse an existing text buffer, so a non-text value may
 * still carry an old m_text. Conversions go through a ThreadLocale: checkNumber and
 * cvtValueToNumber parse text with parseInput, and appendValue renders values, including localized
 * error tokens. compare defines the ordering used by the BufferKey comparison overrides.
 */
package com.mirafen.util;

public class CellValue extends BufferBase
{
	public static final CellValue m_zero;
	/**
	 * compare falls back to ordering by this code, so empty sorts before number, text, logical and
	 * error unless emptyLast places it.
	 */
	public byte m_eType;
	public double m_nNumber;
	/**
	 * Read only for type 2; setters for other types leave it in place so later text setters can
	 * reuse the buffer.
	 */
	public CharBuffer m_text;

	@Override
	public CloneableNode newInstance(final CopyContext copyContext) {
		// Builds the copy through the protected copy constructor under the same CopyContext.
		return new CellValue(this, copyContext);
	}
	
	protected CellValue(final CellValue cellValue, final CopyContext copyContext) {
		super(cellValue, copyContext);
	}
	
	public CellValue() {
	}
	
	/**
	 * Sets the type and number directly with no text buffer, e.g. new CellValue((byte)1, 2.5)
	 * holds the number 2.5.
	 */
	public CellValue(final byte b, final double n) {
		this.setValueDirect(b, null, n);
	}

	/**
	 * Appends to charBuffer without clearing it, so empty values and unknown type codes add
	 * nothing. Numbers use the locale's decimal separator, and errors render as the localized
	 * token for the UI locale id.
	 */
	public void appendValue(final CharBuffer charBuffer, final ThreadLocale threadLocale, final LocaleSettings localeSettings) {
		switch (this.m_eType) {
			case 3: {
				final boolean b = this.m_nNumber != 0.0;
				// Subclasses can make logical values print as 1 or 0 instead of the locale's word.
				if (this.isLogicalShownAsNumeric()) {
					charBuffer.append(b ? "1" : "0");
					break;
				}
				charBuffer.append(b, threadLocale);
				break;
			}
			case 1: {
				threadLocale.append(this.m_nNumber, charBuffer, localeSettings.m_ctDecimalSeparator);
				break;
			}
			case 4: {
				charBuffer.append(getValueErrorToken((short)this.m_nNumber, threadLocale, localeSettings.m_lcidUI));
				break;
			}
			case 2: {
				charBuffer.append(this.m_text);
				break;
			}
		}
	}

	/**
	 * Error codes 1 to 7 are looked up in the app resource table; code 8 and any other code come
	 * from LocaleResources. The collation table for the locale id is passed to either lookup.
	 */
	public static CharArrayView getValueErrorToken(final short error, final ThreadLocale threadLocale, final int lcid) {
		final CollationWeightTable word = CollationWeightTable.getWeightTable(threadLocale, lcid);
		int stringToken;
		switch (error) {
			case 1: {
				stringToken = 1073741872;
				return app.resources2.LocalizedResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
			}
			case 2: {
				stringToken = 1073741873;
				return app.resources2.LocalizedResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
			}
			case 3: {
				stringToken = 1073741874;
				return app.resources2.LocalizedResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
			}
			case 4: {
				stringToken = 1073741875;
				return app.resources2.LocalizedResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
			}
			case 5: {
				stringToken = 1073741876;
				return app.resources2.LocalizedResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
			}
			case 6: {
				stringToken = 1073741877;
				return app.resources2.LocalizedResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
			}
			case 7: {
				stringToken = 1073741878;
				return app.resources2.LocalizedResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
			}
			case 8: {
				stringToken = 1073742043;
				break;
			}
			default: {
				stringToken = 1073742044;
				break;
			}
		}
		return com.mirafen.util.LocaleResources.getResources(threadLocale, lcid).getStringToken(word, stringToken);
	}
	
	public static CharArrayView getValueErrorToken(final short n, final ThreadLocale threadLocale) {
		// Uses the thread's UI locale id.
		return getValueErrorToken(n, threadLocale, threadLocale.getUILocale());
	}

	/**
	 * Makes this value usable as a number in place and reports success. Empty and logical values
	 * are only retyped to number, keeping m_nNumber, so true becomes 1.0. Text is handed to
	 * parseInput, which on success overwrites this value, possibly as a logical or error rather
	 * than a number. Anything else becomes error 3 unless it is already an error, whose code is
	 * kept. Example: text "abc" becomes error 3 and the method returns false.
	 */
	public boolean checkNumber(final ThreadLocale threadLocale) {
		if (this.isNumber()) {
			return true;
		}
		if (!this.isLogical() && !this.isEmpty()) {
			if (this.isText() && this.stringToNumber(threadLocale, this.m_text, null)) {
				return true;
			}
			if (!this.isError()) {
				this.setError((short)3);
			}
			return false;
		}
		// Reached only for logical or empty values.
		this.m_eType = 1;
		return true;
	}
	
	@Override
	public void clear() {
		// Also drops the text buffer, unlike setEmpty, which keeps it for reuse.
		this.m_text = null;
		this.m_eType = 0;
		this.m_nNumber = 0.0;
	}

	@Override
	public int compare(final BufferKey bufferKey) {
		// Uses a null locale, orders empties by value rather than last, and ignores case; the
		// casts select the overload that leads to the four-argument compare.
		return this.compare((ThreadLocale)null, (CellValue)bufferKey);
	}

	@Override
	public int compare(final BufferKey bufferKey, final CompareOptions compareOptions) {
		// Without options this falls back to the plain comparison. With options, empties always
		// sort last and the options' group and case flag apply.
		if (compareOptions == null) {
			return this.compare(bufferKey);
		}
		return this.compare(compareOptions.m_group, (CellValue)bufferKey, true, compareOptions.m_bIgnoreCase);
	}
	
	public int compare(final CellValue cellValue) {
		return this.compare(null, cellValue, false, true);
	}

	public int compare(final ThreadLocale threadLocale, final CellValue cellValue) {
		return this.compare(threadLocale, cellValue, false, true);
	}
	
	/**
	 * Text pairs are compared pass by pass by the text buffer. Any other pair is decided fully on
	 * pass 0 and reports equal on later passes, so it is not reordered again.
	 */
	public int multiPassCompare(final int pass, final ThreadLocale threadLocale, final CellValue cellValue, final boolean emptyLast, final boolean ignoreCase) {
		if (this.isText() && cellValue.isText()) {
			return this.m_text.multiPassCompare(pass, threadLocale, cellValue.m_text, ignoreCase);
		}
		if (pass == 0) {
			return this.compare(threadLocale, cellValue, emptyLast, ignoreCase);
		}
		return 0;
	}
	
	/**
	 * Numbers compare by value, text by locale comparison, and logicals with logicals or errors
	 * with errors by m_nNumber. Without emptyLast, an empty counts as 0 against a number and as
	 * zero-length text against text; every other mix falls back to the type code. Examples: number
	 * 3 against empty compares 3 with 0 normally but gives -1 with emptyLast, and text "a" against
	 * number 5 gives 1 because type 2 is above type 1.
	 */
	public int compare(final ThreadLocale threadLocale, final CellValue cellValue, final boolean emptyLast, final boolean ignoreCase) {
		if (this.isNumber()) {
			if (cellValue.isNumber()) {
				return DoubleMath.compare(this.m_nNumber, cellValue.m_nNumber);
			}
			if (cellValue.isEmpty()) {
				return emptyLast ? -1 : DoubleMath.compare(this.m_nNumber, 0.0);
			}
		} else if (cellValue.isNumber()) {
			if (this.isEmpty()) {
				return emptyLast ? 1 : DoubleMath.compare(0.0, cellValue.m_nNumber);
			}
		} else if (this.isText()) {
			if (cellValue.isText()) {
				return this.m_text.compare(threadLocale, cellValue.m_text, ignoreCase);
			}
			if (cellValue.isEmpty()) {
				// Without emptyLast, an empty equals zero-length text and sorts below any longer
				// text.
				return emptyLast ? -1 : ((this.m_text.m_nLength <= 0) ? 0 : 1);
			}
		} else if (cellValue.isText()) {
			if (this.isEmpty()) {
				return emptyLast ? 1 : ((cellValue.m_text.m_nLength <= 0) ? 0 : -1);
			}
		} else if ((!this.isLogical() || !cellValue.isLogical()) && (!this.isError() || !cellValue.isError())) {
			if (emptyLast) {
				if (this.isEmpty()) {
					return cellValue.isEmpty() ? 0 : 1;
				}
				if (cellValue.isEmpty()) {
					return -1;
				}
			}
		} else {
			// Both logical or both error: false sorts before true, and lower error codes come
			// first.
			if (this.m_nNumber < cellValue.m_nNumber) {
				return -1;
			}
			if (this.m_nNumber <= cellValue.m_nNumber) {
				return 0;
			}
			return 1;
		}
		
		// Fallback: the lower type code sorts first.
		if (this.m_eType < cellValue.m_eType) {
			return -1;
		}
		if (this.m_eType <= cellValue.m_eType) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * The types must match; text compares buffers, and every other type, empty included, compares
	 * the stored double.
	 */
	public boolean equals(final CellValue cellValue) {
		if (this.m_eType != cellValue.m_eType) {
			return false;
		}
		if (this.isText()) {
			return this.m_text.equals(cellValue.m_text);
		}
		return this.m_nNumber == cellValue.m_nNumber;
	}

	public final void copy(final CellValue cellValue) {
		// Assigns the type, then branches on it. Text is copied into this object's existing
		// buffer, or into a new one built from the source, without touching m_nNumber. Non-text
		// takes only the number and leaves any old m_text in place.
		if ((this.m_eType = cellValue.m_eType) != 2) {
			this.m_nNumber = cellValue.m_nNumber;
		}
		else if (this.m_text != null) {
			this.m_text.copy(cellValue.m_text);
		}
		else {
			this.m_text = new CharBuffer(cellValue.m_text);
		}
	}

	@Override
	public void copy(final BufferKey bufferKey, final CopyContext copyContext) {
		// Used by the cloning framework: unlike copy(CellValue), it takes the number for every
		// type. Text is kept only for type 2, where it is cloned through the CopyContext;
		// otherwise m_text is nulled before the base class copies its own state.
		final CellValue source = (CellValue)bufferKey;
		this.m_eType = source.m_eType;
		this.m_nNumber = source.m_nNumber;
		this.m_text = ((this.m_eType != 2) ? null : ((CharBuffer)ArrayUtil.clone(source.m_text, copyContext)));
		super.copy(bufferKey, copyContext);
	}

	/**
	 * Maps an external error number to an internal code 1 to 7, and any unlisted number maps to 7.
	 * For example, 15 becomes 3 and converts back to 15, while 99 becomes 7 and converts back to
	 * 42.
	 */
	public static short cvtFromExcelError(final int n) {
		byte b;
		switch (n) {
			case 0: {
				b = 1;
				break;
			}
			case 7: {
				b = 2;
				break;
			}
			case 15: {
				b = 3;
				break;
			}
			case 23: {
				b = 4;
				break;
			}
			case 29: {
				b = 5;
				break;
			}
			case 36: {
				b = 6;
				break;
			}
			default: {
				b = 7;
				break;
			}
		}
		return b;
	}

	/**
	 * Inverse mapping: codes other than 1 to 6, including 7 and 8, become 42.
	 */
	public static short cvtToExcelError(final short n) {
		byte b;
		switch (n) {
			case 1: {
				b = 0;
				break;
			}
			case 2: {
				b = 7;
				break;
			}
			case 3: {
				b = 15;
				break;
			}
			case 4: {
				b = 23;
				break;
			}
			case 5: {
				b = 29;
				break;
			}
			case 6: {
				b = 36;
				break;
			}
			default: {
				b = 42;
				break;
			}
		}
		return b;
	}

	public double cvtValueToNumber(final ThreadLocale threadLocale) {
		// Works on the ThreadLocale's shared scratch value, which each call overwrites, so this
		// value stays unchanged; returns 0.0 when conversion fails.
		final CellValue scratch = threadLocale.scratch;
		scratch.copy(this);
		return scratch.checkNumber(threadLocale) ? scratch.m_nNumber : 0.0;
	}
	
	public void getBytesFromDouble(final byte[] array, final int n) {
		DoubleMath.doubleToBytes(this.m_nNumber, array, n);
	}
	
	public CharBuffer getCharBuffer(final ThreadLocale threadLocale) {
		// Text values return their own buffer, not a copy. Other values are rendered into m_text
		// if one exists, or into a new buffer, without changing the type.
		CharBuffer cb = this.m_text;
		if (cb == null) {
			cb = new CharBuffer();
		}
		if (!this.isText()) {
			this.getText(cb, threadLocale);
		}
		return cb;
	}
	
	public short getError() {
		// Truncates the stored double to a short; meaningful for error values.
		return (short)this.m_nNumber;
	}
	
	public boolean getErrorToken(final WeightCursor weightCursor) {
		// Tries codes 1 to 8 in order and keeps the first whose token the cursor can clip, using
		// the cursor's UI locale id and a null ThreadLocale.
		for (short n = 1; n < 9; ++n) {
			if (weightCursor.clipToken(getValueErrorToken(n, null, weightCursor.m_wt.m_lcidUI))) {
				this.setError(n);
				return true;
			}
		}
		return false;
	}
	
	public short getExcelError() {
		return cvtToExcelError((short)this.m_nNumber);
	}
	
	public boolean getFormattedText(final TextSink textSink, final ThreadLocale threadLocale) {
		// If a subclass supplies a ValueFormat, its result is returned; the base class has none,
		// so it writes plain text and returns true.
		final ValueFormat valueFormat = this.getValueFormat();
		if (valueFormat != null) {
			return valueFormat.format(threadLocale, this, textSink);
		}
		this.getText(textSink, threadLocale);
		return true;
	}
	
	public boolean getLogical(final ThreadLocale threadLocale) {
		// Numbers and logicals are true when nonzero. Other types go through cvtValueToNumber, so
		// empties, errors and unparsable text count as false, while text "1" counts as true.
		return (this.m_eType == 3 || this.m_eType == 1) ? (this.m_nNumber != 0.0) : (this.cvtValueToNumber(threadLocale) != 0.0);
	}
	
	public final boolean getLogical() {
		// Reads the stored double with no type check, as does getNumber().
		return this.m_nNumber != 0.0;
	}
	
	public double getNumber(final ThreadLocale threadLocale) {
		return this.isNumber() ? this.m_nNumber : this.cvtValueToNumber(threadLocale);
	}
	
	public final double getNumber() {
		return this.m_nNumber;
	}

	/**
	 * Packs a number into array[0] and returns true; returns false for non-numbers and for values
	 * that fit neither form. If the low 34 bits of the double are zero, its high 32 bits are
	 * stored unchanged, with low bits 00, so 1.0 gives 0x3FF00000. Otherwise an integer that
	 * survives a shift left by 2 and back is stored shifted with low bits 10: 1048577.0 has low
	 * mantissa bits set and gives 4194310.
	 */
	public boolean getRK(final int[] array) {
		if (this.isNumber()) {
			final long bits = Double.doubleToLongBits(this.m_nNumber);
			if ((bits & 0x3FFFFFFFFL) == 0L) {
				array[0] = (int)(bits >>> 32);
				return true;
			}
			final int rk = (int)this.m_nNumber << 2 | 0x2;
			// The round trip fails for fractions, e.g. 0.1, and for integers outside the signed
			// 30-bit range the shift can hold.
			if ((rk | (int)this.m_nNumber & Integer.MIN_VALUE) >> 2 == this.m_nNumber) {
				array[0] = (int)this.m_nNumber << 2 | 0x2 | ((int)this.m_nNumber & Integer.MIN_VALUE);
				return true;
			}
		}
		return false;
	}
	
	public void getText(final CharBuffer charBuffer, final ThreadLocale threadLocale) {
		// Clears the buffer first, then renders with the thread's basic locale settings.
		charBuffer.clear();
		this.appendValue(charBuffer, threadLocale, threadLocale.getBasicLocaleInfo());
	}
	
	public final short getType() {
		return (short)this.m_eType;
	}

	public ValueFormat getValueFormat() {
		// Subclasses may supply a format for getFormattedText.
		return null;
	}

	public boolean isLogicalShownAsNumeric() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return this.m_eType == 0;
	}

	public final boolean isValue() {
		return this.m_eType != 0;
	}

	public final boolean isError() {
		return this.m_eType == 4;
	}

	public final boolean isLogical() {
		return this.m_eType == 3;
	}

	public final boolean isNA() {
		// Error code 7 only.
		return this.isError() && (short)this.m_nNumber == 7;
	}

	public final boolean isNeg() {
		// Tests the stored double regardless of type, as does isZero.
		return this.m_nNumber < 0.0;
	}
	
	public final boolean isNumber() {
		return this.m_eType == 1;
	}
	
	public final boolean isText() {
		return this.m_eType == 2;
	}

	public final boolean isTrue(final ThreadLocale threadLocale, final boolean b) {
		// Numbers and logicals are true when nonzero, and text only when it matches the locale's
		// true word ignoring case. Empty and error values are false.
		return (this.m_eType == 3 || this.m_eType == 1) ? (this.m_nNumber != 0.0) : (this.m_eType == 2 && this.m_text.compare(threadLocale, threadLocale.m_stTrue, true) == 0);
	}

	public final boolean isZero() {
		return this.m_nNumber == 0.0;
	}

	public CharBuffer makeEmptyText(final int n) {
		// Turns this into empty text and returns the buffer for the caller to fill. An existing
		// buffer is cleared and reused; otherwise one is made with argument n.
		if (this.m_text == null) {
			this.m_text = new CharBuffer(n);
		}
		else {
			this.m_text.clear();
		}
		this.m_eType = 2;
		return this.m_text;
	}

	public void setCharBuffer(final CharBuffer text) {
		// Keeps the given buffer itself as the text, so later changes through either reference are
		// shared.
		this.m_text = text;
		this.m_eType = 2;
	}
	
	public void setEmpty() {
		// Keeps m_text for reuse, unlike clear.
		this.m_eType = 0;
		this.m_nNumber = 0.0;
	}
	
	public void setError(final short n) {
		// The code is stored in m_nNumber, and getError truncates it back to a short.
		this.m_eType = 4;
		this.m_nNumber = n;
	}
	
	public void setError(final int n) {
		this.m_eType = 4;
		this.m_nNumber = n;
	}
	
	public void setExcelError(final int n) {
		// Takes an external error number, e.g. 23 stores error 4.
		this.setError(cvtFromExcelError(n));
	}

	public void setText(final String s) {
		if (this.m_text == null) {
			this.m_text = new CharBuffer(s);
		}
		else {
			this.m_text.init(s);
		}
		this.m_eType = 2;
	}

	public void setType(final short n) {
		// Changes only the type code and leaves the number and text as they are, so the caller
		// must keep them consistent.
		this.m_eType = (byte)n;
	}
	
	public void setValue(final int number) {
		this.m_eType = 1;
		this.m_nNumber = number;
	}

	public void setValue(final WeightCursor weightCursor) {
		// Takes the cursor's remaining characters, starting at m_nNext, as the text.
		if (this.m_text == null) {
			this.m_text = new CharBuffer(weightCursor.m_chars, weightCursor.m_nNext, weightCursor.getNrCharsLeft());
		}
		else {
			this.m_text.init(weightCursor.m_chars, weightCursor.m_nNext, weightCursor.getNrCharsLeft());
		}
		this.m_eType = 2;
	}
	
	public void setValue(final boolean b) {
		// Logical values are stored as 1.0 or 0.0, which compare and the getLogical methods rely
		// on.
		this.m_eType = 3;
		this.m_nNumber = (b ? 1.0 : 0.0);
	}

	public void setValue(final double number) {
		this.m_eType = 1;
		this.m_nNumber = number;
	}

	public void setValue(final char c) {
		if (this.m_text == null) {
			this.m_text = new CharBuffer(c);
		}
		else {
			this.m_text.init(c);
		}
		this.m_eType = 2;
	}

	public void setValue(final CharBuffer charBuffer) {
		// Copies the characters rather than keeping the given buffer, unlike setCharBuffer.
		if (this.m_text == null) {
			this.m_text = new CharBuffer(charBuffer);
		}
		else {
			this.m_text.copy(charBuffer);
		}
		this.m_eType = 2;
	}
	
	public void setValueDirect(final byte type, final CharBuffer text, final double number) {
		// Sets all three fields exactly as given, with no checks and no copying of text.
		this.m_eType = type;
		this.m_text = text;
		this.m_nNumber = number;
	}
	
	public void setValueWithoutException(final String s) {
		// setText is used, inside a try, only when there is no buffer or the current one is
		// shorter than s. Any Throwable there leaves error 7 instead of propagating; otherwise the
		// existing buffer is reinitialised in place.
		if (this.m_text == null || this.m_text.m_nLength < s.length()) {
			try {
				this.setText(s);
				this.m_eType = 2;
			}
			catch (Throwable t) {
				this.setError((short)7);
			}
		}
		else {
			this.m_text.init(s);
			this.m_eType = 2;
		}
	}
	
	public void setZero() {
		this.m_eType = 1;
		this.m_nNumber = 0.0;
	}

	public boolean stringToNumber(final ThreadLocale threadLocale, final String text, final short[] array) {
		// Each overload borrows a parser from the ThreadLocale, runs parseInput and hands the
		// parser back with release. The parsed value lands in this object and any format code in
		// array[0].
		final WeightCursor stringParser = threadLocale.getStringParser(text);
		final boolean input = this.parseInput(threadLocale, stringParser, array);
		threadLocale.release(stringParser);
		return input;
	}
	
	public boolean stringToNumber(final ThreadLocale threadLocale, final WeightCursor weightCursor, final short[] array) {
		final WeightCursor stringParser = threadLocale.getStringParser(weightCursor);
		final boolean input = this.parseInput(threadLocale, stringParser, array);
		threadLocale.release(stringParser);
		return input;
	}

	public boolean stringToNumber(final ThreadLocale threadLocale, final CharBuffer charBuffer, final short[] array) {
		final WeightCursor stringParser = threadLocale.getStringParser(charBuffer);
		final boolean input = this.parseInput(threadLocale, stringParser, array);
		threadLocale.release(stringParser);
		return input;
	}

	// Tries number (with sign, currency, percent, parentheses), logical, error, fraction and date/time forms in turn
	private boolean parseInput(final ThreadLocale threadLocale, final WeightCursor weightCursor, final short[] array) {
		// array, when given, receives in array[0] a code for how the input was written, such as 6
		// for a currency symbol or 9 and 10 for percent. Plain numbers, logicals and errors leave
		// it untouched.
		final LocaleSettings basicLocaleInfo = threadLocale.getBasicLocaleInfo();
		final CompareFlags wt = weightCursor.m_wt;
		final short decimalWeight = basicLocaleInfo.m_ctDecimalSeparator.m_nWeight;
		final short thousandsWeight = basicLocaleInfo.m_ctThousandsSeparator.m_nWeight;
		// format collects the style seen so far; a second currency or percent marker after one is
		// already set rejects the whole input.
		int format = 0;
		// Holds the leading character code, 43 '+', 45 '-' or 40 '(', or 0 when there is none.
		short sign = 0;
		// start is used to restart for the logical, error and date/time forms; numberStart, just
		// after any sign, is used for fractions.
		final int start = weightCursor.m_nNext;
		weightCursor.clipSpaces();
		int numberStart = weightCursor.m_nNext;
		short ch = weightCursor.m_weights[weightCursor.m_nNext++];
		if (ch == 43 || ch == 45 || ch == 40) {
			sign = ch;
			weightCursor.clipSpaces();
			numberStart = weightCursor.m_nNext;
			ch = weightCursor.m_weights[weightCursor.m_nNext++];
		}
		// The currency symbol is looked for only when the first character is not a digit, and a
		// sign may still follow it.
		if ((ch > 57 || ch < 48) && weightCursor.clipString(basicLocaleInfo.m_stCurrencySymbol, -1)) {
			format = 6;
			weightCursor.clipSpaces();
			final short ch2 = weightCursor.m_weights[weightCursor.m_nNext++];
			if (sign == 0 && (ch2 == 43 || ch2 == 45 || ch2 == 40)) {
				sign = ch2;
				weightCursor.clipSpaces();
				// This read only advances past the character, so the step back below lands on it.
				final short skipped = weightCursor.m_weights[weightCursor.m_nNext++];
			}
		}
		// Steps back over the last character read, so clipDouble starts on it.
		weightCursor.m_nNext--;
		// Example with ',' and '.' as separators: '(1,234.5)' gives 1234.5, negated for the '('.
		// The ')' clears the sign, and the end is reached with thousands and decimal seen, so the
		// value is -1234.5 with format 4.
		if (weightCursor.clipDouble(thousandsWeight, decimalWeight, true)) {
			if (sign == 45 || sign == 40) {
				weightCursor.m_nDouble = -weightCursor.m_nDouble;
			}
			if (weightCursor.m_bFoundExponent) {
				format = 11;
			}
			weightCursor.clipSpaces();
			short next = weightCursor.m_weights[weightCursor.m_nNext++];
			if (next != 0) {
				if (sign == 40 && next == 41) {
					weightCursor.clipSpaces();
					next = weightCursor.m_weights[weightCursor.m_nNext++];
					sign = 0;
				}
				// A trailing '%' divides by 100: '12.5%' gives 0.125 with format 10, and '50%'
				// gives 0.5 with format 9. It is refused after a currency symbol or exponent.
				if (next == 37) {
					if (format != 0) {
						return false;
					}
					format = (weightCursor.m_bFoundDecimal ? 10 : 9);
					weightCursor.clipSpaces();
					next = weightCursor.m_weights[weightCursor.m_nNext++];
					weightCursor.m_nDouble /= 100.0;
				}
				else if (weightCursor.clipString(basicLocaleInfo.m_stCurrencySymbol, -1)) {
					if (format != 0) {
						return false;
					}
					format = 6;
					weightCursor.clipSpaces();
					next = weightCursor.m_weights[weightCursor.m_nNext++];
				}
				// An unclosed '(' rejects the input outright.
				if (sign == 40) {
					if (next != 41) {
						return false;
					}
					next = weightCursor.m_weights[weightCursor.m_nNext++];
				}
				weightCursor.backup();
				weightCursor.clipSpaces();
			}
			// The numeric form succeeds only if nothing but spaces follows. Currency with a
			// decimal point becomes format 8, and thousands separators with no other marker become
			// 3, or 4 with a decimal.
			if (next == 0 || weightCursor.m_weights[weightCursor.m_nNext++] == 0) {
				if (weightCursor.m_bFoundDecimal && format == 6) {
					format = 8;
				}
				if (weightCursor.m_bFoundThousands && format == 0) {
					format = (weightCursor.m_bFoundDecimal ? 4 : 3);
				}
				if (format != 0 && array != null) {
					array[0] = (short)format;
				}
				this.setValue(weightCursor.m_nDouble);
				return true;
			}
		}
		// The numeric form failed, so parsing restarts at the beginning and tries the locale's
		// true and false words, then error tokens, which begin with '#'. Error code 8 is never
		// matched here.
		weightCursor.m_nNext = start;
		if (weightCursor.equalsToken(threadLocale.m_stTrue)) {
			this.setValue(true);
			return true;
		}
		if (weightCursor.equalsToken(threadLocale.m_stFalse)) {
			this.setValue(false);
			return true;
		}
		if (weightCursor.m_weights[weightCursor.m_nNext] == 35) {
			for (short error = 1; error < 9; ++error) {
				if (error != 8 && weightCursor.equalsToken(getValueErrorToken(error, threadLocale, wt.m_lcidUI))) {
					this.setError(error);
					return true;
				}
			}
		}
		// Fraction form 'whole numerator/denominator', not allowed after '('. Example: '1 3/4'
		// gives 1.75 with format 12, and '-2 1/2' gives -2.5. A denominator of 10 or more gives
		// format 13, and a zero denominator falls through to date/time.
		weightCursor.m_nNext = numberStart;
		if (sign != 40 && weightCursor.clipDigits() && WeightCursor.isSpace(weightCursor.getNextChar())) {
			weightCursor.clipSpaces();
			final int numeratorStart = weightCursor.m_nNext;
			if (weightCursor.clipDigits()) {
				weightCursor.clipSpaces();
				if (weightCursor.m_weights[weightCursor.m_nNext++] == 47) {
					weightCursor.clipSpaces();
					final int denominatorStart = weightCursor.m_nNext;
					if (weightCursor.clipDigits()) {
						weightCursor.clipSpaces();
						if (weightCursor.m_weights[weightCursor.m_nNext++] == 0) {
							weightCursor.m_nNext = numberStart;
							if (weightCursor.clipDouble(decimalWeight)) {
								double whole = (sign != 45) ? weightCursor.m_nDouble : (-weightCursor.m_nDouble);
								weightCursor.m_nNext = numeratorStart;
								if (weightCursor.clipDouble(decimalWeight)) {
									final double numerator = weightCursor.m_nDouble;
									weightCursor.m_nNext = denominatorStart;
									if (weightCursor.clipDouble(decimalWeight)) {
										if (weightCursor.m_nDouble != 0.0) {
											final double fraction = numerator / weightCursor.m_nDouble;
											// The fraction moves the value away from zero, so a
											// negative whole subtracts it.
											whole = ((whole >= 0.0) ? (whole + fraction) : (whole - fraction));
											this.setValue(whole);
											if (array != null) {
												array[0] = (short)((weightCursor.m_nDouble >= 10.0) ? 13 : 12);
											}
											return true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Last attempt: date/time parsing into the ThreadLocale's shared DateTimeValue, stored as
		// the number dateTimeToNumber produces.
		weightCursor.m_nNext = start;
		final DateTimeValue tmpDateTime = threadLocale.tmpDateTime;
		if (tmpDateTime.stringToDateTime(threadLocale, weightCursor, array)) {
			tmpDateTime.dateTimeToNumber();
			this.setValue(tmpDateTime.m_nNumber);
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	static {
		(m_zero = new CellValue()).setZero();
	}
}
