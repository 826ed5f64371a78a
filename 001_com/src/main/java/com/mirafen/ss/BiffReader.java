package com.mirafen.ss;

import app.io.SeekableReader;

import com.mirafen.paint.EmptyValue;
import com.mirafen.paint.FontRuns;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CookieHolder;
import com.mirafen.util.FileFormatException;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.ReadException;
import com.mirafen.util.TextConverter;
import com.mirafen.util.WeightCursor;

import java.io.IOException;

/**
 * Reads the records of a BIFF8 workbook stream: each record is a 2-byte type, a 2-byte length and
 * its data, read whole into m_buf_seeJavaDoc; the typed getters read the data little-endian from
 * recordOffset on. A record that the file encrypts is decrypted as it is read. The CONTINUE records
 * that follow a shared string table or the drawing group are joined to it (the drawing group may
 * also go on in further drawing group records); the other readers take their CONTINUE records one
 * by one through readRecord.
 */
public abstract class BiffReader implements FileRecoverable
{
	/** The last row and column index of a BIFF8 sheet. */
	static final int maxRows = 65535, maxCols = 255;
	/**
	 * The BIFF record types of the old report records that the report record (63454) wraps, by
	 * their index in it. The file format gives no list; these records are not mapped.
	 */
	static final int[] s_OldReportRecMap = {};

	private static final int CONTINUE = 60, SST = 252, MSODRAWINGGROUP = 235;

	/** What the callers of the reader tell it while the document opens. */
	public interface DocumentOpenCallback
	{
		/** Whether the cached texts of the old report format are read. */
		boolean readsCacheStrings();
	}

	private static final DocumentOpenCallback NO_CALLBACK = new DocumentOpenCallback()
	{
		public boolean readsCacheStrings()
		{
			return false;
		}
	};

	protected final Book book;
	protected final SeekableReader stream;
	protected final PasswordPrompt passwordPrompt;
	private final Object documentOpenCallback;
	protected EncryptionState encryption;
	protected boolean encrypted;
	protected boolean isBiff5;

	public int recordType;
	/**
	 * The read position in m_buf_seeJavaDoc; the record's data starts at 0 (at 2 in a future record,
	 * 0x800 to 0x8FF, whose data repeats its type).
	 */
	public int recordOffset;
	/** The length of the record's data (with its joined CONTINUE records). */
	public int m_nRecordLength_seeJavaDoc;
	public byte[] m_buf_seeJavaDoc = new byte[8228];
	/** The string that readString(CharBuffer, int) reads cell texts into. */
	protected final EmptyValue m_cb = new EmptyValue();
	protected final WeightCursor readBuffer;
	/** While false, strings are 8-bit text of the code page that textConverter decodes. */
	protected boolean unicodeStrings = true;
	protected TextConverter textConverter;
	protected byte[] textBuffer;
	int lastDrawingRecord;

	private final byte[] header = new byte[4];
	/** Where the joined CONTINUE records start in the buffer. */
	private int[] continueStarts = new int[8];
	private int continueCount;
	private int nextContinue;

	protected BiffReader(Book book, SeekableReader stream, boolean encrypted, PasswordPrompt passwordPrompt,
			Object documentOpenCallback)
	{
		this.book = book;
		this.stream = stream;
		this.encrypted = encrypted;
		this.passwordPrompt = passwordPrompt;
		this.documentOpenCallback = documentOpenCallback;
		this.readBuffer = new WeightCursor(book.getGroup());
	}

	public DocumentOpenCallback getDocumentOpenCallback()
	{
		return documentOpenCallback instanceof DocumentOpenCallback ? (DocumentOpenCallback) documentOpenCallback
				: NO_CALLBACK;
	}

	public Object getFileRecoveryCookie()
	{
		CookieHolder holder = passwordPrompt == null ? null : passwordPrompt.getRecoverableFileException();
		return holder == null ? null : holder.getCookie();
	}

	public int getRecordType()
	{
		return recordType;
	}

	// ------------------------------------------------------------------------------ records

	/**
	 * Reads the next record into the buffer: its type, its length and its data, decrypted.
	 */
	public void readRecord() throws IOException, ReadException
	{
		long position = stream.getPosition();
		if (!readFully(header, 0, 4))
			throwCorruptFile();
		recordType = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
		int length = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
		ensureCapacity(length);
		if (!readFully(m_buf_seeJavaDoc, 0, length))
			throwCorruptFile();
		recordOffset = 0;
		m_nRecordLength_seeJavaDoc = length;
		continueCount = 0;
		nextContinue = 0;
		if (encrypted)
		{
			encryption.nextRecord(length, (int) position);
			switch (recordType)
			{
				// never encrypted: BOF, FILEPASS, INTERFACEHDR, RRDHEAD, USREXCL, FILELOCK, RRDINFO
				case 2057:
				case 47:
				case 225:
				case 312:
				case 404:
				case 405:
				case 406:
					encryption.cycle(length);
					break;
				case 133:
					// BOUNDSHEET: its first field is plain, the reader decrypts the rest
					break;
				default:
					encryption.decrypt(m_buf_seeJavaDoc, 0, length);
					break;
			}
		}
		if (recordType == SST)
			joinContinueRecords(CONTINUE);
		else if (recordType == MSODRAWINGGROUP)
			joinContinueRecords(MSODRAWINGGROUP);
		else if (recordType >= 0x800 && recordType < 0x900 && recordType != 2057 && length >= 2 && getWord(0) == recordType)
			recordOffset = 2; // a future record repeats its type first: the readers start after it
	}

	/** Appends the CONTINUE records (or records of type also) that follow to the record in the buffer. */
	private void joinContinueRecords(int also) throws IOException, ReadException
	{
		while (true)
		{
			long position = stream.getPosition();
			int type = readFully(header, 0, 4) ? (header[0] & 0xFF) | (header[1] & 0xFF) << 8 : -1;
			if (type != CONTINUE && type != also)
			{
				stream.seek(position);
				return;
			}
			int length = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
			int start = m_nRecordLength_seeJavaDoc;
			ensureCapacity(start + length);
			if (!readFully(m_buf_seeJavaDoc, start, length))
				throwCorruptFile();
			if (encrypted)
			{
				encryption.nextRecord(length, (int) position);
				encryption.decrypt(m_buf_seeJavaDoc, start, start + length);
			}
			if (continueCount == continueStarts.length)
			{
				int[] grown = new int[continueCount * 2];
				System.arraycopy(continueStarts, 0, grown, 0, continueCount);
				continueStarts = grown;
			}
			continueStarts[continueCount++] = start;
			m_nRecordLength_seeJavaDoc = start + length;
		}
	}

	private boolean readFully(byte[] buffer, int offset, int length) throws IOException
	{
		while (length > 0)
		{
			int count = stream.read(buffer, offset, length);
			if (count <= 0)
				return false;
			offset += count;
			length -= count;
		}
		return true;
	}

	private void ensureCapacity(int length)
	{
		if (length + 8 > m_buf_seeJavaDoc.length)
		{
			byte[] grown = new byte[Math.max(length + 8, m_buf_seeJavaDoc.length * 2)];
			System.arraycopy(m_buf_seeJavaDoc, 0, grown, 0, m_nRecordLength_seeJavaDoc);
			m_buf_seeJavaDoc = grown;
		}
	}

	/** Whether a joined CONTINUE record starts at the read position. */
	private boolean atContinue()
	{
		while (nextContinue < continueCount && continueStarts[nextContinue] < recordOffset)
			nextContinue++;
		return nextContinue < continueCount && continueStarts[nextContinue] == recordOffset;
	}

	public void throwCorruptFile() throws ReadException
	{
		throw new ReadException();
	}

	public void throwNotSupported() throws FileFormatException
	{
		throw new FileFormatException();
	}

	// ------------------------------------------------------------------------------ fields

	public int bytesLeft()
	{
		return m_nRecordLength_seeJavaDoc - recordOffset;
	}

	public void skip(int count)
	{
		recordOffset += count;
	}

	/** An unsigned byte. */
	public int get()
	{
		return m_buf_seeJavaDoc[recordOffset++] & 0xFF;
	}

	public void get(byte[] dest, int offset, int count)
	{
		System.arraycopy(m_buf_seeJavaDoc, recordOffset, dest, offset, count);
		recordOffset += count;
	}

	public byte getByte()
	{
		return m_buf_seeJavaDoc[recordOffset++];
	}

	/** An unsigned 16-bit value. */
	public int getWord()
	{
		int value = getWord(recordOffset);
		recordOffset += 2;
		return value;
	}

	/** The unsigned 16-bit value at offset in the buffer; the read position stays. */
	public int getWord(int offset)
	{
		return (m_buf_seeJavaDoc[offset] & 0xFF) | (m_buf_seeJavaDoc[offset + 1] & 0xFF) << 8;
	}

	public short getShort()
	{
		return (short) getWord();
	}

	public boolean getShortBoolean()
	{
		return getWord() != 0;
	}

	public int getInt()
	{
		return getWord() | getWord() << 16;
	}

	public double getDouble()
	{
		long low = getInt() & 0xFFFFFFFFL;
		return Double.longBitsToDouble(low | (long) getInt() << 32);
	}

	/** An RK number: a 30-bit integer or the high bits of a double, either maybe divided by 100. */
	public double getRK()
	{
		int rk = getInt();
		double value = (rk & 2) != 0 ? (double) (rk >> 2) : Double.longBitsToDouble((long) (rk & 0xFFFFFFFC) << 32);
		return (rk & 1) != 0 ? value / 100 : value;
	}

	/** A colour stored as red, green, blue and a spare byte. */
	public int getRGB()
	{
		int red = get();
		int green = get();
		int blue = get();
		skip(1);
		return red << 16 | green << 8 | blue;
	}

	public int readRow() throws ReadException
	{
		int row = getWord();
		if (row > maxRows)
			throwCorruptFile();
		return row;
	}

	public int readCol() throws ReadException
	{
		int col = getWord();
		if (col > maxCols)
			throwCorruptFile();
		return col;
	}

	// ------------------------------------------------------------------------------ strings

	/** A string with a 16-bit character count. */
	public String readString()
	{
		return readString(getWord());
	}

	/**
	 * A string of count characters: an option byte (bit 0: 16-bit characters, else 8-bit), then
	 * the characters; while unicodeStrings is off, count bytes of code page text.
	 */
	public String readString(int count)
	{
		if (!unicodeStrings)
		{
			String text = textConverter.toUnicode(m_buf_seeJavaDoc, recordOffset, count);
			recordOffset += count;
			return text;
		}
		boolean wide = (get() & 1) != 0;
		char[] chars = new char[count];
		for (int i = 0; i < count; i++)
			chars[i] = (char) (wide ? getWord() : get());
		return new String(chars);
	}

	/**
	 * A cell string of count characters into text (a new one when text is null): the option byte,
	 * the count of font runs and the size of the phonetic data when the options give them, the
	 * characters (a CONTINUE record inside them starts with a new option byte), the font runs and
	 * the phonetic data, which is skipped. An EmptyValue gets the font runs, or null.
	 */
	public CharBuffer readString(CharBuffer text, int count) throws ReadException
	{
		int options = get();
		int runCount = (options & 8) != 0 ? getWord() : 0;
		int extSize = (options & 4) != 0 ? getInt() : 0;
		if (text == null)
			text = runCount > 0 ? new EmptyValue() : new CharBuffer();
		text.clear();
		text.growSize(count);
		boolean wide = (options & 1) != 0;
		for (int i = 0; i < count; i++)
		{
			if (atContinue())
				wide = (get() & 1) != 0;
			text.append((char) (wide ? getWord() : get()));
		}
		FontRuns runs = null;
		if (runCount > 0)
		{
			runs = new FontRuns();
			for (int i = 0; i < runCount; i++)
			{
				int pos = getWord();
				runs.addFont(book.makeFont(getWord()), pos);
			}
			if (runs.getFontPos(0) > 0)
				runs.addFont(null, 0);
		}
		if (text instanceof EmptyValue)
			((EmptyValue) text).m_textRuns = runs;
		skip(extSize);
		if (recordOffset > m_nRecordLength_seeJavaDoc)
			throwCorruptFile();
		return text;
	}

	/** A rich string with a 16-bit character count into text. */
	public void readRichString(EmptyValue text) throws ReadException
	{
		readString(text, getWord());
	}
}
