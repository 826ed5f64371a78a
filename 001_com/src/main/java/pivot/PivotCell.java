package pivot;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.ThreadLocale;

/**
 * A cell of the pivot layout along an axis: an item of a field, a summary (data field) or a value
 * of the cache. Format rules and filters mark cells as hit to find the cells they cover.
 */
public interface PivotCell
{
	void setHit();

	void clearHit();

	boolean isHit();

	ItemApi getItemAPI();

	int getLegacyNewIndex();

	CharBuffer getName();

	boolean isNullItem();

	boolean isSummary();

	void setUsedIndexFlag();

	/** Public view of a cell: the cell it stands for, its pivot range and their locale group. */
	abstract class API implements ItemApi
	{
		protected abstract ThreadLocale getGroup();

		protected abstract PivotCell getItem();

		protected abstract PivotRangeImpl getPivotRange();
	}

	/** Growable list of cells. */
	class Array extends com.mirafen.util.Array
	{
		public Array()
		{
			super(PivotCell.class);
		}

		public PivotCell itemAt(int index)
		{
			return (PivotCell) getObject(index);
		}
	}
}
