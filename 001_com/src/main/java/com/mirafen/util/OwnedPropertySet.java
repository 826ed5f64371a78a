package com.mirafen.util;

/**
 * A property set that belongs to an owner object.
 */
public abstract class OwnedPropertySet extends PropertySetBase
{
	public OwnedPropertySet(Object owner)
	{
		super(owner);
	}
}
