/*
 * Lays out, draws and hit-tests a series of types 1 or 8 as markers joined by line segments. init
 * sizes pointRects to the layout count, and layout maps each data point through the primary (x)
 * and secondary (y) value axes to the centre of a marker rect and places its label there. draw
 * joins rect centres, drawItems paints the markers, and selection, image map and region queries
 * all reuse the same rects. When isPlottedAsLine holds, the loops walk every model data point and
 * break the line at unplottable ones, while the layout index advances only for plottable points.
 */
package chart;

import com.mirafen.util.Array;
import app.numeric.NumericUtils;

class LineSeriesPainter extends TrendLineErrorBars
{
    /**
     * One marker rect per layout index; init sizes the array and layoutMarker fills each rect.
     */
    private Array pointRects = new Array(com.mirafen.paint.SizedRect.class);

    //---------------------------------------------------------------------

    LineSeriesPainter(ChartPainter painter) {
        super(painter);
    }

	@Override
	public void add2PlotPaintRect(com.mirafen.paint.SizedRect paintRect){
        super.add2PlotPaintRect(paintRect);

        //add the marker rects of all points that intersect the plot rect, grown by the marker margin

        int x18 = m_painter.m_iX18;
        int y18 = m_painter.m_iY18;

        com.mirafen.paint.SizedRect plotRect = this.getPlotRect();

        // Iterates from the last layout index down to 0.
        for(int i = this.getSize(); i-- > 0;){
            com.mirafen.paint.SizedRect rect = this.getPointRect(i);

            if(rect.intersects(plotRect)){
                rect.grow(x18, y18);
                paintRect.add(rect);
                rect.grow(-x18, -y18);
            }
        }
	}

    //---------------------------------------------------------------------

    @Override
    public boolean checkType(Series series) {
        short type = series.getType();
        // Only series types 1 and 8 are drawn by this painter.
        return type == 1 || type == 8;
    }

    //---------------------------------------------------------------------

    @Override
    public void draw(com.mirafen.paint.DeviceContext dc) {
        com.mirafen.paint.SizedRect previous;
        int i;
        if (isPlottedAsLine()) {
            i = 0;
            int count = m_series.getDataPointCount();

            // getNullPointRect returns null here, so no segment leads into the first point.
            previous = getNullPointRect(true);
            for(int c = 0; c < count; c++){
                // The layout index i advances only for plottable points; an unplottable one resets
                // previous, so for A, empty, B no segment joins A to B.
                if (getDataPointFromModel(c).isPlottable())
                    previous = drawSegment(dc, previous, i++);
                else
                    previous = null;
            }
        }
        else {
            // Joins consecutive layout rects directly, with no gaps for unplottable points.
            previous = getNullPointRect(false);
            for(i = 0; i< this.getSize(); i++)
                previous = this.drawSegment(dc, previous, i);
        }
    }

    //---------------------------------------------------------------------

	@Override
	public com.mirafen.paint.IntPolygon getImageMapPolygon(int pointIndex){
		//get the bounding area in which the marker was drawn
		com.mirafen.paint.SizedRect rect = m_painter.getGlobalRectangle(getPointRect(pointIndex));

		// The map area is widened to at least m_iX144 by m_iY144: a rect 40 wide with m_iX144 =
		// 100 grows by 30, and a negative shortfall is clamped to 0, so no rect shrinks.
		int xAdjust =  m_painter.m_iX144 - rect.width;

		int yAdjust =  m_painter.m_iY144 - rect.height;

		rect.grow(NumericUtils.max(xAdjust/2, 0), NumericUtils.max(yAdjust/2, 0));

		com.mirafen.paint.IntPolygon poly = rect.createPolygon();

		// The global rectangle is shared, so it is released only after the polygon has been built
		// from it.
		m_painter.releaseGlobalRectangle();

		return poly;
	}

    //---------------------------------------------------------------------

	@Override
	public com.mirafen.paint.IntPolygon getImageMapPolygon()
	{
		//points are mapped as pairs, indexed i and (size*2)-1-i.

		com.mirafen.paint.IntPolygon poly = new com.mirafen.paint.IntPolygon(2*getSize());

		// Point i gets the lower edge and index 2*size-1-i the upper edge, so with 3 points
		// indexes 0,1,2 run forward and 5,4,3 run back, outlining a band m_iY72 above and below
		// each centre.
		for (int i = 0, last = 2*getSize()-1; i < getSize(); i++, last--)
		{
			com.mirafen.paint.SizedRect rect = getPointRect(i);

			int xc = rect.midX();

			int yBottom = rect.midY()-m_painter.m_iY72;
			int yTop = rect.midY()+m_painter.m_iY72;

			//first half
			poly.xpoints[i] = xc;
			poly.ypoints[i] = yBottom;

			//second half
			poly.xpoints[last] = xc;
			poly.ypoints[last] = yTop;
		}

		return poly;
	}

    //---------------------------------------------------------------------

    @Override
    public void init(Series data) {
        super.init(data);

        // Keeps the rect count equal to getSize before layout and drawing index into it.
        int size = getSize();
        ChartPainter.ensureRects(pointRects, size);
    }

    //---------------------------------------------------------------------

    @Override
    public void layout(com.mirafen.paint.DeviceContext dc) {
        // The x axis is the primary scale and the y axis the secondary one, as for the trend
        // lines and error bars of the series.
        ValueAxis xAxis = getPrimaryScale();
        ValueAxis yAxis = getSecondaryScale();
        PlotValues values = getPlotValues();

        for(int i = 0; i< this.getSize(); i++){
            DataPoint point = values.getValue(i);

            int xValue = xAxis.getPointOfValue(point.getXValue(), false);
            int yValue = yAxis.getPointOfValue(point.getYValue(), false);

            // The marker is sized first, then the label is placed at the same centre.
            layoutMarker(dc, i, xValue, yValue);

            DataPointLabelInfo ld = this.getPointLabelInfo(i);
            ld.layoutAt(dc, xValue, yValue, 0);
        }
    }

    //---------------------------------------------------------------------

    public void layoutMarker(com.mirafen.paint.DeviceContext dc, int i, int midx, int midy){
        com.mirafen.paint.SizedRect rect = this.getPointRect(i);
        ChartSeries data = this.getDataPoint(i);

        // Interpolated values get an empty rect at the centre, and drawItems paints no marker for
        // them.
        if (data.isInterpolatedPlotValue())
            MarkerPainter.sizeEmpty(rect, midx, midy);
        else
            MarkerPainter.size(dc, data.getMarker(), rect, data.getAutoMarkerIndex(), midx, midy, -1);
    }

    //---------------------------------------------------------------------

    @Override
    void selectIfHit(ChartSelection selection)
	{
		com.mirafen.paint.SizedRect previous;
		int i;

		if (isPlottedAsLine())
		{
			i = 0;
			int count = m_series.getDataPointCount();

			//compare segments previous-> current, with the current point
			previous = getNullPointRect(true);
			for(int c = 0; c < count; c++){
				if (!getDataPointFromModel(c).isPlottable())
					previous = null;
				else{
					// A null result means a hit, which ends the search.
					previous = findSelectedPoint(selection, previous, i++);
					if(previous == null)
						break;
				}
			}
		}
		else
		{
			//this is used when void values are not plotted as touching segments.

			previous = getNullPointRect(false);

			for (i =0; i< this.getSize(); i++){
				// Segments run between consecutive layout rects; a hit returns null and stops the
				// loop.
				previous = findSelectedPoint(selection, previous, i);
				if(previous == null)
					break;
			}
		}
	}

    //---------------------------------------------------------------------

    @Override
    void selectPointAt(ChartSelection selection) {
        // The first rect containing the click point wins.
        for(int i = 0; i < this.getSize(); i++){
            com.mirafen.paint.SizedRect rect = this.getPointRect(i);
            if(rect.contains(selection.m_x, selection.m_y)){
                compareGUISelection(selection, this.getPointInfo(i));
                break;
            }
        }
    }

    //---------------------------------------------------------------------

    @Override
    void drawItems(com.mirafen.paint.DeviceContext dc) {
        com.mirafen.paint.SizedRect plotRect = this.getPlotRect();
        MarkerPainter markerPainter = m_painter.getGlobalMarkerPainter();

        for(int i = 0; i < this.getSize(); i++){
            com.mirafen.paint.SizedRect pointRect = getPointRect(i);

            // Only markers whose rect intersects the plot rect are painted.
            if(pointRect.intersects(plotRect)){
                ChartSeries data = getDataPoint(i);
                if (!data.isInterpolatedPlotValue())
                    markerPainter.draw(dc, data.getMarker(), pointRect, data.getAutoMarkerIndex());
            }
        }
    }

    //---------------------------------------------------------------------

    com.mirafen.paint.SizedRect getPointRect(int i){
        return (com.mirafen.paint.SizedRect)(pointRects.getObject(i));
    }

    com.mirafen.paint.SizedRect getNullPointRect(boolean plotNullAsLine){
        // Always null here, so every run of segments starts without an incoming line.
        return null;
    }

    int getMidYForCategory( int category){
        int i = getLayoutIndexOfDataPointAtCategory( category);

        // Returns -1 when the category has no laid-out point.
        if (i != -1)
            return getPointRect(i).midY();
        else
            return i;
    }

    //---------------------------------------------------------------------

    int getMidYAt(int layoutIndex){
        // Returns -1 for an index past the end instead of reading a missing rect.
        if(layoutIndex >= getSize())
            return -1;

        com.mirafen.paint.SizedRect rect = getPointRect(layoutIndex);

        return rect.midY();
    }

    //---------------------------------------------------------------------

    int getMidXAt(int layoutIndex){
        // Returns -1 for an index past the end instead of reading a missing rect.
        if(layoutIndex >= getSize())
            return -1;

        com.mirafen.paint.SizedRect rect = getPointRect(layoutIndex);

        return rect.midX();
    }

    //---------------------------------------------------------------------

    private com.mirafen.paint.SizedRect findSelectedPoint(ChartSelection selection, com.mirafen.paint.SizedRect lastRect, int i)
	{
		// Returns this rect when there is no hit, so the caller passes it as lastRect for the next
		// point.
		com.mirafen.paint.SizedRect rect = getPointRect(i);

		// If last rect is null, that means that prev point separates this point from the last.

		if (lastRect != null)
		{
			//test if segment includes selection
			if (NumericUtils.isPointOnLine(lastRect.midX(), lastRect.midY(), rect.midX(), rect.midY(), selection.m_x, selection.m_y) )
			{
				// A hit on the segment ending at point i selects point i.
				compareGUISelection(selection, getPointInfo(i));
				//stop searching
				return null;
			}
		}

		// non-selected
		return rect;
	}

    //---------------------------------------------------------------------

    private boolean isPlottedAsLine() {
        // Both must hold: an empty-values type of 0 and missing data points in the series.
        return (getPlot().getEmptyValuesType() == 0
                && isMissingDataPoints());
    }

    //---------------------------------------------------------------------

    private com.mirafen.paint.SizedRect drawSegment(com.mirafen.paint.DeviceContext dc, com.mirafen.paint.SizedRect previous, int i)
	{
		com.mirafen.paint.SizedRect r2 = getPointRect(i);

		// A null previous marks the start of a run: the point is returned but no line is drawn.
		if (previous != null)
		{
			selectLinePen(dc, getDataPoint(i));
			dc.drawLine(previous.midX(),previous.midY(),r2.midX(),r2.midY());
		}

		return r2;
	}

    //---------------------------------------------------------------------
    @Override
    public void getSelectionRgn( com.mirafen.paint.RectRegion rgn){
        // The selection region is the union of all marker rects.
        ChartSelection.addRects(rgn, pointRects);
    }

    //---------------------------------------------------------------------

    @Override
    public void getSelectionRgn4DataPoint(com.mirafen.paint.RectRegion rgn, int layoutIndex){
        ChartSelection.addRect(rgn, getPointRect(layoutIndex));
    }


}
