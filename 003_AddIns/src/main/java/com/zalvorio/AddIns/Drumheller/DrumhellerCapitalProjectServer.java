/*
 * Creates capital project element items on the server. getProjectSetupParameters loads the
 * "Capital Projects" tree and the department and year-of-initiation item lists that the client
 * dialog displays. getProjectElementItem takes the dialog's choices and reserves the first free
 * code from 7001 to 9999 in the project element. It grants access to the user and to the role that
 * matches the division, links the item to a status, the division, the department and the year, and
 * saves it through the core datasource. The only state the two methods share is the static lock.
 */
package com.zalvorio.AddIns.Drumheller;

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
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DrumhellerCapitalProjectServer implements AddInCapitalProjectServer {
    /**
     * Static, so the free-code search and the save in getProjectElementItem run one at a time
     * across every instance in the JVM.
     */
    public static Object lock = new Object();

    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params) throws Exception {
        // Params already of this add-in's type are returned unchanged. The loading below runs only
        // for null or for another add-in's type.
        if ( params != null && params instanceof DrumhellerCapitalProjectUISetupParams) {
            return params;
        }
        DrumhellerCapitalProjectUISetupParams uiParams = new DrumhellerCapitalProjectUISetupParams();
        
        CoreDatasource ds = application.getCoreDataSource();

        Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Capital Projects"), false);
        // The return value is not used, so this call is relied on to load the nodes into the
        // passed tree, which is then handed to the UI.
        ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
        uiParams.setTree(tree);
        
        Element department = new Element("Department");
        ds.getElementItems(application, connection, department, session.getUser(), false, false, 4);
        uiParams.setDepartment(department);
        
        Element initYear = new Element("REL-Year of Initiation");
        ds.getElementItems(application, connection, initYear, session.getUser(), false, false, 4);
        uiParams.setInitYear(initYear);
        
        return uiParams;
    }


    public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception {
        /*
         * The lock keeps two callers from reserving the same seq no in the element.
         */
        synchronized(lock) {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
    
            if ( params == null || ! (params instanceof DrumhellerCapitalProjectGenParams)) {
                return null;
            }
            DrumhellerCapitalProjectGenParams genParams = (DrumhellerCapitalProjectGenParams) params;
            TreeNodeContainer divisionNode = genParams.getDivision();
    
            // Only a level-1 division is accepted, which matches the UI's setAllowedLevelNo(1).
            // Any other level returns null and creates nothing.
            if (divisionNode.getTreeNode().getLevelNo() != 1) {
                return null;
            }
    
            // Reloads the project element's items inside the lock, so the search below sees the
            // codes already saved by earlier callers.
            ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
            List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
            ElementItem ei = null;
    
            // Codes are tried in ascending order, so with 7001 and 7002 taken the new item gets
            // "7003". The check relies on ElementItem equality matching by element and code. When
            // all 2999 codes are in use, the method returns null.
            for (int seqNo = 7001; seqNo <= 9999; seqNo++) {
                String seqNoString = String.valueOf(seqNo);
                ElementItem test = new ElementItem(genParams.getProjectElement(), seqNoString);
                if (!items.contains(test)) {
                    ei = new ElementItem(genParams.getProjectElement(), seqNoString);
                    break;
                }
            }
            if (ei == null)
                return null; // no elementItem could be found
    
            ei.setElementItemDescription(genParams.getProjectName());
    
            // The array has ten slots, but the loop fills only indices 0 to 8: 6 at indices 0 and
            // 2, 7 at the rest, leaving index 9 at 0. The same array is used for both the user
            // grant and the role grant.
            int sc[] = new int[9 + 1];
    
            for (int i = 0; i < (9); i++) {
                sc[i] = 7;
                if ((i == 0) || (i == 2))
                    sc[i] = 6;
            }
            // Make it for the user
            ObjectSecurity os = new ObjectSecurity(user, ei, sc);
            ei.setSecurityAccess(os);
            ei.getUserSecurity().addElement(os);
            ei.setSecurityChanged(true);
    
            Vector<Role> roles = ds.getRoles(application, connection);
            
            for (Role role : roles) {
                // The matching role is the one whose id equals the division node's description. If
                // no role matches, only the user is granted access.
                if (role.getRoleId().equals(genParams.getDivision().getTreeNode().getNodeDescription())) {
                    os = new ObjectSecurity(role, ei, sc);
                    ei.getRoleSecurity().addElement(os);
                    break;
                }
            }
    
            ei.setWhoLastUpdated(user);
            ei.setWhenLastUpdated(new Date());
            ei.setChanged(true);
    
            ei.setRelationshipInfoLoaded(true);
            if (! genParams.getDivision().getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
                ei.setTreeRelationshipsChanged(true);
                ei.getElementTreeRelationships().add(genParams.getDivision().getTreeNode());
            }
    
            ei.setElementRelationshipsChanged(true);
            // Every new project is linked to code "02" of "REL-Project Status", described as "Not
            // Approved".
            ElementItem approved = new ElementItem(new Element("REL-Project Status"), "02");
            approved.setElementItemDescription("Not Approved");
            ei.getElementItemRelationships().add(approved);
    
            if (genParams.getDepartment() != null && ! genParams.getDepartment().equals(ElementItem.getPlaceHolder())) {
                ei.getElementItemRelationships().add(genParams.getDepartment());
            }
    
            if (genParams.getInitYear() != null && ! genParams.getInitYear().equals(ElementItem.getPlaceHolder())) {
                ei.getElementItemRelationships().add(genParams.getInitYear());
            }
    
            ds.updateElementItem(application, connection, ei, user, true);
            // Clears the dirty flags after the save, so callers see the returned item as
            // unchanged.
            ei.setChanged(false);
            ei.setSecurityChanged(false);
    
            return ei;
        }
    }
}
