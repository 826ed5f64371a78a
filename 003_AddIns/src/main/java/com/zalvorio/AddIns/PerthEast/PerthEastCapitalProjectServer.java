package com.zalvorio.AddIns.PerthEast;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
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
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.List;
import java.util.Vector;

/**
 * Custom capital project add-in
 *
 */
public class PerthEastCapitalProjectServer extends BaseCapitalProjectServer {

    @Override
    public String[] getIncludedAttributeIds() throws Exception {
        // This server handles attributes "01" to "06".
        return new String[]{
                    "01", "02", "03", "04", "05", "06"
                };
    }

    @Override
    public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception {
        //no specific overrides for the popup descriptor
    }

    @Override
    public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {
        CoreDatasource ds = application.getCoreDataSource();
        User user = session.getUser();

        //check we have the right parameters
        if(params == null || !(params instanceof BaseGenParams)) {
            return null;
        }
        // The department must be a three-character item, which becomes the id prefix.
        BaseGenParams genParams = params;

        //the code assumes a 3 character department code is passed as a parameter
        ElementItem department = params.getElementItems().get(new Element("Department"));
        if(department == null || department.getElementItem().length() != 3) {
            return null;
        }

        //read in all the existing items so we can find an unused id
        ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
        List<ElementItem> items = genParams.getProjectElement().getAllElementItems();

        //find the first suffix that isn't used
        int projectNo = 1;
        // Example: department "ABC" and number 12 give "ABC012".
        for(projectNo = 1; projectNo <= 999; projectNo++) {
            String projectNoString = department.getElementItem() + CommonUtilities.lpad(String.valueOf(projectNo), "0", 3);
            ElementItem test = new ElementItem(genParams.getProjectElement(), projectNoString);
            if(!items.contains(test)) {
                break;
            }
        }
        // A free number of 999 is also rejected here, as well as when all are taken.
        if(projectNo >= 999) {
            //there were no free suffixes
            return null;
        }

        //create an empty element item with exactly the right parent
        //the department is taken from that passed in as a parameter - a 3 char string
        //the suffix is the first available pad entry
        ElementItem ei = new ElementItem(genParams.getProjectElement(), department.getElementItem() + CommonUtilities.lpad(String.valueOf(projectNo), "0", 3));
        //populate some of the boring stuff
        ei.setSecurityUnlimited(user);
        // Unlike the Perth server, this item is not saved here; it is returned with its change
        // flag set.
        ei.setSecurityChanged(true);

        //Security access is driven by the role security tree
        //Create a security grant based on the department passed in as a parameter
        //This code:
        //(a) Finds the 'For Security Use' tree
        //(b) Finds the tree node container with the same department as the department passed in as a parameter
        //(c) Finds the role with the same role id as the tree node's node id
        //The result is a security grant to that role only
        Vector<Role> roles = ds.getRoles(application, connection);
        ElementItem dept = params.getElementItems().get(new Element("Department"));
        Tree departmentTree = ds.getTree(application, connection, session.getUser(), new Tree("For Security Use"), false);
        // Department nodes are loaded into the security tree before its children are searched.
        ds.getTreeNodes(application, connection, session.getUser(), departmentTree, false, new Element("Department"), false, false, true, 99);
        TreeNodeContainer roleNode = null;
        // The first top-level node holding this department as a child decides the role; roles
        // whose ids match that node id, ignoring case, get the grant.
        for(TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(departmentTree.getRoot())) {
            TreeNodeContainer child = new TreeNodeContainer(new TreeNode(tnc.getTreeNode().getTree(), dept));
            if(tnc.getElementChildren().contains(child)) {
                roleNode = tnc;
                break;
            }
        }
        // With no matching node or role, only the creating user has access.
        if(roleNode != null) {
            for(Role role : roles) {
                if(role.getRoleId().equalsIgnoreCase(roleNode.getTreeNode().getNodeId())) {
                    ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
                    ei.getRoleSecurity().addElement(os);
                    break;
                }
            }
        }

        //Force in the approval state
        ElementItem approved = new ElementItem(new Element("REL-Approval Status"), "01");
        //set the element item description as well as the item
        approved.setElementItemDescription("Approved");
        // The project is always linked to approval state "01", described as "Approved".
        ei.getElementItemRelationships().add(approved);

        return ei;
    }
}
