package com.mirafen.util;

import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A byte buffer with a position, for reading and writing binary formats: integers of one to four
 * bytes in little-endian order (big-endian after setBigEndian), byte runs, CRC-32 over what was
 * just read or written, and in-place deflate. A written buffer grows by the given step.
 */
public class BinaryBuffer
{
	private byte[] data;
	private int size;
	private int pos;
	private final int growBy;
	private boolean bigEndian;

	/**
	 * An empty buffer for writing.
	 */
	public BinaryBuffer(int initialCapacity, int growBy)
	{
		this.data = new byte[Math.max(0, initialCapacity)];
		this.size = 0;
		this.growBy = Math.max(1, growBy);
	}

	/**
	 * A buffer over data, positioned at its start.
	 */
	public BinaryBuffer(byte[] data, int growBy)
	{
		this.data = (data != null) ? data : new byte[0];
		this.size = this.data.length;
		this.growBy = Math.max(1, growBy);
	}

	public void setBigEndian()
	{
		bigEndian = true;
	}

	public int getPos()
	{
		return pos;
	}

	public void seek(int position)
	{
		pos = position;
	}

	public void skip(int count)
	{
		pos += count;
	}

	public int bytesLeft()
	{
		return size - pos;
	}

	/** The backing array; the first getSize bytes are the data. */
	public byte[] getBytes()
	{
		return data;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * Sets the number of data bytes; a smaller size trims the backing array to fit.
	 */
	public void setSize(int newSize)
	{
		if (newSize != data.length)
		{
			byte[] resized = new byte[newSize];
			System.arraycopy(data, 0, resized, 0, Math.min(size, newSize));
			data = resized;
		}
		size = newSize;
		pos = Math.min(pos, size);
	}

	private void ensureCapacity(int capacity)
	{
		if (capacity > data.length)
		{
			int length = data.length;
			while (length < capacity)
			{
				length += growBy;
			}
			byte[] grown = new byte[length];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
	}

	/**
	 * Reads an unsigned integer of count bytes (1 to 4); past the end the missing bytes are 0.
	 */
	public int read(int count)
	{
		int value = 0;
		for (int i = 0; i < count; i++)
		{
			int b = (pos < size) ? (data[pos] & 0xFF) : 0;
			pos++;
			if (bigEndian)
			{
				value = (value << 8) | b;
			}
			else
			{
				value |= b << (8 * i);
			}
		}
		return value;
	}

	public void read(byte[] target, int count)
	{
		read(target, 0, count);
	}

	public void read(byte[] target, int offset, int count)
	{
		int n = Math.max(0, Math.min(count, size - pos));
		System.arraycopy(data, pos, target, offset, n);
		pos += count;
	}

	/**
	 * Writes the low count bytes of value (1 to 4).
	 */
	public void write(int value, int count)
	{
		ensureCapacity(pos + count);
		for (int i = 0; i < count; i++)
		{
			int shift = bigEndian ? 8 * (count - 1 - i) : 8 * i;
			data[pos++] = (byte) (value >>> shift);
		}
		size = Math.max(size, pos);
	}

	public void write(byte[] bytes)
	{
		write(bytes, bytes.length);
	}

	public void write(byte[] bytes, int count)
	{
		write(bytes, 0, count);
	}

	public void write(byte[] bytes, int offset, int count)
	{
		ensureCapacity(pos + count);
		System.arraycopy(bytes, offset, data, pos, count);
		pos += count;
		size = Math.max(size, pos);
	}

	public void write(BinaryBuffer source, int offset, int count)
	{
		write(source.data, offset, count);
	}

	/**
	 * CRC-32 of the bytes from pos + relativeStart (a negative offset) up to pos.
	 */
	public long getCRC(int relativeStart)
	{
		CRC32 crc = new CRC32();
		crc.update(data, pos + relativeStart, -relativeStart);
		return crc.getValue();
	}

	/**
	 * Gives target a copy of the next count bytes, positioned at their start, and moves past them.
	 */
	public void makeSubStream(BinaryBuffer target, int count)
	{
		target.data = new byte[count];
		System.arraycopy(data, pos, target.data, 0, Math.min(count, size - pos));
		target.size = count;
		target.pos = 0;
		target.bigEndian = bigEndian;
		pos += count;
	}

	/**
	 * Replaces the first count bytes with their zlib-deflated form and moves to its end.
	 */
	public void deflate(int count)
	{
		Deflater deflater = new Deflater();
		deflater.setInput(data, 0, count);
		deflater.finish();
		byte[] out = new byte[count + count / 1000 + 64];
		int length = 0;
		while (!deflater.finished())
		{
			if (length == out.length)
			{
				byte[] grown = new byte[out.length * 2];
				System.arraycopy(out, 0, grown, 0, length);
				out = grown;
			}
			length += deflater.deflate(out, length, out.length - length);
		}
		deflater.end();
		ensureCapacity(length);
		System.arraycopy(out, 0, data, 0, length);
		size = length;
		pos = length;
	}
}
