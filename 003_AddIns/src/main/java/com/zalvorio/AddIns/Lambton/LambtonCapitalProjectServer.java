/*
 * Serves a capital project request in two calls: getProjectSetupParameters builds the lists the
 * popup offers, and getProjectElementItem creates the project item from the user's choices. Setup
 * loads the Capital Projects tree and five elements with their items, keeping only expense objects
 * whose id starts with 4. Creation takes the chosen project number unchanged. It refuses the
 * number when it is already taken or when the service node is not at level 3. Otherwise it sets
 * user security, audit fields and relationships, and saves the item under a class-wide lock.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>set up ElementItem security
 * <p>create elementItem
 * <p> set whoLastUpdated
 * <p> set whenLastUpdated 
 * <p> create relationship to the service level tree node
 * <p> create relationships to status, project type, project ref,
 * department, expense object and gl department
 */
public class LambtonCapitalProjectServer implements AddInCapitalProjectServer {

    /**
     * Static, so every instance of this class serializes project creation on the same monitor.
     */
    public static final Object lock = new Object();

    @Override
    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams caParamIn) throws Exception {
        // Parameters already of this type are returned unchanged, so the setup is built only when
        // none exists yet.
        if (caParamIn != null && caParamIn instanceof LambtonCapitalProjectUISetupParams) {
            return caParamIn;
        }

        LambtonCapitalProjectUISetupParams caParams = new LambtonCapitalProjectUISetupParams();

        // Tree Capital Projects
        CoreDatasource ds = application.getCoreDataSource();
        Tree t = ds.getTree(application, connection, session.getUser(), new Tree("Capital Projects"), false);
        // Loads the tree's nodes into t before it is handed to the parameters.
        ds.getTreeNodes(application, connection, session.getUser(), t, true, new Element(""), false, false, true, 99);
        caParams.setTree(t);

        // Set Up the Project Type
        Element projectType = new Element("REL-Capital Project Type");
        projectType = ds.getElement(application, connection, session.getUser(), projectType);
        // Each element is fetched, then filled with its items, before it is stored in the
        // parameters.
        ds.getElementItems(application, connection, projectType, session.getUser(), false, false, 4);
        caParams.setProjectType(projectType);

        // Set Up the Project Ref
        Element projectRef = new Element("REL-Capital Project Ref.");
        projectRef = ds.getElement(application, connection, session.getUser(), projectRef);
        ds.getElementItems(application, connection, projectRef, session.getUser(), false, false, 4);
        caParams.setProjectRef(projectRef);

        // Set Up the Department Element
        Element department = new Element("Capital Department");
        department = ds.getElement(application, connection, session.getUser(), department);
        ds.getElementItems(application, connection, department, session.getUser(), false, false, 4);
        caParams.setDepartment(department);

        // Set Up the Expense Object Element
        Element expenseObject = new Element("Object");
        expenseObject = ds.getElement(application, connection, session.getUser(), expenseObject);
        ds.getElementItems(application, connection, expenseObject, session.getUser(), false, false, 4);
        caParams.setExpenseObject(expenseObject);

        Element gldepartment = new Element("Department");
        gldepartment = ds.getElement(application, connection, session.getUser(), gldepartment);
        ds.getElementItems(application, connection, gldepartment, session.getUser(), false, false, 4);
        caParams.setGldepartment(gldepartment);

        // keep only expense objects starting with "4"
        List<ElementItem> deletes = new ArrayList<ElementItem>();
        // Items to drop are collected first and removed after the loop, since removing them inside
        // the for-each would break the iteration.
        for (ElementItem ei : expenseObject.getElementItems()) {
            if (!ei.getElementItem().substring(0, 1).equals("4")) {
                deletes.add(ei);
            }
        }
        expenseObject.getElementItems().removeAll(deletes);

        return caParams;
    }
    
  

    public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception {
        synchronized (lock) {

            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            // Any other parameter type yields null, and nothing is created.
            if (params == null || !(params instanceof LambtonCapitalProjectGenParams)) {
                return null;
            }
            LambtonCapitalProjectGenParams genParams = (LambtonCapitalProjectGenParams) params;


            TreeNodeContainer serviceNode = genParams.getServiceLevel();

            // Only a service node at level 3 is accepted; anything else returns null before any
            // lookup.
            if (serviceNode.getTreeNode().getLevelNo() != 3) {
                return null;
            }

            // Loads the project element's items so the next check can test whether the chosen
            // number is taken.
            ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
            List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
            // The chosen project number is used as the item id unchanged; no free number is
            // searched for here.
            ElementItem newroot = new ElementItem(genParams.getProjectElement(), genParams.getProjectNo());
            // project number already exists
            if (items.contains(newroot)) {
                return null;
            }


            newroot.setElementItemDescription(genParams.getProjectName());

            // The loop fills entries 0 to 8: entries 0 and 2 get 6 and the others get 7, while
            // entry 9 keeps Java's default 0.
            int sc[] = new int[10];
            for (int i = 0; i < 9; i++) {
                sc[i] = 7;
                if (i == 0 || i == 2) {
                    sc[i] = 6;
                }
            }
            // The creating user gets these levels both as the item's access and as a user security
            // entry.
            ObjectSecurity os = new ObjectSecurity(user, newroot, sc);
            newroot.setSecurityAccess(os);
            newroot.getUserSecurity().addElement(os);
            newroot.setSecurityChanged(true);

            newroot.setWhoLastUpdated(user);
            newroot.setWhenLastUpdated(new Date());
            newroot.setChanged(true);
            newroot.setRelationshipInfoLoaded(true);

            // The tree link is added only for a real node, not the placeholder.
            if (!serviceNode.getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
                newroot.setTreeRelationshipsChanged(true);
                newroot.getElementTreeRelationships().add(serviceNode.getTreeNode());
            }


            newroot.setElementRelationshipsChanged(true);
            // Every new project starts linked to status item 02, described as Not Approved.
            ElementItem approved = new ElementItem(new Element("REL-Capital Project Status"), "02");
            approved.setElementItemDescription("Not Approved");
            newroot.getElementItemRelationships().add(approved);

            // Each optional choice is linked only when it is set to something other than the
            // placeholder; null also skips it.
            if (genParams.getProjectType() != null && !genParams.getProjectType().equals(ElementItem.getPlaceHolder())) {
                newroot.getElementItemRelationships().add(genParams.getProjectType());
            }
            if (genParams.getProjectRef() != null && !genParams.getProjectRef().equals(ElementItem.getPlaceHolder())) {
                newroot.getElementItemRelationships().add(genParams.getProjectRef());
            }
            if (genParams.getDepartment() != null && !genParams.getDepartment().equals(ElementItem.getPlaceHolder())) {
                newroot.getElementItemRelationships().add(genParams.getDepartment());
            }
            if (genParams.getExpenseObject() != null && !genParams.getExpenseObject().equals(ElementItem.getPlaceHolder())) {
                newroot.getElementItemRelationships().add(genParams.getExpenseObject());
            }
            if (genParams.getGldepartment() != null && !genParams.getGldepartment().equals(ElementItem.getPlaceHolder())) {
                newroot.getElementItemRelationships().add(genParams.getGldepartment());
            }


            // Saved while the lock is held, so the existence check and the insert cannot
            // interleave with another call here.
            ds.updateElementItem(application, connection, newroot, user, true);

            // The flags are reset after the save so the returned item reads as unchanged.
            newroot.setChanged(false);
            newroot.setSecurityChanged(false);
            return newroot;
        }
    }
}
