package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

import java.util.Date;

/**
 * Lets compensation types and benefits be sorted together; the type constants decide their order,
 * 0 before 1.
 */
public interface PayCategory extends Comparable {
    public static final int COMP_TYPE = 0;
    public static final int BENEFIT_TYPE = 1;

    public SalaryPlanElementItem getAccount();
    /*
     * @return Type of Category Either Compensation or Benefit
     */
    public int getType();
    /*
     * @return Id of Category
     */
    public String getIdentifier();
    /*
     * @return Start Date of Category (only for comp types)
     */
    public Date getStartDate();  
}
