package chart;

import app.numeric.NumericUtils;
import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Line;
import com.mirafen.paint.RectRegion;
import com.mirafen.util.Array;

/**
 * A set of line segments drawn with the pen of one chart object (a trend line, the series lines of
 * a pie of pie, the leader lines of data labels). As a Selectable it stands for that object.
 */
public class SeriesLinesPainter implements Selectable
{
	ChartPainter m_painter;
	private ChartObject lineFormat;
	private final Array segments = new Array(Line.class);
	private int segmentCount;
	/** Every handleStep-th segment start gets a selection handle. */
	private int handleStep = 1;
	private boolean selectable;
	private boolean draggable;
	private int selectedRsc;
	private short selectedType;

	SeriesLinesPainter(ChartPainter painter)
	{
		m_painter = painter;
	}

	SeriesLinesPainter(ChartPainter painter, int selectedRsc, short selectedType, boolean selectable,
		boolean draggable)
	{
		this(painter);
		this.selectedRsc = selectedRsc;
		this.selectedType = selectedType;
		this.selectable = selectable;
		this.draggable = draggable;
	}

	/** Selects the pen of the object the lines belong to. */
	public void selectPen(DeviceContext dc)
	{
		dc.setPen(getLineFormat().getLineStyle());
	}

	/** The object the lines belong to. */
	ChartObject getLineFormat()
	{
		return lineFormat;
	}

	void setSeriesLines(ChartObject lines)
	{
		lineFormat = lines;
	}

	/** Whether a click on the lines selects them. */
	void initSelection(boolean selectable)
	{
		this.selectable = selectable;
	}

	/** The resource id of the selection tip. */
	void setSelectedRsc(int rsc)
	{
		selectedRsc = rsc;
	}

	// ---- segments

	/**
	 * Sets the number of segments; existing segment objects are kept. A step below 1 counts as 1.
	 */
	void setSegmentCount(int count, int handleStep)
	{
		if (segments.getSize() < count)
			segments.setSize(count, false);
		for (int i = 0; i < count; i++)
		{
			if (segments.getObject(i) == null)
				segments.setObject(i, new Line());
		}
		segmentCount = count;
		this.handleStep = Math.max(1, handleStep);
	}

	int getSegmentCount()
	{
		return segmentCount;
	}

	int getHandleStep()
	{
		return handleStep;
	}

	Line getSegment(int i)
	{
		return (Line) segments.getObject(i);
	}

	void setSegment(int i, int x1, int y1, int x2, int y2)
	{
		Line segment = getSegment(i);
		segment.x1 = x1;
		segment.y1 = y1;
		segment.x2 = x2;
		segment.y2 = y2;
	}

	void clear()
	{
		segmentCount = 0;
	}

	boolean isHit(int x, int y)
	{
		for (int i = 0; i < segmentCount; i++)
		{
			Line segment = getSegment(i);
			if (NumericUtils.isPointOnLine(segment.x1, segment.y1, segment.x2, segment.y2, x, y))
				return true;
		}
		return false;
	}

	/**
	 * Draws the segments; with a null dc, checks the selection instead.
	 */
	void paint(DeviceContext dc, ChartSelection selection)
	{
		if (dc == null)
		{
			if (selection.isAPIMode())
				selection.checkAPISelection(this);
			else if (selectable && isHit(selection.m_x, selection.m_y))
				selection.setNewSelectable(this);
		}
		else if (segmentCount > 0)
		{
			selectPen(dc);
			for (int i = 0; i < segmentCount; i++)
			{
				Line segment = getSegment(i);
				dc.drawLine(segment.x1, segment.y1, segment.x2, segment.y2);
			}
		}
	}

	// ---- Selectable

	public short getSelectedType()
	{
		return selectedType;
	}

	/** The lines are named by their type alone. */
	public void getAPISelectionParams(int[] params)
	{
		params[0] = -1;
		params[1] = -1;
	}

	public Object getSelectedItem()
	{
		return getLineFormat();
	}

	public String getSelectedTip()
	{
		return m_painter.getRscString(selectedRsc);
	}

	public Format getSelectedFormat() throws CellException
	{
		return getLineFormat().getFormat();
	}

	public void setSelectedFormat(Format format) throws CellException
	{
		getLineFormat().setFormat(format);
	}

	/** A handle at the start of each segment and at the end of the last. */
	public void getSelectionRgn(RectRegion rgn)
	{
		for (int i = 0; i < segmentCount; i++)
		{
			Line segment = getSegment(i);
			ChartSelection.addRegionPoint(rgn, segment.x1, segment.y1);
		}
		if (segmentCount > 0)
		{
			Line last = getSegment(segmentCount - 1);
			ChartSelection.addRegionPoint(rgn, last.x2, last.y2);
		}
	}

	public boolean isSelectionPaintable()
	{
		return segmentCount > 0;
	}

	public boolean isSelectionDraggable()
	{
		return draggable;
	}

	public DragTarget createSelectionDraggable(DragContext context)
	{
		return null;
	}

	/** Deletes the object the lines belong to; an object that cannot be deleted on its own stays. */
	public void delete()
	{
		try
		{
			getLineFormat().delete();
		}
		catch (CellException refused)
		{
		}
	}
}
