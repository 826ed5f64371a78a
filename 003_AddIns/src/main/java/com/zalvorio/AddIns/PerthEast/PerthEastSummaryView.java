/*
 * Before an Operating view loads, rewrites the cell keys of its data and of each comparative
 * column into summary keys. Two lookup maps are built from the Fund-Dept-Activity-Account tree:
 * one maps each account item to a department item found through the Department tree, the other to
 * an Activity element item. summarize then replaces the department, activity, account and combined
 * segments of each complete key, giving every key the same "0000" Summary account. Keys that
 * become equal are merged by consolidation. Errors are logged and appended as dispatch messages
 * instead of being thrown.
 */
package com.zalvorio.AddIns.PerthEast;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

public class PerthEastSummaryView implements AddInViewOnLoadServer {

    public PerthEastSummaryView() {
    }
    
    /**
     * Nothing to do after the view is loaded.
     */
    public void processOnLoadAfterView(Application application, DBConnection connection, Session session,
            View view, Version version, ClassOutline co, Year year, ViewData data, 
            boolean isAddingData, List<CellKey> existingKeysWhenAdding){
    }    
    
    /**
     * Summarizes the cell data of the view and of every comparative view. Skipped when adding data
     * and for classes other than Operating.
     */   
    public void processOnLoadBeforeView(Application application, DBConnection connection, Session session,
            View view, Version version, ClassOutline co, Year year,CellData cellData,
            TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn,RateTable> rateTables,  
            boolean isAddingData, List<CellKey> existingKeysWhenAdding){
        // Any exception is caught below, so a failure can leave the cell data wholly or partly
        // unsummarized without stopping the view load.
        try{
            if(isAddingData)
                return;

            // only runs on operating
            if(!co.getClassId().equals("Operating"))
                return;
            
            // Both maps are built once and reused for the main data and every comparative column,
            // so all columns are summarized against the same mapping.
            TreeMap<ElementItem, ElementItem> departmentMap = getSummaryDepartments(application, connection, session);
            TreeMap<ElementItem, ElementItem> activityMap   = getSummaryActivities(application, connection, session);
            
            summarize(application,connection, session, co, cellData, departmentMap, activityMap);
            
            // Comparative columns are rewritten in place just like the main data; the rate tables
            // are not touched.
            for(CellData data : comparativeData.values())
                summarize(application,connection, session, co, data, departmentMap, activityMap);
            
            
        }catch (Exception ex) {
            application.log("Error inPerthEastSummaryView addin");  
            application.log(ex);
            application.appendDispatchMessage("Error in PerthEastSummaryView addin");  
            application.appendDispatchMessage(ex.toString());  
        }     
    }     
    
    /**
     * Returns a mapping of the Account tree elementItem to the department element to be used on summary.
     */
    private TreeMap<ElementItem, ElementItem> getSummaryDepartments(Application application, DBConnection clientConnections, Session session) throws Exception{
        CoreDatasource ds = application.getCoreDataSource();
        Tree tree = new Tree("Township of Perth East");
        tree = ds.getTreeNodes(application, clientConnections, session.getUser(), tree, false, new Element("Fund-Dept-Activity-Account"),
                    false, false, false, -99);            
        // The path lookups below search this sorted node list of the account tree.
        ArrayList<TreeNode> nodesForPath = new ArrayList(tree.getNodes());
        Collections.sort(nodesForPath, new TreeNode.NodeItemComparator());
        
        Tree departmentTree = new Tree("Township of Perth East");
        departmentTree = ds.getTreeNodes(application, clientConnections, session.getUser(), departmentTree, false, new Element("Department"),
                    false, false, false, -99);         
        ArrayList<TreeNode> nodesForParent = new ArrayList(departmentTree.getNodes());
        Collections.sort(nodesForParent);
        
        TreeMap<ElementItem, ElementItem> itemMap = new TreeMap();
        for(TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(tree.getRoot())) {    
            if(!tn.isElementItem())
                continue;
            
            TreePath path = TreeUtilities.getTreeNodePath(tn, nodesForPath);
            path = TreeUtilities.reversePath(path); // root first
            // A path of fewer than three components has no node at index 2 (index 0 is the root).
            // Such accounts get no department mapping and keep their own department in summarize.
            if(path.getPathCount() < 3)
                continue;
            
            // For a path root > A > B > account, B is the node whose children are searched for a
            // department.
            TreeNode parent = (TreeNode) path.getPathComponent(2);
            ElementItem department = null;
            
            // The children are looked up among the Department tree's nodes, and only the first
            // element item child is used.
            for(TreeNode node : TreeUtilities.getChildren(parent, nodesForParent)) {
                if(node.isElementItem()){   
                    department = node.getElementItem();
                    // The department item takes the description of node B, so summary rows show
                    // that node's description. This changes the item instance held in the
                    // Department tree's node list.
                    department.setElementItemDescription(parent.getDescription());
                    break;
                }                    
            }

            // A parent with no element item child leaves the account unmapped.
            if(department != null)
                itemMap.put(tn.getElementItem(), department);            
        }
        
        return itemMap;
    }
    
    
    /**
     * Returns a mapping of the Account tree elementItem to the activity element to be used on summary.
     */
    private TreeMap<ElementItem, ElementItem> getSummaryActivities(Application application, DBConnection clientConnections, Session session) throws Exception{
        CoreDatasource ds = application.getCoreDataSource();
 
        Tree tree = new Tree("Township of Perth East");
        Element element = new Element("Fund-Dept-Activity-Account");
        Tree departmentTree = ds.getTreeNodes(application, clientConnections, session.getUser(), tree, false, element,
                    false, false, true, -99);  
        
        Element activityElement = ds.getElement(application, clientConnections, session.getUser(), new Element("Activity"));
        activityElement = ds.getElementItems(application, clientConnections, activityElement, session.getUser(), true,false, -99);              
              
        ArrayList<TreeNode> nodesForPath = new ArrayList(departmentTree.getNodes());
        Collections.sort(nodesForPath, new TreeNode.NodeItemComparator());
        
        TreeMap<ElementItem, ElementItem> itemMap = new TreeMap();
        for(TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(departmentTree.getRoot())) {
            
            if(!tn.isElementItem())
                continue;
            
            TreePath path = TreeUtilities.getTreeNodePath(tn, nodesForPath);
            path = TreeUtilities.reversePath(path); // root first
            // The activity comes from the node directly under the root (path index 1). For
            // example, a path root > 2100 > ... > account maps the account to Activity item 2100,
            // if the Activity element has that item.
            if(path.getPathCount() < 2)
                continue;
            
            TreeNode parent = (TreeNode) path.getPathComponent(1);
            ElementItem activity = new ElementItem(new Element("Activity"), parent.getNodeId());
            // Node ids with no matching Activity item are skipped, so the account keeps its own
            // activity in summarize.
            int i = activityElement.getElementItems().indexOf(activity);
            if(i < 0)
                continue;
            
            activity = activityElement.getElementItems().get(i);
            // The index-1 node is added as a tree relationship on the account item that is used as
            // the map key. summarize later copies these relationships onto the new combined item.
            tn.getElementItem().getElementTreeRelationships().add(parent);  
            itemMap.put(tn.getElementItem(), activity);          
        }
        
        return itemMap;
    }    
    

    /**
     * Rewrites each complete cell key to its summary department, activity and account, and merges
     * keys that end up equal.
     */
    private void summarize(Application application, DBConnection clientConnection, Session session, ClassOutline classOutline,
            CellData data, TreeMap<ElementItem, ElementItem> departmentMap, TreeMap<ElementItem, ElementItem> activityMap) throws Exception{
        // Rewritten keys are held here and added back only after the loop. The loop itself walks a
        // copy of the key list because removeCellKey changes the live list.
        List<CellKey> transformed = new ArrayList();
        
        // Every summary key shares this one account instance with id "0000", so all accounts under
        // the same fund, department and activity collapse into a single key.
        ElementItem nAccount = new ElementItem(new Element("Account"), "0000");
        nAccount.setElementItemDescription("Summary");
        nAccount.setSecurityUnlimited(session.getUser());
        
        for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())){
            ElementItem fund        = cellKey.getKeySegmentItem(new Element("Fund"));
            ElementItem department  = cellKey.getKeySegmentItem(new Element("Department"));
            ElementItem activity    = cellKey.getKeySegmentItem(new Element("Activity"));
            ElementItem fdaa        = cellKey.getKeySegmentItem(new Element("Fund-Dept-Activity-Account"));

            // Keys missing any of the four segments are left exactly as they are.
            if(fund==null || department==null || activity==null || fdaa==null)
                continue;

            ElementItem nDepartment = departmentMap.get(fdaa);
            if(nDepartment == null)
                nDepartment = department;
            // The same context security level is applied to each replacement department, activity
            // and combined item.
            nDepartment.getSecurityAccess().setContextSecLevel(5, 0);

            // fix elementItem to match existing element item instance if exists
            ElementItem nActivity = activityMap.get(fdaa);
            if(nActivity != null){

                // Swaps fdaa for the map's own key instance, which is the one that received the
                // activity relationship in getSummaryActivities. Those relationships then carry
                // over to nfdaa below.
                for(ElementItem ei : activityMap.keySet()){
                    if (ei.equals(fdaa)){
                        fdaa = ei;
                        break;
                    }
                }
                
                nActivity.setSecurityUnlimited(session.getUser());
            }else{
                nActivity = activity;
            }
            nActivity.getSecurityAccess().setContextSecLevel(5, 0);

            // The combined id concatenates fund, department, activity and "0000". For example,
            // "10" + "200" + "2100" + "0000" gives "1020021000000".
            ElementItem nfdaa = new ElementItem(fdaa.getElement(), fund.getElementItem() + nDepartment.getElementItem() + 
                nActivity.getElementItem() + nAccount.getElementItem());
            nfdaa.setNatAccountType("Expense");
            nfdaa.setElementItemDescription("");
            nfdaa.setSecurityUnlimited(session.getUser());
            nfdaa.getSecurityAccess().setContextSecLevel(5, 0);
            nfdaa.setTreeRelationshipsChanged(true);
            nfdaa.getElementTreeRelationships().addAll(fdaa.getElementTreeRelationships());
                    
            // The key is removed while it still has its old id. updateKeyIdFromItems then
            // recomputes the id from the new segments.
            data.removeCellKey(cellKey);
            cellKey.addKeySegmentItem(nDepartment, classOutline);
            cellKey.addKeySegmentItem(nActivity, classOutline);
            cellKey.addKeySegmentItem(nAccount, classOutline);
            cellKey.addKeySegmentItem(nfdaa, classOutline);
            cellKey.updateKeyIdFromItems();

            transformed.add(cellKey);
        }    
        
        // Keys that now share an id are merged: the first is added and each later one is
        // consolidated into it. For example, accounts 5100 and 5200 under the same fund,
        // department and activity end in one key.
        for(CellKey tKey : transformed){
            if(data.containsCellKey(tKey))
                data.getCellKey(tKey).consolidate(tKey);
            else
                data.addCellKey(tKey);    
        }
        
        // Refreshes the data's element items so they match the rewritten key segments.
        data.updateElementItemsFromKeys();   
    }
}
