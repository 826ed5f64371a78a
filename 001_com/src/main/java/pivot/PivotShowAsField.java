/*
 * Extends the data-field contract with "show values as" settings: a calculation type, the summary
 * function, and a base field and base item that the calculation is measured against.
 * ECalculationType holds the codes 0 to 8, and s_calculations lists them in code order. Base
 * fields and base items are read by position alongside their counts, while the current choice of
 * each is kept by name. allowBaseFields and allowBaseItems report whether those choices apply.
 */
package pivot;

import com.mirafen.util.EnumValue;

public interface PivotShowAsField extends PivotDataField 
{
	/**
	 * The index equals the code, so s_calculations[4] is eRunningTotalIn and s_calculations[8] is
	 * eIndex.
	 */
	public static final ECalculationType			s_calculations[]	=
	{
		ECalculationType.eNormal, ECalculationType.eDifferenceFrom, ECalculationType.ePercentOf, ECalculationType.ePercentDifferenceFrom, ECalculationType.eRunningTotalIn, ECalculationType.ePercentOfRow,
		ECalculationType.ePercentOfColumn, ECalculationType.ePercentOfTotal, ECalculationType.eIndex
	};
		public static final class ECalculationType extends EnumValue
		{
			protected ECalculationType(short i)
			{
				super(i);
			}

			public static final ECalculationType	eNormal					= new ECalculationType((short)0);
			public static final ECalculationType	eDifferenceFrom			= new ECalculationType((short)1);
			public static final ECalculationType	ePercentOf				= new ECalculationType((short)2);
			public static final ECalculationType	ePercentDifferenceFrom	= new ECalculationType((short)3);
			public static final ECalculationType	eRunningTotalIn			= new ECalculationType((short)4);
			public static final ECalculationType	ePercentOfRow			= new ECalculationType((short)5);
			public static final ECalculationType	ePercentOfColumn		= new ECalculationType((short)6);
			public static final ECalculationType	ePercentOfTotal			= new ECalculationType((short)7);
			public static final ECalculationType	eIndex					= new ECalculationType((short)8);

		}

	ECalculationType getCalculation();
	void setCalculation(ECalculationType calculation) throws com.mirafen.util.InvalidValueException, com.mirafen.CellException;
	
	PivotDataField.EFunctionType getFunction();
	void setFunction(PivotDataField.EFunctionType function) throws com.mirafen.util.InvalidValueException, com.mirafen.CellException;

	int getBaseFieldCount();
	int getBaseItemCount();

	String getBaseField(int i) throws com.mirafen.util.InvalidValueException, com.mirafen.CellException;
	String getBaseItem(int i) throws com.mirafen.util.InvalidValueException, com.mirafen.CellException;
	/**
	 * The current base field and base item are held by name, not by position. Of the two setters,
	 * only the one for the base item declares checked exceptions.
	 */
	String getCurrentBaseField();
	String getCurrentBaseItem();
	void setCurrentBaseField(String field);
	void setCurrentBaseItem(String item) throws PivotSummaryException, com.mirafen.CellException;
	
	boolean allowBaseFields();
	boolean allowBaseItems();	
}
