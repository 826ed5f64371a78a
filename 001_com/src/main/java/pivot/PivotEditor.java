package pivot;

import java.util.ArrayList;

/**
 * The pivot table editing state of a sheet view: the fields selected by a click on their
 * buttons (a plain click selects one field, a click with Ctrl adds one to those selected).
 */
class PivotEditor
{
	private final Selection selection = new Selection();

	Selection getSelection()
	{
		return selection;
	}

	/** The selected fields, in the order they were selected. */
	static final class Selection
	{
		private final ArrayList<CachePivotField> fields = new ArrayList<CachePivotField>();

		boolean hasFields()
		{
			return !fields.isEmpty();
		}

		int getFieldCount()
		{
			return fields.size();
		}

		CachePivotField getField(int index)
		{
			return fields.get(index);
		}

		/** The field alone becomes the selection. */
		void selectField(CachePivotField field)
		{
			fields.clear();
			fields.add(field);
		}

		/** The field joins the selection, unless it is in it already. */
		void addField(CachePivotField field)
		{
			if (!fields.contains(field))
			{
				fields.add(field);
			}
		}

		void clear()
		{
			fields.clear();
		}
	}
}
