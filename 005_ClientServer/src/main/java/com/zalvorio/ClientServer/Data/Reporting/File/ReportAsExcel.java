/*
 * Builds an Excel workbook from a report's page data with Apache POI, one sheet per page, and
 * writes it to a stream. saveAsExcel picks the workbook type and calls populateWorkbook, which
 * loops over the pages and calls createExcelSheet for each. createExcelSheet fills one sheet in
 * this order: a header image in row 0, three column header rows and the data rows from row 1, a
 * notes row, charts, and freeze panes. The workbook, its creation helper and the font cache are
 * fields shared by all these steps. When native Excel charts are wanted, the finished workbook is
 * serialised, re-read into a mirafen View, given its charts there, and written from the View.
 */
package com.zalvorio.ClientServer.Data.Reporting.File;

import com.mirafen.View;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPage;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportHeaderFooterPainter;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes a report to an Excel workbook (xls or xlsx) using Apache POI, one sheet per report page.
 * Charts are either embedded as images or, when Excel charts are enabled, added through a mirafen
 * {@link View}.
 */
public class ReportAsExcel {
    private static final long serialVersionUID = 50000L;

    private MessageTranslator translator;
    private Report report;
    private ReportCellFormatFactory formatFactory;
    private ReportHeaderFooterPainter headerPainter;
    private Workbook wb;
    private ReportAsExcelChartRenderer chartRenderer;
    private CreationHelper createHelper;

    /**
     * Pairs each FontAndColor with the POI Font made for it, so cells that look the same share one
     * workbook font; getFont searches it linearly using equals.
     */
    private List<Pair<FontAndColor, Font>> fonts = new ArrayList<Pair<FontAndColor,Font>>();

    /**
     * Creates the exporter for the given report.
     * @param translator
     * @param report
     */
    public ReportAsExcel(MessageTranslator translator, Report report) {
        // saveAsExcel replaces this workbook before anything is written, so this one only gives
        // createHelper an early value.
        wb = new HSSFWorkbook();
        createHelper = wb.getCreationHelper();

        this.translator = translator;
        this.report = report;

        formatFactory = new ReportCellFormatFactory(translator, report);
        formatFactory.setToExcel(true);

        headerPainter = new ReportHeaderFooterPainter(translator, report, null, null, null, null, 0);

        chartRenderer = new ReportAsExcelChartRenderer(translator, report);
    }
    /**
     * Writes the report to the stream in the format given by the extension ("xls" or "xlsx").
     * If charts are displayed and not as images, the workbook is read into a mirafen {@link View}
     * and the charts are added there before writing.
     * @param os
     * @param ext
     * @return false if the extension is not supported
     * @throws Exception
     */
    public boolean saveAsExcel(OutputStream os, String ext) throws Exception {
        // The extension check ignores case, so "XLSX" is accepted; an unsupported extension
        // returns false without writing to or closing the stream.
        if (!ext.equalsIgnoreCase("xls") && !ext.equalsIgnoreCase("xlsx")) {
            return false;
        }

        // Excel 2003 format, or Excel charts added through the view; otherwise 2007 or better
        if ((ext.equalsIgnoreCase("xls") ||
            (chartRenderer.isDisplayCharts() && !chartRenderer.isDisplayChartsAsImages()))) {
            // With native charts on, an HSSF workbook is built even for "xlsx"; the View reads it
            // as binary and converts it when writeXLSX is called, so "xlsx" with charts goes HSSF,
            // then view.read, then view.writeXLSX.
            wb = new HSSFWorkbook();
        } else {
            wb = new XSSFWorkbook();
        }
        // The helper comes from the workbook, so it is fetched again to make rich text and anchors
        // for the new workbook type.
        createHelper = wb.getCreationHelper();

        // If displaying char data in page create spreadsheets
        TreeMap<Integer, ReportAsExcelChartInfo> chartsInfo = populateWorkbook();

        // Add the view object to create the charts
        if (chartRenderer.isDisplayCharts() && !chartRenderer.isDisplayChartsAsImages()) {
            View view = new View();
            // The whole workbook is held in memory twice, once as bytes and once as a stream, so
            // the View can parse it.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            wb.write(bos);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

            // The View's reader must match the binary format of the workbook that was just
            // serialised.
            if (wb instanceof HSSFWorkbook) {
                view.read(bis);
            }
            if (wb instanceof XSSFWorkbook) {
                view.readXLSX(bis);
            }
            bis.close();
            bos.close();

            // Chart positions come from the per-page chart info gathered in populateWorkbook,
            // keyed by sheet index.
            chartRenderer.addChartsToView(view, chartsInfo);

            if (ext.equalsIgnoreCase("xls")) {
                view.write(os);
            }
            if (ext.equalsIgnoreCase("xlsx")) {
                view.writeXLSX(os);
            }
            // Both branches close the caller's stream, so nothing more can be written to it after
            // this returns.
            os.close();

            System.gc();
            return true;
        } else {
            wb.write(os);
            os.close();
            System.gc();
            return true;
        }
    }
    /**
     * Creates a sheet for every report page and collects the chart locations per page index.
     */
    private TreeMap<Integer, ReportAsExcelChartInfo> populateWorkbook() throws Exception {
        // Keys are zero-based page indexes, and they equal sheet indexes because each page creates
        // exactly one sheet, in order.
        TreeMap<Integer, ReportAsExcelChartInfo> chartsInfo = new TreeMap<Integer, ReportAsExcelChartInfo>();
        int pageIndex = 0;
        for (ReportPageData pageData:
                report.getReportData().getPages()) {
            // The painter is updated before the sheet is created because createReportHeader paints
            // whatever page the painter currently holds.
            headerPainter.updateHeaderFooter(
                    report.getReportDefinition().getReportPage(),
                    pageData, pageIndex);

            createExcelSheet(pageData);
            // Repeats sheet rows 0 to 3 on every printed page: the header image row and the three
            // column header rows. It repeats no columns.
            wb.setRepeatingRowsAndColumns(pageIndex, -1, -1, 0, 3);

            // Chart info is gathered only for native charts; for image charts, or when charts are
            // off, the returned map stays empty.
            if (chartRenderer.isDisplayCharts() && !chartRenderer.isDisplayChartsAsImages()) {
                ReportAsExcelChartInfo chartInfo = new ReportAsExcelChartInfo(pageData);
                chartsInfo.put(pageIndex, chartInfo);

                for (ReportChart reportChart:
                        report.getReportDefinition().getReportCharts()) {
                    chartInfo.addChartLocation(reportChart);
                }
                pageIndex++;
            } else {
                pageIndex++;
            }
        }

        // After the loop pageIndex equals the page count, so two pages add a blank third sheet
        // named "Sheet3" at index 2.
        wb.createSheet("Sheet" + (pageIndex+1)); // Excel by default starts numbering at 1

        // Evaluate all formulas now; if that fails, let Excel recalculate them when opened
        try {
            // Evaluation runs only after every sheet exists, so formulas across the whole workbook
            // are evaluated together; cached results are cleared first so no stale values survive.
            FormulaEvaluator fe = wb.getCreationHelper().createFormulaEvaluator();
            fe.clearAllCachedResultValues();
            fe.evaluateAll();
            wb.setForceFormulaRecalculation(false);
        } catch (Exception ex) {
            wb.setForceFormulaRecalculation(true);
            ex.printStackTrace();
        }
        return chartsInfo;
    }
    /**
     * Creates and fills the sheet for a single report page.
     */
    private void createExcelSheet(ReportPageData pageData) throws Exception {
        String msheetName = CommonUtilities.toExcelSheetName(pageData.toString(), wb);

        Sheet sheet = wb.createSheet(msheetName);

        // Gridlines are shown and printed only when both the horizontal and vertical grids are on;
        // if either is off, both are hidden.
        boolean showGridlines = report.getReportDefinition().getReportControl().isHorizontalGrid() &&
            report.getReportDefinition().getReportControl().isVerticalGrid();
        sheet.setDisplayGridlines(showGridlines);
        sheet.setPrintGridlines(showGridlines);

        // POI column widths are in 1/256 of a character width, so a 140 px column with 7 px
        // characters gives 140 / 7 * 256 = 5120.
        float charWidthPixels = ReportAsExcelUtilities.getDefaultCharWidthPixels(wb);
        for (int c = 0; c < report.getReportDefinition().getReportColumns().size(); c++) {
            float colWidth = report.getReportDefinition().getReportColumn(c).getColumnWidth() /
            charWidthPixels * 256.0F;
            sheet.setColumnWidth(c, (int)colWidth);
        }

        // One drawing per sheet is shared by the header picture and the image charts, so it must
        // exist before either of them.
        Drawing patriarch = sheet.createDrawingPatriarch();

        // Report header
        createReportHeader(sheet, patriarch);

        // Report data
        // Result is the cross reference between each data row and its sheet row index
        TreeMap<ReportDataRow, Integer> xref = createReportData(wb, sheet, pageData);

        // Report notes
        createReportNotes(sheet, pageData);

        // At most one of these two chart branches runs, depending on whether charts are drawn as
        // images.
        if (chartRenderer.isDisplayCharts() && chartRenderer.isDisplayChartsAsImages()) {
            chartRenderer.createReportChartsAsImages(wb, sheet, pageData, patriarch);
        }
        if (chartRenderer.isDisplayCharts() && !chartRenderer.isDisplayChartsAsImages()) {
            chartRenderer.createReportChartsAsExcel(wb, sheet, pageData, xref);
        }

        // Create freeze panes
        int noFrozenCols = report.getReportDefinition().getReportPage().getReportPageLayout().getNoFixedColumns();
        // Four rows are always frozen: the header image row plus the three column header rows.
        // Frozen columns come from the layout, and zero or negative values freeze none.
        if (noFrozenCols >= 1) {
            sheet.createFreezePane(noFrozenCols, 4);
        } else {
            sheet.createFreezePane(0, 4);
        }

        // Make first column of data active
        if (sheet.getRow(1) != null &&
            sheet.getRow(1).getCell(0) != null) {
            sheet.getRow(1).getCell(0).setAsActiveCell();
        }
    }
    /**
     * Paints the report header into an image placed over the merged first row.
     */
    private void createReportHeader(Sheet sheet, Drawing patriarch) throws Exception {
        int headerHeight = report.getReportDefinition().getReportPage().getReportPageLayout().getHeaderHeight();
        int totalColumns = report.getReportDefinition().getReportColumns().size();
        Row headerRow = sheet.getRow(0);
        if (headerRow == null) {
            headerRow = sheet.createRow(0);
        }
        // The header height is given in pixels and converted to twips, the unit POI row heights
        // use.
        headerRow.setHeight((short)(CommonUtilities.pixelsToTwips(headerHeight)));
        // Cells are created in every column before merging, so the merged region across row 0
        // covers real cells.
        for (int c = 0; c < totalColumns; c++) {
            headerRow.createCell(c);
        }
        CellRangeAddress cra = new CellRangeAddress(0, 0, 0, totalColumns-1);
        sheet.addMergedRegion(cra);

        int w = headerPainter.getReportWidth();
        int h = headerHeight;

        // BufferedImage rejects zero or negative sizes, so an empty report width or header height
        // is clamped to 1 pixel.
        if (w <= 0) {
            w = 1;
        }
        if (h <= 0) {
            h = 1;
        }

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        headerPainter.paint(image.createGraphics());

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        ImageIO.write(image.getSubimage(0, 0, w, h), "png", os);
        int picIndex = wb.addPicture(os.toByteArray(), Workbook.PICTURE_TYPE_PNG);

        // Zero offsets from column 0 and row 0 to column totalColumns and row 1 make the picture
        // fill exactly the merged header row; DONT_MOVE_AND_RESIZE keeps it fixed when rows or
        // columns change.
        ClientAnchor anchor = createHelper.createClientAnchor();
        anchor.setDx1(0); anchor.setDy1(0);
        anchor.setDx2(0); anchor.setDy2(0);
        anchor.setCol1(0); anchor.setRow1(0);
        anchor.setCol2(totalColumns);
        anchor.setRow2(1);
        anchor.setAnchorType(ClientAnchor.DONT_MOVE_AND_RESIZE);

        patriarch.createPicture(anchor, picIndex);
    }
    /**
     * Writes the three column header rows followed by the expanded data rows.
     */
    private TreeMap<ReportDataRow, Integer> createReportData(Workbook wb, Sheet sheet, ReportPageData pageData)
            throws Exception {
        // No comparator is given, so ReportDataRow keys must be Comparable for this TreeMap.
        TreeMap<ReportDataRow, Integer> xref = new TreeMap<ReportDataRow, Integer>();
        List<ReportDataRow> expandedRows = pageData.getRoot().getAllExpandedChildRows();

        // Three column header rows precede the data rows
        formatFactory.calcMaxItemWidths(expandedRows);
        // Sheet rows are three header rows plus the data rows; 10 expanded rows give 13 rows,
        // written to sheet rows 1 to 13.
        int totalRows = 3 + expandedRows.size();
        int totalColumns = report.getReportDefinition().getReportColumns().size();

        // Used for any breakpoints
        List<Integer> breaks = new ArrayList<Integer>();
        boolean isBreaks = report.getReportDefinition().isForcedBreaksInRows();
        if (isBreaks) {
            List<Pair<Integer, Integer>> sections = report.getReportDefinition().getPageBreakSections(expandedRows);
            // Every section except the last adds a break at first plus second. Sections (0,5),
            // (5,4), (9,3) give breaks at data indexes 5 and 9.
            for (int i=0; i<sections.size()-1; i++) {
                Pair<Integer, Integer> p = sections.get(i);
                breaks.add(p.getFirstEntry() + p.getSecondEntry());
            }
        }

        // One scratch style is reused as a template for every cell. Wrap, indent and data format
        // are reset for each cell so values from the previous cell do not carry over.
        CellStyle hs = wb.createCellStyle();

        int excludeIndex = hs.getIndex();

        for (int r = 0; r < totalRows; r++) {
            // Data starts at sheet row 1 because row 0 holds the header image.
            Row row = sheet.getRow(r+1);
            if (row == null) {
                row = sheet.createRow(r+1);
            }
            // Loop indexes 0 to 2 are column header rows with no data row; index r maps to
            // expanded row r - 3.
            ReportDataRow reportDataRow = (r < 3 ? null : expandedRows.get(r-3));
            if (reportDataRow != null) {
                xref.put(reportDataRow, r+1);
            }
            for (int c = 0; c < totalColumns; c++) {
                Cell cell = row.createCell(c);

                hs.setWrapText(false);

                ReportCellFormatter cellFormatter = (r < 3 ?
                    formatFactory.formatColumnHeaderCell(c, r) :
                        formatFactory.formatCellForViewer(reportDataRow, c));

                int alignment = cellFormatter.getHorizontalAlignment();
                // Alignment code 2 maps to left, 0 to centre, and any other code to right, so code
                // 4 becomes right.
                alignment = (alignment == 2 ? CellStyle.ALIGN_LEFT :
                    (alignment == 0 ? CellStyle.ALIGN_CENTER : CellStyle.ALIGN_RIGHT));
                hs.setAlignment((short)alignment);

                alignment = cellFormatter.getVerticalAlignment();
                // Vertical code 1 maps to top, 0 to centre, and any other code to bottom.
                alignment = (alignment == 1 ? CellStyle.VERTICAL_TOP :
                    (alignment == 0 ? CellStyle.VERTICAL_CENTER : CellStyle.VERTICAL_BOTTOM));
                hs.setVerticalAlignment((short)alignment);

                Font hf = getFont(wb, cellFormatter.getFontAndColor());
                hs.setFont(hf);

                ReportAsExcelUtilities.setCellBorder(report,  r, c, cellFormatter, wb, hs);

                ReportAsExcelUtilities.setFillForegroundColor(wb, cellFormatter.getFontAndColor().getBackgroundColor(), hs);

                hs.setIndention((short)0);
                if (r < 3) {
                    // In header rows, alignment code 4 with extra right padding gets a one-level
                    // indent so the text sits off the right edge.
                    if (cellFormatter.getHorizontalAlignment() == 4 &&
                        cellFormatter.getExtraPaddingOnRight() > 0) {
                        hs.setIndention((short) 1);
                    }
                }

                DataFormat format = wb.createDataFormat();
                // Format 0 is Excel's General format, applied unless a numeric format replaces it
                // below.
                hs.setDataFormat((short)0);
                if (cellFormatter.isNumeric()) {

                    // Skip expanded rows that have children
                    if (!reportDataRow.isExpanded() || reportDataRow.getChildCount() <= 0) {

                        String sformat = cellFormatter.getNumericFormatStringForExcel();
                        // With no usable format string, the cell is right-aligned and gets a
                        // thousands-grouped integer pattern, overriding the alignment chosen
                        // above.
                        if (sformat == null || sformat.trim().length() == 0) {
                            hs.setAlignment(CellStyle.ALIGN_RIGHT);
                            sformat = "#,###;-#,###";
                        }
                        hs.setDataFormat(format.getFormat(sformat));

                        String formulaString = ReportAsExcelUtilities.getExcelFormula(report, formatFactory, r, c,
                            cellFormatter);
                        // A non-empty formula replaces the value. If POI rejects the formula text,
                        // the cell is switched to numeric and left without a value.
                        if (formulaString != null && formulaString.length() > 0) {
                            cell.setCellType(Cell.CELL_TYPE_FORMULA);

                            try {
                                cell.setCellFormula(formulaString);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                                System.out.println(formulaString);
                            }

                        } else {
                            cell.setCellValue(cellFormatter.getValue());
                        }
                    }

                } else {
                    String text = cellFormatter.getText();
                    cell.setCellValue(createHelper.createRichTextString(text));

                    // Text wraps by default; the level indent and status cases below can switch
                    // wrapping off.
                    hs.setWrapText(true);

                    // Only cells with a data cell in a column of type 0 are indented by report
                    // level; their wrap is turned off unless the row type is 3.
                    if (!(cellFormatter.getReportDataCell() == null ||
                        report.getReportDefinition().getReportColumn(c).getColumnType() != 0)) {
                        // Indent by the level of the row
                        int levelNo = (reportDataRow != null ? reportDataRow.getReportLevelNo() : 0);
                        hs.setIndention((short)levelNo);
                        if (reportDataRow.getRowType() != 3) {
                            hs.setWrapText(false);
                        }
                    }

                    // Status cells are filled with the status colour
                    if (cellFormatter.getType() == 2) {
                        hs.setWrapText(false);
                        switch (cellFormatter.getStatus()) {
                            case 0:
                                hs.setFillForegroundColor(IndexedColors.GREEN.getIndex());
                                break;
                            case 1:
                                hs.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
                                break;
                            case 2:
                                hs.setFillForegroundColor(IndexedColors.RED.getIndex());
                                break;
                        }
                    }
                }
                // The cell gets the style that getCellStyle returns for the template, not the
                // scratch style itself; the template's index is passed as excludeIndex.
                cell.setCellStyle(ReportAsExcelUtilities.getCellStyle(wb, hs, excludeIndex));
            }
            short rowHeight = 0;
            if (r < 3) {
                int headerRowHeight = report.getReportDefinition().getReportPage().getReportPageLayout().
                    getColumnHeaderHeights()[r];
                // Header heights of 1 px or less become 0, which hides the row; 20 px becomes
                // pixelsToTwips(20).
                if (headerRowHeight <= 1) {
                    headerRowHeight = 0; // Row hidden
                }
                rowHeight = (short)(CommonUtilities.pixelsToTwips(headerRowHeight));
            } else {

                // Check to see if any parents are 'hidden'
                boolean hiddenRow = false;

                // Walks up the parents until it reaches a row that is its own parent; any hidden
                // ancestor hides this row too. The chain must end at such a self-parented row.
                if (!formatFactory.isRowHidden(reportDataRow)) {
                    ReportDataRow parentRow = reportDataRow.getParentRow();
                    while (true) {
                        if (formatFactory.isRowHidden(parentRow)) {
                            hiddenRow = true;
                            break;
                        }
                        if (parentRow.getParentRow().equals(parentRow)) {
                            break;
                        }
                        parentRow = parentRow.getParentRow();
                    }
                } else {
                    hiddenRow = true;
                }

                if (hiddenRow) {
                    // Hide and don't display
                    rowHeight = 0;
                } else {
                    int rrowHeight = formatFactory.getRowHeight(reportDataRow);
                    // As with header rows, a data row height of 1 px or less becomes 0 and the row
                    // is hidden.
                    if (rrowHeight <= 1) {
                        rrowHeight = 0;
                    }
                    rowHeight = (short)(rrowHeight == 0 ? 0 : CommonUtilities.pixelsToTwips(rrowHeight));
                }
            }
            row.setHeight(rowHeight);

            // A break value is the data index that starts a new page. Value 5 matches at r = 8,
            // and setRowBreak(8) breaks after sheet row 8, so data index 5, on sheet row 9, starts
            // the next page.
            if (isBreaks && breaks.contains(r-3) && breaks.size() > 0) {
                sheet.setRowBreak(r);
            }
        }

        return xref;
    }

    /**
     * Returns the cached font for an equal FontAndColor; otherwise it creates one in wb and caches
     * it.
     */
    private Font getFont(Workbook wb, FontAndColor fc) {
        for (Pair<FontAndColor, Font> pair: fonts) {
            if (pair.getFirstEntry().equals(fc)) {
                return pair.getSecondEntry();
            }
        }

        Font font = ReportAsExcelUtilities.getFont(wb, fc.getFont(), fc.getTextColor());

        // Cache the font and return it
        fonts.add(new Pair<FontAndColor, Font>(fc, font));
        return font;
    }

    /**
     * Adds the page notes as a merged row below the data.
     */
    private void createReportNotes(Sheet sheet, ReportPageData pageData) throws Exception {

        // Report notes
        String noteString = null;
        ReportPage reportPage = report.getReportDefinition().getReportPage();
        // Notes appear only when page data exists, the layout displays notes, and the selection
        // type is not 3.
        if (pageData != null && reportPage.getReportPageLayout().isDisplayNotes() &&
            reportPage.getReportPageSelection().getSelectionType() != 3) {
            noteString = pageData.getNotesString(
                    translator,
                    reportPage.getReportPageLayout(),
                    reportPage.getReportPageSelection().getRunTimeVersion(),
                    reportPage.getReportPageSelection().getRunTimeYear());
        }

        if (noteString != null) {
            // The notes go in the row just below the last used row, which is the last data row.
            Row row = sheet.getRow(sheet.getLastRowNum()+1);
            if (row == null) {
                row = sheet.createRow(sheet.getLastRowNum()+1);
            }

            row.setHeight((short)(CommonUtilities.pixelsToTwips(200)));

            CellStyle hs = wb.createCellStyle();

            hs.setWrapText(false);
            hs.setFillPattern(CellStyle.SOLID_FOREGROUND);

            hs.setAlignment(CellStyle.ALIGN_LEFT);
            hs.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            hs.setWrapText(true);
            hs.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            hs.setBorderTop(CellStyle.BORDER_THIN);
            hs.setBorderBottom(CellStyle.BORDER_THIN);
            hs.setBorderLeft(CellStyle.BORDER_THIN);
            hs.setBorderRight(CellStyle.BORDER_THIN);

            short lightGrayIndex = IndexedColors.GREY_25_PERCENT.getIndex();

            hs.setTopBorderColor(lightGrayIndex);
            hs.setBottomBorderColor(lightGrayIndex);
            hs.setLeftBorderColor(lightGrayIndex);
            hs.setRightBorderColor(lightGrayIndex);

            hs.setIndention((short)0);

            CellStyle cellStyle = hs;
            // The notes row was just created, so it is now the last row, and the merge spans it
            // across every report column.
            int lastRowNum = sheet.getLastRowNum();
            int lastColNum = report.getReportDefinition().getReportColumns().size()-1;
            for (int c = 0; c <= lastColNum; c++) {
                Cell cell = row.createCell(c);
                cell.setCellStyle(cellStyle);
            }
            sheet.addMergedRegion(new CellRangeAddress(lastRowNum, lastRowNum, 0, lastColNum));

            // HTML is converted to plain text, then all leading newlines are stripped and exactly
            // one is added back, so "\n\nNotes" becomes "\nNotes".
            String plainText = CommonUtilities.getPlainTextForHTML(noteString, false);
            while (plainText.indexOf('\n') == 0) {
                plainText = plainText.substring(1);
            }
            plainText = '\n' + plainText;
            // The text goes in the first cell; the merged region shows it across the whole row.
            row.getCell(0).setCellValue(createHelper.createRichTextString(plainText));

        }

    }

}
