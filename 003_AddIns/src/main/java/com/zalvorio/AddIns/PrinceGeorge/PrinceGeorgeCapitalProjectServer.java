package com.zalvorio.AddIns.PrinceGeorge;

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

/*
 *  =========================================================================================
 *  Class summary:
 *  	This class is meant to be used to process and generate Element items (new projects).
 * 
 *  This class implements the AddInCapitalProjectServer interface, it supplies the methods for the AddInManager to call for generating a new project.
 * 
 *  =========================================================================================
 */
public class PrinceGeorgeCapitalProjectServer implements AddInCapitalProjectServer
{

	/**
	 * One static lock shared by every instance, so all project generation in the process runs one
	 * at a time.
	 */
	public static Object lock = new Object();

	/*
	 * Loads the department/division tree and the related category and project type elements for the client UI
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application server, DBConnection conn, Session session,
			CapitalProjectUISetupParams setupParams) throws Exception
	{
		// If the setup parameters are not null and they are an instance of PrinceGeorgeCapitalProjectUISetupParameters object
		if (setupParams != null && setupParams instanceof PrinceGeorgeCapitalProjectUISetupParams)
		{
			// Params already of this type are returned unchanged, without reloading the tree or
			// elements.
			return (setupParams);
		}

		// Create a new PrinceGeorge UI Setup Params object
		PrinceGeorgeCapitalProjectUISetupParams retVal = new PrinceGeorgeCapitalProjectUISetupParams();
		CoreDatasource ds = server.getCoreDataSource();

		Tree tree = new Tree("Capital Dept_Div");
		tree = ds.getTree(server, conn, session.getUser(), tree, false);

		// Loads the nodes of the tree fetched above with a depth of 99.
		ds.getTreeNodes(server, conn, session.getUser(), tree, true, new Element(""), false, false, true, 99);
		retVal.setTree(tree);

		// Get the Related Capital Category Element
		Element rcc = new Element("REL-Capital Category");
		// Items are loaded into rcc itself, and that element is then handed to the params.
		ds.getElementItems(server, conn, rcc, session.getUser(), false, false, 4);
		// Set the Related Category for the return value
		retVal.setRelatedCategory(rcc);

		// Get the Related Project Type Element
		Element rpt = new Element("REL-Project Type");
		ds.getElementItems(server, conn, rpt, session.getUser(), false, false, 4);
		// Set the Related Project Type for the return value
		retVal.setRelatedProjectType(rpt);
		// Return the return value
		return (retVal);
	}

	/*
	 * Will be called by the Add-In Manager to generate a project on behalf of a client request
	 */
	public ElementItem getProjectElementItem(Application server, DBConnection conn, Session session,
			CapitalProjectGenParams genProjectParams) throws Exception
	{
		// Synchronized on a static object var, meaning this is thread-locked.
		synchronized (lock)
		{
			// Generation is serialized because the next sequence number is read from existing
			// items and then written; two concurrent requests could otherwise both pick the same
			// id.
			CoreDatasource ds = server.getCoreDataSource();
			User usr = session.getUser();

			// If the genProjectParams are not null and they are instances of PrinceGeorgeCapitalProjectGenParams
			if (genProjectParams != null && genProjectParams instanceof PrinceGeorgeCapitalProjectGenParams)
			{
				// Cast the generate params to the appropriate type
				PrinceGeorgeCapitalProjectGenParams pgGenParams = (PrinceGeorgeCapitalProjectGenParams) genProjectParams;

				// Get the division from the gen params and make sure it is a level 3 node
				TreeNodeContainer pgDivision = pgGenParams.getDivision();
				// Only level 3 divisions are accepted; any other level gives null and no item is
				// created.
				if (pgDivision.getTreeNode().getLevelNo() != 3)
					return null;

				// Get the parent of the division, this will be the department
				TreeNodeContainer pgDepartment = pgDivision.getParentTreeNodeContainer();
				// The division must have a parent for its node id to be used as the prefix.
				if (pgDepartment == null)
					return null;

				// Put the Nodeid's from the Department and Division into a string for later
				String id = pgDepartment.getTreeNode().getNodeId() + pgDivision.getTreeNode().getNodeId();

				// Create a new String called seqNoString
				String seqNoString;
				/*
				 * Get all element items from the selected element in the ProjectGenParams
				 */
				ds.getElementItems(server, conn, pgGenParams.getProjectElement(), usr, false, true, 99);

				// Save all the selected element's element items into a list
				List<ElementItem> eiVector = pgGenParams.getProjectElement().getAllElementItems();
				// Stays 0 when no item matches, so the first project for a prefix gets 0001.
				int maxSeqNo = 0;

				// For each element item in the list
				for (ElementItem ei : eiVector)
				{ // Only items whose value starts with the department + division id
					// Matches only items that begin with the prefix and have at least 4
					// characters after it; items whose 4 characters are not a number are
					// skipped.
					if (ei.getItem().indexOf(id) != 0 || ei.getItem().length() < id.length() + 4)
						continue;
					// The 4 chars following the id are the sequence number
					seqNoString = ei.getItem().substring(id.length(), id.length() + 4);
					// Get the integer equivalent of that seqNoString
					int seqNo;
					try
					{
						seqNo = Integer.valueOf(seqNoString);
					}
					catch (NumberFormatException e)
					{
						continue;
					}
					// If the seqeunce number is greater than the max Sequene Number
					if (maxSeqNo < seqNo)
						maxSeqNo = seqNo;

				}

				// If the max sequence number is 9999, return null.
				if (maxSeqNo >= 9999)
					return (null);
				// Increment maxSeqNo and pick the zero padding for 4 digits
				if (++maxSeqNo < 10)
					// ...string = "000"
					seqNoString = "000";
				else
					// ...else if that is less than 100
					if (maxSeqNo < 100)
						// ...string = "00"
						seqNoString = "00";
				// ...else if that is less than 1000
					else
						if (maxSeqNo < 1000)
							// ...string = "0"
							seqNoString = "0";
						else
							// ...string = ""
							seqNoString = "";

				// string is now the 4-digit sequence number
				seqNoString += maxSeqNo;
				// <Department><Division><SeqNo>
				id += seqNoString;

				// Create a new element item called ei, where the element is the selected element and the item value is the id.
				ElementItem ei = new ElementItem(pgGenParams.getProjectElement(), id);
				// Set this element items description to be the same project name from the gen params
				ei.setElementItemDescription(pgGenParams.getProjectName());
				// Security codes array
				int[] sc = new int[10];
				// For the first 9 entries of the array
				for (int k = 0; k < 9; k++)
				{
					// Set the index to be 7
					sc[k] = 7;
					// If the item index is the 0th or the 2nd
					if ((k == 0) || (k == 2))
						// Set the int at the index to be 6
						sc[k] = 6;
				}

				// Create a new Security object called os, User + element item + security codes
				ObjectSecurity os = new ObjectSecurity(usr, ei, sc);
				// The creating user's security is stored both as the access entry and in the user
				// list.
				ei.setSecurityAccess(os);
				ei.getUserSecurity().addElement(os);
				ei.setSecurityChanged(true);
				// Create a new vector of roles called rolesVector and set it to being filled by calling the Datasource's getRoles function
				// Which will pull from the database all of the roles.
				Vector<Role> rolesVector = ds.getRoles(server, conn);

				// For every role in the role vector
				for (Role role : rolesVector)
				{
					// If the Role id is at least 3 chars in length
					// and the first 3 chars of that role's Id equal the department's Id
					if ((role.getRoleId().length() >= 3)
							&& role.getRoleId().substring(0, 3).equalsIgnoreCase(pgDepartment.getTreeNode().getNodeId()))
					{
						// Create a new Object Security object called os, with the role + element item + security codes
						os = new ObjectSecurity(role, ei, sc);
						// Only the first role whose first 3 characters match the department id,
						// ignoring case, gets access; with none, only the user does.
						ei.getRoleSecurity().addElement(os);
						break;
					}
				}

				// Audit fields are set before the update so they are written with the item.
				ei.setWhoLastUpdated(usr);
				ei.setWhenLastUpdated(new Date());
				ei.setChanged(true);
				ei.setRelationshipInfoLoaded(true);

				/*
				 * If the tree node from the division is not the placeholder tree node,
				 * meaning there is an actual TreeNode object there
				 */
				if (!pgGenParams.getDivision().getTreeNode().equals(TreeNode.placeHolderTreeNode))
				{
					// Set tree changes to be true
					ei.setTreeRelationshipsChanged(true);
					// Add the element item's tree relationships
					ei.getElementTreeRelationships().add(pgGenParams.getDivision().getTreeNode());
				}

				// Marked changed so the status, department, category and type links added below
				// are written.
				ei.setElementRelationshipsChanged(true);

				// Create a new ElementItem called eir(Element Item relationship), with the element REL-Project Status and value 02 
				ElementItem eir = new ElementItem(new Element("REL-Project Status"), "02");
				// Set this related element item's description to be Not Approved
				eir.setElementItemDescription("Not Approved");
				// Add the related element item
				ei.getElementItemRelationships().add(eir);
				// Get the Department element item relationship
				Element eire = new Element("REL-Dept_Cat Code 1");
				// Load the department element's element items
				ds.getElementItems(server, conn, eire, usr, false, true, 99);
				// create a new element item called eiRelElem and put the new element is the department element with the id of the department passed in
				ElementItem eiRelElem = new ElementItem(eire.cloneStripped(), pgDepartment.getTreeNode().getNodeId());
				// Set the integer var i to the index of this new element items location in the vector
				int i = eire.getAllElementItems().indexOf(eiRelElem);
				// If the integer is >= 0, aka it exists
				if (i >= 0)
					// Set the element item relationship to be equal to the corresponding element item of that integer index
					eiRelElem = eire.getAllElementItems().get(i).cloneStripped();

				// Add the eiRelElem to the element item's element item relationships
				ei.getElementItemRelationships().add(eiRelElem);

				if ((pgGenParams.getRelatedCategory() != null)
						&& !pgGenParams.getRelatedCategory().equals(ElementItem.getPlaceHolder()))
				{
					// Add this category if it exists to the element item's relationships
					ei.getElementItemRelationships().add(pgGenParams.getRelatedCategory());
				}

				if ((pgGenParams.getRelatedProjectType() != null)
						&& !pgGenParams.getRelatedProjectType().equals(ElementItem.getPlaceHolder()))
				{
					// Add this project type if it exists to the element item's relationship
					ei.getElementItemRelationships().add(pgGenParams.getRelatedProjectType());
				}

				// Update the element item in the datasource that we made at the beginning of this if statement
				ds.updateElementItem(server, conn, ei, usr, true);

				// Flags are reset after a successful update so the returned item is not seen as
				// having unsaved changes.
				ei.setChanged(false);
				ei.setSecurityChanged(false);

				return (ei);
			}

			// Any other params type yields null, as do the earlier checks.
			return (null);
		}
	}

}
