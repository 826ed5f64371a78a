/*
 * Holds one pay component of a position step: per-FTE annual and hourly rates, an effective date,
 * flags, and fields that calculation code fills in (calculated comp, FTE and hours allocated,
 * rounding difference, days worked, splits). The two rates are kept in line on read: each rate
 * getter first runs syncComp, which derives one rate from the other using the position's standard
 * hours, depending on whether the position is hourly. The effective date comes from the group's
 * comp type unless an override is asked for. Equality rests on the group comp type and hashing on
 * its comp type id, and PayCategory ordering goes by type and then identifier.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCategory;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class PositionStepComp implements Serializable, XMLConvert, Cloneable, PayCategory {

    private static final long serialVersionUID = 50000L;

    private PositionStep positionStep;
    private GroupCompType groupCompType;
    private double annualCompPerFTE = 0;
    private double hrlyCompPerFTE = 0;
    private boolean overrideEffectiveDate;
    private boolean applyMax;

    private ConstantDate effectiveDateOverride;
    /**
     * Set by the no-argument clone() to the instance it was copied from; null for objects built
     * directly.
     */
    private PositionStepComp baseObject = null;
    private double roundingDiff = 0;

    private boolean spreadPeriods = false;
    private Vector<PositionStepCompPeriodSpread> periodSpreads = new Vector<PositionStepCompPeriodSpread>();
    /**
     * Result fields start at zero and are written by setters or, for the comp, added to by
     * increaseCalculatedComp.
     */
    private double calculatedComp = 0;
    private double calculatedFTEAllocated = 0;
    private double calculatedHrsAllocated = 0;

    public PositionStepComp(PositionStep positionStep, GroupCompType groupCompType) {
        this(positionStep, groupCompType, 0, 0);
    }

    public PositionStepComp(PositionStep positionStep, GroupCompType groupCompType, double annualCompPerFTE, double hrlyCompPerFTE) {
        this(positionStep, groupCompType, annualCompPerFTE, hrlyCompPerFTE, null, false);
    }

    /**
     * The step must already have a position with a current group, because the constructor reads it
     * at once.
     */
    public PositionStepComp(PositionStep positionStep, GroupCompType groupCompType, double annualCompPerFTE, double hrlyCompPerFTE, Date effectiveDateOverride, boolean overrideEffectiveDate) {
        this.positionStep = positionStep;
        this.groupCompType = groupCompType;
        this.annualCompPerFTE = annualCompPerFTE;
        this.hrlyCompPerFTE = hrlyCompPerFTE;
        this.overrideEffectiveDate = overrideEffectiveDate;
        Group group = positionStep.getPosition().getCurrentGroup();
        GroupCompType gct = groupCompType;  // Need to check if the original from the group or a copy.
        // If the group holds an equal comp type, that entry's effective date is used instead of
        // the date on the instance passed in.
        int index = group.getGroupCompTypes().indexOf(gct);
        if (index >= 0)
            gct = group.getGroupCompTypes().elementAt(index);
        this.effectiveDateOverride = new ConstantDate(gct.getEffectiveDate(), true);
        // The date argument is used only when the flag is true; otherwise it is ignored and the
        // group's date stays.
        if (overrideEffectiveDate)
            this.effectiveDateOverride = new ConstantDate(effectiveDateOverride, true);
    }

    /**
     * The source rate depends on the position. Hourly: annual = standard hours × hourly, so 2080 ×
     * 25 gives 52000 and any annual value set earlier is overwritten. Otherwise: hourly = annual /
     * standard hours, so 52000 / 2080 gives 25.
     */
    protected void syncComp() {

        // check what kind of Step is this and calculate annual and hourly comp accordingly
        if (positionStep.getPosition().getHrlyOrSalary().equals("Hourly")) {
            // calculate annual comp
            double annualComp = positionStep.getPosition().getStdHrsOverride() * hrlyCompPerFTE;
            // set the calculated annual comp to the annualCompPerFTE
            setAnnualCompPerFTE(annualComp);
        } else {
            // Standard hours that round to zero at zero places, such as 0.4, set the hourly rate
            // to 0 instead of dividing by them.
            if (CommonUtilities.round(positionStep.getPosition().getStdHrsOverride(), 0) != 0) {
                // calculate hourly comp based on annual comp and standard hrs
                double hrlyComp = annualCompPerFTE / positionStep.getPosition().getStdHrsOverride();
                // set calculated hrly comp to hrlyCompPerFTE
                setHrlyCompPerFTE(hrlyComp);
            } else {
                // set hrly comp to 0 if standard hrs are 0
                setHrlyCompPerFTE(0.0);
            }
        }
    }

    /*
     * Get the GroupCompType of this item.
     */
    public GroupCompType getGroupCompType() {
        return groupCompType;
    }

    /**
     * Always type 0; in compareTo this type is weighed against other PayCategory values.
     */
    public int getType() {
        return 0;
    }


    public String toString() {
        return getIdentifier();
    }

    public String getIdentifier() {
        // The identifier is the comp type id, which also drives toString, hashCode and PayCategory
        // ordering.
        return getGroupCompType().getCompType().getCompTypeId();
    }

    public Object clone() {
        PositionStepComp cpsc = null;
        // Going through the constructor means the effective date is looked up again unless the
        // override flag is set. Spreads, splits, calculated values and the applyMax and
        // spreadPeriods flags start fresh instead of being copied.
        cpsc = new PositionStepComp(getPositionStep(), groupCompType, annualCompPerFTE, hrlyCompPerFTE, effectiveDateOverride.getDate(),
                overrideEffectiveDate);
        cpsc.setBaseObject(this);
        return cpsc;
    }

    public PositionStepComp clone(PositionStep ps) throws CloneNotSupportedException {
        // Object.clone copies rates, flags, calculated values and baseObject, and the copy shares
        // the same effective-date object with this one.
        PositionStepComp psc = (PositionStepComp) super.clone();
        psc.positionStep = ps;
        // Splits are cleared and period spreads copied deeply, each pointing at the new component.
        psc.splits = null;
        psc.periodSpreads = new Vector<PositionStepCompPeriodSpread>();
        for (PositionStepCompPeriodSpread s : getPeriodSpreads())
            psc.periodSpreads.add(s.clone(psc));
        return psc;
    }

    public boolean equals(Object o) {
        if (o instanceof PositionStepComp) {
            PositionStepComp in = (PositionStepComp) o;
            return (in.groupCompType.equals(this.groupCompType));
        }
        return false;
    }


    public int hashCode() {
        int result = 23;
        // 23 × 37 plus the comp type id's hash, which agrees with equals when equal group comp
        // types share a comp type id.
        result = result * 37 + this.getGroupCompType().getCompType().getCompTypeId().hashCode();
        return result;
    }

    public int compareTo(Object o) {
        if (o instanceof PositionStepComp) {
            PositionStepComp in = (PositionStepComp) o;
            return this.groupCompType.getCompType().compareTo(in.getGroupCompType().getCompType());
        } else if (o instanceof PayCategory) {
            PayCategory in = (PayCategory) o;
            // 1st compare the types
            if (this.getType() > in.getType()) {
                return +1;
            } else if (this.getType() < in.getType()) {
                return -1;
            }
            // Same type so now compare the Entity input.
            return this.getIdentifier().compareTo(in.getIdentifier());
        }
        // Anything that is not a PayCategory ranks after this one.
        return -1;
    }

    public double getAnnualCompPerFTE() {
        // before retrieving the annual comp need to sync hrly and annual
        syncComp();
        return annualCompPerFTE;
    }

    public double getHrlyCompPerFTE() {
        // before retrieving the hrly comp need to sync hrly and annual
        syncComp();
        return hrlyCompPerFTE;
    }

    public Date getEffectiveDateOverride() {
        return effectiveDateOverride.getDate();
    }

    public SalaryPlanElementItem getAccount() {
        // The posting account comes from the comp type, not from this component.
        return groupCompType.getCompType().getPostingAcct();
    }

    public Date getStartDate() {
        // Returns the same date as getEffectiveDateOverride.
        return effectiveDateOverride.getDate();
    }

    public boolean isOverrideEffectiveDate() {
        return overrideEffectiveDate;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    /*
     * Return PositionStep this item belongs to.
     */
    public PositionStep getPositionStep() {
        return positionStep;
    }

    public PositionStepComp getBaseObject() {
        return baseObject;
    }

    public void setBaseObject(PositionStepComp baseObject) {
        this.baseObject = baseObject;
    }

    public Vector<PositionStepCompPeriodSpread> getPeriodSpreads() {
        return periodSpreads;
    }

    public boolean isSpreadPeriods() {
        return spreadPeriods;
    }

    public void setSpreadPeriods(boolean spreadPeriods) {
        this.spreadPeriods = spreadPeriods;
    }

    /**
     * @param groupCompType the groupCompType to set
     */
    public void setGroupCompType(GroupCompType groupCompType) {
        this.groupCompType = groupCompType;
    }

    /**
     * @param effectiveDateOverride the effectiveDateOverride to set
     */
    public void setEffectiveDateOverride(Date effectiveDateOverride) {
        this.effectiveDateOverride = new ConstantDate(effectiveDateOverride, true);
    }

    /**
     * @param annualCompPerFTE the annualCompPerFTE to set
     */
    public void setAnnualCompPerFTE(double annualCompPerFTE) {
        this.annualCompPerFTE = annualCompPerFTE;
    }

    /**
     * @param hrlyCompPerFTE the hrlyCompPerFTE to set
     */
    public void setHrlyCompPerFTE(double hrlyCompPerFTE) {
        this.hrlyCompPerFTE = hrlyCompPerFTE;
    }

    /**
     * @param overrideEffectiveDate the overrideEffectiveDate to set
     */
    public void setOverrideEffectiveDate(boolean overrideEffectiveDate) {
        this.overrideEffectiveDate = overrideEffectiveDate;
    }

    /////////  CalculatingSummary section
    private int noDaysWorked = 0;                    // Number of days employees in position
    /**
     * Null until set; clone(PositionStep) also leaves it null.
     */
    private Vector<EmployeePositionSplit> splits;

    public int getNoDaysWorked() {
        return noDaysWorked;
    }

    public void setNoDaysWorked(int noDaysWorked) {
        this.noDaysWorked = noDaysWorked;
    }


    public double getCalculatedComp() {
        return calculatedComp;
    }

    public void setCalculatedComp(double calculatedComp) {
        this.calculatedComp = calculatedComp;
    }

    /**
     * Adds to the running total, so callers reset it with setCalculatedComp(0) before a new pass.
     */
    public void increaseCalculatedComp(double increaseAmount) {
        calculatedComp = calculatedComp + increaseAmount;
    }

    public double getCalculatedFTEAllocated() {
        return calculatedFTEAllocated;
    }

    public void setCalculatedFTEAllocated(double calculatedFTEAllocated) {
        this.calculatedFTEAllocated = calculatedFTEAllocated;
    }

    public Vector<EmployeePositionSplit> getSplits() {
        return splits;
    }

    public void setSplits(Vector<EmployeePositionSplit> splits) {
        this.splits = splits;
    }

    public double getRoundingDiff() {
        return roundingDiff;
    }

    public void setRoundingDiff(double roundingDiff) {
        this.roundingDiff = roundingDiff;
    }

    public boolean isApplyMax() {
        return applyMax;
    }

    public void setApplyMax(boolean applyMax) {
        this.applyMax = applyMax;
    }

    /**
     * Hours come from the rates. Both zero gives 0. A nonzero hourly rate gives annual / hourly to
     * 5 places, so 52000 / 25 = 2080. An annual rate alone falls back to the position's standard
     * hours.
     */
    public double getHours() {
        // calling syncComp(); to be sure that both hrly and annual comp are sync
        syncComp();
        if (CommonUtilities.round(this.getHrlyCompPerFTE(), 5) == 0 && CommonUtilities.round(this.getAnnualCompPerFTE(), 5) == 0) {
            return 0;
        } else if (CommonUtilities.round(this.getHrlyCompPerFTE(), 5) != 0) {
            return CommonUtilities.round(this.getAnnualCompPerFTE() / this.getHrlyCompPerFTE(), 5);
        } else {
            return this.getPositionStep().getPosition().getStdHrsOverride();
        }
    }

    public double getCalculatedHrsAllocated() {
        return calculatedHrsAllocated;
    }

    public void setCalculatedHrsAllocated(double calculatedHrsAllocated) {
        this.calculatedHrsAllocated = calculatedHrsAllocated;
    }
}
