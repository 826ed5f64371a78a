/*
 * Carries an hours allocation request from the panel to the server: the standard operation, year
 * and version, plus the chosen employees, compensation type and hours. The values are set once in
 * the constructor and only read back through getters. The employee list is stored as the caller's
 * own reference, so later changes to that list are visible here.
 */
package com.zalvorio.AddIns.GrandPrarie.OTAllocation;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.util.List;

public class OTAllocationParameters extends SPOperationParametersStd {

    private List<Employee> employees;

    private CompensationType otType;

    /**
     * The 0 initial value is always replaced by the constructor argument.
     */
    private double hours = 0.00d;

    /**
     * Arguments are stored as given; a null list or type from the panel, for example when no
     * compensation types exist, is kept as null.
     */
    public OTAllocationParameters(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version, List<Employee> employees, CompensationType otType, double hours) {
        super(operation, year, version);
        this.employees = employees;
        this.otType = otType;
        this.hours = hours;
    }

    public List<Employee> getEmployees() {
        return employees;
    }

    public CompensationType getOTType() {
        return otType;
    }

    public double getHours() {
        return hours;
    }
}
