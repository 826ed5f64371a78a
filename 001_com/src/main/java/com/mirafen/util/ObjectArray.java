package com.mirafen.util;

/**
 * A typed array whose copying is decided by a strategy: the strategy copies the elements in a
 * full copy and maps them in a shallow one. Without a strategy it copies like Array.
 */
public class ObjectArray extends Array
{
	/**
	 * How the elements of an ObjectArray are copied.
	 */
	public interface Strategy
	{
		/**
		 * The strategy for a copy of the array.
		 */
		public Strategy getInstanceCopy();

		/**
		 * Fills dst[0..length) from src for a shallow copy of object, starting at index.
		 */
		public void shallowCopy(Object[] src, Object[] dst, int length, ObjectArray object, int index, CopyContext copy);

		/**
		 * Fills dst[0..length) from src for a full copy of object.
		 */
		public void copy(Object[] src, Object[] dst, int length, ObjectArray object, CopyContext copy);
	}

	private Strategy strategy;
	private Object[] items;

	public ObjectArray(Class elementType)
	{
		this(elementType, 0, null);
	}

	public ObjectArray(Class elementType, int size)
	{
		this(elementType, size, null);
	}

	public ObjectArray(Class elementType, Strategy strategy)
	{
		this(elementType, 0, strategy);
	}

	public ObjectArray(Class elementType, int size, Strategy strategy)
	{
		super(elementType);
		this.strategy = strategy;
		if (size > 0)
		{
			growSize(size);
		}
	}

	public final Strategy getStrategy()
	{
		return strategy;
	}

	@Override
	protected void setArray(Object[] array)
	{
		super.setArray(array);
		items = array;
		setItems(array);
	}

	/**
	 * Tells a subclass that keeps a typed reference to the store that it was replaced.
	 */
	protected void setItems(Object[] array)
	{
	}

	/**
	 * Makes the empty array that becomes a copy of this one.
	 */
	protected CloneableNode createInstance(CopyContext context)
	{
		return (CloneableNode) ArrayUtil.newInstanceOf(this, context);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext context)
	{
		CloneableNode copy = createInstance(context);
		if (copy instanceof ObjectArray && strategy != null)
		{
			((ObjectArray) copy).strategy = strategy.getInstanceCopy();
		}
		return copy;
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		ObjectArray other = (ObjectArray) source;
		if (other.strategy == null)
		{
			super.sharedCopy(source, context);
			return;
		}
		setSize(other.getSize(), false);
		other.strategy.copy(other.items, items, other.getSize(), this, context);
	}

	@Override
	public void shallowCopy(Array source, CopyContext context)
	{
		if (strategy == null || !(source instanceof ObjectArray))
		{
			super.shallowCopy(source, context);
			return;
		}
		ObjectArray other = (ObjectArray) source;
		setSize(other.getSize(), false);
		strategy.shallowCopy(other.items, items, other.getSize(), this, 0, context);
	}
}
