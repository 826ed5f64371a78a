/*
 * A PositionStepComp that also belongs to one EmployeePositionStep and can turn off the inherited
 * pay sync. The short constructor passes no effective-date override and sets the override flag to
 * false. clone() builds a new instance through the constructor, keeps the same owner and records
 * this object as its base object. clone(eps) copies through the parent class onto the new owner's
 * step and then repoints the owner.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;

import java.io.Serializable;
import java.util.Date;

public class EmployeePositionStepComp extends PositionStepComp implements Cloneable, Serializable {

  private static final long serialVersionUID = 50000L;

  private EmployeePositionStep employeePositionStep;
  /**
   * Off by default, so syncComp does nothing until setSyncCompToStdHrs(true) is called.
   */
  private boolean syncCompToStdHrs = false;

  public EmployeePositionStepComp(EmployeePositionStep employeePositionStep, PositionStep positionStep,
                                  GroupCompType compType, double annualCompPerFTE, double hrlyCompPerFTE) {
    this(employeePositionStep, positionStep, compType, annualCompPerFTE, hrlyCompPerFTE, null, false);
  }

  public EmployeePositionStepComp(EmployeePositionStep employeePositionStep, PositionStep positionStep,
                                  GroupCompType groupCompType,
                                  double annualCompPerFTE, double hrlyCompPerFTE,
                                  Date effectiveDateOverride, boolean overrideEffectiveDate) {
    super(positionStep, groupCompType, annualCompPerFTE, hrlyCompPerFTE, effectiveDateOverride, overrideEffectiveDate);
    this.employeePositionStep = employeePositionStep;
  }

  /**
   * Matches any PositionStepComp with the same group comp type. Step, owner and amounts are
   * ignored.
   */
  public boolean equals(Object o) {
    if (!(o instanceof PositionStepComp))
      return false;
    PositionStepComp in = (PositionStepComp) o;
    return
        in.getGroupCompType().equals(getGroupCompType());
  }

  public Object clone() {
    EmployeePositionStepComp cpsc =
        new EmployeePositionStepComp(employeePositionStep, getPositionStep(), getGroupCompType(),
            getAnnualCompPerFTE(), getHrlyCompPerFTE(), getEffectiveDateOverride(), isOverrideEffectiveDate());
    cpsc.setBaseObject(this);
    return cpsc;
  }

  public EmployeePositionStepComp clone(EmployeePositionStep eps) throws CloneNotSupportedException {
    EmployeePositionStepComp epsc = (EmployeePositionStepComp) super.clone(eps.getPositionStep());
    epsc.employeePositionStep = eps;
    return epsc;
  }

  public EmployeePositionStep getEmployeePositionStep() {
    return employeePositionStep;
  }

  protected void syncComp() {
    if (syncCompToStdHrs)
      super.syncComp();
  }

  public void setSyncCompToStdHrs(boolean syncCompToStdHrs) {
    this.syncCompToStdHrs = syncCompToStdHrs;
  }
}
