package com.mirafen.ss;

import static org.junit.Assert.assertTrue;

import com.mirafen.GRChart;
import com.mirafen.View;

import java.io.StringWriter;

import org.junit.Test;

/** A chart written as the xml of a chart part. */
public class ChartXmlWriterTest {

	/** A 3-D chart seen in perspective is written with its perspective, not with right-angle axes. */
	@Test
	public void aPerspectiveViewIsWrittenAsPerspective() throws Exception {
		View view = new View();
		view.initWorkbook();
		view.addChart(0, 6, 6, 20);
		GRChart chart = (GRChart) view.getFirstObject();
		chart.setChart3DType(GRChart.eChartColumn);
		StringWriter xml = new StringWriter();
		new ChartXmlWriter().SerializeChart(xml, chart.getFcChartImpl());
		assertTrue(xml.toString(), xml.toString().contains("<c:perspective val=\"30\"></c:perspective></c:view3D>"));
	}
}
