/*
 * Places a report's charts into a spreadsheet workbook in one of two forms: a single PNG picture
 * built from each chart's rendered image, or native spreadsheet charts backed by small data blocks
 * written below the report. For native charts, createReportChartsAsExcel writes each chart's
 * dataset block and records the block's corners on the ReportChart. addChartsToView later adds
 * chart shapes through a View, lays them out in a grid and links each one to a range whose corners
 * come from ReportAsExcelChartInfo. In both forms the layout follows the page layout's chart
 * width, chart height and charts per row. Dataset cells hold formulas that point back at report
 * rows through the xref map, or plain numbers when no reference can be built.
 */
package com.zalvorio.ClientServer.Data.Reporting.File;

import com.mirafen.ChartFormat;
import com.mirafen.ChartShape;
import com.mirafen.View;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Chart.BarDataset;
import com.zalvorio.ClientServer.Data.Reporting.Chart.PieDataset;
import com.zalvorio.ClientServer.Data.Reporting.Chart.ReportChartUIRenderer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Formula.Address;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JButton;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Keeps only the constructor's inputs and a format factory. Each public method reads the chart
 * list and layout settings afresh from the report definition, so changes to the definition between
 * calls are picked up.
 */
public class ReportAsExcelChartRenderer {

    private static final long serialVersionUID = 50000L;
    private MessageTranslator translator;
    private Report report;
    /**
     * Created once per renderer. createChartDatasetFormula uses it to learn whether a report
     * cell's display format reverses the sign of its value.
     */
    private ReportCellFormatFactory formatFactory;

    public ReportAsExcelChartRenderer(MessageTranslator translator,Report report) {
        this.translator = translator;
        this.report = report;

        formatFactory = new ReportCellFormatFactory(translator,report);
        // Set at construction, so every formatter that createChartDatasetFormula later requests
        // comes from a factory already in Excel mode.
        formatFactory.setToExcel(true);
    }

    /**
     * True only when the definition has at least one chart and the page layout enables chart
     * display. Both chart creators return at once when this is false.
     */
    public boolean isDisplayCharts() {
        return !report.getReportDefinition().getReportCharts().isEmpty() &&
                report.getReportDefinition().getReportPage().getReportPageLayout().isDisplayCharts();
    }

    /**
     * Adds the layout's image-export flag on top of isDisplayCharts, so this can be true only when
     * isDisplayCharts is also true.
     */
    public boolean isDisplayChartsAsImages() {
        return isDisplayCharts() &&
                report.getReportDefinition().getReportPage().getReportPageLayout().isChartToExcelAsImages();
    }

    /**
     * The grid row count is the chart count divided by the per-row count, rounded up. With 5
     * charts and 2 per row, ceil(5/2.0) gives 3. getChartsColumnCount never returns less than 1,
     * so the zero branch is only a guard.
     */
    private int getChartsRowCount(boolean asimage) {
        if (getChartsColumnCount(asimage) <=0) {
            return 0;
        } else {
            return (int) Math.ceil((double)getNoCharts(asimage)/(double)getChartsColumnCount(asimage));
        }
    }

    /**
     * Takes the layout's charts-per-row, capped by the number of charts, and raises it to 1 when
     * that minimum is zero or negative. With 3 charts and 4 per row the grid is 3 wide; with no
     * charts it is 1 wide.
     */
    private int getChartsColumnCount(boolean asimage) {
        int col = Math.min(report.getReportDefinition().getReportPage().getReportPageLayout().getNoChartsPerRow(),
                getNoCharts(asimage));
        if (col <= 0) {
            col = 1;
        }
        return col;
    }

    /**
     * In image mode every chart counts once. Otherwise a bar chart counts once, a type 2 chart
     * counts once, and a chart with at most one active series also counts once (its active columns
     * when series are in columns, its active rows otherwise). Any other chart counts once per
     * active chart row.
     */
    private int getNoCharts(boolean asimage) {
        if (asimage) {
            return report.getReportDefinition().getReportCharts().size();
        } else {
            int nocharts = 0;
            for (ReportChart reportChart:report.getReportDefinition().getReportCharts()) {
                if (reportChart.isBarChart()) {
                    nocharts++;
                } else if (reportChart.getChartType() == 2) {
                    nocharts++;
                } else if ((reportChart.isSeriesInColumn() && reportChart.getActiveReportChartColumns().size() <=1) ||
                            ((!reportChart.isSeriesInColumn() && reportChart.getActiveReportChartRows().size() <=1))) {
                    nocharts++;
                } else {
                    nocharts+=reportChart.getActiveReportChartRows().size();
                }
            }
            return nocharts;
        }
    }

    /**
     * Draws every chart into one ARGB canvas laid out as a grid of w by h cells and stores the
     * canvas in the workbook as a PNG picture anchored at column 0. It then creates enough rows
     * beneath the anchor row for the picture to cover.
     */
    public void createReportChartsAsImages(Workbook wb, Sheet sheet, ReportPageData pageData, Drawing patriarch) throws Exception {
        if (!isDisplayCharts()) {
            return;
        }
        int w = report.getReportDefinition().getReportPage().getReportPageLayout().getChartWidth();
        int h = report.getReportDefinition().getReportPage().getReportPageLayout().getChartHeight();

        // Index lastRowNum+3 leaves two empty rows between the report and the picture. If data
        // ends at row index 10, the picture is anchored at row 13.
        int row1 = sheet.getLastRowNum()+3;
        int col1 = 0;
        //determine x/y offset in chart based on layout
        int x = 0;
        int y = 0;
        //get number of columns/rows
        int cc = getChartsColumnCount(true);
        int cr = getChartsRowCount(true);
        //calculate total image width/height
        int iw = w * cc;
        // The canvas covers the full grid. For 5 charts of 400x300 with 2 per row, cc=2 and cr=3
        // give an 800x900 canvas, and the unused sixth cell stays transparent.
        int ih = h * cr;

        BufferedImage bi = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        // nocc is the 1-based slot of the next chart within the current grid row. After each
        // chart, x moves right by w while the row still has room. Once nocc passes cc, x returns
        // to 0, y moves down by h and nocc resets. With cc=2, chart 1 lands at (0,0), chart 2 at
        // (w,0) and chart 3 at (0,h).
        int nocc = 1;
        for (ReportChart reportChart:report.getReportDefinition().getReportCharts()) {
            // A new renderer is built for each chart from this page's data, so each image shows
            // the values passed in pageData.
            ReportChartUIRenderer chartUIRenderer = new ReportChartUIRenderer(translator,
                    report.getReportDefinition(),reportChart,pageData);
            BufferedImage image = chartUIRenderer.getChartPanel().getChart().createBufferedImage(w, h);
            // The JButton only supplies the ImageObserver argument that drawImage requires.
            g2.drawImage(image, x, y, new JButton());
            nocc++;
            if (nocc <=cc) {
                x+=w;
            } else {
                y+=h;
                x =0;
                nocc = 1;
            }

        }

        // The anchor row must exist, because its height is read below to work out how many rows
        // the picture spans.
        Row row = sheet.getRow(row1);
        if (row == null) {
            row = sheet.createRow(row1);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(bi.getSubimage(0, 0, iw, ih), "png", os);
        // addPicture returns the index of the stored image, and createPicture needs that index to
        // place it.
        int picIndex = wb.addPicture(os.toByteArray(), Workbook.PICTURE_TYPE_PNG);
        CreationHelper createHelper = wb.getCreationHelper();
        // Both anchor corners point at the same cell with zero offsets. picture.resize() then
        // sizes the picture from the image's own dimensions, so only the top-left cell decides
        // where it sits.
        ClientAnchor anchor = createHelper.createClientAnchor();
        anchor.setDx1(0);
        anchor.setDy1(0);
        anchor.setDx2(0);
        anchor.setDy2(0);
        anchor.setCol1(col1);
        anchor.setRow1(row1);
        anchor.setCol2(col1);
        anchor.setRow2(row1);
        anchor.setAnchorType(3);

        Picture picture = patriarch.createPicture(anchor, picIndex);
        picture.resize();

        //add enough rows to accommodate image
        int rh = row.getHeight();
        // Row height is kept in twips, so it is converted to pixels to match the image height ih.
        rh = (int) CommonUtilities.twipsToPixels(rh);
        // ih/rh is integer division, so round receives an already whole number. For a 900 px image
        // over 20 px rows this gives 45, plus 1 is 46, and the loop below makes sure rows row1
        // through row1+46 inclusive exist.
        int norows = (int) CommonUtilities.round(ih/rh,0)+1;
        for (int r=row1;r<=(row1+norows);r++) {
            row = sheet.getRow(r);
            if (row == null) {
                row = sheet.createRow(r);
            }
        }


    }

    /**
     * For each chart with a bar or pie dataset, writes that dataset as a block starting at rowi.
     * It records the block's top-left and bottom-right corners on the ReportChart as (column,row)
     * points, and the next block starts on the row right after. xref maps each report data row to
     * its sheet row index and is used to turn dataset values into cell formulas. At the end every
     * row from the first block through the last written row is shrunk to 1 point high.
     */
    public void createReportChartsAsExcel(Workbook wb, Sheet sheet, ReportPageData pageData, TreeMap<ReportDataRow,Integer> xref)
            throws Exception {
        if (!isDisplayCharts()) {
            return;
        }
        //Create a dataset area and chart for each report chart
        int rowi = sheet.getLastRowNum()+3;
        int startRow = rowi;
        for (ReportChart reportChart:report.getReportDefinition().getReportCharts()) {
            ReportChartUIRenderer chartUIRenderer = new ReportChartUIRenderer(translator,
                    report.getReportDefinition(),reportChart,pageData);

            if (chartUIRenderer.getChartDataset() instanceof BarDataset) {
                // rowis keeps the block's first row. createBarDataset returns the block's last
                // row. Column 0 holds row headers, so the column count is also the last column
                // used. A 3-row, 4-column dataset started at row 20 fills rows 20 to 23 and
                // columns 0 to 4, giving corners (0,20) and (4,23).
                int rowis = rowi;
                rowi = createBarDataset(wb,sheet,rowi
                        ,(BarDataset)chartUIRenderer.getChartDataset(),xref);
                Point topLeft = new Point(0,rowis);
                Point bottomRight = new Point(((BarDataset)chartUIRenderer.getChartDataset()).getColumnCount(),rowi);
                reportChart.setExcelTopLeft(topLeft);
                reportChart.setExcelBottomRight(bottomRight);
                rowi++;
            }
            if (chartUIRenderer.getChartDataset() instanceof PieDataset) {
                // createPieDataset returns the second row of its two-row block, or the start row
                // itself when the pie is empty. A pie with 4 items at row 30 fills rows 30 and 31
                // and columns 0 to 4, giving corners (0,30) and (4,31).
                int rowis = rowi;
                rowi = createPieDataset(wb,sheet,rowi
                        ,(PieDataset)chartUIRenderer.getChartDataset(),xref);
                Point topLeft = new Point(0,rowis);
                Point bottomRight = new Point(((PieDataset)chartUIRenderer.getChartDataset()).getItemCount(),rowi);
                reportChart.setExcelTopLeft(topLeft);
                reportChart.setExcelBottomRight(bottomRight);
                rowi++;

            }
        }
        //Make data set rows very small
        rowi--;
        for (int r=startRow;r<=rowi;r++) {
            // Rows in the range that were never written, such as one left by an empty pie, are
            // created here so that each one can be shrunk.
            ReportAsExcelUtilities.getRow(sheet,r).setHeightInPoints(1f);
        }

    }

    //create underlying spreadsheet dataset
    private int createBarDataset(Workbook wb, Sheet sheet, int startingRow, BarDataset barDataset
        ,TreeMap<ReportDataRow,Integer> xref) {

        // Writes a grid of (rowCount+1) rows by (columnCount+1) columns from startingRow at column
        // 0. Row keys run down column 0, column keys run across the first row, and the top-left
        // cell stays empty. Each value cell becomes a formula that references the report rows, or
        // a number when no formula can be built or set. The method returns the index of the last
        // row written.
        CreationHelper createHelper = wb.getCreationHelper();

        for(int c=0;c<=barDataset.getColumnCount();c++) {
            for(int r=0;r<=barDataset.getRowCount();r++) {
                Row row = ReportAsExcelUtilities.getRow(sheet,r+startingRow);
                //leave top left cell blank
                if ((r!=0) || (c!=0)) {
                    if ((r>0) && (c==0)) {
                        //row header
                        String rowHeader = barDataset.getRowKey(r-1).toString();
                        Cell cell = row.createCell(c);
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        cell.setCellValue(createHelper.createRichTextString(rowHeader));
                    }
                    if ((r==0) && (c>0)) {
                        //column header
                        String colHeader = barDataset.getColumnKey(c-1).toString();
                        Cell cell = row.createCell(c);
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        cell.setCellValue(createHelper.createRichTextString(colHeader));
                    }
                    if ((r>0) && (c>0)) {
                        Cell cell = row.createCell(c);
                        // Row 0 and column 0 of the block hold headers, so value cell (r,c) reads
                        // dataset item (r-1,c-1).
                        List<ReportDataRow> reportDataRows = barDataset.getReportDataRows(r-1,c-1);
                        int reportColumnNo = barDataset.getReportColumnNo(r-1,c-1);
                        // The returned formula may already start with "-" when the report cell's
                        // format reverses sign. The negation below then wraps it again, so "-B5"
                        // would become "-(-B5)".
                        String formula = createChartDatasetFormula(reportDataRows, reportColumnNo, xref);
                        if (formula != null) {
                            //Set value and formula correctly so that the cell is either a value or
                            // a formula, not both
                            if (barDataset.isValueReversed(r-1,c-1)) {
                                formula = "-("+formula+")";
                            }
                            // Only a pie chart whose dataset is a BarDataset reaches this check.
                            // Wrapping with ABS keeps every slice value non-negative, so "-(B5)"
                            // becomes "ABS(-(B5))".
                            if (barDataset.getReportChart().isPieChart()) {
                                formula = "ABS("+formula+")";
                            }
                            cell.setCellType(Cell.CELL_TYPE_FORMULA);
                            // If the formula text cannot be set, the cell falls back to the
                            // dataset's computed value. The chart still shows the right number but
                            // loses its live link to the report.
                            try {
                                cell.setCellFormula(formula);
                            } catch (Exception e) {
                                //just use value
                                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                                cell.setCellValue(barDataset.getValue(r-1,c-1).doubleValue());
                            }
                        } else {
                            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                            cell.setCellValue(barDataset.getValue(r-1,c-1).doubleValue());
                        }
                    }
                }
            }
        }
        // One header row plus rowCount data rows. A block started at row 20 with 3 data rows
        // returns 23.
        return startingRow + barDataset.getRowCount();
    }

    private int createPieDataset(Workbook wb, Sheet sheet, int startingRow, PieDataset pieDataset
            ,TreeMap<ReportDataRow,Integer> xref) {

        // Builds a two-row block with itemCount+1 columns. Keys run across the first row, the
        // chart title goes in column 0 of the second row, and each value sits beneath its key. An
        // empty dataset writes nothing and returns startingRow unchanged.
        CreationHelper createHelper = wb.getCreationHelper();

        if (pieDataset.getItemCount() <= 0) {
            return startingRow;
        }
        for(int c=0;c<=pieDataset.getItemCount();c++) {
            for(int r=0;r<=1;r++) {
                Row row = ReportAsExcelUtilities.getRow(sheet,r+startingRow);
                //leave top left cell blank
                if ((r!=0) || (c!=0)) {
                    if ((r>0) && (c==0)) {
                        //row header
                        String rowHeader = pieDataset.getTitle();
                        Cell cell = row.createCell(c);
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        cell.setCellValue(createHelper.createRichTextString(rowHeader));
                    }
                    if ((r==0) && (c>0)) {
                        //column header
                        String colHeader = pieDataset.getKey(c-1).toString();
                        Cell cell = row.createCell(c);
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        cell.setCellValue(createHelper.createRichTextString(colHeader));
                    }
                    if ((r>0) && (c>0)) {
                        Cell cell = row.createCell(c);
                        // The block has only one value row, so the item index comes from the
                        // column alone: cell c holds item c-1.
                        List<ReportDataRow> reportDataRows = pieDataset.getReportDataRows(c-1);
                        int reportColumnNo = pieDataset.getReportColumnNo(c-1);
                        String formula = createChartDatasetFormula(reportDataRows, reportColumnNo, xref);
                        if (formula != null) {
                            //Set value and formula correctly so that the cell is either a value or
                            // a formula, not both
                            formula = "ABS("+formula+")";
                            // Every pie value is wrapped in ABS, so a reversed-sign reference such
                            // as "-B5" becomes "ABS(-B5)" and no slice is negative.
                            cell.setCellType(Cell.CELL_TYPE_FORMULA);
                            try {
                                cell.setCellFormula(formula);
                            } catch (Exception e) {
                                //just use value
                                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                                cell.setCellValue(pieDataset.getValue(c-1).doubleValue());
                            }
                        } else {
                            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                            cell.setCellValue(pieDataset.getValue(c-1).doubleValue());
                        }
                    }
                }
            }
        }

        // Returns the index of the value row, which is the block's last row.
        return startingRow + 1;

    }

    /**
     * Handles each sheet index in chartsInfo in ascending order, since the map is a TreeMap. For
     * each sheet it selects the sheet on the View, starts two rows below the sheet's last row and
     * lays out chart shapes in a grid of nochartsperrow columns. End positions come from the
     * layout's chart size in pixels, converted to twips and matched against the real column widths
     * and row heights, so positions are fractional column and row numbers. The View is left on
     * sheet 0 afterwards.
     */
    public void addChartsToView(View view, TreeMap<Integer,ReportAsExcelChartInfo> chartsInfo) throws Exception {
        //for each worksheet with charts add a chart object
        for(Integer sheetIndex:chartsInfo.keySet()) {
            int s = sheetIndex;
            //set sheet position
            view.setSheet(s);
            //determine start row
            int startRow = view.getLastRow()+2;
            ReportAsExcelChartInfo info = chartsInfo.get(s);
            //Build an easy-to-use chart package list
            List<ChartPackage> chartPackages = new ArrayList<ChartPackage>();
            for (ReportChart reportChart:info.getCharts()) {
                ReportChartUIRenderer chartUIRenderer = new ReportChartUIRenderer(translator,
                        report.getReportDefinition(),reportChart,info.getReportPageData());
                // A pie chart whose renderer yields a BarDataset is split into one package per
                // dataset row, each carrying its row index as seriesIndex, so every row becomes
                // its own pie and takes its own grid cell. Every other chart gets one package with
                // seriesIndex -1.
                if (reportChart.isPieChart() && (chartUIRenderer.getChartDataset() instanceof BarDataset)) {
                    for (int i = 0; i < ((BarDataset)chartUIRenderer.getChartDataset()).getRowCount(); i++) {
                        chartPackages.add(new ChartPackage(reportChart,chartUIRenderer,i));
                    }
                } else {
                    chartPackages.add(new ChartPackage(reportChart,chartUIRenderer,-1));
                }
            }
            //Number of columns per row
            int nochartsperrow = report.getReportDefinition().getReportPage().getReportPageLayout().getNoChartsPerRow();
            // Guard so that a zero or negative layout value still places charts, one per row.
            if (nochartsperrow <1) {
                nochartsperrow=1;
            }
            //Keep track of starting column and row positions.
            //These are turned into end column and row positions once the
            //chart has been fully formatted and added
            float startColPos = 0f;
            float startRowPos = startRow;
            int columnIndex = 0;
            int rowIndex = 0;
            // End positions are computed from the grid indexes, always measured from column 0 and
            // from startRow, and each chart starts where the previous one ended. With 2 per row,
            // packages go to grid cells (0,0), (1,0), then (0,1). A shape is added even when
            // formatChart later returns early for an empty dataset or an unlisted chart type.
            for (ChartPackage chartPackage:chartPackages) {
                //calculate end point
                float endColPos = getChartEndingColumnPosition(view,columnIndex);
                float endRowPos = getChartEndingRowPosition(view,startRow,rowIndex);
                // add chart at start column/row to end column/row
                ChartShape chart = view.addChart(startColPos,startRowPos,endColPos,endRowPos);
                //customize chart
                formatChart(chart, chartPackage.getReportChart(), chartPackage.getRenderer()
                        , info
                ,chartPackage.getSeriesIndex()
                );
                //next chart
                if (columnIndex >= (nochartsperrow-1)) {
                    //next row
                    startRowPos = endRowPos;
                    rowIndex++;
                    startColPos = 0f;
                    columnIndex=0;
                } else {
                    //next column
                    startColPos = endColPos;
                    columnIndex++;
                }
            }
        }
        view.setSheet(0);
    }

    /**
     * Pairs a chart with its renderer and the dataset row it draws. A seriesIndex of -1 means the
     * whole dataset is used.
     */
    private class ChartPackage {
        private ReportChart reportChart;
        private ReportChartUIRenderer renderer;
        private int seriesIndex;

        public ChartPackage(ReportChart reportChart, ReportChartUIRenderer chartRenderer, int seriesIndex) {
            this.reportChart = reportChart;
            this.renderer = chartRenderer;
            this.seriesIndex = seriesIndex;
        }

        public ReportChart getReportChart() {
            return reportChart;
        }

        public ReportChartUIRenderer getRenderer() {
            return renderer;
        }

        public int getSeriesIndex() {
            return seriesIndex;
        }
    }

    /**
     * The right edge in twips is the chart width in pixels times (chartColumnIndex+1), converted
     * to twips. Columns are then walked from 0, adding up their widths until the total passes that
     * edge. A zero-width column adds nothing, but col still moves past it. The loop ends only when
     * the running total exceeds the edge.
     */
    private float getChartEndingColumnPosition(View view, int chartColumnIndex) throws Exception {
        //Determine where this chart ends
        //Chart position is directly after the chart start
        //Values for the end position may be fractional.
        //I.e. a whole number represents the left edge of a column
        //whilst a fractional number represents a position within a column.

        //Start and end points decided by the chart width
        float chartWidthPixels = report.getReportDefinition().getReportPage().getReportPageLayout().getChartWidth();

        float previousCharFixWidthInTwips = 0f;
        // The third chart in a row (index 2) sits after 2 chart widths of earlier charts.
        if (chartColumnIndex > 0) {
            previousCharFixWidthInTwips = CommonUtilities.pixelsToTwips(chartWidthPixels * chartColumnIndex);
        }
        float chartColFixWidthInTwips = CommonUtilities.pixelsToTwips(chartWidthPixels);
        float rightEdgeColInTwips = previousCharFixWidthInTwips + chartColFixWidthInTwips;

        //Test where the right edge lies
        int col = 0;
        float totalColWidthTwips = 0f;
        while(true) {
            float cw = view.getColWidthTwips(col);
            if (cw != 0) {
                totalColWidthTwips+=cw;
                // The comparison is strict, so an edge that falls exactly on a column boundary
                // resolves into the next column with fraction 0. With 1000-twip columns and an
                // edge at 2000, column 1 brings the total to 2000, which is not greater. Column 2
                // brings it to 3000, the fraction is (2000-2000)/1000 = 0, and 2.0 is returned.
                if (totalColWidthTwips > rightEdgeColInTwips) {
                    //We have gone past the edge - the chart lies in this column
                    float lastColWidthTwips =  view.getColWidthTwips(col);
                    float leftEdgeLastColTwips = totalColWidthTwips - lastColWidthTwips;
                    // fraction is how far the edge sits into the column it falls in. For example,
                    // with 1000-twip columns and an edge at 2500 twips, column 2 is hit and the
                    // fraction is 0.5. The method returns col+fraction, which is 2.5 here.
                    float fraction = (rightEdgeColInTwips -leftEdgeLastColTwips)/lastColWidthTwips;
                    return col + fraction;
                }
            }

            col++;
        }
    }

    /**
     * The bottom edge is the chart height times (chartRowIndex+1), converted from pixels to twips
     * and measured from startRow rather than row 0. Rows with zero height are skipped in the same
     * way as zero-width columns. With 300-twip rows, startRow 40 and an edge at 4500 twips, rows
     * 40 to 54 total exactly 4500. Row 55 pushes the total past the edge, so 55.0 is returned.
     */
    private float getChartEndingRowPosition(View view, int startRow, int chartRowIndex) throws Exception {
        //Determine where this chart ends
        //Chart position is directly after the chart start
        //Values for the end position may be fractional.
        //I.e. a whole number represents the top edge of a row
        //whilst a fractional number represents a position within a row.

        //Start and end points decided by the chart height
        float chartHeightPixels = report.getReportDefinition().getReportPage().getReportPageLayout().getChartHeight();

        float previousCharFixHeightInTwips = 0f;
        if (chartRowIndex > 0) {
            previousCharFixHeightInTwips = CommonUtilities.pixelsToTwips(chartHeightPixels * chartRowIndex);
        }
        float chartRowFixHeightInTwips = CommonUtilities.pixelsToTwips(chartHeightPixels);
        float bottomEdgeRowInTwips = previousCharFixHeightInTwips + chartRowFixHeightInTwips;

        //Test where the bottom edge lies
        int row = startRow;
        float totalRowHeightTwips = 0f;
        while(true) {
            float rh = view.getRowHeight(row);
            if (rh != 0) {
                totalRowHeightTwips+=rh;
                if (totalRowHeightTwips > bottomEdgeRowInTwips) {
                    //We have gone past the edge - the chart lies in this row
                    float lastRowHeightTwips =  view.getRowHeight(row);
                    float topEdgeLastRowTwips = totalRowHeightTwips - lastRowHeightTwips;
                    // The fraction is how far the edge sits into the row it falls in. An edge at
                    // 4650 twips with 300-twip rows from row 40 gives 55 + (4650-4500)/300 = 55.5.
                    float fraction = (bottomEdgeRowInTwips -topEdgeLastRowTwips)/lastRowHeightTwips;
                    return row + fraction;
                }
            }
            row++;
        }
    }

    /**
     * Returns early, leaving the shape unformatted, when a bar dataset has no rows or columns,
     * when a pie dataset has no items, or when the chart type code is not in the switch. Otherwise
     * it sets the type and a white background, then formats the chart in one of three branches
     * chosen by chart kind and dataset class, and finishes with legend and label settings shared
     * by all pies. Ranges are built from the dataset corners held in info, passed to
     * translateToExcelStyleReference as (row, column).
     */
    private void formatChart(ChartShape chart, ReportChart reportChart, ReportChartUIRenderer renderer, ReportAsExcelChartInfo info, int seriesIndex)
            throws Exception {
        //Do not add a chart if the dataset was invalid
        //Check for the correct empty items
        if (renderer.getChartDataset() instanceof BarDataset) {
            BarDataset barDataset = (BarDataset)renderer.getChartDataset();
            if ((barDataset.getColumnCount() <= 0) || (barDataset.getRowCount() <= 0)) {
                return;
            }
        }
        if (renderer.getChartDataset() instanceof PieDataset) {
            PieDataset pieDataset = (PieDataset)renderer.getChartDataset();
            if (pieDataset.getItemCount() <= 0) {
                return;
            }
        }

        //Set type of chart and other properties
        switch (reportChart.getChartType()) {
            case 0:
                chart.setChartType((short) 6);
                break;
            case 1:
                chart.set3Dimensional(true);
                chart.setChartType((short) 6);
                break;
            case 2:
                chart.setChartType((short) 7);
                break;
            case 10:
                chart.setChartType((short) 0);
                break;
            case 11:
                chart.set3Dimensional(true);
                chart.setChartType((short) 0);
                break;
            case 13:
                chart.set3Dimensional(true);
                chart.setChartType((short) 0);
                chart.setPlotStacked(true);
                break;
            case 14:
                chart.setChartType((short) 2);
                chart.setPlotStacked(true);
                break;
            case 15:
                chart.setChartType((short) 1);
                break;
            case 16:
                chart.set3Dimensional(true);
                chart.setChartType((short) 1);
                break;
            default:
                return;
        }

        //Set background colour to white
        ChartFormat cf = chart.getChartFormat();
        // Background fill of the whole chart area. The format is read, changed, then written back,
        // because the changes only take effect once passed to setChartFormat.
        cf.setPattern((short) 1);
        cf.setPatternFG(Color.WHITE.getRGB());
        chart.setChartFormat(cf);

        if (reportChart.isBarChart()) {
            BarDataset barDataset = (BarDataset) renderer.getChartDataset();
            //Set data source for chart
            Point tl = info.getTopLeftDatasetLocation(reportChart);
            Point br = info.getBottomRightDatasetLocation(reportChart);
            String from = CommonUtilities.translateToExcelStyleReference(tl.y,tl.x);
            String to = CommonUtilities.translateToExcelStyleReference(br.y,br.x);
            String formula = from + ":" + to;
            chart.setLinkRange(formula,true);

            //Set colours for series
            if (!reportChart.isUseDefaultSeriesColor()) {
                // There is one series per dataset row, and each is coloured with getColorAt for
                // its row index. The line colour is set too only for chart type 15.
                for (int s = 0; s < barDataset.getRowCount(); s++) {
                    Color color = barDataset.getColorAt(s);
                    ChartFormat seriesFormat = chart.getSeriesFormat(s);
                    seriesFormat.setFillAuto(false);
                    seriesFormat.setBackColor(color.getRGB());
                    seriesFormat.setForeColor(color.getRGB());
                    if (reportChart.getChartType() == 15) {
                        seriesFormat.setLineColor(color.getRGB());
                    }
                    chart.setSeriesFormat(s, seriesFormat);
                }
            }

            //Set chart title
            chart.setTitle(barDataset.getTitle());
            //Set title font and colour
            FontAndColor fc = reportChart.getTitleFontAndColor();
            ChartFormat titleFormat = chart.getTitleFormat();
            setFontCharacteristics(fc,titleFormat);
            chart.setTitleFormat(titleFormat);

            //Set y-axis title
            chart.setAxisTitle((short) 1, 0, reportChart.getYLabel());
            ChartFormat yaxisFormat = chart.getAxisTitleFormat((short) 1,0);
            setFontCharacteristics(reportChart.getLableFontAndColor(),yaxisFormat);
            chart.setAxisTitleFormat((short) 1,0,yaxisFormat);

            yaxisFormat = chart.getAxisFormat(1,0);
            setFontCharacteristics(reportChart.getLableFontAndColor(),yaxisFormat);
            // Standard number-format sections: positive values show with thousands separators, and
            // negative values show in parentheses.
            yaxisFormat.setCustomFormat("#,###;(#,###)");
            chart.setAxisFormat(1, 0, yaxisFormat);

            //Set x-axis title
            chart.setAxisTitle((short) 0, 0, reportChart.getXLabel());
            ChartFormat xaxisFormat = chart.getAxisTitleFormat((short) 0,0);
            setFontCharacteristics(reportChart.getLableFontAndColor(),xaxisFormat);
            chart.setAxisTitleFormat((short) 0,0,xaxisFormat);

            xaxisFormat = chart.getAxisFormat(0,0);
            setFontCharacteristics(reportChart.getLableFontAndColor(),xaxisFormat);
            chart.setAxisFormat(0,0, xaxisFormat);

            chart.setLegendPosition((short) 0);

            ChartFormat legendFormat = chart.getLegendFormat();
            setFontCharacteristics(reportChart.getLableFontAndColor(),legendFormat);
            chart.setLegendFormat(legendFormat);

        }

        // A pie with a PieDataset links to its whole two-row block. With custom colours, each of
        // its items gets a solid fill on data point s of series 0. Without custom colours,
        // setVaryColors varies the colour by point.
        if (reportChart.isPieChart() && (renderer.getChartDataset() instanceof PieDataset)) {
            PieDataset pieDataset = (PieDataset) renderer.getChartDataset();
            //Set data source for chart
            Point tl = info.getTopLeftDatasetLocation(reportChart);
            Point br = info.getBottomRightDatasetLocation(reportChart);
            String from = CommonUtilities.translateToExcelStyleReference(tl.y,tl.x);
            String to = CommonUtilities.translateToExcelStyleReference(br.y,br.x);
            String formula = from + ":" + to;
            chart.setLinkRange(formula,true);

            //Set colours for series
            if (!reportChart.isUseDefaultSeriesColor()) {
                for (int s = 0; s < pieDataset.getItemCount(); s++) {
                    Color color = pieDataset.getColorAt(s);
                    ChartFormat dataPointFormat = chart.getDataPointFormat(0, s);
                    dataPointFormat.setFillAuto(false);
                    dataPointFormat.setPattern((short) 1);
                    dataPointFormat.setPatternFG(color.getRGB());
                    chart.setDataPointFormat(0, s, dataPointFormat);
                }
            } else {
                chart.setVaryColors(true);
            }

            //Set chart title
            chart.setTitle(pieDataset.getTitle());
            //Set title font and colour
            FontAndColor fc = reportChart.getTitleFontAndColor();
            ChartFormat titleFormat = chart.getTitleFormat();
            setFontCharacteristics(fc,titleFormat);
            chart.setTitleFormat(titleFormat);

        }

        //Multiple pie chart for each row
        if (reportChart.isPieChart() && (renderer.getChartDataset() instanceof BarDataset)) {
            // Draws one dataset row as a pie. Values come from row tl.y+1+seriesIndex, and
            // categories come from the header row tl.y, both over columns tl.x+1 to br.x. For
            // block corners (0,20) and (4,23) with seriesIndex 1, values are read from row 22 and
            // categories from row 20, columns 1 to 4. Colours are applied per column, and the
            // title is that row's key.
            BarDataset barDataset = (BarDataset) renderer.getChartDataset();
            //Set data source for chart
            Point tl = info.getTopLeftDatasetLocation(reportChart);
            Point br = info.getBottomRightDatasetLocation(reportChart);

            chart.addSeries();

            String from = CommonUtilities.translateToExcelStyleReference(tl.y+1+seriesIndex,tl.x+1);
            String to = CommonUtilities.translateToExcelStyleReference(tl.y+1+seriesIndex,br.x);
            String formula = from + ":" + to;
            chart.setSeriesYValueFormula(0,formula);

            //Set category range
            from = CommonUtilities.translateToExcelStyleReference(tl.y,tl.x+1);
            to = CommonUtilities.translateToExcelStyleReference(tl.y,br.x);
            formula = from + ":" + to;
            chart.setCategoryFormula(formula);


            //Set colours for series
            if (!reportChart.isUseDefaultSeriesColor()) {
                for (int s = 0; s < barDataset.getColumnCount(); s++) {
                    Color color = barDataset.getColorAt(s);
                    ChartFormat dataPointFormat = chart.getDataPointFormat(0, s);
                    dataPointFormat.setFillAuto(false);
                    dataPointFormat.setPattern((short) 1);
                    dataPointFormat.setPatternFG(color.getRGB());
                    chart.setDataPointFormat(0, s, dataPointFormat);
                }
            } else {
                chart.setVaryColors(true);
            }

            //Set chart title
            chart.setTitle(barDataset.getRowKey(seriesIndex).toString());
            //Set title font and colour
            FontAndColor fc = reportChart.getTitleFontAndColor();
            ChartFormat titleFormat = chart.getTitleFormat();
            setFontCharacteristics(fc,titleFormat);
            chart.setTitleFormat(titleFormat);

        }

        //General pie chart formatting
        if (reportChart.isPieChart()) {

            //Set legend position
            chart.setLegendPosition((short) 0);
            //Set legend font and colour
            ChartFormat legendFormat = chart.getLegendFormat();
            // These settings apply to every pie chart, whichever dataset class it uses, after its
            // branch above has set its data and title.
            setFontCharacteristics(reportChart.getLableFontAndColor(),legendFormat);
            chart.setLegendFormat(legendFormat);

            //Set data label types and format
            ChartFormat labelFormat = chart.getDataLabelFormat(0);
            setFontCharacteristics(reportChart.getLableFontAndColor(),labelFormat);
            labelFormat.setDataLabelTypes(12);
            // Percent format with thousands separators, with negative values shown in parentheses.
            // Each label joins its parts with " = ".
            labelFormat.setCustomFormat("#,###%;(#,###%)");
            labelFormat.setDataLabelSeparator(" = ");

            chart.setDataLabelFormat(0, labelFormat);

        }


    }

    /**
     * Copies bold, italic, font name, text colour and background colour unchanged. The font size
     * becomes (points - 2) * 20, so a 12-point report font is set as 200.
     */
    private void setFontCharacteristics(FontAndColor fc, ChartFormat chartFormat) throws Exception {
        //Apply font
        chartFormat.setFontBold(fc.getFont().isBold());
        // The size is read and written back in the same statement, so the font of the ChartFormat
        // passed in is changed in place.
        chartFormat.setFontSize((fc.getFont().getSize() - 2) * 20);
        chartFormat.setFontName(fc.getFont().getName());
        chartFormat.setFontItalic(fc.getFont().isItalic());
        //Set font and background colours
        chartFormat.setFontColor(fc.getTextColor().getRGB());
        chartFormat.setBackColor(fc.getBackgroundColor().getRGB());
    }

    /**
     * Returns null when the row list is null or empty, when the column is negative, or when any
     * row is missing from xref. Callers then store the plain dataset value instead. Whether the
     * sign is reversed comes from the formatter of the first row only, and a reversed format adds
     * a leading "-" to the whole result.
     */
    private String createChartDatasetFormula(List<ReportDataRow> reportDataRows, int reportColumnNo, TreeMap<ReportDataRow, Integer> xref) {
        if ((reportDataRows ==null) || reportDataRows.isEmpty() || (reportColumnNo < 0)) {
            return null;
        }
        //need to know whether value is reversed or not
        //need to know underlying cell format so must create formatter
        ReportCellFormatter formatter = formatFactory.formatCellForViewer(reportDataRows.get(0)
                ,reportColumnNo);
        boolean formatReversed = formatter.isNegPosReversedFormat();

        if (reportDataRows.size() == 1) {
            // With a single row, the reference is built from the row index exactly as stored in
            // xref and the column number as given.
            Integer r = xref.get(reportDataRows.get(0));
            if (r == null) {
                return null;
            } else {
                String formula = CommonUtilities.translateToExcelStyleReference(r,reportColumnNo);
                if (formatReversed) {
                    formula = "-"+formula;
                }
                return formula;
            }
        } else {
            List<Integer> irows = new ArrayList<Integer>();
            for (ReportDataRow reportDataRow:reportDataRows) {
                Integer r = xref.get(reportDataRow);
                if (r == null) {
                    return null;
                } else {
                    // With several rows, each stored row index is shifted by one, so rows mapped
                    // to 4, 5 and 9 are passed on as 5, 6 and 10. The column number is also
                    // shifted by one before it is turned into a column address.
                    irows.add(r+1);
                }
            }
            String columAddress = Address.calculateColumn(reportColumnNo+1);
            String formula = ReportAsExcelUtilities.composeRowFormulaUnit(irows, columAddress);
            if (formatReversed) {
                formula = "-"+formula;
            }
            return formula;
        }

    }
}
