/*
 * Wraps a ReportChartRow and the data rows that feed it, so a chart row can be labelled, ordered
 * and compared in the UI. A renderer counts as exploded only when four things hold: its report row
 * has row type 0, the chart row is set to explode, series are in columns, and a primary data row
 * was given. When exploded it shows explodedRowTitle and compares by chart row and then by data
 * row. Otherwise it behaves exactly like its chart row. addReportDataRow gathers further data rows
 * without duplicates.
 */
package com.zalvorio.ClientServer.Data.Reporting.Chart;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;

import java.util.ArrayList;
import java.util.List;

public class ReportChartRowRenderer implements Comparable {
    private ReportChartRow reportChartRow;
    private ReportDataRow reportDataRow;
    private String explodedRowTitle;
    private boolean seriesInColumns;
    /**
     * Holds the constructor's data row first when one was given; addReportDataRow appends later
     * rows.
     */
    private List<ReportDataRow> reportDataRows = new ArrayList();

    public ReportChartRowRenderer(ReportChartRow reportChartRow,
                                  ReportDataRow reportDataRow,
                                  String explodedRowTitle,
                                  boolean seriesInColumns) {
        this.reportChartRow = reportChartRow;
        this.reportDataRow = reportDataRow;
        this.explodedRowTitle = explodedRowTitle;
        this.seriesInColumns = seriesInColumns;

        if (reportDataRow != null)
            this.reportDataRows.add(reportDataRow);
    }

    /**
     * Uses the list's contains, so equals decides duplicates; adding the same row twice leaves one
     * entry.
     */
    public void addReportDataRow(ReportDataRow ireportDataRow) {
        if (getReportDataRows().contains(ireportDataRow))
            return;
        getReportDataRows().add(ireportDataRow);
    }

    /**
     * All four conditions must hold. A null primary data row keeps the renderer from ever being
     * exploded, so the data-row comparisons below are never reached through this renderer's own
     * null.
     */
    private boolean isExploded() {
        //is this an exploded row?
        boolean result = (reportChartRow.getReportRow().getRowType() == 0 &&
                reportChartRow.isExplodeRow() &&
                this.seriesInColumns &&
                this.reportDataRow != null);
        return result;
    }

    @Override
    public int compareTo(Object o) {
        // Null or any other type sorts first.
        if (!(o instanceof ReportChartRowRenderer))
            return -1;
        ReportChartRowRenderer in = (ReportChartRowRenderer) o;

        if (!isExploded()) {
            return getReportChartRow().compareTo(in.getReportChartRow());
        } else {
            // Renderers from the same chart row tie on the first comparison and are then ordered
            // by their data rows. Only this renderer's exploded state picks the branch.
            int i = getReportChartRow().compareTo(in.getReportChartRow());
            if (i != 0)
                return i;
            return getReportDataRow().compareTo(in.getReportDataRow());
        }
    }

    @Override
    public String toString() {
        if (isExploded()) {
            return explodedRowTitle;
        }
        return reportChartRow.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReportChartRowRenderer))
            return false;
        ReportChartRowRenderer in = (ReportChartRowRenderer) o;

        // Mirrors compareTo but uses equals on the chart row, and on the data row as well when
        // exploded.
        if (!isExploded()) {
            return getReportChartRow().equals(in.getReportChartRow());
        } else
            return (getReportChartRow().equals(in.getReportChartRow()) &&
                    getReportDataRow().equals(in.getReportDataRow()));

    }

    public ReportChartRow getReportChartRow() {
        return reportChartRow;
    }

    public ReportDataRow getReportDataRow() {
        return reportDataRow;
    }


    public List<ReportDataRow> getReportDataRows() {
        return reportDataRows;
    }
}
