/*
 * Generates and stores a new project element item for a capital request coming from a department.
 * getProjectElementItem reads the three-character Department item from the generation params and
 * loads the project element's existing items. It takes the lowest free id of the form department +
 * "B" + a three-digit sequence. The new item gets the project name as its description, security
 * for the current user and one matching role, a link to the department's node in the
 * "Committee_Depts." tree, and links to every item in the params. It is then saved through the
 * core datasource. Only attribute "01" is included, and for it the popup shows element item ids.
 */
package com.zalvorio.AddIns.Midland.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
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

public class MidlandCapitalProjectServer extends BaseCapitalProjectServer {

    @Override
    public String[] getIncludedAttributeIds() {
        return new String[]{"01"};
    }

    @Override
    public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) {
        if (attribute.getId().equals("01")) {
            descr.setShowElementItemIds(true);
        }
    }

    @SuppressWarnings({"unchecked", "null"})
    @Override
    public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception {
        // Holding lock across the scan and the save keeps callers that share this lock from both
        // choosing the same free id.
        synchronized (lock) {

            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            if (params != null && (params instanceof BaseGenParams)) {
                BaseGenParams genParams = (BaseGenParams) params;

                //Determine the department this project originates from
                ElementItem department = genParams.getElementItems().get(new Element("Department"));
                // Only a three-character code is accepted; "12" or "1234" returns null and nothing
                // is created.
                if (department.getElementItem().length() != 3) {
                    return null; //We require the three digit department for this project to be applied
                } //if

                //create ids of the form <department>B<3-digit sequence>, e.g. 999B001
                String prefix = department.getElementItem() + "B"; //set id-prefix
                int seqNo = 0;

                // Fills the project element with its stored items, which the free-id scan below
                // reads.
                ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
                List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
                // Picks the lowest unused sequence: with 999B001 and 999B002 taken, the loop stops
                // at seqNo 3, giving 999B003; the check relies on ElementItem equality.
                for (seqNo = 1; seqNo <= 999; seqNo++) {
                    String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 3);
                    ElementItem test = new ElementItem(genParams.getProjectElement(), prefix + seqNoString);
                    if (!items.contains(test)) {
                        break;
                    }
                } //for

                // When all of 001 through 999 exist, the loop exits with seqNo at 1000.
                if (seqNo > 999) {
                    return null; //no free id left for this department
                }

                ElementItem ei = new ElementItem(genParams.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(seqNo), "0", 3));
                ei.setElementItemDescription(genParams.getProjectName());

                ei.setSecurityUnlimited(user);
                ei.setSecurityChanged(true);

                // Grants access to at most the first matching role; role ids shorter than three
                // characters are skipped, and the comparison ignores case.
                Vector<Role> roles = ds.getRoles(application, connection); //grant access to the first role whose id starts with the department code
                for (Role role : roles) {
                    if (role.getRoleId().length() >= 3 && role.getRoleId().substring(0, 3).equalsIgnoreCase(department.getElementItem())) {
                        ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
                        ei.getRoleSecurity().addElement(os);
                        break;
                    }
                }

                ei.setWhoLastUpdated(user);
                ei.setWhenLastUpdated(new Date());
                ei.setChanged(true);

                //add to department
                Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Committee_Depts."), false);
                // Loads the tree's nodes so the loop can find the node whose id equals the
                // department code; if none matches, the item gets no tree relationship.
                ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
                for (TreeNode tn : tree.getNodes()) {
                    if (tn.getNodeId().equals(department.getElementItem())) {
                        ei.getElementTreeRelationships().add(tn);
                        ei.setTreeRelationshipsChanged(true);
                        break;
                    }
                } //for

                // The Department item is among these values, so the project also links to its own
                // department item.
                for (ElementItem item : genParams.getElementItems().values()) { //provide reference to other elements
                    ei.getElementItemRelationships().add(item);
                    ei.setElementRelationshipsChanged(true);
                }

                ds.updateElementItem(application, connection, ei, user, true);

                // After the save, the flags are cleared so the returned item reads as unchanged.
                ei.setChanged(false);
                ei.setSecurityChanged(false);
                return ei;
            } //if
        } //synch
        // Reached when params is null or not a BaseGenParams.
        return null;
    }

    @Override
    public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
