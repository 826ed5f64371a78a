package com.zalvorio.AddIns.Perth;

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

/**
 * Custom capital project server
 */
public class PerthCapitalProjectServer extends BaseCapitalProjectServer {

    /**
     * Only attributes with these ids are handled by this server's popup.
     */
    @Override
    public String[] getIncludedAttributeIds() throws Exception {
        return new String[]{
                    "01", "02", "03", "04"
                };
    }

    @Override
    public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception {
        // Attribute "02" is shown as a single tree level, level 3, with element item ids visible;
        // other attributes keep the base behaviour.
        if(descr.getAttribute().getId().equals("02")) {
            descr.setShowSingleTreeLevel(true);
            descr.setTreeLevelNo(3);
            descr.setShowElementItemIds(true);
        }
    }

    @Override
    public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception {
        // The whole find-free-id-then-save sequence runs under the lock so two concurrent requests
        // cannot pick the same unused suffix.
        synchronized(lock) {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();

            //check we have the right parameters
            if(params == null || !(params instanceof BaseGenParams)) {
                // Null or a non-BaseGenParams value gives no item rather than an exception.
                return null;
            }
            BaseGenParams genParams = (BaseGenParams)params;

            //we need an id for the asset class
            TreeNodeContainer assetClass = genParams.getTreeNodes().get(new Tree("Asset Classes"));
            if(assetClass == null) {
                return null;
            }
            // The asset class node item becomes the two-character id prefix; any other length
            // gives no item.
            String nodeid = assetClass.getTreeNode().getItem();
            if(nodeid.length() != 2) {
                return null;
            }

            //we need an id for the department class
            TreeNodeContainer department = genParams.getTreeNodes().get(new Tree("Capital Projects"));
            if(department == null) {
                return null;
            }
            // The department item must also be two characters because it is matched against the
            // first two characters of role ids and used in the contract number.
            String departmentid = department.getTreeNode().getItem();
            if(departmentid.length() != 2) {
                return null;
            }

            //read in all the existing items so we can find an unused id
            ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
            List<ElementItem> items = genParams.getProjectElement().getAllElementItems();

            //find the first suffix that isn't used
            int nsuffix = 1;
            // Ids are the asset prefix plus a four-digit zero-padded suffix, for example prefix
            // "AB" and suffix 7 give "AB0007".
            for(nsuffix = 1; nsuffix <= 9999; nsuffix++) {
                String seqNoString = CommonUtilities.lpad(String.valueOf(nsuffix), "0", 4);
                ElementItem test = new ElementItem(genParams.getProjectElement(), nodeid + seqNoString);
                if(!items.contains(test)) {
                    break;
                }
            }
            // The loop stops at the first unused suffix, so a free suffix of 9999 also lands here
            // and is treated as none free.
            if(nsuffix >= 9999) {
                //there were no free suffixes
                return null;
            }

            //create an empty element item with exactly the right parent
            //the prefix is the two char nodeid and the suffix is the first available pad entry
            ElementItem ei = new ElementItem(genParams.getProjectElement(), nodeid + CommonUtilities.lpad(String.valueOf(nsuffix), "0", 4));
            //populate some of the boring stuff
            ei.setElementItemDescription(genParams.getProjectName());
            // The creating user gets unlimited security and the change flag is set so the save
            // writes the grant.
            ei.setSecurityUnlimited(user);
            ei.setSecurityChanged(true);
            //grant security to the department role
            Vector<Role> roles = ds.getRoles(application, connection);
            for(Role role : roles) {
                // Only the first role whose id starts with the department id, ignoring case, is
                // granted access.
                if(role.getRoleId().length() >= 2 && role.getRoleId().substring(0, 2).equalsIgnoreCase(departmentid)) {
                    ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
                    ei.getRoleSecurity().addElement(os);
                    break;
                }
            }
            ei.setWhoLastUpdated(user);
            ei.setWhenLastUpdated(new Date());
            ei.setChanged(true);

            //linked tree items
            for(TreeNodeContainer tnc : genParams.getTreeNodes().values()) {
                // Every tree node passed in is linked to the new item.
                ei.getElementTreeRelationships().add(tnc.getTreeNode());
                ei.setTreeRelationshipsChanged(true);
            }

            //linked element items
            for(ElementItem item : genParams.getElementItems().values()) {
                ei.getElementItemRelationships().add(item);
            }
            ei.setElementRelationshipsChanged(true);

            //force in the approval state
            ElementItem approved = new ElementItem(new Element("Project Status"), "01", "Not Approved");
            ei.getElementItemRelationships().add(approved);

            //the contract no is the department id, a literal "2" and the node id of the asset class's parent node
            String suffix = assetClass.getParentTreeNodeContainer().getTreeNode().getNodeId();
            String contractNo = departmentid + "2" + suffix;

            // The capital contract number is reused if it already exists, otherwise created and
            // saved before the project links to it.
            Element contractNoElement = ds.getElementItems(application, connection, new Element("Capital Contract"), user, false, true, 99);
            ElementItem contractNoItem = null;

            for(ElementItem item : contractNoElement.getAllElementItems()) {
                if(contractNo.equalsIgnoreCase(item.getElementItem())) {
                    //we found it
                    contractNoItem = item;
                    break;
                }
            }
            if(contractNoItem == null) {
                //we didn't find it
                contractNoItem = new ElementItem(new Element("Capital Contract"), contractNo);
                ds.updateElementItem(application, connection, contractNoItem, user, true);
            }
            ei.getElementItemRelationships().add(contractNoItem);

            //save the new element item to the database.
            ds.updateElementItem(application, connection, ei, user, true);
            //release the cached capital items so they are reloaded
            application.getSessionManager().releaseCachedItem(session, "capital", "perth-1");
            // Both cached capital sets are released so sessions reload and see the new project.
            application.getSessionManager().releaseCachedItem(session, "capital", "perth-2");
            //the item is saved, so clear the change flags
            ei.setChanged(false);
            ei.setSecurityChanged(false);

            return ei;
        }
    }

    @Override
    public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {
        // This server builds items through getProjectElementItem instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
