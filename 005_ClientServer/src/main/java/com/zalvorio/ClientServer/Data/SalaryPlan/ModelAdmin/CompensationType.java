/*
 * Describes one compensation type within a salary plan year and version: its update level, posting
 * account, whether it feeds the benefits calculation, an optional compensation type it collapses
 * into, and the benefits excluded from it. Each constructor passes down to the eight-argument one,
 * filling in defaults along the way, and that constructor always installs a fresh empty exclusions
 * vector. equals, hashCode and compareTo use the raw compTypeId, compared with case and without
 * trimming. isAllocHrsOnBaseFTE reads the update level, so the stored flag matters only for the
 * two employee levels.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class CompensationType implements Serializable, Comparable, XMLConvert {

    private static final long serialVersionUID = 50000L;
    /**
     * updateLevel is compared with these exact strings, so a value that differs from them even in
     * case or spacing counts as a non-employee level.
     */
    public static final String COMP_TYPE_UPD_LVL_STEP = "Position / Step";
    public static final String COMP_TYPE_UPD_LVL_EMP = "Employee";
    public static final String COMP_TYPE_UPD_LVL_EMP_ONE_TIME = "Employee One-time";
    public static final String COMP_TYPE_UPD_LVL_ADJ = "Adjustment";
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    private String compTypeId;
    private String updateLevel;
    private SalaryPlanElementItem postingAcct;
    private boolean inclInBenefitsCalc;
    private boolean allocHrsOnBaseFTE = true;
    private CompensationType collapseCompType;
    private Vector<Benefit> benefitsExclusions;

    /**
     * Create a CompensationType based just on its ID.
     */
    public CompensationType(SalaryPlanYear year, SalaryPlanVersion version, String compTypeId) {

        // The defaults are the position/step level, no posting account, left out of the benefits
        // calculation, no collapse type, and hours allocated on base FTE.
        this(year, version, compTypeId, COMP_TYPE_UPD_LVL_STEP, null, false);
    }

    /**
     * Create a CompensationType with the specified attributes.
     */
    public CompensationType(SalaryPlanYear year, SalaryPlanVersion version, String compTypeId, String updateLevel,
        SalaryPlanElementItem postingAcct, boolean inclInBenefitsCalc) {
        this(year, version, compTypeId, updateLevel, postingAcct, inclInBenefitsCalc, null);
    }

    /**
     * Create a CompensationType with the specified attributes.
     */
    public CompensationType(SalaryPlanYear year, SalaryPlanVersion version, String compTypeId, String updateLevel,
        SalaryPlanElementItem postingAcct, boolean inclInBenefitsCalc, CompensationType collapseCompType) {
        this(year, version, compTypeId, updateLevel, postingAcct, inclInBenefitsCalc, collapseCompType, true);
    }

    /**
     * Create a CompensationType with the specified attributes.
     */
    public CompensationType(SalaryPlanYear year, SalaryPlanVersion version, String compTypeId, String updateLevel,
        SalaryPlanElementItem postingAcct, boolean inclInBenefitsCalc, CompensationType collapseCompType, boolean allocHrsOnBaseFTE) {
        this.year = year;
        this.version = version;
        this.compTypeId = compTypeId;
        this.updateLevel = updateLevel;
        this.postingAcct = postingAcct;
        this.inclInBenefitsCalc = inclInBenefitsCalc;
        this.collapseCompType = collapseCompType;
        this.allocHrsOnBaseFTE = allocHrsOnBaseFTE;

        // This runs on every constructor path, so getBenefitsExclusions returns an empty vector
        // rather than null until the setter replaces it.
        setBenefitsExclusions(new Vector<Benefit>());
    }

    /**
     * Return equality if the CompensationType IDs are equal
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompensationType)) {
            return false;
        }

        CompensationType in = (CompensationType) o;
        // The argument's compTypeId must not be null, or this call throws NullPointerException. A
        // null ID on this object simply gives false.
        if (in.compTypeId.equals(compTypeId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compare the CompensationType IDs
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof CompensationType)) {
            // Any other type makes this one sort first, regardless of its ID.
            return -1;
        }
        CompensationType in = (CompensationType) o;
        return (compTypeId.compareTo(in.compTypeId));
    }

    /**
     * Override hashcode
     */
    @Override
    public int hashCode() {
        int result = 23;
        // The hash depends only on compTypeId, so it stays consistent with equals. A null ID
        // throws NullPointerException here.
        result = result * 37 + compTypeId.hashCode();
        return result;
    }

    /**
     * What to display in lists
     */
    @Override
    public String toString() {
        // Returns the raw ID, which can be null or untrimmed.
        return (getCompTypeId());
    }

    /**
     * Get the year
     */
    public SalaryPlanYear getYear() {
        return year;
    }

    public SalaryPlanVersion getVersion() {
        return version;
    }

    /**
     * Get the ID
     */
    public String getCompTypeId() {
        return compTypeId;
    }

    /**
     * Changing the ID changes equals and hashCode, so do it only while the object is not held in a
     * hash-based collection.
     */
    public void setCompTypeId(String compTypeId) {
        this.compTypeId = compTypeId;
    }

    public String getUpdateLevel() {
        return updateLevel;
    }

    public void setUpdateLevel(String updateLevel) {
        this.updateLevel = updateLevel;
    }

    public SalaryPlanElementItem getPostingAcct() {
        return postingAcct;
    }

    public void setPostingAcct(SalaryPlanElementItem postingAcct) {
        this.postingAcct = postingAcct;
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String XMLText) {
        return false;
    }

    public CompensationType getCollapseCompType() {
        return collapseCompType;
    }

    public void setCollapseCompType(CompensationType collapseCompType) {
        this.collapseCompType = collapseCompType;
    }

    public Vector<Benefit> getBenefitsExclusions() {
        // This returns the stored vector itself, so adding or removing exclusions through it
        // changes this object directly.
        return benefitsExclusions;
    }

    public void setBenefitsExclusions(Vector<Benefit> benefitsExclusions) {
        this.benefitsExclusions = benefitsExclusions;
    }

    public boolean isInclInBenefitsCalc() {
        return inclInBenefitsCalc;
    }

    public void setInclInBenefitsCalc(boolean inclInBenefitsCalc) {
        this.inclInBenefitsCalc = inclInBenefitsCalc;
    }
    
    public boolean isAllocHrsOnBaseFTE() {
        // Any level other than the two employee levels returns true whatever the flag holds. For
        // example, "Adjustment" with the flag false still gives true. updateLevel must not be null
        // here.
        if (!this.getUpdateLevel().equals(CompensationType.COMP_TYPE_UPD_LVL_EMP)
            && !this.getUpdateLevel().equals(CompensationType.COMP_TYPE_UPD_LVL_EMP_ONE_TIME)){
            return true;
        }
        return allocHrsOnBaseFTE;
    }

    public void setAllocHrsOnBaseFTE(boolean allocHrsOnBaseFTE) {
        this.allocHrsOnBaseFTE = allocHrsOnBaseFTE;
    }
}
