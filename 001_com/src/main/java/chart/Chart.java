package chart;

import com.mirafen.CellException;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.DrawingGroup;
import com.mirafen.mvc.LockableGroupMember;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.paint.SizedRect;
import com.mirafen.ss.PrintInfo;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyHintedObject;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart model: the plot (series, axis groups, plot groups), the title, the legend, the chart
 * area's format and default font, the chart type, and the link to its holder (ChartModelSource),
 * which gives the data, the palette, the number formats and the lock.
 * The chart is the model of its view (ChartView): its lock is the holder's group lock.
 * The data are loaded lazily: invalidateData marks them out of date and validateData reloads
 * every series from the holder's DataSource and updates the axis scales.
 */
public class Chart extends CopyHintedObject implements LockableGroupMember
{
	/** Invalidation flags: 1 layout, 2 paint, 48 a series, 192 a point. */
	public static final int INVALID_LAYOUT = 1, INVALID_PAINT = 2;

	/** The largest number of points a series plots. */
	static final int MAX_DATA_POINTS = 32000;

	/** The chart size when nothing else sets it: 5 by 3 inches, in twips. */
	private static final int DEFAULT_WIDTH_TWIPS = 7200, DEFAULT_HEIGHT_TWIPS = 4320;

	public Plot m_plot;
	public AxisSet m_legend;
	public Title m_title;
	/** The chart area's label: the default font, the layout and the chart area's text format. */
	public DefaultFontLabel m_label;

	private ChartModelSource source;
	private BackDrop backDrop;
	private short chartType;
	private boolean dataValid;
	private int invalidFlags = INVALID_LAYOUT | INVALID_PAINT;
	/** The parts are made; changes are reported to the holder from then on. */
	private boolean built;

	private SizedRect twips;
	private PrintInfo printInfo;
	private Drawing drawing;
	private String pivotSourceText;
	private String pivotFmtsText;
	private List userShapesPic = new ArrayList();

	private boolean antialiasing = true;
	private boolean allowFontScale = true;
	private boolean allowSelections = true;

	private TextSink scratch;
	private Array workArray;
	private CellValueArray[] workMatrices;
	private ValueFormat percentFormat;

	/** A chart without a holder yet (ChartFacade gives it a ModelSourceAdapter). */
	public Chart()
	{
		this(null);
	}

	public Chart(ChartModelSource source)
	{
		this.source = source;
		init(false);
	}

	protected Chart(Chart src, CopyContext cc)
	{
		super(src, cc);
		source = (ChartModelSource) ChartValidator.getDstCopy(src.source, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new Chart(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		Chart c = (Chart) src;
		m_plot = (Plot) ChartValidator.clone(c.m_plot, cc);
		m_legend = (AxisSet) ChartValidator.clone(c.m_legend, cc);
		m_title = (Title) ChartValidator.clone(c.m_title, cc);
		// the default font label is not cloned: this chart's own takes its settings
		if (m_label == null)
			m_label = new DefaultFontLabel(this);
		m_label.init(c.m_label);
		backDrop = (BackDrop) ChartValidator.clone(c.backDrop, cc);
		chartType = c.chartType;
		twips = new SizedRect(c.twips.x, c.twips.y, c.twips.width, c.twips.height);
		pivotSourceText = c.pivotSourceText;
		pivotFmtsText = c.pivotFmtsText;
		antialiasing = c.antialiasing;
		allowFontScale = c.allowFontScale;
		allowSelections = c.allowSelections;
		dataValid = false;
		built = true;
		super.sharedCopy(src, cc);
	}

	/** Copies another chart's model into this one (the holder stays). */
	public void copy(Chart from)
	{
		copy(from, new CopyContext());
	}

	public void copy(Chart from, CopyContext cc)
	{
		// the parts copied below refer to this chart as the copy of from
		from.setDstCopy(this, cc);
		sharedCopy(from, cc);
		invalidateData();
	}

	/**
	 * Starts over: a column chart with an empty plot, a title and a legend at the right.
	 * With reload the data are taken from the source again.
	 */
	public void init(boolean reload)
	{
		built = false;
		m_label = new DefaultFontLabel(this);
		backDrop = new BackDrop(this);
		m_plot = new Plot(this);
		m_title = new Title(this);
		m_legend = new AxisSet(this);
		chartType = 0;
		twips = new SizedRect(0, 0, DEFAULT_WIDTH_TWIPS, DEFAULT_HEIGHT_TWIPS);
		dataValid = false;
		built = true;
		if (reload && source != null)
			validateData();
		invalidate(INVALID_LAYOUT | INVALID_PAINT);
	}

	// ***** the holder

	public ChartModelSource getModelSource()
	{
		return source;
	}

	public void setModelSource(ChartModelSource source)
	{
		this.source = source;
		invalidateData();
	}

	public DataSource getDataSource()
	{
		return source == null ? null : source.getDataSource();
	}

	public ThreadLocale getGroup()
	{
		return source == null ? null : source.getGroup();
	}

	public Palette getPalette()
	{
		return source == null ? null : source.getPalette();
	}

	public DrawingGroup getDrawingGroup()
	{
		return source == null ? null : source.getDrawingGroupImpl();
	}

	public void getLock()
	{
		ThreadLocale group = getGroup();
		if (group != null)
			group.getLock();
	}

	public void releaseLock()
	{
		ThreadLocale group = getGroup();
		if (group != null)
			group.releaseLock();
	}

	public boolean hasLock()
	{
		ThreadLocale group = getGroup();
		return group == null || group.hasLock();
	}

	/** Lets the lock go completely; returns how often it was held. */
	public int unwindLock()
	{
		ThreadLocale group = getGroup();
		return group == null ? 0 : group.unwindLock();
	}

	public void rewindLock(int count)
	{
		ThreadLocale group = getGroup();
		if (group != null)
			group.rewindLock(count);
	}

	// ***** parts

	public Plot getPlot()
	{
		return m_plot;
	}

	public Plot getPlotAPI()
	{
		validateData();
		return m_plot;
	}

	public Title getTitle()
	{
		return m_title;
	}

	public Title getTitleAPI()
	{
		return m_title;
	}

	public AxisSet getLegend()
	{
		return m_legend;
	}

	public AxisSet getLegendAPI()
	{
		return m_legend;
	}

	public BackDrop getBackDrop()
	{
		return backDrop;
	}

	/** An axis by type (0 category, 1 value, 2 series) and axis group (0 primary, 1 secondary). */
	public AxisOwner getAxisAPI(short axisType, int axisGroup) throws CellException
	{
		validateData();
		if (axisType < 0 || axisType > 2 || axisGroup < 0 || axisGroup >= m_plot.getAxesCount())
			ChartObject.throwBadArgument();
		return m_plot.getAxisImpl(axisType, axisGroup);
	}

	/** A series by its position in the plot. */
	public Series getSeriesAPI(int seriesIndex) throws CellException
	{
		validateData();
		if (seriesIndex < 0 || seriesIndex >= m_plot.getSeriesCount())
			ChartObject.throwBadArgument();
		return m_plot.getSeriesImpl(seriesIndex);
	}

	/** A point of a series. */
	public ChartSeries getDataPointAPI(int seriesIndex, int pointIndex) throws CellException
	{
		Series series = getSeriesAPI(seriesIndex);
		if (pointIndex < 0 || pointIndex >= series.getDataPointCount())
			ChartObject.throwBadArgument();
		return series.getDataPointImpl(pointIndex);
	}

	// ***** chart type

	/** The chart type: the type of the primary plot group (see PlotGroup). */
	public short getChartType()
	{
		PlotGroup primary = m_plot == null ? null : m_plot.getPrimaryPlotGroup();
		return primary == null ? chartType : primary.getType();
	}

	public void setChartType(short type)
	{
		setChartType(type, true, true);
	}

	/**
	 * Makes every series of the chart the type (5, a combination, keeps each series' own type
	 * where it is one of the combinable types). With all, every axis group takes it; with update
	 * the chart is laid out again.
	 */
	public void setChartType(short type, boolean all, boolean update)
	{
		boolean threeD = m_plot.do3Dimensional();
		chartType = type;
		for (int i = 0, n = all ? m_plot.getAxesCount() : 1; i < n; i++)
			m_plot.getAxesImpl(i).applySeriesType(type, type, false, true);
		// the plot groups made for the type keep the plot's 3-D setting
		m_plot.set3Dimensional(threeD, false);
		if (update)
			m_plot.invalidateLayout();
	}

	/**
	 * Sets the chart up from its data, as a new chart: the data are reloaded (bit 0x20000) and
	 * every series takes the chart type (bit 0x100).
	 */
	public void chartWizard(int flags)
	{
		if ((flags & 0x20000) != 0)
			invalidateData();
		validateData();
		if ((flags & 0x100) != 0)
			setChartType(chartType, true, true);
	}

	public boolean usesAxes()
	{
		short type = getChartType();
		return type != PlotGroup.TYPE_PIE && type != PlotGroup.TYPE_DOUGHNUT;
	}

	public boolean usesAxesPolar()
	{
		return getChartType() == PlotGroup.TYPE_RADAR;
	}

	public boolean usesScaleType()
	{
		return usesAxes() && !usesAxesPolar();
	}

	public boolean usesMultipleLevelAxisLabels()
	{
		return usesScaleType() && !isXValueScale();
	}

	/** The x values of the points are values (scatter, bubble), not categories. */
	public boolean isXValueScale()
	{
		short type = getChartType();
		return type == PlotGroup.TYPE_SCATTER || type == PlotGroup.TYPE_BUBBLE;
	}

	public boolean usesSizeValues()
	{
		return getChartType() == PlotGroup.TYPE_BUBBLE;
	}

	public boolean isBopPop()
	{
		PlotGroup primary = m_plot.getPrimaryPlotGroup();
		return primary != null && primary.isBOPPOP();
	}

	// ***** data

	/** The data are out of date: they are loaded again before the next use. */
	public void invalidateData()
	{
		dataValid = false;
		invalidate(INVALID_LAYOUT | INVALID_PAINT);
	}

	/**
	 * Loads the data when they are out of date: every series from the data source, then the axis
	 * scales. Returns 1 when the data were loaded, 0 when they were valid.
	 */
	public int validateData()
	{
		if (dataValid)
			return 0;
		dataValid = true;
		DataSource data = getDataSource();
		if (data != null)
		{
			m_plot.updateData(data);
			for (int i = 0, n = m_plot.getAxesCount(); i < n; i++)
			{
				AxisGroup group = m_plot.getAxesImpl(i);
				if (group.isPrimary() && !group.isXValueScale())
					group.getXScale().updateData();
				if (group.isPrimary() && usesAxes() && m_plot.do3Dimensional())
					group.getZScale().updateData();
				group.updateAxisScales();
			}
			updateTitles(data);
		}
		return 1;
	}

	/** The chart and axis titles take their text from the data source. */
	private void updateTitles(DataSource data)
	{
		setText(m_title, data.getTitleValue());
		for (int i = 0, n = m_plot.getAxesCount(); i < n; i++)
		{
			// a secondary axis group has only its own value axis
			for (short axis = 0; axis <= 2; axis++)
				if (i == 0 || axis == 1)
					setText(m_plot.getAxisImpl(axis, i).m_title, data.getAxisTitleValue(axis, i));
		}
	}

	private void setText(Label label, CellValue value)
	{
		if (value == null)
			return;
		label.startEdit();
		label.getBuffer().clear();
		if (!value.isEmpty())
			label.getBuffer().append(value.getCharBuffer(getGroup() == null ? new ThreadLocale() : getGroup()));
		label.endEdit();
	}

	/** Makes sure the model is complete before it is written to a file. */
	public void prepareForFile()
	{
		validateData();
	}

	/** The number of categories shown: the most points of a series. */
	public int getCategoryDisplayValueCount()
	{
		DataSource data = getDataSource();
		int count = 0;
		if (data != null)
		{
			for (int i = 0, n = data.getSeriesCount(); i < n; i++)
				count = Math.max(count, data.getDataPointCount(i));
		}
		return Math.min(count, MAX_DATA_POINTS);
	}

	public int getMaxDataPointCountAllowed()
	{
		return MAX_DATA_POINTS;
	}

	/** The value of a category that has no label: its number, from 1. */
	public CellValue getDefaultValue(int component)
	{
		return toCellValue(component + 1);
	}

	public String getDefaultSeriesName(int seriesIndex)
	{
		return "Series" + (seriesIndex + 1);
	}

	// ***** invalidation

	/** Marks parts of the chart to be laid out (1) or painted (2) again; tells the holder. */
	public void invalidate(int flags)
	{
		invalidFlags |= flags;
		if (source != null && built)
			source.modified();
	}

	/** Marks a series to be laid out and painted again. */
	public void invalidate(int flags, int seriesIndex)
	{
		invalidate(flags);
	}

	/** Marks a series or a point to be laid out and painted again. */
	public void invalidate(int flags, int seriesIndex, int pointIndex)
	{
		invalidate(flags);
	}

	/** A series or point changed (changeType as in invalidate). */
	public void postChange(int changeType, int seriesIndex, int pointIndex)
	{
		invalidate(changeType, seriesIndex, pointIndex);
	}

	public void invalidate(boolean layout)
	{
		invalidate(layout ? INVALID_LAYOUT | INVALID_PAINT : INVALID_PAINT);
	}

	public int getInvalidFlags()
	{
		return invalidFlags;
	}

	public void setValid()
	{
		invalidFlags = 0;
	}

	// ***** format

	public Format createFormat()
	{
		return new Format(this);
	}

	/** The chart area's format: fill, outline and the default font. */
	public Format getFormat()
	{
		Format format = new Format(this);
		backDrop.writeFormat(format, 9, 9, 8, 15);
		m_label.writeFormat(format);
		return format;
	}

	public void setFormat(Format format)
	{
		format.values2Indexes();
		if (format.fill().isDefined() || format.line().isDefined())
			backDrop.applyFormat(format);
		m_label.applyProperties(format);
		m_label.refreshProperties(format);
		invalidate(INVALID_LAYOUT | INVALID_PAINT);
	}

	/** Registers the fonts of the title, legend and chart area with the holder's font table. */
	public void setFontsAsUsed()
	{
		if (source == null)
			return;
		source.makeFont(m_label.getFont());
		source.makeFont(m_title.getFont());
		source.makeFont(m_legend.getFont());
	}

	// ***** value formatting

	/**
	 * Writes a value into buf in a number format; a null format is the holder's default format, and
	 * a null value (none at the index asked for) leaves buf empty.
	 */
	public TextSink formatValue(CellValue value, ValueFormat format, TextSink buf)
	{
		if (format == null)
			format = source == null ? new ValueFormat() : source.getDefaultValueFormat();
		buf.clear();
		if (value != null)
			format.format(getGroup() == null ? new ThreadLocale() : getGroup(), value, buf);
		return buf;
	}

	/** The number format of the values: that of the first series' values. */
	public ValueFormat getLinkedValueFormat()
	{
		for (int i = 0, n = m_plot.getSeriesCount(); i < n; i++)
		{
			Series s = m_plot.getSeriesImpl(i);
			if (s.getDataPointCount() > 0)
			{
				ValueFormat f = s.getDataPointImpl(0).getFirstValueFormat();
				if (f != null)
					return f;
			}
		}
		return source == null ? null : source.getDefaultValueFormat();
	}

	/** The format of percent values. */
	public ValueFormat getPercentFormat()
	{
		if (percentFormat == null)
		{
			percentFormat = new ValueFormat();
			ThreadLocale locale = getGroup() == null ? new ThreadLocale() : getGroup();
			applyFormat(percentFormat, locale, getDefaultFormatText());
			if (source != null)
				percentFormat = source.makeValueFormat(percentFormat);
		}
		return percentFormat;
	}

	/** The code of the percent format. */
	public String getDefaultFormatText()
	{
		return "0%";
	}

	/** Parses a format code into format. */
	public static void applyFormat(ValueFormat format, ThreadLocale locale, String code)
	{
		format.parse(locale, new CharBuffer(code), new int[1], locale.getBasicLocaleInfo());
	}

	/** Axis padding (in percent of a step) as a count of steps. */
	public static double toStepCount(double padding)
	{
		return padding / 100.0;
	}

	public CellValue toCellValue(double value)
	{
		CellValue v = new CellValue();
		v.setValue(value);
		return v;
	}

	public CellValue wrapValue(double value)
	{
		return toCellValue(value);
	}

	public TextSink createBuffer()
	{
		return new TextSink();
	}

	/** A buffer for short-lived text; cleared on each call. */
	public TextSink getScratchBuffer()
	{
		if (scratch == null)
			scratch = new TextSink();
		scratch.clear();
		return scratch;
	}

	/** A work array of points (trend lines sort a series' points in it). */
	public Array getWorkArray()
	{
		if (workArray == null)
			workArray = new Array(ChartSeries.class);
		workArray.clear();
		return workArray;
	}

	/** Three work matrices for the trend line fits. */
	public CellValueArray[] getWorkMatrices()
	{
		if (workMatrices == null)
			workMatrices = new CellValueArray[] {new CellValueArray(), new CellValueArray(), new CellValueArray()};
		return workMatrices;
	}

	/**
	 * A resource string of the chart. The product's resource strings are not part of the
	 * sources: the text is empty.
	 */
	public String getRscString(int id)
	{
		return "";
	}

	/** A message from the resource strings with its arguments (see getRscString). */
	public String getMessage(int id, String arg1, String arg2)
	{
		return getRscString(id);
	}

	public String getMessage(int id, int arg1, String arg2)
	{
		return getRscString(id);
	}

	// ***** size, print settings, file parts

	public SizedRect getTwipsCoordinates()
	{
		return twips;
	}

	public void setTwipsDimensionsDefault()
	{
		twips = new SizedRect(0, 0, DEFAULT_WIDTH_TWIPS, DEFAULT_HEIGHT_TWIPS);
		invalidate(INVALID_LAYOUT | INVALID_PAINT);
	}

	public PrintInfo getPrintInfo()
	{
		if (printInfo == null)
			printInfo = new PrintInfo();
		return printInfo;
	}

	/** The chart's own drawing (shapes drawn on the chart); null when it has none. */
	public Drawing getDrawingImpl()
	{
		return drawing;
	}

	public boolean hasDrawing()
	{
		return drawing != null;
	}

	/** The options of the chart engine (text intersection, interpolation, ...), made on first use. */
	private ChartOptions extendedFeatures;

	public ChartOptions getExtendedFeatures()
	{
		if (extendedFeatures == null)
		{
			extendedFeatures = new ChartOptions();
			extendedFeatures.init();
		}
		return extendedFeatures;
	}

	/** Whether the chart shows a pivot table (its model source is a pivot graph). */
	public boolean isPivotGraph()
	{
		ChartModelSource source = getModelSource();
		return source != null && source.isPivotGraph();
	}

	public Object getPivotSource()
	{
		return source != null && source.isPivotGraph() ? source.getChartModelLink() : null;
	}

	public String getPivotSourceText()
	{
		return pivotSourceText;
	}

	public void setPivotSourceText(String text)
	{
		pivotSourceText = text;
	}

	public String getPivotFmtsText()
	{
		return pivotFmtsText;
	}

	public void setPivotFmtsText(String text)
	{
		pivotFmtsText = text;
	}

	/** The relations to the pictures of the chart's user shapes, as read from a file. */
	public List getUserShapesPic()
	{
		return userShapesPic;
	}

	/** The relation to the chart's user shapes; null when there are none. */
	public Object getUserShapeRel()
	{
		return userShapesPic.isEmpty() ? null : userShapesPic.get(0);
	}

	/** Sets the relation to the chart's user shapes, ahead of the relations to their pictures. */
	public void setUserShapeRel(Object relation)
	{
		userShapesPic.add(0, relation);
	}

	// ***** view options

	public boolean isAntialiasing()
	{
		return antialiasing;
	}

	public void setAntialiasing(boolean on)
	{
		antialiasing = on;
	}

	public void setAllowFontScale(boolean allow)
	{
		allowFontScale = allow;
	}

	public boolean isAllowFontScale()
	{
		return allowFontScale;
	}

	public void setAllowSelections(boolean allow)
	{
		allowSelections = allow;
	}

	public boolean isAllowSelections()
	{
		return allowSelections;
	}
}
