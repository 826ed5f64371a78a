/*
 * Describes a copy of plan data into a destination year and version, with one flag for taking
 * every department, one for replacing the model, and an explicit department list. It only stores
 * values, and the list has no setter, so callers fill the single list created in the constructor.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CopyYearVersionData implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;

    private SalaryPlanYear toYear;
    private SalaryPlanVersion toVersion;
    /**
     * Both flags default to false, and they are stored independently; nothing here makes
     * selectAllDepartments clear or override deptItems.
     */
    private boolean selectAllDepartments;
    private boolean replaceModel;
    private List<SalaryPlanElementItem> deptItems;
    
    public CopyYearVersionData() {
        deptItems = new ArrayList<SalaryPlanElementItem>();
    }
    
    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }
    
    public SalaryPlanYear getToYear() {
        return toYear;
    }

    public void setToYear(SalaryPlanYear toYear) {
        this.toYear = toYear;
    }

    public SalaryPlanVersion getToVersion() {
        return toVersion;
    }

    public void setToVersion(SalaryPlanVersion toVersion) {
        this.toVersion = toVersion;
    }

    public boolean isSelectAllDepartments() {
        return selectAllDepartments;
    }

    public void setSelectAllDepartments(boolean selectAllDepartments) {
        this.selectAllDepartments = selectAllDepartments;
    }

    public boolean isReplaceModel() {
        return replaceModel;
    }

    public void setReplaceModel(boolean replaceModel) {
        this.replaceModel = replaceModel;
    }

    /**
     * Returns the live list built in the constructor; because there is no setter, adding to or
     * removing from this list is the only way to change the departments carried.
     */
    public List<SalaryPlanElementItem> getDeptItems() {
        return deptItems;
    }
}
