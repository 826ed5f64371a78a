/*
 * Links an employee's pay cycle period to one position step compensation entry. Objects match on
 * both parts and hash on the compensation alone, so equal pairs hash alike whenever
 * PositionStepComp's hash agrees with its equals.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;

import java.io.Serializable;

public class EmployeePayCyclePeriodComp implements Serializable {
    private static final long serialVersionUID = 50000;
    private EmployeePayCyclePeriod payCyclePeriod = null;
    private PositionStepComp comp = null;

    public EmployeePayCyclePeriodComp(EmployeePayCyclePeriod payCyclePeriod, PositionStepComp comp) {
        this.payCyclePeriod = payCyclePeriod;
        this.comp = comp;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EmployeePayCyclePeriodComp))
            return false;
        EmployeePayCyclePeriodComp in = (EmployeePayCyclePeriodComp)obj;
        // Both parts must match. The periods are compared with EmployeePayCyclePeriod equality,
        // which ignores its comp amount.
        if (this.payCyclePeriod.equals(in.payCyclePeriod) && this.comp.equals(in.comp))
            return true;
        return false;
    }

    /**
     * Hashes the comp alone, as the pay cycle period has no hashCode of its own.
     */
    public int hashCode() {
        // Throws NullPointerException when comp is null; the benefit variant instead returns 0 in
        // that case.
        return comp.hashCode();
    }

    public PositionStepComp getComp() {
        return comp;
    }

    public EmployeePayCyclePeriod getPayCyclePeriod() {
        return payCyclePeriod;
    }
}
