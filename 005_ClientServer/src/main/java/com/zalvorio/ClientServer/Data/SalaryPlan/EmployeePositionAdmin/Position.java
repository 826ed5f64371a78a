/*
 * Describes one position in a plan year and version. It holds the id, description, home
 * department, current and home groups, pay type, classification and status. It also holds the
 * FTE-inclusion flag, the pay cycle and standard hours overrides with their flags, and the list of
 * position steps. Ordering and equality use the raw position id, while the id, description and pay
 * type getters return trimmed copies capped in length. Locking names the position by id within its
 * version and year. clone copies the position under a new id and clones each step onto the copy.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * Description: Salary Planning Parent/Child:
 *              Position [version, year, id];
 *              PositionStep [version, year, positionId, id]
 */

public class Position extends StandardLockable implements Serializable, XMLConvert, Comparable, Cloneable {

  private static final long serialVersionUID = 50000L;

  // Class
  public static final String CLASS_PERMANENT = "Permanent";
  public static final String CLASS_TEMPORARY = "Temporary";
  public static final String CLASS_SEASONAL= "Seasonal";
  public static final String CLASS_OTHER = "Other Classification";

  // Status
  public static final String STATUS_FULLTIME = "Full-time";
  public static final String STATUS_PARTTIME = "Part-time";
  public static final String STATUS_OTHER = "Other Status";

  // Pay types
  public static final String PAY_SALARY = "Salary";
  public static final String PAY_HOURLY = "Hourly";

  // Hierarchy
  private SalaryPlanYear year;
  private SalaryPlanVersion version;

  // Position
  private String positionId;
  private String positionDescription;

  // Details
  private SalaryPlanElementItem homeDept;
  private Group currentGroup;
  private Group homeGroup;

  private String hrlyOrSalary;

  private boolean overridePayCycle = false;
  private boolean overrideStdHrs = false;
  private boolean overrideHomeGroup = false;

  private PayCycle payCycleOverride;
  /**
   * The nine-argument constructor leaves this at 0 with overrideStdHrs off.
   */
  private double stdHrsOverride;
  private String status;
  private String classification;

  private boolean includeFTE = true;

  // Sub records
  private Vector<PositionStep> positionSteps;

  /**
   * Held apart from the other fields; only setChanged alters it.
   */
  private boolean changed = false;

  /**
   * Sets only the keys. positionSteps and every detail field stay null, and includeFTE keeps its
   * default of true.
   */
  public Position(SalaryPlanYear year, SalaryPlanVersion version, String positionId) {
    this.year = year;
    this.version = version;
    this.positionId = positionId;
  }

  /**
   * Delegates with no home group and no pay cycle override, zero standard hours, all three
   * override flags off and includeFTE true.
   */
  public Position(SalaryPlanYear year, SalaryPlanVersion version, String positionId, String positionDescription,
      SalaryPlanElementItem homeDept, Group currentGroup, String hrlyOrSalary, String classification, String status) {
    this (year, version, positionId, positionDescription, homeDept, currentGroup, hrlyOrSalary,
        null, null, 0, false, false, false,
        classification, status,true);
  }

  public Position(SalaryPlanYear year, SalaryPlanVersion version, String positionId, String positionDescription,
      SalaryPlanElementItem homeDept, Group currentGroup, String hrlyOrSalary,
      Group homeGroup, PayCycle payCycleOverride, double stdHrsOverride, boolean overrideHomeGroup,
      boolean overrideStdHrs, boolean overridePayCycle, String classification, String status, boolean includeFTE) {

    this.year = year;
    this.version = version;
    this.positionId = positionId;
    this.positionDescription = positionDescription;
    this.homeDept = homeDept;
    this.currentGroup = currentGroup;
    this.hrlyOrSalary = hrlyOrSalary;
    this.status = status;
    this.classification = classification;

    this.overrideHomeGroup = overrideHomeGroup;
    this.overrideStdHrs = overrideStdHrs;
    this.overridePayCycle = overridePayCycle;
    this.includeFTE = includeFTE;

    this.homeGroup = homeGroup;
    this.payCycleOverride = payCycleOverride;
    this.stdHrsOverride = stdHrsOverride;

    // Only this constructor, called directly or through the nine-argument one, creates the step
    // vector.
    positionSteps = new Vector<PositionStep>();
  }

  public String toString() {
    return (getPositionId() + " " + getPositionDescription()).trim();
  }

  /**
   * Equal exactly when compareTo returns 0, so only the raw id counts. A null id on either side
   * gives -1, so such a position is not equal even to itself.
   */
  public boolean equals(Object o) {
    return compareTo(o) == 0;
  }

  /**
   * Compares the raw ids, not the trimmed getter values. So "P1 " and "P1" differ here, though
   * getPositionId returns "P1" for both. Any other type gives -1.
   */
  public int compareTo(Object o) {
    if (!(o instanceof Position)) return -1;
    Position in = (Position) o;
    if (in.positionId == null || positionId == null) return -1;
    return positionId.compareTo(in.positionId);
  }

  public SalaryPlanYear getYear() {
    return year;
  }

  public SalaryPlanVersion getVersion() {
    return version;
  }

  /**
   * Null gives an empty string. An id over 40 characters is cut to its first 40 and then trimmed,
   * so a 45-character id returns at most 40 characters.
   */
  public String getPositionId() {
    if (positionId == null) return "";
    if (positionId.length() > 40)
      return positionId.substring(0, 40).toString().trim();
    else
      return positionId.trim();
  }

  /**
   * Same rule as getPositionId, with an 80-character cap. Null gives an empty string.
   */
  public String getPositionDescription() {
    if (positionDescription == null) return "";
    if (positionDescription.length() > 80)
      return positionDescription.substring(0, 80).toString().trim();
    else
      return positionDescription.trim();
  }

  public SalaryPlanElementItem getHomeDept() {
    return homeDept;
  }

  public Group getCurrentGroup() {
    return currentGroup;
  }

  public Group getHomeGroup() {
    return homeGroup;
  }

  /**
   * Null or empty gives a single space, not an empty string. Values over 20 characters keep their
   * first 20 and are then trimmed. For example, "Hourly  " returns "Hourly".
   */
  public String getHrlyOrSalary() {
    if (hrlyOrSalary == null || hrlyOrSalary.length() <= 0)
      return " ";
    else if (hrlyOrSalary.length()>20)
      return hrlyOrSalary.substring(0, 20).toString().trim();
    else
      return hrlyOrSalary.trim();
  }

  public PayCycle getPayCycleOverride() {
    return payCycleOverride;
  }

  public double getStdHrsOverride() {
    return stdHrsOverride;
  }

  public boolean isOverrideHomeGroup() {
    return overrideHomeGroup;
  }

  public boolean isOverridePayCycle() {
    return overridePayCycle;
  }

  public boolean isOverrideStdHrs() {
    return overrideStdHrs;
  }

  public String getClassification() {
    return classification;
  }

  public String getStatus() {
    return status;
  }

  public boolean isIncludeFTE() {
    return includeFTE;
  }

  public Vector<PositionStep> getPositionSteps() {
    return positionSteps;
  }

  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }

  public void stripDataNotNeededForLock() {
  }

  public String getObjectType() {
    return "Position";
  }

  /**
   * Returns the raw id, neither trimmed nor capped, unlike getPositionId.
   */
  public String getObjectId() {
    return positionId;
  }

  /**
   * The lock context is the version id and the lock item is the year string, both read from this
   * position's own version and year.
   */
  public String getObjectContext() {
    return getVersion().getVersion().getVersionId();
  }

  public String getObjectItem() {
    return getYear().getYear().getYear();
  }

  public void setPositionId(String positionId) {
    this.positionId = positionId;
  }

  public void setPositionDescription(String positionDescription) {
    this.positionDescription = positionDescription;
  }

  public void setHomeDept(SalaryPlanElementItem homeDept) {
    this.homeDept = homeDept;
  }

  public void setCurrentGroup(Group currentGroup) {
    this.currentGroup = currentGroup;
  }

  public void setHrlyOrSalary(String hrlyOrSalary) {
    this.hrlyOrSalary = hrlyOrSalary;
  }

  public void setIncludeFTE(boolean includeFTE) {
    this.includeFTE = includeFTE;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setClassification(String classification) {
    this.classification = classification;
  }


  public boolean isChanged() {
    return changed;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }

  public void setHomeGroup(Group homeGroup) {
    this.homeGroup = homeGroup;
  } 
  
  public void setPayCycleOverride(PayCycle payCycleOverride) {
    this.payCycleOverride = payCycleOverride;
  }

  public void setStdHrsOverride(double stdHrsOverride) {
    this.stdHrsOverride = stdHrsOverride;
  }  

  public void setOverridePayCycle(boolean overridePayCycle) {
    this.overridePayCycle = overridePayCycle;
  }

  public void setOverrideStdHrs(boolean overrideStdHrs) {
    this.overrideStdHrs = overrideStdHrs;
  }
  
  public void setOverrideHomeGroup(boolean overrideHomeGroup) {
    this.overrideHomeGroup = overrideHomeGroup;
  }  

  /**
   * Starts from super.clone(), sets the new id and a new step vector, then clones each step with
   * the copy as its parent. The copy's step list is therefore separate from this position's.
   */
  public Position clone(String npositionId) throws CloneNotSupportedException{
    Position p = (Position) super.clone();
    p.positionId = npositionId;
    p.positionSteps = new Vector<PositionStep>();
    for (PositionStep ps : getPositionSteps()) {
      p.positionSteps.add(ps.clone(p));
    }
    return p;
  }


}
