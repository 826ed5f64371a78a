/*
 * Wraps a ReportChartColumn so it can be listed, labelled and sorted in the Reports UI. toString
 * builds the label from either the column's custom name or the joined descriptions of its report
 * column's headers. Each piece goes through the translator while translateTokens is true (the
 * default), or is used raw when it is false. Ordering and equality defer to the wrapped
 * ReportChartColumn, and createList wraps a whole list with one shared translator.
 */
package com.zalvorio.ClientServer.Data.Reporting.Chart;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnHeader;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorator for ReportChartColumn to control the appearance
 * of what is shown in the Reports UI for the chart data columns.
 */
public class ReportChartColumnRenderer implements Comparable {
    private MessageTranslator translator;
    private ReportChartColumn reportChartColumn;
    /**
     * Chooses between translated and raw text in toString and getNameFromColumnHeaders; it starts
     * true and changes only through setTranslateTokens.
     */
    private boolean translateTokens = true;

    public ReportChartColumnRenderer(MessageTranslator translator,
                                     ReportChartColumn reportChartColumn) {
        this.reportChartColumn = reportChartColumn;
        this.translator = translator;
    }

    @Override
    public String toString() {
        if (this.translateTokens) {
            return toTranslatedString();
        } else {
            return toUntranslatedString();
        }
    }


    /**
     * For a custom name, a temporary ReportColumnHeader at index 0 is built on the column's report
     * column with the custom name as its description. Its getDescription(translator) then gives
     * custom names the same translation path as header descriptions.
     */
    private String toTranslatedString() {
        if (getReportChartColumn().isUseDefaultColumnName())
            return this.getNameFromColumnHeaders();
        else {
            ReportColumnHeader rch = new ReportColumnHeader(getReportChartColumn().getReportColumn(), 0);
            rch.setDescription(getReportChartColumn().getColumnName());
            return rch.getDescription(translator);
        }
    }

    private String toUntranslatedString() {
        if (getReportChartColumn().isUseDefaultColumnName())
            return this.getNameFromColumnHeaders();
        else {
            return getReportChartColumn().getColumnName();
        }
    }

    /**
     * Each description is added after a space, and trim removes the leading one. So headers
     * "Total" and "Sales" give "Total Sales", and a column with no headers gives an empty string.
     */
    public String getNameFromColumnHeaders() {
        String title = "";
        for (ReportColumnHeader rch : getReportChartColumn().getReportColumn().getColumnHeaders()) {
            if (translateTokens)
                title = title + " " + rch.getDescription(translator);
            else
                title = title + " " + rch.getDescription();
        }
        return title.trim();

    }

    @Override
    public int compareTo(Object o) {
        // Null or any other type sorts before this renderer, which also makes equals false for it.
        if (!(o instanceof ReportChartColumnRenderer))
            return -1;
        ReportChartColumn in = ((ReportChartColumnRenderer) o).getReportChartColumn();
        return getReportChartColumn().compareTo(in);
    }

    @Override
    public boolean equals(Object o) {
        // Two renderers are equal when their wrapped chart columns compare as 0, even if their
        // translators or translateTokens differ.
        return (compareTo(o) == 0);
    }

    public ReportChartColumn getReportChartColumn() {
        return reportChartColumn;
    }

    /**
     * One renderer per input column, in input order, all sharing the given translator and starting
     * with translateTokens true.
     */
    public static List<ReportChartColumnRenderer> createList(MessageTranslator translator,
                                                             List<ReportChartColumn> clist) {
        List<ReportChartColumnRenderer> list = new ArrayList();
        for (ReportChartColumn c : clist)
            list.add(new ReportChartColumnRenderer(translator, c));
        return list;
    }

    public boolean isTranslateTokens() {
        return translateTokens;
    }

    public void setTranslateTokens(boolean translateTokens) {
        this.translateTokens = translateTokens;
    }
}
