package app.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A workbook source kept so that it can be read again: the file it was read from, or the bytes
 * of the stream it came in. A book keeps its source as the template it writes back the parts it
 * does not itself handle from.
 */
public class StreamUtil
{
	private final File file;
	private final byte[] bytes;

	private StreamUtil(File file, byte[] bytes)
	{
		this.file = file;
		this.bytes = bytes;
	}

	/** The source at the named file. */
	public static StreamUtil getARL(String fileName)
	{
		return new StreamUtil(new File(fileName), null);
	}

	/** The source holding everything the stream gives; the stream is read to its end. */
	public static StreamUtil getARL(InputStream input) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n = input.read(chunk); n >= 0; n = input.read(chunk))
			buffer.write(chunk, 0, n);
		return new StreamUtil(null, buffer.toByteArray());
	}

	/** True when the source can be read: its file exists, or it holds bytes. */
	public boolean isExist()
	{
		return file != null ? file.isFile() : bytes != null;
	}

	/** A new stream over the source, from its start. */
	public InputStream getJavaInputStream() throws IOException
	{
		return file != null ? new FileInputStream(file) : new ByteArrayInputStream(bytes);
	}

	/**
	 * A seekable reader over the book's working file, or over the template when the book has no
	 * working file that exists.
	 */
	public static SeekableReader getSeekableInputStream(StreamUtil workingFile, StreamUtil template) throws IOException
	{
		StreamUtil source = (workingFile != null && workingFile.isExist()) ? workingFile : template;
		if (source.file != null)
			return FileStream.create(source.file, "r");
		return new ByteReader(source.bytes);
	}

	/** A seekable reader over bytes in memory. */
	private static final class ByteReader implements SeekableReader
	{
		private final byte[] data;
		private int position;
		private int refCount = 1;

		ByteReader(byte[] data)
		{
			this.data = data;
		}

		public boolean isSeekable()
		{
			return true;
		}

		public long length()
		{
			return data.length;
		}

		public int read()
		{
			return position < data.length ? data[position++] & 0xff : -1;
		}

		public int read(byte[] buf, int start, int length)
		{
			if (position >= data.length)
				return -1;
			int n = Math.min(length, data.length - position);
			System.arraycopy(data, position, buf, start, n);
			position += n;
			return n;
		}

		public void seek(long newPos)
		{
			position = (int) Math.max(0, Math.min(newPos, data.length));
		}

		public long getPosition()
		{
			return position;
		}

		public int addRef()
		{
			return ++refCount;
		}

		public int release()
		{
			return --refCount;
		}
	}
}
