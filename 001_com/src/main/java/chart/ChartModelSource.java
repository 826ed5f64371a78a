package chart;

import com.mirafen.drawing.DrawingGroup;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

/**
 * The holder of a chart model (for a chart on a sheet, the sheet's chart shape): where the
 * chart's data, fonts, number formats, palette, drawing group and lock come from.
 */
public interface ChartModelSource
{
	/** The object the chart API hands out for the chart. */
	Object getChartModelLink();

	DataSource getDataSource();

	void setDataSource(DataSource dataSource);

	Font getDefaultFont();

	Font makeFont(Font font);

	ValueFormat getDefaultValueFormat();

	ValueFormat makeValueFormat(ValueFormat format);

	DrawingGroup getDrawingGroupImpl();

	/** The group whose lock guards the chart with its workbook. */
	ThreadLocale getGroup();

	Palette getPalette();

	boolean isChartSheet();

	boolean isPivotGraph();

	boolean isPlotVisibleValuesOnly();

	void setPlotVisibleValuesOnly(boolean visibleOnly);

	/** Tells the holder that the chart changed. */
	void modified();
}
