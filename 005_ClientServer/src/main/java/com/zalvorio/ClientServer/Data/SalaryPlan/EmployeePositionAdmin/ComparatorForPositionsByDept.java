/*
 * Orders Position objects by home department, with a department whose item is "<General>" placed
 * ahead of every other department, and then by position id within the same department.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import java.util.Comparator;

public class ComparatorForPositionsByDept implements Comparator {
	
	public ComparatorForPositionsByDept() {
		
	}


	public int compare(Object o1, Object o2) {
		if(!(o1 instanceof Position) || !(o2 instanceof Position))
			return -1;
		
		Position p1 = (Position)o1;
		Position p2 = (Position)o2;
		
		if(p1 == null || p2 == null)
			return -1;
		
		if(p1.equals(p2))
			return 0;
		
		// When both departments match, i is 0 and the position id decides; e.g. "<General>"
		// against "Finance" returns -1 or 1 so that General comes first, whatever i says.
		int i = p1.getHomeDept().compareTo(p2.getHomeDept());
		if(i != 0) {
			if(p1.getHomeDept().getItem().equals(
					"<General>"))
				// put the General Department first
				return -1;
			else if(p2.getHomeDept().getItem().equals(
					"<General>"))
				return 1;
			else
				return i;
		}
		
		return p1.getPositionId().compareTo(p2.getPositionId());
	}
	
	public boolean equals(Object o1, Object o2) {
		return compare(o1, o2) == 0;
	}

}
