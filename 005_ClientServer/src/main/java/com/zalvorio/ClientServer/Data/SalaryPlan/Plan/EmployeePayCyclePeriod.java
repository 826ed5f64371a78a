/*
 * Pairs a pay cycle with one of its periods and carries a compensation amount for that period.
 * Equality rests on the pair, not on the amount.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;

import java.io.Serializable;

public class EmployeePayCyclePeriod implements Serializable {
    private static final long serialVersionUID = 50000;
    private PayCycle payCycle = null;
    private PayCyclePeriod payCyclePeriod = null;
    private double comp = 0.0;

    public EmployeePayCyclePeriod(PayCycle payCycle, PayCyclePeriod payCyclePeriod) {
        this.payCycle = payCycle;
        this.payCyclePeriod = payCyclePeriod;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EmployeePayCyclePeriod))
            return false;
        EmployeePayCyclePeriod in = (EmployeePayCyclePeriod)obj;
        // This object's fields are dereferenced, so a null pay cycle or period here throws. The
        // comp amount is ignored, so entries with different amounts still match.
        if (this.payCycle.equals(in.payCycle) &&
                this.payCyclePeriod.equals(in.payCyclePeriod))
            return true;
        return false;
    }

    /**
     * Prints only the period, so the same period under two cycles prints alike.
     */
    public String toString() {
        return this.payCyclePeriod.toString();
    }

    public PayCycle getPayCycle() {
        return payCycle;
    }

    public PayCyclePeriod getPayCyclePeriod() {
        return payCyclePeriod;
    }

    public double getComp() {
        return comp;
    }

    public void setComp(double comp) {
        this.comp = comp;
    }
}
