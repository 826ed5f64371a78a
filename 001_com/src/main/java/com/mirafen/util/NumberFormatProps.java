package com.mirafen.util;

/**
 * The number format property of a cell format.
 */
public interface NumberFormatProps extends PropertySet
{
	public static final class EProperty extends PropertySet.EProperty
	{
		private static int nextPosition = 0;

		@Override
		public int getNextPosition()
		{
			return nextPosition++;
		}
	}

	/** Key of the number format. */
	public static final EProperty eFormat = new EProperty();

	public ValueFormat getValueFormatObject();

	public void setValueFormatObject(ValueFormat format);
}
