/*
 * Pairs a compensation type with the date from which it applies inside a group. The date is
 * wrapped in a ConstantDate when it is set and unwrapped in getEffectiveDate. Equality and hashing
 * look only at the compensation type, so two entries for the same type with different dates count
 * as equal.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.io.Serializable;
import java.util.Date;

public class GroupCompType implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000L;
    private CompensationType compType;
    private ConstantDate effectiveDate;

    /**
     * Create a GroupCompType with the specified attributes.
     */
    public GroupCompType(CompensationType compType, Date effectiveDate) {

        this.compType = compType;
        // The constructor goes through the setter, so both construction and later updates wrap the
        // date in the same way.
        this.setEffectiveDate(effectiveDate);
    }

    /**
     * Equality if same compType
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupCompType)) {
            return false;
        }

        GroupCompType in = (GroupCompType) o;
        // This delegates to CompensationType.equals, so the match is on compTypeId only, with
        // case, and the effective date is ignored.
        return in.getCompType().equals(compType);
    }

    /**
     * Hashcode based on the compType
     */
    @Override
    public int hashCode() {
        int result = 23;
        // 851 is 23 × 37, so this is the same formula as in the other classes. It agrees with
        // equals because both rely only on compType, which must not be null.
        result = 851 + compType.hashCode();
        return result;
    }

    public CompensationType getCompType() {
        return compType;
    }

    /**
     * What to display in lists
     */
    @Override
    public String toString() {
        return (getCompType().getCompTypeId());
    }

    public Date getEffectiveDate() {
        return effectiveDate.getDate();
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = new ConstantDate(effectiveDate);
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String XMLText) {
        return false;
    }
}
