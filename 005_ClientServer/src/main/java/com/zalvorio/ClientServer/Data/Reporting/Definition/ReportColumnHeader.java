/*
 * Builds the display text of one report column header by expanding tokens in a stored template
 * description. getDescription(MessageTranslator) reads the owning ReportColumn and its report
 * control to find the effective year, version and class column. It substitutes year,
 * calendar-year, version and column tokens in that order. The column text comes either from the
 * class column or rollup node, or from a view column descriptor. Headers order and compare by
 * owning column and then by sequence number.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.Iterator;

//////////////////////////////////////////////////////////////////////
//
//	ReportColumnHeader (Serializable, XMLConvert, Comparable)
//
// Represents one column header in a report definition
//
//////////////////////////////////////////////////////////////////////


public class ReportColumnHeader implements Serializable, XMLConvert, Comparable {
    private static final long serialVersionUID = 50000L;

    /**
     * Owning column; every token value in getDescription is read through it, and it is the first
     * key in compareTo and equals.
     */
    private ReportColumn reportColumn;
    /**
     * Position of this header within its column; it also selects the view column descriptor used
     * for the column text.
     */
    private int seqNo = 0;
    /**
     * Raw template that may hold localized tokens; getDescription(MessageTranslator) works on a
     * copy and never writes the expansion back here.
     */
    private String description = "";


    //////////////////////////////////////
    //	Constructors
    //////////////////////////////////////
    public ReportColumnHeader(ReportColumn reportColumn, int seqNo) {
        this.reportColumn = reportColumn;
        this.seqNo = seqNo;
    }


    /**
     * Produce the 'column description' for this report header.
     * Perform substitution if there are field tokens in it
     * (<year>, <cal-year>, <version>, <column> etc)
     *
     * @param mt - Message Translator for translating fields to local languages
     * @return - fully complete description
     */
    public String getDescription(MessageTranslator mt) {
        String str = getDescription();

        Year y = getReportColumn().getEffectiveYear();

        ClassColumn reportClassColumn = getReportColumn().getEffectiveClassColumn();
        // With a view as the column source, the class column comes from the effective view column
        // rather than directly from the report column.
        if (getReportColumn().getReportDefinition().getReportControl().getColumnSourceType() == ReportControl.COLUMN_SOURCE_VIEW)
            reportClassColumn = getReportColumn().getEffectiveViewColumn().getClassColumn();

        Version v = getReportColumn().getEffectiveVersion();

        Year tmpCOY = y;
        // The calendar year runs one behind the year when the class column is both included in
        // year-to-date and on the prior calendar year; otherwise both use the same year.
        if (reportClassColumn.isIncludeInYTD() && reportClassColumn.isCalendarPriorYear())
            tmpCOY = y.getOffsetYear(-1);

        if ((str.toLowerCase().contains("<year") || str.toLowerCase().contains("<cal-year"))) {

            // Each offset qq from -50 to 50 builds a token suffix: qq=0 handles <year> and
            // <cal-year>, qq=-2 handles <year-2>, and qq=3 handles <year+3>. With year 50 and
            // calendar year 49, qq=-2 writes 48 and 47.
            for (int qq = -50; qq <= 50; qq++) {

                String iny = y.getYear();

                String coy = tmpCOY.getYear();

                // Shifting happens only when the calendar year string is all digits; otherwise
                // every offset token receives the unshifted year text.
                if (CommonUtilities.isAllNumerics(coy)) {
                    iny = Integer.toString(Integer.parseInt(iny) + qq);
                    coy = Integer.toString(Integer.parseInt(coy) + qq);
                }

                String offsetSuffix = "";
                if (qq < 0) offsetSuffix = Integer.toString(qq);
                if (qq > 0) offsetSuffix = "+" + Integer.toString(qq);

                // Token names are fetched through the translator so that localized token spellings
                // in the template can match.
                String qryLC = mt.getLocalName("<year" + offsetSuffix + ">");

                int r;

                // The match position is taken from a lowercased copy of the text on each pass, so
                // the template's case is ignored. The loop ends once no copy of the token remains.
                while (str.toLowerCase().contains(qryLC)) {
                    r = str.toLowerCase().indexOf(qryLC);
                    str = new StringBuffer(str).replace(r, r + qryLC.length(), iny).toString();
                }

                qryLC = mt.getLocalName("<cal-year" + offsetSuffix + ">");
                while (str.toLowerCase().contains(qryLC)) {
                    r = str.toLowerCase().indexOf(qryLC);
                    str = new StringBuffer(str).replace(r, r + qryLC.length(), coy).toString();
                }
            }
        }

        // Do Version
        String qry = mt.getLocalName("<version>");        // Lowercase it !!!

        // Lowercased because the search runs against a lowercased copy of the description.
        qry = qry.toLowerCase();

        int r;

        while (str.toLowerCase().contains(qry)) {
            r = str.toLowerCase().indexOf(qry);

            // Every occurrence is replaced with the version id; year tokens were already expanded,
            // so any year token inside the version id stays as it is.
            str = new StringBuffer(str).replace(r, r + qry.length(), v.getVersionId()).toString();
        }


        // Do Column
        String comp = "";
        String viewColumnDescription = "";

        // Column type 1 takes its text from the class column id, or from the rollup node
        // description for a rollup. That text then gets its own year tokens expanded with the same
        // offsets as above.
        if (getReportColumn().getColumnType() == 1) {

            // Yearly comp - just use the classcolumn Id for now ..
            if (getReportColumn().isRollup() == false) comp = reportClassColumn.getColumnId();
            else comp = getReportColumn().getRollupTreeNode().getNodeDescription();

            if (comp.toLowerCase().contains("<year") || comp.toLowerCase().contains("<cal-year")) {

                for (int qq = -50; qq <= 50; qq++) {

                    String iny = y.getYear();

                    String coy = tmpCOY.getYear();

                    if (CommonUtilities.isAllNumerics(coy)) {
                        iny = Integer.toString(Integer.parseInt(iny) + qq);
                        coy = Integer.toString(Integer.parseInt(coy) + qq);
                    }

                    String offsetSuffix = "";
                    if (qq < 0) offsetSuffix = Integer.toString(qq);
                    if (qq > 0) offsetSuffix = "+" + Integer.toString(qq);

                    String qryLC = mt.getLocalName("<year" + offsetSuffix + ">");

                    // Here both the text and the token are lowercased, so the case of the
                    // translator's token does not matter either.
                    while (comp.toLowerCase().contains(qryLC.toLowerCase())) {
                        r = comp.toLowerCase().indexOf(qryLC.toLowerCase());

                        comp = new StringBuffer(comp).replace(r, r + qryLC.length(), iny).toString();
                    }

                    qryLC = mt.getLocalName("<cal-year" + offsetSuffix + ">");

                    while (comp.toLowerCase().contains(qryLC.toLowerCase())) {
                        r = comp.toLowerCase().indexOf(qryLC.toLowerCase());

                        comp = new StringBuffer(comp).replace(r, r + qryLC.length(), coy).toString();
                    }
                }
            }
        }
        // Column description built from the view column

        if (getReportColumn().getColumnType() == 1
                && getReportColumn().getReportDefinition().getReportControl().getColumnSourceType() == ReportControl.COLUMN_SOURCE_VIEW) {

            String YR = mt.getLocalName("<year>");
            String CYR = mt.getLocalName("<cyear>");
            String CPR = mt.getLocalName("<cperiod>");

            // Starts from the report column's own view column; it may be swapped below.
            ViewColumn vc = getReportColumn().getViewColumn();

            // Here we need to see if the view column is the period search target for the run-time column
            if (getReportColumn().getPeriodOffset() != 0) {
                // When a period offset is set and the view column is type 0, the source view's
                // columns are scanned in order. The first type-0 column with the same class column
                // replaces it; if none matches, the original view column stays.
                if (vc.getColumnType() == 0) {
                    Iterator itt = getReportColumn().getReportDefinition().getReportControl().getColumnSourceView().getViewDefinition().getViewColumns().iterator();

                    while (itt.hasNext()) {
                        ViewColumn tvc = (ViewColumn) itt.next();
                        if (tvc.getColumnType() == 0) {
                            if (tvc.getClassColumn().equals(reportClassColumn)) {
                                vc = tvc;
                                break;
                            }
                        }
                    }
                }
            }

            // The descriptor at this header's sequence number produces the text. It is given the
            // year for both year arguments and the localized year, calendar-year and
            // calendar-period tokens.
            viewColumnDescription = vc.getColumnDescriptor(seqNo).getDescription(y, y, vc.getClassColumn(), YR, CYR, CPR);
        }

        String myCol = comp;

        // View column text is used only for a non-rollup, non-run-time-period column drawn from a
        // view whose view column is not type 0. Every other case keeps the class column or rollup
        // text.
        if (getReportColumn().isRollup() || getReportColumn().isRunTimePeriod()
                || getReportColumn().getReportDefinition().getReportControl().getColumnSourceType() != ReportControl.COLUMN_SOURCE_VIEW
                || getReportColumn().getViewColumn().getColumnType() == 0)
            myCol = comp;
        else myCol = viewColumnDescription;

        myCol = mt.getLocalName(myCol);    // Convert the Field name key to a 'textual' term

        // Overall substitution
        qry = mt.getLocalName("<column>");      // Lowercase it !!!
        // The column token is replaced last, so tokens inside the inserted column text are not
        // expanded again.
        qry = qry.toLowerCase();

        while (str.toLowerCase().contains(qry)) {
            r = str.toLowerCase().indexOf(qry);

            str = new StringBuffer(str).replace(r, r + qry.length(), myCol).toString();
        }

        return str;
    }


    //////////////////////////////////////
    //	Interface: XMLConvert
    //////////////////////////////////////
    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }


    //////////////////////////////////////
    //	Standard Accessor methods
    //////////////////////////////////////
    public int getSeqNo() {
        return seqNo;
    }

    public ReportColumn getReportColumn() {
        return reportColumn;
    }

    public String getDescription() {
        // Null becomes empty and the result is trimmed, so spaces around the template are dropped.
        if (description == null) description = "";
        return description.trim();
    }

    public void setDescription(String x) {
        description = x;
    }


    //////////////////////////////////////
    //	Interface: Comparable
    //////////////////////////////////////


    public int compareTo(Object obj) {
        // Anything that is not a header gets -1, placing this header first.
        if (!(obj instanceof ReportColumnHeader)) return -1;

        ReportColumnHeader rch = (ReportColumnHeader) obj;

        // Compares the other header's column against this one, so headers sort in the reverse of
        // ReportColumn's ordering. Within one column, lower sequence numbers come first.
        int c = rch.getReportColumn().compareTo(getReportColumn());

        if (c != 0) return c;

        return getSeqNo() - rch.getSeqNo();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReportColumnHeader)) return false;

        ReportColumnHeader rci = (ReportColumnHeader) obj;

        // Equal only when the columns are equal and the sequence numbers match.
        return (rci.getReportColumn().equals(getReportColumn())) && (rci.getSeqNo() == getSeqNo());
    }
}
