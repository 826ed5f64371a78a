package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A report's pages as ReportingMethodsExtract builds them when the server uses several cores
 * (utilizeMultiCore, maxMultiCoreThreads): each page on its own thread.
 */
public class PageRowBuilderTest {

	private static final ReportDefinition DEFINITION = new Report("JUNIT RPT REPORT").getReportDefinition();

	private static PageRowBuilder builder(MessageTranslator translator) {
		return new PageRowBuilder(translator, DEFINITION, new TreeMapSet(), new TreeMapSet(), new TreeMapSet(), new TreeMapSet(), new TreeMap());
	}

	/** A page whose build fails (here for want of a translator, as on the caller's own thread) hands its failure on. */
	@Test
	public void aPageThatFailsOnItsThreadReportsTheFailure() throws Exception {
		PageRowBuilder builder = builder(null);
		CountDownLatch latch = new CountDownLatch(1);
		builder.buildPageRows(new ReportPageData(DEFINITION.getReportPage().getReportPageSelection(), new ElementItem(new Element("DEPT"), "D1")),
				latch, new Semaphore(2));
		latch.await();
		assertTrue(builder.getBuildException() instanceof NullPointerException);
	}

	/**
	 * A department's page whose build reports when it starts and waits for the next page's build
	 * to start, and that records whether its cell data was read.
	 */
	private static class Page extends ReportPageData {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch waitFor;
		volatile boolean cellDataRead;

		Page(String department, CountDownLatch waitFor) {
			super(DEFINITION.getReportPage().getReportPageSelection(), new ElementItem(new Element("DEPT"), department));
			this.waitFor = waitFor;
		}

		public ReportDataRow getRoot() {
			started.countDown();
			try {
				waitFor.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
			}
			return super.getRoot();
		}

		public TreeMap<VersionClassYear, CellData> getCellData() {
			cellDataRead = true;
			return super.getCellData();
		}
	}

	/** Two pages built at once: each page's rows are built from its own cell data. */
	@Test
	public void pagesBuiltAtOnceEachReadTheirOwnCellData() throws Exception {
		PageRowBuilder builder = builder(new MessageTranslator() {
			public String getLocalName(String name) { return name; }
			public Locale getLocale() { return Locale.US; }
			public void printMessage(String msg) { }
			public void Msg(String msg) { }
		});
		Page second = new Page("D2", new CountDownLatch(0));
		Page first = new Page("D1", second.started);
		CountDownLatch latch = new CountDownLatch(2);
		Semaphore sem = new Semaphore(2);
		builder.buildPageRows(first, latch, sem);
		first.started.await();
		builder.buildPageRows(second, latch, sem);
		latch.await();
		assertTrue(first.cellDataRead && second.cellDataRead);
		assertNull(builder.getBuildException());
	}
}
