package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
* This server-side exit is a custom implementation.
* This example shows how to create a new element item and assign
* security, tree relationships and element relationships.
*/
public class OakvillePlanRequestServer implements AddInPlanRequestServer
{
	/**
	 * Serialises request creation across every instance, so two requests cannot both pick the same
	 * free sequence number before either is stored.
	 */
	public static final Object lock = new Object();

	public OakvillePlanRequestServer()
	{
	}

	@Override
	public RequestUISetupParams getRequestSetupParameters(Application app,
		DBConnection conn, Session sess, RequestUISetupParams params) throws Exception
	{
		RequestUISetupParams retParams = params;

		// Setup data is loaded only when the caller has not already supplied an Oakville setup
		// object; an existing one is returned unchanged.
		if (params == null || !(params instanceof OakvillePlanRequestUISetupParams))
		{
			// Load the elements and trees we need and put them into the setup parameters.
			retParams = new OakvillePlanRequestUISetupParams();

			CoreDatasource ds = app.getCoreDataSource();
			Tree tree = ds.getTree(app, conn, sess.getUser(), new Tree("Programs"), false);
			ds.getTreeNodes(app, conn, sess.getUser(), tree, true, new Element(""), false, false, true, 99);
			((OakvillePlanRequestUISetupParams)retParams).setTree(tree);
			
			Element department = new Element("Request Prefix");
			ds.getElementItems(app, conn, department, sess.getUser(), false, false, 4);
			((OakvillePlanRequestUISetupParams)retParams).setDepartment(department);
			
			Element year = new Element("REQ-Year");
			ds.getElementItems(app, conn, year, sess.getUser(), false, false, 4);
			((OakvillePlanRequestUISetupParams)retParams).setYear(year);
			
			Element requestType = new Element("REQ-Request Type");
			ds.getElementItems(app, conn, requestType, sess.getUser(), false, false, 4);
			((OakvillePlanRequestUISetupParams)retParams).setRequestType(requestType);

			Element strategicGoal = new Element("REQ-Strategic Goal");
			ds.getElementItems(app, conn, strategicGoal, sess.getUser(), false, false, 4);
			((OakvillePlanRequestUISetupParams)retParams).setStrategicGoal(strategicGoal);

			Element priority = new Element("REQ-Priority Criteria");
			ds.getElementItems(app, conn, priority, sess.getUser(), false, false, 4);
			((OakvillePlanRequestUISetupParams)retParams).setPriority(priority);
		}
		
		return retParams;
	}

	@Override
	public ElementItem getRequestElementItem(Application app, DBConnection conn,
		Session sess, RequestGenParams params) throws Exception
	{
		// This must be synchronized.
		synchronized (lock)
		{
			CoreDatasource ds = app.getCoreDataSource();
			User user = sess.getUser();
			
			if (params == null || !(params instanceof OakvillePlanRequestGenParams))
				return null;
	
			// First, need to find a new unique ID for this request:
			OakvillePlanRequestGenParams genParams = (OakvillePlanRequestGenParams)params;
			
			ElementItem year = genParams.getYear();
			
			// Requires a four-character year description so every generated ID has the same length
			// layout before the sequence suffix.
			if (genParams.getDepartment() == null || year == null || year.getDescription().length() != 4)
				return null;
			
			// The ID prefix is the department item code followed by the four-character year, e.g.
			// "ABC" and "2024" give "ABC2024".
			String id = genParams.getDepartment().getItem() + year.getDescription();
			
			// Load the existing element item ids:
			ds.getElementItems(app, conn, genParams.getRequestElement(), user, false, true, 99);
			List<ElementItem> items = genParams.getRequestElement().getAllElementItems();
			
			// Ok - now we know which items are loaded, iterate through new ID's until one in not found:
			
			ElementItem ei = null;
			
			// Picks the lowest unused three-digit suffix, zero-padded: 7 becomes "007" and 42
			// becomes "042". If all 999 are taken, no item is created.
			for (int seqNo = 1; seqNo <= 999; seqNo++)
			{
				String seqNoString = (seqNo < 10) ? "00" : (seqNo < 100) ? "0" : "";
				seqNoString += String.valueOf(seqNo);
				
				ElementItem test = new ElementItem(genParams.getRequestElement(), id + seqNoString);
				
				// Relies on ElementItem equality matching on element and item ID, since the probe
				// item is built fresh on each pass.
				if (!items.contains(test))
				{
					// Unique id has been found, create new element item here:
					
					ei = new ElementItem(genParams.getRequestElement(), id + seqNoString);
					break;
				}
			}
			
			if (ei == null)
				return null;
			
			// Insert the description:
			
			ei.setElementItemDescription(genParams.getRequestName());
			
			// Now need to add security to the element item:
			// Just add a security level of 7 to the user who created the item.
			// Get the role from the Request Security Roles tree
			
			int sc[] = new int[10];
			
			// Level 7 for the first nine entries, except the first and third which get 6; the last stays 0
			
			for (int i=0; i<9; i++)
			{
				sc[i] = 7;
				
				if (i == 0 || i == 2)
					sc[i] = 6;
			}
			
			// Add user security

			ObjectSecurity os = new ObjectSecurity(user, ei, sc);
			ei.setSecurityAccess(os);
			ei.getUserSecurity().addElement(os);
			
			ei.setSecurityChanged(true);
			
			// Now go hunting for the appropriate role:
			
			Tree tree = ds.getTree(app, conn, sess.getUser(), new Tree("Request Security Roles"), false);
			ds.getTreeNodes(app, conn, sess.getUser(), tree, false, new Element("Request Prefix"), false, false, true, 99);
			
			String roleString = "";
			
			// Takes the first top-level node in the security roles tree that has the requesting
			// department among its element children. If none matches, roleString stays empty.
			OUTER_LOOP: for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot()))
			{
				// Note that we want the second level permission:
				
				tnc.getTreeNode();
				
				// Is the ElementItem at all our department?
				
				for (TreeNodeContainer elementTnc : tnc.getElementChildren())
				{
					if (elementTnc.getTreeNode().getElementItem().equals(genParams.getDepartment()))
					{
						roleString = tnc.getTreeNode().getNodeId();
						break OUTER_LOOP;
					}
				}
			}
			
			// Assign the role whose id starts with the matching node id
			
			Vector<Role> roles = ds.getRoles(app, conn);
			
			for (Role role : roles)
			{
				// Matches a role whose ID starts with the node ID. An empty roleString never
				// matches.
				if (!roleString.isEmpty() && role.getRoleId().startsWith(roleString))
				{
					os = new ObjectSecurity(role, ei, sc);
					ei.getRoleSecurity().addElement(os);
					break;
				}
			}
			
			ei.setWhoLastUpdated(user);
			ei.setWhenLastUpdated(new Date());
			ei.setChanged(true);
			
			// Assign tree relationship:
			
			ei.setRelationshipInfoLoaded(true);
			
			// A placeholder program means none was chosen, so no program tree relationship is
			// added.
			if (!genParams.getProgram().getTreeNode().equals(TreeNode.placeHolderTreeNode))
			{
				ei.setTreeRelationshipsChanged(true);
				ei.getElementTreeRelationships().add(genParams.getProgram().getTreeNode().cloneStripped());
			}
			
			// Assign requests tree relationship.
			
			tree = ds.getTree(app, conn, user, new Tree("Request Approvals"), false);
			ds.getTreeNodes(app, conn, user, tree, true, new Element(""), false, false, true, 99);
	
			TreeNode relatedTreeNode = null;
			TreeNode defaultTreeNode = null;
			
			// Node "A" is preferred. The node shown as "Unallocated" is used only when "A" is
			// absent, and if neither exists no approval relationship is added.
			for (TreeNodeContainer node: TreeUtilities.getChildNodeContainers(tree.getRoot()))
			{
				if (node.toString().equals("Unallocated"))
					defaultTreeNode = node.getTreeNode();
				if (node.getTreeNode().getNodeId().equals("A"))
					relatedTreeNode = node.getTreeNode();
			}
			
			if (relatedTreeNode == null)
				relatedTreeNode = defaultTreeNode;
			
			if (relatedTreeNode != null)
			{
				ei.setTreeRelationshipsChanged(true);
				ei.getElementTreeRelationships().add(relatedTreeNode.cloneStripped());
			}
			
			
			// Assign element relationships here:
			
			ei.setElementRelationshipsChanged(true);
				
			if (genParams.getDepartment() != null)
				if (!genParams.getDepartment().equals(ElementItem.getPlaceHolder()))
					ei.getElementItemRelationships().add(genParams.getDepartment());
			
			if (genParams.getYear() != null)
				if (!genParams.getYear().equals(ElementItem.getPlaceHolder()))
					ei.getElementItemRelationships().add(genParams.getYear());
			
			if (genParams.getRequestType() != null)
				if (!genParams.getRequestType().equals(ElementItem.getPlaceHolder()))
					ei.getElementItemRelationships().add(genParams.getRequestType());

			if (genParams.getStrategicGoal() != null)
				if (!genParams.getStrategicGoal().equals(ElementItem.getPlaceHolder()))
					ei.getElementItemRelationships().add(genParams.getStrategicGoal());

			if (genParams.getPriority() != null)
				if (!genParams.getPriority().equals(ElementItem.getPlaceHolder()))
					ei.getElementItemRelationships().add(genParams.getPriority());

			// The item is saved with its security and relationship flags set so that they are
			// written too. The flags are cleared only after the save.
			ds.updateElementItem(app, conn, ei, user, true);
			
			// Turn off all the 'changed' indicators:
			
			ei.setSecurityChanged(false);
			ei.setTreeRelationshipsChanged(false);
			ei.setElementRelationshipsChanged(false);
			
			// Add the priority explanation.
			
			CapitalProject cp = new CapitalProject(ei);
			// The priority explanation is stored as project attribute "19" on a capital project
			// that wraps the new item.
			ProjectAttribute pa = new ProjectAttribute(new Attribute("19"));
			pa.setText(genParams.getPriorityExplanation());
			
			List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
			attributes.add(pa);
			
			cp.getCapitalProjectInfo().getProjectAttributes().setProjectAttributes(attributes);
			
			// Put back a capital project so it is created
			
			cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
			
			RequestModelDataSet modelDataSet = new RequestModelDataSet();
			modelDataSet.getCapitalProjects().setChanged(true);
			modelDataSet.getCapitalProjects().setElement(genParams.getRequestElement());
			// Replaces the request element's loaded items with just this project, so the model
			// update affects only this item.
			genParams.getRequestElement().getElementItems().clear();
			genParams.getRequestElement().getElementItems().add(cp);
			
			PlanRequestDatasource prd = app.getPlanRequestDataSource();
			
			// Runs after updateElementItem, because the capital project refers to the item saved
			// there.
			prd.updateModelDataSet(app, conn, sess, Locale.getDefault(), modelDataSet);
			
			// Mark item as unchanged
			
			ei.setChanged(false);
			
			return ei;
		}
	}
}
