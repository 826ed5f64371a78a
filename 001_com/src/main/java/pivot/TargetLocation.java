/*
 * Describes where a pivot table is placed and with which options: a sheet with row and column, or
 * a formula or reference string in normal and local form. It also carries a type telling a new
 * sheet from an existing one, plus the data source information.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Formula;
import com.mirafen.ss.Sheet;
import com.mirafen.util.EnumBase;

public interface TargetLocation {

	public DataSourceInfo
		getDataSourceInfo();

	public Formula
		getLocationFormula();

	public int
		getLocationColumn();

	public Sheet
		getLocationSheet();

	public int
		getLocationRow();

	public String
		getLocation();

	public String
		getLocationLocal();

	public ELocationType
		getLocationType();

	public PivotTableOptions
		getOptions();

	public void
		setLocation(Sheet location, int row, int col);

	public void
		setLocation(Formula location)
		throws PivotException,
			CellException;

	public void
		setLocation(String fmla)
		throws CellException;

	public void
		setLocationLocal(String fmla)
		throws CellException;

	public void
		setLocationType(ELocationType type);

	public void
		setOptions(PivotTableOptions newValue);

	/**
	 * The two placement choices read and set through getLocationType and setLocationType.
	 */
	public final class ELocationType
		extends EnumBase {
		public static final ELocationType
			eNewSheet = new ELocationType(),
			eExistingSheet = new ELocationType();
		}
	}
