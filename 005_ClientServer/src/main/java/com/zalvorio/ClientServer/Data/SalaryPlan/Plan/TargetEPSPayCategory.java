/*
 * Pairs an employee position step with a pay category and keeps FTE and compensation totals for
 * that pair, both starting at zero. Equality depends only on the pair, so the totals can change
 * without affecting which entry a search matches.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCategory;

public class TargetEPSPayCategory {
    private EmployeePositionStep eps;
    private PayCategory payCategory;

    private double accumulatedFTE;
    private double accumulatedComp;

    public TargetEPSPayCategory(EmployeePositionStep eps, PayCategory payCategory) {
        this.accumulatedFTE = 0;
        this.accumulatedComp = 0;
        this.eps = eps;
        this.payCategory = payCategory;
    }

    /**
     * Delegates to the equals methods of the step and the pay category; a null in either field of
     * this object throws NullPointerException.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TargetEPSPayCategory)) {
            return false;
        }
        TargetEPSPayCategory in = (TargetEPSPayCategory) o;
        if (!(this.eps.equals(in.eps))) {
            return false;
        }

        if (!(this.payCategory.equals(in.payCategory))) {
            return false;
        }
        return true;
    }

    public EmployeePositionStep getEps() {
        return eps;
    }

    public PayCategory getPayCategory() {
        return payCategory;
    }

    public double getAccumulatedFTE() {
        return accumulatedFTE;
    }

    /**
     * Replaces the total outright and no add method exists, so to accumulate, read the current
     * value, add to it, and set the result back.
     */
    public void setAccumulatedFTE(double val) {
        this.accumulatedFTE = val;
    }

    public double getAccumulatedComp() {
        return accumulatedComp;
    }

    public void setAccumulatedComp(double val) {
        this.accumulatedComp = val;
    }
}
