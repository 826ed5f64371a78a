/*
 * Declares what can be done with the selected part of a pivot table: asking which kinds of lines
 * it covers, finding its field and items, grouping and ungrouping, hiding, showing or hiding
 * detail, and moving it. Most actions take the FieldApi they apply to. setPivotSelectionType takes
 * two separate flags, one for data selection and one for label selection.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Sheet;
import com.mirafen.util.CryptException;
import com.mirafen.util.EnumBase;

public interface PivotSelection
{
	/**
	 * canMove returns a boolean for the same move type and field that move takes, while move
	 * itself reports refusal only by exception.
	 */
	public boolean canMove( PivotSelection.EMoveType moveType, FieldApi fieldApi )
		throws PivotStateException, CellException;
	public boolean canShowHideDetail( int dataArea, int fieldIndex );
	public boolean containsBlankLine();
	public boolean containsDataLine();
	public boolean containsFieldTitle();
	public boolean containsGrandTotal();
	public boolean containsSubtotal();
	public FieldApi getField() throws PivotException, CellException;
	public ItemApi [] getItems( FieldApi fieldApi )
		throws PivotException, CellException;
	public void group( FieldApi fieldApi )
		throws PivotStateException, PivotException, CellException;
	public void hide()
		throws CryptException, PivotStateException, PivotException, CellException;
	public void hideDetail( FieldApi fieldApi )
		throws PivotStateException, PivotException, CellException;
	public boolean isPivotDataSelection();
	public boolean isPivotLabelSelection();
	public boolean isPivotSelection();
	public void move( PivotSelection.EMoveType moveType, FieldApi fieldApi )
		throws CryptException, CalcException, PivotStateException, PivotException, CellException;
	public void setPivotSelectionType( boolean isDataSelection, boolean isLabelSelection )
		throws PivotException;
	public void showDetail( FieldApi fieldApi )
		throws PivotStateException, PivotException, CellException;
	/**
	 * This overload addresses the data area by area and field index and returns a Sheet, unlike
	 * the FieldApi overload, which returns nothing; canShowHideDetail takes the same pair of ints.
	 */
	public Sheet showDetail( int dataArea, int fieldIndex )
		throws PivotStateException, PivotException, CellException;
	public void showInnerDetail( FieldApi outerField, FieldApi innerField )
		throws CryptException, CalcException, PivotStateException, PivotException, CellException;
	public void ungroup( FieldApi fieldApi )
		throws PivotStateException, PivotException, CellException;
	/**
	 * Four move targets built with a no-argument constructor, so they differ only by identity.
	 */
	static public final class EMoveType extends EnumBase
	{
		static public final PivotSelection.EMoveType eToBeginning = new PivotSelection.EMoveType();
		static public final PivotSelection.EMoveType eToPrevious = new PivotSelection.EMoveType();
		static public final PivotSelection.EMoveType eToNext = new PivotSelection.EMoveType();
		static public final PivotSelection.EMoveType eToEnd = new PivotSelection.EMoveType();
	}

}
