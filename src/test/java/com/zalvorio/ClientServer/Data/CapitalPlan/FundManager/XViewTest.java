package com.zalvorio.ClientServer.Data.CapitalPlan.FundManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirafen.CellException;
import com.mirafen.CellFormat;
import com.mirafen.ChartShape;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.IconMultiStateFormatting;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** The fund manager's spreadsheet: a template workbook is loaded, edited, recalculated and saved. */
public class XViewTest {

	private static byte[] template(Workbook wb) throws Exception {
		Sheet sheet = wb.createSheet("Fund");
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue(100);
		row.createCell(1).setCellValue(250);
		row.createCell(2).setCellFormula("SUM(A1:B1)*2");
		sheet.createRow(1).createCell(0).setCellValue("Project");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		wb.write(bos);
		return bos.toByteArray();
	}

	private static void editAndCheck(XView view) throws Exception {
		assertEquals(1, view.getSheetsCount());
		assertEquals("Fund", view.getSheetName(0));
		assertEquals("Project", view.getEntry(1, 0));
		assertEquals(700, view.getNumber(0, 2), 0);
		view.setNumber(0, 0, 50);
		view.recalc();
		assertEquals(600, view.getNumber(0, 2), 0);
	}

	@Test
	public void xlsTemplateIsEditedRecalculatedAndSaved() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.readBytes(template(new HSSFWorkbook()));
		editAndCheck(view);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.write(out);
		Workbook saved = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(50, saved.getSheet("Fund").getRow(0).getCell(0).getNumericCellValue(), 0);
		assertEquals("SUM(A1:B1)*2", saved.getSheet("Fund").getRow(0).getCell(2).getCellFormula());
	}

	@Test
	public void xlsxTemplateIsReadAndSavedAsXlsx() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.readBytes(template(new XSSFWorkbook()));
		editAndCheck(view);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.writeXLSX(out);
		Workbook saved = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(600, saved.getSheet("Fund").getRow(0).getCell(2).getNumericCellValue(), 0);
	}

	@Test
	public void typedSignedFractionKeepsItsSign() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.setTextAsValue(0, 0, "+1 1/4");
		assertEquals(1.25, view.getNumber(0, 0), 0);
	}

	@Test
	public void elapsedSecondsFormatIsSavedAsSet() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.setNumber(1, 1, 0.5);
		CellFormat format = view.getCellFormat();
		format.setCustomFormat("[ss]");
		view.setCellFormat(format, 1, 1, 1, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.write(out);
		Workbook saved = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("[ss]", saved.getSheetAt(0).getRow(1).getCell(1).getCellStyle().getDataFormatString());
	}

	@Test
	public void functionsOutsideTheirDomainGiveErrors() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.setFormula(0, 0, "LN(0)");
		view.setFormula(0, 1, "ACOSH(0.5)");
		view.setFormula(0, 2, "ATANH(-1)");
		view.recalc();
		for (int col = 0; col < 3; col++)
			assertEquals(view.getFormula(0, col), 4, view.getType(0, col));
	}

	@Test
	public void bareEqualsCriterionSelectsBlankCells() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.setNumber(0, 1, 5);
		view.setNumber(1, 0, 3);
		view.setNumber(1, 1, 7);
		view.setFormula(2, 1, "SUMIF(A1:A2,\"=\",B1:B2)");
		view.recalc();
		assertEquals(5, view.getNumber(2, 1), 0);
	}

	@Test
	public void bytesInNeitherFormatLeaveTheViewAsItWas() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.setNumber(0, 0, 7);
		view.readBytes("not a workbook".getBytes());
		assertEquals(7, view.getNumber(0, 0), 0);
	}

	@Test
	public void aLineChartOverTheSheetPaintsItsSeries() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		for (int row = 1; row <= 2; row++)
			for (int col = 1; col <= 4; col++)
				view.setNumber(row, col, row * 10 + col);
		ChartShape chart = view.addChart(0, 6, 6, 20);
		chart.setChartType((short) 1);
		chart.setLinkRange("A1:E3", true);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		chart.writeChartAsPNG(view, out);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		int coloured = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y));
				// the series lines are drawn in the palette's colours; frame, grid and text in greys
				if (Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()))
						- Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 64)
					coloured++;
			}
		assertTrue("coloured pixels: " + coloured, coloured > 100);
	}

	/** A protected template whose conditional format shows the default icon set (three arrows) is read whole. */
	@Test
	public void xlsxTemplateWithAnIconSetIsRead() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet("Fund");
		sheet.createRow(0).createCell(0).setCellValue(100);
		SheetConditionalFormatting cf = sheet.getSheetConditionalFormatting();
		cf.addConditionalFormatting(new CellRangeAddress[] { CellRangeAddress.valueOf("A1:A3") },
				cf.createConditionalFormattingRule(IconMultiStateFormatting.IconSet.GYR_3_ARROW));
		sheet.protectSheet("");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		wb.write(bos);

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(bos.toByteArray());
		assertEquals(100, view.getNumber(0, 0), 0);
		// the sheet's parts after its conditional formats are read too
		assertTrue(view.isSheetProtected(0));
	}

	/** Clearing a locked cell of a protected sheet is refused, not reported as done. */
	@Test
	public void clearingALockedCellOfAProtectedSheetFails() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.setNumber(0, 0, 7);
		view.setSheetProtected(0, true, null);
		try {
			view.clearRange(0, 0, 0, 0, (short) 2);
			fail("the locked cell was cleared without error");
		} catch (CellException expected) {
		}
		assertEquals(7, view.getNumber(0, 0), 0);
	}

	/** Each of a template's two cell notes keeps a shape id of its own in the saved xlsx. */
	@Test
	public void xlsxNotesAreSavedWithShapeIdsOfTheirOwn() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet("Fund");
		Drawing drawing = sheet.createDrawingPatriarch();
		for (int r = 0; r < 2; r++) {
			ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
			anchor.setRow1(r);
			anchor.setCol1(1);
			anchor.setRow2(r + 3);
			anchor.setCol2(3);
			Comment note = drawing.createCellComment(anchor);
			note.setString(wb.getCreationHelper().createRichTextString("note " + r));
			sheet.createRow(r).createCell(0).setCellComment(note);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		wb.write(bos);

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(bos.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.writeXLSX(out);
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		String vml = null;
		for (ZipEntry e; (e = in.getNextEntry()) != null;)
			if (e.getName().equals("xl/drawings/vmlDrawing1.vml"))
				vml = new String(in.readAllBytes(), "UTF-8");
		String[] ids = vml.split("<v:shape id=\"");
		assertEquals(3, ids.length);
		assertNotEquals(ids[1].split("\"")[0], ids[2].split("\"")[0]);
	}
}
