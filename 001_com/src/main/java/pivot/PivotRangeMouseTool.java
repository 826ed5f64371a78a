/*
 * Mouse tool that reacts to clicks on the page-field label cells of a pivot range. hit searches
 * the pivot ranges of the current sheet for a label area at the pointer and, on a match, stores
 * the pivot, its page-field list and the area index. down then selects that field, or adds it to
 * the pivot editor's selection. A failed hit clears the stored pivot and list, so down relies on a
 * successful hit first.
 */
package pivot;

import com.mirafen.ss.Region;
import com.mirafen.ss.Selection;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SheetAction;

/**
	Context-specific mouse tool.
*/
class PivotRangeMouseTool extends ToolbarAction {

	private PivotRangeImpl pivot;
	private PivotPageFieldList fieldList;
	private int fieldIndex;
	private boolean addToSelection;

	PivotRangeMouseTool(BookContext context) {
		super(context, (short)26, SheetAction.eContextPivotRange);
	}

	@Override
	public boolean hit() {
		boolean result = false;
		if (isGroupEnabled()) {
			// Adding needs Control held and an editor selection that already has fields.
			addToSelection = isControlDown() && book.getPivotEditor().getSelection().hasFields();
			Sheet sheet = book.getSheetView().getSheet();
			int row = point.getRow();
			int col = point.getCol();
			// Without adding, the pointer must lie in the first quarter of its column and Control
			// must be up: at colEx 5.1 in column 5 the offset 0.1 passes.
			if (addToSelection ||
				(!(point.getColEx() - col > 0.25) && !isControlDown())) {
				int poff
					= sheet
						.getPivotRangeCount();
				while (--poff >= 0) {
					pivot
						= sheet
							.getPivotRangeImpl(
								poff);
					fieldList
						= pivot
							.getPageFields()
								;
					Region region
						= fieldList
							.getContentRegion();
					fieldIndex = -1;
					int i
						= region
							.getAreaCount();
					// A label matches when its area starts in the pointer's row, one column to the
					// left; the area index then doubles as the field index read in down.
					while (--i >= 0)
						if (region.getAreaConst(
							i).getRow1() == row &&
							region.getAreaConst(i).getCol1() ==
								col - 1) {
							fieldIndex = i;
							break;
							}
					if (fieldIndex >= 0) {
						result = true;
						break;
						}
					}
				}
			}
		if (!result) {
			pivot = null;
			fieldList = null;
			}
		return result;
		}

	@Override
	public boolean down() {
		Selection selection = getSSView().getSelection();
		PivotEditor.Selection dataSelection = book.getPivotEditor().getSelection();
		CachePivotField field
			= (CachePivotField)fieldList
				.getField2(fieldIndex);
		// The selection changes on button 1, or when the point lies outside the sheet selection;
		// super.down runs either way.
		if (getButton() == 1 ||
			!selection.contains(point.getRow(), point.getCol())) {
			if (addToSelection) {
				dataSelection.addField(field);
				}
			else {
				dataSelection.selectField(field);
				}
			}
		super.down();
		return true;
		}
	}
