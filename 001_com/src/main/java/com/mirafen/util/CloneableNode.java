package com.mirafen.util;

/**
 * A value that makes new instances of its own type and copies another instance's state into
 * itself; clone is newInstance followed by copy.
 */
public interface CloneableNode extends BufferKey
{
	public CloneableNode newInstance(CopyContext context);

	public void copy(BufferKey source, CopyContext context);

	public void clear();
}
