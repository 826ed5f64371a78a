package com.mirafen.ss;

import chart.AxisOwner;
import chart.Chart;
import chart.ChartFacade;
import chart.ChartSeries;
import chart.FillStyle;
import chart.Label;
import chart.Plot;
import chart.Series;

import com.mirafen.ChartShape;
import com.mirafen.paint.EmuSize;
import com.mirafen.paint.Palette;
import com.mirafen.paint.SizedRect;

/**
 * Writes the chart substream of an embedded chart (BIFF8), from its BOF to its EOF, right after
 * the chart's object record (BiffWriter.writeSheet): the page setup a chart substream carries, the
 * chart with its size, the series (their references as AI records, names, fill colors), the sheet
 * properties, the axes of a chart that has them, the chart group (bar or column, line, area, pie or
 * doughnut, scatter or bubble; stacked, 100%, 3-D), the legend, the chart and axis titles, and the
 * series data indexes. EvalContext reads what is written here.
 */
public class ChartBiffWriter
{
	private static final int BOF = 0x0809, EOF = 0x000A, HEADER = 0x0014, FOOTER = 0x0015, HCENTER = 0x0083,
			VCENTER = 0x0084, SETUP = 0x00A1, PRINTSIZE = 0x0033, DIMENSIONS = 0x0200, SCL = 0x00A0, UNITS = 0x1001,
			CHART = 0x1002, SERIES = 0x1003, DATAFORMAT = 0x1006, LINEFORMAT = 0x1007, AREAFORMAT = 0x100A,
			PIEFORMAT = 0x100B, ATTACHEDLABEL = 0x100C, SERIESTEXT = 0x100D, CHARTFORMAT = 0x1014, LEGEND = 0x1015, BAR = 0x1017,
			LINE = 0x1018, PIE = 0x1019, AREA = 0x101A, SCATTER = 0x101B, AXIS = 0x101D, TICK = 0x101E,
			VALUERANGE = 0x101F, CATSERRANGE = 0x1020, AXISLINE = 0x1021, CRTLINK = 0x1022, TEXT = 0x1025,
			OBJECTLINK = 0x1027, FRAME = 0x1032, BEGIN = 0x1033, END = 0x1034, PLOTAREA = 0x1035, CHART3D = 0x103A,
			AXISPARENT = 0x1041, SHTPROPS = 0x1044, SERTOCRT = 0x1045, AXESUSED = 0x1046, POS = 0x104F, AI = 0x1051,
			SIINDEX = 0x1065, PLOTGROWTH = 0x1064, AXCEXT = 0x1062;

	private final BiffWriter out;
	private final ChartFactory factory;
	private final Chart chart;
	private final ChartFacade model;
	private final Palette palette;

	public ChartBiffWriter(BiffWriter out, ChartFactory factory)
	{
		this.out = out;
		this.factory = factory;
		this.chart = factory.getChart();
		this.model = factory.getChartModel();
		Palette p = chart.getPalette();
		this.palette = p != null ? p : new Palette();
	}

	public void write() throws Exception
	{
		short type = factory.getChartType();
		boolean pie = type == ChartShape.TypePie || type == ChartShape.TypeDoughnut;
		ChartDataSource data = factory.getRangeData();
		if (data != null)
			data.validateData();
		chart.validateData();
		Plot plot = chart.getPlotAPI();

		record(BOF, 0x0600, 0x0020, 0x0dbb, 0x07cc, 0x00c1, 0, 0x0006, 0);
		record(HEADER);
		record(FOOTER);
		record(HCENTER, 0);
		record(VCENTER, 0);
		writeSetup();
		record(PRINTSIZE, 3);
		record(UNITS, 0);

		// the size of the chart in points: the shape's on the sheet, else the chart's own
		SizedRect twips = chart.getTwipsCoordinates();
		int width = twips.width / 20, height = twips.height / 20;
		if (factory.getClientAnchor() != null)
		{
			EmuSize size = new EmuSize();
			factory.getOriginalSizeEMUs(size);
			if (size.cx > 0 && size.cy > 0)
			{
				width = (int) (size.cx / 12700);
				height = (int) (size.cy / 12700);
			}
		}
		out.start(CHART);
		out.putInt(0);
		out.putInt(0);
		out.putInt(width << 16);
		out.putInt(height << 16);
		out.write();
		record(BEGIN);
		record(SCL, 1, 1);
		out.start(PLOTGROWTH);
		out.putInt(0x10000);
		out.putInt(0x10000);
		out.write();
		writeFrame(chart.getBackDrop().getFill(), 0);

		int seriesCount = data != null ? data.getSeriesCount() : 0;
		for (int i = 0; i < seriesCount; i++)
			writeSeries(data, i, pie && model.isVarySeriesColors());

		record(SHTPROPS, factory.isPlotVisibleValuesOnly() ? 0x000A : 0x0008, 0);
		record(AXESUSED, 1);
		record(AXISPARENT, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		record(BEGIN);
		writePos(2, 2);
		if (!pie)
			writeAxes(type);
		writeChartGroup(type, plot);
		record(END);
		writeTitle(chart.getTitleAPI(), 1);
		record(END);

		out.start(DIMENSIONS);
		out.putInt(0);
		out.putInt(0);
		out.putShort((short) 0);
		out.putShort((short) 0);
		out.putShort((short) 0);
		out.write();
		record(SIINDEX, 2);
		record(SIINDEX, 1);
		record(SIINDEX, 3);
		record(EOF);
	}

	/** A record of 16-bit fields. */
	private void record(int type, int... words) throws Exception
	{
		out.start(type);
		for (int i = 0; i < words.length; i++)
			out.putShort((short) words[i]);
		out.write();
	}

	/** The page setup of the chart: letter paper, portrait, the default margins. */
	private void writeSetup() throws Exception
	{
		out.start(SETUP);
		out.putShort((short) 1);
		out.putShort((short) 100);
		out.putShort((short) 1);
		out.putShort((short) 1);
		out.putShort((short) 1);
		out.putShort((short) 0x44);
		out.putShort((short) 600);
		out.putShort((short) 600);
		out.putDouble(0.5);
		out.putDouble(0.5);
		out.putShort((short) 1);
		out.write();
	}

	private void writePos(int topLeft, int bottomRight) throws Exception
	{
		out.start(POS);
		out.putShort((short) topLeft);
		out.putShort((short) bottomRight);
		for (int i = 0; i < 4; i++)
			out.putInt(0);
		out.write();
	}

	/** A palette color as the R, G, B bytes of a LongRGB. */
	private int longRGB(int color)
	{
		int rgb = palette.getRGB(color);
		return ((rgb & 0xff) << 16) | (rgb & 0xff00) | ((rgb >> 16) & 0xff);
	}

	/** An automatic black hairline, or no line. */
	private void writeLineFormat(boolean auto) throws Exception
	{
		out.start(LINEFORMAT);
		out.putInt(0);
		out.putShort((short) (auto ? 0 : 5));
		out.putShort((short) -1);
		out.putShort((short) (auto ? 9 : 8));
		out.putShort((short) 0x4D);
		out.write();
	}

	/** The fill: automatic, none, or solid in its palette color. */
	private void writeAreaFormat(FillStyle fill) throws Exception
	{
		boolean auto = fill == null || fill.isAuto();
		int color = auto ? 0x4E : fill.getForeColor();
		out.start(AREAFORMAT);
		out.putInt(auto ? 0xffffff : longRGB(color));
		out.putInt(0);
		out.putShort((short) (fill != null && fill.isNone() ? 0 : 1));
		out.putShort((short) ((auto ? 1 : 0) | (fill != null && fill.isInvertNegative() ? 2 : 0)));
		out.putShort((short) color);
		out.putShort((short) 0x4D);
		out.write();
	}

	private void writeFrame(FillStyle fill, int border) throws Exception
	{
		record(FRAME, border, 3);
		record(BEGIN);
		writeLineFormat(true);
		writeAreaFormat(fill);
		record(END);
	}

	/** A series: its four references (name, values, categories or x values, bubble sizes), its color. */
	private void writeSeries(ChartDataSource data, int index, boolean pointColors) throws Exception
	{
		ChartDataSource.SeriesData series = data.getSeriesData(index);
		int points = data.getDataPointCount(index);
		int categories = series.getPointCount(2);
		// categories are numbers (1) or texts (3), values numbers
		record(SERIES, series.getCalcData(2).dataType == 1 ? 1 : 3, 1, categories, points, 1, 0);
		record(BEGIN);
		ChartDataSource.CalcData name = series.getCalcData(0);
		String text = name.getFormula() == null ? name.getPlainText() : null;
		writeLink(0, name.getFormula(), text != null && text.length() > 0);
		if (text != null && text.length() > 0)
			writeSeriesText(text);
		for (int dimension = 1; dimension <= 3; dimension++)
			writeLink(dimension, dimension < series.getCalcDataCount() ? series.getCalcData(dimension).getFormula() : null, false);

		Series plotted = index < chart.getPlotAPI().getSeriesCount() ? chart.getPlotAPI().getSeriesImpl(index) : null;
		if (plotted != null)
		{
			FillStyle fill = plotted.getBackDrop().getFill();
			int labels = labelFlags(plotted.getDataLabel().getStyleImpl().m_sType);
			if (!fill.isAuto() || labels != 0)
				writeDataFormat(0xffff, index, fill, labels);
			for (int p = 0, n = plotted.getDataPointCount(); pointColors && p < n; p++)
			{
				ChartSeries point = plotted.getDataPointImpl(p);
				if (point.hasBackDrop() && !point.getBackDropImpl().getFill().isAuto())
					writeDataFormat(p, index, point.getBackDropImpl().getFill(), 0);
			}
		}
		record(SERTOCRT, 0);
		record(END);
	}

	/**
	 * The format of a series (point 0xffff) or of one point: automatic line, the fill, no
	 * explosion, and the parts its data labels show.
	 */
	private void writeDataFormat(int point, int series, FillStyle fill, int labels) throws Exception
	{
		record(DATAFORMAT, point, series, series, 0);
		record(BEGIN);
		writeLineFormat(true);
		writeAreaFormat(fill);
		record(PIEFORMAT, 0);
		if (labels != 0)
			record(ATTACHEDLABEL, labels);
		record(END);
	}

	/**
	 * The data label parts (LabelStyle bits: 1 series name, 2 category, 4 value, 8 percent,
	 * 16 bubble size) as the flags of an ATTACHEDLABEL record.
	 */
	private static int labelFlags(int type)
	{
		int flags = ((type & 4) != 0 ? 0x01 : 0) | ((type & 8) != 0 ? 0x02 : 0) | ((type & 2) != 0 ? 0x10 : 0)
			| ((type & 16) != 0 ? 0x20 : 0) | ((type & 1) != 0 ? 0x40 : 0);
		return (type & 10) == 10 ? flags | 0x04 : flags;
	}

	/** A link of a series or text: a reference when there is a formula, else text or nothing. */
	private void writeLink(int id, Formula formula, boolean text) throws Exception
	{
		out.start(AI);
		out.put((byte) id);
		if (formula != null)
		{
			int length = out.prepareFormula(formula, 0, 0, 0);
			out.put((byte) 2);
			out.putShort((short) 0);
			out.putShort((short) 0);
			out.putShort((short) length);
			out.writeFormula();
		}
		else
		{
			out.put((byte) (text || id == 0 ? 1 : 0));
			out.putShort((short) 0);
			out.putShort((short) 0);
			out.putShort((short) 0);
		}
		out.write();
	}

	private void writeSeriesText(String text) throws Exception
	{
		out.start(SERIESTEXT);
		out.putShort((short) 0);
		out.put((byte) out.prepareString(text, 255));
		out.writeString();
		out.write();
	}

	/** The category (or x) axis and the value axis, with the plot area. */
	private void writeAxes(short type) throws Exception
	{
		boolean xValues = type == ChartShape.TypeScatter || type == ChartShape.TypeBubble;
		writeAxis(0);
		if (xValues)
		{
			writeValueRange();
		}
		else
		{
			record(CATSERRANGE, 1, 1, 1, 1);
			record(AXCEXT, 0, 0, 1, 0, 1, 0, 0, 0, 0xEF);
		}
		writeTick();
		record(END);
		writeAxis(1);
		writeValueRange();
		writeTick();
		AxisOwner value = chart.getPlotAPI().getAxisImpl((short) 1, 0);
		if (value.m_majorGrid.isVisible())
		{
			record(AXISLINE, 1);
			writeLineFormat(true);
		}
		record(END);
		// the axis titles are labels of the axes
		writeTitle(chart.getPlotAPI().getAxisImpl((short) 1, 0).m_title, 2);
		writeTitle(chart.getPlotAPI().getAxisImpl((short) 0, 0).m_title, 3);
		record(PLOTAREA);
		writeFrame(chart.getPlotAPI().getBackDrop().getFill(), 0);
	}

	private void writeAxis(int axisType) throws Exception
	{
		out.start(AXIS);
		out.putShort((short) axisType);
		for (int i = 0; i < 4; i++)
			out.putInt(0);
		out.write();
		record(BEGIN);
	}

	/** An automatic value scale. */
	private void writeValueRange() throws Exception
	{
		out.start(VALUERANGE);
		for (int i = 0; i < 5; i++)
			out.putDouble(0);
		out.putShort((short) 0x011F);
		out.write();
	}

	/** Major ticks outside, labels next to the axis, automatic colors. */
	private void writeTick() throws Exception
	{
		out.start(TICK);
		out.put((byte) 2);
		out.put((byte) 0);
		out.put((byte) 3);
		out.put((byte) 1);
		out.putInt(0);
		for (int i = 0; i < 4; i++)
			out.putInt(0);
		out.putShort((short) 0x23);
		out.putShort((short) 0x4D);
		out.putShort((short) 0);
		out.write();
	}

	/** The chart group: its type record, 3-D settings and the legend. */
	private void writeChartGroup(short type, Plot plot) throws Exception
	{
		boolean stacked = model.isPlotStacked(), percent = model.isPlotPercent();
		boolean threeD = plot.do3Dimensional();
		out.start(CHARTFORMAT);
		for (int i = 0; i < 4; i++)
			out.putInt(0);
		out.putShort((short) (model.isVarySeriesColors() ? 1 : 0));
		out.putShort((short) 0);
		out.write();
		record(BEGIN);
		int stackFlags = (stacked ? 1 : 0) | (percent ? 2 : 0);
		switch (type)
		{
			case ChartShape.TypeLine:
			case ChartShape.TypeStep:
				record(LINE, stackFlags);
				break;
			case ChartShape.TypeArea:
				record(AREA, stackFlags);
				break;
			case ChartShape.TypePie:
				record(PIE, 0, 0, 0);
				break;
			case ChartShape.TypeDoughnut:
				record(PIE, 0, 50, 0);
				break;
			case ChartShape.TypeScatter:
				record(SCATTER, 100, 1, 0);
				break;
			case ChartShape.TypeBubble:
				record(SCATTER, 100, 1, 1);
				break;
			default:
				record(BAR, stacked ? -100 : 0, 150, (type == ChartShape.TypeBar ? 1 : 0) | (stacked ? 2 : 0) | (percent ? 4 : 0));
				break;
		}
		out.start(CRTLINK);
		out.putInt(0);
		out.putInt(0);
		out.putShort((short) 0);
		out.write();
		if (threeD)
		{
			boolean notPie = type != ChartShape.TypePie && type != ChartShape.TypeDoughnut;
			record(CHART3D, notPie ? 20 : 0, 15, 30, 100, 100, 150, notPie ? 0x14 : 0x04);
		}
		if (model.isLegendVisible())
			writeLegend(model.getLegendPlacement());
		record(END);
	}

	private void writeLegend(short placement) throws Exception
	{
		out.start(LEGEND);
		for (int i = 0; i < 4; i++)
			out.putInt(0);
		out.put((byte) placement);
		out.put((byte) 1);
		out.putShort((short) (placement == 3 || placement == 4 ? 0x1F : 0x0F));
		out.write();
		record(BEGIN);
		writePos(5, 2);
		writeText(0x00B1, chart.m_legend.getFont().getColor().getIndex());
		record(BEGIN);
		writePos(2, 2);
		writeLink(0, null, false);
		record(END);
		record(END);
	}

	/** A text record: centred, transparent, in the given palette color or the automatic one (-1). */
	private void writeText(int flags, int color) throws Exception
	{
		out.start(TEXT);
		out.put((byte) 2);
		out.put((byte) 2);
		out.putShort((short) 1);
		out.putInt(color < 0 ? 0 : longRGB(color));
		for (int i = 0; i < 4; i++)
			out.putInt(0);
		out.putShort((short) (color < 0 ? flags : flags & ~1));
		out.putShort((short) (color < 0 ? 0x4D : color));
		out.putShort((short) 0);
		out.putShort((short) 0);
		out.write();
	}

	/** A title (link 1 chart, 2 value axis, 3 category axis) with its text, when it has one. */
	private void writeTitle(Label title, int link) throws Exception
	{
		if (title == null || !title.isVisible())
			return;
		String text = title.getBuffer().toString();
		if (text.length() == 0)
			return;
		writeText(0x0081, title.getFont().getColor().getIndex());
		record(BEGIN);
		writePos(2, 2);
		writeLink(0, null, true);
		writeSeriesText(text);
		record(OBJECTLINK, link, 0, 0);
		record(END);
	}
}
