/*
 * Exposes a chart model through a flat set of getters and setters. Each one takes the model's
 * lock, reaches one object inside the chart, reads or writes a single property on it, and releases
 * the lock. Objects are reached in one of two ways. Indexed lookups go through the model's axis,
 * series, data-point, legend, plot and title accessors. Selection lookups go through the chart
 * view, where the current selected-type code decides which object may be used. Constructors either
 * wrap an existing chart or build and initialise a new one, and the three-argument constructor
 * also wires a view, a controller and a view component together.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.drawing.DrawingController;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.util.Array;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.ObjectUtil;
import com.mirafen.util.ThreadLocale;

/**
 * Apart from getChartView, setChartView and the lock methods themselves, each public method calls
 * getLock on entry and releaseLock before returning. Methods that go through a lookup declaring
 * CellException wrap the work in try/finally, so the lock is released on the exception path too.
 * getSeriesType() instead releases inside each branch. The remaining methods pair the two calls
 * directly.
 */
public class ChartFacade implements ChartElement2
{
    /**
     * Chart that every call is forwarded to. It also owns the lock used by getLock and
     * releaseLock. It is set by the constructors and not reassigned elsewhere in this class.
     */
    private Chart model;
    /**
     * View whose selection drives the no-argument overloads. It may stay null until getChartView
     * creates one or setChartView supplies one.
     */
    private ChartView chartView;

    /**
     * Deletes whatever the view has selected. getSelection rejects a selected-type code of 0, and
     * the finally block releases the lock even when that check throws.
     */
    public void delete() throws CellException
    {
        getLock();
        try
        {
            ChartSelection selInfo = getSelection();
            selInfo.delete();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form: the axis comes from model.getAxisAPI through getChartAxis(axisType,
     * seriesAxisIndex), so this works with nothing selected in the view.
     */
    public Format getAxisFormat(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            Format format = getChartAxis(axisType, seriesAxisIndex).getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Hands unit and multiplier to the scale in one call under a single lock, instead of two
     * separate setter calls.
     */
    public void setAxisScaleMajorUnitAndInterval(short axisType, int seriesAxisIndex, short unit, int multiplier) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setMajorUnitAndInterval(unit, multiplier);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Only a scale that implements DisplayUnitScale takes a display unit. For any other scale the
     * call returns without changing anything and without an error.
     */
    public void setValueScaleDisplayUnit(short axisType, int seriesAxisIndex, short displayUnit, short customDisplayUnit) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            if (scale instanceof DisplayUnitScale)
                ((DisplayUnitScale)scale).setValueScaleDisplayUnit(displayUnit, customDisplayUnit);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor-unit counterpart of setAxisScaleMajorUnitAndInterval, using the same indexed scale
     * lookup through getAxisModel.
     */
    public void setAxisScaleMinorUnitAndInterval(short axisType, int seriesAxisIndex, short unit, int multiplier) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setMinorUnitAndInterval(unit, multiplier);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Selection form: uses the axis currently selected in the view, and getChartAxis() refuses any
     * selected-type code other than 5.
     */
    public int getAxisLengthRatio() throws CellException
    {
        getLock();
        try
        {
            int ratio = getChartAxis().getLengthRatio();
            return ratio;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the length ratio, reached through the model instead of the selection.
     */
    public int getAxisLengthRatio(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            int ratio = getChartAxis(axisType, seriesAxisIndex).getLengthRatio();
            return ratio;
        }
        finally
        {
            releaseLock();
        }
    }

    public double getAxisScaleMajorUnit(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            double unit = scale.getMajorUnit();
            return unit;
        }
        finally
        {
            releaseLock();
        }
    }

    public double getAxisScaleMinorUnit(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            double unit = scale.getMinorUnit();
            return unit;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads the scale type of the selected axis via getAxisScale, which passes through the same
     * type-5 selection check as getChartAxis().
     */
    public short getAxisScaleType() throws CellException
    {
        getLock();
        try
        {
            AxisModel axisScale = getAxisScale();
            short type = axisScale.getType();
            return type;
        }
        finally
        {
            releaseLock();
        }
    }

    public short getAxisScaleType(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            short type = scale.getType();
            return type;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Format of the title that belongs to the addressed axis, resolved by getAxisTitle from the
     * axis object.
     */
    public Format getAxisTitleFormat(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            Title title = getAxisTitle(axisType, seriesAxisIndex);
            Format format = title.getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The ratio is read while the lock is held and returned after the release, so the value
     * reflects the plot at the moment of the read.
     */
    public int getBarGapRatio()
    {
        getLock();
        Plot plot = getPlot();
        int ratio = plot.getBarGapRatio();
        releaseLock();
        return ratio;
    }

    public Format getChartFormat()
    {
        getLock();
        Format format = model.getFormat();
        releaseLock();
        return format;
    }

    public Format getChartTitleFormat()
    {
        getLock();
        Title title = getChartTitle();
        Format format = title.getFormat();
        releaseLock();
        return format;
    }

    public short getChartType()
    {
        getLock();
        short type = model.getChartType();
        releaseLock();
        return type;
    }

    /**
     * Creates a view over the model with a null view component when none exists yet, for example
     * after the two-argument constructor. Later calls reuse that view until setChartView replaces
     * it. This method takes no lock itself.
     */
    public ChartView getChartView()
    {
        if (chartView == null)
            chartView = new ChartView(model, null);
        return chartView;
    }

    /**
     * Series-level label looked up by series index. The two-index overload below reaches the label
     * of a single data point instead.
     */
    public Format getDataLabelFormat(int seriesIndex) throws CellException
    {
        getLock();
        try
        {
            DataLabel label = getSeriesDataLabel(seriesIndex);
            Format format = label.getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    public Format getDataLabelFormat(int seriesIndex, int pointIndex) throws CellException
    {
        getLock();
        try
        {
            DataLabel label = getPointDataLabel(seriesIndex, pointIndex);
            Format format = label.getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads the text of the label's current style. setDataLabelText obtains its style through
     * createStyle rather than getStyle.
     */
    public String getDataLabelText(int seriesIndex, int pointIndex) throws CellException
    {
        getLock();
        try
        {
            DataLabel label = getPointDataLabel(seriesIndex, pointIndex);
            String text = label.getStyle().getText();
            return text;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Point count of the series at seriesIndex, looked up through model.getSeriesAPI rather than
     * the selection.
     */
    public int getDataPointCount(int seriesIndex) throws CellException
    {
        getLock();
        try
        {
            Series series = getSeriesAt(seriesIndex);
            int count = series.getDataPointCount();
            return count;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Data-point properties are read from the ChartSeries object that model.getDataPointAPI
     * returns for the series and point indexes, not from the Series returned by getSeriesAt.
     */
    public int getDataPointExplosion(int seriesIndex, int pointIndex) throws CellException
    {
        getLock();
        try
        {
            ChartSeries series = getPointSeries(seriesIndex, pointIndex);
            int percent = series.getExplosion();
            return percent;
        }
        finally
        {
            releaseLock();
        }
    }

    public Format getDataPointFormat(int seriesIndex, int pointIndex) throws CellException
    {
        getLock();
        try
        {
            ChartSeries series = getPointSeries(seriesIndex, pointIndex);
            Format format = series.getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * isPlotVisibleValuesOnly and setPlotVisibleValuesOnly call this while already holding the
     * lock, so in those paths the lock is taken a second time here.
     */
    public ChartModelSource getModelSource()
    {
        getLock();
        ChartModelSource source = model.getModelSource();
        releaseLock();
        return source;
    }

    /**
     * Holds the lock across getChartView, so a view created lazily there is built while the model
     * is locked.
     */
    public DrawingController getDrawing()
    {
        getLock();
        ChartView view = getChartView();
        DrawingController drawing = view.getDrawingModel();
        releaseLock();
        return drawing;
    }

    /**
     * Only the first stock plot group is consulted. When the plot has no stock group, the result
     * comes from model.createFormat() instead of from drop lines.
     */
    public Format getDropLinesFormat()
    {
        getLock();
        Format format;
        PlotGroup plotGroup;

        Plot plot = getPlot();
        plotGroup = plot.getFirstStockPlotGroup();

        if (plotGroup == null)
            format = model.createFormat();
        else
        {
            StockDropLines stockDropLines = plotGroup.getStockDropLines();
            format = stockDropLines.getFormat();
        }

        releaseLock();
        return format;
    }

    /**
     * Delegates to the model's lock. Each call must be matched by one releaseLock, including
     * nested calls made while the lock is already held.
     */
    public void getLock()
    {
        model.getLock();
    }

    /**
     * The legend is reached through model.getLegendAPI, which is typed AxisSet here. Legend
     * format, placement and visibility all go through that object.
     */
    public Format getLegendFormat()
    {
        getLock();
        AxisSet legend = getAxisSet();
        Format format = legend.getFormat();
        releaseLock();
        return format;
    }

    public short getLegendPlacement()
    {
        getLock();
        AxisSet legend = getAxisSet();
        short type = legend.getPlacement();
        releaseLock();
        return type;
    }

    /**
     * Gridlines are children of the axis object, so the axis is resolved first and its major grid
     * read. The minor-grid methods use the same path with getMinorGrid.
     */
    public Format getMajorGridFormat(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMajorGrid();
            Format format = gridlines.getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    public Format getMinorGridFormat(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMinorGrid();
            Format format = gridlines.getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    public short getPlotEmptyValuesType()
    {
        getLock();
        Plot plot = getPlot();
        short type = plot.getEmptyValuesType();
        releaseLock();
        return type;
    }

    public Format getPlotFormat()
    {
        getLock();
        Plot plot = getPlot();
        Format format = plot.getFormat();
        releaseLock();
        return format;
    }

	public int getSeriesCount()
	{
		getLock();
		Plot plot = getPlot();
		int series = plot.getSeriesCount();
		releaseLock();
		return series;
	}

    /**
     * Plot-wide explosion value, separate from the per-point value read by getDataPointExplosion.
     */
    public int getExplosion()
    {
        getLock();
        Plot plot = getPlot();
        int count = plot.getExplosion();
        releaseLock();
        return count;
    }

    public Format getSeriesFormat(int seriesIndex) throws CellException
    {
        getLock();
        try
        {
            Series series = getSeriesAt(seriesIndex);
            Format format = series.getFormat();
            return format;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The three lookups check the selected-type code in turn (9, then 11, then 12 or 10), and the
     * first one that fits supplies the type. A lookup that does not fit throws CellException. The
     * first two catch blocks swallow it, so the still-held lock carries over to the next attempt.
     * Each successful branch releases exactly once: the first two just before returning, the last
     * in its finally block. That finally block also releases when no lookup fits and the exception
     * reaches the caller.
     */
    public short getSeriesType() throws CellException
    {
        getLock();
        // try the selected series, then the selected data point, then the selected data label
        try
        {
            Series series = getSeries();
            short type = series.getType();
            releaseLock();
            return type;
        } catch (CellException e)
        {
        }
        try
        {
            // Reached only after the first attempt threw. For example, with code 11 selected,
            // getSeries fails its type-9 check and this branch returns the ChartSeries series
            // type.
            ChartSeries series = getChartSeries();
            short type = series.getSeriesType();
            releaseLock();
            return type;
        } catch (CellException e)
        {
        }

        try
        {
            // Last option. If the selection is neither 12 nor 10, the CellException from
            // getChartTypeLabel propagates after the finally block releases the lock.
            DataLabel label = getChartTypeLabel();
            short type = label.getSeriesType();
            return type;
        }
        finally
        {
            releaseLock();
        }
    }

    public short getSeriesType(int seriesIndex) throws CellException
    {
        getLock();
        try
        {
            Series series = getSeriesAt(seriesIndex);
            short type = series.getType();
            return type;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The label position is stored on the axis's major tick. The minor tick is not consulted, here
     * or in setTickLabelPosition.
     */
    public short getTickLabelPosition(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            AxisTick majorTick = axis.getMajorTick();
            short position = majorTick.getLabelPosition();
            return position;
        }
        finally
        {
            releaseLock();
        }
    }

    public int getYAxisCount()
    {
        getLock();
        Plot plot = getPlot();
        int count = plot.getYAxisCount();
        releaseLock();
        return count;
    }

    public boolean hasDrawing()
    {
        getLock();
        boolean has = model.hasDrawing();
        releaseLock();
        return has;
    }

    public boolean do3Dimensional()
    {
        getLock();
        Plot plot = getPlot();
        boolean yes = plot.do3Dimensional();
        releaseLock();
        return yes;
    }

    public boolean is3Dimensional()
    {
        getLock();
        Plot plot = getPlot();
        boolean yes = plot.is3Dimensional();
        releaseLock();
        return yes;
    }

    public boolean isAntialiasing()
    {
        getLock();
        boolean yes = model.isAntialiasing();
        releaseLock();
        return yes;
    }

    public boolean isAxisScaleAutoMajorUnit(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisModel axisModel = getAxisModel(axisType, seriesAxisIndex);
            boolean autoMajorUnit = axisModel.isAutoMajorUnit();
            return autoMajorUnit;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isAxisScaleAutoMinorUnit(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            boolean autoMinorUnit = scale.isAutoMinorUnit();
            return autoMinorUnit;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Selection form: works only when the view's selected-type code is 5. Otherwise the lookup
     * throws and the finally block releases the lock.
     */
    public boolean isAxisVisible() throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis();
            boolean visible = axis.isVisible();
            return visible;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isAxisVisible(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            boolean visible = axis.isVisible();
            return visible;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reports false when the plot has no stock plot group. Otherwise it returns the visibility of
     * the first group's drop lines only, whereas setDropLinesVisible writes to every group.
     */
    public boolean isDropLinesVisible()
    {
        getLock();
        PlotGroup plotGroup;
        boolean visible;

        Plot plot = getPlot();
        plotGroup = plot.getFirstStockPlotGroup();

        if (plotGroup == null)
            visible = false;
        else
        {
            StockDropLines stockDropLines = plotGroup.getStockDropLines();
            visible = stockDropLines.isVisible();
        }

        releaseLock();
        return visible;
    }

    public boolean isLegendVisible()
    {
        getLock();
        AxisSet axisSet = getAxisSet();
        boolean visible = axisSet.isVisible();
        releaseLock();
        return visible;
    }

    public boolean isAxisScaleLogarithmic(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisModel axisModel = getAxisModel(axisType, seriesAxisIndex);
            boolean isLogarithmic = axisModel.isLogarithmic();
            return isLogarithmic;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isMajorGridVisible() throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis();
            ChartObject gridLines = axis.getMajorGrid();
            boolean visible = gridLines.isVisible();
            return visible;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isMajorGridVisible(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMajorGrid();
            boolean visible = gridlines.isVisible();
            return visible;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isMinorGridVisible() throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis();
            ChartObject gridlines = axis.getMinorGrid();
            boolean visible = gridlines.isVisible();
            return visible;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isMinorGridVisible(short axisType, int seriesAxisIndex) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMinorGrid();
            boolean visible = gridlines.isVisible();
            return visible;
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isPlotStacked()
    {
        getLock();
        Plot plot = getPlot();
        boolean stacked = plot.isStacked();
        releaseLock();
        return stacked;
    }

    public boolean isPlotPercent()
    {
        getLock();
        Plot plot = getPlot();
        boolean percent = plot.isPercent();
        releaseLock();
        return percent;
    }

    /**
     * getModelSource takes the lock again inside this method, so it is held twice here. The inner
     * release happens in getModelSource, and the outer one below.
     */
    public boolean isPlotVisibleValuesOnly()
    {
        getLock();
        ChartModelSource source = getModelSource();
        boolean ignoreHiddenValues = source.isPlotVisibleValuesOnly();
        releaseLock();
        return ignoreHiddenValues;
    }

    public boolean isVarySeriesColors()
    {
        getLock();
        Plot plot = getPlot();
        boolean isVarying = plot.isVaryColors();
        releaseLock();
        return isVarying;
    }

    /**
     * Releases one hold on the model's lock. The accessors call it either inline or from a finally
     * block.
     */
    public void releaseLock()
    {
        model.releaseLock();
    }

    /**
     * Forwards to the plot with a second argument of true, the only value this class passes there.
     */
    public void set3Dimensional(boolean newVal)
    {
        getLock();
        Plot plot = getPlot();
        plot.set3Dimensional(newVal, true);
        releaseLock();
    }

    public void setAllowFontScale(boolean yes)
    {
        getLock();
        model.setAllowFontScale(yes);
        releaseLock();
    }

    public void setAllowSelections(boolean yes)
    {
        getLock();
        model.setAllowSelections(yes);
        releaseLock();
    }

    /**
     * Indexed setter. The format is handed to the axis object as given, with no check in this
     * class.
     */
    public void setAxisFormat(short axisType, int seriesAxisIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            axis.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisScaleIntersection(short axisType, int seriesAxisIndex, double newVal, boolean isValue) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setIntersection(newVal, isValue);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Selection form of setAxisLengthRatio. The overload below addresses the axis by type and
     * index instead.
     */
    public void setAxisLengthRatio(int ratio) throws CellException
    {
        getLock();
        try
        {
            getChartAxis().setLengthRatio(ratio);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisLengthRatio(short axisType, int seriesAxisIndex, int ratio) throws CellException
    {
        getLock();
        try
        {
            getChartAxis(axisType, seriesAxisIndex).setLengthRatio(ratio);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisScaleMajorUnit(short axisType, int seriesAxisIndex, double newVal) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setMajorUnit(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisScaleMinorUnit(short axisType, int seriesAxisIndex, double newVal) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setMinorUnit(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Passes both bounds to the scale in one call, so minimum and maximum are set together rather
     * than one after the other.
     */
    public void setAxisScaleValueRange(short axisType, int seriesAxisIndex, double min, double max) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setMinAndMax(min, max);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Switches automatic major-unit handling for the addressed scale. The AutoMaximum, AutoMinimum
     * and AutoMinorUnit setters below follow the same getAxisModel path.
     */
    public void setAxisScaleAutoMajorUnit(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setAutoMajorUnit(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisScaleAutoMaximum(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setAutoMaximum(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisScaleAutoMinimum(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setAutoMinimum(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisScaleAutoMinorUnit(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisModel scale = getAxisModel(axisType, seriesAxisIndex);
            scale.setAutoMinorUnit(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisTitleFormat(short axisType, int seriesAxisIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            Title title = getAxisTitle(axisType, seriesAxisIndex);
            title.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisVisible(boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis();
            axis.setVisible(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisVisible(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            axis.setVisible(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The argument check runs before getLock, so a rejected ratio never touches the lock.
     * setChartType, setDataPointExplosion, setLegendPlacement, setPlotEmptyValuesType,
     * setExplosion and setYAxisCount use the same order.
     */
    public void setBarGapRatio(int ratio) throws CellException
    {
        if (!ChartValidator.checkBarGapRatio(ratio))
            requireValidArgument();
        getLock();
        Plot plot = getPlot();
        plot.setBarGapRatio(ratio);
        releaseLock();
    }

    public void setChartFormat(Format format) throws CellException
    {
        getLock();
        model.setFormat(format);
        releaseLock();
    }

    public void setChartTitleFormat(Format format) throws CellException
    {
        getLock();
        Title title = getChartTitle();
        title.setFormat(format);
        releaseLock();
    }

    /**
     * Declares CellUtilException, the type that requireValidArgument declares. The model call
     * receives two true flags, the only values this class passes there.
     */
    public void setChartType(short newVal) throws CellUtilException
    {
        if (!ChartValidator.checkChartType(newVal))
            requireValidArgument();
        getLock();
        model.setChartType(newVal, true, true);
        releaseLock();
    }

    /**
     * Replaces the view without taking the lock. Later selection-based calls read the selection of
     * this view.
     */
    public void setChartView(ChartView chartView)
    {
        this.chartView = chartView;
    }

    public void setDataLabelFormat(int seriesIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            DataLabel label = getSeriesDataLabel(seriesIndex);
            label.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDataLabelFormat(int seriesIndex, int pointIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            DataLabel label = getPointDataLabel(seriesIndex, pointIndex);
            label.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Obtains the style through createStyle before setting the text, whereas getDataLabelText
     * reads getStyle. isRichText is passed along with the text.
     */
    public void setDataLabelText(int seriesIndex, int pointIndex, String text, boolean isRichText) throws CellException
    {
        getLock();
        try
        {
            DataLabel label = getPointDataLabel(seriesIndex, pointIndex);
            LabelStyle style = label.createStyle();
            style.setText(text, isRichText);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The explosion value is checked before locking. The series and point indexes are resolved by
     * the model lookup inside the try block, whose finally releases the lock if that lookup
     * throws.
     */
    public void setDataPointExplosion(int seriesIndex, int pointIndex, int explosion) throws CellException
    {
        if (!ChartValidator.checkDataPointExplosion(explosion))
            requireValidArgument();
        getLock();
        try
        {
            ChartSeries series = getPointSeries(seriesIndex, pointIndex);
            series.setExplosion(explosion);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setDataPointFormat(int seriesIndex, int pointIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            ChartSeries series = getPointSeries(seriesIndex, pointIndex);
            series.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes the same format to the drop lines of every stock plot group, casting each Array
     * element to PlotGroup. With no stock groups the loop does nothing.
     */
    public void setDropLinesFormat(Format newVal) throws CellException
    {
        getLock();
        try
        {
            Plot plot = getPlot();
            Array plotGroups = plot.getStockPlotGroups();

            StockDropLines stockDropLines;
            PlotGroup plotGroup;
            for (int i = 0; i < plotGroups.getSize(); i++)
            {
                plotGroup = (PlotGroup) plotGroups.getObject(i);
                stockDropLines = plotGroup.getStockDropLines();
                stockDropLines.setFormat(newVal);
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Like setDropLinesFormat, this updates every stock plot group, while isDropLinesVisible reads
     * only the first one.
     */
    public void setDropLinesVisible(boolean newVal)
    {
        getLock();
        Plot plot = getPlot();
        Array plotGroups = plot.getStockPlotGroups();

        StockDropLines stockDropLines;
        PlotGroup plotGroup;
        for (int i = 0; i < plotGroups.getSize(); i++)
        {
            plotGroup = (PlotGroup) plotGroups.getObject(i);
            stockDropLines = plotGroup.getStockDropLines();
            stockDropLines.setVisible(newVal);
        }

        releaseLock();
    }

    public void setLegendFormat(Format format) throws CellException
    {
        getLock();
        AxisSet axisSet = getAxisSet();
        axisSet.setFormat(format);
        releaseLock();
    }

    /**
     * The placement is checked by ChartValidator before locking, so a rejected value never reaches
     * the legend.
     */
    public void setLegendPlacement(short newVal) throws CellException
    {
        if (!ChartValidator.checkLegendPlacement(newVal))
            requireValidArgument();
        getLock();
        AxisSet axisSet = getAxisSet();
        axisSet.setPlacement(newVal);
        releaseLock();
    }

    public void setLegendVisible(boolean newVal)
    {
        getLock();
        AxisSet axisSet = getAxisSet();
        axisSet.setVisible(newVal);
        releaseLock();
    }

    public void setAxisScaleLogarithmic(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisModel axisModel = getAxisModel(axisType, seriesAxisIndex);
            axisModel.setLogarithmic(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMajorGridFormat(short axisType, int seriesAxisIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMajorGrid();
            gridlines.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMajorGridVisible(boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis();
            ChartObject gridlines = axis.getMajorGrid();
            gridlines.setVisible(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMajorGridVisible(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMajorGrid();
            gridlines.setVisible(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMinorGridFormat(short axisType, int seriesAxisIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMinorGrid();
            gridlines.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMinorGridVisible(boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis();
            ChartObject gridlines = axis.getMinorGrid();
            gridlines.setVisible(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setMinorGridVisible(short axisType, int seriesAxisIndex, boolean newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            ChartObject gridlines = axis.getMinorGrid();
            gridlines.setVisible(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setPlotPercent(boolean newVal)
    {
        getLock();
        Plot plot = getPlot();
        plot.setPercent(newVal);
        releaseLock();
    }

    public void setPlotEmptyValuesType(short newVal) throws CellException
    {
        if (!ChartValidator.checkEmptyValuesType(newVal))
            requireValidArgument();
        getLock();
        Plot plot = getPlot();
        plot.setEmptyValuesType(newVal);
        releaseLock();
    }

    public void setPlotFormat(Format format) throws CellException
    {
        getLock();
        try
        {
            Plot plot = getPlot();
            plot.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setPlotStacked(boolean newVal)
    {
        getLock();
        Plot plot = getPlot();
        plot.setStacked(newVal);
        releaseLock();
    }

    /**
     * Changes the setting on the model source rather than on the plot. As in
     * isPlotVisibleValuesOnly, getModelSource takes the lock a second time.
     */
    public void setPlotVisibleValuesOnly(boolean newVal)
    {
        getLock();
        ChartModelSource source = getModelSource();
        source.setPlotVisibleValuesOnly(newVal);
        releaseLock();
    }

    public void setExplosion(int newVal) throws CellException
    {
        if (!ChartValidator.checkExplosion(newVal))
            requireValidArgument();
        getLock();
        Plot plot = getPlot();
        plot.setExplosion(newVal);
        releaseLock();
    }

    public void setSeriesFormat(int seriesIndex, Format format) throws CellException
    {
        getLock();
        try
        {
            Series series = getSeriesAt(seriesIndex);
            series.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The check needs the selected series, so it runs inside the lock, and the series itself is
     * asked through checkType. On a rejected value requireValidArgument is called before setType,
     * and the finally block still releases the lock.
     */
    public void setSeriesType(short newVal) throws CellException
    {
        getLock();
        try
        {
            Series series = getSeries();
            if (!series.checkType(newVal))
                requireValidArgument();
            series.setType(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed variant: the series comes from model.getSeriesAPI instead of the selection, with the
     * same in-lock checkType step.
     */
    public void setSeriesType(int seriesIndex, short newVal) throws CellException
    {
        getLock();
        try
        {
            Series series = getSeriesAt(seriesIndex);
            if (!series.checkType(newVal))
                requireValidArgument();
            series.setType(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The y-axis index is passed to the series without a range check in this class.
     */
    public void setSeriesYAxisIndex(int seriesIndex, int yAxisIndex) throws CellException
    {
        getLock();
        try
        {
            Series series = getSeriesAt(seriesIndex);
            series.setYAxisIndex(yAxisIndex);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The scale type is set through the axis object, while getAxisScaleType reads it from the
     * axis's scale. Both go through the type-5 selection check.
     */
    public void setAxisScaleType(short newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis();
            axis.setScaleType(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisScaleType(short axisType, int seriesAxisIndex, short newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            axis.setScaleType(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setTickLabelPosition(short axisType, int seriesAxisIndex, short newVal) throws CellException
    {
        getLock();
        try
        {
            AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
            AxisTick majorTick = axis.getMajorTick();
            majorTick.setLabelPosition(newVal);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Checked with ChartValidator before locking, then applied through setAxesCountExtended with a
     * true flag.
     */
    public void setYAxisCount(int newVal) throws CellException
    {
        if (!ChartValidator.checkYAxisCount(newVal))
            requireValidArgument();
        getLock();
        Plot plot = getPlot();
        plot.setAxesCountExtended(newVal, true);
        releaseLock();
    }

    public void setVarySeriesColors(boolean newVal)
    {
        getLock();
        Plot plot = getPlot();
        plot.setVaryColors(newVal);
        releaseLock();
    }

    /**
     * Model setup is delegated to the two-argument constructor, and afterwards this.model is used
     * because it holds the newly built chart when model was null. The view must exist before the
     * controller that wraps it. View and controller each get their source object before being
     * handed on. viewComponent.init runs last so it receives the fully wired pair. A null
     * viewComponent fails at that init call.
     */
    public ChartFacade(Chart model, ThreadLocale locale, ViewComponent viewComponent)
    {
        this(model, locale);

        chartView = new ChartView(this.model, viewComponent);

        chartView.setViewSource(new ChartViewSource());

        //add controller
        ChartController controller = new ChartController(chartView);
        controller.setControllerSource(new ChartControllerSource());
        chartView.setController(controller);

        // call back to view to set its model and controller
        viewComponent.init(chartView, controller);
    }

    /**
     * With a non-null chart, this only stores it and returns, applying no locale, model source or
     * init. With null, it builds a Chart, defaults the locale to a new ThreadLocale, attaches a
     * ModelSourceAdapter and runs init(true) under the lock.
     */
    public ChartFacade(Chart model, ThreadLocale locale)
    {
        this.model = model;
        if (model != null)
            return;

        model = new Chart();
        // getLock below locks the field, not the parameter, so the field must point at the new
        // chart before locking.
        this.model = model;

        if (locale == null)
            locale = new ThreadLocale();

        model.setModelSource(new ModelSourceAdapter(model, locale));

        getLock();
        model.init(true);
        releaseLock();
    }

    /**
     * Delegates to ObjectUtil.throwBadArgument. Callers place it on the rejected-argument branch
     * and use no return value.
     */
    private static void requireValidArgument() throws CellUtilException
    {
        ObjectUtil.throwBadArgument();
    }

    /**
     * Called by the selection lookups when the selected-type code does not match the object they
     * need.
     */
    private static void requireValidSelection() throws CellException
    {
        ObjectUtil.throwInvalidSelection();
    }

    /**
     * Accepts any selected-type code other than 0. Used by delete, which acts on whatever is
     * selected.
     */
    private ChartSelection getSelection() throws CellException
    {
        ChartSelection selInfo = getChartSelection();
        short curType = selInfo.getCurSelectedType();
        if (curType == 0)
            requireValidSelection();
        return selInfo;
    }

    /**
     * Selection counterpart of the indexed axis lookup: it requires selected-type code 5 and casts
     * the selected object to AxisOwner.
     */
    private AxisOwner getChartAxis() throws CellException
    {
        ChartSelection selInfo = getChartSelection();
        short curType = selInfo.getCurSelectedType();
        if (curType != 5)
            requireValidSelection();
        return (AxisOwner) selInfo.getSelectedObject();
    }

    /**
     * Accepts selected-type codes 12 and 10 and casts the selected object to DataLabel. It is used
     * only as the last option in getSeriesType().
     */
    private DataLabel getChartTypeLabel() throws CellException
    {
        ChartSelection selInfo = getChartSelection();
        short curType = selInfo.getCurSelectedType();
        if (curType != 12 && curType != 10)
            requireValidSelection();
        return (DataLabel) selInfo.getSelectedObject();
    }

    /**
     * Requires selected-type code 11 and casts the selected object to ChartSeries. It is used only
     * by getSeriesType().
     */
    private ChartSeries getChartSeries() throws CellException
    {
        ChartSelection selInfo = getChartSelection();
        short curType = selInfo.getCurSelectedType();
        if (curType != 11)
            requireValidSelection();
        return (ChartSeries) selInfo.getSelectedObject();
    }

    /**
     * Scale of the selected axis, so it inherits the type-5 check of getChartAxis().
     */
    private AxisModel getAxisScale() throws CellException
    {
        return getChartAxis().getScale();
    }

    /**
     * Requires selected-type code 9 and casts the selected object to Series. It is used by
     * getSeriesType() and setSeriesType(short).
     */
    private Series getSeries() throws CellException
    {
        ChartSelection selInfo = getChartSelection();
        short curType = selInfo.getCurSelectedType();
        if (curType != 9)
            requireValidSelection();
        return (Series) selInfo.getSelectedObject();
    }

    /**
     * Indexed axis lookup through model.getAxisAPI. It needs no selection and is the base of
     * getAxisTitle and getAxisModel.
     */
    private AxisOwner getChartAxis(short axisType, int seriesAxisIndex) throws CellException
    {
        return model.getAxisAPI(axisType, seriesAxisIndex);
    }

    private Title getAxisTitle(short axisType, int seriesAxisIndex) throws CellException
    {
        AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
        return axis.getTitle();
    }

    private DataLabel getSeriesDataLabel(int seriesIndex) throws CellException
    {
        Series series = getSeriesAt(seriesIndex);
        return series.getDataLabel();
    }

    private DataLabel getPointDataLabel(int seriesIndex, int pointIndex) throws CellException
    {
        ChartSeries series = getPointSeries(seriesIndex, pointIndex);
        return series.getDataLabel();
    }

    private ChartSeries getPointSeries(int seriesIndex, int pointIndex) throws CellException
    {
        return model.getDataPointAPI(seriesIndex, pointIndex);
    }

    private AxisSet getAxisSet()
    {
        return model.getLegendAPI();
    }

    private Plot getPlot()
    {
        return model.getPlotAPI();
    }

    /**
     * Scale of an axis addressed by type and index. The indexed scale getters and setters above
     * all resolve their scale here.
     */
    private AxisModel getAxisModel(short axisType, int seriesAxisIndex) throws CellException
    {
        AxisOwner axis = getChartAxis(axisType, seriesAxisIndex);
        return axis.getScale();
    }

    /**
     * The selection info comes from getChartView, so a view is created on demand when none was
     * set. Every selection-based lookup starts here.
     */
    private ChartSelection getChartSelection()
    {
        ChartView view = getChartView();
        return view.getSelectionInfo();
    }

    private Series getSeriesAt(int seriesIndex) throws CellException
    {
        return model.getSeriesAPI(seriesIndex);
    }

    private Title getChartTitle()
    {
        return model.getTitleAPI();
    }

}
