/*
 * Builds a JFreeChart inside a ChartPanel from a report definition, a chart definition and
 * optional page data, all during construction. createChart picks a chart kind from the
 * definition's numeric chart type and fills a PieDataset or BarDataset. It then applies title and
 * label styling, custom series colours, plot backgrounds, axis settings and, for line charts,
 * point labels. The chosen dataset is kept so colour setup can map colour indices to pie keys, bar
 * series or multi-pie segments, and so callers can read it. Because getPlot reads the plot back
 * from the panel, every styling step runs only after the panel exists.
 */
package com.zalvorio.ClientServer.Data.Reporting.Chart;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.util.TableOrder;

/**
 * Create a graphical chart of the data in a given report and chart definition with JFreeChart.
 */

public class ReportChartUIRenderer {
    private MessageTranslator translator;

    private ChartPanel chartPanel;
    private ReportChart reportChart;
    private ChartDataset chartDataset;
    private ReportPageData reportPageData;
    private ReportDefinition reportDefinition;

    /**
     * Light grey background shared by every plot; setColors switches the outer multi-pie plot to
     * white.
     */
    public static final Color plotColor = new Color(245, 245, 245);

    public ReportChartUIRenderer(MessageTranslator translator,
                                 ReportDefinition reportDefinition,
                                 ReportChart reportChart) {
        // Without page data, null is passed on to the dataset constructors.
        this(translator, reportDefinition, reportChart, null);
    }

    public ReportChartUIRenderer(MessageTranslator translator,
                                 ReportDefinition reportDefinition,
                                 ReportChart reportChart,
                                 ReportPageData reportPageData) {
        this.translator = translator;
        this.reportChart = reportChart; // report chart definition
        this.reportPageData = reportPageData;
        this.reportDefinition = reportDefinition;
        // The chart is built eagerly. If reportChart is null, the panel and the dataset stay null,
        // getChartPanel returns null and setChartFixedSize does nothing.
        createChart();

    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    private void createChart() {
        //report chart generation
        PieDataset pieDataset = null;
        BarDataset barDataset;
        JFreeChart chart = null;

        if (this.reportChart == null)
            return;

        switch (reportChart.getChartType()) {
            // Types 0 and 1 draw a single pie only when there is exactly one series: one active
            // column with series in columns, or one active row otherwise. For example, series in
            // columns with three active columns falls to the multiple-pie branch fed by a
            // BarDataset.
            case 0: {
                if ((reportChart.isSeriesInColumn() && reportChart.getActiveReportChartColumns().size() == 1) ||
                        (!reportChart.isSeriesInColumn() && reportChart.getActiveReportChartRows().size() == 1)) {
                    pieDataset = new PieDataset(translator, reportDefinition, reportChart, reportPageData);
                    // The ChartFactory flags mean no legend, tooltips on and no URLs; the
                    // bar-family types below turn the legend on.
                    chart = ChartFactory.createPieChart(pieDataset.getTitle(), pieDataset, false, true, false);
                    this.chartDataset = pieDataset;
                } else {
                    barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                    //by_row means each row is a sub pie chart
                    TableOrder order = TableOrder.BY_ROW;
                    chart = ChartFactory.createMultiplePieChart(barDataset.getTitle(), barDataset, order, false, true, false);
                    this.chartDataset = barDataset;
                }
            }
            break;
            case 1: {
                if ((reportChart.isSeriesInColumn() && reportChart.getActiveReportChartColumns().size() == 1) ||
                        (!reportChart.isSeriesInColumn() && reportChart.getActiveReportChartRows().size() == 1)) {
                    pieDataset = new PieDataset(translator, reportDefinition, reportChart, reportPageData);
                    chart = ChartFactory.createPieChart3D(pieDataset.getTitle(), pieDataset, false, true, false);
                    this.chartDataset = pieDataset;
                } else {
                    barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                    //by_row means each row is a sub pie chart
                    TableOrder order = TableOrder.BY_ROW;
                    chart = ChartFactory.createMultiplePieChart3D(barDataset.getTitle(), barDataset, order, false, true, false);
                    this.chartDataset = barDataset;
                }
            }
            break;
            // Type 2 always builds a ring chart from a PieDataset, with no check of active column
            // or row counts.
            case 2: {
                pieDataset = new PieDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createRingChart(pieDataset.getTitle(), pieDataset, false, true, false);
                this.chartDataset = pieDataset;
            }
            break;
            // Types 10, 11, 13, 14, 15 and 16 all feed a BarDataset to a vertical category chart.
            // The definition's x label goes on the category axis and its y label on the value
            // axis.
            case 10: {
                barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createBarChart(barDataset.getTitle(), reportChart.getXLabel(),
                        reportChart.getYLabel(), barDataset, PlotOrientation.VERTICAL, true, true, false);
                this.chartDataset = barDataset;
            }
            break;
            case 11: {
                barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createBarChart3D(barDataset.getTitle(), reportChart.getXLabel(),
                        reportChart.getYLabel(), barDataset, PlotOrientation.VERTICAL, true, true, false);
                this.chartDataset = barDataset;
            }
            break;
            case 13: {
                barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createStackedBarChart3D(barDataset.getTitle(), reportChart.getXLabel(), reportChart.getYLabel(),
                        barDataset, PlotOrientation.VERTICAL, true, true, false);
                this.chartDataset = barDataset;
            }
            break;
            case 14: {
                barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createStackedAreaChart(barDataset.getTitle(), reportChart.getXLabel(), reportChart.getYLabel(),
                        barDataset, PlotOrientation.VERTICAL, true, true, false);
                this.chartDataset = barDataset;
            }
            break;
            case 15: {

                barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createLineChart(barDataset.getTitle(), reportChart.getXLabel(), reportChart.getYLabel(),
                        barDataset, PlotOrientation.VERTICAL, true, true, false);
                this.chartDataset = barDataset;
            }
            break;
            case 16: {
                barDataset = new BarDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createLineChart3D(barDataset.getTitle(), reportChart.getXLabel(), reportChart.getYLabel(),
                        barDataset, PlotOrientation.VERTICAL, true, true, false);
                this.chartDataset = barDataset;
            }
            break;
            // Any other type, such as 12, falls back to a flat pie chart.
            default: {
                pieDataset = new PieDataset(translator, reportDefinition, reportChart, reportPageData);
                chart = ChartFactory.createPieChart(pieDataset.getTitle(), pieDataset, false, true, false);
                this.chartDataset = pieDataset;
            }

        }//end switch

        //create the chart panel in the UI
        chartPanel = new ChartPanel(chart, 600, 300, 200, 100, 800, 400,
                true, false, false, false, false, true);

        // The panel above is 600x300, with drawing scaled between 200x100 and 800x400. It is
        // buffered, shows tooltips and has no properties, save, print or zoom menu items. The
        // title then takes its background, text colour and font from the chart definition.
        chart.getTitle().setBackgroundPaint(reportChart.getTitleFontAndColor().getBackgroundColor());
        chart.getTitle().setPaint(reportChart.getTitleFontAndColor().getTextColor());
        chart.getTitle().setFont(reportChart.getTitleFontAndColor().getFont());

        chart.setBackgroundPaint(Color.WHITE);

        // Both colour steps check for a panel and read the plot through it, so they must come
        // after the panel is created.
        setSectionColors();
        setColors();

        // In the label format, {0} is the section key, {1} its value and {2} its percentage, so a
        // section could read "North 120 (40%)". Zero-valued sections are left out, and an alpha of
        // 0.6 makes the sections partly see-through.
        if (this.getPlot() instanceof PiePlot) {
            String labelFormat = "{0} {1} ({2})";
            StandardPieSectionLabelGenerator generator = new StandardPieSectionLabelGenerator(labelFormat);

            ((PiePlot) this.getPlot()).setLabelGenerator(generator);
            ((PiePlot) this.getPlot()).setIgnoreZeroValues(true);

            ((PiePlot) this.getPlot()).setLabelFont(reportChart.getLableFontAndColor().getFont());
            ((PiePlot) this.getPlot()).setLabelPaint(reportChart.getLableFontAndColor().getTextColor());
            ((PiePlot) this.getPlot()).setLabelBackgroundPaint(reportChart.getLableFontAndColor().getBackgroundColor());
            this.getPlot().setForegroundAlpha(0.6f);

        }

        // A multiple-pie plot draws every sub pie from one template chart. Styling that chart's
        // title and PiePlot therefore styles all sub pies, using the same label format as the
        // single pie.
        if (this.getPlot() instanceof MultiplePiePlot) {
            JFreeChart subchart = ((MultiplePiePlot) this.getPlot()).getPieChart();
            subchart.getTitle().setBackgroundPaint(reportChart.getTitleFontAndColor().getBackgroundColor());
            subchart.getTitle().setPaint(reportChart.getTitleFontAndColor().getTextColor());
            subchart.getTitle().setFont(reportChart.getTitleFontAndColor().getFont());

            Plot pp = subchart.getPlot();
            if (pp instanceof PiePlot) {
                String labelFormat = "{0} {1} ({2})";
                StandardPieSectionLabelGenerator generator = new StandardPieSectionLabelGenerator(labelFormat);
                ((PiePlot) pp).setLabelGenerator(generator);
                ((PiePlot) pp).setIgnoreZeroValues(true);
                ((PiePlot) pp).setLabelFont(reportChart.getLableFontAndColor().getFont());
                ((PiePlot) pp).setLabelPaint(reportChart.getLableFontAndColor().getTextColor());
                ((PiePlot) pp).setLabelBackgroundPaint(reportChart.getLableFontAndColor().getBackgroundColor());
                pp.setForegroundAlpha(0.6f);
            }
        }

        // Applies to the bar, stacked, area and line types. Only horizontal range gridlines are
        // drawn, and both axes use the definition's label font and colour.
        if (this.getPlot() instanceof CategoryPlot) {
            CategoryPlot categoryPlot = (CategoryPlot) this.getPlot();
            categoryPlot.setRangeGridlinesVisible(true);
            categoryPlot.setRangeGridlinePaint(Color.black);
            categoryPlot.setDomainGridlinesVisible(false);

            CategoryAxis axis = categoryPlot.getDomainAxis();
            axis.setLabelFont(reportChart.getLableFontAndColor().getFont());
            axis.setLabelPaint(reportChart.getLableFontAndColor().getTextColor());
            axis.setTickLabelFont(reportChart.getLableFontAndColor().getFont());
            // When the dataset's getMaxLengthCategoryLabels exceeds 4, category labels are rotated
            // upward by π/6 (30 degrees).
            if (this.getChartDataset().getMaxLengthCategoryLabels() > 4)
                axis.setCategoryLabelPositions(
                        CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));

            ValueAxis valueAxis = categoryPlot.getRangeAxis();
            valueAxis.setLabelFont(reportChart.getLableFontAndColor().getFont());
            valueAxis.setLabelPaint(reportChart.getLableFontAndColor().getTextColor());
            valueAxis.setTickLabelFont(reportChart.getLableFontAndColor().getFont());

            // Only line charts get value labels at their data points.
            if (reportChart.getChartType() == 15 || reportChart.getChartType() == 16) {
                CategoryItemRenderer renderer = categoryPlot.getRenderer();

                // The pattern grows one zero per rounding decimal. With 2 decimals it becomes
                // "###,##0.00", so 1234.5 shows as "1,234.50" under HALF_UP; zero or a negative
                // count keeps "###,##0".
                String labelFormat = "###,##0";
                if (reportDefinition.getReportControl().getRoundingNoDecimals() > 0) {
                    labelFormat = labelFormat + ".";
                    for (int d = 0; d < reportDefinition.getReportControl().getRoundingNoDecimals(); d++)
                        labelFormat = labelFormat + "0";
                }
                DecimalFormat df = new DecimalFormat(labelFormat);
                df.setRoundingMode(RoundingMode.HALF_UP);
                // "{2}" is the item's value, formatted by df.
                CategoryItemLabelGenerator generator = new StandardCategoryItemLabelGenerator("{2}", df) {
                    //no label for zero values
                    @Override
                    public String generateLabel(CategoryDataset dataset, int row, int column) {
                        // Uses Double.equals, so only a value that is a Double equal to 0.0 gets
                        // an empty label; any other value gets the formatted text.
                        if (dataset.getValue(row, column).equals(new Double(0)))
                            return "";
                        else
                            return super.generateLabel(dataset, row, column);
                    }
                };
                renderer.setBaseItemLabelGenerator(generator);
                renderer.setBaseItemLabelFont(CommonUtilities.smallFont);
                renderer.setBaseItemLabelsVisible(true);

                //show filled shapes at the data points
                LineAndShapeRenderer lrenderer = (LineAndShapeRenderer) categoryPlot.getRenderer();
                // The cast holds because both line chart factories install a LineAndShapeRenderer
                // or a subclass of it. Each point is drawn as an outlined shape filled white.
                lrenderer.setBaseShapesVisible(true);
                lrenderer.setDrawOutlines(true);
                lrenderer.setUseFillPaint(true);
                lrenderer.setBaseFillPaint(Color.white);
                lrenderer.setBaseShapesFilled(true);
            }
        }
    }

    /**
     * Returns null until the panel exists, which is why createChart styles the plot only after
     * creating the panel.
     */
    private Plot getPlot() {
        if (this.chartPanel == null)
            return null;
        return this.chartPanel.getChart().getPlot();
    }

    /**
     * Does nothing when the definition uses default series colours. Otherwise each colour index i
     * goes to pie key i, bar series i, or multi-pie column key i, depending on the dataset and
     * plot pairing, for as many indices as getColorItemCount gives.
     */
    private void setSectionColors() {
        if (this.chartPanel == null || this.reportChart == null || reportChart.isUseDefaultSeriesColor())
        {
            return;
        }
        for (int i = 0; i < this.getChartDataset().getColorItemCount(); i++) {
            if (getChartDataset() instanceof PieDataset && this.getPlot() instanceof PiePlot) {
                Comparable k = ((PieDataset) this.getChartDataset()).getKey(i);
                ((PiePlot) this.getPlot()).setSectionPaint(k, this.getChartDataset().getColorAt(i));
            }
            if (getChartDataset() instanceof BarDataset && this.getPlot() instanceof CategoryPlot)
                ((CategoryPlot) this.getPlot()).getRenderer().setSeriesPaint(i, this.getChartDataset().getColorAt(i));

            if (getChartDataset() instanceof BarDataset && this.getPlot() instanceof MultiplePiePlot) {
                Plot pp = ((MultiplePiePlot) this.getPlot()).getPieChart().getPlot();
                if (pp instanceof PiePlot) {
                    // With BY_ROW, each sub pie's sections are the dataset's column keys, so
                    // colouring column key i colours that segment in every sub pie.
                    Comparable segment = ((BarDataset) this.getChartDataset()).getColumnKey(i);
                    ((PiePlot) pp).setSectionPaint(segment, this.getChartDataset().getColorAt(i));
                }
            }

        }
    }

    /**
     * A multiple-pie chart ends with a white outer plot and a grey template plot behind each sub
     * pie; every other chart keeps the grey plot background.
     */
    private void setColors() {
        if (this.chartPanel == null)
            return;
        this.getPlot().setBackgroundPaint(plotColor);
        if (this.getPlot() instanceof MultiplePiePlot) {
            ((MultiplePiePlot) this.getPlot()).getPieChart().getPlot().setBackgroundPaint(plotColor);
            this.getPlot().setBackgroundPaint(Color.white);
        }
    }

    /**
     * Setting the minimum and maximum draw sizes to the same values makes the chart always draw at
     * width x height and then scale to whatever size the panel has.
     */
    public void setChartFixedSize(int width, int height) {
        if (this.chartPanel == null)
            return;

        this.chartPanel.setMaximumDrawHeight(height);
        this.chartPanel.setMaximumDrawWidth(width);

        this.chartPanel.setMinimumDrawHeight(height);
        this.chartPanel.setMinimumDrawWidth(width);
    }

    public ChartDataset getChartDataset() {
        return chartDataset;
    }
}
