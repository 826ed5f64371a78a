package com.mirafen.util;

import java.util.BitSet;

/**
 * Keeps for each property of a set whether it is defined and whether it is in use, that is, has
 * been set since init. Merging the formats of several objects relies on the second flag: the
 * first object sets a property, later ones keep it defined only where they agree.
 */
public abstract class PropertySetBase extends BufferBase implements PropertySet
{
	private final Object owner;
	private final BitSet defined = new BitSet();
	private final BitSet used = new BitSet();

	public PropertySetBase()
	{
		this(null);
	}

	/**
	 * A set that belongs to owner, such as the drawing a shape's properties come from.
	 */
	public PropertySetBase(Object owner)
	{
		this.owner = owner;
	}

	public Object getOwner()
	{
		return owner;
	}

	/**
	 * Starts over: no property is defined or in use.
	 */
	public void init()
	{
		defined.clear();
		used.clear();
	}

	/**
	 * Refuses keys that do not belong to this set; every key is accepted unless a subclass says
	 * otherwise.
	 */
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException
	{
	}

	public boolean isDefineProp(PropertySet.EProperty property)
	{
		return defined.get(property.getPosition());
	}

	public void setDefineProp(PropertySet.EProperty property, boolean isDefined)
	{
		defined.set(property.getPosition(), isDefined);
		used.set(property.getPosition());
	}

	public boolean isUseProp(PropertySet.EProperty property)
	{
		return used.get(property.getPosition());
	}

	public boolean isDefined(PropertySet.EProperty property)
	{
		return isDefineProp(property);
	}

	/**
	 * True when any property is defined.
	 */
	public boolean isDefined()
	{
		return !defined.isEmpty();
	}

	public void setAllDefined(boolean isDefined)
	{
		int count = PropertySet.EProperty.getHighestPosition() + 1;
		defined.set(0, count, isDefined);
		used.set(0, count);
	}

	/**
	 * Marks every property in use, or none.
	 */
	public void setAllUsed(boolean isUsed)
	{
		used.set(0, PropertySet.EProperty.getHighestPosition() + 1, isUsed);
	}

	/**
	 * Marks every property in use.
	 */
	public void useAll()
	{
		used.set(0, PropertySet.EProperty.getHighestPosition() + 1);
	}

	/**
	 * Marks one property in use or not.
	 */
	public void setUseProp(PropertySet.EProperty property, boolean isUsed)
	{
		used.set(property.getPosition(), isUsed);
	}

	/**
	 * Sets compare equal (0) when the same properties are defined; subclasses compare their
	 * values after this.
	 */
	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		if (other == this)
			return 0;
		if (!(other instanceof PropertySetBase))
			return 1;
		return defined.equals(((PropertySetBase) other).defined) ? 0 : 1;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		PropertySetBase other = (PropertySetBase) source;
		defined.clear();
		defined.or(other.defined);
		used.clear();
		used.or(other.used);
		super.copy(source, context);
	}
}
