/*
 * Keeps a project's list of attribute values and brings it in line with the current attribute
 * definitions. getAttributes does the syncing: it adds blank entries for new attributes, refreshes
 * the attribute reference on existing ones, drops entries whose attribute is gone and sorts the
 * rest. getGroupedAttributes builds on it to produce a display list. The changed flag is only
 * stored and read here.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProjectAttributes implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private boolean changed = false;
    private List<ProjectAttribute> projectAttributes = new ArrayList<ProjectAttribute>();

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public List<ProjectAttribute> getProjectAttributes()
    {
        return projectAttributes;
    }

    public void setProjectAttributes(List<ProjectAttribute> attributes)
    {
        this.projectAttributes = attributes;
    }

    /**
     * Changes and returns the held list itself, not a copy. Matching relies on
     * ProjectAttribute.equals comparing attributes, so the probe built for each attribute finds
     * any existing entry for it.
     */
    public List<ProjectAttribute> getAttributes(List<Attribute> attributes)
    {
        // Check to see if we have to add attributes
        for(Iterator<Attribute> i = attributes.iterator(); i.hasNext();)
        {
            Attribute attribute = i.next();
            ProjectAttribute a = new ProjectAttribute(attribute);

            // An existing entry keeps its stored values and only takes the passed attribute
            // object, so later reads use the current limits, type and group.
            int i1 = projectAttributes.indexOf(a);
            if (i1 >= 0)
                projectAttributes.get(i1).setAttribute(attribute);
            else
                projectAttributes.add(a);
        }

        // Check to see if we have deleted attributes
        List<ProjectAttribute> deletes = new ArrayList<ProjectAttribute>();
        for(Iterator<ProjectAttribute> i = projectAttributes.iterator(); i.hasNext();)
        {
            ProjectAttribute a = i.next();
            if (!attributes.contains(a.getAttribute()))
                deletes.add(a);
        }
        projectAttributes.removeAll(deletes);
        Collections.sort(projectAttributes);
        return projectAttributes;
    }

    /**
     * Loads a stored value. An entry whose attribute is not in the given list is ignored;
     * otherwise it is pointed at the list's own attribute object. An entry equal to one already
     * held is not added again.
     */
    public void addProjectAttribute(ProjectAttribute projectAttribute, List<Attribute> attributes)
    {
        int i = attributes.indexOf(projectAttribute.getAttribute());
        if (i < 0) return;
        Attribute attribute = attributes.get(i);
        projectAttribute.setAttribute(attribute);
        // related element/tree attributes without a comment are not stored
        if (((attribute.getType() == 0) || (attribute.getType() == 1)) &&
            ((projectAttribute.getComment() == null) ||
            (projectAttribute.getComment().trim().length() == 0))) return;
        if (!projectAttributes.contains(projectAttribute)) projectAttributes.add(projectAttribute);
    }

    public ProjectAttribute getProjectAttribute(Attribute attribute)
    {
        if (attribute == null) return null;

        ProjectAttribute projectAttribute;

        for(Iterator<ProjectAttribute> i = getProjectAttributes().iterator(); i.hasNext();)
        {
            projectAttribute = i.next();
            if (projectAttribute.getAttribute().equals(attribute))
                return projectAttribute;
        }
        return null;
    }

    /**
     * Returns a mixed list in which each AttributeGroup, in the given group order, is followed by
     * the project attributes in that group. For example, groups G1 and G2 with attributes only in
     * G2 give [G2, a, b]. A group with no attributes is removed again after being added.
     */
    public List getGroupedAttributes(Attributes attributes)
    {
        List<ProjectAttribute> xprojectAttributes = getAttributes(attributes.getAttributes());
        List groupedAttributes = new ArrayList();
        boolean attributeExists;

        for(Iterator<AttributeGroup> i = attributes.getAttributeGroups().iterator(); i.hasNext();)
        {
            AttributeGroup group = i.next();
            groupedAttributes.add(group);
            attributeExists = false;

            for(Iterator<ProjectAttribute> i1 = xprojectAttributes.iterator(); i1.hasNext();)
            {
                ProjectAttribute pa = i1.next();
                if (pa.getAttribute().getGroup().equals(group))
                {
                    groupedAttributes.add(pa);
                    attributeExists = true;
                }
            }

            if (!attributeExists) groupedAttributes.remove(group);
        }
        return groupedAttributes;
    }
}
