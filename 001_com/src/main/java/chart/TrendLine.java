/*
 * Keeps one trend line for a series: its settings, its legend text and a cached set of plot points
 * computed only when asked for. Each setter checks its input, stores the value only when it
 * differs, and calls updateTrendLine, which can mark the points dirty, rebuild the automatic name
 * and notify the series. getPlotValues rebuilds dirty points: type 4 takes windowed averages, and
 * the other types fit a least-squares curve in the chart's shared work matrices, then evaluate it
 * on an evenly spaced x grid widened by the forecasts. The matrices belong to the chart, so their
 * slots are reused and swapped between steps, and each step depends on what the previous one left
 * there.
 */
package chart;

import app.numeric.NumericUtils;
import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.PaintContext;
import com.mirafen.util.TextSink;

public class TrendLine extends ChartObject
{
	public int				m_iOrder;
	public int				m_iPeriod;
	public short			m_sType;
	public double			m_dForecastBackward;
	public double			m_dForecastForward;
	/**
	 * NaN marks an automatic intercept; setDefaults starts it as NaN, and getIntercept reports it
	 * as 0.0.
	 */
	public double			m_dIntercept;
	public boolean			m_bDisplayRSquared;
	public boolean			m_bDisplayEquation;
	public AbstractLegendItem		m_legendItem;
	
	/**
	 * When true, updateName rebuilds legendBuffer from the type and the series name; when false,
	 * the text from setName is kept.
	 */
	private boolean			autoText;
	private Series			series;
	private CharBuffer		legendBuffer;

	//
	//	runtime
	//
	
	private PlotValues		plotValues;
	/**
	 * Set by markDirty and cleared by getPlotValues once plotValues has been rebuilt.
	 */
	private boolean 		dirty;
	/**
	 * Range of the x values that fillDataMatrix found; on a value-scale axis buildXPowers reads
	 * them, so fillDataMatrix must run first.
	 */
	private double 			xMin, xMax;
	
	TrendLine(Series series) 
	{
		this.series		= series;
		m_legendItem	= new LegendItemImpl(this);
		legendBuffer	= new CharBuffer();
	}
	
	/**
	 * Passes only to super; sharedCopy fills in the fields afterwards.
	 */
	protected TrendLine(TrendLine that, CopyContext clone) 
	{	
		super(that, clone);
	}
	
	@Override
	public CloneableNode sharedNewInstance(CopyContext clone) 
	{
		return new TrendLine(this, clone);
	}
	
    @Override
    public void sharedCopy(BufferKey val, CopyContext clone) 
    {
        TrendLine that	= (TrendLine) val;
        
        legendBuffer			= (CharBuffer) 				ChartValidator.clone(that.legendBuffer, clone);
        m_legendItem			= (LegendItemImpl) 			ChartValidator.clone(that.m_legendItem, clone);
        
        autoText				= that.autoText;
        m_bDisplayEquation		= that.m_bDisplayEquation;
        m_bDisplayRSquared		= that.m_bDisplayRSquared;
        m_dIntercept			= that.m_dIntercept;
        m_dForecastBackward		= that.m_dForecastBackward;
        m_dForecastForward		= that.m_dForecastForward;
        m_iPeriod				= that.m_iPeriod;
        m_iOrder				= that.m_iOrder;
        m_sType					= that.m_sType;
        
        super.sharedCopy(val, clone);   
        
        // The series is mapped to its destination copy rather than shared, so the copy belongs to
        // the copied series.
        series					= (Series)					ChartValidator.getDstCopy(that.series, clone);
        
       	// plotValues and the x range are not copied, so the copy computes its own points on first
       	// request.
       	markDirty();
    }

	@Override
	public void delete()
	{
		// Removes the line at its current position in the series' trend line array.
		series.removeTrendLineNoCheck(getIndex());
	}
	
	public int getAutoLineWidth()
	{
		return 30;
	}
	
	public int getAutoPaletteIndex()
	{
		return 0;
	}
	
	public double getForecastBackward()
	{
		return m_dForecastBackward;
	}

	public double getForecastForward()
	{
		return m_dForecastForward;
	}

	public int getIndex()
	{
		return series.getTrendLineArray().find(this);
	}

	public double getIntercept()
	{
		return isAutoIntercept() ? 0.0 : m_dIntercept;
	}

	public String getName()
	{
		return legendBuffer.toString();
	}

	public int getOrder()
	{
		return m_iOrder;
	}

	public int getPeriod()
	{
		return m_iPeriod;
	}

	public int getSeriesIndex()
	{
		return series.getIndex();
	}

	public short getType()
	{
		return m_sType;
	}

	public boolean isAutoIntercept()
	{
		return Double.isNaN(m_dIntercept);
	}
	
	public boolean isAutoText()
	{
		return autoText;
	}

	@Override
	public boolean isDefaultFormat()
	{
		return m_line.isAuto();
	}
	
	public boolean isDisplayEquation()
	{
		return m_bDisplayEquation;
	}

	public boolean isDisplayRSquared()
	{
		return m_bDisplayRSquared;
	}

	public TextSink getLegendBuffer(TextSink val)
	{
		val.init(legendBuffer);
		return val;
	}

	public void setDisplayEquation(boolean val)
	{
		if (m_bDisplayEquation != val) {
			m_bDisplayEquation = val;
			// Display flags don't move any point, so only the series is notified.
			updateTrendLine(false, false, false);
		}
	}

	public void setDisplayRSquared(boolean val)
	{
		if (m_bDisplayRSquared != val) {
			m_bDisplayRSquared = val;
			updateTrendLine(false, false, false);
		}
	}

	public void setForecastBackward(double val) throws CellException
	{
		if (!ChartValidator.checkTrendLineForecast(val)) {
			throwBadArgument();
		}
		
		if (m_dForecastBackward != val) {
			m_dForecastBackward = val;
			// A forecast widens the x grid, so the points are marked dirty and update=true is
			// passed on.
			updateTrendLine(true, true, false);
		}
	}
	
	public void setForecastForward(double val) throws CellException
	{
		if (!ChartValidator.checkTrendLineForecast(val)) {
			throwBadArgument();
		}
		
		if (m_dForecastForward != val) {
			m_dForecastForward = val;
			updateTrendLine(true, true, false);
		}
	}

	public void setIntercept(double val, boolean auto, boolean forceUpdate)
	{
		if (auto) {
			val = Double.NaN;
		}

		// When auto is set, val is NaN and NaN != NaN holds, so this branch runs on every call,
		// even if the intercept was already automatic.
		if (m_dIntercept != val) {
			m_dIntercept = val;
			if (forceUpdate) {
				updateTrendLine(false, true, false);
			}
		}
	}

	public void setOrder(int val) throws CellException
	{
		if (!ChartValidator.checkTrendLineOrder(val)) {
			throwBadArgument();
		}
		
		if (m_iOrder != val)
		{
			m_iOrder = val;
			updateTrendLine(false, true, false);
		}
	}

	public void setPeriod(int val) throws CellException
	{
		// The period must be at least 2 and below the point count; with 5 points, only 2 to 4
		// pass.
		if (val < 2 || val >= series.getDataPointCount()) {
			throwBadArgument();
		}
		
		if (m_iPeriod != val) {
			m_iPeriod = val;
			// The automatic name for type 4 includes the period, so the name is rebuilt too.
			updateTrendLine(false, true, true);
		}
	}

	public void setName(String val, boolean auto, boolean forceUpdate)
	{
		autoText = auto;
		// An automatic name keeps the old buffer until updateName runs, which happens here only
		// with forceUpdate.
		if (!auto) {
			legendBuffer.init(val);
		}
		if (forceUpdate) {
			updateTrendLine(false, false, true);
		}
	}

	public void setType(short val) throws CellException
	{
		if (!ChartValidator.checkTrendLineType(val)) {
			throwBadArgument();
		}
		
		if (m_sType != val) {
			m_sType = val;
			updateTrendLine(false, true, true);
		}
	}
	
	public boolean usesMultipleXValues()
	{
		// Types 0 to 3 answer true; -1, 4 and any other value answer false.
		switch (m_sType)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			return true;			
		default:
			return false;
		}
	}

	//
	//	package level
	//

	boolean isRegression()
	{
		return m_sType != 4;
	}
	
	boolean isTypeZero() 
	{
		return m_sType == 0;
	}
	
	void paintLegend(PaintContext sj)
	{
		m_legendItem.paint(sj);
	}
	
	void layoutLegend()
	{
		m_legendItem.layout();
	}
	
	void resetLegend()
	{
		m_legendItem.reset();
	}
	
	//
	//	shortcuts
	//
	
	@Override
	final Chart getChart()
	{
		return series.getParentChart();
	}
	
	final CellValueArray[] getMatrices()
	{
		return getChart().getWorkMatrices();
	}
	
	final AxisSet getScaleInfo()
	{
		return series.getAxisSet();
	}
	
	final Plot getPlot()
	{
		return series.getPlot();
	}

	/**
	 * Type 4 ignores both forecasts and reports 0.0.
	 */
	double getForecast(boolean forward)
	{
		if (isRegression()) {
			return forward ? m_dForecastForward : m_dForecastBackward; 
		}
		else {
			return 0.0;
		}
	}
	
	@Override
	void initFormat(Format val)
	{
		super.initFormat(val);
		// Palette index 0 and width 30 come from the two getters above.
		val.lineFormat.setPaletteAndWeight(getAutoPaletteIndex(), getAutoLineWidth());
	}

	@Override
	void setDefaults()
	{
		m_line.setAuto(false);
		m_legendItem.initDefaults();

		m_bDisplayRSquared 		= false;
		m_bDisplayEquation 		= false;
		m_dIntercept				= Double.NaN;		
		m_dForecastForward		= 0;
		m_dForecastBackward		= 0;
		m_iPeriod					= 2;
		m_iOrder					= 2;
		// -1 selects fitAutoType in getPlotValues.
		m_sType						= -1;
		autoText				= true;
		
		// markDirty runs before updateName, so the name is built from the defaults just set.
		markDirty();
		updateName();
	}
	
	public void init(Series series)
	{
		m_line.init(series.m_backDrop.m_line);	
	}
	
	@Override
	void invalidate()
	{
		updateTrendLine(false, false, false);
	}

	/**
	 * update is passed through to the series, markDirty drops the cached points and tells the
	 * series its trend lines are invalid, and updateName rebuilds the automatic text.
	 */
	void updateTrendLine(boolean update, boolean markDirty, boolean updateName)
	{
		if (markDirty)
		{
			markDirty();
			series.invalidateTrendLines();
		}
		if (updateName)
		{
			updateName();
		}
		series.notifyTrendLineChanged(update);
	}

	void markDirty()
	{
		dirty = true;
	}
	
	void refreshLegend()
	{
		m_legendItem.refresh();
	}
	
	void updateAndMarkDirty()
	{
		updateName();
		markDirty();
	}

	void updateName()
	{
		if (autoText)
		{
			Chart source = getChart();
			String sourceName = series.getName();

			String msg;
			
			// Type 4 uses a message built from the period and the series name; the other types use
			// a message built from a second id chosen by type and the series name.
			if (m_sType == 4)
			{
				msg = source.getMessage(1073741860, String.valueOf(m_iPeriod), sourceName);
			}
			else
			{
				// A type outside -1 to 3 leaves the id at 0.
				int msgId = 0;

				switch (m_sType)
				{
				case -1:
					msgId = 1073741855;
					break;
				case 0:
					msgId = 1073741856;
					break;
				case 1:
					msgId = 1073741857;
					break;
				case 2:
					msgId = 1073741858;
					break;
				case 3:
					msgId = 1073741859;
					break;
				}
				
				msg = source.getMessage(1073741830, msgId, sourceName);
			}

			legendBuffer.init(msg);
		}		
	}

	/**
	 * seriesIndex scales how densely the fitted curve is sampled: buildXPowers makes (pointCount -
	 * 1) * seriesIndex + 1 rows, so 5 points give 5 rows at 1 and 13 rows at 3.
	 */
	public PlotValues getPlotValues(int seriesIndex)
	{
		if (dirty)
		{			
			if (m_sType == 4)
			{
				computeMovingAverage();
			}
			else
			{		
				Array set = series.getTrendLineDataPoints();

				// A fit needs at least two points; fewer gives null, which draws nothing.
				if (set.getSize() > 1)
				{
					switch (m_sType)
					{
						case -1:
							fitAutoType(set);
							break;

						case 0:
							fitType0(set, seriesIndex);
							break;

						case 1:
							fitType1(set, seriesIndex);
							break;	

						case 2:
							fitType2(set, seriesIndex);
							break;					
							
						case 3:
							fitType3(set, seriesIndex);
							break;
					}
				}
				else
				{
					//	display nothing
							
					plotValues = null;
				}
			}
			dirty = false;
		}
		return plotValues;
	}	
	
	/**
	 * On a time or value axis of a chart using scale types, the points are copied into the chart's
	 * shared work array and sorted there, so the result holds only until that array is used again;
	 * otherwise the series array is returned in stored order.
	 */
	private Array getSortedDataPoints()
	{
		Axis xAxis = getPlot().getXAxisImpl(0);
		
		if (getChart().usesScaleType() && (xAxis.isTimeScale() || xAxis.isValueScale()))
		{
			Array val = getChart().getWorkArray();
			
			int size = series.getDataPointCount();
			val.setSize(size, false);
		
			for (int i = 0; i < size; i ++)
			{
				val.setObject(i, series.getDataPointImpl(i));
			}
			
			val.sort();

			return val;
		}
		else
		{
			return series.getDataPointArray();
		}
	}
	
	private void computeMovingAverage()
	{
		Array sorted = getSortedDataPoints();
		
		int seriesCount 		= sorted.getSize();
		// Each average needs period points, so the first period - 1 points give none; 6 points
		// with period 3 give 4 averages.
		int dataPointsLost 		= m_iPeriod - 1;
		int newSeriesCount		= seriesCount - dataPointsLost;
		
		if (newSeriesCount > 1)
		{
			AxisModel 	axisModel 		= getPlot().getXAxisImpl(0).m_scale;			
			CellValueArray[] 	matrices 		= getMatrices();
			CellValueArray 		data 			= matrices[0];
			CellValueArray 		averages 		= matrices[1];
			// Matrix 0 receives the averages, matrix 1 the x position of each average, and matrix
			// 2 a copy of every y value, so the oldest value can be taken back out of the running
			// sum.
			CellValueArray 		allSeriesPoints = matrices[2];

			int 		j, dataPointIndex;
			double 		dataPoint, xValue, avg;
			double 		currentSum 		= 0;
			boolean 	nanPresent 		= false;		
			int			dataIndex 		= 0;
			int			pointCount 		= 0;

			data.setSize(newSeriesCount, 1);
			averages.setSize(newSeriesCount, 1);
			allSeriesPoints.setSize(seriesCount, 1);

			boolean valueScale = getPlot().getXAxisImpl(0).isValueScale();

			for (j = 0; j < seriesCount; j ++)
			{
				ChartSeries point = (ChartSeries) sorted.getObject(j);

				dataPoint = point.getRawYValue();

				// Points not used for the trend line are stored as NaN and left out of both the
				// sum and the count, so each average divides by the points that took part.
				if (point.useForTrendLine()) {
					pointCount ++;
					currentSum += dataPoint;
				}
				else {
					dataPoint = Double.NaN;
				}

				allSeriesPoints.getValue(j, 0).setValue(dataPoint);

				// Output starts once j reaches period - 1; a window where no point took part gives
				// NaN and sets nanPresent.
				if (j >= dataPointsLost) {
					if (pointCount > 0) {
						avg = currentSum / pointCount;
					}
					else {
						avg = Double.NaN;
						nanPresent = true;
					}

					// On a value axis x is the point's secondary sort key; otherwise it is the
					// label position that the axis model maps the point's index to.
					if (valueScale) {
						xValue = point.getSortKeySecondary();
					}
					else {
						xValue = axisModel.mapLabelIndex(point.getIndex());
					}

					data.getValue(dataIndex, 0).setValue(avg);
					averages.getValue(dataIndex, 0).setValue(xValue);

					dataPointIndex = dataIndex;
					dataIndex ++;

					// drop the oldest point from the running window
					dataPoint = allSeriesPoints.getValue(dataPointIndex, 0).getNumber();
					// The output slot dataIndex equals j - (period - 1), the oldest point in the
					// window; with period 3, j = 2 averages points 0 to 2 and then removes point
					// 0.
					if (!Double.isNaN(dataPoint)) {
						pointCount --;
						currentSum -= dataPoint;
					}
				}
			}
			
			// With NaN averages present, buildPlotValues skips those points instead of plotting
			// them as 0.
			buildPlotValues(data, averages, nanPresent);
		}
		else
		{
			plotValues = null;
		}
	}

	private void fitAutoType(Array originalSet)
	{
		CellValueArray[]	matrices 			= getMatrices();
		
		// Matrix 0 gets the y values and matrix 1 the x values, both taken from the trend line's
		// data points.
		fillDataMatrix(originalSet, matrices[0], matrices[1], true);
		// Takes a fixed intercept off each y and stores the intercept flag in matrix 3 for
		// evaluateFit.
		applyIntercept(matrices, true, true);
		
		Array set					= getSortedDataPoints();
		// Builds the evaluation grid in matrix 2 at the data density (seriesIndex 1).
		buildXPowers(set, matrices[2], originalSet.getSize(), 1, false, false, true);
			
		// Once evaluateFit succeeds, matrix 0 holds the fitted y for each grid row.
		if (evaluateFit(matrices, 4, false))
		{
			// Adds the fixed intercept back onto the fitted values.
			applyIntercept(matrices, false, true);
			// Rebuilds matrix 1 as the plotted x positions; on a plain category axis with 5 points
			// the fit is sampled at 1 to 5 and drawn at 0 to 4.
			buildXPowers(set, matrices[1], originalSet.getSize(), 1, false, true, true);
			buildPlotValues(matrices[0], matrices[1], false);
		}
		else
		{
			plotValues = null;
		}
	}

	private void fitType0(Array originalSet, int seriesIndex)
	{			
		CellValueArray[] matrices 			= getMatrices();

		// The x values here are never tick positions, so a time axis is treated as a category axis
		// unless it is a value scale.
		fillDataMatrix(originalSet, matrices[0], matrices[1], false);
		applyIntercept(matrices, true, true);
		Array set				= getSortedDataPoints();	
		// With type 0, both matrices get min(order, points - 1) power columns; order 3 with 3
		// points gives x and x².
		buildXPowers(set, matrices[2], originalSet.getSize(), seriesIndex, false, false, false);
		
		if (evaluateFit(matrices, 4, false))
		{
			applyIntercept(matrices, false, true);
			// Only column 0, x to the first power, is read by buildPlotValues.
			buildXPowers(set, matrices[1], originalSet.getSize(), seriesIndex, false, true, false);
			buildPlotValues(matrices[0], matrices[1], false);
		}
		else
		{
			plotValues = null;
		}
	}
	
	private void fitType1(Array originalSet, int seriesIndex)
	{
		CellValueArray[] matrices 			= getMatrices();

		fillDataMatrix(originalSet, matrices[0], matrices[1], true);
		// A multiplicative intercept: y is divided by a fixed intercept, and a zero or negative
		// intercept counts as automatic.
		applyIntercept(matrices, true, false);
		Array set				= getSortedDataPoints();	
		buildXPowers(set, matrices[2], originalSet.getSize(), seriesIndex, false, false, true);

		// With inverseX, the solve works on ln y and the curve is evaluated as b times m to the
		// power x.
		if (evaluateFit(matrices, 4, true))
		{
			applyIntercept(matrices, false, false);
			buildXPowers(set, matrices[1], originalSet.getSize(), seriesIndex, false, true, true);
			buildPlotValues(matrices[0], matrices[1], false);
		}
		else
		{
			plotValues = null;
		}
	}
	
	private void fitType2(Array originalSet, int seriesIndex)
	{
		CellValueArray[] matrices 			= getMatrices();
		
		fillDataMatrix(originalSet, matrices[0], matrices[1], true);
		// The fit uses ln x, so it gives y = a·ln x + b; x values of zero or below give a
		// logarithm that is not finite.
		logColumn(matrices[1]);
		Array set				= getSortedDataPoints();	
		// forceAtLeast1 keeps the grid's start above zero in the case buildXPowers tests for,
		// before the logarithm of the grid is taken.
		buildXPowers(set, matrices[2], originalSet.getSize(), seriesIndex, true, false, true);
		logColumn(matrices[2]);

		// With 3 as matrixCount, the fit always keeps its constant term.
		if (evaluateFit(matrices, 3, false))
		{
			buildXPowers(set, matrices[1], originalSet.getSize(), seriesIndex, false, true, true);
			buildPlotValues(matrices[0], matrices[1], false);
		}
		else
		{
			plotValues = null;
		}
	}
	
	private void fitType3(Array originalSet, int seriesIndex)
	{
		CellValueArray[] matrices 			= getMatrices();
		
		fillDataMatrix(originalSet, matrices[0], matrices[1], true);
		logColumn(matrices[1]);
		Array set				= getSortedDataPoints();	
		buildXPowers(set, matrices[2], originalSet.getSize(), seriesIndex, true, false, true);
		logColumn(matrices[2]);

		// ln x combined with the product form gives b times m to the power ln x.
		if (evaluateFit(matrices, 3, true))
		{
			buildXPowers(set, matrices[1], originalSet.getSize(), seriesIndex, false, true, true);
			buildPlotValues(matrices[0], matrices[1], false);
		} 
		else
		{
			plotValues = null;
		}		
	}

	private void buildPlotValues(CellValueArray data, CellValueArray averages, boolean checkNaN)
	{
		if (plotValues == null)
		{
			plotValues = new PlotValues(2);
		}

		int rows = data.getRowCount();
		
		// NaN rows are left out here, while the other branch keeps every row and plots NaN as 0.
		if (checkNaN)
		{
			plotValues.reset(0, true, false);
			
			for (int i = 0; i < rows; i ++)
			{
				double xValue = averages.getValue(i, 0).getNumber();
				double yValue = data.getValue(i, 0).getNumber();

				if (!Double.isNaN(yValue)) {
					plotValues.addPoint(xValue, yValue);
				}
			}
		}
		else
		{			
			plotValues.reset(rows, true, true);			

			for (int i = 0; i < rows; i ++)
			{
				DataPoint dp = plotValues.getValue(i);
				
				double xValue = averages.getValue(i, 0).getNumber();
				if (Double.isNaN(xValue)) {
					xValue = 0;
				}
				double yValue = data.getValue(i, 0).getNumber();
				if (Double.isNaN(yValue)) {
					yValue = 0;
				}

				dp.setX(xValue);
				dp.setY(yValue);
			}
		}
	}

	/**
	 * Fills xPowers with rowCount evenly spaced x values from minX to maxX, one power per column.
	 */
	private void buildXPowers(Array set, CellValueArray xPowers, int dataPointCount, int seriesIndex, boolean forceAtLeast1, boolean useDataPointsCount, boolean useTimeScale)
	{
		Axis xAxis = getPlot().getXAxisImpl(0);
		AxisModel axisModel = xAxis.m_scale;
		boolean isValueScale = xAxis.isValueScale();
		boolean isTimeScale = xAxis.isTimeScale();
		
		double minX;
		double maxX;
		int seriesCount = series.getDataPointCount();
		ChartSeries firstSeries;
		ChartSeries lastSeries;
		
		// A value axis uses the range that fillDataMatrix stored.
		if (isValueScale)
		{
			minX = xMin;
			maxX = xMax;
		}
		else if (useDataPointsCount)
		{
			if (isTimeScale)
			{
				firstSeries = (ChartSeries) set.getObject(0);
				lastSeries = (ChartSeries) set.getObject(set.getSize() - 1);

				minX = axisModel.mapLabelIndex(firstSeries.getIndex());
				maxX = axisModel.mapLabelIndex(lastSeries.getIndex());
			}
			else
			{
				minX = 0;
				maxX = seriesCount - 1;
			}
		}
		else if (!useTimeScale || !isTimeScale)
		{
			minX = 1;
			maxX = seriesCount;
		}
		else
		{
			firstSeries = (ChartSeries) set.getObject(0);
			lastSeries = (ChartSeries) set.getObject(set.getSize() - 1);

			minX = axisModel.getTickPosition(firstSeries.getIndex());
			maxX = axisModel.getTickPosition(lastSeries.getIndex());
		}
		
		// pointCount is an int, so adding a double forecast truncates: 5 points plus a 1.5
		// forecast give 6, while minX or maxX moves by the full 1.5.
		int pointCount = seriesCount;
		
		if (isRegression())
		{
			if (m_dForecastBackward != 0.0)
			{
				double forecastTotal = Math.min(axisModel.getDefaultMax(), m_dForecastBackward);
				pointCount		+= forecastTotal;
				minX 			-= forecastTotal;
			}
			if (m_dForecastForward	!= 0.0)
			{
				double forecastTotal = Math.min(axisModel.getDefaultMin(), m_dForecastForward);
				pointCount += forecastTotal;
				maxX += forecastTotal;
			}
			
			// Moves a grid that would start at zero or below up to 0.5 when a backward forecast is
			// set and the axis model type is 2.
			if (forceAtLeast1 && minX <= 0 && m_dForecastBackward != 0.0 && axisModel.getType() == 2)
			{
				minX = 0.5;
			}
		}
				
		// With one row the step below would divide by zero, so a grid needs pointCount of at least
		// 2.
		int rowCount = (pointCount - 1) * seriesIndex + 1;
		// Must match the column count used in fillDataMatrix so the coefficients line up with the
		// powers.
		int xPowerCount = isTypeZero() ? NumericUtils.min(m_iOrder, dataPointCount - 1) : 1;		
		
		xPowers.setSize(rowCount, xPowerCount);

		double rc = maxX - minX;
		double delta = rc / (rowCount - 1);

		for (int i = 0; i < rowCount; i ++)
		{
			double xValue = minX + (i * delta);
			
			for (int j = 0; j < xPowerCount; j ++)
			{
				xPowers.getValue(i, j).setValue(Math.pow(xValue, j + 1));
			}
		}
	}

	/**
	 * Fills column 0 of data with raw y values and each row of xPowers with x, x², and so on, one
	 * power per predictor.
	 */
	private void fillDataMatrix(Array sorted, CellValueArray data, CellValueArray xPowers, boolean useTimeScale)
	{
		Axis 			xAxis 			= getPlot().getXAxisImpl(0);
		AxisModel 		axisModel 		= xAxis.m_scale;
		boolean 		isValueScale 	= xAxis.isValueScale();
		boolean 		isTimeScale 	= xAxis.isTimeScale();
		
		int dataSize = sorted.getSize();				
		// Capping at size - 1 keeps the columns below the row count; 3 points with order 4 give 2
		// columns.
		int numberOfPredictors = isTypeZero() ? NumericUtils.min(m_iOrder, dataSize - 1) : 1;

		data.setSize(dataSize, 1);
		xPowers.setSize(dataSize, numberOfPredictors);
		
		// Reset before each fill so the range reflects only these points.
		xMin = Double.POSITIVE_INFINITY;
		xMax = Double.NEGATIVE_INFINITY;
				
        for (int i = 0; i < dataSize; i++)
        {
        	ChartSeries seriesAt = (ChartSeries)sorted.getObject(i);

            double yValue = seriesAt.getRawYValue();
            double xValue;

        	data.getValue(i, 0).setValue(yValue);

			if (isValueScale)
			{
				xValue = seriesAt.getSortKeySecondary();
			}
			else if (!useTimeScale || !isTimeScale)
			{
				// Positions are 1-based, so the logarithm of the first x is defined.
				xValue = seriesAt.getIndex() + 1;
			}
			else
			{
				xValue = axisModel.getTickPosition(seriesAt.getIndex());
			}
	  	
			for (int j = 0; j < numberOfPredictors; j++)
			{
				xPowers.getValue(i, j).setValue(Math.pow(xValue, j + 1));
			}
			
			xMin = Math.min(xMin, xValue);
			xMax = Math.max(xMax, xValue);
        }            
	}

	/**
	 * bInverse takes the intercept off before the fit and otherwise puts it back; bLinear chooses
	 * subtract/add or divide/multiply.
	 */
	private void applyIntercept(CellValueArray[] matrices, boolean bInverse, boolean bLinear)
	{
		CellValueArray data;

		boolean bAutoIntercept = isAutoIntercept();
		if (!bLinear && m_dIntercept <= 0.0)
		{
			bAutoIntercept = true;
		}
		// Only the inverse pass stores the flag; evaluateFit reads it from matrix 3 to decide
		// whether the fit gets a constant column.
		if (bInverse)
		{
			matrices[3].setSize(1, 1);
			matrices[3].getValue(0, 0).setValue(bAutoIntercept);
		}
		
		// A fixed intercept of 0 leaves the data unchanged but still drops the constant column, so
		// the line passes through the origin.
		if (!bAutoIntercept && m_dIntercept != 0.0)
		{
			data = matrices[0];
			
			int rowCount = data.getRowCount();
			
			for (int i = 0; i < rowCount; i ++)
			{
				CellValue cell 	= data.getValue(i, 0);
				double val		= cell.getNumber();
				double result;
				
				// Worked example: with intercept 2, y = 5 is fitted as 3 and the fitted value has
				// 2 added back.
				if (bLinear)
				{
					if (bInverse)
					{
						result = val - m_dIntercept;
					}
					else
					{
						result = val + m_dIntercept;					
					}				
				}
				else
				{
					if (bInverse)
					{
						result = val / m_dIntercept;
					}
					else
					{
						result = val * m_dIntercept;
					}
				}
				
				cell.setValue(result);
			}
		}
	}
	
	/**
	 * Replaces each value in column 0 with its natural logarithm, in place.
	 */
	private void logColumn(CellValueArray series)
	{
		int rowCount = series.getRowCount();
			
		for (int i = 0; i < rowCount; i ++)
		{
			CellValue cell = series.getValue(i, 0);
			
			cell.setValue(Math.log(cell.getNumber()));
		}
	}

	/**
	 * Solves for the coefficients, then evaluates the curve on each grid row of matrix 2, leaving
	 * the results as a one-column matrix in slot 0.
	 */
	private boolean evaluateFit(CellValueArray[] matrices, int matrixCount, boolean inverseX)
	{
		CellValueArray data 		= matrices[0];
		CellValueArray xPowers 		= matrices[1];
		CellValueArray coefficients = matrices[2];
		CellValueArray intercept 	= matrices[3];
				
		// With 4 as matrixCount the intercept flag decides; with any other count a constant term
		// is always fitted.
		if (!solveLeastSquares(matrices, matrixCount != 4 || intercept.getValue(0, 0).m_nNumber != 0, inverseX))
		{
			return false;
		}
		
			//	swap only the first two of the shared matrices
			
		matrices[0] = xPowers;
		matrices[1] = data;
			
		// After the solve, data holds the coefficients in row 0, with the constant last, and the
		// matrix named coefficients holds the grid.
		int numberOfDataPoints = coefficients.getRowCount();
		int numberOfPredictors = data.getColCount() - 1;							
		
		xPowers.setSize(numberOfDataPoints, 1);
			
		CellValue[] dataRow = data.getRow(0);
			
		for (int i = 0; i < numberOfDataPoints; i ++)
		{
			double result = 0;
			
			if (inverseX)
			{
				result = 1;
				
				for (int j = 0; j < numberOfPredictors; j ++)
				{
					// The solve reversed every coefficient but the constant, so this index pairs
					// grid column j, which is x to the j + 1, with its own coefficient; with 2
					// predictors the row is [c2, c1, b].
					int reverseIndex = numberOfPredictors - (j + 1);
					result *= Math.pow(dataRow[reverseIndex].m_nNumber, coefficients.getValue(i, j).m_nNumber);
				}	
				
				result *= dataRow[numberOfPredictors].m_nNumber;
			}
			else
			{
				for (int j = 0; j < numberOfPredictors; j ++)
				{
					int reverseIndex = numberOfPredictors - (j + 1);
					result += dataRow[reverseIndex].m_nNumber * coefficients.getValue(i, j).m_nNumber;
				}

				result += dataRow[numberOfPredictors].m_nNumber;			
			}
		
			xPowers.getValue(i, 0).setValue(result);
		}			
		return true;
	}

	/**
	 * Returns false when a log-space y is not positive or the decomposition fails; on success m
	 * holds a single row of coefficients.
	 */
	private boolean solveLeastSquares(CellValueArray[] matrices, boolean bIntercept, boolean bLog)
	{
		CellValueArray m = matrices[0];
		CellValueArray x = matrices[1];

		int rows = m.getRowCount();
		int size = m.getColCount();

		int actualRows = rows;
		// One column per data value; 6 rows of one column give 6.
		int actualCols = size * rows;	    

	    m.setSize(3, actualCols);

		CellValue[] row0 = m.getRow(0);
		
	    for (int i = 0; i < actualRows; i ++)
	    {
	    	row0[i * size].copy(m.getValue(i, 0));
	    }
		
		CellValue[] m0 = m.m_rows[0];
		CellValue[] m2 = m.m_rows[2];
		
	    for (int i = actualCols; i-- > 0; )
	    {
			m2[i].copy(m0[i]);
		}

	    // Column count of x, raised by one when a constant column of ones is appended.
	    int angry = x.getColCount();
		x.getRowCount();

	    int xRows = actualRows * size;
		
	    if (bIntercept)
	    {	
	    	x.setSize(xRows, angry + 1);
	    	
	    	for (int i = 0; i < xRows; i ++)
		    {
		    	x.getValue(i, angry).setValue(1);
			}
	    	
		    angry ++;
	    }

	    // The rows of x are copied to start this many rows further down.
	    int startRow = xRows + angry + 2;
	    int endRow = startRow + xRows;

		x.setSize(endRow, angry);
		x.setSize(xRows, angry);

		for (int i = 0; i < xRows; i ++)
	    {
			CellValue xVal = m.getValue(2, i);
			
			if (bLog)
			{
				// A y of zero or below cannot be logged, so the fit fails and the trend line draws
				// nothing; an exponential line over a series containing 0 gives no line.
				if (xVal.m_nNumber > 0)
				{
					xVal.m_nNumber = Math.log(xVal.m_nNumber);
				}
				else
				{
					return false;
				}
			}
				
			CellValue[] mi 				= x.getRow(i);
			CellValue[] mEndRowIndex 	= x.getRow(i + startRow);
		
			for (int j = 0; j < angry; j ++)
			{
				mEndRowIndex[j].copy(mi[j]);
			}
		}
		
		// A nonzero result from svd is treated as failure.
		if (NumericUtils.svd(x) != 0)
		{
			return false;
		}
		
		// Row xRows is the row that localEfficiency works on.
		localEfficiency(x, xRows, angry);
		
		NumericUtils.svbksub(x, m);				
		
		// Without a fitted constant, a slot set to 0 is appended so evaluateFit always finds a
		// constant last; in log space it becomes exp(0) = 1, a neutral factor.
		if (!bIntercept)
		{
			angry ++;
		}

		m.setSize(1, angry);
		
		if (!bIntercept)
		{				
			m.getValue(0, angry - 1).setValue(0);
		}

		CellValue[] x0 = m.getRow(0);
		
		// Reverses every coefficient except the last; evaluateFit's reverse index depends on this
		// order.
		for (int i = 0, j = angry - 2; i < j; i ++, j--)
		{
			CellValue temp = x0[j];
			x0[j] = x0[i];
			x0[i] = temp;
		}

		// Coefficients found from logarithms are turned back with exp, so the product form
		// multiplies by them directly.
		if (bLog)
		{
			for (int i = 0; i < angry; i ++)
			{
				CellValue cell = m.getValue(0, i);
				cell.m_nNumber = Math.exp(cell.m_nNumber);
			}
		}			
		return true;
	}


	// zeroes the values in the given row that are negligible relative to its largest magnitude
	void localEfficiency(CellValueArray matrix, int rows, int cols)
	{
	   int    i,j;
	   double a, max;
	   // Values smaller than 1e-12 times the row's largest magnitude are set to zero.
	   double SVDEPS = 1.0e-12;

	   for (max=0.0,j = 0; j < cols; j ++)
	     if ((a=Math.abs(matrix.getValue(rows,j).m_nNumber)) > max) max=a;      
	     
	   for (max = max * SVDEPS,j = 0; j < cols; j ++)     
	     if (Math.abs(matrix.getValue(rows,j).m_nNumber) < max) matrix.getValue(rows,j).m_nNumber = 0.0;
	}
}
