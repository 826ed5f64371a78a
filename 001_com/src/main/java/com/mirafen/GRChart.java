package com.mirafen;

import chart.ChartElement2;
import chart.ChartFacade;
import chart.Chart;
import chart.ErrorBar;

import com.mirafen.ss.Book;
import com.mirafen.ss.ChartFactory;
import com.mirafen.ss.Formula;
import com.mirafen.ss.Sheet;

/**
 * The GRChart class encapsulates a chart that has the properties of a
 * graphic object. Use GRChart to access chart properties.
 */
public class GRChart extends GRObject implements ChartElement2 {
	/**
	 * The same ChartFactory passed to the superclass; every chart call below delegates to it.
	 */
	private ChartFactory chartImpl;
	public static final short eChartColumn = 0;
	public static final short eChartLine = 1;
	public static final short eChartArea = 2;
	public static final short eChartStep = 3;
	public static final short eChartBar = 4;
	public static final short eChartCombination = 5;
	public static final short eChartPie = 6;
	public static final short eChartDoughnut = 7;
	public static final short eChartScatter = 8;
	public static final short eChartBubble = 9;
	public static final short eXAxis = 0;
	public static final short eYAxis = 1;

	public GRChart(ChartFactory chartFactory) {
		super(chartFactory);
		chartImpl = chartFactory;
	}

	public ChartFacade getChartModel() {
		return chartImpl.getChartModel();
	}

	public ChartFactory.API getFcChart() {
		return (ChartFactory.API) chartImpl.getAPI();
	}

	public JChart getJChart() {
		// Builds a new wrapper on each call, so two calls never return the same JChart object.
		return new JChart(chartImpl.getChart(), chartImpl.getGroup());
	}

	public static GRChart getGRChart(ChartFactory.API chart) {
		// Resolves the GRChart that owns an API chart by going back through its ChartFactory; the
		// cast assumes that owner is a GRChart.
		return (GRChart) (ChartFactory.fromFcChart(chart)).m_cd.getGRObject();
	}

	public ChartFactory getFcChartImpl() {
		return chartImpl;
	}

	/**
	 * returns the underlying chart implementation.
	 *
	 * @return the ChartFactory object
	 */
	public ChartFactory getChartX() {
		return chartImpl;
	}

	/**
	 * Adds a new series to this chart.
	 */
	public void addSeries() {
		// Errors from the chart are printed and ignored; callers get no signal that the series was
		// not added.
		try {
			chartImpl.addSeries();
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the x-values formula for the category chart.
	 *
	 * @return the formula
	 */
	public String getCategoryFormula() {
		try {
			return chartImpl.getCategoryFormula();
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns the x-values localized formula for the category chart.
	 *
	 * @return the formula
	 */
	public String getCategoryFormulaLocal() {
		try {
			return chartImpl.getCategoryFormulaLocal();
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns the type of the chart.
	 *
	 * @return the chart type, one of the eChart constants
	 */
	public short getChartType() {
		return chartImpl.getChartType();
	}

	/**
	 * returns the number of datapoints (values) for the given series.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the number of datapoints.
	 */
	public int getDataPointCount(int seriesIndex) {
		try {
			return chartImpl.getChartModel()
					.getDataPointCount(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * returns a range reference describing the location of the chart's data.
	 * The location of the chart's data defines which cells are plotted by the
	 * chart.
	 *
	 * @return the range string
	 */
	public String getLinkRange() {
		return chartImpl.getLinkRange();
	}

	/**
	 * returns a range reference describing the location of the chart's data,
	 * localized based on the Sheet's formula language.
	 *
	 * @return the localized range string
	 */
	public String getLinkRangeLocal() {
		return chartImpl.getLinkRangeLocal();
	}

	/**
	 * returns the number of series of the chart.
	 *
	 * @return the number of series.
	 */
	public int getSeriesCount() {
		return chartImpl.getChartModel().getSeriesCount();
	}

	/**
	 * returns the x-values formula for the current chart.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the x-values formula for the current chart.
	 */
	public String getSeriesXValueFormula(int seriesIndex) {
		try {
			return chartImpl.getSeriesXValueFormula(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns the x-values localized formula for the current chart.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the x-values formula for the current chart.
	 */
	public String getSeriesXValueFormulaLocal(int seriesIndex) {
		try {
			return chartImpl.getSeriesXValueFormulaLocal(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns the y-values formula for the current chart.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the y-values formula for the current chart.
	 */
	public String getSeriesYValueFormula(int seriesIndex) {
		try {
			return chartImpl.getSeriesYValueFormula(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns the y-values localized formula for the current chart.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the y-values formula for the current chart.
	 */
	public String getSeriesYValueFormulaLocal(int seriesIndex) {
		try {
			return chartImpl.getSeriesYValueFormulaLocal(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns a string specifying the size-values formula, if any, for the
	 * series specified by seriesIndex.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the size-values formula for the current chart.
	 */
	public String getSeriesSizeValueFormula(int seriesIndex) {
		try {
			return chartImpl.getSeriesSizeValueFormula(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns a string specifying the size-values localized formula, if any, for the
	 * series specified by seriesIndex.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the size-values formula for the current chart.
	 */
	public String getSeriesSizeValueFormulaLocal(int seriesIndex) {
		try {
			return chartImpl.getSeriesSizeValueFormulaLocal(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * returns whether the series of the chart are taken from rows.
	 *
	 * @return true if the series are in rows.
	 */
	public boolean isSeriesInRows() {
		return chartImpl.isSeriesInRows();
	}

	/**
	 * removes the specified series.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 */
	public void removeSeries(int seriesIndex) {
		try {
			chartImpl.removeSeries(seriesIndex);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sets the x-values for the category chart.
	 *
	 * @param formula
	 *            the formula.
	 */
	public void setCategoryFormula(String formula) throws CellException {
		chartImpl.setCategoryFormula(formula);
	}

	/**
	 * sets the x-values, localized based on the Sheet's formula language, for the category chart.
	 *
	 * @param formula
	 *            the formula.
	 */
	public void setCategoryFormulaLocal(String formula) throws CellException {
		chartImpl.setCategoryFormulaLocal(formula);
	}

	/**
	 * specifies the type of the chart.
	 *
	 * @param type
	 *            the chart type, one of the eChart constants
	 *
	 * @throws CellException
	 */
	public void setChartType(short type) throws CellException {
		chartImpl.setChartType(type);
	}

	/**
	 * specifies the type of the chart and displays it as a 3D chart.
	 *
	 * @param type
	 *            the chart type, one of the eChart constants
	 */
	public void setChart3DType(short type) throws CellException {
		// The type is applied before the 3D flag; if setChartType throws, the chart is not
		// switched to 3D.
		chartImpl.setChartType(type);
		chartImpl.getChartModel().set3Dimensional(true);
	}

	/**
	 * sets the range of cells whose data is plotted by the chart.
	 *
	 * @param linkRange
	 *            the range string
	 * @param setSeries
	 *            determines if the series should be computed
	 * @throws CellException
	 */
	public void setLinkRange(String linkRange, boolean setSeries)
			throws CellException {
		chartImpl.setLinkRange(linkRange, setSeries);
	}

	/**
	 * sets the range of cells whose data is plotted by the chart, using the
	 * syntax appropriate to the Sheet's formula language.
	 *
	 * @param linkRangeLocal
	 *            the localized range string
	 * @param setSeries
	 *            determines if the series should be computed
	 * @throws CellException
	 */
	public void setLinkRangeLocal(String linkRangeLocal, boolean setSeries)
			throws CellException {
		chartImpl.setLinkRangeLocal(linkRangeLocal, setSeries);
	}

	/**
	 * Returns the title.
	 *
	 * @return the title.
	 */
	public String getTitle() {
		return chartImpl.getTitle();
	}

	/**
	 * Sets the title.
	 *
	 * @param title
	 *            the title to set.
	 */
	public void setTitle(String title) throws CellException {
		chartImpl.setTitle(title);
	}

	/**
	 * sets the x-values formula of a specified series.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @param formula
	 *            the formula.
	 */
	public void setSeriesXValueFormula(int seriesIndex, String formula)
			throws CellException {
		chartImpl.setSeriesXValueFormula(seriesIndex, formula);
	}

	/**
	 * sets the x-values for a specified series using a localized formula, based on the Sheet's formula language.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @param formula
	 *            the localized formula.
	 */
	public void setSeriesXValueFormulaLocal(int seriesIndex, String formula)
			throws CellException {
		chartImpl.setSeriesXValueFormulaLocal(seriesIndex, formula);
	}

	/**
	 * sets the y-values of a specified series.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @param formula
	 *            the formula.
	 */
	public void setSeriesYValueFormula(int seriesIndex, String formula)
			throws CellException {
		chartImpl.setSeriesYValueFormula(seriesIndex, formula);
	}

	/**
	 * sets the y-values of a specified series based on the Sheet's formula language.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @param formula
	 *            the formula.
	 */
	public void setSeriesYValueFormulaLocal(int seriesIndex, String formula)
			throws CellException {
		chartImpl.setSeriesYValueFormulaLocal(seriesIndex, formula);
	}

	/**
	 * sets a string specifying the size-values formula, if any, for the series
	 * specified by seriesIndex.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @param formula
	 *            the formula.
	 */
	public void setSeriesSizeValueFormula(int seriesIndex, String formula)
			throws CellException {
		chartImpl.setSeriesSizeValueFormula(seriesIndex, formula);
	}

	/**
	 * sets a string specifying the size-values localized formula, if any, for the series
	 * specified by seriesIndex.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @param formula
	 *            the localized formula
	 */
	public void setSeriesSizeValueFormulaLocal(int seriesIndex, String formula)
			throws CellException {
		chartImpl.setSeriesSizeValueFormulaLocal(seriesIndex, formula);
	}

	/**
	 * The chart element reports that it reads neither X nor Z values itself.
	 */
	public boolean usesXValues() {
		return false;
	}

	public boolean usesZValues() {
		return false;
	}

	public void initData(RangeRef rangeRef, boolean bool) {
		try {
			GRChart gr = this;
			View v = new View();
			// The range is formatted without a sheet name; a CellException is discarded with no
			// trace, unlike the sheet-qualified overload.
			String formula = v.formatRCNr(rangeRef.getCol1(), rangeRef.getRow1(), rangeRef.getCol2(), rangeRef.getRow2(), true);
			gr.setLinkRange(formula, bool);
		} catch (CellException c) {

		}
	}

	protected void initData(String sheetName, RangeRef rangeRef, boolean bool) {
		try {
			int col1 = rangeRef.getCol1();
			int row1 = rangeRef.getRow1();
			int col2 = rangeRef.getCol2();
			int row2 = rangeRef.getRow2();
			View v = new View();
			String formula = v.formatRCNr(col1, row1, col2, row2, true);
			// Prefixes the sheet name with "!" so the link range refers to that sheet, e.g.
			// "Sheet1!" followed by the formatted range.
			setLinkRange(sheetName + "!" + formula, bool);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	protected void initData(int seriesIndex, RangeRef range, boolean seriesInRows) {
	}

	public String getSeriesFormula(int seriesIndex) throws CellException {
		// Returns the series name, the same value as getSeriesName.
		return chartImpl.getSeriesName(seriesIndex);
	}

	public String getSeriesFormulaLocal(int seriesIndex) throws CellException {
		return chartImpl.getSeriesNameLocal(seriesIndex);
	}

	public String getSeriesName(int seriesIndex) throws CellException {
		return chartImpl.getSeriesName(seriesIndex);
	}

	/**
	 * @param seriesIndex
	 * @param name
	 */
	public void setSeriesName(int seriesIndex, String name)
			throws CellException {
		chartImpl.setSeriesName(seriesIndex, name);
	}

	public void setSeriesNameLocal(int seriesIndex, String name)
			throws CellException {
		chartImpl.setSeriesNameLocal(seriesIndex, name);
	}

	/**
	 * returns the category formula of the chart; the point index is not used.
	 */
	public String getCategoryName(int pointIndex) {
		try {
			return chartImpl.getCategoryFormula();
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * recalculates the chart.
	 */
	public void recalc() {
		chartImpl.recalc();
	}

	/**
	 * Determines whether to show the series on top of one another (overlap).
	 *
	 * @param stack
	 *            False means overlap.
	 */
	public void setStack(boolean stack) {
		chartImpl.getChartModel().setPlotStacked(stack);
	}

	/**
	 * Specifies the percentage.
	 *
	 * @param percent
	 *            true means percent.
	 */
	public void setPercent(boolean percent) {
		chartImpl.getChartModel().setPlotPercent(percent);
	}

	/**
	 * Enables automatic coloring of the data points.
	 *
	 * @param vary
	 *            true means enabled.
	 */
	public void setVaryColors(boolean vary) {
		chartImpl.getChartModel().setVarySeriesColors(vary);
	}

	/**
	 * specifies the gap between the bars of a bar or column chart.
	 *
	 * @param gap
	 *            the gap ratio.
	 */
	public void setBarGapRatio(int gap) {
		try {
			chartImpl.getChartModel().setBarGapRatio(gap);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Specifies how the labels are displayed.
	 *
	 * @param labels
	 *            the data label type; types 2 and 4 use a percent number format.
	 */
	public void setDataLableType(int labels) {
		try {
			// Label types 2 and 4 get a percent number format unlinked from the source data; all
			// other types keep the linked General format.
			boolean setPtg = (labels == 2)
					|| (labels == 4);
			// Edits a ChartFormat built from the current plot format and writes it back, so other
			// plot format settings are kept.
			ChartFormat sf = new ChartFormat(chartImpl.getChartModel()
					.getPlotFormat());
			sf.setDataLabelType((short) labels);
			sf.setLinkedToDataSource(!setPtg);
			sf.setCustomFormat(setPtg ? "0%" : "General");
			// Any exception, including an invalid label type, is ignored and leaves the plot
			// format unchanged.
			chartImpl.getChartModel().setPlotFormat(sf.getFormat());
		} catch (Exception e) {
		}
	}

	/**
	 * returns the chart format of the chart.
	 *
	 * @return the format of the chart.
	 */
	public ChartFormat getChartFormat() {
		return new ChartFormat(chartImpl.getChartModel().getChartFormat());
	}

	/**
	 * assigns the format to the chart.
	 *
	 * @param chartFormat
	 *            the ChartFormat to be assigned to the chart.
	 */
	public void setChartFormat(ChartFormat chartFormat) {
		try {
			chartImpl.getChartModel().setChartFormat(chartFormat.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the format of the chart title.
	 *
	 * @return the format of the chart title.
	 */
	public ChartFormat getTitleFormat() {
		return new ChartFormat(chartImpl.getChartModel()
				.getChartTitleFormat());
	}

	/**
	 * assigns the format to the chart title.
	 *
	 * @param chartTitleFormat
	 *            the format of the chart title.
	 */
	public void setTitleFormat(ChartFormat chartTitleFormat) {
		try {
			chartImpl.getChartModel().setChartTitleFormat(
					chartTitleFormat.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the format of the plot area.
	 *
	 * @return the format of the plot area.
	 */
	public ChartFormat getPlotFormat() {
		return new ChartFormat(chartImpl.getChartModel().getPlotFormat());
	}

	/**
	 * assigns the format to the plot area.
	 *
	 * @param plotFormat
	 *            the format.
	 */
	public void setPlotFormat(ChartFormat plotFormat) {
		try {
			chartImpl.getChartModel().setPlotFormat(plotFormat.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the format of the legend.
	 *
	 * @return the ChartFormat object of the legend.
	 */
	public ChartFormat getLegendFormat() {
		return new ChartFormat(chartImpl.getChartModel().getLegendFormat());
	}

	/**
	 * assigns the format to the legend.
	 *
	 * @param legendFormat
	 *            the ChartFormat object to set as legend format
	 */
	public void setLegendFormat(ChartFormat legendFormat) {
		try {
			chartImpl.getChartModel().setLegendFormat(legendFormat.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * checks whether the legend is visible.
	 *
	 * @return true means visible.
	 */
	public boolean isLegendVisible() {
		return chartImpl.getChartModel().isLegendVisible();
	}

	/**
	 * sets the visibility of the legend.
	 *
	 * @param dLegendVisible
	 *            true means visible.
	 */
	public void setLegendVisible(boolean dLegendVisible) {
		chartImpl.getChartModel().setLegendVisible(dLegendVisible);
	}

	/**
	 * returns the position of the legend.
	 *
	 * @return the placement of the legend.
	 */
	public int getLegendPos() {
		return chartImpl.getChartModel().getLegendPlacement();
	}

	/**
	 * positions the legend.
	 *
	 * @param legendPos
	 *            specifies the position of the legend as returned by
	 *            getLegendPos.
	 */
	public void setLegendPos(int legendPos) {
		try {
			chartImpl.getChartModel().setLegendPlacement((short) legendPos);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the title for the axis.
	 *
	 * @param axisType
	 *            specifies the axis type.
	 * @param axisGroup
	 *            defines the axis group.
	 * @return the title string.
	 */
	public String getAxisTitle(short axisType, int axisGroup) {
		try {
			return chartImpl.getAxisTitle(axisType, axisGroup);
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * sets the title for the specified axis.
	 *
	 * @param axisType
	 *            specifies the axis type.
	 * @param axisGroup
	 *            is the axis group.
	 * @param title
	 *            the title string.
	 */
	public void setAxisTitle(short axisType, int axisGroup, String title) {
		try {
			chartImpl.setAxisTitle(axisType, axisGroup, title);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the format of the specified axis.
	 *
	 * @param axisType
	 *            specifies the axis type.
	 * @param axisGroup
	 *            defines the axis group.
	 * @return the chart format of the axis.
	 */
	public ChartFormat getAxisFormat(short axisType, int axisGroup) {
		try {
			return new ChartFormat(chartImpl.getChartModel().getAxisFormat(
					axisType, axisGroup));
		} catch (CellException e) {
			e.printStackTrace();
			// Methods of this form return null on failure, so callers must check before using the
			// format.
			return null;
		}
	}

	/**
	 * sets the format of the specified axis.
	 *
	 * @param axisType
	 *            specifies the axis type.
	 * @param axisGroup
	 *            defines the axis group.
	 * @param format
	 *            is the format information.
	 */
	public void setAxisFormat(short axisType, int axisGroup, ChartFormat format) {
		try {
			chartImpl.getChartModel().setAxisFormat(axisType, axisGroup,
					format.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the format of the specified series.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @return the format of the series.
	 */
	public ChartFormat getSeriesFormat(int seriesIndex) {
		try {
			return new ChartFormat(chartImpl.getChartModel()
					.getSeriesFormat(seriesIndex));
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * assigns the format to the selected series.
	 *
	 * @param seriesIndex
	 *            the index of the series.
	 * @param format
	 *            the format.
	 */
	public void setSeriesFormat(int seriesIndex, ChartFormat format) {
		try {
			chartImpl.getChartModel().setSeriesFormat(seriesIndex,
					format.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the format information of the gridline
	 *
	 * @param axisType
	 *            related axis type.
	 * @param axisGroup
	 *            related axis group.
	 * @return the chart format of the gridline.
	 */
	public ChartFormat getMajorGridFormat(short axisType, int axisGroup) {
		try {
			return new ChartFormat(chartImpl.getChartModel()
					.getMajorGridFormat(axisType, axisGroup));
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets the gridline format.
	 *
	 * @param axisType
	 *            related axis type.
	 * @param axisGroup
	 *            related axis group.
	 * @param format
	 *            the format information.
	 */
	public void setMajorGridFormat(short axisType, int axisGroup,
			ChartFormat format) {
		try {
			chartImpl.getChartModel().setMajorGridFormat(axisType,
					axisGroup, format.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the display type of the series.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @return the series type.
	 */
	public short getSeriesType(int seriesIndex) throws CellException {
		return chartImpl.getChartModel().getSeriesType(seriesIndex);
	}

	/**
	 * Sets the display type of the series.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @param plotType
	 *            the series type.
	 */
	public void setSeriesType(int seriesIndex, int plotType)
			throws CellException {
		chartImpl.getChartModel().setSeriesType(seriesIndex,
				(short) plotType);
	}

	/**
	 * specifies the number of Y axes.
	 *
	 * @param yaxisCount
	 *            specifies the axis count
	 */
	public void setYAxisCount(int yaxisCount) throws CellException {
		chartImpl.getChartModel().setYAxisCount(yaxisCount);
	}

	/**
	 * specifies which axis is being used by the series.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @param yaxisGroup
	 *            specifies the axis group.
	 */
	public void setSeriesYAxisIndex(int seriesIndex, int yaxisGroup)
			throws CellException {
		chartImpl.getChartModel().setSeriesYAxisIndex(seriesIndex,
				yaxisGroup);
	}

	/**
	 * Draws the line of the series smoothly through the datapoints.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 */
	public void setSeriesSmoothedLine(int seriesIndex) throws CellException {
		// Only switches smoothing on; this method offers no way to turn it off.
		chartImpl.getChart().getSeriesAPI(seriesIndex).setSmoothedLine(true);
	}

	/**
	 * specifies whether the maximum scaling value of the axis is
	 * automatically determined from the data.
	 *
	 * @param axisType
	 *            axis type.
	 * @param axisGroup
	 *            axis group.
	 * @param val
	 *            true if to be computed automatically.
	 */
	public void setAutoMaximumScale(short axisType, int axisGroup, boolean val)
			throws CellException {
		chartImpl.getChartModel().setAxisScaleAutoMaximum(axisType,
				axisGroup, val);
	}

	/**
	 * specifies whether the minimum scaling value of the axis is
	 * automatically determined from the data.
	 *
	 * @param stype
	 *            axis type.
	 * @param axisGroup
	 *            axis group.
	 * @param val
	 *            true if to be computed automatically
	 * @throws CellException
	 */
	public void setAutoMinimumScale(short stype, int axisGroup, boolean val)
			throws CellException {
		chartImpl.getChartModel().setAxisScaleAutoMinimum(stype, axisGroup,
				val);
	}

	/**
	 * sets the minimum and maximum scale value for the specified axis.
	 *
	 * @param stype
	 *            axis type.
	 * @param axisGroup
	 *            axis group.
	 * @param fmin
	 *            the minimum value.
	 * @param fmax
	 *            the maximum value.
	 */
	public void setScaleValueRange(short stype, int axisGroup, double fmin,
			double fmax) throws CellException {
		chartImpl.getChartModel().setAxisScaleValueRange(stype, axisGroup,
				fmin, fmax);
	}

	/**
	 * Returns the format information for the data label.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @return the chart format of the label.
	 */
	public ChartFormat getDataLabelFormat(int seriesIndex) {
		try {
			return new ChartFormat(chartImpl.getChartModel()
					.getDataLabelFormat(seriesIndex));
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * assigns the format to the data label.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @param labelFormat
	 *            the format information of the data label.
	 */
	public void setDataLabelFormat(int seriesIndex, ChartFormat labelFormat) {
		try {
			chartImpl.getChartModel().setDataLabelFormat(seriesIndex,
					labelFormat.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the format information of the corresponding data label.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @param dataPointIndex
	 *            index of the data point.
	 * @return the format information.
	 */
	public ChartFormat getDataLabelFormat(int seriesIndex, int dataPointIndex) {
		try {
			return new ChartFormat(chartImpl.getChartModel()
					.getDataLabelFormat(seriesIndex, dataPointIndex));
		} catch (CellException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * assigns the format to the data label.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @param dataPointIndex
	 *            index of the data point.
	 * @param labelFormat
	 *            the format information.
	 */
	public void setDataLabelFormat(int seriesIndex, int dataPointIndex,
			ChartFormat labelFormat) {
		try {
			chartImpl.getChartModel().setDataLabelFormat(seriesIndex,
					dataPointIndex, labelFormat.getFormat());
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the percentage by which the given slice is separated from the
	 * rest of the pie.
	 *
	 * @param dataPointIndex
	 *            the index of the slice.
	 * @return the percentage, or -1 on error.
	 */
	public int getPieExplosion(int dataPointIndex) {
		try {
			// Pie slices are always read from series 0; other series of the chart are never
			// consulted.
			return chartImpl.getChartModel().getDataPointExplosion(0,
					dataPointIndex);
		} catch (CellException e) {
			e.printStackTrace();
			// -1 marks failure because a valid explosion percentage is never negative.
			return -1;
		}
	}

	/**
	 * specifies the percentage by which the given slice is separated
	 * from the whole.
	 *
	 * @param dataPointIndex
	 *            the index of the slice.
	 * @param explosion
	 *            the percentage
	 */
	public void setPieExplosion(int dataPointIndex, int explosion) {
		try {
			// Explosion is always written to series 0, matching getPieExplosion.
			chartImpl.getChartModel().setDataPointExplosion(0,
					dataPointIndex, explosion);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whether the chart has a logarithmic scale for the
	 * value axis.
	 *
	 * @return true if it is logarithmic.
	 */
	public boolean isLogScale() {
		try {
			// Axis type 1 with group 0 is the primary Y axis, matching the eYAxis constant.
			return chartImpl.getChartModel().isAxisScaleLogarithmic(
					(short) 1, 0);
		} catch (CellException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Set this property to true to display a logarithmic value axis.
	 *
	 * @param logScale
	 *            use a logarithmic scale.
	 */
	public void setLogScale(boolean logScale) {
		try {
			chartImpl.getChartModel().setAxisScaleLogarithmic((short) 1,
					0, logScale);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set error bars.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @param atvalue
	 *            true => apply for X-Values, false => apply for Y-Values
	 * @param barmask
	 *            bit mask of the error bars to set (1, 2)
	 * @param visible
	 *            true => display, false => hide
	 * @param formulaText
	 *            the formula
	 * @throws Exception
	 */
	public void setErrorBars(int seriesIndex, boolean atvalue, int barmask,
			boolean visible, String formulaText)
					throws Exception {
		// Both masks share one parsed formula object; it is parsed once against the chart's own
		// sheet with cell 0,0 as the reference point.
		ChartFactory g = chartImpl;
		Chart chart = g.getChart();
		Sheet m = g.m_sheet;
		Book b = m.getBook();
		// A parse failure propagates to the caller before any error bar is touched, leaving the
		// series unchanged.
		Formula calcformula = b.getCalcEngine().parse(formulaText, b, m, 0, 0, 3211264, null,
				b.getGroup().getBasicLocaleInfo());
		// Bit 1 and bit 2 each select one error bar; the type code is the bit plus 2 for Y values,
		// so X uses types 1 and 2 and Y uses 3 and 4.
		if ((barmask & 0x01) != 0) {
			ErrorBar sm = chart.getSeriesAPI(seriesIndex)
					.getErrorBarsFromType(
							(short) ((barmask & 0x01) + (atvalue ? 0 : 2)));
			sm.calcformula = calcformula;
			// Source 4 makes the bar read its values from the formula just assigned; the formula
			// is set before the source is switched.
			sm.setSource((short) 4);
			sm.setVisible(visible);
		}
		// Checked independently of bit 1, so a mask of 3 sets both bars to the same formula and
		// visibility.
		if ((barmask & 0x02) != 0) {
			ErrorBar sm = chart.getSeriesAPI(seriesIndex)
					.getErrorBarsFromType(
							(short) ((barmask & 0x02) + (atvalue ? 0 : 2)));
			sm.calcformula = calcformula;
			sm.setSource((short) 4);
			sm.setVisible(visible);
		}
	}

	/**
	 * should display the error bars.
	 *
	 * @param seriesIndex
	 *            index of the series.
	 * @param atvalue
	 *            true => apply for X-Values, false => apply for Y-Values
	 * @param barmask
	 *            bit mask of the error bars to set (1, 2)
	 * @param visible
	 *            true => display, false => hide
	 * @param importsource
	 *            source of the data for the error bars
	 * @param corrformula
	 *            the value of the error bars
	 */
	public void setErrorBars(int seriesIndex, boolean atvalue, int barmask,
			boolean visible, int importsource, int corrformula) {
		// Unlike the formula overload, failures here are printed and swallowed, so a partial
		// update is possible when only the second bar fails.
		try {
			Chart c = chartImpl.getChart();
			// Same type encoding as the formula overload: bit value plus 2 when atvalue is false;
			// for example mask 2 with Y values gives type 4.
			if ((barmask & 0x01) != 0) {
				setErrorBarsIntern(c.getSeriesAPI(seriesIndex)
						.getErrorBarsFromType(
								(short) ((barmask & 0x01) + (atvalue ? 0 : 2))),
						visible, importsource, corrformula);
			}
			if ((barmask & 0x02) != 0) {
				setErrorBarsIntern(c.getSeriesAPI(seriesIndex)
						.getErrorBarsFromType(
								(short) ((barmask & 0x02) + (atvalue ? 0 : 2))),
						visible, importsource, corrformula);
			}
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param errorbar
	 * @param visible
	 * @param importfrom
	 * @param correctvalue
	 * @throws CellException
	 */
	private void setErrorBarsIntern(ErrorBar errorbar,
			boolean visible, int importfrom, int correctvalue)
			throws CellException {
		// Order is visibility, source, then value; the value is interpreted according to the
		// source set just before it.
		errorbar.setVisible(visible);
		errorbar.setSource((short) importfrom);
		errorbar.setValue(correctvalue);
	}

}
