/*
 * Declares the operations on one field of a pivot table: its name, formula, position and area, its
 * items and calculated items, grouping, page selection, and the settings objects for subtotals,
 * data fields and show-as values. Items come back as ItemApi views and summaries as FieldApi
 * views, so a field reached through getSummary offers this same interface. The checkCan methods
 * return nothing and signal refusal only through their declared exceptions.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.util.CryptException;
import com.mirafen.util.IndexException;

public interface FieldApi
{
	public PivotField getField();
	/**
	 * The plain and Local variants take the same kind of value in two forms; only the plain adder
	 * declares CalcException and PivotDuplicateException.
	 */
	public ItemApi addCalculatedItem(String formula, String name)
		throws CalcException, PivotDuplicateException, PivotStateException, CellException;
	public ItemApi addCalculatedItemLocal(String formula, String name)
		throws PivotStateException, CellException;
	public void applyFieldGroupDef(FieldGroupDef fgd)
		throws PivotStateException, CalcException, PivotException, CellException;
	public boolean canAddToArea(AxisPainter painter);
	public void checkCanAddCalculatedItem()
		throws CalcException, PivotStateException, CellException ;
	public void checkCanShowDateGroupDialog()
		throws PivotStateException, CellException ;
	public void checkCanShowFieldSettings()
		throws PivotStateException, CellException ;
	public void checkCanShowItemFilterDlg()
		throws PivotStateException, CellException ;
	public void checkCanShowNumericGroupDialog()
		throws PivotStateException, CellException ;
	public FieldGroupDef createFieldGroupDef()
		throws PivotStateException, CellException;
	/**
	 * Calculated items are read by position through getCalculatedItem but deleted by name.
	 */
	public void deleteCalculatedItem( String name )
		throws PivotStateException, CellException;
	public ItemApi getCalculatedItem(int index);
	public int getCalculatedItemCount();
	public boolean hasCalculatedItem();
	public DataFieldSettings getDataFieldSettings();
	public FieldGroupDef getFieldGroupDef();
	public Subtotal getFieldSettings();
	public String getFormula();
	public String getFormulaLocal();
	/**
	 * Positional lookup declares IndexException, while the name overload declares no checked
	 * exception.
	 */
	public ItemApi getItem( int i )
		throws IndexException, CellException;
	public ItemApi getItem( String name );
	public int getItemCount();
	public String getName();
	public PivotTable.EArea getOrientation();
	public ItemApi getPage() throws CalcException, CellException;
	public ItemApi[] getPageItems() throws CalcException, CellException;
	public int getPosition();
	public String getSourceName();
	public FieldApi getSummary( int i )
		throws CalcException, IndexException, CellException;
	public int getSummaryCount();
	public PivotShowAsField getSummaryFieldSettings();
	public void hide()
		throws CryptException, PivotStateException, PivotException, CellException;
	public boolean isCalculated();
	public boolean isDataField();
	public boolean isDeleted();
	public boolean isGrouped();
	public boolean isInner();
	public boolean isNumeric();
	public boolean isSummary();
	public void setDataFieldSettings( DataFieldSettings dfs )
		throws CalcException, PivotStateException, CellException;
	public void setFieldSettings( Subtotal settings )
		throws PivotStateException, CellException;
	public void setFormula( String formula )
		throws CryptException, CalcException, PivotDuplicateException, PivotStateException, CellException;
	public void setFormulaLocal( String localFormula )
		throws CryptException, CalcException, PivotDuplicateException, PivotStateException, CellException;
	public void setName( String name )
		throws PivotStateException, PivotNameException, PivotDuplicateException, CellException;
	/**
	 * The page selection can be set by item name or by an ItemApi; both overloads declare the same
	 * exceptions.
	 */
	public void setPage( String name )
		throws PivotStateException, CalcException, CellException;
	public void setPage( ItemApi item )
		throws PivotStateException, CalcException, CellException;
	public void setPosition( int position )
		throws CryptException, PivotStateException, CalcException, PivotException, CellException;
	public void setSummaryFieldSettings( PivotShowAsField settings )
		throws PivotStateException, CellException;
	/**
	 * ungroup declares only CellException, unlike applyFieldGroupDef, which also declares pivot
	 * state, pivot and calc exceptions.
	 */
	public void ungroup() throws CellException;
}
