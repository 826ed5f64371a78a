package com.mirafen.util;

/**
 * A value that can be cloned within a copy pass and compared with values of its own kind.
 */
public interface BufferKey
{
	public BufferKey clone(CopyContext context);

	public int compare(BufferKey other);

	public int compare(BufferKey other, CompareOptions options);

	public int compare(BufferKey other, CopyContext context);

	public boolean equals(BufferKey other);

	public boolean equals(BufferKey other, CopyContext context);

	public boolean isEmpty();
}
