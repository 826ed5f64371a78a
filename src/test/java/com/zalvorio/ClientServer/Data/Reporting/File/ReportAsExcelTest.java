package com.zalvorio.ClientServer.Data.Reporting.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataCell;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.Server.Managers.Translator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.record.chart.ChartRecord;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.Test;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTTwoCellAnchor;

/**
 * Exports a one-page report the way ReportFileManager.saveAsXLS/saveAsXLSX do and reads the file
 * back with POI.
 */
public class ReportAsExcelTest {

    /** The server's translator without an application: names come back untranslated. */
    private final Translator translator = new Translator(null, Locale.ENGLISH);

    /**
     * A report as the server builds it (PageRowBuilder): one element level that is the pivot with
     * one detailed row, a title and an amount column, and a page of two balance rows.
     */
    private Report buildReport() {
        Report report = new Report("SALES");
        ReportDefinition def = report.getReportDefinition();
        Element account = new Element("ACCOUNT");

        ReportLevel level = new ReportLevel(def, 0);
        level.setType(ReportLevel.REPORT_LEVEL_TYPE_ELEMENT);
        level.setElement(account);
        def.getReportLevels().add(level);
        level.setPivot();
        level.getRows().add(new ReportRow(level, 0));

        ReportColumn title = new ReportColumn(def);
        title.setSeqNo(0);
        title.setColumnType(ReportColumn.REPORT_COLUMN_TYPE_TITLE);
        title.getColumnHeader(0).setDescription("Account");
        ReportColumn amount = new ReportColumn(def);
        amount.setSeqNo(1);
        amount.setColumnType(ReportColumn.REPORT_COLUMN_TYPE_DATA);
        amount.getColumnHeader(0).setDescription("Amount");
        def.getReportColumns().add(title);
        def.getReportColumns().add(amount);

        ReportPageData page = new ReportPageData(def.getReportPage().getReportPageSelection(),
                new ElementItem(account, "ALL", "All accounts"));
        addBalanceRow(page.getRoot(), new ElementItem(account, "100", "Sales"), 1500);
        addBalanceRow(page.getRoot(), new ElementItem(account, "200", "Costs"), 400);
        page.getRoot().setRowIndexes();
        List<ReportPageData> pages = new ArrayList<ReportPageData>();
        pages.add(page);
        report.setReportData(new ReportData(report, pages));
        return report;
    }

    private void addBalanceRow(ReportDataRow root, ElementItem item, double value) {
        ReportDataRow row = new ReportDataRow(root, ReportDataRow.ROW_TYPE_BALANCE, ReportDataRow.PIVOT_DETAIL, 0, item, null);
        row.setReportRowNo(0);
        root.addChildRow(row);
        ReportDataCell titleCell = new ReportDataCell(row, 0);
        titleCell.setDerivedValueType(ReportDataCell.VALUE_FROM_ROW);
        row.addCell(titleCell);
        ReportDataCell amountCell = new ReportDataCell(row, 1);
        amountCell.setDerivedValueType(ReportDataCell.VALUE_FROM_DATA_CELLS);
        Cell cell = new Cell(0);
        cell.setAmount(value);
        amountCell.addCell(cell);
        row.addCell(amountCell);
    }

    private byte[] export(Report report, String ext) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        assertTrue(new ReportAsExcel(translator, report).saveAsExcel(os, ext));
        return os.toByteArray();
    }

    /** Sheet row 0 is the header picture, rows 1-3 the column headers, data from row 4. */
    private void assertPageCells(Workbook wb) {
        Sheet sheet = wb.getSheetAt(0);
        assertEquals("Account", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("Amount", sheet.getRow(1).getCell(1).getStringCellValue());
        assertEquals("100 Sales", sheet.getRow(4).getCell(0).getStringCellValue());
        assertEquals(1500d, sheet.getRow(4).getCell(1).getNumericCellValue(), 0.001);
        assertEquals("200 Costs", sheet.getRow(5).getCell(0).getStringCellValue());
        assertEquals(400d, sheet.getRow(5).getCell(1).getNumericCellValue(), 0.001);
    }

    @Test
    public void writesPageCellsToXlsAndXlsx() throws Exception {
        assertFalse(new ReportAsExcel(translator, buildReport()).saveAsExcel(new ByteArrayOutputStream(), "csv"));
        for (String ext : new String[] {"xls", "xlsx"}) {
            Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(export(buildReport(), ext)));
            assertEquals(ext, ext.equals("xls"), wb instanceof HSSFWorkbook);
            assertPageCells(wb);
        }
    }

    /** A column formula that starts with a constant keeps it: only Cn becomes a cell reference. */
    @Test
    public void columnFormulaKeepsLeadingConstant() throws Exception {
        Report report = buildReport();
        ReportColumn scaled = new ReportColumn(report.getReportDefinition());
        scaled.setSeqNo(2);
        scaled.setColumnType(ReportColumn.REPORT_COLUMN_TYPE_DATA);
        report.getReportDefinition().getReportColumns().add(scaled);
        for (ReportDataRow row : report.getReportData().getPages().get(0).getRoot().getChildRows().values()) {
            ReportDataCell cell = new ReportDataCell(row, 2);
            cell.setDerivedValueType(ReportDataCell.VALUE_FROM_COLUMN_CALC);
            cell.setFormula("100*C2");
            row.addCell(cell);
        }
        Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(export(report, "xls")));
        assertEquals("100*B5", wb.getSheetAt(0).getRow(4).getCell(2).getCellFormula());
    }

    /**
     * Excel charts (displayed, not as images): the workbook goes through the spreadsheet engine,
     * which adds a native chart over a hidden data block below the page (row 9 sums the two page
     * rows into the chart's one value).
     */
    @Test
    public void excelChartsGoThroughTheSpreadsheetEngine() throws Exception {
        Report report = buildReport();
        ReportDefinition def = report.getReportDefinition();
        def.getReportPage().getReportPageLayout().setDisplayCharts(true);
        def.getReportPage().getReportPageLayout().setChartToExcelAsImages(false);
        ReportChart chart = new ReportChart(def);
        chart.setChartType(ReportChart.CHART_TYPE_2D_BAR);
        chart.setTitle("Amounts");
        chart.init();
        def.getReportCharts().add(chart);

        byte[] xls = export(report, "xls");
        Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xls));
        assertPageCells(wb);
        assertEquals(1900d, wb.getSheetAt(0).getRow(9).getCell(1).getNumericCellValue(), 0.001);
        int charts = 0;
        for (Record r : RecordFactory.createRecords(
                new POIFSFileSystem(new ByteArrayInputStream(xls)).createDocumentInputStream("Workbook"))) {
            if (r instanceof ChartRecord) {
                charts++;
            }
        }
        assertEquals(1, charts);

        Workbook xlsx = WorkbookFactory.create(new ByteArrayInputStream(export(report, "xlsx")));
        assertPageCells(xlsx);
        assertEquals(1900d, xlsx.getSheetAt(0).getRow(9).getCell(1).getNumericCellValue(), 0.001);
        XSSFDrawing drawing = ((XSSFSheet) xlsx.getSheetAt(0)).getDrawingPatriarch();
        assertEquals(1, drawing.getCharts().size());
        assertTrue(drawing.getCharts().get(0).getCTChart().xmlText().contains("!$B$10<"));
        // The chart (after the header picture) is as high as the layout says: 400 px over rows
        // of 17 px (12.75 pt), offsets in EMU.
        CTTwoCellAnchor[] anchors = drawing.getCTDrawing().getTwoCellAnchorArray();
        CTTwoCellAnchor a = anchors[anchors.length - 1];
        assertTrue(a.isSetGraphicFrame());
        double height = (a.getTo().getRow() - a.getFrom().getRow()) * 17
                + (a.getTo().getRowOff() - a.getFrom().getRowOff()) / 9525.0;
        assertEquals(def.getReportPage().getReportPageLayout().getChartHeight(), height, 1);
    }
}
