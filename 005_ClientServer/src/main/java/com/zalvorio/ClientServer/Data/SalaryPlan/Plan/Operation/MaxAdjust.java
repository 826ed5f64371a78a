/*
 * Holds the settings of an adjustment request: a source year and version, a numeric factor, a
 * group, three string filters and a list of department items. Its fields match those of CompModel,
 * except that a source year and version stand where CompModel has its two compensation types.
 * Values are stored as given with no checks, and MaxAdjustParameters wraps an instance together
 * with an operation, year and version.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaxAdjust implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;

    /**
     * Source version and year start as null until their setters are called.
     */
    private SalaryPlanVersion sourceVersion;
    private SalaryPlanYear sourceYear;
    /**
     * Defaults to 0.0, and no range is enforced.
     */
    private double factor;
    private Group group;
    /**
     * These three strings start as null and are stored as given, with no validation.
     */
    private String hourOrSalary;
    private String classification;
    private String status;
    /**
     * Created empty in the constructor; getDeptItems hands out this live list and setDeptItems
     * swaps the reference without copying, so changes made through either path appear in this
     * object.
     */
    private List<SalaryPlanElementItem> deptItems;
    
    public MaxAdjust() {
        deptItems = new ArrayList<SalaryPlanElementItem>();
    }
    
    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }
    
    public SalaryPlanVersion getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(SalaryPlanVersion sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public SalaryPlanYear getSourceYear() {
        return sourceYear;
    }

    public void setSourceYear(SalaryPlanYear sourceYear) {
        this.sourceYear = sourceYear;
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

    public void setDeptItems(List<SalaryPlanElementItem> deptItems) {
        this.deptItems = deptItems;
    }
}
