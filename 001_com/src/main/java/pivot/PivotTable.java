/*
 * Declares the pivot table as a whole: its areas, fields and calculated fields, stored formulas,
 * source definition, auto format, bounds and book, plus refresh. EArea names the axis a field sits
 * on and EAutoFormat the table style, both as short-coded EnumValue constants. Fields, calculated
 * fields and formulas are reached by position with matching count methods, and fields also by
 * name. Calculated fields are added from a formula plus a name and removed by name, and
 * applyDefinition takes a TargetLocation and returns a PivotTable.
 */
package pivot;

import com.mirafen.ss.ReferenceException;
import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.RangeHandle;
import com.mirafen.ss.Sheet;
import com.mirafen.util.CryptException;
import com.mirafen.util.EnumValue;

public interface PivotTable
{
	/**
	 * Five shared constants with codes 0 to 4; fromCode turns a stored code back into one of them.
	 */
	static public class EArea extends EnumValue
	{
		static public final EArea none = new EArea((short)0x0000);
		static public final EArea row = new EArea((short)0x0001);
		static public final EArea column = new EArea((short)0x0002);
		static public final EArea page = new EArea((short)0x0003);
		static public final EArea data = new EArea((short)0x0004);

		/**
		 * Any code other than 1 to 4 falls to the default branch and yields none, so a stored 7
		 * reads as none rather than failing, and 0 also gives none.
		 */
		static protected EArea fromCode(short code)
		{
			switch(code)
			{
			default:
				return none;
			case 0x0001:
				return row;
			case 0x0002:
				return column;
			case 0x0003:
				return page;
			case 0x0004:
				return data;
			}
		}

		/**
		 * The private constructor keeps the set closed to the five constants above.
		 */
		private EArea(short code)
		{
			super(code);
		}
	}

	static public final class EAutoFormat extends EnumValue
	{
		/**
		 * Codes do not follow declaration order: eNone uses 21, after the report styles (1 to 10)
		 * and table styles (11 to 20), while eClassic uses 0.
		 */
		static public final EAutoFormat eClassic = new EAutoFormat((short)0);
		static public final EAutoFormat eNone = new EAutoFormat((short)21);
		static public final EAutoFormat eReport1 = new EAutoFormat((short)1);
		static public final EAutoFormat eReport2 = new EAutoFormat((short)2);
		static public final EAutoFormat eReport3 = new EAutoFormat((short)3);
		static public final EAutoFormat eReport4 = new EAutoFormat((short)4);
		static public final EAutoFormat eReport5 = new EAutoFormat((short)5);
		static public final EAutoFormat eReport6 = new EAutoFormat((short)6);
		static public final EAutoFormat eReport7 = new EAutoFormat((short)7);
		static public final EAutoFormat eReport8 = new EAutoFormat((short)8);
		static public final EAutoFormat eReport9 = new EAutoFormat((short)9);
		static public final EAutoFormat eReport10 = new EAutoFormat((short)10);
		static public final EAutoFormat eTable1 = new EAutoFormat((short)11);
		static public final EAutoFormat eTable2 = new EAutoFormat((short)12);
		static public final EAutoFormat eTable3 = new EAutoFormat((short)13);
		static public final EAutoFormat eTable4 = new EAutoFormat((short)14);
		static public final EAutoFormat eTable5 = new EAutoFormat((short)15);
		static public final EAutoFormat eTable6 = new EAutoFormat((short)16);
		static public final EAutoFormat eTable7 = new EAutoFormat((short)17);
		static public final EAutoFormat eTable8 = new EAutoFormat((short)18);
		static public final EAutoFormat eTable9 = new EAutoFormat((short)19);
		static public final EAutoFormat eTable10 = new EAutoFormat((short)20);

		/**
		 * Unlike EArea, the constructor is protected and this class has no fromCode.
		 */
		protected EAutoFormat(short value)
		{
			super(value);
		}
	}

	public FieldApi addCalculatedField( String formula, String name )
		throws CalcException, PivotDuplicateException, PivotStateException, CellException;
	/**
	 * Only the Local adder declares CryptException.
	 */
	public FieldApi addCalculatedFieldLocal( String localFormula, String name )
		throws CryptException, CalcException, PivotDuplicateException, PivotStateException, CellException;
	public PivotTable applyDefinition( TargetLocation definition )
		throws PivotDuplicateException, PivotStateException, ReferenceException, PlotValues, CellException;
	public void checkCanAddCalculatedField()
		throws PivotStateException, CellException;
	public void checkIsValidPivotRange()
		throws PivotStateException, CellException;
	public void deleteCalculatedField( String name )
		throws PivotStateException, CellException;
	/**
	 * deleteFormula and moveFormula each have an overload with an extra flag for array formulas.
	 */
	public void deleteFormula( int i )
		throws PivotStateException, CellException;
	public void deleteFormula( int i, boolean moveArrayFormulas )
		throws PivotStateException, CellException;
	public AxisPainter getArea( PivotTable.EArea area );
	public PivotTable.EAutoFormat getAutoFormat();
	public Book getBook();
	public RangeHandle getBounds();
	public FieldApi getCalculatedField( int i );
	public int getCalculatedFieldCount();
	public FieldApi getDataField();
	public TargetLocation getDefinition();
	public FieldApi getField( int i );
	public FieldApi getField( String name );
	public int getFieldCount();
	/**
	 * getFormula declares ReferenceException and CellException, while getFormulaLocal declares
	 * none.
	 */
	public String getFormula( int i )
		throws ReferenceException, CellException;
	public String getFormulaLocal( int i );
	public int getFormulaCount();
	public String getFormulaName( int i );
	public String getName();
	public boolean isDrillDownEnabled();
	/**
	 * The formula list is returned as a Sheet.
	 */
	public Sheet listFormulas() throws CellException;
	public void refresh()
		throws CryptException, CalcException, PlotValues, CellException;
	public void moveFormula( int from, int to )
		throws ReferenceException, PivotStateException, CellException;
	public void moveFormula( int from, int to, boolean moveArrayFormula )
		throws ReferenceException, PivotStateException, CellException;
	public void setAutoFormat( PivotTable.EAutoFormat autoFormat )
		throws CryptException, CalcException, CellException;
}
