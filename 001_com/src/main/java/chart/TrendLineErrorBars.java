/*
 * Keeps, per series, one LineSeriesSelection for each trend line and one ErrorBarInfo for each
 * plottable error bar, converts their values to device pixels on the series' primary and secondary
 * scales, then paints or hit tests them. init must run first: it resizes both arrays to the
 * series' current counts, reuses existing entries and rebinds each entry to its source. drawAll
 * lays out only when a device context is given, so hit testing reuses the last laid-out pixels. X
 * values go through the primary scale and Y values through the secondary, with the coordinate pair
 * swapped when layoutInfo.m_bVertical is false.
 */
package chart;

import app.numeric.NumericUtils;
import com.mirafen.paint.DeviceContext;
import com.mirafen.util.Array;

abstract class TrendLineErrorBars
	extends SeriesInfo
{
	/**
	 * Null whenever the series has no trend lines; getExtraValue reports 0 then.
	 */
	private Array trendLines;
	/**
	 * Null when there is no plottable error bar; bound reports 0 then.
	 */
	private Array errorBars;


	TrendLineErrorBars(ChartPainter painter)
	{
		super(painter);
	}


	public int getLayoutIndexOfDataPointAtCategory(int category)
	{
		// Scans backward from the smaller of getSize() and category + 1, expecting X values to
		// drop as the index drops, and stops at the first X below category; example: category 3
		// with X values 0, 1, 1.5, 2.5 at indices 0 to 3 starts at index 3, sees 2.5 < 3 and
		// returns -1.
		int cIndex = NumericUtils.min(getSize(), category + 1);
		double value;
		while(cIndex-- > 0) {
			if((value = getPointInfo(cIndex).m_dataPoint.getPlotValue().getXValue()) == category) {
				return cIndex;
			} else if(value < category) {
				break;
			}
		}
		return -1;
	}


	@Override
	public void init(Series series)
	{
		super.init(series);

		int count = m_series.getTrendLineCount();
		if(count > 0) {
			if(trendLines == null) {
				trendLines = new Array(LineSeriesSelection.class);
			}
			// Entries below oldCount are kept; only slots beyond the previous size get new
			// selections, so growing from 2 to 4 creates entries 2 and 3.
			int oldCount = getExtraValue();
			if(oldCount != count) {
				trendLines.setSize(count, true);
				for(int i = oldCount; i < count; ++i) {
					trendLines.setObject(i, new LineSeriesSelection(this));
				}
			}
			// Each entry, new or reused, is rebound to the trend line at the same index.
			for(int i = 0; i < count; ++i) {
				clear(i).setSeriesFormat(m_series.getTrendLine(i));
			}
		} else if(trendLines != null) {
			trendLines.clear();
			trendLines = null;
		}

		Array neutralBars = m_series.getPlottableErrorBars();
		count = neutralBars.getSize();
		if(count > 0) {
			if(errorBars == null) {
				errorBars = new Array(ErrorBarInfo.class);
			}
			// Same grow-and-rebind pattern as for the trend lines above.
			int oldCount = bound();
			if(oldCount != count) {
				errorBars.setSize(count, true);
				for(int i = oldCount; i < count; ++i) {
					errorBars.setObject(i, new ErrorBarInfo(this));
				}
			}
			for(int i = 0; i < count; ++i) {
				getErrorBar(i).setErrorBar((ErrorBar)neutralBars.getObject(i));
			}
		} else if(errorBars != null) {
			errorBars.clear();
			errorBars = null;
		}
	}


	/**
	 * Trend lines and error bars are laid out on the series' scales when painted, then drawn; with a
	 * null dc they are hit tested as last laid out.
	 */
	@Override
	void drawAll(DeviceContext dc, ChartSelection selection)
	{
		if(dc != null) {
			layoutTrendLines(dc);
			layoutErrorBars(dc);
		}
		// Trend lines are painted before error bars, so error bars are drawn after them.
		paintTrendLines(dc, selection);
		paintErrorBars(dc, selection);
	}


	void paintErrorBars(DeviceContext dc,
						 ChartSelection selection)
	{
		// beginPaint and endPaint bracket the loop only when there is something to paint.
		if(isPaintable()) {
			int count = bound();
			if(count > 0) {
				beginPaint(dc);
				for(int i = 0; i < count; ++i) {
					getErrorBar(i).paint(dc, selection);
				}
				endPaint(dc);
			}
		}
	}


	void paintTrendLines(DeviceContext dc,
						  ChartSelection selection)
	{
		if(isPaintable()) {
			int count = getExtraValue();
			if(count > 0) {
				beginPaint(dc);
				for(int i = 0; i < count; ++i) {
					clear(i).paint(dc, selection);
				}
				endPaint(dc);
			}
		}
	}


	LayoutInfo getLayoutInfo()
	{
		return (LayoutInfo)getPlotInfo();
	}


	ErrorBarInfo getErrorBar(int i)
	{
		return (ErrorBarInfo)errorBars.getObject(i);
	}


	int bound()
	{
		return errorBars == null ? 0 : errorBars.getSize();
	}


	int toPixel(ValueAxis vAxis,
				 DataPoint dataPoint,
				 int pn)
	{
		// pn is not used here; the pixel comes only from the point's X value on the given axis.
		return vAxis.getPointOfValue(dataPoint.getXValue(), false);
	}


	ValueAxis getPrimaryScale()
	{
		return getLayoutInfo().getPrimaryScale(m_series);
	}


	ValueAxis getSecondaryScale()
	{
		return getLayoutInfo().getSecondaryScale(m_series);
	}


	LineSeriesSelection clear(int i)
	{
		return (LineSeriesSelection)trendLines.getObject(i);
	}


	int getExtraValue()
	{
		return trendLines == null ? 0 : trendLines.getSize();
	}


	void layoutErrorBars(DeviceContext dc)
	{
		if(isPaintable()) {
			int count = bound();
			if(count > 0) {
				LayoutInfo layoutInfo = getLayoutInfo();
				ValueAxis primaryScale = layoutInfo.getPrimaryScale(m_series);
				ValueAxis secondaryScale = layoutInfo.getSecondaryScale(m_series);
				// horizontal takes m_bVertical as it stands; when true the first coordinate of
				// each point is the primary-scale pixel, otherwise the pair is swapped.
				boolean horizontal = layoutInfo.m_bVertical;

				for(int i = 0; i < count; ++i) {
					ErrorBarInfo errorBar = getErrorBar(i);
					ErrorBar node = errorBar.source;

					boolean xDirection = node.isXDirection();
					boolean drawTeeTop = node.isTeeTop();
					// The tee size is halved in twips before conversion, so a 200-twip tee spans
					// 100 twips on each side of the bar end.
					int halfTeeSize = drawTeeTop ? dc.twips2DeviceX(node.getTeeTopSize() / 2) : 0;

					PlotValues plotValues = node.getPlotValues();
					int dataPointCount = plotValues.getValueCount();
					errorBar.setPointCount(dataPointCount);

					int primaryX;
					int primaryY;
					int secondaryX;
					int secondaryY;
					DataPoint dataPoint;
					for(int pn = 0; pn < dataPointCount; ++pn) {
						dataPoint = plotValues.getValue(pn);
						// primaryX is the point's X pixel and secondaryX its Y pixel; the point's
						// getExtraValue supplies the bar's end value.
						primaryX = toPixel(primaryScale, dataPoint, pn);
						secondaryX = secondaryScale.getPointOfValue(dataPoint.getYValue(), false);

						// X-direction bars end at the extra value's pixel on the primary scale
						// with the Y pixel fixed; Y-direction bars end on the secondary scale with
						// the X pixel fixed, and the tee is a perpendicular segment of twice
						// halfTeeSize centred on the bar end.
						if(xDirection) {
							secondaryY = primaryScale.getPointOfValue(dataPoint.getExtraValue(), false);
							if(horizontal) {
								errorBar.setBar(pn, primaryX, secondaryX, secondaryY, secondaryX);
								if(drawTeeTop) {
									errorBar.setTee(pn, secondaryY, secondaryX - halfTeeSize, secondaryY, secondaryX + halfTeeSize);
								}
							} else {
								errorBar.setBar(pn, secondaryX, primaryX, secondaryX, secondaryY);
								if(drawTeeTop) {
									errorBar.setTee(pn, secondaryX - halfTeeSize, secondaryY, secondaryX + halfTeeSize, secondaryY);
								}
							}
						} else {
							primaryY = secondaryScale.getPointOfValue(dataPoint.getExtraValue(), false);
							if(horizontal) {
								errorBar.setBar(pn, primaryX, secondaryX, primaryX, primaryY);
								if(drawTeeTop) {
									errorBar.setTee(pn, primaryX - halfTeeSize, primaryY, primaryX + halfTeeSize, primaryY);
								}
							} else {
								errorBar.setBar(pn, secondaryX, primaryX, primaryY, primaryX);
								if(drawTeeTop) {
									errorBar.setTee(pn, primaryY, primaryX - halfTeeSize, primaryY, primaryX + halfTeeSize);
								}
							}
						}
					}
				}
			}
		}
	}


	void layoutTrendLines(DeviceContext dc)
	{
		if(isPaintable()) {
			int count = getExtraValue();
			if(count > 0) {
				LayoutInfo layoutInfo = getLayoutInfo();
				ValueAxis primaryScale = layoutInfo.getPrimaryScale(m_series);
				ValueAxis secondaryScale = layoutInfo.getSecondaryScale(m_series);
				boolean horizontal = layoutInfo.m_bVertical;

				// Samples are bounded by 2 and 20 through NumericUtils.bound, and only trend lines
				// using multiple X values get more than one.
				int maxDataPoints = NumericUtils.bound(2, primaryScale.getNumTrendLinePoints(), 20);

				for(int i = 0; i < count; ++i) {
					LineSeriesSelection lineSelection = clear(i);
					TrendLine trendLine = lineSelection.seriesFormat;

					int pointCount = trendLine.usesMultipleXValues() ? maxDataPoints : 1;
					PlotValues plotValues = trendLine.getPlotValues(pointCount);
					if(plotValues != null) {
						int dataPointCount = plotValues.getValueCount();
						// n points give n - 1 segments: with 5 points, segment k joins point k to
						// point k + 1 for k from 0 to 3.
						lineSelection.setSegmentCount(dataPointCount - 1, pointCount);

						DataPoint dataPoint;
						int prevX = 0;
						int prevY = 0;
						int x;
						int y;
						for(int pn = 0; pn < dataPointCount; ++pn) {
							dataPoint = plotValues.getValue(pn);
							x = primaryScale.getPointOfValue(dataPoint.getXValue(), false);
							y = secondaryScale.getPointOfValue(dataPoint.getYValue(), false);
							if(!horizontal) {
								// swap x and y coordinates
								int swap = x;
								x = y;
								y = swap;
							}
							// The first point only seeds prevX and prevY.
							if(pn > 0) {
								lineSelection.setSegment(pn - 1, prevX, prevY, x, y);
							}
							prevX = x;
							prevY = y;
						}
					} else {
						// Without plot values the line gets zero segments.
						lineSelection.setSegmentCount(0, 0);
					}
				}
			}
		}
	}

}
