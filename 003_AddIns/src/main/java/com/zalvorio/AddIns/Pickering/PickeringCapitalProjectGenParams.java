/*
 * Holds the choices for generating a capital project item: the project element, year, project name
 * and cost center node, plus an initialized flag. Each field starts from a placeholder or an empty
 * name rather than null, so getters return non-null unless a setter was given null. The server
 * reads the cost center and year from it and loads the project element's items into the element
 * held here.
 */
package com.zalvorio.AddIns.Pickering;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

public class PickeringCapitalProjectGenParams implements CapitalProjectGenParams{

    private Element projectElement = Element.placeHolderElement;
    private Year   year            = Year.placeHolderYear;
    private String projectName     = "";
    private TreeNode costCenter    = TreeNode.placeHolderTreeNode;
    /**
     * Changed only through setInitialized; nothing in this class reads it.
     */
    private boolean initialized    = false;    

    public PickeringCapitalProjectGenParams() {
    }

    public Year getYear() {
        return year;
    }

    public void setYear(Year year) {
        this.year = year;
    }

    
    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public TreeNode getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(TreeNode costCenter) {
        this.costCenter = costCenter;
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
}
