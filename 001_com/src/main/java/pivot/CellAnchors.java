package pivot;

import com.mirafen.ss.Book;
import com.mirafen.ss.Cell;
import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.Sheet;
import com.mirafen.util.ValueFormat;

/**
 * The cell formats a pivot table lays its cells out with. With preserve formatting on, a cell
 * keeps the format it has (what the user or an earlier layout gave it); otherwise, and for cells
 * not yet made, it takes the format the sheet's row or column gives new cells. Field name cells
 * are marked as pivot buttons, and number cells of a summary take the summary's number format.
 * The style's rules are put over these formats afterwards (PivotStyle.apply).
 */
public class CellAnchors
{
	private final PivotRangeImpl range;

	public CellAnchors(PivotRangeImpl range)
	{
		this.range = range;
	}

	/** The format the cell at row, col is laid out with. */
	public ExtendedFormat getFormat(int row, int col)
	{
		Sheet sheet = range.getSheet();
		if (range.isPreserveFormatting())
		{
			Cell cell = sheet.getCell(row, col);
			if (cell != null && cell.getFormat() != null)
				return cell.getFormat();
		}
		return sheet.getTmpFormat(row, col, 0);
	}

	/** The format of the cell that shows a field's name: a pivot button when drop downs show. */
	public ExtendedFormat getFieldFormat(int row, int col, PivotField field)
	{
		ExtendedFormat format = getFormat(row, col);
		boolean button = range.isShowDataDropDown() && field != null && !field.isDataField2();
		if (format.m_isPivotRangeButton == button)
			return format;
		Book book = range.getBook();
		ExtendedFormat copy = format.copyTo(book);
		copy.m_isPivotRangeButton = button;
		return book.newFormat(copy);
	}

	/** The format of a data cell of the summary that shows no number. */
	public ExtendedFormat getSummaryFormat(int row, int col, PivotSummary summary)
	{
		return getValueFormat(row, col, summary, summary.getDefaultValueFormat2());
	}

	/**
	 * The format of a number of the summary: the cell's format with the summary's number format
	 * (the given one when the summary has none).
	 */
	public ExtendedFormat getValueFormat(int row, int col, PivotSummary summary, ValueFormat valueFormat)
	{
		ExtendedFormat format = getFormat(row, col);
		if (valueFormat == null || valueFormat == format.getValueFormat())
			return format;
		// A number format the user put on the cell stays when formatting is preserved.
		Book book = range.getBook();
		if (range.isPreserveFormatting() && format.getValueFormat() != null
				&& format.getValueFormat() != book.getDefaultValueFormat())
			return format;
		ExtendedFormat copy = format.copyTo(book);
		copy.setValueFormat(book.newValueFormat(valueFormat));
		return book.newFormat(copy);
	}

	/** Item labels are not merged in the compact form, where one column holds every row field. */
	public boolean isMergeDisabled()
	{
		return range.isCompact();
	}
}
