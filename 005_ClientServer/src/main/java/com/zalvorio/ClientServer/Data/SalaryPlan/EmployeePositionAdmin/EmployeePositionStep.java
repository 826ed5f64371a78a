/*
 * Links one employee to one position step for a plan year and version. It holds the full-year FTE,
 * the start and end dates, a change marker, the employee-level comp lines and a calculated pay
 * cycle. Sorting, equality and the lock id are built from the employee, the step and that step's
 * position. setPayCycleCals must run before isCompOrBenefits, because that method reads the pay
 * cycle without a null check. clone moves the assignment onto another step and gives it new copies
 * of its comp lines.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * <p>Title: Salary Planning</p>
 *
 * <p>Description: Employee is assigned to PositionStep</p>
 */

public class EmployeePositionStep extends StandardLockable implements Serializable, XMLConvert, Comparable, Cloneable {

  private static final long serialVersionUID = 50000L;

  private SalaryPlanYear year;
  private SalaryPlanVersion version;
  private Employee employee;
  private PositionStep positionStep;
  private double FTEFullYear;
  private ConstantDate startDate;
  private ConstantDate endDate;
  private String change = " ";

  private Vector<EmployeePositionStepComp> employeeLevelComp;


  private PayCycle payCycleCals;  // Calculated entities

  public EmployeePositionStep(SalaryPlanYear year, SalaryPlanVersion version, Employee employee, PositionStep positionStep,
                              double FTEFullYear, Date startDate, Date endDate) {
    this.year = year;
    this.version = version;
    this.employee = employee;
    this.positionStep = positionStep;
    this.FTEFullYear = FTEFullYear;
    this.startDate = new ConstantDate(startDate);
    // The end date is wrapped with the extra true flag and the start date is not. setEndDate and
    // setStartDate repeat the same split, so keep all four in step.
    this.endDate = new ConstantDate(endDate, true);

    employeeLevelComp = new Vector<EmployeePositionStepComp>();
  }

  /**
   * Orders by position, then by step, then by employee, so in a sorted list all assignments of one
   * position sit together. An object of any other type compares as 0.
   */
  public int compareTo(Object o) {
    if (!(o instanceof EmployeePositionStep))
      return 0;
    EmployeePositionStep in = (EmployeePositionStep) o;
    int c = getPositionStep().getPosition().compareTo(in.getPositionStep().getPosition());
    if (c !=0) return c;
    c = getPositionStep().compareTo(in.getPositionStep());
    if (c!=0) return c;
    return getEmployee().compareTo(in.getEmployee());
  }

  public String toString() {
    return getEmployee().toString();
  }

  /**
   * Equal when the same employee, in the same year and version, holds the same step of the same
   * position. FTE, dates and comp lines play no part.
   */
  public boolean equals(Object o) {
    if (!(o instanceof EmployeePositionStep))
      return false;
    EmployeePositionStep in = (EmployeePositionStep) o;
    return
        in.getEmployee().equals(getEmployee()) &&
        in.getEmployee().getYear().equals(getEmployee().getYear()) &&
        in.getEmployee().getVersion().equals(getEmployee().getVersion()) &&
        in.getPositionStep().equals(getPositionStep()) &&
        in.getPositionStep().getPosition().equals(getPositionStep().getPosition());
  }

  public SalaryPlanYear getYear() {
    return year;
  }

  public SalaryPlanVersion getVersion() {
    return version;
  }

  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }

  public Employee getEmployee() {
    return employee;
  }

  public PositionStep getPositionStep() {
    return positionStep;
  }

  public double getFTEFullYear() {
    return FTEFullYear;
  }

  public Date getStartDate() {
    return startDate.getDate();
  }

  public Date getEndDate() {
    return endDate.getDate();
  }

  public Vector<EmployeePositionStepComp> getEmployeeLevelComp() {
    return employeeLevelComp;
  }

  public void stripDataNotNeededForLock() {
  }

  public String getObjectType() {
    return "EmployeePostionStep";
  }

  /**
   * Joins the employee id, position id and step id with " - ". For example, employee E1 on step 2
   * of position P9 gives "E1 - P9 - 2".
   */
  public String getObjectId() {
    return employee.getEmployeeId() + " - " + positionStep.getPosition().getPositionId() + " - " + positionStep.getStepId();
  }

  /**
   * The lock context and item come from the employee's version and year, not from this object's
   * own year and version fields.
   */
  public String getObjectContext() {
    return employee.getVersion().getVersion().getVersionId();
  }

  public String getObjectItem() {
    return employee.getYear().getYear().getYear();
  }

  public String getChange() {
    return change;
  }

  public void setChange(String change) {
    this.change = change;
  }

  public void setEndDate(Date endDate) {
    this.endDate = new ConstantDate(endDate, true);
  }

  public void setFTEFullYear(double FTEFullYear) {
    this.FTEFullYear = FTEFullYear;
  }

  public void setStartDate(Date startDate) {
    this.startDate = new ConstantDate(startDate);
  }

  public PayCycle getPayCycleCals() {
    return payCycleCals;
  }

  public void setPayCycleCals(PayCycle payCycleCals) {
    this.payCycleCals = payCycleCals;
  }

  /**
   * Walks each period of the calculated pay cycle, pooling group-level and employee-level comp. It
   * returns true at the first comp or benefit amount that is non-zero after rounding to two
   * places. It returns false when every amount rounds to zero or there are no periods.
   */
  public boolean isCompOrBenefits() {
    for (PayCyclePeriod pcp : getPayCycleCals().getPayCyclePeriods()) {
      Vector<PositionStepComp> positionStepComps = new Vector<PositionStepComp>();
      positionStepComps.addAll(pcp.getCalculatedGroupLevelComp());
      positionStepComps.addAll(pcp.getCalculatedEmployeeLevelComp());
      for (PositionStepComp comp : positionStepComps) {
        if (CommonUtilities.round(comp.getCalculatedComp(), 2) != 0)
          return true;
      }
      for (Benefit benefit : pcp.getCalculatedBenefits()) {
        if (CommonUtilities.round(benefit.getCalculateAmount(), 2) != 0)
          return true;
      }
    }
    return false;
  }


  /**
   * The step must be replaced before the comp lines are cloned, because each comp clone takes its
   * position step from the new parent. The new vector keeps the copy's comp list apart from this
   * one's.
   */
  public EmployeePositionStep clone(PositionStep ps) throws CloneNotSupportedException {
    EmployeePositionStep eps = (EmployeePositionStep) super.clone();
    eps.positionStep = ps;
    eps.employeeLevelComp = new Vector<EmployeePositionStepComp>();
    for (EmployeePositionStepComp epsc : getEmployeeLevelComp()) {
      eps.getEmployeeLevelComp().add(epsc.clone(eps));
    }
    return eps;
  }
}
