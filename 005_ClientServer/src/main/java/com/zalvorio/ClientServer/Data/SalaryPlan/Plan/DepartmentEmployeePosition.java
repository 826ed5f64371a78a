/*
 * Holds a department, employee and position triple and orders triples by department first, then
 * employee, then position, so sorting groups entries by department.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

public class DepartmentEmployeePosition implements Comparable {
    private SalaryPlanElementItem department = null;
    private Employee employee = null;
    private Position position = null;

    public DepartmentEmployeePosition(SalaryPlanElementItem department, Employee employee, Position position) {
        this.department = department;
        this.employee = employee;
        this.position = position;
    }

    /**
     * Returns -1 for an object of any other type, so such objects sort after this one. Otherwise
     * the first nonzero comparison decides: with equal departments but different employees, the
     * employee comparison is returned and position is never looked at.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof DepartmentEmployeePosition))
            return -1;
        DepartmentEmployeePosition in = (DepartmentEmployeePosition)obj;
        int i = getDepartment().compareTo(in.getDepartment());

        if (i != 0)
            return i;
        i = getEmployee().compareTo(in.getEmployee());
        if (i != 0)
            return i;
        return getPosition().compareTo(in.getPosition());
    }

    /**
     * Equality follows the ordering, so two triples are equal only when all three parts compare as
     * zero. The parts' own equals methods are not consulted.
     */
    public boolean equals(Object obj) {
        return compareTo(obj) == 0;
    }

    /**
     * Shows only the employee, so triples that differ in department or position print alike.
     */
    public String toString() {
        return getEmployee().toString();
    }

    public SalaryPlanElementItem getDepartment() {
        return department;
    }

    public Employee getEmployee() {
        return employee;
    }

    public Position getPosition() {
        return position;
    }
}
