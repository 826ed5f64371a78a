/*
 * Holds one record's bytes in a fixed buffer, with a read position and a record length used as the
 * limit, plus the book's code page and a text converter for strings. Multi-byte values are read
 * little-endian from an absolute offset in the buffer, independent of the position.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.EmptyValue;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.TextConverter;

public class RecordBuffer implements FileSettings
{
	public final EmptyValue m_cb = new EmptyValue();
	public byte[] m_buf_seeJavaDoc;
	Book book;
	public int m_nRecordLength_seeJavaDoc;
	int pos;
	byte[] data;
	boolean compressed;
    EncryptionState extraInfo;
	
	boolean textReady;
	
	short codePage;
	byte[] textBuf;
	TextConverter textConverter;

	boolean closed;
	int bufCapacity;
	
	RecordBuffer(Book book, boolean compat)
	{
		this.book = book;
		compressed = compat;
		reset();
		closed = false;
		codePage = book.getGroup().getCodePage();
		
		if (!textReady)
		{
			textBuf = new byte[64];
			textConverter = LocaleUtil.getTextConverter(codePage);
		}
		bufCapacity = 8228;
		m_buf_seeJavaDoc = new byte[bufCapacity];
		
		{
			maxRow = 1048575;
			maxCol = 16383;
		}
		// These later assignments win, so getMaxCol returns 255 and getMaxRow returns 65535.
		maxCol = 255;
		maxRow = 65535;
	}

	public static int b2i(boolean value)
	{
		return value ? 1 : 0;
	}

	public static boolean isDefaultSize(boolean defValue, int defSize, boolean hiddenValue, int hiddenSize)
	{
		// True when both hidden flags agree and, if not hidden, the sizes match. For example,
		// false, 15, false, 15 gives true, and two true flags give true whatever the sizes.
		return (hiddenValue == defValue) && (hiddenValue || (hiddenSize == defSize));
	}

	public final int position()
	{
		return pos;
	}

	public final void position(int newPos)
	{
		this.pos = newPos;
	}

	public final int limit()
	{
		return m_nRecordLength_seeJavaDoc;
	}

	public final int capacity()
	{
		return bufCapacity;
	}

	public final short getShort(int pos) throws Exception
	{
		// Masking each byte with 0xFF stops sign extension, so bytes 0x34 then 0x12 give 0x1234;
		// pos and pos+1 must lie inside the buffer.
		return (short) ((m_buf_seeJavaDoc[pos] & 0xFF) | ((m_buf_seeJavaDoc[pos + 1] & 0xFF) << 8));
	}

	public final int getInt(int pos) throws Exception
	{
		return (m_buf_seeJavaDoc[pos] & 0xFF) | ((m_buf_seeJavaDoc[pos + 1] & 0xFF) << 8) | ((m_buf_seeJavaDoc[pos + 2] & 0xFF) << 16) | ((m_buf_seeJavaDoc[pos + 3] & 0xFF) << 24);
	}

	public static void throwNotSupported() throws Exception
	{
		throw new CellException((short) 45);
	}

	public static void throwInvalidPassword() throws Exception
	{
		throw new CellException((short) 64);
	}

	public Book getBook()
	{return book;}

	public int getMaxRow()
	{return maxRow;}

	public int getMaxCol()
	{return maxCol;}

	final void reset()
	{
		textReady = true;
		compressed = false;
	}

	public final boolean isCompressed()
	{
		return compressed;
	}
	
	int maxRow;
	int maxCol;

	final void ensureTextBuf(int length)
	{
		// Only grows, and an existing buffer's contents are dropped when a larger one is made.
		if (textBuf == null || textBuf.length < length)
			textBuf = new byte[length];
	}

	byte[] scratch = new byte[8];

	public int[] m_oldRecords,m_oldLengths;
	public static final int[] s_OldReportRecMap = new int[]{0xf7dd,0xf7e3,0xf7e2,0xf7e1,0xf7e0,0xf7dc,0xf7db,0xf7df,0xf7da,0xf7d9};
	
}
