package util.buffer;

import java.nio.ByteBuffer;

/**
 * NOT THREAD-SAFE!
 * 
 * Automatically grows when the limit of the current buffer is exceeded. For EFFICIENCY
 * ensure the initial capacity is large enough to avoid growing!
 */
public class GrowableBuffer {

	/**
	 * A new buffer starts with limit 0, so the first put always goes through checkLimit and raises
	 * the limit to what was written.
	 */
	public static GrowableBuffer allocate(int capacity)
	{
		ByteBuffer buffer = ByteBuffers.allocate(capacity);
		buffer.limit(0);
		return new GrowableBuffer(buffer);
	}
	
	ByteBuffer buffer;
	
	/** don't use! use allocate instead */
	GrowableBuffer(ByteBuffer buffer)
	{
		this.buffer = buffer;
	}

	/** grow is premised on the capacity not being large enough */
	void grow(int minamount)
	{
		// start from at least 1 so that doubling an empty buffer terminates
		int capacity = Math.max(buffer.capacity(), 1);
		// Doubling from the old capacity, e.g. 16 with minamount 40 gives 64; a very large
		// minamount can overflow int.
		while (capacity < minamount)
			capacity *= 2;
		
		ByteBuffer bf = ByteBuffers.allocate(capacity);
		// Copies the whole backing array regardless of position and limit, so data past the limit
		// survives growth.
		bf.put(buffer.array(), buffer.arrayOffset(), buffer.capacity());
				
		int pos = buffer.position();
		try {
			// reset moves position to the mark, which is read back below to rebuild the mark in
			// the new buffer; the saved pos is then restored.
			buffer.reset();
		} catch (IllegalStateException e) {
			// mark is undefined. don't add it.
			bf.limit(buffer.limit());
			bf.position(pos);
			buffer = bf;
			return;
		}
		
		bf.position(buffer.position());
		bf.mark();
		bf.limit(buffer.limit());
		bf.position(pos);
		
		buffer = bf;
	}
	
	void ensureCapacity(int length)
	{
		if (buffer.capacity() < length)
			grow(length);
	}

	void ensureLimit(int limit)
	{
		ensureCapacity(limit);
		limit(limit);
	}
	
	final void ensureSpace(int index, int length) {
		// Grows only when index plus length passes the current limit; the limit is raised to
		// exactly that end.
		if (buffer.limit() - index < length) {
			ensureLimit(index + length);
		}
	}



	/////////////////////////////////////////////////////////////////
	//////////// CHECKED DATA METHODS (ALL PUT METHODS) /////////////
	/////////////////////////////////////////////////////////////////
	
	
	public final void checkLimit(int len) {
		// Raises the limit to position plus len, growing capacity first if needed, so relative
		// puts never overflow.
		if (buffer.remaining() < len) {
			ensureLimit(buffer.position() + len);
		}
	}
	
	/////////////////////////////////////////////////////////////////
	//////////// WRAPPER METHODS FOR THE UNDERLYING BUFFER /////////////
	/////////////////////////////////////////////////////////////////
	public int limit() {
		return buffer.limit();
	}
	
	public GrowableBuffer limit(int limit) {
		// Setting a limit past capacity grows the buffer instead of throwing.
		ensureCapacity(limit);
		buffer.limit(limit);
		return this;
	}

	public GrowableBuffer mark() {
		buffer.mark();
		return this;
	}

	public int position() {
		return buffer.position();
	}

	public GrowableBuffer position(int p) {
		buffer.position(p);
		return this;
	}

	public GrowableBuffer reset() {
		buffer.reset();
		return this;
	}
		
	/**
	 * Unlike the put methods, this does not grow, and the underlying buffer can be replaced by any
	 * later growth.
	 */
	public GrowableBuffer compact() {
		buffer.compact();
		return this;
	}
	
	
	/////////////////////////////////////////////////////////////////
	//////////// WRAPPER METHODS FOR QUICK ACCESS METHODS /////////////
	/////////////////////////////////////////////////////////////////

	@Override
	public boolean equals(Object ob) {
		return buffer.equals(ob);
	}
	
	/**
	 * The returned buffer is replaced whenever the buffer grows, so a held reference goes stale
	 * after a later put.
	 */
	public ByteBuffer getByteBuffer() {
		return buffer;
	}
	
	@Override
	public int hashCode() {
		return buffer.hashCode();
	}
	
	
	public GrowableBuffer put(byte b) {
		checkLimit(1);
		buffer.put(b);
		return this;
	}
	
	public GrowableBuffer put(byte[] dat) {
		checkLimit(dat.length);
		buffer.put(dat);
		return this;
	}

	public GrowableBuffer put(ByteBuffer buf) {
		checkLimit(buf.remaining());
		buffer.put(buf);
		return this;
	}
	
	public GrowableBuffer putChar(char c) {
		checkLimit(2);
		buffer.putChar(c);
		return this;
	}
	
	public GrowableBuffer putInt(int _int) {
		checkLimit(4);
		buffer.putInt(_int);
		return this;
	}

	public GrowableBuffer putInt(int index, int _int) {
		ensureSpace(index, 4);
		buffer.putInt(index, _int);
		return this;
	}
	
	public GrowableBuffer putShort(short _short) {
		checkLimit(2);
		buffer.putShort(_short);
		return this;
	}

	public GrowableBuffer skip(int i) {
		checkLimit(i);
		// Moves the position forward after the limit covers it; the skipped bytes keep whatever
		// the array held.
		ByteBuffers.skip(buffer, i);
		return this;
	}
	
}
