package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.ChartShape;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;

import java.util.ArrayList;

/**
 * Reads the chart substream of a chart (an embedded chart after its object record, or a chart
 * sheet whose BOF the caller read) into the chart, from its BOF to the EOF that closes it. What is
 * read: the type of the first chart group (bar or column, line, pie or doughnut, area, scatter or
 * bubble) with its stacked and 100% flags, whether the chart is 3-D, the legend and its place, the
 * series (their values, categories or x values, bubble sizes and names, as references or texts)
 * and the chart and axis titles. The chart keeps its own defaults for the rest.
 */
class EvalContext
{
	private static final int SERIES = 0x1003, SERIESTEXT = 0x100D, BAR = 0x1017, LINE = 0x1018, PIE = 0x1019,
			AREA = 0x101A, SCATTER = 0x101B, TEXT = 0x1025, OBJECTLINK = 0x1027, BEGIN = 0x1033, END = 0x1034,
			AI = 0x1051, LEGEND = 0x1015, CHART3D = 0x103A;

	private final ChartFactory chart;
	private final BiffWorkbookReader reader;
	private final boolean begun;

	/** What a series names: index 0 its name, 1 values, 2 categories or x values, 3 bubble sizes. */
	private final ArrayList<String[]> series = new ArrayList<String[]>();
	private short chartType = -1;
	private boolean stacked;
	private boolean percent;
	private boolean threeD;
	/** The legend's place as the LEGEND record gives it (the chart's legend placements), -1 for no legend. */
	private int legendPlace = -1;
	private String title;
	private String xAxisTitle;
	private String yAxisTitle;

	EvalContext(ChartFactory chart, BiffWorkbookReader reader, boolean begun)
	{
		this.chart = chart;
		this.reader = reader;
		this.begun = begun;
	}

	void read() throws Exception
	{
		if (!begun)
		{
			reader.readRecord();
			if (reader.recordType != 2057)
				reader.throwCorruptFile();
		}
		String[] currentSeries = null;
		int seriesDepth = -1;
		int textDepth = -1;
		String text = null;
		int textLink = 0;
		int depth = 0;
		for (int substreams = 1; substreams > 0;)
		{
			reader.readRecord();
			switch (reader.recordType)
			{
				case 2057:
					substreams++;
					break;
				case 10:
					substreams--;
					break;
				case BEGIN:
					depth++;
					break;
				case END:
					depth--;
					if (depth == seriesDepth)
					{
						currentSeries = null;
						seriesDepth = -1;
					}
					else if (depth == textDepth)
					{
						if (text != null)
						{
							if (textLink == 1)
								title = text;
							else if (textLink == 2)
								yAxisTitle = text;
							else if (textLink == 3)
								xAxisTitle = text;
						}
						textDepth = -1;
					}
					break;
				case SERIES:
					series.add(currentSeries = new String[4]);
					seriesDepth = depth;
					break;
				case TEXT:
					if (textDepth < 0 && currentSeries == null)
					{
						textDepth = depth;
						text = null;
						textLink = 0;
					}
					break;
				case OBJECTLINK:
					if (textDepth >= 0)
						textLink = reader.getWord();
					break;
				case SERIESTEXT:
				{
					reader.getWord();
					String literal = reader.readString(reader.get());
					if (textDepth >= 0)
						text = literal;
					else if (currentSeries != null)
						currentSeries[0] = literal;
					break;
				}
				case AI:
				{
					int id = reader.get();
					int type = reader.get();
					reader.skip(4);
					int length = reader.getWord();
					if (type != 2 || length == 0 || id > 3)
						break;
					String reference = readReference(length);
					if (reference == null)
						break;
					if (textDepth >= 0)
						text = reference;
					else if (currentSeries != null)
						currentSeries[id] = reference;
					break;
				}
				case BAR:
				{
					reader.skip(4);
					int flags = reader.getWord();
					if (setType((flags & 1) != 0 ? ChartShape.TypeBar : ChartShape.TypeColumn))
						setStacking((flags & 2) != 0, (flags & 4) != 0);
					break;
				}
				case LINE:
				{
					int flags = reader.getWord();
					if (setType(ChartShape.TypeLine))
						setStacking((flags & 1) != 0, (flags & 2) != 0);
					break;
				}
				case PIE:
					reader.skip(2);
					setType(reader.getWord() != 0 ? ChartShape.TypeDoughnut : ChartShape.TypePie);
					break;
				case AREA:
				{
					int flags = reader.getWord();
					if (setType(ChartShape.TypeArea))
						setStacking((flags & 1) != 0, (flags & 2) != 0);
					break;
				}
				case CHART3D:
					threeD = true;
					break;
				case LEGEND:
					reader.skip(16);
					legendPlace = reader.get();
					break;
				case SCATTER:
					reader.skip(4);
					setType((reader.getWord() & 1) != 0 ? ChartShape.TypeBubble : ChartShape.TypeScatter);
					break;
				default:
					break;
			}
		}
		apply();
	}

	/** The first chart group gives the chart its type; returns whether it was the first. */
	private boolean setType(short type)
	{
		if (chartType >= 0)
			return false;
		chartType = type;
		return true;
	}

	private void setStacking(boolean stacked, boolean percent)
	{
		this.stacked = stacked || percent;
		this.percent = percent;
	}

	/** The reference of a link's formula, as text without its "=". */
	private String readReference(int length) throws Exception
	{
		Sheet sheet = chart.getSheet();
		Formula formula = reader.readFormula(sheet, 0, 0, reader.recordOffset, length, reader.bytesLeft(), 32768);
		if (formula == null)
			return null;
		Book book = sheet.getBook();
		LocaleSettings locale = book.getGroup().getBasicLocaleInfo(536870912);
		CharBuffer text = book.getCalcEngine().unparse(formula, book, sheet, 0, 0, locale);
		if (text == null)
			return null;
		String reference = text.toString();
		return reference.startsWith("=") ? reference.substring(1) : reference;
	}

	/**
	 * Gives the chart what was read; a reference the chart refuses leaves that part of the chart
	 * as it was.
	 */
	private void apply()
	{
		try
		{
			if (chartType >= 0)
				chart.setChartType(chartType);
		}
		catch (CellException e)
		{
			// the chart keeps its type
		}
		ChartDataSource data = chart.getRangeData();
		if (data != null && !series.isEmpty())
		{
			boolean xValues = chartType == ChartShape.TypeScatter || chartType == ChartShape.TypeBubble;
			try
			{
				while (data.getSeriesCount() < series.size())
					data.addSeries();
				while (data.getSeriesCount() > series.size())
					data.removeSeries(data.getSeriesCount() - 1);
			}
			catch (CellException e)
			{
				// as many series as the chart takes
			}
			for (int i = 0; i < series.size() && i < data.getSeriesCount(); i++)
			{
				String[] links = series.get(i);
				try
				{
					if (links[1] != null)
						data.setSeriesYValueFormula(i, links[1]);
					if (links[2] != null && xValues)
						data.setSeriesXValueFormula(i, links[2]);
					else if (links[2] != null && i == 0)
						data.setCategoryFormula(links[2]);
					if (links[3] != null && chartType == ChartShape.TypeBubble)
						data.setSeriesSizeValueFormula(i, links[3]);
					if (links[0] != null)
						data.setSeriesName(i, links[0]);
				}
				catch (CellException e)
				{
					// the series keeps what the chart gave it
				}
			}
		}
		try
		{
			// the plot settings go to the plot groups of the series, so they come after them
			chart.getChartModel().set3Dimensional(threeD);
			chart.getChartModel().setPlotStacked(stacked);
			chart.getChartModel().setPlotPercent(percent);
			chart.getChartModel().setLegendVisible(legendPlace >= 0);
			if (legendPlace >= 0)
				chart.getChartModel().setLegendPlacement((short) legendPlace);
			if (title != null)
				chart.setTitle(title);
			if (xAxisTitle != null)
				chart.setAxisTitle(ChartShape.XAxis, 0, xAxisTitle);
			if (yAxisTitle != null)
				chart.setAxisTitle(ChartShape.YAxis, 0, yAxisTitle);
		}
		catch (CellException e)
		{
			// the plot settings and titles stay as they were
		}
	}
}
