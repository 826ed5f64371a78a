/*
 * Supplies the setup data for the capital project dialog and then creates the project's element
 * item on the server. The setup call loads the "Sarnia - Capital" tree so the client can pick a
 * department. The generate call takes the client's SarniaCapitalProjectGenParams and picks the
 * next free item id under the chosen department. It then attaches user and role security, a
 * department tree link and a starting status, and saves the item through the core datasource. Only
 * the Sarnia parameter types are acted on; for other types the setup call builds new parameters
 * and the generate call returns null.
 */
package com.zalvorio.AddIns.Sarnia;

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

public class SarniaCapitalProjectServer implements AddInCapitalProjectServer {
	
	/**
	 * Static, so every instance shares it: holding it from the id search through the save stops
	 * two concurrent requests from choosing the same free id.
	 */
	public static Object lock = new Object();
	
	/**
	 * The return value is of type SarniaCapitalProjectUISetupParams.
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection conn, Session session, CapitalProjectUISetupParams setupParameters) throws Exception {
		
		// Parameters already of the Sarnia type come back as they are, so the tree is loaded only
		// when none were built yet.
		if(setupParameters != null && setupParameters instanceof SarniaCapitalProjectUISetupParams) return setupParameters;
		
		SarniaCapitalProjectUISetupParams sparams = new SarniaCapitalProjectUISetupParams();
		CoreDatasource dataSource = application.getCoreDataSource();
		
		Tree tree = dataSource.getTree(application,conn,session.getUser(),new Tree("Sarnia - Capital"),false);
		dataSource.getTreeNodes(application,conn,session.getUser(),tree,true,new Element(""),false,false,true,99);
		sparams.setTree(tree);
		return sparams;
	}

	/**
	 * The generateParameters must be of type SarniaCapitalProjectGenParams, otherwise null is returned.
	 */
	public ElementItem getProjectElementItem(Application application, DBConnection conn, Session session, CapitalProjectGenParams generateParameters) throws Exception {
		
		
		synchronized(lock) {
			ElementItem ei = null;
			CoreDatasource dataSource = application.getCoreDataSource();
			User user = session.getUser();
			
			// Use our data classes if sent as parms
			if(generateParameters != null && generateParameters instanceof SarniaCapitalProjectGenParams) {
				SarniaCapitalProjectGenParams sparams = (SarniaCapitalProjectGenParams) generateParameters;
				TreeNodeContainer deptCont = sparams.getDepartment();
				
				// Only a department at tree level 3 is accepted, the level the UI limits its
				// selector to; any other level returns null before anything is created.
				if(deptCont.getTreeNode().getLevelNo() != 3) {
					// error - s/b checked by client
					// s/b impossible
					return null;
				}
				
				String currPrefix = deptCont.getTreeNode().getNodeId();
				dataSource.getElementItems(application,conn,sparams.getProjectElement(),user,false,true,99);
				List<ElementItem> eiList = sparams.getProjectElement().getAllElementItems();
				
				// Tries suffixes 1 to 999 padded to three digits and keeps the first id not
				// already in the element's item list, e.g. prefix D17 with D17001 and D17002
				// present gives D17003; if all 999 are taken, null is returned.
				for(int inc=1;inc<=999;inc++) {
					String newSuffix = String.valueOf(inc);
					if(inc < 10) {
						newSuffix = "00" + newSuffix;
					}
					else if(inc < 100) {
						newSuffix = "0" + newSuffix;
					}
					ElementItem trialEi = new ElementItem(sparams.getProjectElement(),currPrefix+newSuffix);
					if(!eiList.contains(trialEi)) {
						ei = new ElementItem(sparams.getProjectElement(),currPrefix+newSuffix);
						break;
					}
				}
				if(ei == null) return null;
				ei.setElementItemDescription(sparams.getProjectName());
				
				
				// give the creating user and the dept's role access rights
				int[] secCode = new int[10];
				// Indexes 0 and 2 get code 6 and indexes 1 and 3 to 8 get 7; the same codes go to
				// the creating user and to the matched role.
				for(int inc=0;inc<9;inc++) {
					secCode[inc] = 7;
					if(inc == 0 || inc == 2) secCode[inc] = 6;
				}
				ObjectSecurity os = new ObjectSecurity(user,ei,secCode);
				ei.setSecurityAccess(os);
				ei.getUserSecurity().addElement(os);
				ei.setSecurityChanged(true);
				
				@SuppressWarnings("unchecked")
				Vector<Role> roles = dataSource.getRoles(application,conn);
				// Only the first role whose first two characters equal the department node id gets
				// access; role ids shorter than two characters are skipped.
				for (Role role : roles) {
					if(  role.getRoleId().length() >= 2 && role.getRoleId().substring(0,2).equals(sparams.getDepartment().getTreeNode().getNodeId()) ) {
						os = new ObjectSecurity(role,ei,secCode);
						ei.getRoleSecurity().addElement(os);
						break;
					}
				}
				
				ei.setWhoLastUpdated(user);
				ei.setWhenLastUpdated(new Date());
				ei.setChanged(true);
				ei.setRelationshipInfoLoaded(true);
				
				if(!sparams.getDepartment().getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
					ei.setTreeRelationshipsChanged(true);
					ei.getElementTreeRelationships().add(sparams.getDepartment().getTreeNode());
				}
				
				ei.setElementRelationshipsChanged(true);
				// Each new project is linked to status item 02, described as Not Approved.
				ElementItem eiTarget = new ElementItem(new Element("REL-Project Status"),"02");
				eiTarget.setElementItemDescription("Not Approved");
				ei.getElementItemRelationships().add(eiTarget);
				
				dataSource.updateElementItem(application,conn,ei,user,true);
				// Clearing the change flags after the save leaves the returned item with no
				// pending changes.
				ei.setChanged(false);
				ei.setSecurityChanged(false);
			}
			else {
				// should never happen
				return null;
			}
			
			return ei;
		}
	}

}
