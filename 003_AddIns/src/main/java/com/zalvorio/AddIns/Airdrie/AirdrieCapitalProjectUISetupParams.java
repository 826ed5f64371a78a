/*
 * Holds the three elements whose items fill the department, status and purpose lists of the setup
 * panel. The server loads each element's items before returning this object. Fields start as the
 * shared placeholder element, so the getters return a non-null element until a setter replaces it.
 */
package com.zalvorio.AddIns.Airdrie;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

public class AirdrieCapitalProjectUISetupParams implements CapitalProjectUISetupParams {

    private static final long serialVersionUID = 50000L;

    private Element department = Element.placeHolderElement;
    private Element projectStatus = Element.placeHolderElement;
    private Element projectPurpose = Element.placeHolderElement;

    public AirdrieCapitalProjectUISetupParams() {
    }

    public Element getDepartment() {
        return department;
    }

    public void setDepartment(Element department) {
        this.department = department;
    }

    public Element getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(Element projectStatus) {
        this.projectStatus = projectStatus;
    }

    public Element getProjectPurpose() {
        return projectPurpose;
    }

    public void setProjectPurpose(Element projectPurpose) {
        this.projectPurpose = projectPurpose;
    }

}
