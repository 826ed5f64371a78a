/*
 * Carries the choices from the capital project setup dialog (project element, name, division tree
 * node, department and year-of-initiation items): DrumhellerCapitalProjectUI fills it, and
 * DrumhellerCapitalProjectServer.getProjectElementItem reads it. Every field starts at a
 * placeholder rather than null, so the server can compare the division, department and year
 * against the placeholders and skip the ones left unset.
 */
package com.zalvorio.AddIns.Drumheller;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class DrumhellerCapitalProjectGenParams implements CapitalProjectGenParams {
    private static final long serialVersionUID = 50000L;
    private Element projectElement = Element.placeHolderElement;
    private String projectName = "";
    private TreeNodeContainer division = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    private ElementItem department = ElementItem.getPlaceHolder();
    private ElementItem initYear = ElementItem.getPlaceHolder();
    
    /**
     * Set once the UI has copied the first department and year into this object. The UI keeps a
     * single static instance, so the flag stays true across later dialogs and those defaults are
     * not applied again.
     */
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

    
    public TreeNodeContainer getDivision() {
        return division;
    }

    public void setDivision(TreeNodeContainer division) {
        this.division = division;
    }

    public ElementItem getDepartment() {
        return department;
    }

    public void setDepartment(ElementItem department) {
        this.department = department;
    }

    public ElementItem getInitYear() {
        return initYear;
    }

    public void setInitYear(ElementItem initYear) {
        this.initYear = initYear;
    }
}
