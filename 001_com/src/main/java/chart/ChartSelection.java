package chart;

import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.RectRegion;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

/**
 * The selected item of a chart and how it is being chosen.
 *
 * A click selects by hit testing: m_x and m_y hold the point, the chart's elements are laid out
 * without painting, and each element under the point makes itself the new selectable, so the
 * last (topmost) one wins. The API selects by naming: setCurSelectedType gives the selection type
 * and its two indexes, and during the next pass each element checks with checkAPISelection
 * whether it is the named item.
 *
 * Selection types used with indexes: 5 to 8 (format index, last value), 9 and 10 (a series or the
 * labels of a series: series index), 11 and 12 (a point or the label of a point: point index,
 * series index), 19 (tick index, last value), 22 (last value). Type 0 is no selection.
 *
 * The static helpers add selection handles (small squares) to a region.
 */
public class ChartSelection
{
	/** Half the side of a selection handle, in pixels. */
	static final int HANDLE = 2;

	public int m_x;
	public int m_y;

	private Selectable selected;
	private boolean selecting;

	private boolean apiMode;
	private short apiType;
	private int apiValue1 = -1;
	private int apiValue2 = -1;
	private boolean modified;

	private final int[] params = new int[2];

	// ---- hit testing

	/**
	 * Starts a selection by the point (x, y); the items under it are found in the next pass.
	 */
	public void beginHitTest(int x, int y)
	{
		m_x = x;
		m_y = y;
		apiMode = false;
		selecting = true;
		selected = null;
	}

	public void endHitTest()
	{
		selecting = false;
	}

	public boolean isSelecting()
	{
		return selecting;
	}

	/**
	 * Makes the item the selection; while hit testing, a later (higher) item replaces it.
	 */
	public void setNewSelectable(Selectable item)
	{
		selected = item;
	}

	// ---- selecting through the API

	/**
	 * Names the item to select by its type and indexes; it is found in the next pass.
	 */
	public void setCurSelectedType(short type, int value1, int value2, boolean modified)
	{
		apiMode = true;
		apiType = type;
		apiValue1 = value1;
		apiValue2 = value2;
		this.modified = modified;
		selected = null;
	}

	public boolean isAPIMode()
	{
		return apiMode;
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * The type of the item named through the API.
	 */
	public short getItemType()
	{
		return apiType;
	}

	/**
	 * The series named through the API (types 9 to 12).
	 */
	public int getSeriesIndex()
	{
		switch (apiType)
		{
		case 11:
		case 12:
			return apiValue2;
		default:
			return apiValue1;
		}
	}

	/**
	 * The point named through the API (types 11 and 12).
	 */
	public int getPointIndex()
	{
		return apiValue1;
	}

	/**
	 * Whether the item is the one named through the API; if it is, it becomes the selection.
	 */
	public boolean checkAPISelection(Selectable item)
	{
		if (!apiMode || item == null || item.getSelectedType() != apiType)
			return false;
		params[0] = -1;
		params[1] = -1;
		item.getAPISelectionParams(params);
		if (params[0] != apiValue1 || params[1] != apiValue2)
			return false;
		selected = item;
		apiMode = false;
		return true;
	}

	// ---- the selection

	public Selectable getSelectable()
	{
		return selected;
	}

	public Object getSelectedObject()
	{
		return selected != null ? selected.getSelectedItem() : null;
	}

	public short getCurSelectedType()
	{
		return selected != null ? selected.getSelectedType() : apiMode ? apiType : 0;
	}

	/**
	 * The two indexes that name the selected item for its type.
	 */
	public int[] getSelectionIndices()
	{
		int[] values = { -1, -1 };
		if (selected != null)
			selected.getAPISelectionParams(values);
		else if (apiMode)
		{
			values[0] = apiValue1;
			values[1] = apiValue2;
		}
		return values;
	}

	/**
	 * True when a whole series or all labels of a series are selected, so that every point of
	 * it shows as selected.
	 */
	public boolean isSelectAll()
	{
		short type = getCurSelectedType();
		return type == 9 || type == 10;
	}

	/**
	 * Deletes the selected item and clears the selection.
	 */
	public void delete()
	{
		if (selected != null)
		{
			Selectable item = selected;
			selected = null;
			item.delete();
		}
	}

	public void clear()
	{
		selected = null;
		apiMode = false;
		selecting = false;
	}

	// ---- selection handles

	/**
	 * Adds a handle centred on the point.
	 */
	public static void addRegionPoint(RectRegion rgn, int x, int y)
	{
		rgn.add(x - HANDLE, y - HANDLE, x + HANDLE + 1, y + HANDLE + 1);
	}

	/**
	 * Adds a handle at the centre of the rectangle.
	 */
	public static void addRect(RectRegion rgn, SizedRect rect)
	{
		if (rect != null)
			addRegionPoint(rgn, rect.midX(), rect.midY());
	}

	/**
	 * Adds a handle at the centre of each rectangle of the array.
	 */
	public static void addRects(RectRegion rgn, Array rects)
	{
		for (int i = 0; i < rects.getSize(); i++)
			addRect(rgn, (SizedRect) rects.getObject(i));
	}

	/**
	 * Adds the eight handles of a rectangle: its corners and the middles of its sides.
	 */
	public static void setRegionFromRect(RectRegion rgn, SizedRect rect)
	{
		int left = rect.x;
		int top = rect.y;
		int right = rect.right();
		int bottom = rect.bottom();
		int midX = rect.midX();
		int midY = rect.midY();
		addRegionPoint(rgn, left, top);
		addRegionPoint(rgn, midX, top);
		addRegionPoint(rgn, right, top);
		addRegionPoint(rgn, left, midY);
		addRegionPoint(rgn, right, midY);
		addRegionPoint(rgn, left, bottom);
		addRegionPoint(rgn, midX, bottom);
		addRegionPoint(rgn, right, bottom);
	}

	/**
	 * Adds the handles of a data point label.
	 */
	public static void addItemRegion(RectRegion rgn, SizedRect label)
	{
		setRegionFromRect(rgn, label);
	}

	/**
	 * Adds the handles of an axis label.
	 */
	public static void addLabel(RectRegion rgn, SizedRect label)
	{
		setRegionFromRect(rgn, label);
	}

	/**
	 * Adds a handle at each corner of the polygon (a bar or a marker).
	 */
	public static void getSelRgn4Polygon(RectRegion rgn, IntPolygon polygon)
	{
		for (int i = 0; i < polygon.npoints; i++)
			addRegionPoint(rgn, polygon.xpoints[i], polygon.ypoints[i]);
	}

	/**
	 * Adds the handles of a pie wedge: its centre point, the two ends of its arc and the middle
	 * of the arc. The wedge polygon starts at the centre and runs along the arc.
	 */
	public static void getSelRgn4PieSlice(RectRegion rgn, IntPolygon wedge)
	{
		int n = wedge.npoints;
		if (n == 0)
			return;
		addRegionPoint(rgn, wedge.xpoints[0], wedge.ypoints[0]);
		if (n > 1)
		{
			addRegionPoint(rgn, wedge.xpoints[1], wedge.ypoints[1]);
			addRegionPoint(rgn, wedge.xpoints[n - 1], wedge.ypoints[n - 1]);
		}
		getSelRgn4MidPieSlice(rgn, wedge);
	}

	/**
	 * Adds a handle at the middle of the wedge's arc.
	 */
	public static void getSelRgn4MidPieSlice(RectRegion rgn, IntPolygon wedge)
	{
		int n = wedge.npoints;
		if (n < 2)
			return;
		int mid = 1 + (n - 1) / 2;
		if (mid >= n)
			mid = n - 1;
		addRegionPoint(rgn, wedge.xpoints[mid], wedge.ypoints[mid]);
	}
}
