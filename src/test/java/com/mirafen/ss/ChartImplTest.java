package com.mirafen.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.mirafen.GRChart;
import com.mirafen.View;
import com.mirafen.util.CopyContext;

import org.junit.Test;

/** A chart that keeps its own title, axis titles and series values. */
public class ChartImplTest {

	private static ChartImpl newChart() throws Exception {
		View view = new View();
		view.initWorkbook();
		view.addChart(0, 6, 6, 20);
		return new ChartImpl(((GRChart) view.getFirstObject()).getFcChartImpl());
	}

	/** A new chart's title and category axis title can be set and read back. */
	@Test
	public void aNewChartTakesTitles() throws Exception {
		ChartImpl chart = newChart();
		chart.setTitle("Costs");
		chart.setAxisTitle((short) 0, 0, "Year");
		assertEquals("Costs", chart.getTitle());
		assertEquals("Year", chart.getAxisTitle((short) 0, 0));
	}

	/** The category axis title that is set is the one the chart shows on that axis. */
	@Test
	public void theCategoryAxisShowsTheTitleSetForIt() throws Exception {
		ChartImpl chart = newChart();
		chart.setAxisTitle((short) 0, 0, "Year");
		assertEquals("Year", chart.getAxisTitleValue((short) 0, 0).getCharBuffer(chart.getGroup()).toString());
	}

	/** Asking for the title of an axis group the chart lacks fails and leaves the book unlocked. */
	@Test
	public void anUnknownAxisTitleLeavesTheBookUnlocked() throws Exception {
		ChartImpl chart = newChart();
		try {
			chart.getAxisTitleLocal((short) 3, 0);
			fail();
		} catch (ReferenceException e) {
		}
		assertFalse(chart.getGroup().hasLock(Thread.currentThread()));
	}

	/** Setting the title of an axis group the chart lacks fails and leaves the book unlocked. */
	@Test
	public void settingAnUnknownAxisTitleLeavesTheBookUnlocked() throws Exception {
		ChartImpl chart = newChart();
		try {
			chart.setAxisTitleLocal((short) 3, 0, "Year");
			fail();
		} catch (ReferenceException e) {
		}
		assertFalse(chart.getGroup().hasLock(Thread.currentThread()));
	}

	/** A copy of a chart keeps its title and axis titles. */
	@Test
	public void aCopyKeepsTheTitles() throws Exception {
		ChartImpl chart = newChart();
		chart.setTitle("Costs");
		chart.setAxisTitle((short) 0, 0, "Year");
		ChartImpl copy = (ChartImpl) Helpers.clone(chart, new CopyContext());
		assertEquals("Costs", copy.getTitle());
		assertEquals("Year", copy.getAxisTitle((short) 0, 0));
	}
}
