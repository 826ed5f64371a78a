package com.zalvorio.AddIns.Haldimand;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

/**
 * Parameters for creating a capital project item. Fields start as placeholders rather than null,
 * and the server skips any related item still equal to its placeholder.
 */
public class HaldimandCapitalProjectGenParams implements CapitalProjectGenParams  {
    
    /**
     * The serial version must stay the same while saved or sent instances must still be read.
     */
    private static final long serialVersionUID = 50000L;
    
    private Element projectElement = Element.placeHolderElement;
    private String projectName = "";
    /**
     * Expected to hold a level-4 cost centre node, whose parent is the division and whose
     * grandparent is the department; project item creation fails with any other level.
     */
    private TreeNodeContainer division = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    private ElementItem relatedCategory = ElementItem.getPlaceHolder();
    private ElementItem relatedProjectType = ElementItem.getPlaceHolder();
    private ElementItem relatedProjectManager = ElementItem.getPlaceHolder();
    private boolean initialized = false;
    

    /**
     * @return the projectName
     */
    public String getProjectName() {
        return projectName;
    }


    /**
     * @param projectName the projectName to set
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    /**
     * @return the initialized
     */
    public boolean isInitialized() {
        return initialized;
    }


    /**
     * @param initialized the initialized to set
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }


    /**
     * @param projectElement the projectElement to set
     */
    public void setProjectElement(Element projectElement) {
        this.projectElement = projectElement;
    }


    /**
     * @return the projectElement
     */
    public Element getProjectElement() {
        return projectElement;
    }


    /**
     * @return the division
     */
    public TreeNodeContainer getDivision() {
        return division;
    }


    /**
     * @param division the division to set
     */
    public void setDivision(TreeNodeContainer division) {
        this.division = division;
    }


    /**
     * @return the relatedCategory
     */
    public ElementItem getRelatedCategory() {
        return relatedCategory;
    }


    /**
     * @param relatedCategory the relatedCategory to set
     */
    public void setRelatedCategory(ElementItem relatedCategory) {
        this.relatedCategory = relatedCategory;
    }


    /**
     * @return the relatedProjectType
     */
    public ElementItem getRelatedProjectType() {
        return relatedProjectType;
    }


    /**
     * @param relatedProjectType the relatedProjectType to set
     */
    public void setRelatedProjectType(ElementItem relatedProjectType) {
        this.relatedProjectType = relatedProjectType;
    }


    /**
     * @return the relatedProjectManager
     */
    public ElementItem getRelatedProjectManager() {
        return relatedProjectManager;
    }


    /**
     * @param relatedProjectManager the relatedProjectManager to set
     */
    public void setRelatedProjectManager(ElementItem relatedProjectManager) {
        this.relatedProjectManager = relatedProjectManager;
    }
}
