/*
 * Carries the options for loading positions and employees. These are a load type code, an optional
 * department and selection value, and flags for locking, loading sub-records and preparing a
 * forecast. Every field except the load type keeps its declared default until its setter is
 * called.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class LoadEmployeePositionParameter implements Serializable, XMLConvert {

  private static final long serialVersionUID = 50000L;

  /**
   * Load type codes run from 0 to 13. The constructor and setLoadType accept any int without
   * checking it against this range.
   */
  public static final int LOAD_ALL = 0;
  public static final int BY_DEPARTMENT = 1;
  public static final int BY_EMPLOYEE = 2;
  public static final int BY_POSITION = 3;
  public static final int BY_EMPLY_DEPARTMENT = 4;
  public static final int BY_ACCOUNT = 5;
  public static final int BY_COMP_TYPE = 6;
  public static final int BY_BENEFIT = 7;
  public static final int BY_PAY_CYCLE = 8;
  public static final int BY_GROUP = 9;
  public static final int BY_HOME_GROUP = 10;
  public static final int BY_SPLIT_DEPT = 11;
  public static final int BY_POS_DEPARTMENT = 12;
  public static final int BY_EMPLY_SPLIT_DEPT = 13;

  // Type of place where position/emplys loaded from
  private int loadType;
  // Department to filter
  private Element department;
  // selection by value...
  private String selection;
  // Need a lock
  private boolean needLock = false;
  // Get sub records
  private boolean getSubRecords = true;
  // Are we preping a forcast
  private boolean forForcast = false;

  /**
   * Delegates with LOAD_ALL. Department and selection stay null, needLock false, getSubRecords
   * true and forForcast false.
   */
  public LoadEmployeePositionParameter() {
    this(LOAD_ALL);
  }

  /**
   * Sets only the load type. Callers that filter by department or by a value must also call
   * setDepartment or setSelection.
   */
  public LoadEmployeePositionParameter(int loadType) {
    this.loadType = loadType;
  }

  public String toXML() {
    return "";
  }

  public boolean fromXML(String xml) {
    return false;
  }

  public int getLoadType() {
    return loadType;
  }

  public void setLoadType(int loadType) {
    this.loadType = loadType;
  }

  public Element getDepartment() {
    return department;
  }

  public void setDepartment(Element department) {
    this.department = department;
  }

  public boolean isNeedLock() {
    return needLock;
  }

  public void setNeedLock(boolean needLock) {
    this.needLock = needLock;
  }

  public boolean isGetSubRecords() {
    return getSubRecords;
  }

  public void setGetSubRecords(boolean getSubRecords) {
    this.getSubRecords = getSubRecords;
  }

  public String getSelection() {
    return selection;
  }

  public void setSelection(String selection) {
    this.selection = selection;
  }

  public boolean isForForcast() {
    return forForcast;
  }

  public void setForForcast(boolean forForcast) {
    this.forForcast = forForcast;
  }
}
