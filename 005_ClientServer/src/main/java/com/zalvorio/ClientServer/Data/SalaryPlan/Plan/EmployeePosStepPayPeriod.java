/*
 * Pairs an employee position step with a pay cycle period and orders the pairs by period first.
 * Sorting therefore groups entries by period, with steps ordered within each period.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;

import java.io.Serializable;

public class EmployeePosStepPayPeriod implements Serializable, Comparable {
    private static final long serialVersionUID = 50000;

    private PayCyclePeriod payCyclePeriod = null;
    private EmployeePositionStep employeePosStep = null;

    public EmployeePosStepPayPeriod(EmployeePositionStep employeePosStep, PayCyclePeriod payCyclePeriod) {
        this.employeePosStep = employeePosStep;
        this.payCyclePeriod = payCyclePeriod;
    }

    /**
     * Any other type yields -1. Otherwise a nonzero period comparison wins, and only ties fall
     * through to the step comparison.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof EmployeePosStepPayPeriod))
            return -1;
        EmployeePosStepPayPeriod in = (EmployeePosStepPayPeriod)obj;
        int cmp = payCyclePeriod.compareTo(in.payCyclePeriod);
        if (cmp != 0)
            return cmp;
        return employeePosStep.compareTo(in.employeePosStep);
    }

    public EmployeePositionStep getEmployeePosStep() {
        return employeePosStep;
    }

    public PayCyclePeriod getPayCyclePeriod() {
        return payCyclePeriod;
    }
}
