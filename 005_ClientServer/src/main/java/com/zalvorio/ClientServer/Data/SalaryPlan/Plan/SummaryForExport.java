/*
 * Represents one row of an export summary, identified by eight strings: employee, position, step,
 * budget period, account, department, split type and other info. Amount, FTE and hours are totals,
 * and the increase methods add to them instead of replacing them. equals, hashCode and compareTo
 * all use exactly the eight key strings, so the totals never affect a row's identity or its sort
 * position in hash-based or sorted collections.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import java.io.Serializable;
import java.util.Arrays;

public class SummaryForExport implements Serializable, Comparable {
    private static final long serialVersionUID = 50000L;

    private String employee;
    private String position;
    private String step;
    private String budgetPeriod;
    private String account;
    private String department;
    private String splitType;
    private String otherInfo;
    /**
     * The three totals start at 0.00 in both constructors and change only through their set and
     * increase methods.
     */
    private double amount;
    private double fte;
    private double hrs;

    /**
     * Sets employee, position and step to the fixed string XXX, so rows built this way match each
     * other whenever the other five keys match. The initial otherInfo of "" is overwritten by the
     * argument.
     */
    public SummaryForExport(String budgetPeriod, String account, String department, String splitType, String otherInfo) {
        this.otherInfo = "";
        this.employee = "XXX";
        this.position = "XXX";
        this.step = "XXX";
        this.amount = 0.00;
        this.fte = 0.00;
        this.hrs = 0.00;
        this.budgetPeriod = budgetPeriod;
        this.account = account;
        this.department = department;
        this.splitType = splitType;
        this.otherInfo = otherInfo;
    }

    /**
     * Applies the same defaults as the other constructor and then overwrites every key field with
     * the arguments, so the XXX and "" values never remain.
     */
    public SummaryForExport(String employee, String position, String step, String budgetPeriod, String account, String department, String splitType, String otherInfo) {
        this.otherInfo = "";
        this.employee = "XXX";
        this.position = "XXX";
        this.step = "XXX";
        this.amount = 0.00;
        this.fte = 0.00;
        this.hrs = 0.00;
        this.budgetPeriod = budgetPeriod;
        this.account = account;
        this.department = department;
        this.splitType = splitType;
        this.otherInfo = otherInfo;
        this.employee = employee;
        this.position = position;
        this.step = step;
    }

    /**
     * Compares the eight key strings one at a time with String.equals and ignores amount, fte and
     * hrs. A null key field in this object throws NullPointerException, while a null key in the
     * other object only makes the result false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SummaryForExport)) {
            return false;
        }

        SummaryForExport in = (SummaryForExport) o;
        if (!this.getEmployee().equals(in.getEmployee())) {
            return false;
        }
        if (!this.getPosition().equals(in.getPosition())) {
            return false;
        }
        if (!this.getStep().equals(in.getStep())) {
            return false;
        }
        if (!(this.budgetPeriod.equals(in.budgetPeriod))) {
            return false;
        }
        if (!(this.account.equals(in.account))) {
            return false;
        }
        if (!(this.department.equals(in.department))) {
            return false;
        }
        if (!(this.splitType.equals(in.splitType))) {
            return false;
        }
        if (!(this.otherInfo.equals(in.otherInfo))) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same eight key fields that equals compares.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[] {employee, position, step, budgetPeriod, account, department, splitType, otherInfo});
    }

    /**
     * Orders by the eight keys in the sequence employee, position, step, budget period, account,
     * department, split type and other info, using case-sensitive String.compareTo. For example,
     * ("A","P1",...) and ("A","P2",...) tie on employee and are ordered by position; an object of
     * another type compares as 0. For this class the result agrees with equals, so sorted and
     * hash-based collections treat the same rows as duplicates.
     */
    public int compareTo(Object o) {
        if (!(o instanceof SummaryForExport)) {
            return 0;
        }

        SummaryForExport in = (SummaryForExport) o;
        int ret = this.getEmployee().compareTo(in.getEmployee());
        if (ret != 0) {
            return ret;
        }

        ret = this.getPosition().compareTo(in.getPosition());
        if (ret != 0) {
            return ret;
        }

        ret = this.getStep().compareTo(in.getStep());
        if (ret != 0) {
            return ret;
        }

        ret = this.budgetPeriod.compareTo(in.budgetPeriod);
        if (ret != 0) {
            return ret;
        }

        ret = this.account.compareTo(in.account);
        if (ret != 0) {
            return ret;
        }

        ret = this.department.compareTo(in.department);
        if (ret != 0) {
            return ret;
        }

        ret = this.splitType.compareTo(in.splitType);
        if (ret != 0) {
            return ret;
        }

        return this.otherInfo.compareTo(in.otherInfo);
    }
    
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amt) {
        this.amount = amt;
    }

    /**
     * Adds to the running total; for example, an amount of 100.0 followed by increaseAmount(25.5)
     * gives 125.5. Because the total is a double, long runs of additions can pick up small
     * rounding error.
     */
    public void increaseAmount(double increaseValue) {
        this.amount += increaseValue;
    }

    public double getFte() {
        return fte;
    }

    public void setFte(double fte) {
        this.fte = fte;
    }

    /**
     * Adds to the FTE total in the same way as increaseAmount.
     */
    public void increaseFte(double increaseValue) {
        this.fte += increaseValue;
    }

    public double getHrs() {
        return hrs;
    }

    public void setHrs(double hrs) {
        this.hrs = hrs;
    }

    /**
     * Adds to the hours total in the same way as increaseAmount.
     */
    public void increaseHrs(double increaseValue) {
        this.hrs += increaseValue;
    }

    public String getBudgetPeriod() {
        return budgetPeriod;
    }

    public String getAccount() {
        return account;
    }

    public String getDepartment() {
        return department;
    }

    public String getSplitType() {
        return splitType;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getEmployee() {
        return employee;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Key setters change equals, hashCode and compareTo results, so a row stored in a hash-based
     * or sorted collection must be removed before any of its eight key fields is changed and then
     * added again.
     */
    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setBudgetPeriod(String budgetPeriod) {
        this.budgetPeriod = budgetPeriod;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDepartment(String dept) {
        this.department = dept;
    }

    public void setSplitType(String splitType) {
        this.splitType = splitType;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}
