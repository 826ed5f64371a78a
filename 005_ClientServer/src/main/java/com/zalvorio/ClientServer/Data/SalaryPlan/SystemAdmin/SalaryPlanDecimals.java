/*
 * Holds how many decimal places reports show for financial amounts, FTE, hours, hourly rates and
 * percentages, with a flag telling whether these were set at run time. The values are plain ints
 * with no range check, so a negative count is stored as given.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import java.io.Serializable;

public class SalaryPlanDecimals implements Serializable {
  private static final long serialVersionUID = 50000;

  private int reportFinancial;
  private int reportFTE;
  private int reportHrs;
  private int reportHourlyRate;
  private int reportPercentages;

  /**
   * Starts false and changes only through setRunTimeSet; the defaults below do not set it.
   */
  private boolean runTimeSet = false;

  /**
   * Defaults: 2 places for financial, hourly rate and percentage values, 4 for FTE and 0 for
   * hours, so hours show with no decimals.
   */
  public SalaryPlanDecimals(){
    super();
    reportFinancial = 2;
    reportFTE = 4;
    reportHrs = 0;
    reportHourlyRate = 2;
    reportPercentages = 2;
  }

  public int getReportFinancial(){
    return reportFinancial;
  }


  public void setReportFinancial( int reportFinancial ){
    this.reportFinancial = reportFinancial;
  }

  public int getReportFTE(){
    return reportFTE;
  }

  public void setReportFTE( int reportFTE ){
    this.reportFTE = reportFTE;
  }

  public int getReportHrs(){
    return reportHrs;
  }

  public void setReportHrs( int reportHrs ){
    this.reportHrs = reportHrs;
  }

  public int getReportHourlyRate(){
    return reportHourlyRate;
  }

  public void setReportHourlyRate( int reportHourlyRate ){
    this.reportHourlyRate = reportHourlyRate;
  }

  public int getReportPercentages(){
    return reportPercentages;
  }

  public void setReportPercentages( int reportPercentages ){
    this.reportPercentages = reportPercentages;
  }

  public boolean isRunTimeSet(){
    return runTimeSet;
  }

  public void setRunTimeSet( boolean runTimeSet ){
    this.runTimeSet = runTimeSet;
  }
}
