/*
 * Creates new capital projects on the server. getProjectSetupParameters loads the Project tree and
 * the Function and RE-Year items that the client dialog offers. The dialog then sends back a
 * FortSaskCapitalProjectGenParams. From it, getProjectElementItem picks the next free project id
 * for the chosen year, attaches security, department, status, function and year relationships, and
 * saves the item. Reading the existing ids and saving the new item both run under one static lock.
 */
package com.zalvorio.AddIns.FortSask;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;
import java.util.List;

/**
 * Implementation of capital project actions - run on the server. Generates a new Project in the specified tree
 * and element.
 */
public class FortSaskCapitalProjectServer implements AddInCapitalProjectServer
{
	/** use this to synchronize generating project element items */
	public static final Object lock = new Object();
	
	/**
	 * {@inheritDoc}
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection dbConnection,
			Session session, CapitalProjectUISetupParams setupParameters) throws Exception
	{
		// do nothing if parameters already set
		if ((setupParameters != null) && (setupParameters instanceof FortSaskCapitalProjectUISetupParams))
		{
			// A setup object that is already of this add-in's type is returned unchanged, so the
			// tree and the element items are loaded only when the caller passes null or another
			// type.
			return setupParameters;
		}
		
		// run with new version of parameters
		FortSaskCapitalProjectUISetupParams uiparams = new FortSaskCapitalProjectUISetupParams();
		CoreDatasource cds = application.getCoreDataSource();
		
		// get tree
		Tree t = new Tree("Project");
		t = cds.getTree(application, dbConnection, session.getUser(), t, false);
		cds.getTreeNodes(application, dbConnection, session.getUser(), t, true, new Element(""), false, false, true, 99);
		
		uiparams.setTree(t);
		
		// get first related element, Function
		Element relatedCategory = new Element("Function");
		// The return value of getElementItems is not used; the Element object passed in is the one
		// stored for the dialog, and the client reads its items from it.
		cds.getElementItems(application, dbConnection, relatedCategory, session.getUser(), false, false, 4);
		uiparams.setFunction(relatedCategory);
		
		// get second related element, Year
		Element relatedProjectType = new Element("RE-Year");
		cds.getElementItems(application, dbConnection, relatedProjectType, session.getUser(), false, false, 4);
		uiparams.setYear(relatedProjectType);
		
		return uiparams;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ElementItem getProjectElementItem(Application application, DBConnection dbConnection, Session session,
			CapitalProjectGenParams genParams) throws Exception
	{
		// The lock is static, so it is shared by every instance in this server. Because the lookup
		// of existing ids and the save happen inside it, two concurrent requests cannot both see
		// the same number as free.
		synchronized (lock)
		{
			CoreDatasource cds = application.getCoreDataSource();
			User u = session.getUser();
			
			String seqNoString;
			
			if ((genParams == null) || !(genParams instanceof FortSaskCapitalProjectGenParams))
			{
				return null;
			}
			FortSaskCapitalProjectGenParams params = (FortSaskCapitalProjectGenParams) genParams;
			
			TreeNodeContainer dept = params.getDepartment();
			// Only a department at tree level 3 is accepted, which is the level the client's
			// department selector allows; any other level returns null and nothing is saved.
			if (dept.getTreeNode().getLevelNo() != 3)
			{
				return null;
			}
			
			String id = params.getYear().getElementItem();
			
			// get project element items to find the first unused number for selected year
			cds.getElementItems(application, dbConnection, params.getProjectElement(), u, false, true, 99);
			List<ElementItem> projects = params.getProjectElement().getAllElementItems();
			ElementItem test;
			ElementItem ei = null;
			int seqNo;
			// Numbers 1 to 999 are tried in order, padded to three digits and appended to the year
			// item's id. With year id X and X001 and X002 already present, X003 is the first free
			// candidate and is used. Gaps left in the sequence are filled before higher numbers
			// are used.
			for (seqNo = 1; seqNo <= 999; seqNo++)
			{
				seqNoString = String.valueOf(seqNo);
				if (seqNo < 10)
				{
					seqNoString = "00" + seqNoString;
				}
				else if (seqNo < 100)
				{
					seqNoString = "0" + seqNoString;
				}
				
				test = new ElementItem(params.getProjectElement(), id + seqNoString);
				if (!projects.contains(test))
				{
					ei = new ElementItem(params.getProjectElement(), id + seqNoString);
					break;
				}
			}
			// If all 999 numbers for this year are already taken, no item is created.
			if (ei == null)
			{
				return null;
			}
			
			ei.setElementItemDescription(params.getProjectName());
			
			// set permissions to allow USER to edit the new project
			int[] sc = new int[10];
			// The loop stops one short of the array length, so indexes 0 and 2 get 6, indexes 1
			// and 3 to 8 get 7, and index 9 keeps its default 0. The array is then passed with the
			// user to ObjectSecurity for the new item.
			for (int i = 0; i < (sc.length - 1); i++)
			{
				sc[i] = 7;
				if ((i == 0) || (i == 2))
				{
					sc[i] = 6;
				}
			}
			
			ObjectSecurity os = new ObjectSecurity(u, ei, sc);
			ei.setSecurityAccess(os);
			ei.getUserSecurity().addElement(os);
			ei.setSecurityChanged(true);
			
			ei.setWhoLastUpdated(u);
			ei.setWhenLastUpdated(new Date());
			
			ei.setChanged(true);
			ei.setRelationshipInfoLoaded(true);
			
			// add tree relationship
			if (!dept.getTreeNode().equals(TreeNode.placeHolderTreeNode))
			{
				ei.setTreeRelationshipsChanged(true);
				ei.getElementTreeRelationships().add(dept.getTreeNode());
			}
			
			// add element relationships
			ei.setElementRelationshipsChanged(true);
			
			// Project Status relationship
			ElementItem ei2 = new ElementItem(new Element("RE-Project Status"), "02");
			ei2.setElementItemDescription("Not Approved");
			ei.getElementItemRelationships().add(ei2);
			
			// Function relationship
			if ((params.getFunction() != null) && !(params.getFunction().equals(ElementItem.getPlaceHolder())))
			{
				ei.getElementItemRelationships().add(params.getFunction());
			}
			
			// Year relationship
			if ((params.getYear() != null) && !(params.getYear().equals(ElementItem.getPlaceHolder())))
			{
				ei.getElementItemRelationships().add(params.getYear());
			}
			
			// save new project
			cds.updateElementItem(application, dbConnection, ei, u, true);
			// After the save, the change flags are cleared so the returned item does not report
			// pending changes.
			ei.setChanged(false);
			ei.setSecurityChanged(false);
			
			return ei;
		}
	}
	
}
