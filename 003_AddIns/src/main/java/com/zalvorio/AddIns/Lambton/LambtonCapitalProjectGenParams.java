/*
 * Holds the user's choices for a new capital project as plain fields with getters and setters,
 * which the server's creation method reads. Each reference field starts as a placeholder rather
 * than null. The server adds a relationship for a field only when it differs from its placeholder.
 * The project number given here becomes the new item's id unchanged. The service level node must
 * sit at level 3, or creation is refused.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class LambtonCapitalProjectGenParams implements CapitalProjectGenParams
{
    private static final long serialVersionUID = 50000L;
    /**
     * Element under which the project item is created; the server loads its existing items to
     * check that the number is free.
     */
    private Element projectElement = Element.placeHolderElement;
    private String projectNo = "";
    private String projectName = "";
    /**
     * Tree node linked to the project. It starts as a container of the placeholder node, which the
     * server skips when it adds tree relationships.
     */
    private TreeNodeContainer serviceLevel = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    /**
     * Each of these five optional items is linked to the new project only when it is neither null
     * nor the placeholder.
     */
    private ElementItem projectType = ElementItem.getPlaceHolder();
    private ElementItem projectRef = ElementItem.getPlaceHolder();
    private ElementItem department = ElementItem.getPlaceHolder();
    private ElementItem expenseObject = ElementItem.getPlaceHolder();
    private ElementItem gldepartment = ElementItem.getPlaceHolder();

    /**
     * Not consulted when the project item is created; it is only set and read through its
     * accessors.
     */
    private boolean initialized = false;

    public LambtonCapitalProjectGenParams()
    {
    }

    public String getProjectName()
    {
        return projectName;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    /**
     * @return the initialized
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * @param initialized the initialized to set
     */
    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    public Element getProjectElement()
    {
        return projectElement;
    }

    public void setProjectElement(Element projectElement)
    {
        this.projectElement = projectElement;
    }

    public TreeNodeContainer getServiceLevel()
    {
        return serviceLevel;
    }

    public void setServiceLevel(TreeNodeContainer serviceLevel)
    {
        this.serviceLevel = serviceLevel;
    }

    public ElementItem getProjectType() {
        return projectType;
    }

    public void setProjectType(ElementItem projectType) {
        this.projectType = projectType;
    }

    public ElementItem getProjectRef() {
        return projectRef;
    }

    public void setProjectRef(ElementItem projectRef) {
        this.projectRef = projectRef;
    }

    public ElementItem getDepartment() {
        return department;
    }

    public void setDepartment(ElementItem department) {
        this.department = department;
    }

    public String getProjectNo()
    {
        return projectNo;
    }

    public void setProjectNo(String projectNo)
    {
        this.projectNo = projectNo;
    }

    public ElementItem getExpenseObject() {
        return expenseObject;
    }

    public void setExpenseObject(ElementItem expenseObject) {
        this.expenseObject = expenseObject;
    }

    public ElementItem getGldepartment() {
        return gldepartment;
    }

    public void setGldepartment(ElementItem gldepartment) {
        this.gldepartment = gldepartment;
    }
}
