package chart;

import com.mirafen.drawing.DrawingGroup;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

/**
 * The holder of a chart that stands alone, not on a sheet: its own lock group, palette, default
 * font and number format, and the data source set on it.
 */
public class ModelSourceAdapter implements ChartModelSource
{
	private final Chart chart;
	private final ThreadLocale group;
	private final Palette palette = new Palette();
	private final Font defaultFont = new Font();
	private final ValueFormat defaultValueFormat = new ValueFormat();
	private DataSource dataSource;
	private boolean plotVisibleValuesOnly = true;

	public ModelSourceAdapter(Chart chart, ThreadLocale group)
	{
		this.chart = chart;
		this.group = group;
	}

	public Object getChartModelLink()
	{
		return chart;
	}

	public DataSource getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(DataSource dataSource)
	{
		if (this.dataSource != dataSource)
		{
			this.dataSource = dataSource;
			chart.invalidateData();
		}
	}

	public Font getDefaultFont()
	{
		return defaultFont;
	}

	public Font makeFont(Font font)
	{
		return font;
	}

	public ValueFormat getDefaultValueFormat()
	{
		return defaultValueFormat;
	}

	public ValueFormat makeValueFormat(ValueFormat format)
	{
		return format;
	}

	/** A chart that stands alone has no drawing group. */
	public DrawingGroup getDrawingGroupImpl()
	{
		return null;
	}

	public ThreadLocale getGroup()
	{
		return group;
	}

	public Palette getPalette()
	{
		return palette;
	}

	public boolean isChartSheet()
	{
		return false;
	}

	public boolean isPivotGraph()
	{
		return false;
	}

	public boolean isPlotVisibleValuesOnly()
	{
		return plotVisibleValuesOnly;
	}

	public void setPlotVisibleValuesOnly(boolean visibleOnly)
	{
		if (plotVisibleValuesOnly != visibleOnly)
		{
			plotVisibleValuesOnly = visibleOnly;
			chart.invalidateData();
		}
	}

	/** Nothing holds the chart, so there is no one to tell of a change. */
	public void modified()
	{
	}
}
