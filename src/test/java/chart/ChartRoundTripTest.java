package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirafen.ChartFormat;
import com.mirafen.ChartShape;
import com.mirafen.GRChart;
import com.mirafen.util.TextSink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Charts of a fund manager template read from xlsx and written back as the fund manager does. */
public class ChartRoundTripTest {

	private static final String CHART_PART = "xl/charts/chart1.xml";

	/** An xlsx with a line chart over the sheet, as the engine writes it. */
	private static byte[] lineChartWorkbook() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		for (int row = 1; row <= 2; row++)
			for (int col = 1; col <= 4; col++)
				view.setNumber(row, col, row * 10 + col);
		ChartShape chart = view.addChart(0, 6, 6, 20);
		chart.setChartType((short) 1);
		chart.setLinkRange("A1:E3", true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.writeXLSX(out);
		return out.toByteArray();
	}

	private static String chartPart(byte[] xlsx) throws Exception {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(xlsx));
		for (ZipEntry e; (e = in.getNextEntry()) != null;)
			if (e.getName().equals(CHART_PART))
				return new String(in.readAllBytes(), "UTF-8");
		return null;
	}

	private static byte[] withChartPart(byte[] xlsx, String xml) throws Exception {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(xlsx));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			byte[] data = in.readAllBytes();
			out.putNextEntry(new ZipEntry(e.getName()));
			out.write(e.getName().equals(CHART_PART) ? xml.getBytes("UTF-8") : data);
			out.closeEntry();
		}
		out.close();
		return bytes.toByteArray();
	}

	/** A stock chart (a line group with high-low lines) keeps its lines through read and write. */
	@Test
	public void aStockChartKeepsItsHighLowLinesThroughReadAndWrite() throws Exception {
		byte[] xlsx = lineChartWorkbook();
		String stock = chartPart(xlsx)
				.replace("<c:lineChart><c:grouping val=\"standard\"/>", "<c:stockChart>")
				.replace("<c:marker val=\"1\"></c:marker>", "<c:hiLowLines/>")
				.replace("</c:lineChart>", "</c:stockChart>");
		assertTrue(stock.contains("<c:stockChart><c:ser>"));

		XView view = new XView();
		view.initWorkbook();
		view.readBytes(withChartPart(xlsx, stock));
		assertEquals(1, view.getChartCount());
		assertEquals(PlotGroup.TYPE_LINE, view.getChart(0).getChartType());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.writeXLSX(out);
		String written = chartPart(out.toByteArray());
		assertTrue(written, written.contains("<c:hiLowLines>"));
		assertEquals(2, written.split("<c:ser>", -1).length - 1);
	}

	/** A series index the chart lacks, or x values a line chart lacks, fail the call and leave the workbook free for other threads. */
	@Test
	public void aFailedSeriesCallReleasesTheWorkbook() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.readBytes(lineChartWorkbook());
		ChartShape chart = view.getChart(0);
		try {
			chart.getSeriesFormat(chart.getSeriesCount());
			fail("no such series");
		} catch (Exception expected) {
		}
		try {
			chart.getSeriesXValueFormula(0);
			fail("a line chart has no x values");
		} catch (Exception expected) {
		}
		Thread other = new Thread(() -> {
			try {
				view.setNumber(0, 0, 7);
			} catch (Exception e) {
			}
		});
		other.setDaemon(true);
		other.start();
		other.join(10000);
		assertFalse("the workbook stays locked", other.isAlive());
		assertEquals(7, view.getNumber(0, 0), 0);
	}

	/** A series over a sheet whose name holds an ampersand, with a title of its own, is written as well-formed XML. */
	@Test
	public void anAmpersandInASheetNameOrSeriesTitleIsEscaped() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.setSheetName(0, "R&D");
		for (int col = 1; col <= 4; col++)
			view.setNumber(1, col, col);
		ChartShape chart = view.addChart(0, 6, 6, 20);
		chart.setChartType((short) 1);
		chart.setLinkRange("A1:E2", true);
		chart.setSeriesName(0, "Q1 & Q2");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.writeXLSX(out);
		String xml = chartPart(out.toByteArray());
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertTrue(xml, xml.contains("R&amp;D") && xml.contains("Q1 &amp; Q2"));
	}

	/** A white title font, as the Excel report export sets it from a Java color, is written white, not automatic. */
	@Test
	public void aWhiteTitleFontIsWrittenWhite() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		view.readBytes(lineChartWorkbook());
		ChartShape chart = view.getChart(0);
		chart.setTitle("Amounts");
		ChartFormat format = chart.getTitleFormat();
		format.setFontColor(java.awt.Color.WHITE.getRGB());
		chart.setTitleFormat(format);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.writeXLSX(out);
		String written = chartPart(out.toByteArray());
		String title = written.substring(written.indexOf("<c:title>"), written.indexOf("</c:title>"));
		assertTrue(title, title.contains("<a:srgbClr val=\"FFFFFF\"/>"));
	}

	/** A scatter point whose x value is set takes that value as its legend text. */
	@Test
	public void aScatterPointsLegendTextIsItsXValue() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		for (int row = 0; row <= 2; row++)
			view.setNumber(row, 0, row + 5);
		ChartShape shape = view.addChart(0, 6, 6, 20);
		shape.setChartType((short) 8);
		shape.setLinkRange("A1:A3", false);
		ChartSeries point = ((GRChart) view.getFirstObject()).getFcChart().getFcChartImpl().getChart().getDataPointAPI(0, 1);
		assertEquals("2, 6", point.valueToBuffer(new TextSink()).toString());
		assertEquals("2", point.getLegendBuffer(new TextSink()).toString());
	}
}
