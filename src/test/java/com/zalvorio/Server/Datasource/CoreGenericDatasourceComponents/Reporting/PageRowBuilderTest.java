package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.junit.Test;

/**
 * A report's pages as ReportingMethodsExtract builds them when the server uses several cores
 * (utilizeMultiCore, maxMultiCoreThreads): each page on its own thread.
 */
public class PageRowBuilderTest {

	private static final ReportDefinition DEFINITION = new Report("JUNIT RPT REPORT").getReportDefinition();

	private static PageRowBuilder builder() {
		return new PageRowBuilder(null, DEFINITION, new TreeMapSet(), new TreeMapSet(), new TreeMapSet(), new TreeMapSet(), new TreeMap());
	}

	/** A page whose build fails (here for want of a translator, as on the caller's own thread) hands its failure on. */
	@Test
	public void aPageThatFailsOnItsThreadReportsTheFailure() throws Exception {
		PageRowBuilder builder = builder();
		CountDownLatch latch = new CountDownLatch(1);
		builder.buildPageRows(new ReportPageData(DEFINITION.getReportPage().getReportPageSelection(), new ElementItem(new Element("DEPT"), "D1")),
				latch, new Semaphore(2));
		latch.await();
		assertTrue(builder.getBuildException() instanceof NullPointerException);
	}
}
