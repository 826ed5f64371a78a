/*
 * Carries the settings of a compensation-modeling request: a base and a target compensation type,
 * a numeric factor, a group, three string filters and a list of department items. The class only
 * stores these values and never reads or checks them against each other;
 * ModelCompensationParameters wraps an instance together with an operation, year and version.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompModel implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;

    private CompensationType baseCompType;
    private CompensationType targetCompType;
    /**
     * Defaults to 0.0 until setFactor is called, and no range is enforced.
     */
    private double factor;
    private Group group;
    /**
     * These three strings start as null and are stored exactly as given, with no validation.
     */
    private String hourOrSalary;
    private String classification;
    private String status;
    /**
     * Starts as an empty list in the constructor, so getDeptItems returns null only if
     * setDeptItems was given null; the getter returns the live list, so adding to it changes this
     * object.
     */
    private List<SalaryPlanElementItem> deptItems;

    public CompModel() {
        deptItems = new ArrayList<SalaryPlanElementItem>();
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }


    public CompensationType getBaseCompType() {
        return baseCompType;
    }

    public void setBaseCompType(CompensationType baseCompType) {
        this.baseCompType = baseCompType;
    }

    public CompensationType getTargetCompType() {
        return targetCompType;
    }

    public void setTargetCompType(CompensationType targetCompType) {
        this.targetCompType = targetCompType;
    }

    public double getFactor() {
        return factor;
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getHourOrSalary() {
        return hourOrSalary;
    }

    public void setHourOrSalary(String hourOrSalary) {
        this.hourOrSalary = hourOrSalary;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<SalaryPlanElementItem> getDeptItems() {
        return deptItems;
    }

    /**
     * Swaps in the caller's list reference without copying, so later changes to that list show up
     * here.
     */
    public void setDeptItems(List<SalaryPlanElementItem> deptItems) {
        this.deptItems = deptItems;
    }
}
