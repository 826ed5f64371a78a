package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Region;
import com.mirafen.util.CryptException;
import com.mirafen.util.InvalidIndexException;

/**
 * Public view of one area of a pivot table (rows, columns, page fields or data): the fields it
 * holds, in order, and the cells that show their names. PivotFieldList.getAPI gives it.
 */
public interface AxisPainter
{
	void getLock();

	void releaseLock();

	/** Appends the field to the area, taking it off the area it was on. */
	void addField(FieldApi field)
		throws FieldOperationException, CryptException, FillException, PivotRangeException, CellException;

	FieldApi getField(int index) throws InvalidIndexException;

	int getFieldCount();

	/** The cells that show the names of the area's fields. */
	Region getFieldLabels();
}
