package com.mirafen.util;

/**
 * Holds the number format of a cell format; setting it defines the format property.
 */
public class NumberFormatHandler extends OwnedPropertySet implements NumberFormatProps
{
	private ValueFormat valueFormat;

	public NumberFormatHandler(Object owner)
	{
		super(owner);
	}

	protected NumberFormatHandler(NumberFormatHandler source, CopyContext context)
	{
		super(source.getOwner());
	}

	@Override
	public void init()
	{
		super.init();
		valueFormat = null;
	}

	@Override
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException
	{
		if (!(property instanceof NumberFormatProps.EProperty))
		{
			throw new CellUtilException();
		}
	}

	public ValueFormat getValueFormatObject()
	{
		return valueFormat;
	}

	public void setValueFormatObject(ValueFormat format)
	{
		valueFormat = format;
		setDefineProp(eFormat, format != null);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		NumberFormatHandler other = (NumberFormatHandler) source;
		valueFormat = (other.valueFormat != null) ? (ValueFormat) other.valueFormat.getDstCopy(context) : null;
		super.copy(source, context);
	}
}
