/*
 * Holds the parameters used to generate a capital project: the project element and name, business
 * unit and asset category nodes, initial and completion years, growth, useful life and project
 * driver. It is a plain serializable bean with a getter and setter for each field and no logic.
 * Every reference field starts as a placeholder rather than null, so a caller that never sets a
 * field still gets an object back.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class OakvilleCapitalProjectGenParams implements CapitalProjectGenParams {
    private static final long serialVersionUID = 50000;
    /**
     * Element.placeHolderElement is a shared instance, so an unset project element is the same
     * object across all params.
     */
    private Element projectElement = Element.placeHolderElement;
    private String projectName = "";

    /**
     * Each container wraps the shared placeholder tree node until a setter replaces it.
     */
    private TreeNodeContainer businessUnit = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    private TreeNodeContainer assetCategory = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    /**
     * The year, growth and driver items each start from ElementItem.getPlaceHolder() and keep it
     * until set.
     */
    private ElementItem initYear = ElementItem.getPlaceHolder();
    private ElementItem completeYear = ElementItem.getPlaceHolder();
    private ElementItem growth = ElementItem.getPlaceHolder();
    /**
     * Zero is the default and also what an unset useful life reads as.
     */
    private int usefulLife = 0;
    private ElementItem projectDriver = ElementItem.getPlaceHolder();

    /**
     * The flag is only stored here and starts false. It changes only through setInitialized and is
     * never derived from the other fields.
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

    /**
     * No null check is made, so passing null replaces the placeholder with null.
     */
    public void setProjectElement(Element projectElement) {
        this.projectElement = projectElement;
    }

    public TreeNodeContainer getBusinessUnit() {
        return businessUnit;
    }

    public void setBusinessUnit(TreeNodeContainer businessUnit) {
        this.businessUnit = businessUnit;
    }

    public ElementItem getInitYear() {
        return initYear;
    }

    public void setInitYear(ElementItem initYear) {
        this.initYear = initYear;
    }

    public ElementItem getCompleteYear() {
        return completeYear;
    }

    public void setcompleteYear(ElementItem completeYear) {
        this.completeYear = completeYear;
    }

    public ElementItem getGrowth() {
        return growth;
    }

    public void setGrowth(ElementItem growth) {
        this.growth = growth;
    }

    public TreeNodeContainer getAssetCategory() {
        return assetCategory;
    }

    public void setAssetCategory(TreeNodeContainer assetCategory) {
        this.assetCategory = assetCategory;
    }

    public int getUsefulLife() {
        return usefulLife;
    }

    public void setUsefulLife(int usefulLife) {
        this.usefulLife = usefulLife;
    }

    public ElementItem getProjectDriver() {
        return projectDriver;
    }

    public void setProjectDriver(ElementItem projectDriver) {
        this.projectDriver = projectDriver;
    }
}
