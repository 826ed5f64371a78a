/*
 * Server side of the request popup. It builds the setup parameters, including a
 * department-to-divisions map read from the "PR Workflow" tree. It also creates a new request
 * item. Creation checks the selected department, view, year, division and request type, then picks
 * the lowest free four-digit sequence for the department. It builds a 13-character code from these
 * and attaches security, all selected relationships, an initial posting, a status node and the
 * matching workflow node. It then saves the item. Creation runs under the inherited lock, so the
 * number lookup and the save happen as one step.
 */
package com.zalvorio.AddIns.Whitby.PlanRequestPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUISetupParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Server side of the plan request popup: builds the setup parameters sent to
 * the client before a request is created, and creates the new request item
 * with its default relationships and security.
 */
public class WhitbyPlanRequestServer extends BasePlanRequestServer {
    @Override
    public BaseUISetupParams createSetupParams() {
        // getRequestSetupParameters casts the inherited result to this subclass, so the subclass
        // has to be supplied here.
        return new WhitbyUISetupParams();
    }

    @Override
    public boolean disregardSecurity(Attribute attribute) {
        // For attributes 17, 13 and 14, security is never disregarded. All other attributes use
        // the inherited decision.
        if (attribute.getId().equals("17")) return false;  // capital project
        if (attribute.getId().equals("13")) return false;  // GL Dept
        if (attribute.getId().equals("14")) return false;  // Job
        return super.disregardSecurity(attribute);
    }
    
    public RequestUISetupParams getRequestSetupParameters(Application application, DBConnection connection, Session session, RequestUISetupParams params) throws Exception {
        WhitbyUISetupParams bparams = (WhitbyUISetupParams)super.getRequestSetupParameters(application,connection,session,params);
        CoreDatasource ds = application.getCoreDataSource();
        Tree tree = new Tree("PR Workflow");
        // Loads the workflow tree with its nodes, so the tree walk below can see them.
        tree = ds.getTree(application,connection,session.getUser(),tree,false);
        ds.getTreeNodes(application,connection,session.getUser(),tree,true,new Element(""),false,false,true,99);
        Element department = Element.placeHolderElement;
        Element division = Element.placeHolderElement;
        // Finds the department and division elements among the popup descriptors. If either is
        // absent, the placeholder element stays.
        for (CapitalPopupDescriptor descr : bparams.getDescriptors()) {
            if (descr.getElement().getElementId().equals("PR-Department ID"))
                department = descr.getElement();
            if (descr.getElement().getElementId().equals("PR-Division"))
                division = descr.getElement();
        }
        // A workflow node whose id is a division item, and whose parent's id is a department item,
        // links that division to that department.
        for (TreeNodeContainer divnode : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
            int divi = division.getElementItems().indexOf(new ElementItem(division,divnode.getTreeNode().getNodeId()));
            if (divi >= 0 && divnode.getParentTreeNodeContainer() != null) {
                int depi = department.getElementItems().indexOf(new ElementItem(department,divnode.getParentTreeNodeContainer().getTreeNode().getNodeId()));
                if (depi >= 0) {
                    ElementItem divItem = division.getElementItems().get(divi);
                    ElementItem depItem = department.getElementItems().get(depi);
                    List<ElementItem> divsindept = bparams.getDeptToDivisions().get(depItem);
                    if (divsindept == null) {
                        divsindept = new ArrayList<ElementItem>();
                        bparams.getDeptToDivisions().put(depItem,divsindept);
                    }
                    // A division reached through more than one workflow path is listed only once
                    // per department.
                    if (divsindept.contains(divItem))
                        continue;
                    divsindept.add(divItem);
                }
            }
        }
        for (List<ElementItem> divsindept : bparams.getDeptToDivisions().values()) {
            // Sorted so the client's division combo shows each department's divisions in
            // element-item order.
            Collections.sort(divsindept);
        }
        return bparams;
    }

    public String[] getIncludedAttributeIds() {
        // Ids of the attributes this popup includes. The ids 13, 14 and 17 get extra handling
        // below and in disregardSecurity.
        return new String[] {"01","07","02","06","03","04","05","13","14","08","09","10","15","16","17"};
    }
    
    public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception {
        if (attribute.getId().equals("13") || attribute.getId().equals("14"))
            descr.setShowElementItemIds(true);
        if (attribute.getId().equals("02"))
            descr.setPlaceDescriptionAfter(true);
        // The year attributes 02 and 03 default to the current year's item. That item is built
        // from the year id alone.
        if (attribute.getId().equals("02") || attribute.getId().equals("03")) {
            String currentYear = application.getCoreDataSource().getCurrentYear(application, connection, session.getUser()).getYear();
            ElementItem yearItem = new ElementItem(descr.getElement(),currentYear);
            descr.setDefaultSelectedItem(yearItem);
        }
        if (attribute.getId().equals("17")) {
            descr.setShowElementItemIds(true);
            descr.setWidth(330);
        }
    }

    public ElementItem getRequestElementItem(Application application, DBConnection connection, Session session, RequestGenParams params) throws Exception {
        // The sequence search and the save below must not interleave between requests, or two
        // requests could take the same number.
        synchronized (lock) {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            // Each required selection is checked. A missing or wrong-length value returns null and
            // creates nothing. The lengths 3, 2 and 4, plus a 4-digit sequence, make the
            // 13-character code.
            if (params == null || !(params instanceof BaseGenParams))
                return null;
            BaseGenParams genParams = (BaseGenParams)params;
            ElementItem department = genParams.getElementItems().get(new Element("PR-Department ID"));
            if (department == null || department.getElementItem().length() != 3) return null;
            ElementItem viewType = genParams.getElementItems().get(new Element("PR-Request View"));
            if (viewType == null || viewType.getElementItem().length() != 2) return null;
            ElementItem initYear = genParams.getElementItems().get(new Element("PR-Request Year"));
            if (initYear == null || initYear.getElementItem().length() != 4) return null;
            ElementItem division = genParams.getElementItems().get(new Element("PR-Division"));
            if (division == null) return null;
            ElementItem requestType = genParams.getElementItems().get(new Element("PR-Request Type"));
            if (requestType == null) return null;
            
            // find next available number in the project element re PR Dept ID
            ds.getElementItems(application,connection,genParams.getProjectElement(),user,false,true,99);
            List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
            TreeMapSet<String> deptSeqs = new TreeMapSet<String>();
            for (ElementItem item : items) {
                // In a 13-character code, characters 0 to 2 are the department and 9 to 12 are the
                // sequence. The key is the department followed by the sequence. Example:
                // department 120 with sequences 0001 and 0003 gives the keys 1200001 and 1200003.
                if (item.getElementItem().length() != 13) continue;
                if (!item.getElementItem().substring(0,3).equals(department.getElementItem())) continue;
                String deptSeq = item.getElementItem().substring(0,3) + item.getElementItem().substring(9);
                deptSeqs.add(deptSeq);                
            }
            int seqNo = 1;
            // Returns the lowest unused number. In the example above, 1 is taken and 2 is free, so
            // seqNo is 2, padded to 0002. The sequence is shared across all views and years of a
            // department.
            for (seqNo=1;seqNo<=9999;seqNo++) {
                String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo),"0",4);
                String test = department.getElementItem() + seqNoString;
                if (!deptSeqs.contains(test)) break;
            }
            // When all 9999 numbers are used, the loop leaves seqNo at 10000 and no item is
            // created.
            if (seqNo > 9999) return null;
            
            // The code is department, then view, then year, then the four-digit sequence.
            String prefix = department.getElementItem() + viewType.getElementItem() + initYear.getElementItem();
            
            ElementItem ei = new ElementItem(genParams.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(seqNo),"0",4));
            ei.setElementItemDescription(genParams.getProjectName());
            // The creating user gets unlimited access. The first role whose id is "PR " followed
            // by the department also gets access, at the item's context security levels.
            ei.setSecurityUnlimited(user);
            ei.setSecurityChanged(true);
            Vector<Role> roles = ds.getRoles(application,connection);
            for (Role role : roles) {
                if (role.getRoleId().equals("PR " + department.getElementItem())) {
                    ObjectSecurity os = new ObjectSecurity(role,ei,ei.getSecurityAccess().getContextSecLevels());
                    ei.getRoleSecurity().addElement(os);
                    break;
                }
            }
            ei.setWhoLastUpdated(user);
            ei.setWhenLastUpdated(new Date());
            // These flags mark what updateElementItem is to write: the item, its tree links and
            // its element links.
            ei.setChanged(true);
            ei.setTreeRelationshipsChanged(true);
            ei.setElementRelationshipsChanged(true);
            // Every selection from the popup becomes an element relationship, and every selected
            // tree node becomes a tree relationship.
            for (ElementItem rei : genParams.getElementItems().values())
                ei.getElementItemRelationships().add(rei);
            for (TreeNodeContainer rtn : genParams.getTreeNodes().values())
                ei.getElementTreeRelationships().add(rtn.getTreeNode());
            
            // initial PR-Posting
            ElementItem posting = new ElementItem(new Element("PR-Posting"),"01");
            posting.setElementItemDescription("Pending");
            ei.getElementItemRelationships().add(posting);
            
            // initial request status
            TreeNode treeNode = new TreeNode(new Tree("PR Request Status Tree"), 4);
            treeNode.setNodeDescription("Initial Request");
            ei.getElementTreeRelationships().add(treeNode);
            
            // attach the workflow node matching request type, department and division
            Tree tree = new Tree("PR Workflow");
            tree = ds.getTree(application,connection,user,tree,false);
            ds.getTreeNodes(application,connection,user,tree,true,Element.placeHolderElement,false,false,true,99);
            // A usable workflow node lies at least three levels below the root. The node id must
            // equal the division, its parent's id the department, and its grandparent's id the
            // request type, all compared ignoring case. Only the first match is attached.
            for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
                if (tnc.getTreeNode() == null)
                    continue;
                if (tnc.equals(tree.getRoot()))
                    continue;
                TreeNodeContainer tncDepartment = tnc.getParentTreeNodeContainer();
                if (tncDepartment == null || tncDepartment.getTreeNode() == null)
                    continue;
                if (tncDepartment.equals(tree.getRoot()))
                    continue;
                TreeNodeContainer tncRequestType = tncDepartment.getParentTreeNodeContainer();
                if (tncRequestType == null || tncRequestType.getTreeNode() == null)
                    continue;
                if (tncRequestType.equals(tree.getRoot()))
                    continue;
                if (tnc.getTreeNode().getNodeId().equalsIgnoreCase(division.getElementItem())
                && tncDepartment.getTreeNode().getNodeId().equalsIgnoreCase(department.getElementItem())
                && tncRequestType.getTreeNode().getNodeId().equalsIgnoreCase(requestType.getElementItem())) {
                    ei.getElementTreeRelationships().add(tnc.getTreeNode());
                    break;
                }                
            }
            
            ds.updateElementItem(application,connection,ei,user,true);
            // After the save, the flags are cleared so the returned item is not seen as having
            // unsaved changes.
            ei.setChanged(false);
            ei.setSecurityChanged(false);
            return ei;
        }
    }

    public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
