/*
 * Gives one pay cycle period of a PositionStepComp a spread percentage, plus a separate default
 * percentage that nothing here links to it. Equality needs the owning component, the pay cycle and
 * the period all to be equal, and both percentages are left out of it. clone(PositionStepComp)
 * makes a field-by-field copy and points it at the new owner.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * The PositionStepCompPeriodSpread class represents a spreading setting for a payment period for a PositionStepComp.
 * It adds a percentage to the payCycle and payPeriod details.
 */
public class PositionStepCompPeriodSpread implements Serializable, XMLConvert, Cloneable {

    private static final long serialVersionUID = 50000L;

    private PositionStepComp positionStepComp;
    private PayCycle payCycle;
    private PayCyclePeriod payCyclePeriod;
    private double percentage;
    /**
     * Starts at 0; neither the constructor nor anything else here sets it, so it stays 0 until
     * setDefaultPercentage is called.
     */
    private double defaultPercentage = 0;

    public PositionStepCompPeriodSpread clone(PositionStepComp psc) throws CloneNotSupportedException {
        // The copy shares the pay cycle and period objects with this spread and carries over both
        // percentages; only the owner changes.
        PositionStepCompPeriodSpread s = (PositionStepCompPeriodSpread) super.clone();
        s.positionStepComp = psc;
        return s;
    }

    public PositionStepCompPeriodSpread(PositionStepComp positionStepComp, PayCycle payCycle, PayCyclePeriod payCyclePeriod, double percentage) {
        this.positionStepComp = positionStepComp;
        this.payCycle = payCycle;
        this.payCyclePeriod = payCyclePeriod;
        this.percentage = percentage;
    }

    public String toString() {
        // The text comes from the period, so the period must not be null when this is called.
        return this.getPayCyclePeriod().toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof PositionStepCompPeriodSpread)) return false;
        PositionStepCompPeriodSpread epscps = (PositionStepCompPeriodSpread) o;
        // The owner check uses PositionStepComp.equals, which compares only group comp types, so
        // spreads under different steps with the same comp type, cycle and period count as equal.
        if (!epscps.getPositionStepComp().equals(this.getPositionStepComp())) return false;
        if (!epscps.getPayCycle().equals(this.getPayCycle())) return false;
        if (!epscps.getPayCyclePeriod().equals(this.getPayCyclePeriod())) return false;
        return true;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    /**
     * Return the PositionStepComp that this setting belongs to.
     */
    public PositionStepComp getPositionStepComp() {
        return positionStepComp;
    }

    /**
     * Return the PayCycle of this setting.
     */
    public PayCycle getPayCycle() {
        return payCycle;
    }

    /**
     * Return the PayCyclePeriod of this setting.
     */
    public PayCyclePeriod getPayCyclePeriod() {
        return payCyclePeriod;
    }

    /**
     * Return the Percentage of this setting.
     */
    public double getPercentage() {
        return percentage;
    }

    public double getDefaultPercentage() {
        return defaultPercentage;
    }

    public void setPayCycle(PayCycle payCycle) {
        this.payCycle = payCycle;
    }

    public void setPayCyclePeriod(PayCyclePeriod payCyclePeriod) {
        this.payCyclePeriod = payCyclePeriod;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setDefaultPercentage(double defaultPercentage) {
        this.defaultPercentage = defaultPercentage;
    }

}
