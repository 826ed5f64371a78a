/*
 * Creates capital project items on the server. getProjectSetupParameters gathers the choices a
 * client needs: the "Capital Projects" tree with its nodes and the items of three related
 * elements. getProjectElementItem turns the filled-in parameters into a new project item with the
 * next free id under the chosen node. It also grants security to the user and to a matching role,
 * attaches relationships and saves the item. The static lock serializes id allocation and saving,
 * so two calls in this server cannot pick the same id.
 */
package com.zalvorio.AddIns.Haldimand;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class HaldimandCapitalProjectServer implements AddInCapitalProjectServer {
    /**
     * Shared by all instances, and held from the search for a free id until the item is saved.
     */
    public static final Object lock = new Object();

    /**
     * Parameters already of the Haldimand type are returned unchanged, so the lookups run only
     * when a client has none yet.
     */
    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params) throws Exception {
        if (params != null && params instanceof HaldimandCapitalProjectUISetupParams)
            return params;
        HaldimandCapitalProjectUISetupParams uiParams = new HaldimandCapitalProjectUISetupParams();
        CoreDatasource ds = application.getCoreDataSource();
        Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Capital Projects"), false);
        ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
        uiParams.setTree(tree);
        
        Element relatedCategory = new Element("REL-Category");
        ds.getElementItems(application, connection, relatedCategory, session.getUser(), false, false, 4);
        uiParams.setRelatedCategory(relatedCategory);
        Element relatedProjectType = new Element("REL-Project Type");
        ds.getElementItems(application, connection, relatedProjectType, session.getUser(), false, false, 4);
        uiParams.setRelatedProjectType(relatedProjectType);
        
        Element relatedProjectManager = new Element("REL-Project Manager");
        ds.getElementItems(application, connection, relatedProjectManager, session.getUser(), false, false, 4);
        uiParams.setRelatedProjectManager(relatedProjectManager);

        return uiParams;
    }

    /**
     * Returns null without saving when params are not Haldimand parameters, the chosen node is not
     * at level 4 or lacks a parent and grandparent, its id is not three digits, or every sequence
     * number is taken.
     */
    public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception {
        synchronized(lock) {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            if (params == null || !(params instanceof HaldimandCapitalProjectGenParams))
                return null;
            HaldimandCapitalProjectGenParams genParams = (HaldimandCapitalProjectGenParams) params;
            
            TreeNodeContainer costCenterNode = genParams.getDivision();
            if (costCenterNode.getTreeNode().getLevelNo() != 4)
                return null;
            // The chosen node's parent and grandparent are used as division and department; the
            // department node id drives both the role match and the department relationship.
            TreeNodeContainer divisionNode = costCenterNode.getParentTreeNodeContainer();
            if (divisionNode == null)
                return null;
            TreeNodeContainer departmentNode = divisionNode.getParentTreeNodeContainer();
            if (departmentNode == null)
                return null;
            String id = costCenterNode.getTreeNode().getNodeId();
            if (id.length() != 3 || !CommonUtilities.isAllNumerics(id))
                return null;
            // Ids are the node id, a dot and a four-digit zero-padded sequence; node 123 with
            // 123.0001 and 123.0002 already present yields 123.0003. Items are reloaded first, so
            // the check sees the stored ones.
            id = id + ".";
            ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
            List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
            ElementItem ei = null;
            for (int seqNo = 1; seqNo <= 9999; seqNo++) {
                String seqNoString = (seqNo < 10) ? "000" : (seqNo < 100) ? "00" : (seqNo < 1000) ? "0" : "";
                seqNoString = seqNoString + String.valueOf(seqNo);
                ElementItem test = new ElementItem(genParams.getProjectElement(), id + seqNoString);
                if (!items.contains(test)) {
                    ei = test;
                    break;
                }
            }
            if (ei == null)
                return null;
            
            
            ei.setElementItemDescription(genParams.getProjectName());

            
            // Security levels for the new item; entries 0 and 2 get level 6, the others level 7
            int[] sc = new int[10];
            for (int i = 0; i < 9; i++) {
                sc[i] = 7;
                if (i == 0 || i == 2)
                    sc[i] = 6;
            }
            // The same levels go to the requesting user and to the first role whose id starts with
            // the department node id, ignoring case; the loop stops at that first match.
            ObjectSecurity os = new ObjectSecurity(user, ei, sc);
            ei.setSecurityAccess(os);
            ei.getUserSecurity().addElement(os);
            ei.setSecurityChanged(true);
            
            Vector<Role> roles = ds.getRoles(application, connection);
            for (Role role: roles) {
                if (role.getRoleId().length() >= 2 && role.getRoleId().substring(0, 2).equalsIgnoreCase(departmentNode.getTreeNode().getNodeId())) {
                    os = new ObjectSecurity(role, ei, sc);
                    ei.getRoleSecurity().addElement(os);
                    break;
                }
            }
            
            
            // Audit fields and change flags mark the item and its relationships for
            // updateElementItem to store.
            ei.setWhoLastUpdated(user);
            ei.setWhenLastUpdated(new Date());
            ei.setChanged(true);
            ei.setRelationshipInfoLoaded(true);
            // The chosen node is linked as a tree relationship unless it is the placeholder.
            if (!genParams.getDivision().getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
                ei.setTreeRelationshipsChanged(true);
                ei.getElementTreeRelationships().add(genParams.getDivision().getTreeNode());
            }
            ei.setElementRelationshipsChanged(true);
            // Every new project is related to the "REL-Project Approval" item "02", described as
            // "Not Approved".
            ElementItem approved = new ElementItem(new Element("REL-Project Approval"), "02");
            approved.setElementItemDescription("Not Approved");
            ei.getElementItemRelationships().add(approved);
            Element deptElement = new Element("REL-Capital Department");
            ds.getElementItems(application, connection, deptElement, user, false, true, 99);
            // The department relationship uses a stripped clone of the stored item matching the
            // department node id when one is found, and otherwise a new item with that id on a
            // stripped copy of the element.
            ElementItem deptElementItem = new ElementItem(deptElement.cloneStripped(), departmentNode.getTreeNode().getNodeId());
            int i = deptElement.getAllElementItems().indexOf(deptElementItem);
            if (i >= 0)
                deptElementItem = deptElement.getAllElementItems().get(i).cloneStripped();
            ei.getElementItemRelationships().add(deptElementItem);
            // Optional relationships are added only when set to something other than null or the
            // placeholder.
            if (genParams.getRelatedCategory() != null && !genParams.getRelatedCategory().equals(ElementItem.getPlaceHolder()))
                ei.getElementItemRelationships().add(genParams.getRelatedCategory());
            if (genParams.getRelatedProjectType() != null && !genParams.getRelatedProjectType().equals(ElementItem.getPlaceHolder()))
                ei.getElementItemRelationships().add(genParams.getRelatedProjectType());
            if (genParams.getRelatedProjectManager() != null && !genParams.getRelatedProjectManager().equals(ElementItem.getPlaceHolder()))
                ei.getElementItemRelationships().add(genParams.getRelatedProjectManager());
            
            ds.updateElementItem(application, connection, ei, user, true);
            // Clearing the change flags after the save leaves the returned item marked as already
            // stored.
            ei.setChanged(false);
            ei.setSecurityChanged(false);
            
            return ei;
            
        }
    }
}
