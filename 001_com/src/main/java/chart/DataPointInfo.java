package chart;

import com.mirafen.CellException;

public class DataPointInfo implements Selectable
    {
    /**
     * Registers this point as a data-point element of the device context's image map; index, name,
     * value and polygon are all attached to the one child element.
     */
    void addImageMapElement(com.mirafen.paint.DeviceContext dc,
            com.mirafen.paint.IntPolygon polygon)
    {
        com.mirafen.paint.MapElement me = dc.getImageMap().addChild(
                ChartMapElement.eDataPointElement);
        me.setIndexAttribute(m_dataPoint.getIndex());
        // The painter's shared global buffer is filled and converted to a String right away, so
        // the next call can refill the same buffer without disturbing the name attribute.
        me
                .setNameAttribute(m_dataPoint.xValueToBuffer(
                        m_seriesInfo.m_painter.getGlobalBuffer()).toString());
        me
                .setValueAttribute(m_dataPoint.valueToBuffer(
                        m_seriesInfo.m_painter.getGlobalBuffer()).toString());
        me.setCoordinates(polygon);

        }

    /**
     * Finds this object by identity in the series' point info array; returns -1 when it is not
     * found there.
     */
    int findIndex()
        {
        return m_seriesInfo.getPointInfoArray().find(this);
        }

    /**
     * The label is refreshed only when one exists; the notify flag is passed straight through to
     * the label info.
     */
    void setDataPoint(ChartSeries dataPoint, boolean notifyDataLabelInfo)
        {
        m_dataPoint = dataPoint;
        if (labelInfo != null)
            labelInfo.setDataLabel(m_dataPoint.getDataLabel(),
                    notifyDataLabelInfo);
        }

    public SeriesInfo m_seriesInfo;

    public ChartSeries m_dataPoint;

    DataPointLabelInfo labelInfo;

    /**
     * Package-private constructor that leaves the series unset; init must supply the series and
     * data point before the object is used.
     */
    DataPointInfo()
        {
        labelInfo = new DataPointLabelInfo();
        }

    public DataPointInfo(SeriesInfo seriesInfo)
        {
        m_seriesInfo = seriesInfo;
        // The series creates the label info, so its kind follows the series type.
        labelInfo = m_seriesInfo.createDataPointLabelInfo(this);
        }

    /**
     * Requires labelInfo to be non-null, since update is called on it without a check.
     */
    void init(SeriesInfo seriesInfo, ChartSeries dataPoint)
        {
        m_seriesInfo = seriesInfo;
        m_dataPoint = dataPoint;

        labelInfo.update(this,
                m_dataPoint.getDataLabel());
        }

    /**
     * Construct a DragTarget that can handle selection dragging for this data
     * point. The series info creates the target.
     * 
     * @param dragContext -
     *            the drag context of the selection.
     * 
     * @return a DragTarget associated with the selection.
     */

    public DragTarget createSelectionDraggable(DragContext dragContext)
        {
        return m_seriesInfo.createSelectionDraggable(dragContext, this);
        }

    /**
     * Delete the selected chart object by deleting its series.
     */

    public void delete()
        {
        m_seriesInfo.delete();
        }

    /**
     * Get the region describing the selected DataPoint.
     * 
     * @param rgn -
     *            The Region to render into.
     */

    public void getSelectionRgn(com.mirafen.paint.RectRegion rgn)
        {
        // A point that is no longer in its series array contributes no region.
        int index = findIndex();
        if (index != -1)
            m_seriesInfo.getSelectionRgn4DataPoint(rgn, index);
        }

    /**
     * Fill in the API selection parameters for the currently selected object.
     * 
     * @param parameters -
     *            An Array of ints; index 0 receives the data point index, index 1 the series index.
     */

    public void getAPISelectionParams(int[] parameters)
        {
        // The series writes its index to slot 0; it moves to slot 1 for the point index, as
        // ChartSelection reads a point's indexes (point, series).
        m_seriesInfo.getAPISelectionParams(parameters);
        parameters[1] = parameters[0];
        parameters[0] = m_dataPoint.getIndex();
        }

    /**
     * Get the Format structure describing the selected data point.
     * 
     * @return a Format describing the currently selected chart object.
     */

    public Format getSelectedFormat() throws CellException
        {
        return m_dataPoint.getFormat();
        }

    /**
     * Get the selectedItem as part of the Selectable interface
     */

    public Object getSelectedItem()
        {
        return m_dataPoint;
        }

    /**
     * Get the tip string describing this selection, including the value.
     * 
     * @return a String containing the selection tip for user display.
     */

    public String getSelectedTip()
        {
        return formatTip(true);
        }

    /**
     * Returns the selection type of a data point.
     * 
     * @return short describing the type of the selection.
     */

    public short getSelectedType()
        {
        // Fixed selection type code for a data point.
        return 11;
        }

    /**
     * Return true when the selection may be dragged to change layout of a
     * selection.
     */

    public boolean isSelectionDraggable()
        {
        return m_seriesInfo.isDataPointSelectionDraggable();
        }

    /**
     * Returns true when the selection should be painted; always true for a
     * data point.
     * 
     * @return a boolean set true iff the selection is painted by the painting
     *         selection layer.
     */

    public boolean isSelectionPaintable()
        {
        return true;
        }

    /**
     * Set the Format structure describing the selected data point.
     * 
     * @param format -
     *            A Format describing the new formatting operation to perform on
     *            the currently selected chart object.
     */

    public void setSelectedFormat(Format format) throws CellException
        {
        m_dataPoint.setFormat(format);
        }

    /**
     * Create a formatted selection tip for this class using the rsc id.
     * 
     * @param bIncludeValue -
     *            a boolean set true iff the tip should include the data points
     *            value in addition to the index.
     * 
     * @return human-formatted selection tip string for this selection.
     */

    String formatTip(boolean bIncludeValue)
        {
        ChartPainter painter = m_seriesInfo.m_painter;
        // Point indexes are zero-based but shown one-based, so index 0 appears as 1 in the tip.
        String tip
                = painter.getChart().getMessage(
                        1073741825,
                        m_seriesInfo.getSelectedTip(),
                        String.valueOf(m_dataPoint.getIndex() + 1));
        if (bIncludeValue)
            {
            // The value is wrapped around the index tip, so the value text always follows the
            // series and index text.
            tip
                    = painter.getChart().getMessage(1073741826,
                            tip, m_dataPoint.valueToBuffer(
                                    painter.getGlobalBuffer()).toString());
            }
        return tip;
        }

    }
