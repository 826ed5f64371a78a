package com.zalvorio.ClientServer.Data.Reporting.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.General.ScaledGraphic;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Save report as... .fww and .xml: a run report with a chart, whose page selection holds a tree of
 * Swing tree nodes, is written by XStream (which needs javax.swing.tree, java.awt and java.util
 * opened, as the client's start flags do) and read back as the Report Viewer opens it.
 */
public class ReportFileManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesAsFwwAndXmlAndReadsThemBack() throws Exception {
        for (String ext : new String[] {"fww", "xml"}) {
            File file = new File(folder.getRoot(), "RP Report One." + ext);
            Report report = new Report("RP Report One");
            Element account = new Element("ACCOUNT");
            ReportPageData page = new ReportPageData(report.getReportDefinition().getReportPage().getReportPageSelection(),
                    new ElementItem(account, "ALL", "All accounts"));
            page.getRoot().addChildRow(new ReportDataRow(page.getRoot(), ReportDataRow.ROW_TYPE_BALANCE,
                    ReportDataRow.PIVOT_DETAIL, 0, new ElementItem(account, "100", "Sales"), null));
            List<ReportPageData> pages = new ArrayList<ReportPageData>();
            pages.add(page);
            report.setReportData(new ReportData(report, pages));
            report.getReportDefinition().getReportCharts().add(new ReportChart(report.getReportDefinition()));
            // a picture pasted into the page header
            ReportHeaderFooterElement logo = new ReportHeaderFooterElement(report.getReportDefinition().getReportPage());
            logo.setGraphic(new ScaledGraphic(new ImageIcon(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB))));
            report.getReportDefinition().getReportPage().getHeaderFooterElements().add(logo);
            assertTrue(ext, new ReportFileManager(null, report).saveFile(file));

            Report read = new ReportFileManager().retrieveReport(file);
            assertEquals("RP Report One", read.getReportId());
            assertNotNull(read.getReportDefinition().getReportPage().getReportPageSelection().getTree().getRoot());
            assertEquals(1, read.getReportData().getPages().get(0).getRoot().getChildRowsList().size());
            assertEquals(1, read.getReportDefinition().getReportCharts().size());
            assertEquals(4, read.getReportDefinition().getReportPage().getHeaderFooterElements().lastElement()
                    .getGraphic().getImageIcon().getIconWidth());
        }
    }
}
