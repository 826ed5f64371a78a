/*
 * Carries the request for one report. It names the report and its selection list, the plan year
 * and version, and an optional comparison year and version. It also holds rounding decimals, a
 * flag that hides month-period columns, and a Monitorable for progress. Most values come from the
 * constructor. The comparison year and version, the decimals and the Monitorable can be changed
 * afterwards through setters.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.List;

public class GetReportParameter implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000;
    
    /**
     * Report name string that callers can pass as reportName.
     */
    public static final String EMPLOYEE_DETAILS_BY_EMPLOYEE = "Employee Details by Employee";
    
    private SalaryPlanYear year, compYear;
    private SalaryPlanVersion version, compVersion;
    private String reportName;
    /**
     * A raw List kept as the reference passed in. Its element type depends on the report's
     * selection list type.
     */
    private List selections;
    /**
     * Starts as a fresh SalaryPlanDecimals, so getDecimals is non-null unless setDecimals is given
     * null.
     */
    private SalaryPlanDecimals decimals = new SalaryPlanDecimals();
    /**
     * Set only by the constructor, since there is no setter.
     */
    private boolean hideMonthPeriodColumns = false;

    /**
     * Not a constructor argument, so it stays null until setMonitorable is called.
     */
    private Monitorable monitorable;

    /**
     * Stores every argument as given, with no checks. compYear and compVersion can be null when no
     * comparison is wanted, and they can be reset later.
     */
    public GetReportParameter(SalaryPlanYear year, SalaryPlanVersion version,
                              String reportName, List selections, SalaryPlanYear compYear, SalaryPlanVersion compVersion, boolean hideMonthPeriodColumns) {
        this.year = year;
        this.version = version;
        this.reportName = reportName;
        this.selections = selections;
        this.compYear = compYear;
        this.compVersion = compVersion;
        this.hideMonthPeriodColumns = hideMonthPeriodColumns;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public String getReportName() {
        return reportName;
    }

    public List getSelections() {
        return selections;
    }

    public SalaryPlanYear getYear() {
        return year;
    }

    public SalaryPlanVersion getVersion() {
        return version;
    }

    public Monitorable getMonitorable() {
        return monitorable;
    }

    public void setMonitorable(Monitorable monitorable) {
        this.monitorable = monitorable;
    }

    public SalaryPlanYear getCompYear() {
        return compYear;
    }

    public void setCompYear(SalaryPlanYear compYear) {
        this.compYear = compYear;
    }

    public SalaryPlanVersion getCompVersion() {
        return compVersion;
    }

    public void setCompVersion(SalaryPlanVersion compVersion) {
        this.compVersion = compVersion;
    }

    public SalaryPlanDecimals getDecimals() {
        return decimals;
    }

    public void setDecimals(SalaryPlanDecimals dec) {
        this.decimals = dec;
    }

    public boolean isHideMonthPeriodColumns() {
        return hideMonthPeriodColumns;
    }
}
