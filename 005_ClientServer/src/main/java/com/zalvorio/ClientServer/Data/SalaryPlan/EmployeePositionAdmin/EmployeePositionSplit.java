/*
 * Records one share of an employee's year, tying the employee to a position and a department with
 * a split percentage and a split type. The calculation fields begin at zero and are either set
 * directly or added to through the increase methods, so a caller can total compensation, benefits,
 * FTE and hours for each share. Employee.getEmployeePositionSplits sorts its list with compareTo,
 * which orders by department, then by employee, then by position. Equality looks only at the
 * department. The split type getter falls back to the ongoing type when no type is set and cuts
 * longer values to 40 characters.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * Shows how much of the year's compensation and benefits are attributable to an
 * employee working in certain dept.
 * 
 * This model probably needs a bit more thought because it should also indicate
 * reasons why there is a split N.B. If the level of an employee is moved
 * gradually through the year due to promotion there could also be reasons
 */
public class EmployeePositionSplit implements Serializable, XMLConvert,
		Comparable {

	private static final long serialVersionUID = 50000L;
	
	// details
	private Employee employee;
	private Position position;
	private SalaryPlanElementItem department;
	private double splitPercentage;
	private String splitType;
	/**
	 * Stored and returned by getSeqNo, but it plays no part in ordering or equality.
	 */
	private int seqNo;

	// calculation fields
	private double compAmt;
	/**
	 * compAmt and benefitAmt start at 0.0 by Java default, so increaseCompAmt and
	 * increaseBenefitAmt can add to them without a prior set.
	 */
	private double benefitAmt;
	private double fteAllocated = 0;
	private double hrsAllocated = 0;

	/**
	 * Constructor
	 */
	public EmployeePositionSplit(Employee employee, Position position,
			SalaryPlanElementItem department, double splitPercentage, int seqNo) {
		// A split made without a type is labelled TYPE_ONGOING.
		this(employee, position, department, splitPercentage, TYPE_ONGOING,
				seqNo);
	}

	/**
	 * Constructor
	 * 
	 * @param splitType
	 *            see the available split types
	 */
	public EmployeePositionSplit(Employee employee, Position position,
			SalaryPlanElementItem department, double splitPercentage,
			String splitType, int seqNo) {
		this.employee = employee;
		this.position = position;
		this.department = department;
		this.splitPercentage = splitPercentage;
		this.splitType = splitType;
		this.seqNo = seqNo;
	}

	public Employee getEmployee() {
		return employee;
	}

	public Position getPosition() {
		return position;
	}

	public SalaryPlanElementItem getDepartment() {
		return department;
	}

	public double getSplitPercentage() {
		return splitPercentage;
	}
	
	// static methods
	public static Vector<String> getTypeNames() {
		// Each call builds a new Vector with the five type constants in a fixed order, so callers
		// can change their copy without affecting anyone else.
		Vector ts = new Vector();
		ts.addElement(TYPE_ONGOING);
		ts.addElement(TYPE_SERVICE);
		ts.addElement(TYPE_NONSERVICE);
		ts.addElement(TYPE_NONRECUR);
		ts.addElement(TYPE_OTHER);
		return ts;
	}

	/**
	 * Comparator methods
	 */
	public int compareTo(Object o) {
		// Any object that is not a split compares as equal (0) rather than throwing.
		if (!(o instanceof EmployeePositionSplit)) {
			return 0;
		}
		EmployeePositionSplit in = (EmployeePositionSplit) o;
		// The department decides first. Ties fall to Employee.compareTo, which compares employee
		// ids, and then to the positions.
		int i = getDepartment().compareTo(in.getDepartment());
		if (i != 0)
			return i;
		// have to compare rest of object
		i = getEmployee().compareTo(in.getEmployee());
		if (i != 0)
			return i;
		return getPosition().compareTo(in.getPosition());
	}

	public String toString() {
		return getDepartment().toString() + " " + getSplitPercentage();
	}

	public boolean equals(Object o) {
		if (!(o instanceof EmployeePositionSplit)) {
			return false;
		}

		EmployeePositionSplit in = (EmployeePositionSplit) o;
		// Only the department is compared, so two splits in the same department are equal even
		// when their employee or position differ, although compareTo may order them apart.
		return department.equals(in.department);
	}

	public String getSplitType() {
		// A null or empty type reads as TYPE_ONGOING; e.g. a 45-character type comes back as its
		// first 40 characters, and a type of 40 or fewer is returned whole.
		if (this.splitType == null || this.splitType.length() == 0) {
			return TYPE_ONGOING;
		} else if (this.splitType.length() > 40) {
			return this.splitType.substring(0, 40);
		} else {
			return this.splitType;
		}
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public void setDepartment(SalaryPlanElementItem department) {
		this.department = department;
	}

	public void setSplitPercentage(double splitPercentage) {
		this.splitPercentage = splitPercentage;
	}
	
	public void increaseSplitPercentage(double increasePercentage) {
		// Adds to the current percentage; a negative argument lowers it, and nothing keeps the
		// result within any range.
		this.splitPercentage += increasePercentage;
	}

	public void setSplitType(String splitType) {
		this.splitType = splitType;
	}

	public void setFTEAllocated(double FTEAllocated) {
		this.fteAllocated = FTEAllocated;
	}

	public void setHrsAllocated(double HrsAllocated) {
		this.hrsAllocated = HrsAllocated;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public double getCompAmt() {
		return compAmt;
	}

	public void setCompAmt(double compAmt) {
		this.compAmt = compAmt;
	}

	public void increaseCompAmt(double increaseAmt) {
		this.compAmt += increaseAmt;
	}

	public double getBenefitAmt() {
		return benefitAmt;
	}

	public void setBenefitAmt(double benefitAmt) {
		this.benefitAmt = benefitAmt;
	}

	public void increaseBenefitAmt(double increaseAmt) {
		this.benefitAmt += increaseAmt;
	}

	public double getFTEAllocated() {
		return fteAllocated;
	}

	public double getHrsAllocated() {
		return hrsAllocated;
	}

	/**
	 * These constants are compile-time constants, so the constructor above can use TYPE_ONGOING
	 * even though they are declared at the end of the class.
	 */
	public static final String TYPE_ONGOING = "Ongoing";
	public static final String TYPE_SERVICE = "Service Level Change";
	public static final String TYPE_NONSERVICE = "Non-Service Level Change";
	public static final String TYPE_NONRECUR = "Non-Recurring";
	public static final String TYPE_OTHER = "Other split type";

}
