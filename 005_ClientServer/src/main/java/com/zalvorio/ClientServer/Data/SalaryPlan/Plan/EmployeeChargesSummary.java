/*
 * Accumulates the charges for one employee position. Hours, FTE, compensation and benefits grow
 * through the increase methods as amounts are added, while the total is stored through setTotal
 * rather than summed here. Identity and ordering come from the employee position alone, so
 * summaries for the same position are equal whatever their amounts.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCategory;

import java.io.Serializable;

public class EmployeeChargesSummary implements Serializable , Comparable {
    private static final long serialVersionUID = 50000;
    private EmployeePosition ep = null;
    private double percentageAllocated = 0.0;
    private double FTEAllocated = 0.0;
    private double hrsAllocated = 0.0;
    private double payRatePerHr = 0.0;
    private double comp = 0.0;
    private double benefits = 0.0;
    /**
     * getTotal returns only what setTotal last stored, not comp plus benefits; for example, after
     * increaseComp(100) and increaseBenefits(20) it still reads 0.0 until setTotal is called.
     */
    private double total = 0.0;
    private PayCategory pc = null;

    /**
     * Two summaries are equal when their employee positions are equal, and the amounts and pay
     * category are ignored. The argument's ep must be non-null, since equals is called on in.ep.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof EmployeeChargesSummary))
            return false;
        EmployeeChargesSummary in = (EmployeeChargesSummary)obj;
        if (in.ep.equals(this.ep))
            return true;
        return false;
    }

    /**
     * Orders by employee position alone, consistent with equals; any other type returns -1.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof EmployeeChargesSummary))
            return -1;
        EmployeeChargesSummary in = (EmployeeChargesSummary)obj;
        return ep.compareTo(in.ep);
    }

    public String toString() {
        return ep.toString() + " Percentage Allocated " + percentageAllocated +
                " FTE Allocated " + getFTEAllocated() + " Pay Rate Per Hour " + payRatePerHr +
                " Hours " + hrsAllocated + " Compensation " + comp +
                " Benefits " + benefits + " Total " + total;
    }

    public EmployeePosition getEmployeePosition() {
        return ep;
    }

    public void setEmployeePosition(EmployeePosition ep) {
        this.ep = ep;
    }

    public PayCategory getPayCategory() {
        return pc;
    }

    public void setPayCategory(PayCategory pc) {
        this.pc = pc;
    }

    public double getPercentageAllocated() {
        return percentageAllocated;
    }

    public double getFTEAllocated() {
        return FTEAllocated;
    }

    /**
     * Adds to the running FTE rather than replacing it; for example, calls with 0.5 and then 0.25
     * leave 0.75.
     */
    public void increaseFTEAllocated(double FTEAllocated) {
        this.FTEAllocated = this.getFTEAllocated() + FTEAllocated;
    }

    /**
     * Reads the current hours and writes back the sum, so repeated calls accumulate;
     * setHrsAllocated is the way to overwrite instead.
     */
    public void increaseHrsAllocated(double hrsAllocated) {
        setHrsAllocated(getHrsAllocated() + hrsAllocated);
    }

    public double getPayRatePerHr() {
        return payRatePerHr;
    }

    public double getComp() {
        return comp;
    }

    public void increaseComp(double comp) {
        this.comp += comp;
    }

    public double getBenefits() {
        return benefits;
    }

    public void increaseBenefits(double benefits) {
        this.benefits += benefits;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getHrsAllocated() {
        return hrsAllocated;
    }

    public void setHrsAllocated(double hrsAllocated) {
        this.hrsAllocated = hrsAllocated;
    }

    public void setFTEAllocated(double FTEAllocated) {
        this.FTEAllocated = FTEAllocated;
    }
}
