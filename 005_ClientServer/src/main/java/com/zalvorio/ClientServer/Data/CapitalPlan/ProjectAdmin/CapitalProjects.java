/*
 * Wraps an Element and returns the items that are CapitalProject instances as typed lists, along
 * with a changed flag. The two list methods differ only in which item collection of the element
 * they scan.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CapitalProjects implements Serializable
{
    private static final long serialVersionUID = (long)50000;

    private Element element;
    private boolean changed;

    public CapitalProjects()
    {
        // Starts as the shared placeholder element rather than null, so the list methods can run
        // before setElement.
        this.element = Element.placeHolderElement;
        this.changed = false;
    }
    public boolean isChanged()
    {
        return this.changed;
    }
    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }
    public Element getElement()
    {
        return this.element;
    }

    public void setElement(Element element)
    {
        this.element = element;
    }

    public List<CapitalProject> getAllProjects()
    {
        // A new list is built on each call from getAllElementItems, skipping items that are not
        // CapitalProject; adding or removing entries does not change the element's own collection.
        List<CapitalProject> capitalProjects = new ArrayList<>();
        for (ElementItem itm : this.element.getAllElementItems())
            if (itm instanceof CapitalProject)
                capitalProjects.add((CapitalProject) itm);
        return capitalProjects;
    }

    public List<CapitalProject> getViewableProjects()
    {
        // Scans getElementItems instead of getAllElementItems, so its result can differ from
        // getAllProjects depending on what each element method returns.
        List<CapitalProject> capitalProjects = new ArrayList<>();
        for (ElementItem itm : this.element.getElementItems())
            if (itm instanceof CapitalProject)
                capitalProjects.add((CapitalProject) itm);
        return capitalProjects;
    }
}
