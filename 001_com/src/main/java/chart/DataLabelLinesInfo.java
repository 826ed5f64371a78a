package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Polyline;

/**
 * The leader lines of the data labels of a plot, gathered as one selectable set of segments with
 * the pen of the plot's data label lines.
 */
public class DataLabelLinesInfo extends SeriesLinesPainter
{
	DataLabelLinesInfo(ChartPainter painter, int selectedRsc, short selectedType, boolean selectable,
		boolean draggable)
	{
		super(painter, selectedRsc, selectedType, selectable, draggable);
	}

	void setDataLabelLines(ChartObject lines)
	{
		setSeriesLines(lines);
	}

	/**
	 * Takes the segments of the leader lines of every visible label of the paintable series.
	 */
	void update(SeriesGroup plotInfo)
	{
		for (int pass = 0; pass < 2; pass++)
		{
			int segment = 0;
			for (int s = 0, size = plotInfo.getSize(); s < size; s++)
			{
				SeriesInfo info = plotInfo.getSeriesInfo(s);
				if (!info.isPaintable())
					continue;
				for (int i = 0, points = info.getSize(); i < points; i++)
				{
					DataPointLabelInfo label = info.getPointLabelInfo(i);
					if (!label.isVisible() || !label.isPolyline())
						continue;
					Polyline line = label.m_polyline;
					for (int p = 1; p < line.npoints; p++, segment++)
					{
						// the first pass counts, the second fills
						if (pass == 1)
							setSegment(segment, line.xpoints[p - 1], line.ypoints[p - 1], line.xpoints[p], line.ypoints[p]);
					}
				}
			}
			if (pass == 0)
				setSegmentCount(segment, 1);
		}
	}

	/** Checks whether the lines are the item named through the API. */
	void checkSelection(ChartSelection selection)
	{
		selection.checkAPISelection(this);
	}

	void draw(DeviceContext dc, ChartSelection selection)
	{
		paint(dc, selection);
	}
}
