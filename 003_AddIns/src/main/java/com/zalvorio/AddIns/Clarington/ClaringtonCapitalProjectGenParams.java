/*
 * Holds the inputs for generating a capital project: name, ID, department, sub-department and
 * classification items, plus an initialized flag. The three items start as placeholders. The two
 * full-ID methods join the department code, sub-department code and project ID, either directly or
 * separated by hyphens.
 */
package com.zalvorio.AddIns.Clarington;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

public class ClaringtonCapitalProjectGenParams implements CapitalProjectGenParams {

	private static final long serialVersionUID = 50000L;

	private String projectName = "";
	private String projectID = "";
	/**
	 * The full-ID methods call getElementItem on these three items, so none of them may be set to
	 * null.
	 */
	private ElementItem department = ElementItem.getPlaceHolder();
	private ElementItem subDepartment = ElementItem.getPlaceHolder();
	private ElementItem classification = ElementItem.getPlaceHolder();

	private boolean initialized = false;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public ElementItem getDepartment() {
		return department;
	}

	public void setDepartment(ElementItem department) {
		this.department = department;
	}

	public ElementItem getSubDepartment() {
		return subDepartment;
	}

	public void setSubDepartment(ElementItem subDepartment) {
		this.subDepartment = subDepartment;
	}

	public ElementItem getClassification() {
		return classification;
	}

	public void setClassification(ElementItem classification) {
		this.classification = classification;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public String getFullProjectID() {
		// For example, department "10", sub-department "20" and ID "005" give "1020005".
		return getDepartment().getElementItem() + getSubDepartment().getElementItem() + getProjectID();
	}

	public String getFullProjectIDMasked() {
		// The same example gives "10-20-005".
		return getDepartment().getElementItem() + "-" + getSubDepartment().getElementItem() + "-" + getProjectID();
	}

}
