package com.mirafen.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import filter.DataFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** An xlsx template read through the fund manager's view. */
public class WorkbookImporterTest {

	/** The xlsx of a workbook, with each text of the sheet's and styles' xml replaced by the one after it. */
	private static byte[] xlsx(XSSFWorkbook wb, String... replacements) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		wb.write(bos);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bos.toByteArray()));
				ZipOutputStream zip = new ZipOutputStream(out)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				byte[] data = in.readAllBytes();
				if (entry.getName().equals("xl/worksheets/sheet1.xml") || entry.getName().equals("xl/styles.xml")) {
					String xml = new String(data, "UTF-8");
					for (int i = 0; i < replacements.length; i += 2)
						xml = xml.replace(replacements[i], replacements[i + 1]);
					data = xml.getBytes("UTF-8");
				}
				zip.putNextEntry(new ZipEntry(entry.getName()));
				zip.write(data);
			}
		}
		return out.toByteArray();
	}

	/** A shared formula whose index is below one read before it keeps its formula. */
	@Test
	public void sharedFormulasReadOutOfIndexOrderKeepTheirFormulas() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Row row = wb.createSheet("Fund").createRow(0);
		row.createCell(0).setCellValue(2);
		row.createCell(1).setCellFormula("A1*2");
		row.createCell(2).setCellFormula("A1*3");

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(xlsx(wb, "<f>A1*2</f>", "<f t=\"shared\" ref=\"B1\" si=\"1\">A1*2</f>",
				"<f>A1*3</f>", "<f t=\"shared\" ref=\"C1\" si=\"0\">A1*3</f>"));
		view.recalc();
		assertEquals(4, view.getNumber(0, 1), 0);
		assertEquals(6, view.getNumber(0, 2), 0);
	}

	/** A cell style with a number format keeps its unlocked protection. */
	@Test
	public void aNumberFormattedStyleKeepsItsProtection() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFCellStyle style = wb.createCellStyle();
		style.setDataFormat((short) 14);
		style.setLocked(false);
		Cell cell = wb.createSheet("Fund").createRow(0).createCell(0);
		cell.setCellValue(40000);
		cell.setCellStyle(style);

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(xlsx(wb));
		assertFalse(((SSView) view.getView()).getBook().getCellFormat(0, 0, 0, 0, 0, 0).isLocked());
	}

	/** A fill without a pattern type leaves the styles readable, so the cells keep their formats. */
	@Test
	public void aFillWithoutPatternTypeKeepsTheStyles() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFCellStyle style = wb.createCellStyle();
		style.setLocked(false);
		Cell cell = wb.createSheet("Fund").createRow(0).createCell(0);
		cell.setCellValue(5);
		cell.setCellStyle(style);

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(xlsx(wb, "<patternFill patternType=\"darkGray\"/>", "<patternFill/>"));
		assertFalse(((SSView) view.getView()).getBook().getCellFormat(0, 0, 0, 0, 0, 0).isLocked());
	}

	/** Row breaks without their counts are all read. */
	@Test
	public void rowBreaksWithoutCountsAreRead() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		wb.createSheet("Fund").setRowBreak(3);

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(xlsx(wb, "<rowBreaks count=\"1\" manualBreakCount=\"1\">", "<rowBreaks>"));
		assertArrayEquals(new int[] {4}, ((SSView) view.getView()).getBook().getSheet(0).getPrintInfo().getRowBreaks().getBreaks());
	}

	/** A custom auto-filter criterion without an operator keeps the rows equal to its value. */
	@Test
	public void aCustomFilterWithoutOperatorKeepsEqualRows() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet("Fund");
		sheet.createRow(0).createCell(0).setCellValue("Cost");
		sheet.createRow(1).createCell(0).setCellValue(5);
		sheet.createRow(2).createCell(0).setCellValue(3);
		sheet.setAutoFilter(CellRangeAddress.valueOf("A1:A3"));

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(xlsx(wb, "<autoFilter ref=\"A1:A3\"/>",
				"<autoFilter ref=\"A1:A3\"><filterColumn colId=\"0\"><customFilters><customFilter val=\"5\"/></customFilters></filterColumn></autoFilter>"));
		Sheet imported = ((SSView) view.getView()).getBook().getSheet(0);
		Method apply = DataFilter.class.getDeclaredMethod("apply");
		apply.setAccessible(true);
		apply.invoke(imported.getDataFilter());
		assertFalse(imported.isRowHidden(1));
		assertTrue(imported.isRowHidden(2));
	}
}
