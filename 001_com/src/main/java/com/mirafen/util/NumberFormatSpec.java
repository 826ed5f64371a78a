package com.mirafen.util;

/**
 * The number format of a cell or chart format: the format object, and the setters that build the
 * common kinds of format (fixed, currency, accounting, percent, scientific, fraction, text, the
 * preset dates, times and special formats, or a format code).
 */
public interface NumberFormatSpec extends PropertySet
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

	/** How negative numbers show. */
	public static final class ENegative extends EnumValue
	{
		private ENegative(short value)
		{
			super(value);
		}
	}

	public static final ENegative eNegativeMinus = new ENegative((short) 0);
	public static final ENegative eNegativeRed = new ENegative((short) 1);
	public static final ENegative eNegativeParens = new ENegative((short) 2);
	public static final ENegative eNegativeRedParens = new ENegative((short) 3);

	/** The denominators of a fraction format. */
	public static final class EFraction extends EnumValue
	{
		final String code;

		private EFraction(short value, String code)
		{
			super(value);
			this.code = code;
		}
	}

	public static final EFraction eUpToOneDigit = new EFraction((short) 0, "# ?/?");
	public static final EFraction eUpToTwoDigits = new EFraction((short) 1, "# ??/??");
	public static final EFraction eUpToThreeDigits = new EFraction((short) 2, "# ???/???");
	public static final EFraction eHalves = new EFraction((short) 3, "# ?/2");
	public static final EFraction eQuarters = new EFraction((short) 4, "# ?/4");
	public static final EFraction eEighths = new EFraction((short) 5, "# ?/8");
	public static final EFraction eSixteenths = new EFraction((short) 6, "# ??/16");
	public static final EFraction eTenths = new EFraction((short) 7, "# ?/10");
	public static final EFraction eHundredths = new EFraction((short) 8, "# ??/100");

	public ValueFormat getValueFormatObject();

	public void setValueFormatObject(ValueFormat format);
}
