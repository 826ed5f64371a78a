/*
 * Creates a new capital project item with a generated number, for the attribute ids this subclass
 * lists. The number comes from the request's Capital Department tree node. Its id is split into a
 * three-character prefix and a five-digit start, and the first number not already used under the
 * project element is taken. The new item gets the request's name, unlimited security for the user
 * plus one matching Capital role, links to every selected tree node and element item, a Not
 * Approved status and the department's parent item. It is then saved.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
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

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class LambtonCapitalProjectNewServer extends BaseCapitalProjectServer {

    @Override
    public String[] getIncludedAttributeIds() {
        // Attribute ids offered by the request popup, in this order.
        String[] ids = {"01", "06", "03", "04"};
        return ids;
    }

    @Override
    public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {
        // Throws on every call, so items must be created through getProjectElementItem.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) {
    }

  
    @Override
    public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception {
        // Holding the lock from reading the used numbers until the save stops two calls on the
        // same lock from choosing the same number.
        synchronized (lock) {

            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            // Parameters of any other type yield null, and no project is created.
            if (params == null || !(params instanceof BaseGenParams)) {
                return null;
            }
            BaseGenParams genParams = (BaseGenParams) params;

            TreeNodeContainer department = genParams.getTreeNodes().get(new Tree("Capital Department"));
            if (department == null) {
                return null;
            }

            String nodeid = department.getTreeNode().getItem();
            // The department id must be 8 characters: a 3-character prefix and 5 characters that
            // must all be digits, or null is returned.
            if (nodeid.length() != 8) {
                return null;
            }
            String prefix = nodeid.substring(0, 3);
            String suffix = nodeid.substring(3);
            if (!CommonUtilities.isAllNumerics(suffix)) {
                return null;
            }
            // Example: node id XYZ00120 gives prefix XYZ and a search starting at 120.
            int nsuffix = Integer.parseInt(suffix);

            // Called for its effect on the project element, whose full item list is read next to
            // test which numbers are taken.
            ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
            List<ElementItem> items = genParams.getProjectElement().getAllElementItems();

            // find the first free project number from the department's suffix onwards
            for (; nsuffix <= 99999; nsuffix++) {
                // Each try pads to five digits, so with XYZ00120 and XYZ00121 taken the loop stops
                // at XYZ00122.
                String seqNoString = CommonUtilities.lpad(String.valueOf(nsuffix), "0", 5);
                ElementItem test = new ElementItem(genParams.getProjectElement(), prefix + seqNoString);
                if (!items.contains(test)) {
                    break;
                }
            }
            // The search gives up with null once it reaches 99999, and also when the loop runs
            // past the end.
            if (nsuffix >= 99999) {
                return null;
            }


            ElementItem newroot = new ElementItem(genParams.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(nsuffix), "0", 5));

            newroot.setElementItemDescription(genParams.getProjectName());
            newroot.setSecurityUnlimited(user);
            newroot.setSecurityChanged(true);
            Vector<Role> roles = ds.getRoles(application, connection);
            for (Role role : roles) {
                // Only the first role whose id contains Capital and starts with the prefix,
                // ignoring case, is given security built from the item's context levels.
                if (role.getRoleId().length() >= 3 && role.getRoleId().contains("Capital")) {
                    if (role.getRoleId().substring(0, 3).equalsIgnoreCase(prefix)) {
                        ObjectSecurity os = new ObjectSecurity(role, newroot, newroot.getSecurityAccess().getContextSecLevels());
                        newroot.getRoleSecurity().addElement(os);
                        break;
                    }
                }
            }
            newroot.setWhoLastUpdated(user);
            newroot.setWhenLastUpdated(new Date());
            newroot.setChanged(true);

            // Add TreeRelationships 
            for (TreeNodeContainer tnc : genParams.getTreeNodes().values()) {
                // Every selected tree node is linked, including the Capital Department node
                // itself.
                newroot.getElementTreeRelationships().add(tnc.getTreeNode());
                newroot.setTreeRelationshipsChanged(true);
            }

            // Add elementItems
            for (ElementItem item : genParams.getElementItems().values()) {
                newroot.getElementItemRelationships().add(item);
            }
            newroot.setElementRelationshipsChanged(true);

            // Add Not Approved
            ElementItem approved = new ElementItem(new Element("REL-Capital Project Status"), "02");
            approved.setElementItemDescription("Not Approved");
            newroot.getElementItemRelationships().add(approved);

            // A department node with a parent also links the Capital Department item whose id
            // matches the parent's id, ignoring case; if nothing matches, nothing is added.
            TreeNodeContainer departmentParent = department.getParentTreeNodeContainer();
            if (departmentParent != null) {
                Element capitalDepartmentElement = ds.getElementItems(application, connection, new Element("Capital Department"), user, false, true, 99);
                String parentNodeid = departmentParent.getTreeNode().getItem();
                ElementItem capitalDepartment = null;
                for (ElementItem item : capitalDepartmentElement.getAllElementItems()) {
                    if (parentNodeid.equalsIgnoreCase(item.getElementItem())) {
                        capitalDepartment = item;
                        break;
                    }
                }
                if (capitalDepartment != null) {
                    newroot.getElementItemRelationships().add(capitalDepartment);
                }
            }
            ds.updateElementItem(application, connection, newroot, user, true);

            // The flags are cleared after the save so the returned item reads as unchanged.
            newroot.setChanged(false);
            newroot.setSecurityChanged(false);
            return newroot;
        }
    }

}
