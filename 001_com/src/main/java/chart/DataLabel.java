/*
 * Holds the text and style overrides of a chart data label, either for a whole series (series set)
 * or for one data point (seriesContext set). Its own LabelProps and LabelStyle are optional: when
 * either is null, the getters fall back to the series' m_dataLabel, and the create methods first
 * copy the series values before returning a writable override. Format objects come in through
 * setFormat, which updates this label and, for a series label, the existing overrides of each data
 * point, and go out through getFormat. valueToBuffer builds the displayed text from the bits of
 * the effective style type.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.LabelTarget;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

public class DataLabel extends HintedBase
{
	private LabelProps label;
	private LabelStyle style;

	/**
	 * Non-null only for a series-level label; isSeriesLabel tests it and most branches in this
	 * class turn on it.
	 */
	Series series;
	/**
	 * The data point this label belongs to when series is null; its chartGroup is the series used
	 * for fallback.
	 */
	ChartSeries seriesContext;


	/**
	 * Creates both overrides, so a label built this way starts with its own label and style
	 * instead of inheriting them.
	 */
	public DataLabel(Chart chart)
	{
		label = new LabelProps(chart, (short)0);
		style = new LabelStyle(this);
	}


	DataLabel(Series series)
	{
		this(series.getChart());
		this.series = series;
	}


	/**
	 * Leaves label and style null, so a point label inherits everything from its series until an
	 * override is created.
	 */
	DataLabel(ChartSeries seriesContext)
	{
		this.seriesContext = seriesContext;
	}


	protected DataLabel(DataLabel src,
						 CopyContext ctx)
	{
		super(src, ctx);
	}


	@Override
	public CloneableNode sharedNewInstance(CopyContext ctx)
	{
		return new DataLabel(this, ctx);
	}


	@Override
	public void sharedCopy(BufferKey src,
							CopyContext ctx)
	{
		// Label and style are cloned through ChartValidator, while the series references are
		// remapped with getDstCopy instead of being cloned.
		DataLabel old = (DataLabel)src;
		label = (LabelProps)ChartValidator.clone(old.label, ctx);
		style = (LabelStyle)ChartValidator.clone(old.style, ctx);
		super.sharedCopy(src, ctx);
		series = (Series)ChartValidator.getDstCopy(old.series, ctx);
		seriesContext = (ChartSeries)ChartValidator.getDstCopy(old.seriesContext, ctx);
	}


	public void clearAll()
	{
		clearLabel();
		clearStyle();
	}


	public void clearLabel()
	{
		label = null;
	}


	public void clearStyle()
	{
		style = null;
	}


	public Label createLabel()
	{
		return createLabelImpl();
	}


	public Label createLabelImpl()
	{
		// The first write to a label without its own LabelProps seeds it from the series label, so
		// properties not changed keep their inherited values.
		if(!hasLabel()) {
			label = new LabelProps(getChart(), (short)0);
			label.init(getSeries().m_dataLabel.label);
		}
		return label;
	}


	public LabelStyle createStyle()
	{
		return createStyleImpl();
	}


	public LabelStyle createStyleImpl()
	{
		if(!hasStyle()) {
			style = new LabelStyle(this);
			style.init(getSeries().m_dataLabel.style);
		}
		return style;
	}


	public final boolean hasLabel()
	{
		return label != null;
	}


	public final boolean hasStyle()
	{
		return style != null;
	}


	public void delete()
	{
		// A series label resets its own overrides with init and clears each data point's
		// overrides, counting pn down from the last point; a point label just drops its overrides
		// and goes back to inheriting.
		if(isSeriesLabel()) {
			init();
			int pn;
			for(pn = series.getDataPointCount(); pn-- > 0;) {
				series.getDataPointImpl(pn).m_dataLabel.clearAll();
			}
		} else {
			clearAll();
		}
		markDirty();
	}


	public Label getLabel()
	{
		return getLabelImpl();
	}


	public Label getLabelImpl()
	{
		// Recurses into the series label, whose series is set, so its own label is returned when
		// present.
		return hasLabel() ? label : getSeries().m_dataLabel.getLabelImpl();
	}


	public LabelStyle getStyle()
	{
		return getStyleImpl();
	}


	public LabelStyle getStyleImpl()
	{
		return hasStyle() ? style : getSeries().m_dataLabel.getStyleImpl();
	}


	public Series getSeries()
	{
		// For a point label the series is seriesContext.chartGroup; fallback, type and chart
		// lookups all resolve through this.
		return isSeriesLabel() ? series : seriesContext.chartGroup;
	}


	public short getSeriesType()
	{
		return getSeries().getType();
	}


	public Format getFormat()
	{
		Format fmt = new Format(getChart());
		fillFormatSample(fmt);
		return fmt;
	}


	public void init()
	{
		if(hasLabel()) {
			label.init(true, true);
		}
		if(hasStyle()) {
			style.init();
		}
	}


	public void init(DataLabel src)
	{
		if(src.hasLabel()) {
			createLabelImpl().init(src.label);
		} else {
			clearLabel();
		}
		if(src.hasStyle()) {
			createStyleImpl().init(src.style);
		} else {
			clearStyle();
		}
	}


	public boolean isVisible()
	{
		// A style type of zero enables no part in valueToBuffer, so such a label counts as hidden.
		return getStyleImpl().m_sType != 0;
	}


	public void setFormat(Format fmt)
		throws CellException
	{
		// fmt is converted by values2Indexes once, before this label and any data point labels
		// read it.
		fmt.values2Indexes();
		clearAll(fmt);
		if(isSeriesLabel()) {
			int pn;
			// Only points that already have an override are touched; points without one keep
			// inheriting the updated series label.
			for(pn = series.getDataPointCount(); pn-- > 0;) {
				DataLabel dataLabel = series.getDataPointImpl(pn).m_dataLabel;
				if(dataLabel.hasStyle()) {
					dataLabel.setStyleFormat(fmt);
				}
				if(dataLabel.hasLabel()) {
					dataLabel.append(fmt);
				}
			}
		}
		markDirty();
	}


	public TextSink valueToBuffer(TextSink buf)
	{
		// An own style whose text is not automatic supplies fixed text and bypasses the assembled
		// parts.
		if(hasStyle() && !style.isAutoText()) {
			buf.init(style.m_strText);
		} else {
			LabelStyle localStyle = getStyleImpl();
			String sep = localStyle.m_separator;
			short type = localStyle.m_sType;
			// Type 10 with no separator, bits 2 and 8 together, puts the bit-2 part and the
			// percentage part on two lines joined by CRLF instead of a separator.
			if(sep == null && type == 10) {
				createLabelImpl(buf);
				buf.append("\r\n");
				TextSink partBuf = getChart().createBuffer();
				clearLabel(partBuf);
				buf.append(partBuf);
			} else {
				// Parts appear in bit order 1, 2, 4, 8, 0x10; example: type 5 with the default
				// separator gives the series text, ", ", the slot-0 value, ", ", and the trailing
				// separator is then removed.
				if(sep == null)	sep = ", ";
				// each enabled part is appended followed by the separator
				if((type & 1) != 0) {
					clearStyle(buf);
					buf.append(sep);
				}
				if((type & 2) != 0) {
					TextSink partBuf = getChart().createBuffer();
					createLabelImpl(partBuf);
					buf.append(partBuf);
					buf.append(sep);
				}
				if((type & 4) != 0) {
					TextSink partBuf = getChart().createBuffer();
					clone(createStyleImpl((short)0), partBuf);
					buf.append(partBuf);
					buf.append(sep);
				}
				if((type & 8) != 0) {
					TextSink partBuf = getChart().createBuffer();
					clearLabel(partBuf);
					buf.append(partBuf);
					buf.append(sep);
				}
				if((type & 0x10) != 0) {
					TextSink partBuf = getChart().createBuffer();
					clone(createStyleImpl((short)2), partBuf);
					buf.append(partBuf);
					buf.append(sep);
				}
				// drop the trailing separator
				int sepLen = sep.length();
				// The length check keeps delete in range when no part was appended and buf holds
				// less than one separator.
				if(buf.m_nLength >= sepLen) {
					buf.delete(buf.m_nLength - sepLen, sepLen);
				}
			}
		}
		return buf;
	}


	void applyLabelTo(LabelTarget item)
	{
		if(hasLabel()) {
			label.applyTo(item);
		}
	}


	void resetLabel()
	{
		if(hasLabel()) {
			label.reset();
		}
	}


	void refreshLabel()
	{
		if(hasLabel()) {
			label.refresh();
		}
	}


	void clearLabelLayout()
	{
		if(hasLabel()) {
			label.clearLayout();
		}
	}


	Chart getChart()
	{
		// Uses the own LabelProps' chart when present; a point label without overrides reaches its
		// chart through its series.
		return hasLabel() ? label.chart : getSeries().getChart();
	}


	Plot getPlot()
	{
		return getChart().m_plot;
	}


	PlotGroup getPlotGroup()
	{
		return isSeriesLabel() ? series.getPlotGroupImpl() : seriesContext.getPlotGroup();
	}


	void markDirty()
	{
		if(isSeriesLabel()) {
			// Series labels pass the series index; point labels also pass their point index.
			getChart().invalidate(48, series.getIndex());
		} else {
			getChart().invalidate(192, seriesContext.getSeriesIndex(), seriesContext.getIndex());
		}
	}


	void fillFormat(Format fmt)
	{
		// A CellUtilException while filling is swallowed, leaving fmt as filled up to that point.
		try {
			if(isSeriesLabel()) {
				series.fillDataLabelFormat(fmt);
			} else {
				fmt.labelFormat.readStyle(getStyleImpl());
				// Position counts as defined for a point label with no own LabelProps.
				fmt.labelFormat.setDefineProp(FormatProp.ePosition, hasLabel() ? label.m_location.isDefined() : true);
			}
		} catch(CellUtilException ex) {
		}
	}


	final boolean isSeriesLabel()
	{
		return series != null;
	}


	private void fillFormatSample(Format fmt)
	{
		getLabelImpl().fillFormat(fmt);
		// The effective style type picks both the sample value and its value format from the
		// series data.
		ChartSeries localSeries = isSeriesLabel() ? series.getChartSeries() : seriesContext;
		LabelStyle localStyle = getStyleImpl();
		fmt.setValueFormatSampleValue(localSeries.selectDataSource(localStyle.m_sType));
		fmt.setValueFormat(localSeries.getValueFormatFor(localStyle.m_sType));
		fillFormat(fmt);
	}


	void setStyleFormat(Format fmt)
	{
		LabelStyle localStyle = createStyleImpl();
		fmt.labelFormat.writeStyle(localStyle);
		if(isVisible()) {
			// A visible point style equal to the series style is dropped so the point keeps
			// inheriting; a hidden one removes all the point's overrides, while a hidden series
			// label resets its own.
			if(!isSeriesLabel() && localStyle.equals(getSeries().m_dataLabel.getStyleImpl())) {
				clearStyle();
			}
		} else {
			if(isSeriesLabel()) {
				init();
			} else {
				clearAll();
			}
		}
	}


	private void append(Format fmt)
	{
		if(isVisible()) {
			Label localLabel = createLabelImpl();
			localLabel.applyFormat(fmt);
			// As in setStyleFormat, a point label equal to the series label is dropped; hidden
			// labels get no label format at all.
			if(!isSeriesLabel() && localLabel.equals(getSeries().m_dataLabel.getLabelImpl())) {
				clearLabel();
			}
		}
	}


	private void clearAll(Format fmt)
	{
		// Style is written first because append checks isVisible, which reads the style just
		// written.
		setStyleFormat(fmt);
		append(fmt);
	}


	void setLayoutOption(short bias,
						 short factor,
						 boolean diff)
	{
		if(hasStyle()) {
			style.setLayoutOption(bias, factor, diff);
		}
		// The linked-format flag is read from the effective style, which may be the series style,
		// but only an own label is marked.
		if(hasLabel() && getStyleImpl().isLinkedFormat()) {
			label.m_bValueFormatLinked = true;
		}
	}


	private void clearLabel(TextSink buf)
	{
		boolean percent;
		Chart chart = getChart();
		Label localLabel = getLabelImpl();
		ValueFormat localFmt;
		// A linked label uses the chart's linked format and passes true to getPercentValue;
		// otherwise the label's format text is unparsed into buf and compared with the chart
		// default format text to choose the flag.
		if(localLabel.m_bValueFormatLinked) {
			localFmt = chart.getLinkedValueFormat();
			percent = true;
		} else {
			localFmt = localLabel.m_valueFormat;
			ThreadLocale group;
			localFmt.unparse(group = chart.getGroup(), group.getBasicLocaleInfo(), buf);
			percent = buf.equals(chart.getDefaultFormatText());
		}
		chart.formatValue(chart.toCellValue(seriesContext.getPercentValue(percent)), localFmt, buf);
	}


	private void clearStyle(TextSink buf)
	{
		getSeries().valueToBuffer(buf);
	}


	private void clone(CellValue value,
						TextSink buf)
	{
		// With bit 8 in the style type, each value part is formatted with a null format, not only
		// the percentage; otherwise the label's own format is used unless it is linked.
		if((getStyleImpl().m_sType & 8) != 0) {
			getChart().formatValue(value, null, buf);
		} else {
			Label localLabel = getLabelImpl();
			getChart().formatValue(value, localLabel.m_bValueFormatLinked ? null : localLabel.m_valueFormat, buf);
		}
	}


	private void createLabelImpl(TextSink buf)
	{
		Axis XAxis = getPlot().getXAxisImpl(0);
		// On a value-scale X axis this part is the slot-1 value; on a category axis it is the
		// category at the point's index, except that the last point of a chart with isBopPop set
		// shows a resource string.
		if(XAxis.isValueScale()) {
			clone(createStyleImpl((short)1), buf);
		} else {
			Chart chart = getChart();
			if(chart.isBopPop() && seriesContext.getIndex() == seriesContext.chartGroup.getDataPointCount() - 1) {
				buf.init(chart.getRscString(0x40000028));
			} else {
				clone(XAxis.m_scale.getCategoryValue(0, seriesContext.getIndex()), buf);
			}
		}
	}


	private CellValue createStyleImpl(short identity)
	{
		// Reads the point's slot by identity, with 0, 1 and 2 used by valueToBuffer; seriesContext
		// must be set.
		DataSlot dataSlot = seriesContext.getSlot(identity);
		CellValue typedValue;
		// An empty slot keeps its own cell value unless the plot's empty-values type is 1, in
		// which case zero is formatted instead.
		if(!dataSlot.isEmpty() || getPlot().getEmptyValuesType() != 1) {
			typedValue = dataSlot.getCellValue();
		} else {
			typedValue = getChart().toCellValue(0.0);
		}
		return typedValue;
	}


	public ChartObject getLeaderLines()
	{
		return getPlot().m_dataLabelLines;
	}


	public void setPosition(short position)
	{
		createStyleImpl().m_sPosition = position;
	}


	public void setSeparator(String str)
	{
		createStyleImpl().m_separator = str;
	}


	/**
	 * Adds to the existing show bits, creating an own style copied from the series first.
	 */
	public void addShowType(short type)
	{
		createStyleImpl().m_sType |= type;
	}

}
