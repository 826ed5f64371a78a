package com.mirafen.util;

/**
 * Base of the copyable values. A clone is made by newInstance followed by copy; subclasses copy
 * their own fields in copy and then call the base.
 */
public abstract class BufferBase extends ObjectUtil implements CloneableNode
{
	public BufferBase()
	{
	}

	/**
	 * Copy constructor for subclasses; the base holds no state of its own.
	 */
	protected BufferBase(BufferBase source, CopyContext context)
	{
		super(source, context);
	}

	/**
	 * Makes a new instance of the runtime class through its (same class, CopyContext) constructor,
	 * or through its no-argument constructor when it has none.
	 */
	public CloneableNode newInstance(CopyContext context)
	{
		return (CloneableNode) ArrayUtil.newInstanceOf(this, context);
	}

	public void copy(BufferKey source, CopyContext context)
	{
	}

	@Override
	public BufferKey clone(CopyContext context)
	{
		return createCopy(context);
	}

	/**
	 * Makes the copy that clone returns: a new instance that the source is copied into.
	 */
	protected BufferKey createCopy(CopyContext context)
	{
		CloneableNode copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}

	public void clear()
	{
	}

	/**
	 * Gives back spare capacity; the base holds none.
	 */
	public void shrink()
	{
	}

	/**
	 * Values compare as equal (0) only when they are the same object, unless a subclass compares
	 * contents.
	 */
	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		return (other == this) ? 0 : -1;
	}
}
