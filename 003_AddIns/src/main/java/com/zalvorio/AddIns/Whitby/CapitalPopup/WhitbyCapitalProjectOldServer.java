/*
 * Server add-in that generates capital projects in two steps. getProjectSetupParameters builds
 * popup descriptors for a fixed, ordered list of attribute ids, loading each related tree or
 * element and setting defaults, widths and filters. getProjectElementItem takes the filled-in
 * WhitbyCapitalProjectGenParams and builds a project code from department, start year and
 * sub-asset plus a two-digit sequence. It then saves the new element item with security and
 * relationships and, when there are descriptors or a template, a capital project carrying date and
 * text attributes. The whole generation runs under the shared static lock.
 */
package com.zalvorio.AddIns.Whitby.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class WhitbyCapitalProjectOldServer implements AddInCapitalProjectServer
{
    /**
     * Held for the entire generation, from reading existing project codes to saving the new one,
     * so concurrent calls in this server cannot pick the same next sequence number.
     */
    public static final Object lock = new Object();
    @Override
    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection dbc, Session session, CapitalProjectUISetupParams params) throws Exception
    {
        // An object already of the Whitby type is returned unchanged, so a popup that is already
        // open keeps its state and its data is not reloaded.
        if (params != null && (params instanceof WhitbyCapitalProjectUISetupParams))
        {
            //Already in progress object
            return params;
        }

        WhitbyCapitalProjectUISetupParams uiParams = new WhitbyCapitalProjectUISetupParams();

        CoreDatasource ds = application.getCoreDataSource();
        CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();

        // Loaded once so that related elements below can be replaced by the matching instances
        // from this list.
        List<Element> elements = ds.getElementList(application, dbc, session.getUser(), 99, null);

        ModelDataSet mds = cpds.getModelDataSet(application, dbc, session, Locale.US, false, false);
        Attributes attributes = mds.getAttributes();

        // The array order fixes the order in which descriptors are added to the popup.
        String[] atts = new String[] { "03", "02", "06", "05", "16", "04", "11", "09", "07", "13", "15" };

        for (String attid : atts)
        {
            Attribute attribute = null;
            for (Attribute a : attributes.getAttributes())
            {
                if (a.getId().equals(attid))
                {
                    attribute = a;
                    break;
                }
            }

            // If any id is not found, the method returns at once with only the descriptors built
            // so far, and the later ids are dropped.
            if (attribute == null)
            {
                return uiParams;
            }

            CapitalPopupDescriptor descr = new CapitalPopupDescriptor(attribute);

            // Added before it is configured; the settings below change the same descriptor object.
            uiParams.addDescriptor(descr);
            // tree attribute
            if (attribute.getType() == 1)
            {
                // The stripped clone is reloaded from the datasource and then filled with its
                // nodes before being attached.
                Tree tree = attribute.getRelatedTree().cloneStripped();

                tree = ds.getTree(application, dbc, session.getUser(), tree, false);

                ds.getTreeNodes(application, dbc, session.getUser(), tree, true, new Element(""), false, false, true, 99);

                descr.setTree(tree);
            }

            // element attribute
            if (attribute.getType() == 0)
            {
                Element element = attribute.getRelatedElement().cloneStripped();

                // indexOf relies on element equality; when no match is found, the stripped clone
                // is used as is.
                int i = elements.indexOf(element);
                if (i >= 0)
                {
                    element = elements.get(i);
                }

                ds.getElementItems(application, dbc, element, session.getUser(), false, false, -1);

                descr.setElement(element);

                descr.setShowElementItemIds(attribute.isShowElementItemId() || attribute.isDepartment());

				// Disabled or archived items are collected first and removed afterwards, so the
				// list is not changed while it is being iterated.
				List<ElementItem> disabled = new ArrayList<ElementItem>();
				for (ElementItem item : element.getElementItems())
				{
					if (item.isDisabled() || item.isArchived())
					{
						disabled.add(item);
					}
				}
				element.getElementItems().removeAll(disabled);

                //#13 set by default to capgen
                if (attid.equals("13"))
                {
                	// Iterates a copy so removals from the live list do not disturb the loop,
                	// leaving only codes that start with "CAP".
                	for (ElementItem phase : new ArrayList<ElementItem>(element.getElementItems()))
                	{
                		if (!phase.getElementItem().startsWith("CAP"))
                		{
                			element.getElementItems().remove(phase);
                		}
                	}
                    // The default is set only if "CAPGEN" survived the "CAP" filter; it is found
                    // by equality with a freshly built item.
                    int x = element.getElementItems().indexOf(new ElementItem(element, "CAPGEN"));
                    if (x >= 0)
                    {
                        descr.setDefaultSelectedItem(element.getElementItems().get(x));
                    }
                }

                //#4 and 11 set by default to current year 
                if (attid.equals("04") || attid.equals("11"))
                {
                    Year cy = ds.getCurrentYear(application, dbc, session.getUser());
                    // The default is built from the current year value rather than taken from the
                    // loaded list.
                    descr.setDefaultSelectedItem(new ElementItem(attribute.getRelatedElement(), cy.getYear()));
                }

                //#7 has wider text
                if (attid.equals("07"))
                {
                    descr.setWidth(80);
                    descr.setDefaultSelectedItem(new ElementItem(attribute.getRelatedElement(), "02"));
                }

                //#2 has break after
                if (attid.equals("02"))
                {
                    descr.setBreakAfter(true);
                }
                
                // #15 keeps only PA, PM and PG projects as possible parents
                if (attid.equals("15"))
                {
                	for (ElementItem project : new ArrayList<ElementItem>(element.getElementItems()))
                	{
                		// Keeps a code only if it is longer than two characters and the text from
                		// index 2 starts with PA, PM or PG: "XXPA10" is kept, "XXQR10" and "XX"
                		// are removed.
                		if (project.getElementItem().length() <= 2 || 
                			!(project.getElementItem().substring(2).startsWith("PA") || project.getElementItem().substring(2).startsWith("PM") || project.getElementItem().substring(2).startsWith("PG")))
                		{
                			element.getElementItems().remove(project);
                		}
                	}
                	// A blank-code item is inserted at position 0 and made the default, so "<No
                	// parent>" is the first and preselected entry.
                	ElementItem noparent = new ElementItem(element, "");
                	noparent.setElementItemDescription("<No parent>");
                    element.getElementItems().insertElementAt(noparent, 0);
                    descr.setDefaultSelectedItem(noparent);
                    descr.setShowElementItemIds(true);
                    descr.setWidth(400);
                }
            }
        }

        return uiParams;
    }

    @Override
    public ElementItem getProjectElementItem(Application application, DBConnection dbc, Session session, CapitalProjectGenParams params) throws Exception
    {
        synchronized (lock)
        {
            CoreDatasource ds = application.getCoreDataSource();

            User user = session.getUser(); //active user

            // Parameters of any other type produce null and leave all data untouched.
            if (params == null || !(params instanceof WhitbyCapitalProjectGenParams))
            {
                return null;
            }

            WhitbyCapitalProjectGenParams genParams = (WhitbyCapitalProjectGenParams) params;

            // the department is the parent of the selected division
            TreeNodeContainer division	= genParams.getTreeNodes().get(new Tree("Capital Jobs"));
            if (division == null)
            {
            	return null;
            }

            // The parent of the node chosen in "Capital Jobs" is taken as the department node; a
            // top-level node has no parent and ends generation.
            TreeNodeContainer departmentNode = division.getParentTreeNodeContainer();
            if (departmentNode == null)
            {
            	return null;
            }
            TreeNode departmentTreeNode = departmentNode.getTreeNode();
            
            String departmentId = departmentTreeNode.getNodeId();
            
            // Only a department id exactly two characters long after trimming can be used in a
            // project code.
            if (departmentId.trim().length() != 2)
            {
            	return null;
            }

            Element element = new Element("REL-Capital Department");
            ds.getElementItems(application, dbc, element, session.getUser(), false, true, 4);
            ElementItem department = null;
            
            // No break, so if several items match, the last one wins.
            for (ElementItem item : element.getAllElementItems())
            {
            	if (item.getElementItem().equals(departmentId))
            	{
            		department = item;
            	}
            }
            if (department == null)
            {
            	return null;
            }
            
            
        	ElementItem startYear = genParams.getElementItems().get(new Element("REL-Project Start Year"));
        	// The start year must have four characters, because only its last two are used in the
        	// prefix.
        	if (startYear == null || startYear.getElementItem().length() != 4)
        	{
        		return null;
        	}
        	
        	ElementItem subAsset = genParams.getElementItems().get(new Element("REL-Sub-Asset"));
        	if (subAsset == null || subAsset.getElementItem().length() != 2)
        	{
        		return null;
        	}
            
        	// For example, department "ED", a start year ending in "30" and sub-asset "07" give
        	// the prefix "ED3007".
        	String prefix = department.getElementItem() + startYear.getElementItem().substring(2) + subAsset.getElementItem();

        	// Reloads the project element so the sequence search sees the codes saved up to now.
        	ds.getElementItems(application, dbc, genParams.getProjectElement(), user, false, true, 99);

        	// find the highest sequence number already used for this prefix
        	List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
        	int seqNo;
        	// Counts down from 99 and stops at the first code that exists, so seqNo ends as the
        	// highest used suffix, or -1 if none is used.
        	for (seqNo = 99; seqNo >= 0; seqNo--)
        	{
        		String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 2);
        		
        		ElementItem test = new ElementItem(genParams.getProjectElement(), prefix + seqNoString);

        		if (items.contains(test))
        		{
        			break;
        		}
        	}

        	// A used suffix of 99 leaves no two-digit number free, so nothing is created.
        	if (seqNo >= 99)
        	{
        		return null;
        	}

        	// With no existing code, -1 becomes 0 and then 1, so the first project ends in "01";
        	// if "05" is the highest used, the next is "06".
        	if (seqNo < 0)
        	{
        		seqNo = 0;
        	}

        	seqNo++;

        	// save the project to the Element
        	ElementItem ei = new ElementItem(genParams.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(seqNo), "0", 2));

        	ei.setElementItemDescription(genParams.getProjectName());

        	// Gives the creating user unlimited access, and the changed flag makes the update
        	// store it.
        	ei.setSecurityUnlimited(user);
        	ei.setSecurityChanged(true);

        	// now for the role(s)
        	Vector<Role> roles = ds.getRoles(application, dbc);
        	for (Role role : roles)
        	{
        		// The first 2 characters of the role should match the department
        		// Do not use every role
        		if (role.getRoleId().length() >= 2 && role.getRoleId().substring(0, 2).equalsIgnoreCase(department.getElementItem()))
        		{
        			// create a new ObjectSecurity
        			ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());

        			// and add it to the new ElementItem as a role too
        			ei.getRoleSecurity().addElement(os);
        			break;
        		}
        	}

        	ei.setWhoLastUpdated(user);
        	ei.setWhenLastUpdated(new Date());
        	ei.setChanged(true);
        	// These flags make updateElementItem save the relationships added below as well as the
        	// item itself.
        	ei.setTreeRelationshipsChanged(true);
        	ei.setElementRelationshipsChanged(true);

        	// save the tree relationships
        	for (TreeNodeContainer tnc : genParams.getTreeNodes().values())
        	{
        		ei.getElementTreeRelationships().add(tnc.getTreeNode());
        	}

        	// save the element item relationships; a blank item of the project element refers to the new project
        	for (ElementItem item : genParams.getElementItems().values())
        	{
        		if (!item.getElement().equals(ei.getElement()) || (item.getElement().equals(ei.getElement()) && item.getElementItem().trim().length() > 0))
        		{
        			ei.getElementItemRelationships().add(item);
        		}
        		else
        		{
        			ei.getElementItemRelationships().add(ei);
        		}
        	}
        	
        	// The department and the fixed "Approved" item "01" are always added, whatever was
        	// chosen.
        	ei.getElementItemRelationships().add(department);

        	// mark the project as approved
        	ElementItem approved = new ElementItem(new Element("REL-Project Approval"), "01");
        	approved.setElementItemDescription("Approved");
        	ei.getElementItemRelationships().add(approved);

        	// The element item is saved first; the capital project built below wraps this same
        	// item.
        	ds.updateElementItem(application, dbc, ei, user, true);

        	String templateId = null;
        	
        	// May be null; the template loop then stops on its first pass and no template is set.
        	TreeNodeContainer function = genParams.getTreeNodes().get(new Tree("Capital Project Types by Function"));
        	
        	Element functionTemplate = new Element("Function-Temp");
        	ds.getElementItems(application, dbc, functionTemplate, session.getUser(), false, true, 4);    
        	
        	for (ElementItem ft : functionTemplate.getAllElementItems())
        	{
        		if (function == null)
        		{
        			break;
        		}
        		// The first template code that starts with the function node id is used, with that
        		// id removed and the rest trimmed; for example, node "F1" and code "F1 T3" give
        		// "T3".
        		if (ft.getElementItem().startsWith(function.getTreeNode().getNodeId()))
        		{
            		templateId = ft.getElementItem().replace(function.getTreeNode().getNodeId(), "").trim();
            		break;
        		}
        	}

        	CapitalProject cp = new CapitalProject(ei);
        	ProjectAttribute pa;
        	List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
        	// The empty list is attached first; the attributes added to it in the loop are the
        	// ones the capital project carries.
        	cp.getCapitalProjectInfo().getProjectAttributes().setProjectAttributes(attributes);
        	if (templateId != null)
        	{
        		cp.getCapitalProjectInfo().setDescriptionTemplate(templateId);
        	}
        	
        	//save capital project information
        	for (CapitalPopupDescriptor popd : genParams.getDescriptors())
        	{	
        		// Only date (3) and text (4) attributes are stored here; descriptors of any other
        		// type add nothing.
        		switch (popd.getAttribute().getType())
        		{
        		case 3: // date attribute
        			pa = new ProjectAttribute(popd.getAttribute());
        			pa.setDate(popd.getSelectedDate());
        			attributes.add(pa);
			        cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
        			break;
        		case 4: // text attribute
        			ProjectAttribute pat = new ProjectAttribute(popd.getAttribute());
        			pat.setText(popd.getSelectedString());
        			attributes.add(pat);
        			cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
        			break;
        		default:
        			break;
        		}
        	}
        	
        	//if no additional values, do nothing
        	if (genParams.getDescriptors().isEmpty() && templateId == null)
        	{
        		ei.setChanged(false);
        		ei.setSecurityChanged(false);
        		return ei;
        	}
        	
        	//save the capital project with information
        	ModelDataSet modelDataSet = new ModelDataSet();
        	modelDataSet.getCapitalProjects().setChanged(true);
        	Element	eelement = modelDataSet.getCapitalProjects().getElement();
        	modelDataSet.getCapitalProjects().setElement(element);
        	element.getElementItems().clear();
        	element.getElementItems().add(cp);
        	CapitalPlanDatasource prd = application.getCapitalPlanDataSource();
        	prd.updateModelDataSet(application, dbc, session, Locale.getDefault(), modelDataSet);
    		modelDataSet.getCapitalProjects().setChanged(false);
    		modelDataSet.getCapitalProjects().setElement(eelement);
        	// The capital project is returned in place of the plain item, with its change flags
        	// cleared after saving.
        	ei = cp;

        	ei.setChanged(false);
        	ei.setSecurityChanged(false);

        	return ei;
        }
    }
}
