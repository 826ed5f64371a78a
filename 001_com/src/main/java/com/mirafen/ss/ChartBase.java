/*
 * Abstract base for a chart data source that reaches its chart, sheet, book and calc engine
 * through the ChartFactory it holds. By default, data cannot be set here: isDataSettable returns
 * false and every value setter does nothing unless a subclass overrides it. The dirty flag starts
 * true and is set again by sharedCopy and markDirty, and markDirty also invalidates the chart's
 * data. Callers pair acquireLock with releaseLock2, which take and release the owning book's lock.
 */
package com.mirafen.ss;

import chart.Plot;
import chart.DataSource;
import chart.Chart;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

public abstract class ChartBase extends com.mirafen.util.HintedBase
        implements
            DataSource,
            FileSettings {

    ChartBase(ChartFactory fcChart) {
        m_fcChart = fcChart;
        // Starts dirty so that the first use treats the chart data as out of date.
        dirty = true;
    }

    protected ChartBase(ChartBase src, CopyContext si) {
        // Leaves m_fcChart and dirty unset; sharedCopy fills them in when the copy is completed.
        super(src, si);
    }

    @Override
    public void sharedCopy(BufferKey src, CopyContext si) {
        ChartBase chart = (ChartBase)src;

        super.sharedCopy(src, si);

        // now copy
        m_fcChart = (ChartFactory)Helpers.getDstCopy(chart.m_fcChart, si);
        // Marks the copy dirty so its data is fetched again.
        dirty = true;
    }

    public boolean isDataSettable() {
        // Returning false signals that the no-op value setters below do not store anything.
        return false;
    }

    public void setTitleValue(CellValue value) {
    }

    public void setAxisTitleValue(short axis, int component, CellValue value) {
    }

    public void setSeriesCount(int n) {
    }

    public void setDataPointCount(int seriesIndex, int n) {
    }

    public boolean isDataSeriesVisible(int nSeries) {
        return true;
    }

    public void setSeriesNameValue(int seriesIndex, CellValue value) {
    }

    public void setAxisScaleValue(short axis, int component,
            int labelIndex, int seriesIndex, CellValue value) {
    }

    public void setDataPointValue(int seriesIndex, int pointIndex,
            int component, CellValue value) {
    }

    public Array getAxisScaleValues(short axis, int component, Array values) {

        // Axis 0 gets category values unless the chart uses an X value scale, in which case it is
        // cleared, like axis 1. Axis 2 becomes one inner CellValue array sized to the series
        // count; for example, with 3 series it holds one array of length 3. Any other axis value
        // leaves values unchanged.
        switch (axis) {
        case 0 :
            if (isXValueScale())
                values.clear();
            else
                getAxisScaleCategoryValues(values);
            break;
        case 1 :
            values.clear();
            break;
        case 2 :
            // data series count
            final int NSERIES = getSeriesCount();

            com.mirafen.util.ObjectUtil.setArrayOfArrays(values, CellValue.class, 1);

            Array CV = (Array)values.getObject(0);
            // keepOld preserves entries already present when the inner array is resized.
            CV.setSize(NSERIES, true /* keepOld */);

            break;
        }
        return values;
    }

    abstract void getAxisScaleCategoryValues(Array values);

    final Chart chart() {
        return m_fcChart.chart;
    }

    public abstract short getType();

    public abstract String getTitle();

    public abstract void setTitle(String title) throws ReferenceException;

    public abstract String getTitleLocal();

    public abstract void setTitleLocal(String title) throws ReferenceException;

    public abstract String getAxisTitle(short axis, int component)
            throws ReferenceException;

    public abstract void setAxisTitle(short axis, int component, String title)
            throws ReferenceException;

    public abstract String getAxisTitleLocal(short axis, int component)
            throws ReferenceException;

    public abstract void setAxisTitleLocal(short axis, int component, String title)
            throws ReferenceException;

    boolean dirty;

    /**
     * Marks the data as out of date and invalidates the chart data.
     */
    void markDirty() {
        dirty = true;
        // Invalidating the chart makes it fetch its data from this source again.
        chart().invalidateData();
    }

    boolean isXValueScale() {
        return m_fcChart.isXValueScale();
    }

    boolean usesSizeValues() {
        return m_fcChart.usesSizeValues();
    }

    final Sheet sheet() {
        return m_fcChart.m_sheet;
    }

    final Book getBook() {
        return sheet().m_book;
    }

    FormulaEvaluator getCalcEngine() {
        return getBook().m_cache.getCalcEngine();
    }

    DataSource asChartUI() {
        return this;
    }

    void prepareUpdate() {
    }

    void onSelectionChanged(Selection newSelection) {
    }

    CellValue getChartDefaultValue(int component) {
        return chart().getDefaultValue(component);
    }

    Formula getSeriesFormat(int seriesIndex) {
        return null;
    }

    FormulaHolder getPointFormat(int seriesIndex) {
        return null;
    }

    int getDefaultIndex() {
        return 0;
    }

    ThreadLocale getGroup() {
        return m_fcChart.getGroup();
    }

    void acquireLock() {
        // acquire the book's lock
        getBook().getLock();
    }

    void recalc() {
    }

    void releaseLock2() {
        // release the book's lock taken in acquireLock
        getBook().releaseLock();
    }

    Plot plot() {
        return chart().m_plot;
    }

    public abstract void setDefaults() throws CellException;

    public ChartFactory m_fcChart;

}
