/*
 * Pairs an employee with a position as a sortable key. Natural order compares the employee and
 * then the position, and equals follows that order, while PositionSort compares the position first
 * for listings grouped by position.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;

import java.io.Serializable;
import java.util.Comparator;

public class EmployeePosition implements Serializable, Comparable
{
    private static final long serialVersionUID = 50000;

    private Employee employee;
    private Position position;

    public EmployeePosition(Employee employee, Position position)
    {
        this.employee = employee;
        this.position = position;
    }

    public int compareTo(Object o)
    {
        // Any object that is not an EmployeePosition compares as less, so equals returns false for
        // it.
        if (!(o instanceof EmployeePosition))
        {
            return -1;
        }
        EmployeePosition in = (EmployeePosition) o;
        // order by employee first and then position
        int ret = employee.compareTo(in.employee);
        if (ret != 0) return ret;
        return position.compareTo(in.position);
    }

    public boolean equals(Object o)
    {
        if (compareTo(o) == 0)
            return true;
        else
        {
            return false;
        }

    }

    /**
     * Only the employee appears in the text; the position is left out.
     */
    public String toString()
    {
        return employee.toString();
    }

    public Employee getEmployee()
    {
        return employee;
    }

    public Position getPosition()
    {
        return position;
    }

    public static class PositionSort implements Comparator
    {
        // sort by position elements and then sort by employee elements

        public int compare(Object o1, Object o2)
        {
            // A pair holding any other type compares as equal.
            if (o1 instanceof EmployeePosition && o2 instanceof EmployeePosition)
            {
                EmployeePosition in1 = (EmployeePosition) o1;
                EmployeePosition in2 = (EmployeePosition) o2;
                int ret = in1.getPosition().compareTo(in2.getPosition());
                if (ret != 0) return ret;
                return in1.getEmployee().compareTo(in2.getEmployee());
            } else
                return 0;
        }
    }

}
