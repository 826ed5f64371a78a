/*
 * Lays out, paints and handles selection for a main pie paired with an ExtraSeries, which may be a
 * second pie or a bar group, and treats the two as one series. Points are numbered with the main
 * points first and the extra points after them. Layout squares the main pie's tile and lays out
 * the main pie and its last label. It then lays out the extra series, and after that bottom()
 * computes two connector segments from the main pie's last wedge to the extra series. Selection,
 * the image map, label counting and drawing all walk the main points and then the extra points
 * with one combined index. The optional SeriesLinesPainter exists only while the plot group's
 * series lines are visible, as arranged in init.
 */
package chart;

class BopPopSeries extends PieSeries
    {
    /**
     * Created once in the constructor, so it is never null afterwards; it shares the painter and
     * receives this series.
     */
    private ExtraSeries extraSeries;

    /**
     * Null unless series lines are visible; init creates or drops it, and hasSeriesLines guards
     * every use in bottom and drawAll.
     */
    private SeriesLinesPainter seriesLinesPainter;

    BopPopSeries(ChartPainter painter)
        {
        super(painter);
        extraSeries = new ExtraSeries(painter, this);
        }

    /**
     * Overload taking a SizedRect: the main pie and then the extra series each add to the same
     * rectangle.
     */
    public void add2PlotPaintRect(com.mirafen.paint.SizedRect plotBottomRect)
        {
        super.add2PlotPaintRect(plotBottomRect);
        extraSeries.add2PlotPaintRect(plotBottomRect);
        }

    public boolean checkType(Series series)
        {
        return series.getType() == 10;
        }

    /**
     * Decides whether the label info belongs to the current selection. It does for select-all, for
     * either series' whole-series label, or for any single point label, checking the main series
     * and then the extra series. A match makes the label info the new selectable; otherwise the
     * series group from getPlotInfo registers this series as selectable.
     */
    public void compareDataLabelGUISelection(ChartSelection od, DataPointLabelInfo dataPointLabelInfo)
        {
        boolean isSelected = false;
        Object selection = od.getSelectedObject();
        if (od.isSelectAll() || selection == m_series.getDataLabel()
                || selection == extraSeries.m_series.getDataLabel())
            {
            // The whole series label is selected
            isSelected = true;
            }
        else
            {
            // Check all individual selected pie data labels
            for (int i = 0; i < getSize(); i++)
                {
                if (selection == getDataPoint(i).getDataLabel())
                    {
                    isSelected = true;
                    break;
                    }
                }

            if (!isSelected)
                {
                // Scanned only when no main point label matched.
                for (int i = 0; i < extraSeries.getSize(); i++)
                    {
                    if (selection == extraSeries.getDataPoint(i).getDataLabel())
                        {
                        isSelected = true;
                        break;
                        }
                    }
                }
            }
        
        // Update the selectables in the ChartSelection
        if (isSelected)
            {
            od.setNewSelectable(dataPointLabelInfo);
            }
        else
            {
            getPlotInfo().addSelectableSeries(od, this);
            }
        }
    
    /**
     * Same test as for labels but on data points; a null dataPointInfo is never treated as
     * selected, so this series itself becomes the selectable.
     */
    public void compareGUISelection(ChartSelection od, DataPointInfo dataPointInfo)
        {
        boolean isSelected = false;
        if (dataPointInfo != null)
            {
            Object selection = od.getSelectedObject();
            if (od.isSelectAll() || selection == m_series
                    || selection == extraSeries.m_series)
                {
                // The whole series is selected
                isSelected = true;
                }
            else
                {
                // Check all individual selected pie data points
                for (int i = 0; i < getSize(); i++)
                    {
                    if (selection == getDataPoint(i))
                        {
                        isSelected = true;
                        break;
                        }
                    }

                if (!isSelected)
                    {
                    for (int i = 0; i < extraSeries.getSize(); i++)
                        {
                        if (selection == extraSeries.getDataPoint(i))
                            {
                            isSelected = true;
                            break;
                            }
                        }
                    }
                }
            }
        
        // Update the selectables in the ChartSelection
        if (isSelected)
            {
            od.setNewSelectable(dataPointInfo);
            }
        else
            {
            od.setNewSelectable(this);
            }
        }
    
    public ExtraSeries getExtraSeriesInfo()
        {
        return extraSeries;
        }

    public void draw(com.mirafen.paint.DeviceContext dc)
        {
        super.draw(dc);
        extraSeries.draw(dc);
        }

    /**
     * Image map indexes use the combined numbering of getPointInfoCombined.
     */
    public DataPointInfo getImageMapPointInfo(int imagemapIndex)
        {
        return getPointInfoCombined(imagemapIndex);
        }

    /**
     * Indexes below getSize() name main wedges and the rest name extra wedges; with 4 main points,
     * index 5 gives extra wedge 1.
     */
    public com.mirafen.paint.IntPolygon getImageMapPolygon(int imagemapIndex)
    {
        if (imagemapIndex >= getSize())
            return extraSeries.getWedge(imagemapIndex - getSize());
        else
        return getWedge(imagemapIndex);
    }

    /**
     * Main plus extra points, matching the index range accepted by getImageMapPolygon.
     */
    public int getImageMapPolygonCount()
    {
        return getPointCount();
    }

    public int getPointCount()
        {
        return getSize() + extraSeries.getSize();
        }

    /**
     * Maps one combined index onto the main series first, then onto the extra series shifted by
     * getSize(); with 3 main points, index 3 is extra point 0.
     */
    public DataPointInfo getPointInfoCombined(int index)
        {
        return index < getSize() ? getPointInfo(index) : extraSeries
                .getPointInfo(index - getSize());
        }

    public DataPointLabelInfo getPointLabelInfo(int index)
        {
        DataPointInfo dataPointInfo = getPointInfoCombined(index);
        // Yields null when there is no point info for the index.
        return dataPointInfo != null ? dataPointInfo.labelInfo : null;
        }

    /**
     * Adds the main series' region, and adds the extra series' region only when bAddIndividualRgn
     * is set.
     */
    public void getSelectionRgn(com.mirafen.paint.RectRegion rgn,
            boolean bAddIndividualRgn)
        {
        super.getSelectionRgn(rgn);
        if (bAddIndividualRgn)
            {
            extraSeries.getSelectionRgn(rgn, false);
            }
        }

    /**
     * Returns half the angle taken by the last main data point, or 0 when that point is a
     * secondary value. For example, a value of 30 out of a total of 120 gives 360*0.25 = 90, so 45
     * is returned. A total of zero or less counts as a full 360 and returns 180. The cast to int
     * binds before the halving, so the division truncates.
     */
    public int getStartAngleForLayout()
        {
        // Requires the main series to have at least one point; an empty series would ask for index
        // -1.
        ChartSeries lastDataPointInfo = getLastDataPoint();
        double startAngle = 0;
        if (!lastDataPointInfo.isSecondaryValue())
                {
            double dTotalValue = pieDelegate.m_dAbsoluteSeriesYValueTotal;
            startAngle = 360 * ((dTotalValue > 0) ? lastDataPointInfo
                    .getYValueAbsolute()
                    / dTotalValue : 1);
            }
        return (int) startAngle / 2;
        }

    /**
     * Counts visible labels in both series; setupSelection sizes its array with this count, so the
     * visibility tests in the two methods must stay identical.
     */
    int countVisibleLabels()
        {
        int count = 0;
        for (int i = getSize(); i-- > 0;)
            {
            if (getPointLabelInfo(i).isVisible())
                {
                count++;
                }
            }
        for (int i = extraSeries.getSize(); i-- > 0;)
            {
            if (extraSeries.getPointLabelInfo(i).isVisible())
                {
                count++;
                }
            }
        return count;
        }

    /**
     * Initialises both series from the same Series. The series-line painter then follows the plot
     * group's series lines: it is created on first need, refreshed on each call while the lines
     * are visible, and cleared and dropped once they are hidden.
     */
    public void init(Series series)
        {
        super.init(series);
        extraSeries.init(series, false);
        ChartObject seriesLines = getPlotGroup().getSeriesLines();
        if (seriesLines.isVisible())
            {
            if (!hasSeriesLines())
                {
                seriesLinesPainter = new SeriesLinesPainter(m_painter,
                        1073741840,
                        (short) 15,
                        true,
                        false);
                }
            seriesLinesPainter.setSeriesLines(seriesLines);
            // Two segments are set up, indexes 0 and 1, which bottom fills.
            seriesLinesPainter
                    .setSegmentCount(2, 1);
            }
        else if (hasSeriesLines())
            {
            seriesLinesPainter.clear();
            seriesLinesPainter = null;
            }
        }

    /**
     * Skips all layout when the plot area has no width or height. Order matters: the main pie and
     * its last label come first, then the extra series. bottom reads the main pie's last wedge and
     * the extra series' rectangle, so it must run after both.
     */
    public void layout(com.mirafen.paint.DeviceContext dc)
        {
        SeriesGroup plotInfo = getPlotInfo();
        if (plotInfo.width > 0 && plotInfo.height > 0)
            {
            // Passing a DeviceContext selects the private overload that sizes and lays out the
            // main pie, not the public SizedRect one.
            add2PlotPaintRect(dc);
            extraSeries.layout(dc);
            bottom();
            }
        }

    /**
     * Series and item selection apply to both series.
     */
    void selectSeries(ChartSelection od)
        {
        super.selectSeries(od);
        extraSeries.selectSeries(od);
        }

    void selectItems(ChartSelection od)
        {
        super.selectItems(od);
        extraSeries.selectItems(od);
        }

    /**
     * Paints only the series lines, between beginPaint and endPaint; nothing is drawn without a
     * series-line painter.
     */
    void drawAll(com.mirafen.paint.DeviceContext dc, ChartSelection selection)
        {
        if (isPaintable() && hasSeriesLines())
            {
            beginPaint(dc);
            seriesLinesPainter.paint(dc, selection);
            endPaint(dc);
            }
        }

    /**
     * Fills the selection items with visible label infos, main labels first and then extra labels,
     * packed with no gaps. The array is first resized to countVisibleLabels, which keeps every j
     * in range.
     */
    void setupSelection(SeriesSelection seriesSelection)
        {
        com.mirafen.util.Array objs = seriesSelection.getItems();
        objs.setSize(countVisibleLabels(), true);
        int j = 0;
        for (int i = 0; i < getSize(); i++)
            {
            DataPointLabelInfo labelInfo = getPointLabelInfo(i);
            if (labelInfo.isVisible())
                {
                objs.setObject(j++, labelInfo);
                }
            }
        
        for (int i = 0, size = extraSeries.getSize(); i < size; i++)
            {
            DataPointLabelInfo labelInfo = extraSeries.getPointLabelInfo(i);
            if (labelInfo.isVisible())
                {
                objs.setObject(j++, labelInfo);
                }
            }
        }
    
    /**
     * The extra series' label layout; its m_rect and m_dAbsoluteSeriesYValueTotal drive bottom and
     * the last-label condition.
     */
    private PieSeriesLabelLayout getExtraPieLayout()
        {
        return extraSeries.pieDelegate;
        }

    private ChartSeries getLastDataPoint()
        {
        return m_series.getDataPoint(m_series.getDataPointCount() - 1);
        }

    private boolean hasSeriesLines()
        {
        return seriesLinesPainter != null;
        }

    /**
     * Sizes the main pie's labels and asks the layout for its tile, then squares the pie rectangle
     * from its shorter side. A BOPPOP size percent above 100 shrinks the square. For a 200 by 100
     * tile with percent 150, the size becomes 100*100/150 = 66 and y moves by -(66-100)/2, which
     * is down 17, keeping the square centred on the height. Percents up to 100 leave the shorter
     * side unchanged.
     */
    private void add2PlotPaintRect(com.mirafen.paint.DeviceContext dc)
        {
        pieDelegate.sizeLabels(dc);

        getPieLayout().getTile(pieDelegate, dc);

        com.mirafen.paint.SizedRect pieRect = pieDelegate.m_rect;

        int percent = getPlotGroup().getBOPPOPSizePercent();
        boolean pieIsWide = pieRect.height < pieRect.width;
        int size = pieIsWide ? pieRect.height : pieRect.width;
        if (percent > 100)
            {
            size = size * 100 / percent;
            }
        // Make the pie rectangle square, centered on the longer side
        if (pieIsWide)
            {
            pieRect.setBounds(pieRect.x,
                    pieRect.y - (size - pieRect.height) / 2,
                    size,
                    size);
            }
        else
            {
            pieRect.setBounds(pieRect.x - (size - pieRect.width) / 2,
                    pieRect.y,
                    size,
                    size);
            }

        // Lays out the pie in the squared rectangle; the last wedge's label is laid out only when
        // the extra series has a positive total, the same condition bottom uses for its
        // connectors.
        layoutPie(dc, true);
        if (getExtraPieLayout().m_dAbsoluteSeriesYValueTotal > 0)
            {
            layoutPieLabel(dc, getPieLabel(getSize() - 1),
                    getWedge(getSize() - 1), 0);
            }
        }

    /**
     * Sets the two series-line segments joining the main pie's last wedge to the extra series, and
     * does so only when series lines exist. If the extra total is zero, or the last wedge's bounds
     * stay inside the extra rectangle horizontally, both segments collapse to the pie centre with
     * zero length.
     */
    private void bottom()
        {
    if (hasSeriesLines())
        {
        com.mirafen.paint.SizedRect pieRect = pieDelegate.m_rect;
        LabelPolygon lastWedge = getWedge(getSize() - 1);
        PieSeriesLabelLayout lastExtraCircle = getExtraPieLayout();
        if (getExtraPieLayout().m_dAbsoluteSeriesYValueTotal > 0
                && (lastWedge.getBounds().x < lastExtraCircle.m_rect.x || lastWedge
                        .getBounds().right() > lastExtraCircle.m_rect.right()))
            {
            // Four shared points are borrowed from the painter here, and releaseGlobalPoints(4) at
            // the end of this branch gives all four back.
            com.mirafen.paint.IntPoint plotPoint = m_painter.getGlobalPoint();
            com.mirafen.paint.IntPoint wedgePoint = m_painter.getGlobalPoint();
            com.mirafen.paint.IntPoint outerExtraPoint = m_painter.getGlobalPoint();
            com.mirafen.paint.IntPoint extraPoint = m_painter.getGlobalPoint();
            // The starting pie-side endpoints are wedge vertices 1 and npoints-1; vertex 0 serves
            // below as the centre of the pie circle for the tangents.
            int plotPointX1 = lastWedge.xpoints[1];
            int plotPointX2 = lastWedge.xpoints[lastWedge.npoints - 1];
            int plotPointY1 = lastWedge.ypoints[1];
            int plotPointY2 = lastWedge.ypoints[lastWedge.npoints - 1];

            // Whether the wedge reaches past the extra rectangle's left edge picks the tangent
            // side for the first segment; the second segment always takes the opposite side.
            boolean left = lastWedge.getBounds().x < lastExtraCircle.m_rect.x;

            plotPoint.x = plotPointX1;
            outerExtraPoint.x = plotPointX2;

            plotPoint.y = plotPointY1;
            outerExtraPoint.y = plotPointY2;

            // Extra-side endpoints: for a bar group, the left or right edge of the rectangle, with
            // the first point at its top and the second at its bottom. For a pie, the rectangle's
            // centre for the first point and its bottom midpoint for the second.
            wedgePoint.x = extraPoint.x = isBarGroup() ? left ? lastExtraCircle.m_rect.x
                    : lastExtraCircle.m_rect.right()
                    : lastExtraCircle.m_rect.midX();
            wedgePoint.y = isBarGroup() ? lastExtraCircle.m_rect.y
                    : lastExtraCircle.m_rect.midY();
            extraPoint.y = lastExtraCircle.m_rect.bottom();
            ExtraSeries extraSeriesInfo = getExtraSeriesInfo();
            int explosion = extraSeriesInfo.getPlot()
                    .getExplosionForLayout();

            int centerX = lastWedge.xpoints[0];
            int centerY = lastWedge.ypoints[0];
            // The radius shrinks with explosion as r - e*r/(e+100); a half width of 100 with
            // explosion 25 gives 100 - 2500/125 = 80.
            int plotRadius = explosion <= 0 ? pieRect.halfWidth()
                    : pieRect.halfWidth() -
                            (explosion * pieRect.halfWidth())
                                    / (explosion + 100);

            if (isBarGroup())
                {
                // If the wedge centre lies within the bars' horizontal span, all four points
                // collapse to the pie centre and both segments have zero length.
                if (lastWedge.xpoints[0] >= lastExtraCircle.m_rect.x
                        && lastWedge.xpoints[0] <= lastExtraCircle.m_rect
                                .right())
                    {
                    outerExtraPoint.x = extraPoint.x = wedgePoint.x = plotPoint.x = pieRect
                            .midX();
                    outerExtraPoint.y = extraPoint.y = wedgePoint.y = plotPoint.y = pieRect
                            .midY();
                    }
                else
                    {

                    // Tangents run from the shrunk pie circle to the bar corners, which are
                    // treated as zero-radius circles; the results overwrite both point pairs.
                    CalloutGeometry.getTangentLineBetween2Circles(centerX,
                            centerY,
                            wedgePoint.x,
                            wedgePoint.y,
                            plotRadius,
                            0,
                            left,
                            plotPoint,
                            wedgePoint);

                    CalloutGeometry.getTangentLineBetween2Circles(centerX,
                            centerY,
                            extraPoint.x,
                            extraPoint.y,
                            plotRadius,
                            0,
                            !left,
                            outerExtraPoint,
                            extraPoint);

                    // If either pie-side tangent point falls outside the wedge bounds, the pie
                    // side goes back to the wedge's edge vertices while the bar-side points
                    // computed above are kept.
                    if (!lastWedge.getBounds().contains(plotPoint.x,
                            plotPoint.y)
                            || !lastWedge.getBounds().contains(
                                    outerExtraPoint.x,
                                    outerExtraPoint.y))
                        {
                        plotPoint.x = plotPointX1;
                        outerExtraPoint.x = plotPointX2;
                        plotPoint.y = plotPointY1;
                        outerExtraPoint.y = plotPointY2;
                        }
                    }

                }
            else
                {
                int centerX1 = lastExtraCircle.m_rect.midX();
                int centerY1 = lastExtraCircle.m_rect.midY();
                // The same explosion shrink is applied to the extra circle's radius.
                int extraRadius = explosion <= 0 ? lastExtraCircle.m_rect
                        .halfWidth()
                        : lastExtraCircle.m_rect.halfWidth()
                                - explosion
                                        * lastExtraCircle.m_rect.halfWidth()
                                / (explosion + 100);

                // When the wedge reaches past the extra circle's right edge, tangents run from the
                // wedge edge vertices, taken as points, to the extra circle; otherwise they run
                // between the two circles.
                if (lastWedge.getBounds().right() > lastExtraCircle.m_rect
                        .right())
                    {
                    CalloutGeometry.getTangentLineBetween2Circles(
                            plotPoint.x,
                            plotPoint.y,
                            centerX1,
                            centerY1,
                            0,
                            extraRadius,
                            left,
                            plotPoint,
                            wedgePoint);

                    CalloutGeometry.getTangentLineBetween2Circles(
                            outerExtraPoint.x,
                            outerExtraPoint.y,
                            centerX1,
                            centerY1,
                            0,
                            extraRadius,
                            !left,
                            outerExtraPoint,
                            extraPoint);

                    }
                else
                    {

                    CalloutGeometry.getTangentLineBetween2Circles(centerX,
                            centerY,
                            centerX1,
                            centerY1,
                            plotRadius,
                            extraRadius,
                            left,
                            plotPoint,
                            wedgePoint);

                    CalloutGeometry.getTangentLineBetween2Circles(centerX,
                            centerY,
                            centerX1,
                            centerY1,
                            plotRadius,
                            extraRadius,
                            !left,
                            outerExtraPoint,
                            extraPoint);
                    // A circle-to-circle tangent point that misses the wedge bounds is replaced by
                    // point-to-circle tangents from the wedge edge vertices.
                    if (!lastWedge.getBounds().contains(plotPoint.x,
                            plotPoint.y)
                            || !lastWedge.getBounds().contains(
                                    outerExtraPoint.x,
                                    outerExtraPoint.y))
                        {
                        plotPoint.x = plotPointX1;
                        outerExtraPoint.x = plotPointX2;
                        plotPoint.y = plotPointY1;
                        outerExtraPoint.y = plotPointY2;
                        CalloutGeometry.getTangentLineBetween2Circles(
                                plotPoint.x,
                                plotPoint.y,
                                centerX1,
                                centerY1,
                                0,
                                extraRadius,
                                left,
                                plotPoint,
                                wedgePoint);

                        CalloutGeometry
                                .getTangentLineBetween2Circles(
                                        outerExtraPoint.x,
                                        outerExtraPoint.y,
                                        centerX1,
                                        centerY1,
                                        0,
                                        extraRadius,
                                        !left,
                                        outerExtraPoint,
                                        extraPoint);
                        }

                    }

                // With any explosion, the endpoints' angles around the extra centre are matched
                // against each extra wedge's angular range. The ranges are walked from the extra
                // series' start angle, and a match re-aims the tangent at that wedge's own vertex
                // 0.
                if (getPlot().isAnyExploded())
                    {
                    // Only the first endpoint's angle is shifted by 360 before the range tests.
                    double plotLabelPointWedgeAngle = CalloutGeometry.getAngle(wedgePoint.x, wedgePoint.y, centerX1, centerY1) + 360;
                    double plotLabelPointExtraAngle = CalloutGeometry.getAngle(extraPoint.x, extraPoint.y, centerX1, centerY1);
                    double dRotation = extraSeriesInfo.getStartAngleForLayout();
                    PlotValues plotValues = extraSeriesInfo.getPlotValues(false);
                    for (int i = 0; i < extraSeriesInfo.getSize(); i++)
                        {
                        // The span is the point's share of 360 degrees; a value of 25 out of a
                        // total of 100 gives 90.
                        double dSpan = 360.0 * (plotValues.getValue(i).getYValue() / lastExtraCircle.m_dAbsoluteSeriesYValueTotal);
                        double dStartRotation = dRotation; 
                        double dEndRotation = dRotation + dSpan;
                        // A start past 360 wraps both ends back into range, and a range crossing
                        // 360 gets a negative start: 370..400 becomes 10..40, and 300..390 becomes
                        // -60..30.
                        if (dStartRotation >= 360)
                            {
                            dStartRotation = dStartRotation % 360.0;
                            dEndRotation = dEndRotation % 360.0;
                            }
                        if (dEndRotation >= 360)
                            {
                            dStartRotation = dStartRotation - 360;
                            dEndRotation = dEndRotation % 360.0;
                            }
                        dRotation += dSpan;
                        // Only wedges moved by the series explosion or by their own explosion are
                        // retargeted.
                        if (explosion > 0 || 
                                extraSeriesInfo.getDataPoint(i).getExplosionForLayout() > 0)
                            {
                            boolean firstTangentPointFound = false;
                            if (plotLabelPointWedgeAngle >= dStartRotation
                                    && plotLabelPointWedgeAngle <= dEndRotation)
                                {
                                LabelPolygon wedge = extraSeriesInfo.getWedge(i);
                                CalloutGeometry.getTangentLineBetween2Circles(plotPoint.x,
                                        plotPoint.y,
                                        wedge.xpoints[0],
                                        wedge.ypoints[0],
                                        0,
                                        extraRadius, 
                                        left,
                                        plotPoint,
                                        wedgePoint);
                                // Records the first hit, which changes the edge vertex chosen by
                                // the second fallback below.
                                firstTangentPointFound = true;
                                if (!wedge.getBounds().contains(wedgePoint.x, wedgePoint.y))
                                    /* Fall back to an edge point of the wedge. */
                                    {
                                    wedgePoint.x = left ? wedge.xpoints[1] : wedge.xpoints[wedge.npoints - 1];
                                    wedgePoint.y = left ? wedge.ypoints[1] : wedge.ypoints[wedge.npoints - 1];
                                    }
                                }
                            
                            if (plotLabelPointExtraAngle >= dStartRotation
                                    && plotLabelPointExtraAngle <= dEndRotation)
                                {
                                LabelPolygon wedge = extraSeriesInfo.getWedge(i);
                                    CalloutGeometry.getTangentLineBetween2Circles(outerExtraPoint.x,
                                            outerExtraPoint.y,
                                            wedge.xpoints[0],
                                            wedge.ypoints[0],
                                            0,
                                            extraRadius, 
                                            !left,
                                            outerExtraPoint,
                                            extraPoint);
                                if (!wedge.getBounds().contains(extraPoint.x, extraPoint.y))
                                        /* Fall back to an edge point of the wedge. */
                                    {
                                    // Fallback for the second endpoint: the last vertex when left
                                    // is set and the first endpoint matched no wedge, otherwise
                                    // vertex 1.
                                    extraPoint.x = left && !firstTangentPointFound ?
                                            wedge.xpoints[wedge.npoints - 1] : wedge.xpoints[1];
                                    extraPoint.y = left && !firstTangentPointFound ?
                                            wedge.ypoints[wedge.npoints - 1] : wedge.ypoints[1];
                                    }
                                }
                            }
                        }
                    } 
                } 

            // Segment 0 joins the first pie-side point to its extra-side point; segment 1 joins
            // the second pair.
            seriesLinesPainter.setSegment(0,
                    plotPoint.x,
                    plotPoint.y,
                    wedgePoint.x,
                    wedgePoint.y);

            seriesLinesPainter.setSegment(1,
                    outerExtraPoint.x,
                    outerExtraPoint.y,
                    extraPoint.x,
                    extraPoint.y);

            m_painter.releaseGlobalPoints(4);
            }
        else 
            {
            int centerX = pieRect.midX();
            int centerY = pieRect.midY();
            seriesLinesPainter.setSegment(0,
                    centerX,
                    centerY,
                    centerX,
                    centerY);

            seriesLinesPainter.setSegment(1,
                    centerX,
                    centerY,
                    centerX,
                    centerY);
            }
        }
        }
    
    public DragTarget createSelectionDraggable(DragContext dragContext, DataPointInfo dataPointInfo)
        {
        return super.createSelectionDraggable(dragContext, dataPointInfo);
        }

    /**
     * The one-argument form always includes the extra series' region.
     */
    public void getSelectionRgn(com.mirafen.paint.RectRegion rgn)
        {
        getSelectionRgn(rgn, true);
        }

    public void getSelectionRgn4DataPoint(com.mirafen.paint.RectRegion rgn, int index)
        {
        super.getSelectionRgn4DataPoint(rgn, index);
        }

    public boolean isDataPointSelectionDraggable()
        {
        return super.isDataPointSelectionDraggable();
        }
    }
