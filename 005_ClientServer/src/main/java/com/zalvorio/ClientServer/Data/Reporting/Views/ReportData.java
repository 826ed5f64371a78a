package com.zalvorio.ClientServer.Data.Reporting.Views;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.List;

/*
 * Holds a report together with the data of all its pages.
 */
public class ReportData implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000L;

    // the report this data is for.
    private Report report;

    // the pages of the report.
    private List<ReportPageData> pages;

    /**
     * The page list is kept as given, not copied, so later changes by the caller show here.
     */
    public ReportData(Report report, List<ReportPageData> pages) {
        setReport(report);
        setPages(pages);
    }

    /**
     * Re-sorts the rows of every page in place; the page list must be set, as a null list fails on
     * the loop.
     */
    public void resortPageRecords() {

        // resort all the rows.
        for (ReportPageData page : getPages()) {
            if (page.getRoot() == null) {
                continue; // no rows on page chunk.
            }
            // Pages with no root are skipped above, so only pages that hold rows are re-sorted.
            page.getRoot().resortChildren();
        }
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xmlString) {
        return false;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public List<ReportPageData> getPages() {
        return pages;
    }

    public void setPages(List<ReportPageData> pages) {
        this.pages = pages;
    }

}
