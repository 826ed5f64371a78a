package pivot;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.ReadException;

import java.io.IOException;

/**
 * Reads the records of a pivot cache stream one at a time: readRecord loads the next record, and
 * the typed getters then read its data little-endian from the read position on.
 */
public interface RecordReader
{
	/** Loads the next record; its data is read from position 0 on. */
	void readRecord() throws IOException, ReadException;

	int getRecordType();

	/** An unsigned byte. */
	int get();

	/** An unsigned 16-bit value. */
	int getWord();

	short getShort();

	int getInt();

	double getDouble();

	/** A 16-bit unsigned field of the file's records (an Excel word). */
	int readExcelWordOrSXInt();

	/** A 16-bit signed field of the file's records (an Excel short). */
	int readExcelShortOrSXInt();

	/** A string of count characters after its option byte. */
	String readString(int count);

	/** A string of count characters into text (a new one when text is null). */
	CharBuffer readString(CharBuffer text, int count) throws ReadException;

	void skip(int count);

	/** The read position in the record buffer. */
	int position();

	/** The end of the record's data in the record buffer. */
	int limit();

	/** The buffer that holds the record's data. */
	byte[] getBuffer();

	/** Lets go of the stream the records are read from. */
	void releaseStream() throws IOException;
}
