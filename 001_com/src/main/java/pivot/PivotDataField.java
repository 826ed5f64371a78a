/*
 * Defines the contract for a pivot data field: a display name and a number format that can be read
 * and set, plus a closed set of summary function types. EFunctionType wraps the short codes 0 to
 * 10 through EnumValue, and s_functions lists every constant in code order so callers can
 * enumerate or index the choices.
 */
package pivot;

import com.mirafen.util.EnumValue;

public interface PivotDataField
{
	/**
	 * The eleven function types are in ascending code order, so s_functions[k] is the constant
	 * whose code is k; for example s_functions[2] is eAverage and s_functions[10] is eVarp.
	 */
	public static final EFunctionType			s_functions[]	=
	{
		EFunctionType.eSum, EFunctionType.eCount, EFunctionType.eAverage, EFunctionType.eMax, EFunctionType.eMin, EFunctionType.eProduct, EFunctionType.eCountNums,
		EFunctionType.eStdDev, EFunctionType.eStdDevp, EFunctionType.eVar, EFunctionType.eVarp
	};

	public final static class EFunctionType extends EnumValue
	{
		protected EFunctionType(short i)
		{
			super(i);
		}
		public static final EFunctionType	eSum		= new EFunctionType((short)0);
		public static final EFunctionType	eCount		= new EFunctionType((short)1);
		public static final EFunctionType	eAverage	= new EFunctionType((short)2);
		public static final EFunctionType	eMax		= new EFunctionType((short)3);
		public static final EFunctionType	eMin		= new EFunctionType((short)4);
		public static final EFunctionType	eProduct	= new EFunctionType((short)5);
		public static final EFunctionType	eCountNums	= new EFunctionType((short)6);
		public static final EFunctionType	eStdDev		= new EFunctionType((short)7);
		public static final EFunctionType	eStdDevp	= new EFunctionType((short)8);
		public static final EFunctionType	eVar		= new EFunctionType((short)9);
		public static final EFunctionType	eVarp		= new EFunctionType((short)10);
	}
	
	com.mirafen.util.NumberFormatSpec getNumberFormat();
	void setNumberFormat(com.mirafen.util.NumberFormatSpec format) throws PivotSummaryException, com.mirafen.CellException;
	void setName(String name) throws PivotNameException, com.mirafen.CellException;
	String getName();
}
