package com.mirafen.ss;

import app.io.SeekableReader;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.OwnerContext;
import com.mirafen.util.ReadException;

import java.io.IOException;

/**
 * Reads the BIFF records of a stream of the workbook's compound file other than the workbook
 * stream (a pivot cache stream): the records have the layout of the workbook stream's, and are
 * read with the workbook's book. The reader holds a reference on the stream until releaseStream.
 */
public class StreamRecordReader implements pivot.RecordReader
{
	private final Records records;
	private SeekableReader stream;

	public StreamRecordReader(BiffWorkbookReader book, SeekableReader stream)
	{
		this.records = new Records(book.book, stream);
		this.stream = stream;
		stream.addRef();
	}

	/** The records of the stream, as the workbook reader reads its own. */
	private static final class Records extends BiffReader
	{
		Records(Book book, SeekableReader stream)
		{
			super(book, stream, false, null, null);
		}
	}

	/** Reports a corrupt file. */
	public static void throwCorruptFile() throws ReadException
	{
		throw new ReadException();
	}

	/** Reports a corrupt file, found by the failure e (passed on as it is when it says so already). */
	public static void throwCorruptFile(Exception e) throws OwnerContext
	{
		if (e instanceof OwnerContext)
			throw (OwnerContext) e;
		throw new ReadException(e);
	}

	public void readRecord() throws IOException, ReadException
	{
		records.readRecord();
	}

	public int getRecordType()
	{
		return records.getRecordType();
	}

	public int get()
	{
		return records.get();
	}

	public int getWord()
	{
		return records.getWord();
	}

	public short getShort()
	{
		return records.getShort();
	}

	public int getInt()
	{
		return records.getInt();
	}

	public double getDouble()
	{
		return records.getDouble();
	}

	public int readExcelWordOrSXInt()
	{
		return records.getWord();
	}

	public int readExcelShortOrSXInt()
	{
		return records.getShort();
	}

	public String readString(int count)
	{
		return records.readString(count);
	}

	public CharBuffer readString(CharBuffer text, int count) throws ReadException
	{
		return records.readString(text, count);
	}

	public void skip(int count)
	{
		records.skip(count);
	}

	public int position()
	{
		return records.recordOffset;
	}

	public int limit()
	{
		return records.m_nRecordLength_seeJavaDoc;
	}

	public byte[] getBuffer()
	{
		return records.m_buf_seeJavaDoc;
	}

	public void releaseStream() throws IOException
	{
		if (stream != null)
		{
			SeekableReader held = stream;
			stream = null;
			held.release();
		}
	}
}
