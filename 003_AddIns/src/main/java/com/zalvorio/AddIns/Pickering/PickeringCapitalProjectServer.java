/*
 * Provides the capital project add-in's server behavior: UI setup parameters and the creation of
 * new project element items. Setup parameters hold all years except "<-->" and the four-character
 * Capital tree nodes the user's roles allow. getProjectElementItem holds a shared static lock
 * while it builds an id from the cost center, the year's last two characters and the first free
 * two-digit sequence. It then grants user and role security, links the item to the cost center and
 * a year tree node, and saves it through the core datasource.
 */
package com.zalvorio.AddIns.Pickering;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class PickeringCapitalProjectServer implements AddInCapitalProjectServer{

    /**
     * Static, so every instance serializes project creation. The free-number check and the save
     * both run under it, so two requests in the same process cannot take the same sequence number.
     */
    public static final Object lock = new Object();
    
	public PickeringCapitalProjectServer() {
    }    
	
    /**
     * Returns a PickeringCapitalProjectUISetupParams used to set up the UI.
     * 
     * @param application
     * @param connection
     * @param session
     * @param params - returned as is if already a PickeringCapitalProjectUISetupParams
     * @return 
     */
    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, 
            CapitalProjectUISetupParams params) throws Exception{        
        
        // already set up
        if(params != null && params instanceof PickeringCapitalProjectUISetupParams)
            return params;
        
        // create and load params        
        PickeringCapitalProjectUISetupParams uiParams = new PickeringCapitalProjectUISetupParams();     
        CoreDatasource ds = application.getCoreDataSource();

        // years
        uiParams.setYears(ds.getAllYears(application, connection, session.getUser(), true, false ));
        uiParams.getYears().remove(new Year("<-->"));
                
        // cost centers
        Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Capital"), false);
        // The return value is ignored, so the cost center lookup depends on this call populating
        // tree itself.
        ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);      
        
        uiParams.setCostCentres(this.getCostCenters(application, connection, tree, session.getUser()));

        return uiParams;
    }
    
    
    
    private Vector<TreeNode> getCostCenters(Application application, DBConnection clientServerConnection, Tree tree, User user) 
            throws Exception{
        CoreDatasource ds = application.getCoreDataSource();       
        Vector<UserRole> userRoles = ds.getUserRoles(application, clientServerConnection);
        Vector<String> attachedRoleStrings = new Vector();    
        
        // check for unlimited role, otherwise collect the first two characters of the user's roles
        boolean unlimitedRole = false;
        // Only the given user's roles count. An "Unlimited" role ends the scan and allows every
        // cost center. Role ids shorter than two characters are skipped, and the rest contribute
        // their first two characters; for example, role "45Finance" contributes "45".
        for(UserRole userRole : userRoles){
            if(userRole.getUser().equals(user) == false)
                continue;
            
            if(userRole.getRole().getRoleId().equalsIgnoreCase("Unlimited")){
                unlimitedRole = true;                     
                break;
            }else if(userRole.getRole().getRoleId().length() < 2){
                continue;
            }else
                attachedRoleStrings.add(userRole.getRole().getRoleId().substring(0, 2));
        }
        
        // cost centers are 4 character node ids whose parent matches one of the user's roles
        Vector<TreeNode> costCenters = new Vector();   
        
        if(tree == null)
            return costCenters;

        // A node qualifies when its tree level is a node id level and its id has exactly four
        // characters. Without the unlimited role, its parent's node id must also equal one of the
        // collected prefixes; for example, cost center 4510 under parent 45 matches prefix "45".
        for(TreeNodeContainer node: TreeUtilities.getChildNodeContainers(tree.getRoot())) {
            TreeLevel treeLevel = node.getTreeNode().getTreeLevel();
            if(treeLevel == null || treeLevel.isNodeId() == false)
               continue;
            
            if(node.getTreeNode().getNodeId().length() != 4)
               continue;
            
            if(unlimitedRole){ 
                costCenters.add(node.getTreeNode());
                continue;    
            }
            
            // not superuser
            TreeNodeContainer parentNode = node.getParentTreeNodeContainer();
            
            if(parentNode == null)
                continue;
            
            if(attachedRoleStrings.contains(parentNode.getTreeNode().getNodeId()) == false)
                continue;

            costCenters.add(node.getTreeNode());
        }   
        
        // The result is ordered by node id.
        Collections.sort(costCenters, new TreeNode.NodeIdComparator());
        
        return costCenters;
    }    
    
    
    /**
     * Creates an ElementItem based on the cost center and year selected and the
     * next free sequence number
     * 
     * @param application
     * @param connection
     * @param session
     * @param params
     * @return
     * @throws Exception 
     */
    public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, 
            CapitalProjectGenParams params) throws Exception{
        // only create one new project at a time 
        synchronized(lock){
        CoreDatasource ds = application.getCoreDataSource();  
        User user = session.getUser();

            // Invalid input returns null rather than throwing: params of another type, or a cost
            // center id or year that is not exactly four characters. Callers must handle null.
            if(params == null || params instanceof PickeringCapitalProjectGenParams == false)     
                return null;
        
            PickeringCapitalProjectGenParams genParams = (PickeringCapitalProjectGenParams) params;
        
            Year year = genParams.getYear();  

            if(genParams.getCostCenter().getNodeId().length()!=4 || year.getYear().length()!=4)
                return null;  
            
            // get new unique id
            String id = genParams.getCostCenter().getNodeId() + "." + year.getYear().substring(2);
            // Loads the project element's items into that same element, so getAllElementItems
            // below sees the existing projects.
            ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
            List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
            ElementItem ei = null;

            // Tries sequences 01 to 99, zero-padded, and takes the first id not already present.
            // With "4510.2701" and "4510.2702" taken, the result is "4510.2703".
            for(int seqNo = 1; seqNo <= 99; seqNo++){
                 String seqNoString = String.valueOf(seqNo);
                 if(seqNo < 10)
                    seqNoString = "0" + seqNoString;  
                 
                 ElementItem test = new ElementItem(genParams.getProjectElement(), id + seqNoString);

                 if(items.contains(test) == false){
                     ei = new ElementItem(genParams.getProjectElement(), id + seqNoString);
                     break;
                }  
            }
        
            if(ei==null) // too many projects for this cost center based on this year
                return null;

            ei.setElementItemDescription(genParams.getProjectName());
        
            // set level for user
            int[] sc = new int[10];
            // Indexes 0 and 2 get level 6, indexes 1 and 3 to 8 get 7, and index 9 stays 0.
            for(int i=0; i< 9; i++){
                sc[i] = 7;
                if(i==0 || i==2)
                   sc[i] = 6; 
            }              
            
            // The same ObjectSecurity serves as the item's current access and as an entry in its
            // user security list.
            ObjectSecurity os = new ObjectSecurity(user, ei, sc);
            ei.setSecurityAccess(os);
            ei.getUserSecurity().addElement(os);
            ei.setSecurityChanged(true);
        
            // set level for role
            Vector<Role> roles = ds.getRoles( application, connection);        
            Tree tree = ds.getTree(application, connection, user, new Tree("Capital"), false);        
            ds.getTreeNodes(application, connection, user, tree, true, new Element(""), false, false, true, 99);
        
            // Finds the chosen cost center in a freshly loaded Capital tree to read its parent's
            // node id. Only the first node with that id is used.
            for(TreeNodeContainer node: TreeUtilities.getChildNodeContainers(tree.getRoot())) {
                if(!node.getTreeNode().getNodeId().equals(genParams.getCostCenter().getNodeId()))
                  continue;

                TreeNode parentTreeNode = node.getParentTreeNodeContainer().getTreeNode();

                // give access to the first role matching the cost center's parent node
                for(Role role : roles){
                    // A role needs an id longer than two characters. The first role whose
                    // two-character prefix equals the parent node id gets the same levels; if none
                    // matches, no role security is added.
                    if(role.getRoleId().length() <= 2 || !role.getRoleId().substring(0,2).equals(parentTreeNode.getNodeId()))
                        continue;

                    os = new ObjectSecurity(role, ei, sc);
                    ei.getRoleSecurity().addElement(os);
                    break;
                }

                break;
            }         

            // The audit fields and the changed flags mark the item for the save below.
            ei.setWhoLastUpdated(user);
            ei.setWhenLastUpdated(new Date());
            ei.setChanged(true);
            ei.setRelationshipInfoLoaded(true);

            // assign to selected cost center
            if(genParams.getCostCenter() != null && !genParams.getCostCenter().equals(TreeNode.placeHolderTreeNode)){
                ei.setTreeRelationshipsChanged(true);
                ei.getElementTreeRelationships().add(genParams.getCostCenter());
            }  

             tree = ds.getTree(application, connection, user, new Tree("Capital Projects by Year"), false);
             ds.getTreeNodes(application, connection, user, tree, true, new Element(""), false, false, true, 99);
             TreeNode relatedTreeNode = null;
             TreeNode defaultTreeNode = null;
             // In the year tree, a node id equal to the full year is preferred, with node "9999"
             // as the fallback. If several nodes match, the last one in traversal order wins; if
             // neither exists, no year relationship is added.
             for(TreeNodeContainer node: TreeUtilities.getChildNodeContainers(tree.getRoot())) {
                 TreeLevel treeLevel = node.getTreeNode().getTreeLevel();
                 if(treeLevel == null || treeLevel.isNodeId() == false)
                     continue;  

                if(node.getTreeNode().getNodeId().equals("9999")){
                    defaultTreeNode = node.getTreeNode();
                }

                if(node.getTreeNode().getNodeId().equals(year.getYear()))
                    relatedTreeNode = node.getTreeNode();    

             }

            if(relatedTreeNode == null)
                relatedTreeNode = defaultTreeNode;

             // assign to equivalent node on capital year tree        
             if(relatedTreeNode != null){
                  ei.setTreeRelationshipsChanged(true);   
                  ei.getElementTreeRelationships().add(relatedTreeNode);
             }

             // Saves the item, then clears its changed and security-changed flags so the returned
             // item reads as stored.
             ds.updateElementItem(application, connection, ei, user, true);
             ei.setChanged(false);
             ei.setSecurityChanged(false);

        return ei;
        }
    }

}
