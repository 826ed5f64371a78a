/*
 * Pairs a list of report schemes with a list of employees so both can travel together as one
 * Serializable object. Both lists are stored as the references passed in and can be replaced
 * through their setters.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.List;

public class SPReportSchemeSet implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000;

    private List<SPReportScheme> reportList;
    private List<Employee> employees;

    /**
     * Stores both lists as given, with no copy or null check, so later changes to the caller's
     * lists show through the getters.
     */
    public SPReportSchemeSet(List<SPReportScheme> reportList, List<Employee> employees) {
        this.reportList = reportList;
        this.employees = employees;
    }

    public List<SPReportScheme> getReportList() {
        return reportList;
    }

    public void setReportList(List<SPReportScheme> reportList) {
        this.reportList = reportList;
    }

    public List<Employee> getEmployees() {
        return employees;
    }

    public void setEmployees(List<Employee> employees) {
        this.employees = employees;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }
}
