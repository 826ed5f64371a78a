/*
 * Server side of a capital project add-in, in two steps. getProjectSetupParameters loads the three
 * selection trees and the status and TCA elements that the client form offers.
 * getProjectElementItem turns the filled-in choices into a new project element item with an id,
 * security, tree and item relationships, and saves it through the core datasource. The only shared
 * state is the static lock that makes item creation run one call at a time.
 */
package com.zalvorio.AddIns.Norfolk;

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

public class NorfolkCapitalProjectServer implements AddInCapitalProjectServer {
	/**
	 * Static, so the search for a free sequence number and the save that claims it run one call at
	 * a time in this process, and two calls cannot pick the same id.
	 */
	public static final Object lock = new Object();
	public CapitalProjectUISetupParams getProjectSetupParameters(
			Application application, DBConnection connection, 
			Session session, CapitalProjectUISetupParams params) throws Exception {
		// Norfolk setup params are handed back unchanged, so the trees and items are loaded only
		// when none have been built yet.
		if (params != null && params instanceof NorfolkCapitalProjectUISetupParams)
			return params;
		
		NorfolkCapitalProjectUISetupParams uiParams = new NorfolkCapitalProjectUISetupParams();
		CoreDatasource ds = application.getCoreDataSource();
		
		List<Element> elements = ds.getElementList(application, connection, session.getUser(), 
	    		99, null);
		
	    // Each tree is looked up by name and then filled with its nodes, and the same sequence
	    // repeats for the location and manager trees.
	    Tree functionTree = ds.getTree(application, connection, session.getUser(), 
	    		new Tree("Capital Planning"), false);
	    ds.getTreeNodes(application, connection, session.getUser(), functionTree, 
	    		true, new Element(""), false, false, true, 99);
	    uiParams.setFunctionTree(functionTree);
	    
	    Tree locationTree = ds.getTree(application, connection, session.getUser(), 
	    		new Tree("Capital Locations"), false);
	    ds.getTreeNodes(application, connection, session.getUser(), locationTree, 
	    		true, new Element(""), false, false, true, 99);
	    uiParams.setLocationTree(locationTree);
	    
	    Tree managerTree = ds.getTree(application, connection, session.getUser(), 
	    		new Tree("Project Manager"), false);
	    ds.getTreeNodes(application, connection, session.getUser(), managerTree, 
	    		true, new Element(""), false, false, true, 99);
	    uiParams.setManagerTree(managerTree);

	    Element status = new Element("REL-CP-Project Status");
		// If the named element is not in the list, the bare Element is kept and its items are
		// still loaded into it.
		int i = elements.indexOf(status);
		if (i >= 0)
			status = elements.get(i);
	    ds.getElementItems(application, connection, status,
	    		session.getUser(), false, true, 4);
	    uiParams.setProjectStatus(status);
	    
	    Element tca = new Element("REL-CP-Tangible Capital Asset");
		i = elements.indexOf(tca);
		if (i >= 0)
			tca = elements.get(i);
	    ds.getElementItems(application, connection, tca,
	    		session.getUser(), false, true, 4);
	    uiParams.setTcaRelated(tca);
	    
	    return uiParams;
	}
	/**
	 * Returns null without saving when params is not the Norfolk type, the function node is not on
	 * the last level, that node lacks a parent or grandparent, or all 9999 sequence numbers are
	 * taken.
	 */
	public ElementItem getProjectElementItem(
			Application application, DBConnection connection,
			Session session, CapitalProjectGenParams params) throws Exception {
		 synchronized(lock) {
		    CoreDatasource ds = application.getCoreDataSource();
		    User user = session.getUser();
		    if (params == null || !(params instanceof NorfolkCapitalProjectGenParams))
		    	return null;
		    NorfolkCapitalProjectGenParams genParams = (NorfolkCapitalProjectGenParams)params;
		    TreeNodeContainer functionNode = genParams.getFunction();
		    // The level number must equal the count of levels, so with three levels only a level 3
		    // node passes; its parent is then read as the division and its grandparent as the
		    // department.
		    if (functionNode.getTreeNode().getLevelNo() != 
		    		functionNode.getTreeNode().getTree().getLevels().size())
		    	return null;
		    TreeNodeContainer divisionNode = functionNode.getParentTreeNodeContainer();
		    if (divisionNode == null)
		    	return null;
		    TreeNodeContainer departmentNode = divisionNode.getParentTreeNodeContainer();
		    if (departmentNode == null)
		    	return null;
		    String id = "C" + functionNode.getTreeNode().getNodeId() + ".";
		    // The items are reloaded inside the lock, so the free-id search sees items saved by
		    // earlier calls.
		    ds.getElementItems(application, connection, genParams.getProjectElement(),
		    		user, false, true, 99);
		    List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
		    ElementItem ei = null;
		    // The first unused number wins. For node id 123, if C123.0001 and C123.0002 exist the
		    // loop stops at 3 and yields C123.0003. Padding turns 7 into 0007, 42 into 0042 and
		    // 512 into 0512; from 1000 up the number is used as is.
		    for (int seqNo = 1;seqNo <= 9999;seqNo++) {
		    	String seqNoString = String.valueOf(seqNo);
		    	if (seqNo < 10)
		    		seqNoString = "000" + seqNoString;
		    	else if (seqNo < 100)
		    		seqNoString = "00" + seqNoString;
		    	else if (seqNo < 1000)
		    		seqNoString = "0" + seqNoString;
		    	ElementItem test = new ElementItem(genParams.getProjectElement(), id + seqNoString);
		    	if (!items.contains(test)) {
		    		ei = new ElementItem(genParams.getProjectElement(), id + seqNoString);
		    		break;
		    	}
		    }
		    if (ei == null)
		    	return null;
		    ei.setElementItemDescription(genParams.getProjectName());
		    // Indices 0 and 2 get 6, indices 1 and 3 to 8 get 7, and index 9 keeps 0; the same
		    // array serves the user entry and the role entry.
		    int [] sc = new int [10];
		    for (int i = 0;i < 9;i++) {
		    	sc[i] = 7;
		    	if (i == 0 || i == 2)
		    		sc[i] = 6;
		    }
		    ObjectSecurity os = new ObjectSecurity(user, ei, sc);
		    ei.setSecurityAccess(os);
		    ei.getUserSecurity().addElement(os);
		    ei.setSecurityChanged(true);

		    String manager = genParams.getManager().getTreeNode().getNodeId();
		    // grant the first role whose id starts with the manager node id the same rights
		    Vector<Role> roles = ds.getRoles(application, connection);
		    for (Role role : roles) {
		    	// A blank manager id skips the role grant; regionMatches ignores case and fails
		    	// when the role id is shorter than the manager id.
		    	if (manager.trim().length() != 0 && 
		    			role.getRoleId().regionMatches(true, 0, manager, 0, manager.length())) {
		    		 os = new ObjectSecurity(role, ei, sc);
		    		 ei.getRoleSecurity().addElement(os);
		    		 break;
		    	}
		    }

		    ei.setWhoLastUpdated(user);
		    ei.setWhenLastUpdated(new Date());
		    ei.setChanged(true);
		    ei.setRelationshipInfoLoaded(true);
		    // Only selections that are not the placeholder node become tree relationships, and the
		    // flag is set only when at least one is added.
		    if (!genParams.getFunction().getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
			    ei.setTreeRelationshipsChanged(true);
			    ei.getElementTreeRelationships().add(genParams.getFunction().getTreeNode());
		    }
		    if (!genParams.getLocation().getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
			    ei.setTreeRelationshipsChanged(true);
			    ei.getElementTreeRelationships().add(genParams.getLocation().getTreeNode());
		    }
		    if (!genParams.getManager().getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
			    ei.setTreeRelationshipsChanged(true);
			    ei.getElementTreeRelationships().add(genParams.getManager().getTreeNode());
		    }
		    Element department = new Element("REL-CP-Department");
		    ds.getElementItems(application, connection, department, user, 
		    		false, true, 99);	
		    // The department item is looked up by the grandparent node id; if no such item exists,
		    // no relationship is added and the save still goes ahead. The division lookup below
		    // does the same with the parent node.
		    ElementItem deptElementItem = new ElementItem(department.cloneStripped(), 
		    		departmentNode.getTreeNode().getNodeId());
		    int i = department.getAllElementItems().indexOf(deptElementItem);
		    if (i >= 0) {
		    	deptElementItem = 
		    		department.getAllElementItems().get(i).cloneStripped();
		    	ei.getElementItemRelationships().add(deptElementItem);
		    }
		    Element division = new Element("REL-CP-Division");
		    ds.getElementItems(application, connection, division, user, false, true, 
		    		99);	
		    ElementItem divisionElementItem = new ElementItem(division.cloneStripped(), 
		    		divisionNode.getTreeNode().getNodeId());
		    i = division.getAllElementItems().indexOf(divisionElementItem);
		    if (i >= 0) {
		    	divisionElementItem = division.getAllElementItems().get(i).cloneStripped();
		    	ei.getElementItemRelationships().add(divisionElementItem);
		    }

		    // Status and TCA are added without a placeholder check; the client form keeps OK
		    // disabled until both have a real choice.
		    ei.getElementItemRelationships().add(genParams.getStatus());
		    ei.getElementItemRelationships().add(genParams.getTcaRelated());		    	

		    ei.setElementRelationshipsChanged(true);
		    ds.updateElementItem(application, connection, ei, user, true);
		    // The flags are cleared after the save, so the returned item shows no pending changes.
		    ei.setChanged(false);
		    ei.setSecurityChanged(false);
		    return ei;
		 }
	}
}
