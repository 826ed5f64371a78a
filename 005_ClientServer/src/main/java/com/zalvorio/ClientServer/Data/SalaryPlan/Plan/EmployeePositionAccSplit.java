/*
 * Holds one employee, position and split key together with two growable sequences, one of integers
 * and one of EmployeePayCyclePeriod entries, which callers fill through the Vector references the
 * getters return. Ordering and equality look only at the employee, position and split, in that
 * order, so the contents of the two sequences never affect sorting or equality.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;

import java.io.Serializable;
import java.util.Vector;

public class EmployeePositionAccSplit implements Serializable, Comparable {
    private static final long serialVersionUID = 50000L;

    private Employee employee;
    private Position position;
    private EmployeePositionSplit split;

    /**
     * Both vectors are created empty in the constructor and handed out directly by their getters,
     * so callers add to them in place; no setter replaces them.
     */
    private Vector<Integer> accSplitSeq;
    private Vector<EmployeePayCyclePeriod> periodSplits;

    public EmployeePositionAccSplit(Employee employee, Position position, EmployeePositionSplit split) {
        this.accSplitSeq = new Vector<Integer>();
        this.periodSplits = new Vector<EmployeePayCyclePeriod>();
        this.employee = employee;
        this.position = position;
        this.split = split;
    }

    /**
     * Compares employee first, then position, then split, each through that field's own compareTo,
     * and the first nonzero result decides; an object of any other type compares as 0. A null
     * employee, position or split in this object throws NullPointerException when reached.
     */
    public int compareTo(Object o) {
        if (!(o instanceof EmployeePositionAccSplit)) {
            return 0;
        }
        EmployeePositionAccSplit in = (EmployeePositionAccSplit) o;

        int ret = employee.compareTo(in.employee);
        if (ret != 0) {
            return ret;
        }
        ret = position.compareTo(in.position);
        if (ret != 0) {
            return ret;
        }
        ret = split.compareTo(in.split);
        return ret;
    }

    /**
     * Two instances are equal exactly when compareTo returns 0, so the two vectors play no part in
     * equality.
     */
    public boolean equals(Object o) {
        if (!(o instanceof EmployeePositionAccSplit)) {
            return false;
        }
        if (this.compareTo(o) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Equality rests on the key fields' compareTo, whose agreement with their own hashCode is not
     * known here, so every object hashes alike to stay consistent with equals.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Shows only the employee, so entries for the same employee with different positions or splits
     * print alike.
     */
    public String toString() {
        return employee.toString();
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee emp) {
        this.employee = emp;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position pos) {
        this.position = pos;
    }

    public EmployeePositionSplit getSplit() {
        return split;
    }

    public void setSplit(EmployeePositionSplit split) {
        this.split = split;
    }

    public Vector getAccSplitSeq() {
        return accSplitSeq;
    }

    public Vector getPeriodSplits() {
        return periodSplits;
    }
}
