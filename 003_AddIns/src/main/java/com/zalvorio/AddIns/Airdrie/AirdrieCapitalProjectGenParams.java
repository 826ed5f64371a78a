/*
 * Carries the user's choices for generating one capital project: the project element, name,
 * contact person, and department, status and purpose items. The client panel fills it from its
 * fields, and the server reads it to number the new item, attach security and relationships, and
 * store the contact attribute. Fields start as placeholder objects or empty strings rather than
 * null. The initialized flag records that default department and status items have already been
 * chosen, so later dialogs do not choose them again.
 */
package com.zalvorio.AddIns.Airdrie;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

public class AirdrieCapitalProjectGenParams implements CapitalProjectGenParams {

    private static final long serialVersionUID = 50000L;

    /**
     * Replaced by the panel with a fresh element carrying only the project element's id; the
     * server then loads that element's items into it.
     */
    private Element projectElement = Element.placeHolderElement;

    private String projectName = "";

    private String contactPerson = "";

    /**
     * Placeholder defaults let the server detect an unset item by comparing with
     * ElementItem.getPlaceHolder() and skip linking it.
     */
    private ElementItem department = ElementItem.getPlaceHolder();
    private ElementItem projectStatus = ElementItem.getPlaceHolder();
    private ElementItem projectPurpose = ElementItem.getPlaceHolder();

    private boolean initialized = false;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public Element getProjectElement() {
        return projectElement;
    }

    public void setProjectElement(Element projectElement) {
        this.projectElement = projectElement;
    }

    public ElementItem getDepartment() {
        return department;
    }

    public void setDepartment(ElementItem department) {
        this.department = department;
    }

    public ElementItem getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(ElementItem projectStatus) {
        this.projectStatus = projectStatus;
    }

    public ElementItem getProjectPurpose() {
        return projectPurpose;
    }

    public void setProjectPurpose(ElementItem projectPurpose) {
        this.projectPurpose = projectPurpose;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

}
