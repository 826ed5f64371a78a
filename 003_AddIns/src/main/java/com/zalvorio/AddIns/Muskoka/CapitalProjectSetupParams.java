/*
 * Holds the departments element and the services tree that the project setup UI loads once and
 * then builds its combo boxes from.
 */
package com.zalvorio.AddIns.Muskoka;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class CapitalProjectSetupParams implements CapitalProjectUISetupParams
{
    /**
     * Both fields start as placeholder objects rather than null, so the getters return a value
     * before anything is set.
     */
    private Tree services = Tree.placeHolderTree;
    private Element departments = Element.placeHolderElement;

    public Tree getServices()
    {
        return services;
    }

    public void setServices(Tree services)
    {
        this.services = services;
    }

    public Element getDepartments()
    {
        return departments;
    }

    public void setDepartments(Element departments)
    {
        this.departments = departments;
    }
}
