/*
 * Serializes one chart into a DrawingML chart-space XML string (Office Open XML), writing each
 * element in the order the schema requires. SerializeChart stores the holder, its data source and
 * the owning book in fields, then walks from the chart element down through plot groups, series,
 * data points and axes. Each lower-level writer appends its XML straight to the shared
 * StringWriter. Many of them end in common helpers: shape properties (fill, line, shadow), text
 * bodies through ChartTextWriter, and palette colours. The code maps stored numeric codes to
 * schema names through small switch tables, and it omits attributes and elements that hold default
 * values.
 */
package com.mirafen.ss;

import chart.Distribution;
import chart.AxisOwner;
import chart.AxisGroup;
import chart.AxisModel;
import chart.AxisSet;
import chart.BackDrop;
import chart.CategoryAxis;
import chart.ChartObject;
import chart.ChartSeries;
import chart.DataLabel;
import chart.DataSource;
import chart.DateAxis;
import chart.DisplayUnitScale;
import chart.ErrorBar;
import chart.Label;
import chart.LayoutBounds;
import chart.AbstractLegendItem;
import chart.Marker;
import chart.Plot;
import chart.PlotGroup;
import chart.Series;
import chart.ShapeFormat;
import chart.Title;
import chart.TrendLine;
import chart.View3D;

import com.mirafen.CellException;
import com.mirafen.paint.FillFormat;
import com.mirafen.paint.LineFormat;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.TextUtil;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.ValueFormat;

import java.io.StringWriter;

/**
 * Holds per-call state in instance fields that every SerializeChart call overwrites. The helpers
 * read those fields instead of taking them as parameters, so they are only meaningful during a
 * SerializeChart call.
 */
public class ChartXmlWriter {

    /**
     * The chart being written. getColorHex reads its palette and sheetQualified reads its drawing
     * client, so it must be set before any element that uses colours or references is written.
     */
    private ChartFactory chartHolder;
    /**
     * The holder's data source, used as a ChartDataSource to get series formulas, literal value
     * arrays and value types. It is used as a ChartBase to get the chart title text.
     */
    private DataSource chartDataSource;
    /**
     * The book that owns the chart's sheet; each ChartTextWriter created in writeText receives it.
     */
    private Book book;

    /**
     * The names that correspond to the position settings.
     */
    static private String positionNames[] = {"outEnd", "inEnd", "ctr",
        "inBase", "t", "b", "l", "r", "bestFit"};

    /**
     * Axis-type keys passed to writeAxis, getAxisId and getAxisPosition. The values 1, 2 and 3
     * must match the cases of the switch in getAxisId.
     */
    static int
            xAxisType = 1,
            yAxisType = 2,
            zAxisType = 3;

    protected static double angleUnit = 60000;

    /**
     * Writes the whole chart space for chartHolder into os. The XML declaration and root come
     * first, followed by style, pivot source, chart, chart-space shape and text, print settings,
     * user shapes and the pivot extension. The order follows the schema sequence, so moving a call
     * can produce a file that readers reject.
     */
    public void SerializeChart(StringWriter os, ChartFactory chartHolder) {
        // The book is found through the sheet that hosts the chart's drawing, before any text is
        // written, because writeText hands it to each ChartTextWriter.
        this.book = Sheet.fromDrawingClient(chartHolder.m_dg.getClient()).getBook();
        this.chartDataSource = chartHolder.getDataSource();
        ((ChartDataSource) this.chartDataSource).validateData();

        // The data source is validated and the chart is prepared before any element is read, so
        // every later getter sees the prepared state.
        chartHolder.getChart().prepareForFile();

        // The field is assigned here, before the first os.write. Every helper that reads
        // this.chartHolder (palette colours, sheet names) therefore sees the chart being written,
        // not one from an earlier call.
        this.chartHolder = chartHolder;

        os.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        os.write("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");

        // write style of chart
        int style = chartHolder.getStyle();
        // A style of 0 is treated as unset and writes no c:style element. Any other value is
        // written as-is, for example 26 gives val="26".
        if (style != 0)
            os.write("<c:style val=\"" + style + "\" />");

        // write pivot source text
        writePivotSourceText(chartHolder, os);

        // write chart contents
        writeChart(chartHolder, os);

        // the schema order after c:chart: spPr, txPr, printSettings, userShapes, extLst
        writeLabelShape(chartHolder.getChart().m_label, os);

        // The root label supplies both the chart-space spPr and txPr, written right after c:chart
        // as the schema comment above describes.
        writeTextProperties(chartHolder.getChart().m_label, os);

        // write print settings
        PrintInfo printInfo = chartHolder.getChart().getPrintInfo();
        // Print settings are always written, even when every margin and setup value is a default.
        writePrintSettings(printInfo, os);

        // The r:id is fixed to "rId1". This assumes the user-shapes drawing is the first
        // relationship of the chart part whenever the chart has a user-shape relationship.
        writeUserShapes(chartHolder, os);

        // The extension list comes last because extLst is the final child of c:chartSpace in the
        // schema.
        writePivotExtension(chartHolder, os);

        os.write("</c:chartSpace>");

    }

    /**
     * Writes the user shapes reference.
     */
    private void writeUserShapes(ChartFactory chartHolder, StringWriter os) {
        // Only whether the relationship exists is checked here; its contents are not read.
        if (chartHolder.getChart().getUserShapeRel() != null) {
            os.write("<c:userShapes r:id=\"rId1\"/>");
        }
    }

    /**
     * The stored pivot source text is copied verbatim without escaping, so it must already be
     * well-formed XML for c:pivotSource.
     */
    private void writePivotSourceText(ChartFactory holder, StringWriter os) {
        String pivotSourceText = holder.getChart().getPivotSourceText();
        if (pivotSourceText != null)
            os.write(pivotSourceText);
    }

    /**
     * Writes a fixed c14 pivot-options extension, with all drop-zone flags set to 1, whenever the
     * chart has a pivot source; no per-chart value changes it.
     */
    private void writePivotExtension(ChartFactory holder, StringWriter os) {
        if (holder.getChart().getPivotSource() != null) {
            String text = "<c:extLst><c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\"><c14:pivotOptions><c14:dropZoneFilter val=\"1\" /><c14:dropZoneCategories val=\"1\" /><c14:dropZoneData val=\"1\" /><c14:dropZoneSeries val=\"1\" /><c14:dropZonesVisible val=\"1\" /></c14:pivotOptions></c:ext></c:extLst>";
            os.write(text);
        }

    }

    /**
     * Copies the stored pivot formats XML verbatim inside c:chart. Nothing is written when the
     * chart has none.
     */
    private void writePivotFormats(ChartFactory chartHolder, StringWriter os) {
        String s = chartHolder.getChart().getPivotFmtsText();
        if (s != null)
            os.write(s);
    }

    /**
     * pageMargins must come before pageSetup inside c:printSettings.
     */
    private void writePrintSettings(PrintInfo pi, StringWriter os) {
        os.write("<c:printSettings>");
        writePageMargins(pi, os);
        writePageSetup(pi, os);
        os.write("</c:printSettings>");
    }

    /**
     * All six margins are always written, in the order b, l, r, t, header, footer, each using the
     * getter's default Java string form.
     */
    private void writePageMargins(PrintInfo pi, StringWriter os) {
        os.write("<c:pageMargins ");
        os.write("b=\"" + pi.getBottomMargin() + "\" ");
        os.write("l=\"" + pi.getLeftMargin() + "\" ");
        os.write("r=\"" + pi.getRightMargin() + "\" ");
        os.write("t=\"" + pi.getTopMargin() + "\" ");
        os.write("header=\"" + pi.getHeaderMargin() + "\" ");
        os.write("footer=\"" + pi.getFooterMargin() + "\" ");
        os.write("/>");
    }

    // list of attributes: paperSize, firstPageNumber, orientation
    // blackAndWhite, useFirstPageNumber, horizontalDpi, verticalDpi
    // copies
    private void writePageSetup(PrintInfo pi, StringWriter os) {
        // Each attribute is written only when it differs from a default. The paper size is skipped
        // for letter, the first page number for values up to 1, and DPI for values of 0 or less.
        // Copies are skipped for 1 or fewer, so 2 copies gives copies="2".
        os.write("<c:pageSetup ");

        short paperSize = pi.getPaperSize();
        if (paperSize != PrintInfo.kPaperLetter)
            os.write("paperSize=\"" + paperSize + "\" ");

        int firstPage = pi.getStartPageNumber();
        if (firstPage > 1)
            os.write("firstPageNumber=\"" + firstPage + "\" ");

        boolean landscape = pi.isLandscape();
        // The orientation is always written, portrait or landscape.
        os.write("orientation=\"" + (landscape ? "landscape" : "portrait") + "\" ");

        boolean bw = pi.isNoColor();
        if (bw)
            os.write("blackAndWhite=\"1\" ");

        // When automatic page numbering is off, useFirstPageNumber="1" tells readers to honour
        // firstPageNumber. firstPageNumber itself is written only when it is greater than 1.
        boolean autoPageNumber = pi.isAutoPageNumbering();
        if (!autoPageNumber)
            os.write("useFirstPageNumber=\"1\" ");

        // The horizontal and vertical resolutions come straight from the PrintInfo fields; the
        // same local holds one and then the other.
        short res = pi.m_sRes;
        if (res > 0)
            os.write("horizontalDpi=\"" + res + "\" ");

        res = pi.m_sVRes;
        if (res > 0)
            os.write("verticalDpi=\"" + res + "\" ");

        int copies = pi.getNumCopies();
        if (copies > 1)
            os.write("copies=\"" + copies + "\" ");

        os.write("/>");
    }

    /**
     * Writes the c:chart element. The child order is title, autoTitleDeleted, pivotFmts, the 3-D
     * view and walls, plotArea, legend, plotVisOnly, dispBlanksAs, matching the schema sequence.
     */
    private void writeChart(ChartFactory chartHolder, StringWriter os) {
        os.write("<c:chart>");

        // write title
        writeTitle(chartHolder.getChart().getTitle(), os);

        // autoTitleDeleted is set when the data source has no title text, null or empty. Readers
        // then do not generate a title automatically.
        if (TextUtil.isNullOrEmpty(((ChartBase) this.chartDataSource).getTitle(), false))
            os.write("<c:autoTitleDeleted val=\"1\"/>");

        // Pivot formats sit between autoTitleDeleted and view3D in the schema, so this call cannot
        // move after the 3-D block.
        writePivotFormats(chartHolder, os);

        // write 3d properties
        if (chartHolder.getChartModel().do3Dimensional()) {
            // write view 3d
            View3D view3D = chartHolder.getChart().getPlot().getThreed();
            writeView3D(view3D, os);

            // write floor
            os.write("<c:floor>");
            // The floor, side wall and back wall are written only for 3-D charts. Both walls take
            // their format from the same walls backdrop, so they always look alike in the output.
            writeBackDropShape(chartHolder.getChart().getPlot().getFloor(), os);
            os.write("</c:floor>");

            // write side wall (the schema puts it before the back wall)
            os.write("<c:sideWall>");
            writeBackDropShape(chartHolder.getChart().getPlot().getWalls(), os);
            os.write("</c:sideWall>");

            // write back wall
            os.write("<c:backWall>");
            writeBackDropShape(chartHolder.getChart().getPlot().getWalls(), os);
            os.write("</c:backWall>");
        }

        // write plot area
        writePlotArea(chartHolder.getChart().getPlot(), os);

        // write legend
        writeLegend(chartHolder.getChart().getLegend(), os);

        // plot visible cells only
        boolean plotVisible = chartHolder.getChartModel().isPlotVisibleValuesOnly();
        // plotVisOnly is written only when true, leaving the reader's default for hidden cells
        // otherwise.
        if (plotVisible)
            os.write("<c:plotVisOnly val=\"1\"/>");

        // write values of empty cells
        int plotEmpty = chartHolder.getChartModel().getPlotEmptyValuesType();
        // Maps the stored empty-cell mode to the schema name: 0 is gap, 1 is zero, 2 is span.
        os.write("<c:dispBlanksAs val=\"" + getBlanksAsName(plotEmpty) + "\"/>");

        os.write("</c:chart>");
    }

    /**
     * Translates the model's empty-cell code to a dispBlanksAs value; codes other than 0 to 2
     * return null.
     */
    private String getBlanksAsName(int plotEmpty) {
        switch (plotEmpty) {
            case 0:
                return "gap";
            case 1:
                return "zero";
            case 2:
                return "span";
            default:
                return null;
        }
    }

    /**
     * An invisible title writes nothing at all. A visible one writes rich text, then layout, then
     * shape properties, in schema order.
     */
    private void writeTitle(Title title, StringWriter os) {
        if (title.isVisible()) {
            os.write("<c:title>");

            writeRichText(title, os);

            writeLayout(title, os);

            writeLabelShape(title, os);

            os.write("</c:title>");
        }
    }

    /**
     * Writes the layout, then one chart element per plot group, then the axes and the plot-area
     * shape properties.
     */
    private void writePlotArea(Plot plot, StringWriter os) {
        os.write("<c:plotArea>");

        writeLayout(plot.m_label, os);

        // Stays true unless a pie, doughnut or of-pie group is present. Any such group suppresses
        // all axes for the whole plot area, even when other groups are present.
        boolean hasAxis = true;

        int groupCount = plot.getPlotGroups(false).getSize();
        for (int i = 0; i < groupCount; i++) {
            PlotGroup pg = (PlotGroup) plot.getPlotGroups(false).getObject(i);
            // Group types map to chart elements as follows: 0 and 4 are bar (0 vertical columns, 4
            // horizontal bars), 1 is line or stock, 2 and 3 are area, 6 is pie, 7 is doughnut, 8
            // is scatter, 9 is bubble and 10 is of-pie. Any other type writes nothing for that
            // group.
            switch (pg.getType()) {
                case 0:
                case 4:
                    writeBarChart(pg, os, (pg.getType() == 0 ? true : false));
                    break;

                case 1:
                    writeLineChart(pg, os);
                    break;

                case 2:
                case 3:
                    writeAreaChart(pg, os);
                    break;

                case 6:
                    hasAxis = false;
                    writePieChart(pg, os);
                    break;

                case 7:
                    hasAxis = false;
                    writeDoughnutChart(pg, os);
                    break;

                case 8:
                    writeScatterChart(pg, os);
                    break;

                case 9:
                    writeBubbleChart(pg, os);
                    break;

                case 10:
                    hasAxis = false;
                    writeOfPieChart(pg, os);
                    break;
            }
        }

        // The primary axis group is always written when axes are needed. The secondary group is
        // written only if the plot reports more than one axis group.
        if (hasAxis) {
            // write axes
            AxisGroup ag = plot.getAxesImpl(0);    // primary axes
            writeAxes(ag, os);

            if (plot.getAxesCount() > 1) {  // secondary axes
                ag = plot.getAxesImpl(1);
                writeAxes(ag, os);
            }
        }

        // The plot area's spPr is written only when its backdrop differs from the default, unlike
        // the chart-space spPr, which is always written.
        if (!plot.m_label.isDefaultBackDropFormat(true))
            writeLabelShape(plot.m_label, os);

        os.write("</c:plotArea>");
    }

    /**
     * Writes c:layout, which holds a c:manualLayout only when the label's location is not both
     * automatic in position and size.
     */
    private void writeLayout(Label label, StringWriter os) {
        os.write("<c:layout>");

        // checkLocation may create a location just so it can be read here. The result records
        // whether one existed beforehand, so the matching clearLocation below can undo a temporary
        // one.
        boolean checked = label.checkLocation();  // returns true if location already existed

        LayoutBounds.RWLocation rwLoc = label.getLocation().getRWLocation();
        // A fully automatic location writes an empty c:layout, which tells readers to place the
        // element themselves.
        if (!(rwLoc.isAutoLocation() && rwLoc.isAutoSize())) {
            os.write("<c:manualLayout>");

            // An offset location writes only x and y, with no mode, target or size elements.
            if (rwLoc.usesOffset()) {
                os.write("<c:x val=\"" + rwLoc.getXOffset() + "\"/>");
                os.write("<c:y val=\"" + rwLoc.getYOffset() + "\"/>");
            } else {
                // Otherwise the position uses edge mode: x and y are fractions measured from the
                // chart edge. layoutTarget="inner" says they describe the inner plot rectangle and
                // not the outer one.
                if (rwLoc.isInner()) {
                    os.write("<c:layoutTarget val=\"inner\"/>");
                }

                if (!(rwLoc.isAutoLocation() && rwLoc.isAutoSize())) {
                    os.write("<c:xMode val=\"edge\"/>");
                    os.write("<c:yMode val=\"edge\"/>");
                    os.write("<c:x val=\"" + rwLoc.getX() + "\"/>");
                    os.write("<c:y val=\"" + rwLoc.getY() + "\"/>");
                }

                // Width and height are written only for a manual size. An auto-sized element at a
                // manual position therefore gets x and y but no w and h.
                if (!rwLoc.isAutoSize()) {
                    os.write("<c:w val=\"" + rwLoc.getWidth() + "\"/>");
                    os.write("<c:h val=\"" + rwLoc.getHeight() + "\"/>");
                }

            }

            os.write("</c:manualLayout>");
        }

        // if location doesn't already exist, make sure we remove the location that we created
        if (!checked) {
            // Removes the location that checkLocation created, so that writing a file does not
            // leave a manual location behind on a label that had none.
            label.clearLocation();
        }

        os.write("</c:layout>");
    }

    /**
     * The scatter style is always lineMarker; the group's own line or marker settings reach the
     * file through each series' marker and spPr.
     */
    private void writeScatterChart(PlotGroup pg, StringWriter os) {
        os.write("<c:scatterChart>");

        os.write("<c:scatterStyle val=\"lineMarker\"/>");

        writeVaryColors(pg, os);

        writeAllSeries(pg, os);

        // output axis ids
        writeAxisIds(pg, os);
        os.write("</c:scatterChart>");
    }

    /**
     * Doughnut charts write no axis ids because they have no axes; the hole size is the group's
     * doughnut percent.
     */
    private void writeDoughnutChart(PlotGroup pg, StringWriter os) {
        os.write("<c:doughnutChart>");

        writeVaryColors(pg, os);

        writeAllSeries(pg, os);

        // output first pie angle
        os.write("<c:firstSliceAng val=\"" + pg.getStartAngle() + "\"/>");

        os.write("<c:holeSize val=\"" + pg.getDoughnutPercent() + "\"/>");

        os.write("</c:doughnutChart>");
    }

    /**
     * Bubble charts always write showNegBubbles="1"; the bubble scale comes from the group's
     * bubble size.
     */
    private void writeBubbleChart(PlotGroup pg, StringWriter os) {
        os.write("<c:bubbleChart>");

        writeVaryColors(pg, os);

        writeAllSeries(pg, os);

        os.write("<c:bubbleScale val=\"" + pg.getBubbleSize() + "\"/>");

        // The bubble size values themselves are written per series, as a third dimension, in
        // writeSeriesEntry.
        os.write("<c:showNegBubbles val=\"1\"/>");

        // output axis ids
        writeAxisIds(pg, os);
        os.write("</c:bubbleChart>");
    }

    /**
     * Writes a pie-of-pie or bar-of-pie chart. The split rule decides which points move to the
     * secondary plot, and its schema order is type, varyColors, series, gap width, split type,
     * split position or custom split, second pie size, series lines.
     */
    private void writeOfPieChart(PlotGroup pg, StringWriter os) {

        // With automatic split on, the split type is written as "auto" and no splitPos or
        // custSplit follows, whatever the stored split type is.
        boolean autoSplit = pg.isBOPPOPAutoSplit();

        os.write("<c:ofPieChart>");

        // write of pie type
        boolean isBar = pg.isBOPPOPTypeBar();
        os.write("<c:ofPieType val=\"" + (isBar ? "bar" : "pie") + "\"></c:ofPieType>");

        writeVaryColors(pg, os);

        writeAllSeries(pg, os);

        writeGapWidth(pg, os);

        // Split types are 0 position, 1 value, 2 percent and 3 custom; getSplitTypeName gives
        // their schema names.
        short splitType = pg.getBOPPOPSplitType();

        // write split type
        os.write("<c:splitType val=\"" + (autoSplit ? "auto" : getSplitTypeName(splitType)) + "\"></c:splitType>");

        // Each non-custom split type writes its own stored value in splitPos. For example, type 2
        // with a split percent of 10 writes splitPos val="10".
        if (!autoSplit) {
            switch (splitType) {
                case 2:
                    os.write("<c:splitPos val=\"" + pg.getBOPPOPSplitPercent() + "\"></c:splitPos>");
                    break;
                case 0:
                    os.write("<c:splitPos val=\"" + pg.getBOPPOPSplitPosition() + "\"></c:splitPos>");
                    break;
                case 1:
                    os.write("<c:splitPos val=\"" + pg.getBOPPOPSplitValue() + "\"></c:splitPos>");
                    break;
                case 3:
                    os.write("<c:custSplit>");
                    // Custom splits are read from the points of series 0 only. Each point index i
                    // flagged by isCustomSplit(i) becomes a secondPiePt; for example, flags on
                    // points 1 and 4 write val="1" and val="4".
                    Series s = pg.getSeries(0);
                    int numPoints = s.getDataPointCount();
                    for (int i = 0; i < numPoints; i++) {
                        boolean custom = pg.isCustomSplit(i);
                        if (custom)
                            os.write("<c:secondPiePt val=\"" + i + "\"></c:secondPiePt>");
                    }
                    os.write("</c:custSplit>");
                    break;
            }
        }

        // write size percent
        os.write("<c:secondPieSize val=\"" + pg.getBOPPOPSizePercent() + "\"></c:secondPieSize>");

        // write series lines
        writeElementIfVisible("c:serLines", pg.getSeriesLines(), os);

        os.write("</c:ofPieChart>");
    }

    /**
     * Schema names for of-pie split types 0 to 3; other values return null.
     */
    private String getSplitTypeName(int splitType) {
        switch (splitType) {
            case 0:
                return "pos";
            case 1:
                return "val";
            case 2:
                return "percent";
            case 3:
                return "cust";
            default:
                return null;
        }
    }

    /**
     * A 3-D pie writes pie3DChart with no firstSliceAng, because the 3-D element has no
     * start-angle child; its rotation comes from view3D.
     */
    private void writePieChart(PlotGroup pg, StringWriter os) {
        boolean do3D = pg.do3Dimensional();

        os.write(do3D ? "<c:pie3DChart>" : "<c:pieChart>");

        writeVaryColors(pg, os);

        writeAllSeries(pg, os);

        if (!do3D)
            os.write("<c:firstSliceAng val=\"" + pg.getStartAngle() + "\"></c:firstSliceAng>");

        os.write(do3D ? "</c:pie3DChart>" : "</c:pieChart>");
    }

    /**
     * The percent flag is reused here to select a stock chart instead of a line chart. Stock
     * charts omit grouping and varyColors, which the stock element does not contain.
     */
    private void writeLineChart(PlotGroup pg, StringWriter os) {
        // do3D decides both the element name and whether gapDepth, high-low lines, up-down bars
        // and the marker flag are written.
        boolean do3D = pg.do3Dimensional();
        boolean doPercent = pg.doPercent();

        // output either stock chart, line chart or line3d chart
        os.write(doPercent ? "<c:stockChart>" : (do3D ? "<c:line3DChart>" : "<c:lineChart>"));

        // if not a percent chart, write the grouping
        if (!doPercent)
            writeGrouping(pg, os);

        // write varied colors
        if (!doPercent)
            writeVaryColors(pg, os);

        // write all series
        writeAllSeries(pg, os);

        // write drop lines
        writeElementIfVisible("c:dropLines", pg.getStockDropLines(), os);

        // write gap depth (3d charts only)
        if (do3D)
            os.write("<c:gapDepth val=\"" + pg.getGapDepth() + "\"></c:gapDepth>");

        // write hilo lines (non-3D charts only)
        if (!pg.do3Dimensional())
            writeElementIfVisible("c:hiLowLines", pg.getStockHighLowLines(), os);

        // write up-down bars
        writeUpDownBars(pg, os);

        // write whether data points are marked by a symbol
        if ((!do3D && !doPercent))
            os.write("<c:marker val=\"1\"></c:marker>");

        // Axis ids close every axis-based chart group. They must equal the ids that writeAxis
        // later writes on the axes, and both come from getAxisId.
        writeAxisIds(pg, os);

        // output either stock chart, line chart or line3d chart
        os.write(doPercent ? "</c:stockChart>" : (do3D ? "</c:line3DChart>" : "</c:lineChart>"));
    }

    /**
     * Area charts share writeGrouping with line charts, so area groups are written as standard,
     * stacked or percentStacked but never clustered.
     */
    private void writeAreaChart(PlotGroup pg, StringWriter os) {
        boolean do3D = pg.do3Dimensional();

        // output either area chart or area3d chart
        os.write(do3D ? "<c:area3DChart>" : "<c:areaChart>");

        writeGrouping(pg, os);

        writeVaryColors(pg, os);

        writeAllSeries(pg, os);

        writeElementIfVisible("c:dropLines", pg.getStockDropLines(), os);

        // write gap depth (3d charts only)
        if (do3D)
            os.write("<c:gapDepth val=\"" + pg.getGapDepth() + "\"></c:gapDepth>");

        writeAxisIds(pg, os);

        os.write(do3D ? "</c:area3DChart>" : "</c:areaChart>");
    }

    /**
     * Writes a bar or column chart. isVertical selects barDir "col" for group type 0 and "bar" for
     * type 4.
     */
    private void writeBarChart(PlotGroup pg, StringWriter os, boolean isVertical) {
        boolean do3D = pg.do3Dimensional();

        // output either bar chart or bar3d chart
        os.write(do3D ? "<c:bar3DChart>" : "<c:barChart>");

        // output vertical/horizontal style
        os.write((isVertical ? "<c:barDir val=\"col\"" : "<c:barDir val=\"bar\"") + " />");

        // output grouping
        String grouping = null;
        // The stacked flag takes priority: a stacked group is percentStacked or stacked whatever
        // its clustered flag says. Clustered is used only when the group is not stacked, and
        // standard when neither holds.
        if (pg.isStacked()) {
            if (pg.isPercent()) {
                grouping = "percentStacked";
            } else {
                grouping = "stacked";
            }
        } else if (pg.isClustered()) {
            grouping = "clustered";
        } else {
            grouping = "standard";
        }
        os.write("<c:grouping val=\"" + grouping + "\" />");

        // write varied colors
        writeVaryColors(pg, os);

        // output all data series of the group
        writeAllSeries(pg, os);

        // output gap width
        writeGapWidth(pg, os);

        // output gap depth (3d charts only)
        if (do3D)
            os.write("<c:gapDepth val=\"" + pg.getGapDepth() + "\"></c:gapDepth>");

        // output overlap
        int overlap = pg.getBarGapRatio();
        // The overlap is the negated stored gap ratio. For example, a ratio of -100 writes overlap
        // val="100" (fully overlapping bars), and 25 writes -25. A ratio of 0 writes nothing.
        if (overlap != 0)
            os.write("<c:overlap val=\"" + -overlap + "\"></c:overlap>");

        // output series lines
        writeElementIfVisible("c:serLines", pg.getSeriesLines(), os);

        // output axis ids
        writeAxisIds(pg, os);

        // output either bar chart or bar3d chart
        if (do3D)
            os.write("</c:bar3DChart>");
        else
            os.write("</c:barChart>");
    }

    /**
     * varyColors is written only when set. When it is absent, readers fall back to their own
     * default.
     */
    private void writeVaryColors(PlotGroup pg, StringWriter os) {
        boolean varyColors = pg.isVaryColors();

        if (varyColors)
            os.write("<c:varyColors val=\"1\"></c:varyColors>");
    }

    /**
     * A gap width of 150 is treated as the default and omitted; any other value, such as 50, is
     * written.
     */
    private void writeGapWidth(PlotGroup pg, StringWriter os) {
        int gapWidth = pg.getGapWidth();
        if (gapWidth != 150)
            os.write("<c:gapWidth val=\"" + gapWidth + "\"></c:gapWidth>");
    }

    /**
     * Series are written in the group's own index order; each series carries its idx and order
     * values inside its c:ser element.
     */
    private void writeAllSeries(PlotGroup pg, StringWriter os) {
        int seriesCount = pg.getSeriesCount();
        for (int i = 0; i < seriesCount; i++)
            writeSeriesEntry(pg.getSeries(i), os);
    }

    /**
     * Writes one c:ser element. Its children go in schema order: idx, order, tx, spPr,
     * type-specific flags, data points, labels, trend lines, error bars, the data dimensions and
     * the 3-D shape.
     */
    private void writeSeriesEntry(Series s, StringWriter os) {
        short type = s.getType();

        os.write("<c:ser>");

        os.write("<c:idx val=\"" + s.getIndex() + "\"/>");

        os.write("<c:order val=\"" + s.getDisplayOrder() + "\"/>");

        // The series name comes from calc data 0 of the series. It is written as a sheet-qualified
        // reference when the series has a formula, and as escaped plain text in c:v otherwise.
        String seriesRef = sheetQualified(((ChartDataSource) chartDataSource).getSeriesData(s.getIndex()).getCalcData(0).getFormulaText(false));
        String title = ((ChartDataSource) chartDataSource).getSeriesData(s.getIndex()).getCalcData(0).getPlainText();

        // Nothing is written for tx when both the reference and the plain text are null or empty.
        if (TextUtil.isNotNullOrEmpty(seriesRef, false) ||
                TextUtil.isNotNullOrEmpty(title, false)) {
            os.write("<c:tx>");

            // The plain-text branch is taken only when the reference is null. An empty but
            // non-null reference still goes through writeStringRef.
            if (seriesRef == null) {
                os.write("<c:v>" + ChartTextWriter.escape(title) + "</c:v>");
            } else {
                writeStringRef(seriesRef, os);
            }

            os.write("</c:tx>");
        }

        // write background (the schema puts spPr right after tx in every kind of series)
        BackDrop backDrop = s.getBackDrop();
        // spPr is always written for a series, even with a default backdrop, in which case it may
        // be an empty c:spPr.
        writeBackDropShape(backDrop, os);

        // The series type selects the one extra flag the schema allows. Types 0, 4 and 9 may set
        // invertIfNegative, types 1 and 8 may write a non-default marker, and types 6 and 7 may
        // write a non-default explosion.
        switch (type) {
            /* invert if negative */
            case 0:
            case 4:
            case 9:
                if (s.isInvertNegative())
                    os.write("<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
                break;

            /* markers */
            case 1:
            case 8:
                if (!s.isDefaultMarker())
                    writeMarker(s.m_marker, os, s.getIndex());
                break;

            /* explosion */
            case 6:
            case 7:
                if (!s.isDefaultExplosion())
                    os.write("<c:explosion val=\"" + s.getExplosion() + "\"></c:explosion>");
                break;
        }

        // output data point information
        writeDataPoints(s, os);

        // output data label info
        writeDataLabels(s, os);

        // write trend line
        int trendCount = s.getTrendLineCount();
        // Every trend line is written in index order; the schema places them after dLbls and
        // before errBars.
        for (int i = 0; i < trendCount; i++) {
            writeTrendLine(s.getTrendLineImpl(i), os);
        }

        // write error bars
        writeErrorBars(s.getErrorBarsImpl(2), s.getErrorBarsImpl(3), "y", os);
        // Y error bars are written before X error bars. The y pair comes from error-bar indices 2
        // (plus) and 3 (minus), and the x pair from 0 and 1.
        writeErrorBars(s.getErrorBarsImpl(0), s.getErrorBarsImpl(1), "x", os);

        // write dimensions
        writeDimension(s, ((type == 8 || type == 9) ? "c:xVal" : "c:cat"), 2, ((ChartDataSource) this.chartDataSource).getSeriesValueType(0, 2), os);
        // Dimension 2 holds categories (or x values) and dimension 1 holds values (or y values).
        // Scatter (8) and bubble (9) types use xVal and yVal, and other types use cat and val. The
        // text or numeric type passed in is looked up for series 0 of the data source.
        writeDimension(s, ((type == 8 || type == 9) ? "c:yVal" : "c:val"), 1, ((ChartDataSource) this.chartDataSource).getSeriesValueType(0, 1), os);
        if (type == 9)
            writeDimension(s, "c:bubbleSize", 3, ((ChartDataSource) this.chartDataSource).getSeriesValueType(0, 3), os);

        // write shape
        boolean isCylinder = s.isCylinder();
        boolean isPyramid = s.isPyramid();
        // The shape is written only for cylinder or pyramid series. Both flags set means "cone",
        // and only one set means "cylinder" or "pyramid".
        if (isCylinder || isPyramid) {
            String shape;
            if (isCylinder && isPyramid) {
                shape = "cone";
            } else if (isCylinder) {
                shape = "cylinder";
            } else {
                shape = "pyramid";
            }

            os.write("<c:shape val=\"" + shape + "\"></c:shape>");
        }

        os.write("</c:ser>");
    }

    /**
     * Writes a string reference holding only the escaped formula, with no cached values.
     */
    private void writeStringRef(String dataRef, StringWriter os) {
        os.write("<c:strRef>");

        os.write("<c:f>" + ChartTextWriter.escape(dataRef) + "</c:f>");

        os.write("</c:strRef>");
    }

    /**
     * Writes a c:marker only when the series' marker is not automatic. A symbol of 0 ("none")
     * writes no size or formatting.
     */
    private void writeMarker(Marker marker, StringWriter os, int seriesIndex) {
        Marker.RWMarkerImpl rw = marker.getRWMarker(seriesIndex);
        if (!rw.isAuto()) {
            os.write("<c:marker>");

            String symbolName = getSymbolName(rw.getStyle());
            os.write("<c:symbol val=\"" + symbolName + "\"/>");

            // The size and spPr matter only for a visible symbol, so they are skipped for style 0.
            if (rw.getStyle() != 0) {
                // size
                os.write("<c:size val=\"" + rw.getSize() + "\"/>");

                if (!rw.isDefaultFormat()) {
                    // formatting
                    writeShapeProperties(rw, os);
                }
            }

            os.write("</c:marker>");
        }
    }

    /**
     * Maps stored marker styles to schema symbols. 3 and 10 both give triangle, 7 and 11 both give
     * dash, and unlisted values return null.
     */
    private String getSymbolName(int sym) {
        switch (sym) {
            case 0:
                return "none";
            case 1:
                return "square";
            case 2:
                return "diamond";
            case 3:
            case 10:
                return "triangle";
            case 4:
                return "x";
            case 5:
                return "star";
            case 6:
                return "dot";
            case 7:
            case 11:
                return "dash";
            case 8:
                return "circle";
            case 9:
                return "plus";
        }

        return null;
    }

    /**
     * Writes a c:dPt only for points that have their own backdrop. A point without one is skipped
     * even if it has an explosion, marker or invert flag.
     */
    private void writeDataPoints(Series series, StringWriter os) {
        int numDataPoints = series.getDataPointCount();
        for (int i = 0; i < numDataPoints; i++) {

            ChartSeries dataPoint = series.getDataPoint(i);

            if (dataPoint.hasBackDrop()) {
                com.mirafen.drawing.ShapeFormat sf = new ShapeFormat(null, dataPoint.getBackDropImpl().getFill(), dataPoint.getBackDropImpl().getLineStyle());
                // Points whose format is the default and that carry no explosion, invert flag or
                // marker would add nothing, so they are skipped.
                if (!(dataPoint.hasExplosion() || dataPoint.hasInvertNegative() || dataPoint.hasMarker()) && sf.isDefaultFormat())
                    continue;

                os.write("<c:dPt>");

                os.write("<c:idx val=\"" + i + "\"/>");

                if (dataPoint.hasInvertNegative()) {
                    os.write("<c:invertIfNegative val=\"" + (dataPoint.isInvertNegative() ? 1 : 0) + "\"/>");
                }

                if (dataPoint.hasMarker())
                    writeMarker(dataPoint.getMarker(), os, series.getIndex());

                if (dataPoint.hasExplosion()) {
                    os.write("<c:explosion val=\"" + dataPoint.getExplosion() + "\"/>");
                }

                // write background
                BackDrop backDrop = dataPoint.getBackDropImpl();
                writeBackDropShape(backDrop, os);

                os.write("</c:dPt>");
            }
        }
    }

    /**
     * A series can have both a DataLabels element, and DataLabels element
     * within each datapoint.
     */
    private void writeDataLabels(Series series, StringWriter os) {
        // if any data points have labels, add element
        DataLabel dl = series.getDataLabel();

        // The series-level label type is a bit set. A non-zero value means the series itself shows
        // labels, so dLbls is needed for the series even when no point has a label.
        short type = dl.getStyleImpl().m_sType;

        boolean needElement = (type != 0);

        int dpCount = series.getDataPointCount();

        // With no series-level labels, dLbls is still needed if any single point has its own label
        // or style. The scan stops at the first such point.
        if (!needElement) {
            for (int i = 0; i < dpCount; i++) {
                ChartSeries dp = series.getDataPointImpl(i);
                if (dp.m_dataLabel.hasLabel() ||
                        dp.m_dataLabel.hasStyle()) {
                    needElement = true;
                    break;
                }
            }
        }

        // if we need a dLabels element, build it
        if (needElement) {
            // Per-point c:dLbl entries come first, because the schema puts them before the
            // group-level options in c:dLbls.
            os.write("<c:dLbls>");

            for (int j = 0; j < dpCount; j++) {
                // write a data label for each data point
                writeDataLabel(series, j, os);
            }

            // With series-level labels, the shared options and leader lines follow. Without them,
            // c:delete hides labels for every point that has no dLbl of its own.
            if (dl.getStyleImpl().m_sType != 0) {
                // write label options
                writeLabelOptions(dl, os);

                // write leader lines
                if (dl.getLeaderLines().isVisible()) {
                    os.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");
                    // if the leaderlines visibility is true,
                    // then write the leaderlines shape properties
                    writeElementIfVisible("c:leaderLines", dl.getLeaderLines(), os);
                }
            } else {
                // writeDelete is reached only when some point has its own label, since needElement
                // was false otherwise.
                writeDelete(os);
            }

            os.write("</c:dLbls>");
        }
    }

    /**
     * Writes element with the object's line as its spPr only when the object is visible; an
     * invisible object writes nothing.
     */
    private void writeElementIfVisible(String element, ChartObject obj, StringWriter os) {
        if (obj.isVisible()) {
            os.write("<" + element + ">");
            writeShapeProperties(obj.getRWLine(), os);
            os.write("</" + element + ">");
        }
    }

    /**
     * Writes one c:dLbl for point index when that point has its own label or style. Layout and
     * rich text are written only when it has a label, and rich text only when the label's text is
     * not automatic.
     */
    private void writeDataLabel(Series series, int index, StringWriter os) {
        ChartSeries dp = series.getDataPointImpl(index);
        if (dp.m_dataLabel.hasLabel() ||
                dp.m_dataLabel.hasStyle()) {
            os.write("<c:dLbl>");

            os.write("<c:idx val=\"" + index + "\"></c:idx>");

            // leave out data label properties if there aren't any
            if (dp.m_dataLabel.hasLabel()) {
                // write layout
                writeLayout(dp.m_dataLabel.getLabelImpl(), os);

                // write text properties if the datalabel has its own set
                if (!dp.m_dataLabel.getStyleImpl().isAutoText()) {
                    writeRichText(dp.m_dataLabel.getLabelImpl(), os);
                }
            }

            writeLabelOptions(dp.m_dataLabel, os);

            os.write("</c:dLbl>");
        }
    }

    /**
     * Write out options for a data label.
     */
    private void writeLabelOptions(DataLabel dl, StringWriter os) {
        // Writes the options shared by series-level and point-level labels in schema order:
        // numFmt, dLblPos, the show flags, separator, then txPr.
        if (dl.hasLabel()) {
            writeNumberFormat(dl.getLabelImpl(), os);
        }

        // write label position
        short posID = dl.getStyleImpl().getPosition();
        // Position 0 writes no dLblPos. Positions 1 to 9 index positionNames from zero, so 1 gives
        // "outEnd" and 9 gives "bestFit".
        if (posID != 0) {
            os.write("<c:dLblPos val=\"" + positionNames[posID - 1] + "\"/>");
        }

        // The type bits select the show flags: 4 value, 2 category name, 1 series name, 8 percent,
        // 0x10 bubble size. For example, type 6 writes showVal and showCatName.
        short dlType = dl.getStyleImpl().m_sType;

        if (dl.hasLabel() || dl.hasStyle()) {
            if ((dlType & 4) != 0) {
                os.write("<c:showVal val=\"1\"></c:showVal>");
            }

            if ((dlType & 2) != 0) {
                os.write("<c:showCatName val=\"1\"></c:showCatName>");
            }

            if ((dlType & 1) != 0) {
                os.write("<c:showSerName val=\"1\"></c:showSerName>");
            }

            if ((dlType & 8) != 0) {
                os.write("<c:showPercent val=\"1\"></c:showPercent>");
            }

            if ((dlType & 0x10) != 0) {
                os.write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");
            }

            // write out separator
            String separator = dl.getStyleImpl().m_separator;
            if (separator != null) {
                // check whether the default separator is used
                boolean useAutomaticSeparator = false;
                // The automatic separator depends on the type. Type 10 (percent plus category
                // name, 8|2) defaults to a newline, and every other type defaults to a comma. Only
                // a separator that differs from the default is written, and it is written
                // unescaped.
                if (dlType == 10) {
                    useAutomaticSeparator = "\n".equals(separator);
                } else {
                    useAutomaticSeparator = ",".equals(separator);
                }

                if (!useAutomaticSeparator)
                    os.write("<c:separator>" + separator + "</c:separator>");
            }
        }

        // write properties if not inherit from data series
        if (dl.hasLabel()) {
            // write text properties
            writeTextProperties(dl.getLabelImpl(), os);
        }
    }

    /**
     * Writes numFmt only when the label's value format is not the default. The format code is
     * rendered with the label's locale information and XML-escaped.
     */
    private void writeNumberFormat(Label label, StringWriter os) {
        if (!label.isDefaultValueFormat()) {
            os.write("<c:numFmt ");

            ValueFormat vf = label.m_valueFormat;
            CharBuffer buf = new CharBuffer();
            ThreadLocale l = label.getGroup();
            // unparse turns the stored format back into format-code text in the label's locale;
            // that text is written as formatCode.
            vf.unparse(l, l.getBasicLocaleInfo(), buf);
            buf.toString();
            os.write("formatCode=\"" + ChartTextWriter.escape(buf.toString()) + "\" ");
            os.write("sourceLinked=\"" + (label.m_bValueFormatLinked ? "1" : "0") + "\"");

            os.write("/>");
        }
    }

    private void writeDelete(StringWriter os) {
        // write delete
        os.write("<c:delete val=\"1\"/>");
    }

    /**
     * The x and y axis ids are always written; a z id is added for 3-D groups.
     */
    private void writeAxisIds(PlotGroup pg, StringWriter os) {
        AxisGroup ag = pg.getAxes();

        os.write("<c:axId val=\"" + getAxisId(ag, xAxisType) + "\"/>");
        os.write("<c:axId val=\"" + getAxisId(ag, yAxisType) + "\"/>");

        if (pg.do3Dimensional())
            os.write("<c:axId val=\"" + getAxisId(ag, zAxisType) + "\"/>");
    }

    /**
     * Axis ids are the hash codes of the axis objects, so they stay the same within one call and
     * the ids in chart groups match those on the axes. A secondary x axis always gets id 1, which
     * writeAxis then marks as deleted.
     */
    private int getAxisId(AxisGroup ag, int type) {
        switch (type) {
            case 1:
                // the axis id is 1 if secondary axis
                return ag.isPrimary() ? ag.getXAxisImpl().hashCode() : 1;
            case 2:
                return ag.getYAxisImpl().hashCode();
            case 3:
                return ag.getZAxisImpl().hashCode();
        }

        return -1;
    }

    /**
     * Trend line codes map -1 to linear, 0 to poly, 1 to exp, 2 to log, 3 to power and 4 to
     * movingAvg. Other codes give an empty string.
     */
    private String getTrendlineType(int type) {
        switch (type) {
            case -1:
                return "linear";
            case 0:
                return "poly";
            case 1:
                return "exp";
            case 2:
                return "log";
            case 3:
                return "power";
            case 4:
                return "movingAvg";
            default:
                return "";
        }
    }

    /**
     * Writes one trend line. The name is written escaped, and the order or period follows only for
     * polynomial (0) or moving-average (4) lines.
     */
    private void writeTrendLine(TrendLine trendline, StringWriter os) {

        os.write("<c:trendline>");

        os.write("<c:name>" + ChartTextWriter.escape(trendline.getName()) + "</c:name>");

        short type = trendline.getType();
        os.write("<c:trendlineType val=\"" + getTrendlineType(type) + "\"/>");

        // write order or period
        switch (type) {
            case 0:
                os.write("<c:order val=\"" + trendline.getOrder() + "\"/>");
                break;
            case 4:
                os.write("<c:period val=\"" + trendline.getPeriod() + "\"/>");
                break;
        }

        // write forward
        double forward = trendline.getForecastForward();
        // Forecast distances of zero are omitted. Others are written in the double's Java string
        // form, so 2 becomes "2.0".
        if (forward != 0)
            os.write("<c:forward val=\"" + forward + "\"/>");

        // write backward
        double backward = trendline.getForecastBackward();
        if (backward != 0)
            os.write("<c:backward val=\"" + backward + "\"/>");

        // write intercept, only for exponential, linear and polynomial trend lines
        boolean isNeedInterceptWritten = ((type == 1 ||
                type == -1 || type == 0) ? true : false);
        // An intercept is written only for exponential, linear and polynomial lines, and only when
        // it is not automatic.
        if (isNeedInterceptWritten && !trendline.isAutoIntercept())
            os.write("<c:intercept val=\"" + trendline.getIntercept() + "\"/>");

        // write display r-squared?
        if (trendline.isDisplayRSquared())
            os.write("<c:dispRSqr val=\"1\"/>");

        // write display equation?
        if (trendline.isDisplayEquation())
            os.write("<c:dispEq val=\"1\"/>");

        writeShapeProperties(trendline.getRWLine(), os);

        os.write("</c:trendline>");
    }

    /**
     * Maps error-bar sources 1 to 5 to value types; other sources return null.
     */
    private String getErrorValueType(int source) {
        switch (source) {
            case 1:
                return "percentage";
            case 2:  // fixed value
                return "fixedVal";
            case 3:
                return "stdDev";
            case 4:
                return "cust";
            case 5:
                return "stdErr";
            default:
                return null;
        }
    }

    /**
     * Writes c:errBars for one direction only when the plus bar, the minus bar or both are
     * visible. The visible bars also pick the bar type: both, plus or minus.
     */
    private void writeErrorBars(ErrorBar pos, ErrorBar neg, String errDir, StringWriter os) {
        boolean posVisible = pos.isVisible();
        boolean negVisible = neg.isVisible();
        if (!(posVisible || negVisible))
            return;

        os.write("<c:errBars>");

        // write direction
        os.write("<c:errDir val=\"" + errDir + "\"></c:errDir>");

        // write type
        String type = null;
        if (posVisible && negVisible) {
            type = "both";
        } else if (posVisible) {
            type = "plus";
        } else {
            type = "minus";
        }
        os.write("<c:errBarType val=\"" + type + "\"></c:errBarType>");

        // write value type and value
        ErrorBar eb = posVisible ? pos : neg;
        // The value type, end cap, value and line format come from the plus bar when it is
        // visible, and from the minus bar otherwise. Settings on a visible minus bar are not
        // written when both are visible.
        String sourceName = getErrorValueType(eb.getSource());
        os.write("<c:errValType val=\"" + sourceName + "\"></c:errValType>");

        // write no cap (whether to have a tee top)
        if (!eb.isTeeTop())
            os.write("<c:noEndCap val=\"1\"></c:noEndCap>");

        // write value
        os.write("<c:val val=\"" + eb.getValue() + "\"></c:val>");

        // write shape properties
        if (posVisible) {
            writeShapeProperties(pos.getRWLine(), os);
        } else {
            writeShapeProperties(neg.getRWLine(), os);
        }

        os.write("</c:errBars>");
    }

    /**
     * Writes one data dimension of a series. Literal values are preferred. Failing that, a
     * reference is written, as a multi-level, string or number reference. With neither, nothing is
     * written.
     */
    private void writeDimension(Series series, String dimElement, int dimension, String type, StringWriter os) {
        int index = series.getIndex();

        // tryWriteLiteral writes the whole element when the data source holds a value array, so
        // the reference path below runs only without one.
        if (tryWriteLiteral(series, dimElement, index, dimension, type, os)) {
            return;
        }
        // The reference is sheet-qualified first, because the data source gives references to the
        // chart's own sheet without a sheet name.
        String dimRef = sheetQualified(((ChartDataSource) this.chartDataSource).getSeriesData(index).getCalcData(dimension).getFormulaText(false));

        if (dimRef != null) {
            os.write("<" + dimElement + ">");

            // A multi-level check comes before the type test, so multi-level category formulas
            // always become multiLvlStrRef, whatever their type.
            if (((ChartDataSource) this.chartDataSource).isMultiLevelFormula(index, dimension)) {
                writeMultiLevelRef(dimRef, os);
            } else if (type.equalsIgnoreCase("text")) {
                writeStringRef(dimRef, os);
            } else {
                writeNumRef(dimRef, os);
            }

            os.write("</" + dimElement + ">");
        }
    }

    /**
     * A reference as the file needs it: with the sheet it lies on. The data source gives the
     * references to the chart's own sheet without one.
     */
    private String sheetQualified(String ref) {
        // A reference that is null, empty, already holds a '!', or starts with '{' or a double
        // quote is returned unchanged.
        if (ref == null || ref.length() == 0 || ref.indexOf('!') >= 0 || ref.startsWith("{") || ref.startsWith("\""))
            return ref;
        // The sheet name is that of the sheet hosting the chart's drawing, which is why
        // this.chartHolder must be set first.
        String sheetName = Sheet.fromDrawingClient(chartHolder.m_dg.getClient()).getName();
        StringBuilder out = new StringBuilder();
        // Each comma-separated area gets the quoted sheet name, with inner quotes doubled. For
        // example, "A1:A3,C1:C3" on sheet it's becomes 'it''s'!A1:A3,'it''s'!C1:C3.
        for (String area : ref.split(","))
            out.append(out.length() > 0 ? "," : "").append('\'').append(sheetName.replace("'", "''")).append("'!").append(area);
        return out.toString();
    }

    private void writeMultiLevelRef(String dataRef, StringWriter os) {
        os.write("<c:multiLvlStrRef>");

        // write formula
        os.write("<c:f>" + ChartTextWriter.escape(dataRef) + "</c:f>");

        os.write("</c:multiLvlStrRef>");
    }

    /**
     * Writes a number reference with an empty numCache. Readers see no cached values and must read
     * them from the referenced cells.
     */
    private void writeNumRef(String dataRef, StringWriter os) {
        os.write("<c:numRef>");

        // write formula
        os.write("<c:f>" + ChartTextWriter.escape(dataRef) + "</c:f>");

        // write cached string
        os.write("<c:numCache/>");

        os.write("</c:numRef>");
    }

    /**
     * Writes the dimension as inline values when the data source holds a value array for it, and
     * returns true. Otherwise it writes nothing and returns false.
     */
    private boolean tryWriteLiteral(Series series, String dimElement, int index, int dimension, String type, StringWriter os) {
        CellValueArray dimArray = ((ChartDataSource) this.chartDataSource).getValueArray(index, dimension);
        if (dimArray != null) {
            os.write("<" + dimElement + ">");

            String literalId = type.equalsIgnoreCase("numeric") ? "c:numLit" : "c:strLit";

            os.write("<" + literalId + ">");

            // ptCount is the array's column count. Only the first row is read, and indices past
            // that row's length are skipped. So 5 columns with a 3-item row declares 5 points but
            // writes idx 0 to 2.
            int ptCount = dimArray.getColCount();
            os.write("<c:ptCount val=\"" + ptCount + "\"></c:ptCount>");
            for (int i = 0; i < ptCount; i++) {
                if (i >= dimArray.m_rows[0].length)
                    continue;

                os.write("<c:pt ");
                os.write("idx=\"" + i);    // output idx
                os.write("\">");

                os.write("<c:v>");

                CellValue val = dimArray.m_rows[0][i];

                // Numeric values are written with String.valueOf on a double, so 3 becomes "3.0".
                // Text values are rendered in the data source's locale group and escaped. Any
                // other type writes an empty c:v inside a strLit.
                if (type.equalsIgnoreCase("numeric")) {
                    os.write(String.valueOf(val.getNumber()));
                } else if (type.equalsIgnoreCase("text")) {
                    CharBuffer c = new CharBuffer();
                    val.getText(c, ((ChartDataSource) this.chartDataSource).getGroup());
                    os.write(ChartTextWriter.escape(c.toString()));
                }

                os.write("</c:v>");

                os.write("</c:pt>");
            }

            os.write("</" + literalId + ">");

            os.write("</" + dimElement + ">");

            return true;
        }
        return false;
    }

    /**
     * Legend placements map 0 to bottom, 1 to top right, 2 to top, 3 to right and 4 to left; other
     * values return null.
     */
    private String getLegendPosition(int loc) {
        switch (loc) {
            case 0:
                return "b";
            case 1:
                return "tr";
            case 2:
                return "t";
            case 3:
                return "r";
            case 4:
                return "l";
            default:
                return null;
        }
    }

    /**
     * An invisible legend writes nothing. A visible one writes position, entries, layout, spPr and
     * txPr in schema order.
     */
    private void writeLegend(AxisSet legend, StringWriter os) {
        if (!legend.isVisible())
            return;

        os.write("<c:legend>");

        // write legend position, e.g. bottom, top, left, right, corner
        String loc = getLegendPosition(legend.getPlacement());
        os.write("<c:legendPos val=\"" + loc + "\"></c:legendPos>");

        // write legend entries
        int numItems = legend.getItemCount();
        // The index passed to each entry is its position in the legend's item list, and it is
        // written as the entry's idx.
        for (int i = 0; i < numItems; i++) {
            AbstractLegendItem item = legend.getItemImpl(i);

            writeLegendEntry(item, i, os);
        }

        // write layout of the legend
        writeLayout(legend, os);

        // write legend background (the schema puts spPr before txPr)
        writeLabelShape(legend, os);

        // write formatting
        writeTextProperties(legend, os);

        os.write("</c:legend>");
    }

    /**
     * Writes a legendEntry only for hidden items or items with their own label. A visible item
     * without its own label is left to the legend defaults. A hidden item gets c:delete, and a
     * labelled one gets its own txPr.
     */
    private void writeLegendEntry(AbstractLegendItem item, int index, StringWriter os) {
        // entries of no interest
        if (!(!item.isVisible() || item.hasLabel()))
            return;

        os.write("<c:legendEntry>");

        // write index
        os.write("<c:idx val=\"" + index + "\"></c:idx>");

        // write delete if the entry is not visible
        if (!item.isVisible())
            writeDelete(os);

        // write font
        if (item.hasLabel())
            writeTextProperties(item.getLabelImpl(), os);

        os.write("</c:legendEntry>");
    }

    /**
     * Copies the backdrop's fill and line into a shape format so that backdrops, labels and plain
     * lines share one spPr writer.
     */
    protected void writeBackDropShape(BackDrop backDrop, StringWriter os) {
        com.mirafen.drawing.ShapeFormat shapeFormat = new ShapeFormat(null, backDrop.getFill(), backDrop.getLineStyle());
        writeShapeProperties(shapeFormat, os);
    }

    /*
	 * Writes the shape properties of the label background and border.
	 */
    protected void writeLabelShape(Label label, StringWriter os) {
        // Labels go through the same path as backdrops: only their fill and line reach the spPr.
        com.mirafen.drawing.ShapeFormat shapeFormat = new ShapeFormat(null, label.getFill(), label.getLineStyle());
        writeShapeProperties(shapeFormat, os);
    }

    /*
	 * Writes the shape properties of the specified shape format.
	 */
    protected void writeShapeProperties(com.mirafen.drawing.ShapeFormat s, StringWriter os) {
        // spPr is always opened and closed, so an unused fill and line with no shadow still write
        // an empty c:spPr.
        os.write("<c:spPr>");

        // Fill goes before line, and both before the effect list, as the DrawingML
        // shape-properties sequence requires.
        if (s.isFillUsed()) {
            writeFill(s.getFill(), os);
        }

        if (s.isLineUsed()) {
            writeLine((LineFormat) s.getPen(), os);
        }

        writeShadow(s, os);

        os.write("</c:spPr>");
    }

    /*
     * Writes the shadow as an effect list.
     */
    private void writeShadow(com.mirafen.drawing.ShapeFormat ps, StringWriter os) {
        // Every shadow is written as the same fixed black outer shadow offset to the bottom right;
        // no shadow setting of the format is read.
        if (ps.isShadow()) {
            // write main content
            os.write(
                    "<a:effectLst>" +
                            "<a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">\n" +
                            "<a:srgbClr val=\"000000\" />\n" +
                            "</a:outerShdw>\n" +
                            "</a:effectLst>"
            );
        }
    }

    /*
	 * Writes the fill.
	 */
    private void writeFill(FillFormat fill, StringWriter os) {

        // An automatic fill writes nothing, leaving the reader's default. Solid, pattern and
        // transparent fills each write their own element, and a fill of none of these kinds writes
        // nothing.
        if (fill.isAuto()) {
            return;
        }

        if (fill.isSolid()) {

            writeFillContent(fill, os);
        } else if (fill.isPattern()) {
            writePatternFill(fill, os);
        } else if (fill.isTransparent()) {

            writeNoFill(os);
        }
    }

    /*
 * Writes no fill.
 */
    private void writeNoFill(StringWriter os) {
        os.write("<a:noFill/>");

    }

    /*
	 * Writes the solid fill for the specified fill format.
	 */
    protected void writeFillContent(FillFormat fill, StringWriter os) {
        // A stored gradient string takes priority and is copied verbatim. Only without one is the
        // foreground colour written as a solid fill.
        String gradientStr = fill.getGradientString();
        if (gradientStr != null) {
            os.write(gradientStr);
        } else {
            writeSolidFill(fill.getForegroundColor(), os);
        }
    }

    /*
	 * Writes the solid fill for the specified foreground color.  
	 */
    protected void writeSolidFill(int color, StringWriter os) {
        // The colour argument is a palette index that getColorHex resolves to RGB, not an RGB
        // value itself.
        os.write("<a:solidFill>");
        String colorStr = getColorHex(color);
        os.write("<a:srgbClr val=\"" + colorStr + "\"/>");
        os.write("</a:solidFill>");

    }

    /*
 * Writes a color. 
 */
    private void writeColorElement(String colorTag, int index, StringWriter os) {
        os.write("<" + colorTag + ">");
        String colorStr = getColorHex(index);
        os.write("<a:srgbClr val=\"" + colorStr + "\"/>");
        os.write("</" + colorTag + ">");
    }

    /*
 * Extracts color hex string from index.
 */
    private String getColorHex(int index) {
        // Looks up the index in the chart's palette and formats the RGB value as six hex digits
        // with CharBuffer.appendHex.
        int rgb = this.chartHolder.getPalette().getRGB(index);
        CharBuffer c = new CharBuffer();
        c.appendHex(rgb, 6);
        String colorStr = c.toString();
        return colorStr;
    }

    /*
 * Writes a pattern.
 */
    private void writePatternFill(FillFormat fillFormat, StringWriter os) {
        // A pattern fill writes the preset name, then the foreground and background colours, both
        // resolved through the palette.
        os.write("<a:pattFill");

        os.write(" prst=\"");
        os.write(getPatternName(fillFormat.getPattern()) + "\"");

        os.write(">");
        writeColorElement("a:fgClr", fillFormat.getForegroundColor(), os);
        writeColorElement("a:bgClr", fillFormat.getBackgroundColor(), os);

        os.write("</a:pattFill>");

    }

    /*
 * Gets the pattern name.
 */
    private String getPatternName(int pattern) {
        // Maps stored pattern codes 0 to 47 to DrawingML preset names; other codes return null.
        switch (pattern) {
            case 0:
                return "pct5";
            case 1:
                return "pct50";
            case 2:
                return "ltDnDiag";
            case 3:
                return "vert";
            case 4:
                return "dashDnDiag";
            case 5:
                return "zigZag";
            case 6:
                return "divot";
            case 7:
                return "smGrid";
            case 8:
                return "pct10";
            case 9:
                return "pct60";
            case 10:
                return "ltUpDiag";
            case 11:
                return "horz";
            case 12:
                return "dashUpDiag";
            case 13:
                return "wave";
            case 14:
                return "dotGrid";
            case 15:
                return "lgGrid";
            case 16:
                return "pct20";
            case 17:
                return "pct70";
            case 18:
                return "dkDnDiag";
            case 19:
                return "narVert";
            case 20:
                return "dashHorz";
            case 21:
                return "diagBrick";
            case 22:
                return "dotDmnd";
            case 23:
                return "smCheck";
            case 24:
                return "pct25";
            case 25:
                return "pct75";
            case 26:
                return "dkUpDiag";
            case 27:
                return "narHorz";
            case 28:
                return "dashVert";
            case 29:
                return "horzBrick";
            case 30:
                return "shingle";
            case 31:
                return "lgCheck";
            case 32:
                return "pct30";
            case 33:
                return "pct80";
            case 34:
                return "wdDnDiag";
            case 35:
                return "dkVert";
            case 36:
                return "smConfetti";
            case 37:
                return "weave";
            case 38:
                return "trellis";
            case 39:
                return "openDmnd";
            case 40:
                return "pct40";
            case 41:
                return "pct90";
            case 42:
                return "wdUpDiag";
            case 43:
                return "dkHorz";
            case 44:
                return "lgConfetti";
            case 45:
                return "plaid";
            case 46:
                return "sphere";
            case 47:
                return "solidDmnd";
        }
        return null;
    }

    /*
	 * Writes a line stroke in a shape properties.
	 */
    private void writeLine(LineFormat lineFormat, StringWriter os) {
        // An automatic line writes no a:ln at all. Otherwise the width goes in EMUs (omitted when
        // 0), then the fill, then the dash style after it, as the element order requires.
        if (!lineFormat.isAuto()) {

            os.write("<a:ln ");

            // write width
            int emus = lineFormat.getWidthEMUs();
            if (emus != 0)
                os.write("w=\"" + emus + "\"");

            os.write(">");

            // A transparent line writes only noFill and no dash, because a dash on an invisible
            // line has no effect.
            if (lineFormat.isTransparent()) {

                writeNoFill(os);
            } else {

                if (!lineFormat.isAuto()) {
                    writeSolidFill(lineFormat.getColor(), os);
                }

                // write style AFTER color                
                short sn = (short) lineFormat.getStyle();
                // Style 1 is solid, the default, so no prstDash is written. For example, style 4
                // writes prstDash "dash".
                if (sn != 1) {
                    String dashName = getDashName(sn);

                    os.write("<a:prstDash val=\"" + dashName + "\"></a:prstDash>");
                }
            }

            os.write("</a:ln>");

        }
    }

    /*
 * Gets the preset dash name.
 */
    private String getDashName(int sn) {
        // Maps stored line styles 1 to 9 to preset dash names; other styles return null.
        switch (sn) {
            case 1:
                return "solid";
            case 2:
                return "dot";
            case 3:
                return "sysDash";
            case 4:
                return "dash";
            case 5:
                return "dashDot";
            case 6:
                return "lgDash";
            case 7:
                return "lgDashDot";
            case 8:
                return "lgDashDotDot";
            case 9:
                return "sysDashDotDot";
            default:
                return null;
        }

    }

    /**
     * A primary group writes x then y, plus z crossing y when used; a secondary group writes y
     * before x. A CellException raised while reading the scales is printed, and the axes already
     * written stay in the output.
     */
    private void writeAxes(AxisGroup ag, StringWriter os) {
        try {
            if (ag.isPrimary()) {
                writeAxis(ag, xAxisType, yAxisType, os);
                writeAxis(ag, yAxisType, xAxisType, os);

                // only primary group writes the z axis if it is used
                if (ag.usesZAxis())
                    writeAxis(ag, zAxisType, yAxisType, os);
            } else {
                writeAxis(ag, yAxisType, xAxisType, os);
                writeAxis(ag, xAxisType, yAxisType, os);
            }
        } catch (CellException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one axis element. type picks the axis, and crossAxisType picks the axis it crosses
     * (y, or x otherwise). Children follow the schema order for the kind of axis.
     */
    private void writeAxis(AxisGroup ag, int type, int crossAxisType, StringWriter os) throws CellException {
        // find the axis to write
        AxisOwner axis = null;
        AxisOwner crossAxis = null;

        // Any type other than y or z selects the x axis.
        if (type == yAxisType)
            axis = ag.getYAxisImpl();
        else if (type == zAxisType)
            axis = ag.getZAxisImpl();
        else
            axis = ag.getXAxisImpl();

        if (crossAxisType == yAxisType)
            crossAxis = ag.getYAxisImpl();
        else
            crossAxis = ag.getXAxisImpl();

        // the type of axis writing
        String axisElement = null;

        // scale object
        AxisModel model = axis.getScale();

        // the following defines an enumeration value of this class
        short enumeratedType = axis.getScale().getType();

        // Scale types 1, 2 and 3 map to value, date and series axes; any other type, including 0,
        // gives a category axis.
        switch (enumeratedType) {
            case 1:
                axisElement = "c:valAx";
                break;
            case 2:
                axisElement = "c:dateAx";
                break;
            case 3:
                axisElement = "c:serAx";
                break;
            default:
                axisElement = "c:catAx";
                break;
        }

        // write the start of the axis tag
        os.write("<" + axisElement + ">");

        // write axis id
        int axisId = getAxisId(ag, type);
        // The id here must equal the axis id in the chart groups. An id of 1 (a secondary x axis)
        // or a hidden axis also gets c:delete after scaling.
        os.write("<c:axId val=\"" + axisId + "\"/>");

        // open scaling tag
        os.write("<c:scaling>");

        // write scaling as defined by type

        switch (enumeratedType) {
            // Category and series axes write only an orientation; value and date axes also write
            // their manual limits.
            case 0:
            case 3:
                // write orientation
                writeOrientation(model, os);
                break;
            case 1:
                // get the value axis
                DisplayUnitScale value = axis.getValueScaleImpl();
                writeValueScaling(value, os);
                break;
            case 2:
                writeDateScaling(axis.getTimeScaleImpl(), os);
                break;
        }

        // close scaling tag
        os.write("</c:scaling>");

        // write delete if it is an excel-generated secondary invisible axis
        if (axisId == 1 || !axis.isVisible())
            writeDelete(os);

        // write axis position
        String posName = getAxisPosition(ag, type);
        os.write("<c:axPos val=\"" + posName + "\"/>");

        writeElementIfVisible("c:majorGridlines", axis.getMajorGrid(), os);
        writeElementIfVisible("c:minorGridlines", axis.getMinorGrid(), os);

        writeTitle(axis.getTitle(), os);

        writeNumberFormat(axis.getLabels(), os);

        // write the tick styles if they are not
        // default
        if (!axis.getMajorTick().isDefaultStyle()) {
            // Tick marks are written only for non-default styles. Styles map 0 to none, 1 to in, 2
            // to out and 3 to cross.
            String majorTickName = getTickMarkName(axis.getMajorTick().getStyle());
            os.write("<c:majorTickMark val=\"" + majorTickName + "\"/>");
        }

        if (!axis.getMinorTick().isDefaultStyle()) {
            String minorTickName = getTickMarkName(axis.getMinorTick().getStyle());
            os.write("<c:minorTickMark val=\"" + minorTickName + "\"/>");
        }

        // write tick label position
        String tickLabelName = getTickLabelPosition(axis.getMajorTick().getLabelPosition());
        // The tick label position is always written. It is taken from the major tick and maps 0 to
        // none, 1 to low, 2 to high and 3 to nextTo.
        os.write("<c:tickLblPos val=\"" + tickLabelName + "\"/>");

        // the schema puts the line and the label text between tickLblPos and crossAx
        writeShapeProperties(axis.getRWLine(), os);

        writeTextProperties(axis.getLabels(), os);

        // write crossing id
        int axisCrossId = getAxisId(ag, crossAxisType);
        // crossAx names the axis this one crosses, using the same id scheme. So a primary x axis
        // crossing y writes the y axis object's hash code.
        os.write("<c:crossAx val=\"" + axisCrossId + "\"/>");

        // The crossing settings are read from the crossing axis's scale, not from this axis.
        writeCrossing(crossAxis, ag.isPrimary(), os);

        // Value axes write manual units and display units. Other axes write auto, the label
        // offset, date units or skip counts depending on their type.
        if (enumeratedType == 1) {
            // write major and minor unit
            DisplayUnitScale value = axis.getValueScaleImpl();
            if (!value.isAutoMajorUnit())
                os.write("<c:majorUnit val=\"" + value.getMajorUnit() + "\"/>");
            if (!value.isAutoMinorUnit())
                os.write("<c:minorUnit val=\"" + value.getMinorUnit() + "\"/>");

            // write display units
            if (value.displayUnit != 0) {
                // Display unit -1 means a custom divisor written with custUnit. Codes 1 to 9 are
                // built-in units, for example 2 gives "thousands".
                if (value.displayUnit == -1)    // user-specified unit
                {
                    os.write("<c:dispUnits><c:custUnit val=\"" + value.displayUnitValue + "\" /></c:dispUnits>");
                } else {
                    String unitName = getBuiltInUnitName(value.displayUnit);
                    os.write("<c:dispUnits><c:builtInUnit val=\"" + unitName + "\" /></c:dispUnits>");

                }
            }
        } else {
            // write auto (a series axis has none)
            if (enumeratedType != 3)
                os.write("<c:auto val=\"1\"/>");

            // write offset
            if (enumeratedType == 0) {
                // A label offset of -1 means none is set, so lblOffset is skipped; any other
                // offset is written.
                int offset = -1;
                offset = axis.getCategoryScaleImpl().getOffset();
                if (offset != -1)
                    os.write("<c:lblOffset val=\"" + offset + "\"/>");
            }

            if (enumeratedType == 2) {
                // write number & time unit
                DateAxis time = axis.getTimeScaleImpl();
                // A manual major unit on a date axis writes both the interval and its time unit.
                // For example, interval 3 with unit type 5 writes majorUnit 3 and majorTimeUnit
                // months.
                if (!time.isAutoMajorUnit()) {
                    os.write("<c:majorUnit val=\"" + time.getMajorUnitInterval() + "\"></c:majorUnit>");
                    String unitName = getTimeUnitName(time.getMajorUnitType());
                    os.write("<c:majorTimeUnit val=\"" + unitName + "\"></c:majorTimeUnit>");
                }
            } else if (enumeratedType == 0) {
                // a category axis's scale is a Distribution, a series axis's a CategoryAxis
                Distribution categoryScale = axis.getCategoryScaleImpl();
                // Category axes always write both skip counts, even when they are 1.
                os.write("<c:tickLblSkip val=\"" + categoryScale.getTickLabelFrequency() + "\"/>");
                os.write("<c:tickMarkSkip val=\"" + categoryScale.getTickFrequency() + "\"/>");
            } else if (enumeratedType == 3) {
                // A series axis has no Distribution scale, so its skip counts come from its series
                // scale instead.
                CategoryAxis categoryAxis = axis.getSeriesScale();
                os.write("<c:tickLblSkip val=\"" + categoryAxis.getTickLabelFrequency() + "\"/>");
                os.write("<c:tickMarkSkip val=\"" + categoryAxis.getTickFrequency() + "\"/>");
            }
        }

        // write end of axis tag
        os.write("</" + axisElement + ">");
    }

    /**
     * Maps display-unit codes 1 to 9 to built-in unit names; others return null.
     */
    private String getBuiltInUnitName(int displayUnit) {
        switch (displayUnit) {
            case 1:
                return "hundreds";
            case 2:
                return "thousands";
            case 3:
                return "tenThousands";
            case 4:
                return "hundredThousands";
            case 5:
                return "millions";
            case 6:
                return "tenMillions";
            case 7:
                return "hundredMillions";
            case 8:
                return "billions";
            case 9:
                return "trillions";
        }

        return null;
    }

    /**
     * Codes 0 to 4 all map to days, 5 and 6 to months and 7 to years; other codes return null.
     */
    private String getTimeUnitName(int unitType) {
        switch (unitType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return "days";
            case 5:
            case 6:
                return "months";
            case 7:
                return "years";
        }

        return null;
    }

    private void writeOrientation(AxisModel series, StringWriter os) {
        boolean reverseOrder = series.isReverseOrder();
        os.write("<c:orientation val=\"" + (reverseOrder ? "maxMin" : "minMax") + "\"/>");
    }

    /**
     * Writes value-axis scaling in schema order: logBase (always base 10 when logarithmic),
     * orientation, max, min. A CellException is printed and stops only the rest of this scaling
     * block.
     */
    private void writeValueScaling(DisplayUnitScale value, StringWriter os) {
        try {
            if (value.isLogarithmic())
                os.write("<c:logBase val=\"10\"/>");

            writeOrientation(value, os);

            if (!value.isAutoMaximum())
                os.write("<c:max val=\"" + value.getMaximum() + "\"/>");

            if (!value.isAutoMinimum())
                os.write("<c:min val=\"" + value.getMinimum() + "\"/>");
        } catch (CellException e) {
            e.printStackTrace();
        }
    }

    /**
     * Date scaling writes orientation and any manual max and min; the values are written in the
     * getters' Java string form.
     */
    private void writeDateScaling(DateAxis date, StringWriter os) {
        try {
            writeOrientation(date, os);

            if (!date.isAutoMaximum())
                os.write("<c:max val=\"" + date.getMaximum() + "\"></c:max>");

            if (!date.isAutoMinimum())
                os.write("<c:min val=\"" + date.getMinimum() + "\"></c:min>");
        } catch (CellException e) {
            e.printStackTrace();
        }
    }

    private String getTickLabelPosition(int ticklabelPos) {
        switch (ticklabelPos) {
            case 0:
                return "none";
            case 1:
                return "low";
            case 2:
                return "high";
            case 3:
                return "nextTo";
        }
        return null;
    }

    private String getTickMarkName(int tickStyle) {
        switch (tickStyle) {
            case 0:
                return "none";
            case 1:
                return "in";
            case 2:
                return "out";
            case 3:
                return "cross";
        }
        return null;
    }

    /**
     * A y axis is placed left or right when vertical, and bottom or top when horizontal (as in
     * horizontal bar charts), depending on primary or secondary. An x axis is left when vertical
     * and bottom otherwise.
     */
    private String getAxisPosition(AxisGroup ag, int type) {
        if (type == yAxisType) {
            boolean primary = ag.isPrimary();
            AxisOwner axis = ag.getYAxisImpl();

            boolean vertical = axis.isVertical();

            if (vertical) {
                return primary ? "l" : "r";
            } else {
                return primary ? "b" : "t";
            }
        } else // x axis
        {
            boolean vertical = ag.getXAxisImpl().isVertical();
            return vertical ? "l" : "b";
        }
    }

    /**
     * Writes where the axis crosses. A secondary group whose crossing axis reports type 0 (one
     * less than xAxisType) always writes "max". Otherwise a named crossing is written if there is
     * one, and the numeric intersection if not.
     */
    private void writeCrossing(AxisOwner axis, boolean primary, StringWriter os) throws CellException {
        // get axis type
        AxisModel scale = axis.getScale();

        String crossName = getCrossName(scale);
        if (axis.getType() == xAxisType - 1 && !primary) {
            // ignore crossing value if x axis, secondary
            os.write("<c:crosses val=\"max\"></c:crosses>");
        } else if (crossName != null) {
            os.write("<c:crosses val=\"" + crossName + "\"></c:crosses>");
        } else {
            // crossesAt is used only when neither max, min nor automatic crossing is set. The
            // intersection is written as a double, so 5 writes "5.0".
            double value = scale.getIntersection();
            os.write("<c:crossesAt val=\"" + value + "\"></c:crossesAt>");
        }

        // write crossing direction
        if (scale.getType() == 0) {
            // crossBetween is written only when the crossing axis has a category scale.
            // doCrossBetween picks "between" (crossing between categories) or "midCat".
            Distribution category = axis.getCategoryScaleImpl();
            boolean crossBetween = category.doCrossBetween();
            String direction = crossBetween ? "between" : "midCat";
            os.write("<c:crossBetween val=\"" + direction + "\"></c:crossBetween>");
        }
    }

    /**
     * Checks max first, then min, then automatic. A scale with more than one flag set gets the
     * first match.
     */
    private String getCrossName(AxisModel scale) {
        if (scale.isCrossMax()) {
            return "max";
        } else if (scale.m_bCrossMin) {
            return "min";
        } else if (scale.m_bAutoIntersection) {
            return "autoZero";
        }

        return null;
    }

    /*
  * Writes a rich-text element to hold the title information.
  */
    private void writeRichText(Label label, StringWriter os) {
        os.write("<c:tx>");

        os.write("<c:rich>");

        writeText(label, os);

        os.write("</c:rich>");

        os.write("</c:tx>");
    }

    /*
  * Writes the text properties to hold the text information.
  */
    private void writeTextProperties(Label label, StringWriter os) {
        // txPr and the rich text share writeText; only the wrapping element differs.
        os.write("<c:txPr>");

        writeText(label, os);

        os.write("</c:txPr>");
    }


    /*
  * Writes out text into any container.
  */
    private void writeText(Label label, StringWriter os) {
        // A new ChartTextWriter is made for each text body. It gets the book and this writer so
        // that it can reuse the shape and colour helpers.
        ChartTextWriter tw = new ChartTextWriter(this.book, this);
        tw.writeTextContainer(label, os);

    }

    /**
     * Used for line and area groups. Unlike bar groups, a group that is not stacked is always
     * "standard".
     */
    private void writeGrouping(PlotGroup pg, StringWriter os) {
        String grouping = null;
        if (pg.isStacked()) {
            if (pg.isPercent())
                grouping = "percentStacked";
            else
                grouping = "stacked";
        } else {
            grouping = "standard";
        }

        os.write("<c:grouping val=\"" + grouping + "\"/>");
    }

    /**
     * Writes 3-D view settings, omitting defaults: elevation 15, height 100 percent and rotation
     * 20. For example, elevation 30 writes rotX 30 while rotation 20 writes no rotY.
     */
    private void writeView3D(View3D view3D, StringWriter os) {
        os.write("<c:view3D>");

        boolean use3DPerspectiveView = view3D.doUsePerspective();

        // write rotX (elevation)
        int elevation = view3D.getElevation();

        // Elevation and rotation are written as stored, with no conversion.
        if (elevation != 15)
            os.write("<c:rotX val=\"" + elevation + "\"></c:rotX>");

        // write height percent
        int heightPercent = view3D.getHeightRatio();
        if (heightPercent != 100)
            os.write("<c:hPercent val=\"" + heightPercent + "\"></c:hPercent>");

        // write rotY (rotation)
        int rotation = view3D.getRotation();
        if (rotation != 20)
            os.write("<c:rotY val=\"" + rotation + "\"></c:rotY>");

        // write depth percent
        int depthPercent = view3D.getDepthRatio();
        // When doUsePerspective is false, depthPercent is written even at 100, followed by
        // rAngAx. When it is true, a perspective value is written instead.
        if ((!use3DPerspectiveView) || (depthPercent != 100))
            os.write("<c:depthPercent val=\"" + depthPercent + "\"></c:depthPercent>");

        // write right angle axes or perspective
        if (!use3DPerspectiveView) {
            os.write("<c:rAngAx val=\"1\"></c:rAngAx>");
        } else {
            // With perspective on, the view distance is written as the perspective value and
            // rAngAx is omitted.
            int perspective = view3D.getDistance();
            os.write("<c:perspective val=\"" + perspective + "\"></c:perspective>");
        }

        os.write("</c:view3D>");
    }

    /**
     * Up-down bars are written only for 2-D groups where they are visible. This check guards the
     * assertions in writeUpBars and writeDownBars.
     */
    private void writeUpDownBars(PlotGroup pg, StringWriter os) {
        // don't include for 3d charts
        if (pg.do3Dimensional())
            return;

        boolean upDownBars = pg.isUpDownBarsVisible();
        if (!upDownBars)
            return;

        os.write("<c:upDownBars>");

        // The up-down bars gap width is always written as 150; no group value is read here.
        os.write("<c:gapWidth val=\"150\"></c:gapWidth>");

        writeUpBars(pg, os);
        writeDownBars(pg, os);

        os.write("</c:upDownBars>");
    }

    private void writeUpBars(PlotGroup pg, StringWriter os) {
        // Assumes the caller has already checked visibility; only writeUpDownBars calls this,
        // after that check.
        if (!pg.isUpDownBarsVisible()) throw new AssertionError();

        os.write("<c:upBars>");

        BackDrop bf = pg.getStockUpBars();
        writeBackDropShape(bf, os);

        os.write("</c:upBars>");
    }

    private void writeDownBars(PlotGroup pg, StringWriter os) {
        if (!pg.isUpDownBarsVisible()) throw new AssertionError();

        os.write("<c:downBars>");
        BackDrop bf = pg.getStockDownBars();
        writeBackDropShape(bf, os);

        os.write("</c:downBars>");
    }


}
