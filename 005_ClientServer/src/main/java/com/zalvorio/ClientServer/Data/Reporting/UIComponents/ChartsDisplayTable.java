/*
 * Lays out a report definition's charts in a grid with one chart per cell, taking positions from
 * ChartsDisplayTableModel and drawing each cell with a renderer that returns that chart's panel.
 * setReportPageData rebuilds a per-chart cache of renderers built with page data, then fires a
 * data change so the cells redraw. A chart missing from the cache is drawn by a fresh renderer
 * built without page data. Every row has the layout's chart height, and every column has its chart
 * width.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.Chart.ReportChartUIRenderer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.awt.Component;
import java.awt.Dimension;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ChartsDisplayTable extends JTable {
    MessageTranslator translator;
    private ChartsDisplayTableModel tableModel;
    private ReportDefinition reportDefinition;
    /**
     * No comparator is given, so the keys are ordered by ReportChart's natural ordering.
     */
    private TreeMap<ReportChart, ReportChartUIRenderer> chartUIs = new TreeMap<ReportChart, ReportChartUIRenderer>();

    public ChartsDisplayTable(MessageTranslator translator, ReportDefinition reportDefinition) {
        super(new ChartsDisplayTableModel(reportDefinition));
        this.translator = translator;
        this.reportDefinition = reportDefinition;
        tableModel = (ChartsDisplayTableModel) getModel();

        setCellSelectionEnabled(true);
        setShowGrid(false);
        // A zero-size header hides the column header row.
        getTableHeader().setPreferredSize(new Dimension(0, 0));
        // The model does not override getColumnClass, so this is Object.class and the renderer
        // covers every column.
        setDefaultRenderer(getColumnClass(0), new ChartsTableCellRenderer());
        setIntercellSpacing(new Dimension(5, 5));
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        setRowHeight(reportDefinition.getReportPage().getReportPageLayout().getChartHeight());

        for (int i = 0; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setPreferredWidth(reportDefinition.getReportPage().getReportPageLayout().getChartWidth());
        }
    }

    /**
     * Sets the page data shown in the charts
     * 
     * @param reportPageData the page data, or null to show the charts without data
     */
    public void setReportPageData(ReportPageData reportPageData) {
        chartUIs.clear();
        for (ReportChart reportChart : reportDefinition.getReportCharts()) {

            // With null page data the loop exits on its first pass, leaving the cache empty so
            // every cell falls back to a data-less renderer.
            if (reportPageData == null)
                break;

            ReportChartUIRenderer chartUIRenderer = new ReportChartUIRenderer(translator, reportDefinition, reportChart, reportPageData);
            chartUIs.put(reportChart, chartUIRenderer);
        }
        getTableModel().fireTableDataChanged();
    }

    private class ChartsTableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Empty cells past the last chart arrive as null and render as a blank label.
            if (value != null && value instanceof ReportChart) {
                // Get the cached renderer for the report chart, or create one on the fly
                ReportChart reportChart = (ReportChart) value;
                ReportChartUIRenderer rui = chartUIs.get(reportChart);
                // This renderer is not cached, so a new one is built on every render until page
                // data is set.
                if (rui == null)
                    rui = new ReportChartUIRenderer(translator, reportDefinition, reportChart);

                return rui.getChartPanel();
            }

            return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        }
    }

    public ChartsDisplayTableModel getTableModel() {
        return tableModel;
    }
}
