/*
 * Serves ROW capital project creation. getProjectSetupParameters gathers the trees and element
 * item lists for project setup, returning early when the caller already holds ROW parameters.
 * getProjectElementItem turns ROWCapitalProjectGenParams into a new project item. It picks the
 * next free number under the chosen prefix, grants access to the user and one matching role, links
 * service and department tree nodes and related items, and saves the item through the core data
 * source. Generation runs under one static lock, so requests passing through it cannot pick the
 * same number before either is saved.
 */
package com.zalvorio.AddIns.ROW;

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
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ROWCapitalProjectServer implements AddInCapitalProjectServer
{
    /**
     * Static and shared by all instances, so number generation and saving go one at a time across
     * threads in this JVM.
     */
    public static final Object lock = new Object();

    /***********************************************************************
     * Get project setup parameters
     ***********************************************************************/
    public CapitalProjectUISetupParams getProjectSetupParameters(
        Application application, DBConnection connection, Session session,
        CapitalProjectUISetupParams currentParameters) throws Exception
    {
        // ROW parameters already loaded are returned as they are, skipping every load below; null
        // or any other type starts a fresh load.
        if (currentParameters != null
            && currentParameters instanceof ROWCapitalProjectUISetupParams)
        {
            return currentParameters;
        }

        ROWCapitalProjectUISetupParams uiParams = new ROWCapitalProjectUISetupParams();
        CoreDatasource ds = application.getCoreDataSource();

        // Project Tree
        Tree tree = ds.getTree(application, connection, session.getUser(),
            new Tree("ROW Capital Projects"), false);
        // Nodes are loaded into the project tree before it is stored on the parameters.
        ds.getTreeNodes(application, connection, session.getUser(), tree, true,
            new Element(""), false, false, true, 99);
        uiParams.setTree(tree);

        // Prefix / Department Tree
        Tree departmentTree = ds.getTree(application, connection, session.getUser(),
            new Tree("Prefix_Dept."), false);
        // The Prefix_Dept. tree is loaded the same way; getProjectElementItem loads it again to
        // find the department node.
        ds.getTreeNodes(application, connection, session.getUser(), departmentTree,
            true, new Element(""), false, false, true,
            99);
        uiParams.setPrefixDeptTree(departmentTree);

        // Department
        Element department = new Element("REL-Capital Department");
        // Department, category and TCA are loaded with the same arguments; the prefix load differs
        // only in its sixth argument.
        ds.getElementItems(application, connection, department, session.getUser(),
            false, true, 4);
        uiParams.setDepartment(department);

        // Prefix
        Element prefix = new Element("Project No. Prefix");
        ds.getElementItems(application, connection, prefix, session.getUser(),
            false, false, 4);
        uiParams.setPrefix(prefix);

        // Category
        Element category = new Element("REL-Category");
        ds.getElementItems(application, connection, category, session.getUser(),
            false, true, 4);
        uiParams.setCategory(category);

        // TCA
        Element tca = new Element("REL-TCA");
        ds.getElementItems(application, connection, tca, session.getUser(), false,
            true, 4);
        uiParams.setTca(tca);

        return uiParams;
    }

    /***********************************************************************
     * Get project element item
     ***********************************************************************/
    public ElementItem getProjectElementItem(Application application,
                                             DBConnection connection, Session session,
                                             CapitalProjectGenParams genParameters) throws Exception
    {
        // The free-number search and the save both run inside the lock, so a number found free
        // here is not handed out again before this item is written.
        synchronized (lock)
        {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();

            if (genParameters != null
                && genParameters instanceof ROWCapitalProjectGenParams)
            {
                // Get Item
                ROWCapitalProjectGenParams genParams = (ROWCapitalProjectGenParams) genParameters;
                // The prefix item's id begins every generated number.
                ElementItem prefix = genParams.getPrefix();
                if (prefix == null)
                {
                    return null;
                }
                String id = prefix.getElementItem();
                // Every current item of the project element is loaded, so the free-number search
                // sees all existing ids.
                ds.getElementItems(application, connection,
                    genParams.getProjectElement(), user, false, true,
                    99);
                List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
                ElementItem ei = null;
                // Numbers run from 001 to 999, padded to three digits: with prefix AB and AB001
                // and AB002 taken, the result is AB003. When all 999 exist, the method returns
                // null.
                for (int seqNo = 1; seqNo <= 999; seqNo++)
                {
                    String seqNoString = seqNo < 10 ? "00" : seqNo < 100 ? "0" : "";
                    seqNoString += String.valueOf(seqNo);

                    ElementItem test = new ElementItem(genParams.getProjectElement(),
                        id + seqNoString);

                    if (!items.contains(test))
                    {
                        ei = test;
                        break;
                    }
                }
                if (ei == null)
                    return null;
                ei.setElementItemDescription(genParams.getProjectName());

                // Security
                int[] sc = new int[10];
                // Entries 0 and 2 get 6, and entries 1 and 3 to 8 get 7; the same array is used
                // for the user and the matching role.
                for (int i = 0; i < 9; i++)
                {
                    sc[i] = 7;
                    if (i == 0 || i == 2)
                    {
                        sc[i] = 6;
                    }
                }
                ObjectSecurity os = new ObjectSecurity(user, ei, sc);
                ei.setSecurityAccess(os);
                // The user's entry is both the item's current access and a member of its user
                // security list, and the item is flagged as having changed security.
                ei.getUserSecurity().addElement(os);
                ei.setSecurityChanged(true);

                Vector<Role> roles = ds.getRoles(application, connection);
                for (Role role : roles)
                {
                    // Only the first role whose id starts with the prefix's two characters,
                    // ignoring case, gets the same access; role ids shorter than two characters
                    // are skipped.
                    if (role.getRoleId().length() >= 2
                        && role.getRoleId().substring(0, 2).equalsIgnoreCase(
                        genParams.getPrefix().getItem()))
                    {
                        os = new ObjectSecurity(role, ei, sc);
                        // The matching role is only added to the role security list; the item's
                        // current access stays the user's.
                        ei.getRoleSecurity().addElement(os);
                        break;
                    }
                }
                // Audit fields record the user and the current time, and the item is flagged as
                // changed with its relationship info marked loaded.
                ei.setWhoLastUpdated(user);
                ei.setWhenLastUpdated(new Date());
                ei.setChanged(true);
                ei.setRelationshipInfoLoaded(true);

                // Tree Relationships
                TreeNodeContainer serviceNode = genParams.getService();
                // The service node is linked only when it is a real node at level 3.
                if (serviceNode.getTreeNode().getLevelNo() == 3
                    && !serviceNode.getTreeNode().equals(TreeNode.placeHolderTreeNode))
                {
                    ei.setTreeRelationshipsChanged(true);
                    ei.getElementTreeRelationships().add(serviceNode.getTreeNode());
                }
                // The department tree is loaded here because the parameters carry only item ids,
                // not tree nodes.
                Tree departmentTree = ds.getTree(application, connection,
                    session.getUser(), new Tree("Prefix_Dept."), false);
                ds.getTreeNodes(application, connection, session.getUser(),
                    departmentTree, true, new Element(""), false, false, true,
                    99);
                TreeNodeContainer deptNode = null;
                // Looks for a level-2 node whose id equals the department item and whose parent is
                // the level-1 node whose id equals the prefix item; the first match found is used.
                for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(departmentTree.getRoot()))
                {
                    TreeNode tn = tnc.getTreeNode();
                    if (tn != null && tn.getLevelNo() == 2
                        && tn.getNodeId().equals(genParams.getDepartment().getElementItem()))
                    {
                        TreeNodeContainer prefixTnc = tnc.getParentTreeNodeContainer();
                        tn = prefixTnc.getTreeNode();
                        if (tn != null && tn.getLevelNo() == 1
                            && tn.getNodeId().equals(
                                genParams.getPrefix().getElementItem()))
                        {
                            deptNode = tnc;
                            break;
                        }
                    }
                }
                if (deptNode != null
                    && !serviceNode.getTreeNode().equals(TreeNode.placeHolderTreeNode))
                {
                    ei.setTreeRelationshipsChanged(true);
                    ei.getElementTreeRelationships().add(deptNode.getTreeNode());
                }

                // Element Item Relationships
                ei.setElementRelationshipsChanged(true);
                // Every new project starts with approval status 02, described as Not Approved.
                ElementItem approved = new ElementItem(new Element(
                    "REL-Approval Status"), "02");
                approved.setElementItemDescription("Not Approved");
                ei.getElementItemRelationships().add(approved);
                Vector<Year> years = ds.getAllYears(application, connection, user,
                    true, true);
                // The current year among all years becomes the year of initiation and serves as
                // both its id and its description.
                Year currentYear = Year.getCurrentYear(years);
                ElementItem cyear = new ElementItem(new Element(
                    "REL-Year of Initiation"), currentYear.getYear());
                cyear.setElementItemDescription(currentYear.getYear());
                ei.getElementItemRelationships().add(cyear);
                // Prefix, department, category and TCA are linked only when they are neither null
                // nor the placeholder.
                if (genParams.getPrefix() != null
                    && !genParams.getPrefix().equals(ElementItem.getPlaceHolder()))
                    ei.getElementItemRelationships().add(genParams.getPrefix());
                if (genParams.getDepartment() != null
                    && !genParams.getDepartment().equals(ElementItem.getPlaceHolder()))
                    ei.getElementItemRelationships().add(genParams.getDepartment());
                if (genParams.getCategory() != null
                    && !genParams.getCategory().equals(ElementItem.getPlaceHolder()))
                    ei.getElementItemRelationships().add(genParams.getCategory());
                if (genParams.getTca() != null
                    && !genParams.getTca().equals(ElementItem.getPlaceHolder()))
                    ei.getElementItemRelationships().add(genParams.getTca());

                // Commit
                ds.updateElementItem(application, connection, ei, user, true);

                // Clean up
                ei.setChanged(false);
                // Once saved, the returned item has its changed and security-changed flags
                // cleared.
                ei.setSecurityChanged(false);
                return ei;
            }
            // Null or parameters of any other type produce no item.
            return null;
        }
    }

}
