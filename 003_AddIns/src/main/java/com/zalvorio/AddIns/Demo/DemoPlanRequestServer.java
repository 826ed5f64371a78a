/*
 * Builds a new request element item on the server from what the user picked in the demo request
 * dialog. getRequestSetupParameters first loads the department tree, the year tree and the driver
 * and type elements for the client panel. getRequestElementItem then takes the user's picks and
 * builds an ID from the department node and the year. It adds the next free three-digit number,
 * attaches security, tree links and element links, and saves the item. The static lock is held for
 * the whole of that step, so reading the highest existing number and saving the new item cannot
 * interleave between two calls in the same JVM.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * This request handler builds the request ID from the division node ID + the start year node description.  It then
 * appends a three digit sequential number to the end of that to ensure uniqueness.  A synchronization block keeps
 * two requests from being given the same ID.
 * @see com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer
 */
public class DemoPlanRequestServer implements AddInPlanRequestServer 
	{
	/**
	 * Application wide lock to prevent two different project requests with the same ID
	 */
	public static final Object lock = new Object();
	
	public RequestUISetupParams getRequestSetupParameters(Application application, DBConnection connection, Session session, RequestUISetupParams params) throws Exception 
		{
		// Setup parameters that already have this add-in's type were loaded earlier, so they are
		// passed back as they are instead of being read again.
		if(params!=null && params instanceof DemoPlanRequestUISetupParams)
			return params;

		DemoPlanRequestUISetupParams upload = new DemoPlanRequestUISetupParams();

		CoreDatasource ds = application.getCoreDataSource();
		// Both trees and both elements are filled in place by the datasource calls that follow,
		// and then stored on the parameters the client panel reads.
		Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Requests to Department"), false);
		ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
		upload.setTree(tree);
		
		tree = ds.getTree(application, connection, session.getUser(), new Tree("Requests by Year"), false);
		ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
		upload.setYearTree(tree);

		Element request = new Element("Request Driver");
		ds.getElementItems(application, connection, request, session.getUser(), false, false, 4);
		upload.setRequestDriver(request);

		request = new Element("Request Type");
		ds.getElementItems(application, connection, request, session.getUser(), false, false, 4);
		upload.setRequestType(request);
		
		return upload;
		}

	/**
	 * Get the element item to add to the database given the request generation parameters
	 */
	public ElementItem getRequestElementItem(Application application, DBConnection connection, Session session, RequestGenParams params) throws Exception 
		{
		synchronized(lock) 
			{
			CoreDatasource ds = application.getCoreDataSource();
			User user =  session.getUser();
		
			// Parameters of any other type produce no item and nothing is saved.
			if(params==null || !(params instanceof DemoPlanRequestGenParams))
				return null;
			
			DemoPlanRequestGenParams genParams = (DemoPlanRequestGenParams)params;
			
			TreeNodeContainer divisionNode = genParams.getDivision();
			
			
			int level = divisionNode.getTreeNode().getLevelNo();
			// Only level-3 department nodes and level-1 year nodes are accepted, the same levels
			// the client selectors allow; any other pick returns null.
			if(level != 3)
				{
				return null;
				}
			
			TreeNodeContainer yearNode = genParams.getYear();
			level = yearNode.getTreeNode().getLevelNo();
			if(level != 1)
				{
				return null;
				}
	
			// The prefix is the department node ID joined with the year node description, for
			// example "D4" + "FY" gives "D4FY".
			String id = divisionNode.getTreeNode().getNodeId()+yearNode.getTreeNode().getDescription();
			
			
			// Reloads the project element's items here, inside the lock, so the scan below sees
			// items saved by earlier calls.
			ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
			List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
			
			int maxSeqNo=0;
			for(ElementItem ei:items)
				{
				// Skips items that do not start with the prefix, and those whose suffix is empty or
				// not numeric.
				if(ei.getItem().indexOf(id)!=0)
					continue;;
					
				String seqNoString = ei.getItem().substring(id.length());
				
				int seqNo;
				try
					{
					seqNo = Integer.valueOf(seqNoString);
					}
				catch(NumberFormatException e)
					{
					continue;
					}
				if(maxSeqNo<seqNo)
					maxSeqNo=seqNo;
				}
			// Returns null once the suffix 999 or a higher one exists, because the suffix is only
			// three digits wide.
			if(maxSeqNo>=999)
				return null;
			
			// Example: with existing items "D4FY007" and "D4FYX", the highest number is 7, so the
			// new number is 8 and it is padded to "008", giving "D4FY008". With no matches the
			// first ID ends in "001".
			maxSeqNo+=1;
			
			String seqNoString;
			if(maxSeqNo<10)
				seqNoString = "00";
			else if(maxSeqNo<100)
				seqNoString = "0";
			else
				seqNoString = "";
			
			seqNoString = seqNoString + (maxSeqNo);
			
			id = id + seqNoString;
			
			ElementItem ei = new ElementItem(genParams.getProjectElement(), id);
			ei.setElementItemDescription(genParams.getProjectName());
	
			//security codes given to the submitter and to the division's role
			int[] sc = new int[10];
			// The loop stops at index 8, so sc[9] keeps its default 0. Indices 0 and 2 get 6 and
			// indices 1 and 3 to 8 get 7.
			for(int i=0;i<9;i++)
				{
				sc[i] = 7;
				if(i==0 || i==2)
					sc[i] = 6;				
				}
			
			ObjectSecurity os = new ObjectSecurity(user, ei, sc);
			ei.setSecurityAccess(os);
			ei.getUserSecurity().addElement(os);
			ei.setSecurityChanged(true);

			Vector<Role> roles = ds.getRoles(application, connection);
			for(Role role:roles)
				{
				// Matches a role whose ID starts with the department node ID. This works only when
				// that node ID is two characters long, and only the first matching role is granted
				// access.
				if(role.getRoleId().substring(0,2).equals(divisionNode.getTreeNode().getNodeId()))
					{
					os = new ObjectSecurity(role, ei, sc);
					ei.getRoleSecurity().addElement(os);
					break;
					}
				}
			
			ei.setWhoLastUpdated(user);
			ei.setWhenLastUpdated(new Date());
			ei.setChanged(true);
			ei.setRelationshipInfoLoaded(true);

			// Placeholder nodes are not linked, so a missing pick adds no tree relationship.
			if(!genParams.getDivision().getTreeNode().equals(TreeNode.placeHolderTreeNode))
				{
				ei.setTreeRelationshipsChanged(true);
				ei.getElementTreeRelationships().add(genParams.getDivision().getTreeNode());
				}
			if(!genParams.getYear().getTreeNode().equals(TreeNode.placeHolderTreeNode))
				{
				ei.setTreeRelationshipsChanged(true);
				ei.getElementTreeRelationships().add(genParams.getYear().getTreeNode());
				}
			ei.setElementRelationshipsChanged(true);
			// Every new request is linked to status item "02", described as "Not Approved".
			ElementItem approved = new ElementItem(new Element("Request Status"), "02");
			approved.setElementItemDescription("Not Approved");
			ei.getElementItemRelationships().add(approved);
			if(genParams.getRequestDriver()!=null && !genParams.getRequestDriver().equals(ElementItem.getPlaceHolder()))
				ei.getElementItemRelationships().add(genParams.getRequestDriver());
			if(genParams.getRequestType()!=null && !genParams.getRequestType().equals(ElementItem.getPlaceHolder()))
				ei.getElementItemRelationships().add(genParams.getRequestType());
			// The save has to run before the flags are cleared. After it, the returned item no
			// longer reports unsaved changes.
			ds.updateElementItem(application, connection, ei, user, true);
			ei.setChanged(false);
			ei.setSecurityChanged(false);
			return ei;
			}
		}
	}
