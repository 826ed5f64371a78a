/*
 * Holds the start and end dates of one absence within the plan year, stored as ConstantDate
 * wrappers and ordered by start date.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.io.Serializable;
import java.util.Date;

public class InYearAbsence implements Serializable, XMLConvert, Comparable {

  private static final long serialVersionUID = 50000L;

  private ConstantDate startDate;
  private ConstantDate endDate;

  public InYearAbsence(Date startDate, Date endDate) {
    this.startDate = new ConstantDate(startDate);
    // The end date takes the extra true flag and the start date does not, matching setEndDate and
    // setStartDate.
    this.endDate = new ConstantDate(endDate, true);
  }

  /**
   * Two absences are equal whenever their start dates match, whatever their end dates.
   */
  public boolean equals(Object o) {
    if (!(o instanceof InYearAbsence))
      return false;
    InYearAbsence in = (InYearAbsence) o;
    return in.startDate.equals(startDate);
  }

  /**
   * Sorts by start date. Any other type, or a null start date on either side, compares as 0.
   */
  public int compareTo(Object o) {
    if (!(o instanceof InYearAbsence))
      return 0;
    InYearAbsence in = (InYearAbsence) o;
    if (in.startDate == null || startDate == null)
      return 0;
    return startDate.compareTo(in.startDate);
  }

  public Date getStartDate() {
    return startDate.getDate();
  }

  public Date getEndDate() {
    return endDate.getDate();
  }

  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }

  public void setStartDate(Date startDate) {
    this.startDate = new ConstantDate(startDate);
  }

  public void setEndDate(Date endDate) {
    this.endDate = new ConstantDate(endDate, true);
  }
}
