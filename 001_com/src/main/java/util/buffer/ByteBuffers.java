/*
 * Helpers that create or wrap NIO byte buffers already set to little-endian order, plus a relative
 * skip.
 */
package util.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBuffers {
	
	/**
	 * Moves the position by off; Buffer.position throws IllegalArgumentException if the result is
	 * negative or past the limit.
	 */
	public static void skip(Buffer buf, int off)
	{
		buf.position(buf.position() + off);
	}

	//to change from default big endian
	private static ByteBuffer littleEndian(ByteBuffer buf)
	{
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf;
	}

	public static ByteBuffer allocate(int capacity)
	{
		return littleEndian(ByteBuffer.allocate(capacity));
	}
	public static ByteBuffer wrap(byte[] array)
	{
		return wrap(array, 0, array.length);
	}
	
	public static ByteBuffer wrap(byte[] array, int offset, int length)
	{
		return littleEndian(ByteBuffer.wrap(array, offset, length));
	}
	
}
