/*
 * Server side of capital project creation, in two calls. getProjectSetupParameters builds the
 * dialog's choices: the "Capital Projects" tree, pruned for users without an "Unlimited" role, the
 * department tree level, and the project type and funding availability items.
 * getProjectElementItem takes the filled parameters and picks the first free id of the form
 * department id, dot, four digits. It then saves that item with security, relationships and a "Not
 * Approved" status, and saves a capital project carrying the legislated attribute. Generation runs
 * under a static lock, so concurrent requests cannot claim the same sequence number.
 */
package com.zalvorio.AddIns.QuinteWest;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class QuinteWestCapitalProjectServer implements AddInCapitalProjectServer {

	/**
	 * This one lock is shared by every instance and covers the whole path from reading the
	 * existing ids to saving the new item.
	 */
	public static final Object lock = new Object();
	
	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection con, Session session,
			CapitalProjectUISetupParams params) throws Exception {
		
		// Parameters that are already of this type are handed back as they are, without reloading
		// anything.
		if ((params != null) && (params instanceof QuinteWestCapitalProjectUISetupParams)) {
			return params;
		}
		
		QuinteWestCapitalProjectUISetupParams uiParams = new QuinteWestCapitalProjectUISetupParams();
		CoreDatasource ds = application.getCoreDataSource();
		
		Tree tree = new Tree("Capital Projects");
		tree = ds.getTree(application, con, session.getUser(), tree, false);

		ds.getTreeNodes(application, con, session.getUser(), tree, true, new Element(""), false, false, true, 99);
		uiParams.setDepartments(tree);
		
		int levelNo = -1;
		// The department level is the last level whose description contains "department" in any
		// case; it stays -1 if no level matches.
		for ( TreeLevel treeLevel: tree.getLevels()) { 
			if (treeLevel.getLevelDescription().toLowerCase().contains("department")) {
				levelNo = treeLevel.getLevelNo();
			}
		}
		uiParams.setTreeSelectionLevel(levelNo);
		
		// The list holds "Unlimited" itself when present, plus the first four characters of every
		// role id of at least four characters; for example, a role "1203-Edit" contributes "1203".
		List<String> roles = new ArrayList<String>();
		for (Role role: ds.getUserRoles(application, con, session.getUser())) {
			if (role.getRoleId().equals("Unlimited")) {
				roles.add(role.getRoleId());
			}
			if (role.getRoleId().length() < 4) continue;
			roles.add( role.getRoleId().substring(0,4));
		}
		
		if (!roles.contains("Unlimited")) {
		
			// At the department level, a node is removed only if its trimmed id is exactly four
			// characters and that id is not among the user's role prefixes; ids of other lengths
			// are kept.
			for (TreeNodeContainer node: TreeUtilities.getChildNodeContainers(tree.getRoot())) {
				if (node.getTreeNode().getLevelNo() != levelNo) continue;
				String nodeId = node.getTreeNode().getNodeId();
				if (roles.contains(nodeId)) continue;
				if (nodeId.trim().length() != 4) continue;
				node.removeFromParent();
			}
				
			// Levels are walked from just above departments up to level 1, removing nodes left
			// with no children. A parent emptied at a lower level is therefore caught when its own
			// level is processed. If levelNo is -1, this loop does not run.
			for (int level = levelNo - 1; level > 0; level--) {
				for (TreeNodeContainer node: TreeUtilities.getChildNodeContainers(tree.getRoot())) {
					if (node.getTreeNode().getLevelNo() != level) continue;
					if (node.getChildCount() != 0) continue;
					node.removeFromParent();
				}	
			}
			
		}			
		
		Element projectTypes = new Element("REL-Project Type");
		// Each call fills the Element object passed to it, and that same object is then stored in
		// the setup parameters.
		ds.getElementItems(application, con, projectTypes, session.getUser(), false, false, 4 );
		uiParams.setProjectTypes(projectTypes);

		Element fundingAvailability = new Element("REL-Funding Availability");
		ds.getElementItems(application, con, fundingAvailability, session.getUser(), false, false, 4 );
		uiParams.setFundingAvailability(fundingAvailability);
				
		return uiParams;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, DBConnection con, Session session,
			CapitalProjectGenParams params) throws Exception {

		synchronized(lock){
		
			ElementItem ei = null;
		
			CoreDatasource ds = application.getCoreDataSource();
		
			User user = session.getUser();
			
			// Returns null for missing parameters or parameters of another type.
			if ((params == null) || (!(params instanceof QuinteWestCapitalProjectGenParams))) {
				return ei;
			}

			QuinteWestCapitalProjectGenParams genParams = (QuinteWestCapitalProjectGenParams) params;
		
			TreeNodeContainer departmentNode = genParams.getDepartment();
			
			if (departmentNode.getTreeNode().getNodeId().length() != 4) {
				return null;
			}
			
			// Reloads the project element's current items so the search below sees every id
			// already taken.
			ds.getElementItems(application, con, genParams.getProjectElement(), user, false, true, 99);
		
			List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
		
			// The search pads the number to four digits and takes the first id not found by
			// items.contains. Example: for department "1203" with 1203.0001 and 1203.0002 taken,
			// the result is "1203.0003". If all 9999 numbers are used, ei stays null and null is
			// returned.
			for (int seqNo = 1; seqNo <= 9999; seqNo++) {
				
				String seqNoString = String.valueOf(seqNo);
				if (seqNo < 10 ) {
					seqNoString = "000" + seqNoString;
				} else if (seqNo < 100) {
					seqNoString = "00" + seqNoString;
				} else if (seqNo < 1000) {
					seqNoString = "0" + seqNoString;
				}
				
				String eiS = departmentNode.getTreeNode().getNodeId() + "." + seqNoString;
					
				ElementItem test = new ElementItem(genParams.getProjectElement(), eiS);
				if (!items.contains(test)) {
					ei = new ElementItem(genParams.getProjectElement(), eiS); 
					break;
				}
			
			}
			
			if (ei == null) {
				return null;
			}
			
	        ei.setElementItemDescription(genParams.getProjectName());
	        // The creating user gets unlimited access, and that access is recorded in the item's
	        // user security.
	        ei.setSecurityUnlimited(user);
	        ei.getUserSecurity().addElement(ei.getSecurityAccess());
	        ei.setSecurityChanged(true);
	        
	        Vector<Role> roles = ds.getRoles(application, con);
    		// Only the first role whose first four characters match the department id, ignoring
    		// case, is given role security on the new item.
    		for (Role role: roles) {  			
    			if (role.getRoleId().length() < 4) continue;
    			if (role.getRoleId().substring(0,4).equalsIgnoreCase(departmentNode.getTreeNode().getNodeId())) {
    				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
    				ei.getRoleSecurity().addElement(os);
    				break;
    			}
    		}
	        
	        ei.setWhoLastUpdated(user);
	        ei.setWhenLastUpdated(new Date());
	        ei.setChanged(true);
	      
			ei.setRelationshipInfoLoaded(true);
	        ei.setElementRelationshipsChanged(true);
	        ei.setTreeRelationshipsChanged(true);
	        ei.getElementItemRelationships().add(genParams.getProjectType()); 
	        ei.getElementItemRelationships().add(genParams.getFundingAvailability());  
	    	// A stripped clone of the department node becomes the item's tree relationship.
	    	ei.getElementTreeRelationships().add(genParams.getDepartment().getTreeNode().cloneStripped());  
	    	
	    	// Every generated project starts with a "Project Status" relationship of "02",
	    	// described as "Not Approved".
	    	ElementItem approved = new ElementItem(new Element("REL-Project Status"), "02");
	    	approved.setElementItemDescription("Not Approved");
	    	ei.getElementItemRelationships().add(approved);
	    	
			ds.updateElementItem(application, con, ei, user, true);
		    
		    // These change flags are cleared once updateElementItem has returned.
		    ei.setSecurityChanged(false);
			ei.setTreeRelationshipsChanged(false);
			ei.setElementRelationshipsChanged(false);
	    	
  	        
	        CapitalProject cp = new CapitalProject(ei);
	        
	        ProjectAttribute pa = new ProjectAttribute(new Attribute("06"));
	        pa.setYesNo(genParams.isLegislated());
	        List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
	        attributes.add(pa);
	        // The project's attribute list is replaced with the single attribute "06", holding the
	        // legislated flag.
	        cp.getCapitalProjectInfo().getProjectAttributes().setProjectAttributes(attributes);
	        cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
	        
	        ModelDataSet modelDataSet = new ModelDataSet();
	        
	        modelDataSet.getCapitalProjects().setChanged(true);
	        modelDataSet.getCapitalProjects().setElement(genParams.getProjectElement());
	        // The project element's item list in genParams is cleared and set to just the new
	        // project, so the data set update carries only that one project.
	        genParams.getProjectElement().getElementItems().clear();
	        genParams.getProjectElement().getElementItems().add(cp);
	        
			CapitalPlanDatasource cpd = application.getCapitalPlanDataSource();
			cpd.updateModelDataSet(application, con, session, Locale.getDefault(), modelDataSet); 
		
			
		
		// The item is returned with its changed flag cleared.
		ei.setChanged(false);
			
			return ei;
		}
		
	}

}
