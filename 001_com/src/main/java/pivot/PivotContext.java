package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.AdvancedFilterable;
import com.mirafen.ss.MultiAreaRange;
import com.mirafen.ss.HookedValidator;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TAreaConst;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;

import java.util.ArrayList;

/**
 * The pivot side of a selected range: the hook a MultiAreaRange keeps to learn whether its cells
 * lie in a pivot table. When they do, validating the hook finds that table and asks each of its
 * areas for the format rules that cover the range (collectRules calls addRule), so a format given
 * to the range can be kept as rules of the table, and the public selection view (getAPI) works on
 * the fields and lines under the range.
 */
public class PivotContext extends HookedValidator
{
	private final ArrayList<FormatRule> rules = new ArrayList<FormatRule>();
	private PivotRangeImpl pivotRange;
	private boolean dataSelection = true;
	private boolean labelSelection = true;
	private Selection api;

	public PivotContext(MultiAreaRange range)
	{
		super(range);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext context)
	{
		return new PivotContext(getSSRange());
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		super.sharedCopy(source, context);
		PivotContext other = (PivotContext) source;
		dataSelection = other.dataSelection;
		labelSelection = other.labelSelection;
	}

	@Override
	public void clear()
	{
		super.clear();
		rules.clear();
		pivotRange = null;
	}

	/**
	 * The pivot table every area of the range lies in, or null when the range is empty, spans
	 * sheets or reaches outside one table.
	 */
	private PivotRangeImpl findPivotRange()
	{
		MultiAreaRange range = getSSRange();
		if (range.getAreaCount() == 0 || range.getSheetCount() != 1)
			return null;
		Sheet sheet = range.getSheet(0);
		for (int p = sheet.getPivotRangeCount(); --p >= 0;)
		{
			PivotRangeImpl candidate = sheet.getPivotRangeImpl(p);
			boolean inside = true;
			for (int i = 0; inside && i < range.getAreaCount(); i++)
				inside = contains(candidate, range.getAreaConst(i));
			if (inside)
				return candidate;
		}
		return null;
	}

	/** The table's own cells or its page fields hold the area. */
	private static boolean contains(PivotRangeImpl table, TAreaConst area)
	{
		return table.getBounds().contains(area) || table.getPageFields().containedInRegion(area);
	}

	/**
	 * The table's own range API (typed entries renaming items and fields through
	 * PivotFieldList.validateEdit / setCellText) is not written yet, so the hook leaves the range's
	 * calls alone: it collects the rules of the range and serves the selection view only.
	 */
	public short checkSSRange()
	{
		return 0;
	}

	/** Not asked for: the hook never takes part in the range's calls (checkSSRange is 0). */
	public AdvancedFilterable getSSRangeAPI()
	{
		return null;
	}

	/** Nothing to check: the hook never controls the range. */
	public void checkLegal()
	{
	}

	/** Finds the table and the rules of the range again. */
	public void updateSSRange()
	{
		validate();
	}

	/** Finds the table under the range again and collects the rules of each area for each part of the range. */
	@Override
	protected void onValidate()
	{
		rules.clear();
		pivotRange = findPivotRange();
		if (pivotRange == null)
			return;
		MultiAreaRange range = getSSRange();
		for (int i = 0; i < range.getAreaCount(); i++)
		{
			TAreaConst area = range.getAreaConst(i);
			for (int a = 0; a < pivotRange.getAreaCount(); a++)
			{
				PivotFieldList list = pivotRange.getArea(a);
				if (list != null)
					list.collectRules(this, area);
			}
		}
	}

	public PivotRangeImpl getPivotRange()
	{
		validate();
		return pivotRange;
	}

	/** Called by the areas while collecting; a rule equal to one already held is not added again. */
	public void addRule(FormatRule rule)
	{
		for (FormatRule held : rules)
		{
			if (held.equals((BufferKey) rule))
				return;
		}
		rules.add(rule);
	}

	public int getRuleCount()
	{
		return rules.size();
	}

	public FormatRule getRule(int index)
	{
		return rules.get(index);
	}

	/** True when one of the collected rules is of the kind. */
	private boolean hasRule(short type)
	{
		for (FormatRule rule : rules)
		{
			if (rule.getType() == type)
				return true;
		}
		return false;
	}

	/** The field whose name or items are at the active (first) cell of the range, or null. */
	private PivotField getFieldAtCursor()
	{
		PivotRangeImpl table = getPivotRange();
		if (table == null)
			return null;
		TAreaConst area = getSSRange().getAreaConst(0);
		for (int a = 0; a < table.getAreaCount(); a++)
		{
			PivotFieldList list = table.getArea(a);
			PivotField field = list != null ? list.getFieldAt(area.getRow1(), area.getCol1()) : null;
			if (field != null)
				return field;
		}
		return null;
	}

	/** The lines of the row and column areas under the range. */
	private ArrayList<LineItem> getSelectedLines()
	{
		ArrayList<LineItem> lines = new ArrayList<LineItem>();
		PivotRangeImpl table = getPivotRange();
		if (table == null)
			return lines;
		MultiAreaRange range = getSSRange();
		RowGroup[] axes = { table.getRowArea(), table.getColumnArea() };
		for (RowGroup axis : axes)
		{
			PivotFieldList.LayoutInfo layout = axis.getLayoutInfo(0);
			if (layout == null || axis.getItemCount() == 0)
				continue;
			TAreaConst items = layout.getArea();
			for (int i = 0; i < range.getAreaCount(); i++)
			{
				TAreaConst area = range.getAreaConst(i);
				int first = layout.isTransposed() ? area.getCol1() - items.getCol1() : area.getRow1() - items.getRow1();
				int last = layout.isTransposed() ? area.getCol2() - items.getCol1() : area.getRow2() - items.getRow1();
				for (int l = Math.max(0, first); l <= last && l < axis.getItemCount(); l++)
				{
					LineItem line = axis.getItem(l);
					if (line != null && !lines.contains(line))
						lines.add(line);
				}
			}
		}
		return lines;
	}

	/** The public view of the selection. */
	public PivotSelection getAPI()
	{
		if (api == null)
			api = new Selection();
		return api;
	}

	/**
	 * The pivot selection: what the selected cells hold and what can be done to the fields under
	 * them.
	 */
	private final class Selection implements PivotSelection
	{
		private PivotField fieldOf(FieldApi field) throws PivotStateException
		{
			PivotField f = field != null ? PivotField.fromAPI(field) : getFieldAtCursor();
			if (f == null)
				throw new PivotStateException(PivotStateException.eMustBeFieldGrid);
			return f;
		}

		public boolean canMove(PivotSelection.EMoveType moveType, FieldApi fieldApi)
			throws PivotStateException, CellException
		{
			return fieldOf(fieldApi).canMove(moveType);
		}

		public boolean canShowHideDetail(int dataArea, int fieldIndex)
		{
			PivotRangeImpl table = getPivotRange();
			if (table == null)
				return false;
			PivotFieldList area = table.getArea(dataArea);
			return area != null && fieldIndex >= 0 && fieldIndex < area.getFieldCount2() - 1;
		}

		public boolean containsBlankLine()
		{
			for (LineItem line : getSelectedLines())
				if (line.isBlank())
					return true;
			return false;
		}

		public boolean containsDataLine()
		{
			for (LineItem line : getSelectedLines())
				if (!line.isBlank() && !line.isSubtotal() && !line.isGrandTotal())
					return true;
			return false;
		}

		public boolean containsFieldTitle()
		{
			return hasRule(FormatRule.eFieldTitle) || hasRule(FormatRule.ePositionalFieldTitle);
		}

		public boolean containsGrandTotal()
		{
			for (LineItem line : getSelectedLines())
				if (line.isGrandTotal())
					return true;
			return false;
		}

		public boolean containsSubtotal()
		{
			for (LineItem line : getSelectedLines())
				if (line.isSubtotal())
					return true;
			return false;
		}

		public FieldApi getField() throws PivotException, CellException
		{
			PivotField field = getFieldAtCursor();
			return field != null ? field.getFieldAPI() : null;
		}

		public ItemApi[] getItems(FieldApi fieldApi) throws PivotException, CellException
		{
			PivotField field = fieldOf(fieldApi);
			ArrayList<ItemApi> items = new ArrayList<ItemApi>();
			PivotFieldList area = field.getArea2();
			if (area instanceof RowGroup)
			{
				int cellIndex = area.indexOfField(field);
				for (LineItem line : getSelectedLines())
				{
					if (cellIndex < 0 || line.isBlank() || line.isGrandTotal() || cellIndex >= line.getDepth())
						continue;
					PivotCell cell = line.getCell(cellIndex);
					if (cell != null && !cell.isNullItem() && !cell.isSummary())
					{
						ItemApi item = cell.getItemAPI();
						if (item != null && !items.contains(item))
							items.add(item);
					}
				}
			}
			return items.toArray(new ItemApi[items.size()]);
		}

		public void group(FieldApi fieldApi) throws PivotStateException, PivotException, CellException
		{
			FieldApi field = fieldOf(fieldApi).getFieldAPI();
			field.applyFieldGroupDef(field.createFieldGroupDef());
		}

		public void hide() throws CryptException, PivotStateException, PivotException, CellException
		{
			fieldOf(null).getFieldAPI().hide();
		}

		public void hideDetail(FieldApi fieldApi) throws PivotStateException, PivotException, CellException
		{
			setDetail(fieldApi, false);
		}

		public boolean isPivotDataSelection()
		{
			return dataSelection && getPivotRange() != null;
		}

		public boolean isPivotLabelSelection()
		{
			return labelSelection && getPivotRange() != null;
		}

		public boolean isPivotSelection()
		{
			return getPivotRange() != null;
		}

		public void move(PivotSelection.EMoveType moveType, FieldApi fieldApi)
			throws CryptException, CalcException, PivotStateException, PivotException, CellException
		{
			PivotField field = fieldOf(fieldApi);
			if (!field.canMove(moveType))
				throw new PivotStateException(PivotStateException.eCannotReorder);
			if (moveType == PivotSelection.EMoveType.eToBeginning)
				field.moveToBeginning();
			else if (moveType == PivotSelection.EMoveType.eToPrevious)
				field.moveToPrevious();
			else if (moveType == PivotSelection.EMoveType.eToNext)
				field.moveToNext();
			else
				field.moveToEnd();
			field.getPivotTable().markAllDirty();
		}

		public void setPivotSelectionType(boolean isDataSelection, boolean isLabelSelection) throws PivotException
		{
			dataSelection = isDataSelection;
			labelSelection = isLabelSelection;
		}

		public void showDetail(FieldApi fieldApi) throws PivotStateException, PivotException, CellException
		{
			setDetail(fieldApi, true);
		}

		/** Shows or hides the detail of every selected item of the field. */
		private void setDetail(FieldApi fieldApi, boolean show) throws PivotStateException, PivotException, CellException
		{
			ItemApi[] items = getItems(fieldApi);
			PivotField field = fieldOf(fieldApi);
			for (ItemApi item : items)
			{
				PivotCell cell = item instanceof PivotCell.API ? ((PivotCell.API) item).getItem() : null;
				if (cell instanceof SD)
					((SD) cell).setShowDetail(show);
			}
			field.getPivotTable().markAllDirty();
		}

		/**
		 * Shows the detail of the selected items of the field at the index of the area (the next
		 * field in the area shows below them) and returns the sheet the table stands on.
		 */
		public Sheet showDetail(int dataArea, int fieldIndex) throws PivotStateException, PivotException, CellException
		{
			if (!canShowHideDetail(dataArea, fieldIndex))
				throw new PivotStateException(PivotStateException.eCannotShowHideDetail);
			PivotFieldList area = getPivotRange().getArea(dataArea);
			showDetail(area.getField2(fieldIndex).getFieldAPI());
			return getPivotRange().getSheet();
		}

		public void showInnerDetail(FieldApi outerField, FieldApi innerField)
			throws CryptException, CalcException, PivotStateException, PivotException, CellException
		{
			PivotField outer = fieldOf(outerField);
			PivotField inner = fieldOf(innerField);
			PivotFieldList area = outer.getArea2();
			if (area == null)
				throw new PivotStateException(PivotStateException.eCannotShowHideDetail);
			area.insertField(null, inner, area.indexOfField(outer) + 1);
			showDetail(outerField);
		}

		public void ungroup(FieldApi fieldApi) throws PivotStateException, PivotException, CellException
		{
			fieldOf(fieldApi).getFieldAPI().ungroup();
		}
	}
}
