/*
 * Records, for one report page, the Excel corner points of each chart. The points are read from
 * the chart when it is added and kept in a TreeMap keyed by chart, so getCharts returns the charts
 * in key order. Lookups for a chart that was never added return null.
 */
package com.zalvorio.ClientServer.Data.Reporting.File;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ReportAsExcelChartInfo {
    private static final long serialVersionUID = 50000L;

    private ReportPageData reportPageData;
    /**
     * With no comparator, ReportChart keys must be Comparable; adding the same chart again
     * replaces its stored points.
     */
    private TreeMap<ReportChart, Pair<Point, Point>> dataSetLocations = new TreeMap<ReportChart, Pair<Point, Point>>();

    public ReportAsExcelChartInfo(ReportPageData reportPageData) {
        this.reportPageData = reportPageData;
    }

    public void addChartLocation(ReportChart chart) {
        this.dataSetLocations.put(chart,
                new Pair<Point, Point>(chart.getExcelTopLeft(), chart.getExcelBottomRight()));
    }

    public Point getTopLeftDatasetLocation(ReportChart chart) {
        if (!dataSetLocations.containsKey(chart)) {
            return null;
        }
        return dataSetLocations.get(chart).getFirstEntry();
    }

    public Point getBottomRightDatasetLocation(ReportChart chart) {
        if (!dataSetLocations.containsKey(chart)) {
            return null;
        }
        return dataSetLocations.get(chart).getSecondEntry();
    }

    public List<ReportChart> getCharts() {
        // Returns a new list, so changing it does not change the stored charts.
        return new ArrayList<ReportChart>(dataSetLocations.keySet());
    }

    public ReportPageData getReportPageData() {
        return reportPageData;
    }
}
