/*
 * Links an employee's pay cycle period to one benefit. Equality needs both the period and the
 * benefit to match, while hashing and ordering use the benefit alone. As a result, entries for the
 * same benefit in different periods share a hash and compare as zero.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;

import java.io.Serializable;

public class EmployeePayCyclePeriodBenefit implements Serializable , Comparable {
    private static final long serialVersionUID = 50000;
    private EmployeePayCyclePeriod payCyclePeriod = null;
    private Benefit benefit = null;

    public EmployeePayCyclePeriodBenefit(EmployeePayCyclePeriod payCyclePeriod, Benefit benefit) {
        this.payCyclePeriod = payCyclePeriod;
        this.benefit = benefit;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EmployeePayCyclePeriodBenefit))
            return false;
        EmployeePayCyclePeriodBenefit in = (EmployeePayCyclePeriodBenefit)obj;
        // Calls equals on this object's own fields, so a null period or benefit here throws
        // NullPointerException.
        if (this.payCyclePeriod.equals(in.payCyclePeriod) && this.benefit.equals(in.benefit))
            return true;
        return false;
    }

    /**
     * Hashes the benefit only: EmployeePayCyclePeriod has no hashCode of its own, so equal
     * periods would hash apart.
     */
    public int hashCode() {
        return (benefit == null) ? 0 : benefit.hashCode();
    }

    public Benefit getBenefit() {
        return benefit;
    }

    public EmployeePayCyclePeriod getPayCyclePeriod() {
        return payCyclePeriod;
    }

    /**
     * The period is ignored, so a sorted set would keep only one entry per benefit. Any other type
     * yields -1.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof EmployeePayCyclePeriodBenefit))
            return -1;
        EmployeePayCyclePeriodBenefit in = (EmployeePayCyclePeriodBenefit)obj;
        return benefit.compareTo(in.benefit);
    }
}
