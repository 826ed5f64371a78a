/*
 * Server side of Grimsby capital project creation. getProjectSetupParameters lists the level-2
 * funding nodes of the Capital Projects tree that the user's roles allow. getProjectElementItem
 * takes the chosen department and picks the first free code made of fund, department and sequence.
 * It creates a Project item and a Fund/Department item with that code and makes sure the
 * department's 000 funding item exists. createElementItem gives each new item owner and role
 * security and saves it.
 */
package com.zalvorio.AddIns.Grimsby;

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
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class GrimsbyCapitalProjectServer implements AddInCapitalProjectServer
{
	/**
	 * Static, so every instance shares it. It serializes project generation, so concurrent calls
	 * in this server cannot pick the same free code before either is saved.
	 */
	public static final Object lock = new Object();
	
	public GrimsbyCapitalProjectServer()
	{
	}
	
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params) throws Exception
	{
		// Params already of the Grimsby type are returned as they are, so the tree and roles are
		// only read when none have been built yet.
		if(params != null)
		{
			if(params instanceof GrimsbyCapitalProjectUISetupParams)
				return(params);
		}
		
		GrimsbyCapitalProjectUISetupParams uiParams = new GrimsbyCapitalProjectUISetupParams();
	
		CoreDatasource ds = application.getCoreDataSource();
		
		//
		// Load the capital projects tree
		//
		
		Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Capital Projects"), false);
		// Loads the tree's nodes down to depth 99 before the level-2 filter below.
		ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
		
		//
		// Find the funding nodes - these are at level 2 and are not an elementItem
		//
		
		List<TreeNodeContainer> nodes = new ArrayList<TreeNodeContainer>();
		
		for(TreeNodeContainer node : TreeUtilities.getChildNodeContainers(tree.getRoot()))
		{
			// Keeps nodes at level 2 that are not element items.
			if(node.getTreeNode().getLevelNo() == 2 && !node.getTreeNode().isElementItem())
				nodes.add(node);
		}

		//
		// Get the list of user roles which correspond to funding nodes
		//
		
		List<String> roles = new ArrayList<String>();
		
		for(Role role : ds.getUserRoles(application, connection, session.getUser()))
		{
			// Unlimited is kept whole as the superuser marker. Every role id of three or more
			// characters also contributes its first three characters, e.g. ABCPlanner gives ABC,
			// which is then matched against funding node ids.
			if(role.getRoleId().equals("Unlimited"))
				roles.add(role.getRoleId());
		
			if(role.getRoleId().length() < 3)
				continue;
			
			roles.add(role.getRoleId().substring(0, 3));
		}
		
		//
		// If the user is not a superuser, restrict the visible funding nodes to those that match
		// one of their roles
		//
		
		if(!roles.contains(("Unlimited")))
		{
			// Iterates over a copy because nodes is modified inside the loop.
			for(TreeNodeContainer node : new ArrayList<TreeNodeContainer>(nodes))
			{
				String nodeId = node.getTreeNode().getNodeId();
				
				if(!roles.contains(nodeId))
					nodes.remove(node);
			}
		}
				
		uiParams.setNodes(nodes);
					
		return(uiParams);
	}
	
	public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception
	{
		synchronized(lock)
		{
			CoreDatasource ds = application.getCoreDataSource();
			User user = session.getUser();
			
			if(params == null)
				return(null);
				
			if(params instanceof GrimsbyCapitalProjectGenParams)
			{
				GrimsbyCapitalProjectGenParams genParams = (GrimsbyCapitalProjectGenParams) params;
				
				TreeNodeContainer departmentNode = genParams.getDepartment();
				// The fund is the department's parent node. A department with no parent gives no
				// project.
				TreeNodeContainer fundNode = departmentNode.getParentTreeNodeContainer();
				
				if(fundNode == null)
					return(null);
					
				departmentNode.getTreeNode().getNodeId();
				
				//
				// Load the existing element items of type project
				//
				
				ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
				// These lists hold every existing Project and Fund/Department item, so a new code
				// can be checked against both.
				List<ElementItem> projectItems = genParams.getProjectElement().getAllElementItems();
				
				//
				// Load the existing element items of type Fund/Department
				//
				
				Element fd = new Element("Fund/Department");
				
				ds.getElementItems(application, connection, fd, user, false, true, 99);
				List<ElementItem> fdItems = fd.getAllElementItems();
				
				//
				// Come up with a name for the element item
				//  1) find the next gap in the number sequence for this fund/dept
				//
				
				ElementItem eiProject = null;
				ElementItem eiFundDep = null;
				
				// Tries 001 to 999 in order and takes the first code unused in both lists, e.g.
				// fund 12, department 345 and sequence 7 give 12345007. If all 999 are taken, the
				// method returns null and creates nothing.
				for(int seqNo = 1; seqNo <= 999; seqNo++)
				{
					String seqNoString = String.valueOf(seqNo);
					seqNoString = CommonUtilities.lpad(seqNoString, "0", 3);
					String projectId = fundNode.getTreeNode().getNodeId() + departmentNode.getTreeNode().getNodeId() + seqNoString;
					
					ElementItem testProject = new ElementItem(genParams.getProjectElement(), projectId);
					ElementItem testFundDep = new ElementItem(fd, projectId);
					
					if(!projectItems.contains(testProject) && !fdItems.contains(testFundDep))
					{
						eiProject = testProject;
						eiFundDep = testFundDep;
						break;
					}
				}
				
				if(eiProject == null)
					return(null);
			
				//
				// Set the descriptions of the new element items to the project name that was entered by the user
				//
				
				eiProject.setElementItemDescription(genParams.getProjectName());
				eiFundDep.setElementItemDescription(genParams.getProjectName());	
				
				//
				// Load the roles and attach the new items to the department tree
				//

				Vector<Role> roles = ds.getRoles(application, connection);

				// A placeholder department gets no tree link. Otherwise the project is linked to
				// the department node.
				eiProject.setRelationshipInfoLoaded(true);
				
				if(!departmentNode.getTreeNode().equals(TreeNode.placeHolderTreeNode))
				{
					eiProject.setTreeRelationshipsChanged(true);
					eiProject.getElementTreeRelationships().add(departmentNode.getTreeNode());
				}
				
				// The Fund/Department item is linked under the first non-item child described
				// Expenses. Without one, it is saved with no tree link.
				for(TreeNodeContainer child : departmentNode.getChildren())
				{
					if(child.getTreeNode().isElementItem())
						continue;
						
					if(child.getTreeNode().getNodeDescription().equals("Expenses"))
					{
						eiFundDep.setRelationshipInfoLoaded(true);
						eiFundDep.setTreeRelationshipsChanged(true);
						eiFundDep.getElementTreeRelationships().add(child.getTreeNode());
						break;
					}
				}	
			
				//
				// Create the new projects and the corresponding fund/department
				//
				
				createElementItem(application, connection, eiProject, roles, user, departmentNode.getTreeNode());
				// Like the project above, the Fund/Department item is saved with the department
				// node, whose id selects the role allowed to see it.
				createElementItem(application, connection, eiFundDep, roles, user, departmentNode.getTreeNode());
				
				//
				// Make sure the department's funding fund/dept (ending in 000) exists
				//
				
				String funding = eiFundDep.getElementItem().substring(0, 5) + "000";
				// The funding code is the first five characters of the new code plus 000, e.g.
				// 12345007 gives 12345000. A code under five characters throws on the line above.
				// The funding item is only created when missing, and it is linked under the
				// Revenue child if there is one.
				ElementItem eiFunding = new ElementItem(fd, funding);
				eiFunding.setElementItemDescription("<Generated>");
				
				if(!ds.isElementItemExisting(application, connection, eiFunding))
				{
					for(TreeNodeContainer child : departmentNode.getChildren())
					{
						if(child.getTreeNode().isElementItem())
							continue;
							
						if(child.getTreeNode().getNodeDescription().equals("Revenue"))
						{
							eiFunding.setRelationshipInfoLoaded(true);
							eiFunding.setTreeRelationshipsChanged(true);
							eiFunding.getElementTreeRelationships().add(child.getTreeNode());
							break;
						}
					}	

					createElementItem(application, connection, eiFunding, roles, user, departmentNode.getTreeNode());
					return(eiProject);
				}
				
				return(eiProject);
			}
			
			return(null);
		}
	}
	
	/**
	 * Grants the user unlimited owner security and adds one role grant, for the first role whose
	 * first three characters match the department node id ignoring case. It then records who
	 * updated the item and when, and saves it. The changed flags are set before updateElementItem
	 * and cleared after it, so the saved item no longer reads as modified.
	 */
	private void createElementItem(Application application, DBConnection connection, ElementItem ei, Vector<Role> roles, User user, TreeNode department) throws Exception
	{
		// who owns this
		ei.setSecurityUnlimited(user);
		ei.getUserSecurity().addElement(ei.getSecurityAccess());
		ei.setSecurityChanged(true);

		// who can see this - i.e. those roles that correspond to the selected fund/department		
		for(Role role : roles)
		{
			if(role.getRoleId().length() < 3)
				continue;
			
			if(role.getRoleId().substring(0, 3).equalsIgnoreCase(department.getNodeId()))
			{
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
				ei.getRoleSecurity().addElement(os);
				break;
			}
		}
	
		ei.setWhoLastUpdated(user);
		ei.setWhenLastUpdated(new Date());
		ei.setChanged(true);
		
		application.getCoreDataSource().updateElementItem(application, connection, ei, user, true);

		ei.setChanged(false);
		ei.setSecurityChanged(false);
	}
}
