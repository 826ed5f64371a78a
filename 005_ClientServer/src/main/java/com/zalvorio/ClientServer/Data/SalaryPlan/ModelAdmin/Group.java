/*
 * Holds one group of a salary plan year and version: its ID, description, default pay cycle and
 * default standard hours, plus the compensation types and benefits assigned to it. The constructor
 * creates both lists empty, and since they have no setters, callers change them through the
 * vectors the getters return. The ID and description getters trim and cap their values. hashCode,
 * compareTo and toString go through those getters, while toStringArray reads the raw fields.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * Groups are identified by groupId; equals compares the trimmed, truncated IDs of both objects.
 */
public class Group implements Serializable, XMLConvert, Comparable, ConvertStringArray {

    private static final long serialVersionUID = 50000L;
    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    private String groupId;
    private String groupDescription;
    private PayCycle defaultPayCycle;
    private double defaultStdHrs;

    private Vector<GroupCompType> groupCompTypes;
    private Vector<Benefit> groupBenefits;

    /**
     * Create a Group with the specified attributes.
     */
    public Group(SalaryPlanYear year, SalaryPlanVersion version, String groupId, String groupDescription,
        PayCycle defaultPayCycle, double defaultStdHrs) {

        this.year = year;
        this.version = version;
        this.groupId = groupId;
        this.groupDescription = groupDescription;
        this.defaultPayCycle = defaultPayCycle;
        this.defaultStdHrs = defaultStdHrs;

        groupCompTypes = new Vector<GroupCompType>();
        groupBenefits = new Vector<Benefit>();
    }

    /**
     * Return equality if the Group IDs are equal
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Group)) {
            return false;
        }

        Group in = (Group) o;
        // Compares the getter results of both groups, so a missing ID matches "".
        return (in.getGroupId().equals(getGroupId()));
    }

    /**
     * Hash on the Group ID, consistent with equals
     */
    @Override
    public int hashCode() {
        // This uses the same normalized ID as equals, so groups that are equal always share a
        // hash. A missing ID hashes as "", which is 0.
        return getGroupId().hashCode();
    }

    /**
     * Compare the Group IDs
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof Group)) {
            return -1;
        }
        Group in = (Group) o;
        // The comparison is case-sensitive on the normalized IDs. Any non-Group argument makes
        // this group sort first.
        return (getGroupId().compareTo(in.getGroupId()));
    }

    /**
     * What to display in lists
     */
    @Override
    public String toString() {
        // The description getter returns a single space when the description is empty. For
        // example, ID "G1" with a null description gives "G1" + " " + " ", which trims to "G1".
        return (getGroupId() + " " + getGroupDescription()).trim();
    }

//Getter methods
    public SalaryPlanYear getYear() {
        return year;
    }

    public SalaryPlanVersion getVersion() {
        return version;
    }

    public String getGroupId() {
        // Unlike Benefit, a null or empty ID reads back here as "" rather than a single space.
        // Longer IDs are cut to 40 characters and then trimmed.
        if (groupId != null && groupId.length() > 0) {
            if (groupId.length() > 40) {
                return (groupId.substring(0, 40).toString().trim());
            } else {
                return (groupId.trim());
            }
        } else {
            return ("");
        }
    }

    public String getGroupDescription() {
        // A null or empty description reads back as a single space. Longer ones are cut to 256
        // characters and then trimmed.
        if (groupDescription != null && groupDescription.length() > 0) {
            if (groupDescription.length() > 256) {
                return (groupDescription.substring(0, 256).toString().trim());
            } else {
                return (groupDescription.trim());
            }
        } else {
            return (" ");
        }
    }

    public PayCycle getDefaultPayCycle() {
        return defaultPayCycle;
    }

    public double getDefaultStdHrs() {
        return defaultStdHrs;
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String XMLText) {
        return false;
    }

    public Vector<GroupCompType> getGroupCompTypes() {
        return groupCompTypes;
    }

    public Vector<Benefit> getGroupBenefits() {
        return groupBenefits;
    }

//Setter methods
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public void setDefaultPayCycle(PayCycle defaultPayCycle) {
        this.defaultPayCycle = defaultPayCycle;
    }

    public void setDefaultStdHrs(double defaultStdHrs) {
        this.defaultStdHrs = defaultStdHrs;
    }

    @Override
    public String[] toStringArray() {
        // These are the raw fields, not the getter results, so the values may be null, untrimmed
        // or longer than the getters allow.
        String[] sa = new String[2];
        sa[0] = groupId;
        sa[1] = groupDescription;
        return (sa);
    }
}
