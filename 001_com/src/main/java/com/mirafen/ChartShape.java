/*
 * Exposes a spreadsheet chart as a shape: the constructor hands ShapeObj the chart's graphic, and
 * every other method forwards to the ChartFactory.API held in api. Most settings go through
 * api.getChartModel(). A few methods (getJChart, setPlotGroupStack, both setErrorBars and
 * setSeriesSmoothedLine) instead take the chart from api.getFcChartImpl() and edit a series, plot
 * group or error bar directly. Format getters wrap the model's format in a new ChartFormat on each
 * call, and format setters pass back the format unwrapped with getFormat(). Several methods take
 * int arguments and narrow them to short before calling the model.
 */
package com.mirafen;

import chart.Chart;
import chart.ErrorBar;

import com.mirafen.ss.Book;
import com.mirafen.ss.ChartFactory;
import com.mirafen.ss.Formula;
import com.mirafen.ss.Sheet;

import java.io.OutputStream;

/**
 * A chart placed on a sheet. Its settings are forwarded to the underlying chart model.
 */

public class ChartShape extends ShapeObj 
{
  /**
   * Chart type codes 0 to 9, returned by getChartType and passed to setChartType.
   */
  public static final short TypeColumn = 0;
  public static final short TypeLine = 1;
  public static final short TypeArea = 2;
  public static final short TypeStep = 3;
  public static final short TypeBar = 4;
  public static final short TypeCombination = 5;
  public static final short TypePie = 6;
  public static final short TypeDoughnut = 7;
  public static final short TypeScatter = 8;
  public static final short TypeBubble = 9;

  /**
   * Axis codes; isLogScale and setLogScale always use YAxis with axis index 0.
   */
  public static final short XAxis = 0;
  public static final short YAxis = 1;
  public static final short ZAxis = 2;

  // scale type
  public static final short CategoryScale = 0x00;
  /**
   * ValueScale through SeriesScale continue the scale type codes from 0 to 3, as used with
   * getAxisScaleType and setAxisScaleType.
   */
  public static final short ValueScale = 0x01;
  public static final short TimeScale = 0x02;
  public static final short SeriesScale = 0x03;

  // legend placement
  public static final short LegendPlacementBottom = 0x0000;
  /**
   * Legend placement codes 0 to 9, returned by getLegendPosition and passed to setLegendPosition.
   */
  public static final short LegendPlacementCorner = 0x0001;
  public static final short LegendPlacementTop = 0x0002;
  public static final short LegendPlacementRight = 0x0003;
  public static final short LegendPlacementLeft = 0x0004;
  public static final short LegendPlacementTopRightCorner = 0x0005;
  public static final short LegendPlacementBottomRightCorner = 0x0006;
  public static final short LegendPlacementNotDocked = 0x0007;
  public static final short LegendPlacementTopLeftCorner = 0x0008;
  public static final short LegendPlacementBottomLeftCorner = 0x0009;

  // tick label position
  public static final short TickLabelPositionNone = 0x0000;
  /**
   * Tick label position codes 0 to 3; setTickLabelPosition takes them as int and narrows them to
   * short.
   */
  public static final short TickLabelPositionLow = 0x0001;
  public static final short TickLabelPositionHigh = 0x0002;
  public static final short TickLabelPositionNextToAxis = 0x0003;

  /**
   * The only instance state, set once in the constructor; every method reaches the chart through
   * it and none checks it for null.
   */
  private ChartFactory.API api;

  /**
   * Package-private, so only code in com.mirafen creates chart shapes. A null api fails with
   * NullPointerException at the first getFcChartImpl call, inside the super arguments, before this
   * field is assigned.
   */
  ChartShape(ChartFactory.API api) 
  {
    // The graphic is the one the sheet lists for the chart (its client data's), so removing or
    // selecting it through the view finds it. 5 is the shape kind passed to ShapeObj.
    super(api.getFcChartImpl().m_cd != null ? (GRChart) api.getFcChartImpl().m_cd.getGRObject()
        : new GRChart(api.getFcChartImpl()), (short) 5);
    this.api = api;
  }

  /**
   * Returns the JChart this ChartShape holds.
   */
  public JChart getJChart() 
	{
    // Builds a new JChart from the chart and its group on each call, so two calls return two
    // distinct wrappers.
    return new JChart(api.getFcChartImpl().getChart(), api.getFcChartImpl().getGroup());
  }
  public JChart getJChart(int plotIdx, int annotationIdx) 
  {
    // Unlike the no-argument overload, this goes through JChart.create with a plot index and an
    // annotation index and passes no group.
    return JChart.create(api.getFcChartImpl().getChart(), plotIdx, annotationIdx);
  }
  
  /**
   * Returns the type of the chart, one of the Type constants.
   */
  public short getChartType()
  {
    return api.getChartType();
  }

  /**
   * Sets the chart type, one of the Type constants.
   */
  public void setChartType(short type) throws CellException 
  {
    api.setChartType(type);
  }
  
  public String getLinkRange()
  {
    return api.getLinkRange();
  }

  /**
   * The range text and the seriesInRows flag go to the API together; initData reaches this method
   * with a range string built from a RangeRef.
   */
  public void setLinkRange(String range, boolean seriesInRows) throws CellException 
  {
    api.setLinkRange(range, seriesInRows);
  }
  
  public String getSeriesName(int index) throws Exception 
  {
    return api.getSeriesName(index);
  }

  public void setSeriesName(int index, String name) throws Exception 
  {
    api.setSeriesName(index, name);
  }

  /**
   * Axis titles are keyed by a short scale type and a plot group index, not by the axis type and
   * axis index that the format methods use.
   */
  public String getAxisTitle(short scaleType, int plotGroupIndex)  throws Exception  {
    return api.getAxisTitle(scaleType, plotGroupIndex);
  }

  public void setAxisTitle(short scaleType, int plotGroupIndex, String title) throws Exception  {
    api.setAxisTitle(scaleType, plotGroupIndex, title);
  }
  
  public String getCategoryFormula() throws Exception 
  {
    return api.getCategoryFormula();
  }
  
  public void setCategoryFormula(String range) throws Exception {
    api.setCategoryFormula(range);
  }
  
  public String getTitle() 
  {
    return api.getTitle();
  }
  
  public void setTitle(String title) throws Exception  {
    api.setTitle(title);
  }
  
  public String getSeriesXValueFormula(int index) throws Exception 
  {
    return api.getSeriesXValueFormula(index);
  }
  
  public void setSeriesXValueFormula(int index, String formula) throws Exception 
  {
    api.setSeriesXValueFormula(index, formula);
  }
  
  public String getSeriesYValueFormula(int index) throws Exception 
  {
    return api.getSeriesYValueFormula(index);
  }
  
  public void setSeriesYValueFormula(int index, String formula) throws Exception 
  {
    api.setSeriesYValueFormula(index, formula);
  }
  
  public String getSeriesSizeValueFormula(int index) throws Exception 
  {
    return api.getSeriesSizeValueFormula(index);
  }
  
  public void setSeriesSizeValueFormula(int index, String formula) throws Exception 
  {
    api.setSeriesSizeValueFormula(index, formula);
  }
  
  public void addSeries() throws Exception 
  {
    api.addSeries();
  }
  
  public void removeSeries(int index) throws Exception 
  {
    api.removeSeries(index);
  }
  
  public boolean isSeriesInRows() 
  {
    return api.isSeriesInRows();
  }
  
  /**
   * The 3D flag lives on the chart model; this method and is3Dimensional both go through
   * api.getChartModel().
   */
  public void set3Dimensional(boolean is3D)  throws Exception {
    api.getChartModel().set3Dimensional(is3D);
  }
  

  public boolean is3Dimensional() throws Exception  {
    return api.getChartModel().is3Dimensional();
  }
  

  public ChartFormat getTitleFormat() 
  {
    // Wraps the model's current title format in a new ChartFormat on each call.
    return new ChartFormat(api.getChartModel().getChartTitleFormat());
  }
  
  public void setTitleFormat(ChartFormat titleFormat) throws Exception  {
    // A null titleFormat throws NullPointerException at getFormat() before the model is called;
    // the other format setters behave the same way.
    api.getChartModel().setChartTitleFormat(titleFormat.getFormat());
  }
  
  public ChartFormat getPlotFormat() 
  {
    return new ChartFormat(api.getChartModel().getPlotFormat());
  }
  
  public void setPlotFormat(ChartFormat plotFormat) throws Exception  {
    api.getChartModel().setPlotFormat(plotFormat.getFormat());
  }
  
  public ChartFormat getLegendFormat() 
  {
    return new ChartFormat(api.getChartModel().getLegendFormat());
  }
  
  public void setLegendFormat(ChartFormat legendFormat) throws Exception  {
    api.getChartModel().setLegendFormat(legendFormat.getFormat());
  }
  
  public ChartFormat getSeriesFormat(int index) throws Exception  {
    return new ChartFormat(api.getChartModel().getSeriesFormat(index));
  }
  
  public void setSeriesFormat(int index, ChartFormat seriesFormat) throws Exception  {
    api.getChartModel().setSeriesFormat(index, seriesFormat.getFormat());
  }
  
  public ChartFormat getAxisFormat(int axisType, int axisIndex) throws Exception  {
    // axisType is narrowed from int to short, so only its low 16 bits reach the model: 65537
    // becomes 1, the YAxis code.
    return new ChartFormat(api.getChartModel().getAxisFormat((short)axisType, axisIndex));
  }
  
  public void setAxisFormat(int axisType, int axisIndex, ChartFormat axisFormat) throws Exception  {
    api.getChartModel().setAxisFormat((short)axisType, axisIndex, axisFormat.getFormat());
  }
  
  public ChartFormat getAxisTitleFormat(short axisType, int axisIndex) throws Exception {
    // The title format methods take axisType as short, so no narrowing happens here.
    return new ChartFormat(api.getChartModel().getAxisTitleFormat(axisType, axisIndex));
  }
  
  public void setAxisTitleFormat(short axisType, int axisIndex, ChartFormat axisTitleFormat) throws Exception  {
    api.getChartModel().setAxisTitleFormat(axisType, axisIndex, axisTitleFormat.getFormat());
  }
  
  public ChartFormat getChartFormat() 
  {
    return new ChartFormat(api.getChartModel().getChartFormat());
  }
  
  public void setChartFormat(ChartFormat format) throws Exception  {
    api.getChartModel().setChartFormat(format.getFormat());
  }

  public ChartFormat getMajorGridFormat(short axisType, int axisIndex) throws Exception 
  {
    return new ChartFormat(api.getChartModel().getMajorGridFormat(axisType, axisIndex));
  }
  
  public void setMajorGridFormat(short axisType, int axisIndex, ChartFormat format) throws Exception  {
    api.getChartModel().setMajorGridFormat(axisType, axisIndex, format.getFormat());
  }

  public ChartFormat getMinorGridFormat(short axisType, int axisIndex) throws Exception 
  {
    return new ChartFormat(api.getChartModel().getMinorGridFormat(axisType, axisIndex));
  }
  
  public void setMinorGridFormat(short axisType, int axisIndex, ChartFormat axisTitleFormat) throws Exception  {
    // The argument named axisTitleFormat carries the minor grid format; it is unwrapped with
    // getFormat() like the other setters.
    api.getChartModel().setMinorGridFormat(axisType, axisIndex, axisTitleFormat.getFormat());
  }

  public int getYAxisCount() 
  {
    return api.getChartModel().getYAxisCount();
  }


  public void setYAxisCount(int count)  throws Exception  {
    api.getChartModel().setYAxisCount(count);
  }
  
  public boolean isPlotStacked ()
  {
    return api.getChartModel().isPlotStacked();
  }
  
  public void setPlotStacked (boolean stacked)
  {
    // Stacks the whole plot through the chart model and declares no exception, unlike
    // setPlotGroupStack, which targets the plot group of one series.
    api.getChartModel().setPlotStacked(stacked);
  }
  
  public int getBarGapRatio ()
  {
    return api.getChartModel().getBarGapRatio();
  }
  
  public void setBarGapRatio (int ratio) throws Exception 
  {
    api.getChartModel().setBarGapRatio(ratio);
  }

  public int getExplosion ()
  {
    return api.getChartModel().getExplosion();
  }
 
  public void setExplosion (int explosion) throws Exception 
  {
    // A single explosion value on the chart model; setPieExplosion sets it per index instead.
    api.getChartModel().setExplosion(explosion);
  }

  public ChartFormat getDataLabelFormat(int seriesIndex) throws Exception
  {
    return new ChartFormat(api.getChartModel().getDataLabelFormat(seriesIndex));
  }

  public void setDataLabelFormat(int seriesIndex, ChartFormat format) throws Exception
  {
    api.getChartModel().setDataLabelFormat(seriesIndex, format.getFormat());
  }

  public ChartFormat getDataLabelFormat(int seriesIndex, int pointIndex) throws Exception
  {
    // Per-point overload: the model gets both the series index and the point index, while the
    // single-argument overload covers the whole series.
    return new ChartFormat(api.getChartModel().getDataLabelFormat(seriesIndex, pointIndex));
  }

  public void setDataLabelFormat(int seriesIndex, int pointIndex, ChartFormat format) throws Exception
  {
    api.getChartModel().setDataLabelFormat(seriesIndex, pointIndex, format.getFormat());
  }

  public ChartFormat getDropLinesFormat()
  {
    return new ChartFormat(api.getChartModel().getDropLinesFormat());
  }

  public void setDropLinesFormat(ChartFormat dropLinesFormat) throws Exception
  {
    api.getChartModel().setDropLinesFormat(dropLinesFormat.getFormat());
  }
  
  public boolean isDropLinesVisible()
  {
    return api.getChartModel().isDropLinesVisible();
  }
  
  public void setDropLinesVisible(boolean visible)
  {
    api.getChartModel().setDropLinesVisible(visible);
  }

  public boolean isLegendVisible()
  {
    return api.getChartModel().isLegendVisible();
  }

  public void setLegendVisible(boolean visible)
  {
    api.getChartModel().setLegendVisible(visible);
  }

  public boolean isMajorGridVisible() throws Exception
  {
    // The no-argument grid methods call the model's overloads that name no axis; the (axisType,
    // axisIndex) overloads address one axis.
    return api.getChartModel().isMajorGridVisible();
  }

  public void setMajorGridVisible(boolean visible) throws Exception
  {
    api.getChartModel().setMajorGridVisible(visible);
  }

  public boolean isMajorGridVisible(short axisType, int axisIndex) throws Exception
  {
    return api.getChartModel().isMajorGridVisible(axisType, axisIndex);
  }

  public void setMajorGridVisible(short axisType, int axisIndex, boolean visible) throws Exception
  {
    api.getChartModel().setMajorGridVisible(axisType, axisIndex, visible);
  }

  public boolean isMinorGridVisible() throws Exception
  {
    return api.getChartModel().isMinorGridVisible();
  }

  public void setMinorGridVisible(boolean visible) throws Exception
  {
    api.getChartModel().setMinorGridVisible(visible);
  }

  public boolean isMinorGridVisible(short axisType, int axisIndex) throws Exception
  {
    return api.getChartModel().isMinorGridVisible(axisType, axisIndex);
  }

  public void setMinorGridVisible(short axisType, int axisIndex, boolean visible) throws Exception
  {
    api.getChartModel().setMinorGridVisible(axisType, axisIndex, visible);
  }

  public int getAxisLengthRatio() throws Exception
  {
    // Same split as the grid methods: no-argument calls leave the axis choice to the model, and
    // the overloads pass an axis type and index.
    return api.getChartModel().getAxisLengthRatio();
  }

  public void setAxisLengthRatio(int ratio) throws Exception
  {
    api.getChartModel().setAxisLengthRatio(ratio);
  }

  public int getAxisLengthRatio(short axisType, int axisIndex) throws Exception
  {
    return api.getChartModel().getAxisLengthRatio(axisType, axisIndex);
  }

  public void setAxisLengthRatio(short axisType, int axisIndex, int ratio) throws Exception
  {
    api.getChartModel().setAxisLengthRatio(axisType, axisIndex, ratio);
  }

  public short getAxisScaleType() throws Exception
  {
    // Values here are the scale type codes such as CategoryScale or TimeScale.
    return api.getChartModel().getAxisScaleType();
  }

  public void setAxisScaleType(short axisScaleType) throws Exception
  {
    api.getChartModel().setAxisScaleType(axisScaleType);
  }

  public short getAxisScaleType(short axisType, int axisIndex) throws Exception
  {
    return api.getChartModel().getAxisScaleType(axisType, axisIndex);
  }

  public void setAxisScaleType(short axisType, int axisIndex, short axisScaleType) throws Exception
  {
    api.getChartModel().setAxisScaleType(axisType, axisIndex, axisScaleType);
  }

  public boolean isAxisVisible() throws Exception
  {
    return api.getChartModel().isAxisVisible();
  }

  public void setAxisVisible(boolean visible) throws Exception
  {
    api.getChartModel().setAxisVisible(visible);
  }

  public boolean isAxisVisible(short axisType, int axisIndex) throws Exception
  {
    return api.getChartModel().isAxisVisible(axisType, axisIndex);
  }

  public void setAxisVisible(short axisType, int axisIndex, boolean visible) throws Exception
  {
    api.getChartModel().setAxisVisible(axisType, axisIndex, visible);
  }

  public short getSeriesType() throws Exception
  {
    return api.getChartModel().getSeriesType();
  }

  public void setSeriesType(short seriesType) throws Exception
  {
    api.getChartModel().setSeriesType(seriesType);
  }

  public short getSeriesType(int seriesIndex) throws Exception
  {
    return api.getChartModel().getSeriesType(seriesIndex);
  }

  public void setSeriesType(int seriesIndex, short seriesType) throws Exception
  {
    api.getChartModel().setSeriesType(seriesIndex, seriesType);
  }

  public String getDataLabelText(int seriesIndex, int pointIndex) throws Exception
  {
    return api.getChartModel().getDataLabelText(seriesIndex, pointIndex);
  }

  public void setDataLabelText(int seriesIndex, int pointIndex, String text, boolean deleted) throws Exception
  {
    // The deleted flag goes to the model together with the label text for that series and point.
    api.getChartModel().setDataLabelText(seriesIndex, pointIndex, text, deleted);
  }

  public void setSeriesYAxisIndex(int seriesIndex, int yAxisIndex) throws Exception
  {
    api.getChartModel().setSeriesYAxisIndex(seriesIndex, yAxisIndex);
  }

  public int getDataPointCount(int seriesIndex) throws Exception {
    return api.getChartModel().getDataPointCount(seriesIndex);
  }

  public ChartFormat getDataPointFormat(int seriesIndex, int pointIndex) throws Exception {
    return new ChartFormat(api.getChartModel().getDataPointFormat(seriesIndex, pointIndex));
  }
  
  public void setDataPointFormat(int seriesIndex, int pointIndex, ChartFormat format) throws Exception {
    api.getChartModel().setDataPointFormat(seriesIndex, pointIndex, format.getFormat());
  }

  public short getLegendPosition() {
    // The public name says position while the model calls it placement; the values are the
    // LegendPlacement codes.
    return api.getChartModel().getLegendPlacement();
  }

  public void setLegendPosition(short placement) throws Exception {
    api.getChartModel().setLegendPlacement(placement);
  }

  public void setPlotGroupStack(
          int annConfigIdx, 
          boolean stack ) throws Exception
  {
    // Reaches the series at annConfigIdx through the chart object and sets stacking on its plot
    // group, so the change applies to that whole plot group rather than to the series alone.
    api.getFcChartImpl().getChart().getSeriesAPI(annConfigIdx).getPlotGroup().setStack(stack);
  }

  public int getPieExplosion(int seriesIndex) throws Exception {
    // Passes a fixed 0 as the first argument and seriesIndex as the second; setPieExplosion uses
    // the same argument order.
    return api.getChartModel().getDataPointExplosion(0, seriesIndex);
  }

  public void setPieExplosion(int seriesIndex, int percent) throws Exception {
    api.getChartModel().setDataPointExplosion(0, seriesIndex, percent);
  }

  public boolean isLogScale() throws Exception {
    // Only the first Y axis (YAxis, index 0) is checked; other axes are not consulted.
    return api.getChartModel().isAxisScaleLogarithmic(ChartShape.YAxis, 0);
  }

  public void setLogScale(boolean isLog) throws Exception {
    api.getChartModel().setAxisScaleLogarithmic(ChartShape.YAxis, 0, isLog);
  }

  public void setErrorBars(
          int annConfigIdx, 
          boolean isXAxis, 
          int kindFlags, 
          boolean showErrors, 
          String rangeAsFormula) throws Exception 
  {
    // Parses rangeAsFormula once against the chart's sheet and book, at row 0 and column 0 with
    // the given parse flags and the book group's locale. The same Formula object is then stored on
    // each error bar that kindFlags selects.
    ChartFactory cf = api.getFcChartImpl();
    Chart chartAPI = cf.getChart();

    Sheet sheet = cf.m_sheet;
    Book book = sheet.getBook();

    // Parsing runs before any flag check, so an unparsable formula throws even when kindFlags
    // selects no bar, and in that case no bar is changed.
    Formula formula = book.getCalcEngine().parse(
            rangeAsFormula,
            book,
            sheet,
            0,
            0,
            0x00310000, // parse flags
            null,
            book.getGroup().getBasicLocaleInfo());

    // Bit 0x1 selects a bar whose type is the bit value plus 2 for the Y axis: with isXAxis true
    // the type is 1, with false it is 3.
    if((kindFlags & 0x00000001) != 0) {
      ErrorBar errorBars = chartAPI.getSeriesAPI(annConfigIdx).getErrorBarsFromType((short)((kindFlags & 0x00000001)+ (isXAxis ? 0 : 0x00000002) ));
      errorBars.calcformula = formula;
      // The formula overload always sets source 4 along with the formula; the numeric overload
      // takes the source from the caller.
      errorBars.setSource((short) 4);
      errorBars.setVisible(showErrors);
    }

    // Bit 0x2 gives type 2 on the X axis and 4 on the Y axis. With kindFlags 3, both bars are
    // updated and share one Formula instance.
    if((kindFlags & 0x00000002) != 0) {
      ErrorBar errorBars = chartAPI.getSeriesAPI(annConfigIdx).getErrorBarsFromType((short)((kindFlags & 0x00000002)+ (isXAxis ? 0 : 0x00000002) ));
      errorBars.calcformula = formula;
      errorBars.setSource((short) 4);
      errorBars.setVisible(showErrors);
    }
  }

  public void setErrorBars(
          int annConfigIdx, 
          boolean isXAxis, 
          int kindFlags, 
          boolean showErrors, 
          int errorBarCalcMode, 
          int value) throws Exception 
  {
    // Selects bars by the same kindFlags arithmetic as the formula overload, but sets a
    // caller-chosen source and a numeric value, and never parses anything.
    ChartFactory cf = api.getFcChartImpl();
    Chart chartAPI = cf.getChart();

    if((kindFlags & 0x00000001) != 0) {
      ErrorBar errorBars = chartAPI.getSeriesAPI(annConfigIdx).getErrorBarsFromType((short)((kindFlags & 0x00000001)+ (isXAxis ? 0 : 0x00000002) ));
      errorBars.setVisible(showErrors);
      // errorBarCalcMode is narrowed to short, so values outside the short range wrap before they
      // reach the bar.
      errorBars.setSource((short)errorBarCalcMode);
      errorBars.setValue(value);
    }

    if((kindFlags & 0x00000002) != 0) {
      ErrorBar errorBars = chartAPI.getSeriesAPI(annConfigIdx).getErrorBarsFromType((short)((kindFlags & 0x00000002)+ (isXAxis ? 0 : 0x00000002) ));
      errorBars.setVisible(showErrors);
      errorBars.setSource((short)errorBarCalcMode);
      errorBars.setValue(value);
    }
  }

  public void setSeriesSmoothedLine(int annConfigIdx) throws Exception 
  {
    ChartFactory cf = api.getFcChartImpl();
    Chart chartAPI = cf.getChart();

    // Can only turn smoothing on for the series at annConfigIdx; no argument here turns it off.
    chartAPI.getSeriesAPI(annConfigIdx).setSmoothedLine(true);
  }

  public void setAutoMaximumScale( short scaleAxis, int plotGroupIndex, boolean bSet ) throws Exception {
    // Sets only the auto-maximum flag; setScaleValueRange sets explicit bounds.
    api.getChartModel().setAxisScaleAutoMaximum(scaleAxis, plotGroupIndex, bSet);
  }

  public void setAutoMinimumScale( short scaleAxis, int plotGroupIndex, boolean bSet ) throws Exception {
    api.getChartModel().setAxisScaleAutoMinimum(scaleAxis, plotGroupIndex, bSet);
  }

  public void setScaleValueRange( short scaleAxis, int plotGroupIndex, double dMax, double dMin ) throws Exception {
    // The maximum comes before the minimum, both in this signature and in the model call.
    api.getChartModel().setAxisScaleValueRange(scaleAxis, plotGroupIndex, dMax, dMin);
  }

  public void setAxisScaleCrosses( short srcAxis, int srcAxisIndex, boolean atDefault, double at ) throws Exception 
  {
    // The model receives the crossing value before the atDefault flag, the reverse of this
    // method's parameter order.
    api.getChartModel().setAxisScaleIntersection(srcAxis, srcAxisIndex, at, atDefault);
  }
  
  public void writeChartAsPNG( View view, OutputStream out ) throws Exception {
    (new ImageEncoder()).encode(view, this, out);
  }

  public boolean isPercent() {
    return api.getChartModel().isPlotPercent();
  }

  public void setPercent(boolean percent) {
    // The percent flag is set on the plot through the chart model, next to setPlotStacked; the two
    // are separate flags.
    api.getChartModel().setPlotPercent(percent);
  }

  public boolean isVaryColors() {
    return api.getChartModel().isVarySeriesColors();
  }

  public void setVaryColors(boolean vary) {
    api.getChartModel().setVarySeriesColors(vary);
  }

  public double getScaleMajorUnit( short scaleAxis, int plotGroupIndex ) throws Exception {
    // Major and minor units are each keyed by a scale axis and a plot group index, and each has a
    // separate auto flag, set with setScaleMajorUnitAuto or setScaleMinorUnitAuto.
    return api.getChartModel().getAxisScaleMajorUnit(scaleAxis, plotGroupIndex);
  }

  public void setScaleMajorUnit( short scaleAxis, int plotGroupIndex, double majorUnit ) throws Exception {
    api.getChartModel().setAxisScaleMajorUnit(scaleAxis, plotGroupIndex, majorUnit);
  }

  public double getScaleMinorUnit( short scaleAxis, int plotGroupIndex ) throws Exception {
    return api.getChartModel().getAxisScaleMinorUnit(scaleAxis, plotGroupIndex);
  }

  public void setScaleMinorUnit( short scaleAxis, int plotGroupIndex, double minorUnit ) throws Exception {
    api.getChartModel().setAxisScaleMinorUnit(scaleAxis, plotGroupIndex, minorUnit);
  }

  public boolean isScaleMajorUnitAuto( short scaleAxis, int plotGroupIndex ) throws Exception {
    return api.getChartModel().isAxisScaleAutoMajorUnit(scaleAxis, plotGroupIndex);
  }

  public void setScaleMajorUnitAuto( short scaleAxis, int plotGroupIndex, boolean autoMajorUnit ) throws Exception {
    api.getChartModel().setAxisScaleAutoMajorUnit(scaleAxis, plotGroupIndex, autoMajorUnit);
  }

  public boolean isScaleMinorUnitAuto( short scaleAxis, int plotGroupIndex ) throws Exception {
    return api.getChartModel().isAxisScaleAutoMinorUnit(scaleAxis, plotGroupIndex);
  }

  public void setScaleMinorUnitAuto( short scaleAxis, int plotGroupIndex, boolean minorMajorUnit ) throws Exception {
    api.getChartModel().setAxisScaleAutoMinorUnit(scaleAxis, plotGroupIndex, minorMajorUnit);
  }

  public void setTimeScaleMajorUnit( int scaleAxis, int plotGroupIndex, int timeUnit, int interval ) throws Exception {
    // scaleAxis and timeUnit are narrowed to short, and interval stays int; the model sets the
    // unit and the interval in a single call.
    api.getChartModel().setAxisScaleMajorUnitAndInterval((short)scaleAxis, plotGroupIndex, (short)timeUnit, interval);
  }

  public void setTimeScaleMinorUnit( int scaleAxis, int plotGroupIndex, int timeUnit, int interval ) throws Exception {
    api.getChartModel().setAxisScaleMinorUnitAndInterval((short)scaleAxis, plotGroupIndex, (short)timeUnit, interval);
  }

  public void setValueScaleDisplayUnit( int scaleAxis, int plotGroupIndex, int displayUnit ) throws Exception {
    // Sets a display unit code and passes 0 as the value.
    api.getChartModel().setValueScaleDisplayUnit((short)scaleAxis, plotGroupIndex, (short)displayUnit, (short)0);
  }

  public void setValueScaleDisplayUnitValue( int scaleAxis, int plotGroupIndex, int displayUnitValue ) throws Exception {
    // Passes -1 as the unit code with a numeric value: an input of 1000 becomes
    // setValueScaleDisplayUnit(axis, group, -1, 1000). Values above 32767 wrap when narrowed, so
    // 40000 arrives as -25536.
    api.getChartModel().setValueScaleDisplayUnit((short)scaleAxis, plotGroupIndex, (short)-1, (short)displayUnitValue);
  }

  /**
   * Sets the data label type on the plot format. Types 2 and 4 are shown as percentages;
   * any failure is ignored.
   */
  public void setDataLableType(int type)
  {
    // Any exception, from reading the plot format through writing it back, is caught and dropped,
    // so callers get no signal that the call failed.
    try {
      // For example, type 2 sets percent true, which unlinks the label from the data source and
      // uses "0%"; type 1 stays linked and uses "General".
      boolean percent = type == 2 || type == 4;
      ChartFormat format = new ChartFormat(api.getChartModel().getPlotFormat());
      format.setDataLabelType((short)type);
      format.setLinkedToDataSource(!percent);
      format.setCustomFormat(percent ? "0%" : "General");
      // The edited format is written back as the last step, so a failure earlier in the block
      // leaves the plot format untouched.
      api.getChartModel().setPlotFormat(format.getFormat());
    } catch (Exception e) {
    }
  }

  /** Links the chart to the given range; failures are ignored. */
  public void initData(RangeRef ref, boolean seriesInRows)
  {
    try {
      // A new View is used only to turn the range's columns and rows into range text. Only
      // CellException is caught, so a null ref still throws NullPointerException.
      setLinkRange(new View().formatRCNr(ref.getCol1(), ref.getRow1(), ref.getCol2(), ref.getRow2(), true), seriesInRows);
    } catch (CellException e) {
    }
  }

  public int getSeriesCount() {
    return api.getChartModel().getSeriesCount();
  }

  public short getTickLabelPosition( int axisType, int axisIndex ) throws Exception {
    // axisType is narrowed to short; the returned value is one of the TickLabelPosition codes.
    return api.getChartModel().getTickLabelPosition((short)axisType, axisIndex);
  }

  public void setTickLabelPosition( int axisType, int axisIndex, int position ) throws Exception {
    // Both axisType and position are narrowed from int to short before the model call.
    api.getChartModel().setTickLabelPosition((short)axisType, axisIndex, (short)position);
  }
}
