/*
 * Older server-side capital project generator with two steps. getProjectSetupParameters supplies
 * the client with the "Capital Projects" tree and its nodes unless it is already given Aurora
 * setup params. getProjectElementItem then turns the client's AuroraCapitalProjectGenParams into a
 * new project item: the level-3 program, its division and department, the first free two-digit id
 * suffix, user and department-role security, a tree link and two relationships. It saves the item
 * through updateElementItem before returning it.
 */
package com.zalvorio.AddIns.Aurora;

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

public class AuroraCapitalProjectServerOld implements AddInCapitalProjectServer {
	/**
	 * Static lock shared by all instances; holding it from reading existing ids to saving keeps
	 * two calls in this process from choosing the same free suffix.
	 */
	final public static Object lock = new Object();

	public AuroraCapitalProjectServerOld() {
	}

	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params) throws Exception {
		AuroraCapitalProjectUISetupParams uiParams = null;
		// Null or foreign params get a fresh object whose tree is loaded with its nodes; Aurora
		// params are passed back unchanged, with no reload.
		if (params == null || !(params instanceof AuroraCapitalProjectUISetupParams)) {
			uiParams = new AuroraCapitalProjectUISetupParams();
			CoreDatasource ds = application.getCoreDataSource();
			Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Capital Projects"), false);
			ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
			uiParams.setTree(tree);
		} else {
			uiParams = (AuroraCapitalProjectUISetupParams) params;
		}
		return uiParams;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception {
		synchronized (lock) {
			CoreDatasource ds = application.getCoreDataSource();
			User user = session.getUser();
			// Anything other than AuroraCapitalProjectGenParams, including null, yields null.
			if (params != null && (params instanceof AuroraCapitalProjectGenParams)) {
				AuroraCapitalProjectGenParams genParams = (AuroraCapitalProjectGenParams) params;
				// get the program
				TreeNodeContainer programNode = genParams.getProgram();
				if (programNode.getTreeNode().getLevelNo() != 3)
					return null;
				// find the division
				TreeNodeContainer divisionNode = programNode.getParentTreeNodeContainer();
				if (divisionNode == null)
					return null;
				// find the department
				TreeNodeContainer departmentNode = divisionNode.getParentTreeNodeContainer();
				if (departmentNode == null)
					return null;
				// get a project id and description
				String id = programNode.getTreeNode().getNodeId();
				// get existing project ids
				ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
				List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
				ElementItem ei = null;
				// find one we can use
				for (int seqNo = 1; seqNo <= 99; seqNo++) {
					String seqNoString = String.valueOf(seqNo);
					if (seqNo < 10)
						seqNoString = "0" + seqNoString;
					ElementItem test = new ElementItem(genParams.getProjectElement(), id + seqNoString);
					if (!items.contains(test)) {
						ei = test;
						break;
					}
				}
				if (ei == null)
					return null;
				// we have the id, better keep it
				ei.setElementItemDescription(genParams.getProjectName());
				// Fills indices 0 to 8 with 7, except 0 and 2, which get 6; index 9 is never
				// assigned and stays 0, giving {6,7,6,7,7,7,7,7,7,0}. This one array is passed to
				// both the user and the role security entries.
				int [] sc = new int[10];
				for (int i= 0;i<9;i++) {
					sc[i]=7; 
					if (i==0 || i==2) sc[i]=6;
				}
				ObjectSecurity os = new ObjectSecurity(user, ei, sc);
				ei.setSecurityAccess(os);
				ei.getUserSecurity().addElement(os);
				ei.setSecurityChanged(true);
				// also add the role security for the department
				Vector<Role> roles = ds.getRoles(application, connection);
				for (Role role : roles) {
					if (role.getRoleId().startsWith(departmentNode.getTreeNode().getNodeId())) {
						os = new ObjectSecurity(role, ei, sc);
						ei.getRoleSecurity().addElement(os);
						break;
					}
				}
				ei.setWhoLastUpdated(user);
				ei.setWhenLastUpdated(new Date());
				ei.setChanged(true);
				ei.setRelationshipInfoLoaded(true);
				// The program node is linked as a tree relationship unless it is still the
				// placeholder set by the params constructor.
				if (!genParams.getProgram().getTreeNode().equals(TreeNode.placeHolderTreeNode)) {
					ei.setTreeRelationshipsChanged(true);
					ei.getElementTreeRelationships().add(genParams.getProgram().getTreeNode());
				}

				// add our relationships
				Element department = new Element("REL-Capital Department");
				ds.getElementItems(application, connection, department, user, false, true, 99);
				// Uses a stripped copy of the stored department item when the loaded list holds
				// one, else a bare item keyed by the department node id.
				ElementItem deptElementItem = new ElementItem(department.cloneStripped(), departmentNode.getTreeNode().getNodeId());
				int i = department.getAllElementItems().indexOf(deptElementItem);
				if (i >= 0)
					deptElementItem = department.getAllElementItems().get(i).cloneStripped();
				ei.getElementItemRelationships().add(deptElementItem);
				ElementItem approved = new ElementItem(new Element("REL-Project Status"), "02");
				approved.setElementItemDescription("Not Approved");
				ei.getElementItemRelationships().add(approved);
				ei.setElementRelationshipsChanged(true);
				// Persists the item with its security and relationships; clearing the two flags
				// afterwards means the returned item no longer reads as having unsaved changes.
				ds.updateElementItem(application, connection, ei, user, true);
				ei.setChanged(false);
				ei.setSecurityChanged(false);
				// we are done
				return ei;
			} else {
				return null;
			}
		}
	}

}
