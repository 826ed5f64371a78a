/*
 * Describes a report that can be offered to the user. It holds the report's name, the kind of
 * selection list it uses, the access level it requires, and three flags for optional UI choices.
 * Identity rests on reportName alone: equals and compareTo use only that field. The optional
 * display name changes only what toString shows.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class SPReportScheme implements Serializable, XMLConvert, Comparable {
    private static final long serialVersionUID = 50000;

    /**
     * Values for selectionListType. NONE_LIST (-1) marks a report that uses no selection list.
     */
    public static final int EMPLOYEE_LIST = 0;
    public static final int DEPARTMENT_LIST = 1;
    public static final int GROUP_LIST = 2;
    public static final int DEPARTMENT_EMPLOYEE_LIST = 3;
    public static final int POSITION_DEPARTMENT_LIST = 4;
    public static final int NONE_LIST = -1;

    private boolean showCompVersionYear = false;
    private boolean showRoundingOption = true;
    private boolean showTotalColumnsOnlyOption = false;

    private String reportName, reportDisplayName;
    private int selectionListType;
    private int accessLevel;

    /**
     * Uses the defaults of no comparison version or year, a rounding option shown, and no
     * totals-only option.
     */
    public SPReportScheme(String reportName, int selectionListType, int accessLevel) {
        this(reportName, selectionListType, accessLevel, false, true, false);
    }

    public SPReportScheme(String reportName,
                          int selectionListType,
                          int accessLevel,
                          boolean showCompVersionYear,
                          boolean showRoundingOption,
                          boolean showTotalColumnsOnlyOption) {
        this.reportName = reportName;
        this.selectionListType = selectionListType;
        this.accessLevel = accessLevel;
        this.showCompVersionYear = showCompVersionYear;
        this.showRoundingOption = showRoundingOption;
        this.showTotalColumnsOnlyOption = showTotalColumnsOnlyOption;
    }

    public String getReportName() {
        return reportName;
    }

    public int getSelectionListType() {
        return selectionListType;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    /**
     * Compares report names only, so schemes that differ in list type, access level, flags or
     * display name are still equal.
     */
    public boolean equals(Object o) {
        if (! (o instanceof SPReportScheme)) return false;
        SPReportScheme in = (SPReportScheme) o;
        return in.reportName.equals(reportName);
    }

    /**
     * Falls back to the internal name. With reportName "A" and no display name this gives "A", and
     * after setReportDisplayName("B") it gives "B".
     */
    public String toString() {
        return reportDisplayName == null ? reportName : reportDisplayName;
    }

    public String toXML() {
        return "";
    }


    public boolean fromXML(String xml) {
        return false;
    }

    public String getReportDisplayName() {
        return reportDisplayName;
    }

    /**
     * Affects only toString, never equality or ordering.
     */
    public void setReportDisplayName(String reportDisplayName) {
        this.reportDisplayName = reportDisplayName;
    }

    public boolean isShowCompVersionYear() {
        return showCompVersionYear;
    }

    public boolean isShowRoundingOption() {
        return showRoundingOption;
    }

    public boolean isShowTotalColumnsOnlyOption() {
        return showTotalColumnsOnlyOption;
    }

    /**
     * Orders by reportName in String order, which matches equals. A non-SPReportScheme argument
     * gives -1.
     */
    public int compareTo(Object o) {
        if (! (o instanceof SPReportScheme)) return -1;
        SPReportScheme in = (SPReportScheme) o;
        return this.reportName.compareTo(in.reportName);
    }
}
