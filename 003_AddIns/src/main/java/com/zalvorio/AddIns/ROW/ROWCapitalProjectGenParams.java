/*
 * Holds the inputs for generating one ROW capital project: the project element, a name, a service
 * tree node, department, prefix, category and TCA items, and an initialized flag. Every field
 * starts as a placeholder or an empty value, not null. ROWCapitalProjectServer compares the
 * service node and the item fields with those placeholders to decide which relationships the new
 * project gets.
 */
package com.zalvorio.AddIns.ROW;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class ROWCapitalProjectGenParams implements CapitalProjectGenParams
{
    /**
     * Fixed serialization version; serialized instances stay compatible while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 50000L;

    private Element projectElement = Element.placeHolderElement;
    private String projectName = "";
    /**
     * The service node starts wrapped around the placeholder tree node; the server links a project
     * to it only when it is a real node at level 3.
     */
    private TreeNodeContainer service = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
    /**
     * Item fields default to the placeholder item, and the server leaves placeholder values out of
     * the project's item relationships.
     */
    private ElementItem department = ElementItem.getPlaceHolder();
    private ElementItem prefix = ElementItem.getPlaceHolder();
    private ElementItem category = ElementItem.getPlaceHolder();
    private ElementItem tca = ElementItem.getPlaceHolder();

    /**
     * Starts false and changes only through setInitialized.
     */
    private boolean initialized = false;

    /**
     * The server uses this name as the generated project item's description.
     */
    public String getProjectName()
    {
        return projectName;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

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

    public TreeNodeContainer getService()
    {
        return service;
    }

    public void setService(TreeNodeContainer service)
    {
        this.service = service;
    }

    public ElementItem getDepartment()
    {
        return department;
    }

    public void setDepartment(ElementItem department)
    {
        this.department = department;
    }

    public ElementItem getPrefix()
    {
        return prefix;
    }

    public void setPrefix(ElementItem prefix)
    {
        this.prefix = prefix;
    }

    public ElementItem getCategory()
    {
        return category;
    }

    public void setCategory(ElementItem category)
    {
        this.category = category;
    }

    public ElementItem getTca()
    {
        return tca;
    }

    public void setTca(ElementItem tca)
    {
        this.tca = tca;
    }
}
