/*
 * Capital project side of BaseServer. Under the shared lock it has a subclass create an element
 * item, then turns that item into a saved CapitalProject. The item gets the project name as its
 * description, unlimited security for the user, relationships to the chosen element items and tree
 * nodes, and project attributes from descriptors of types 2 to 5. When there are descriptors or a
 * template id, the project is also saved through a capital plan model dataset. Request element
 * items are not produced here.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseCapitalProjectServer extends BaseServer
{

	// ** Creates the element item and updates it with the additional characteristics; null if none was created
	public ElementItem getProjectElementItem(Application application,DBConnection connection,Session session, CapitalProjectGenParams params) throws Exception
	{
		// Create and update run as one step, so they cannot interleave with create or update in
		// any other BaseServer subclass that takes the same static lock. params must be a
		// BaseGenParams, or the cast throws ClassCastException.
		synchronized(lock)
		{
			ElementItem elementItem=creatElementItem(application,connection,session,(BaseGenParams)params);
			if(elementItem==null)
				return null;

			return updateElementItem(application, connection, session, (BaseGenParams)params, elementItem);
		}
	}
	/**
	 * Always null; this server makes no request element items.
	 */
	public ElementItem getRequestElementItem(Application application,DBConnection connection,Session session, RequestGenParams params) throws Exception
	{
		return null;
	}
	@Override
	public ElementItem updateElementItem(Application application,DBConnection connection,Session session, final BaseGenParams genParams, ElementItem ei) throws Exception
	{
		// The placeholder is handed back without any changes or save.
		if(ei.equals(ElementItem.getPlaceHolder()))
			return ei;
		
		User user=session.getUser();
		CoreDatasource ds=application.getCoreDataSource();
		// Also used below as the element of the temporary model dataset.
		Element element=genParams.getProjectElement();
		ei.setElementItemDescription(genParams.getProjectName());

		//you do have security over it
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
		ei.getUserSecurity().addElement(ei.getSecurityAccess());
		//update the created details
		ei.setWhoLastUpdated(user);
		ei.setWhenLastUpdated(new Date());
		ei.setChanged(true);
		
		ei.setTreeRelationshipsChanged(true);
		ei.setElementRelationshipsChanged(true);
		ei.setRelationshipInfoLoaded(true);
		
		//need to add the treenodes and the element Items
		for(ElementItem rei:genParams.getElementItems().values())
		{
			// The maps hold at most one item per element and one node per tree, so each adds at
			// most one relationship of each kind.
			ei.getElementItemRelationships().add(rei);
		}
		for(TreeNodeContainer rtn:genParams.getTreeNodes().values())
		{
			ei.getElementTreeRelationships().add(rtn.getTreeNode());
		}
			
		
		// The returned value is this wrapper, not ei itself.
		CapitalProject cp=new CapitalProject(ei);
		
		List<ProjectAttribute> attributes=new ArrayList<ProjectAttribute>();
		cp.getCapitalProjectInfo().getProjectAttributes().setProjectAttributes(attributes);
		//mark the attributes as changed
		cp.getCapitalProjectInfo().getProjectAttributes().setChanged(genParams.getDescriptors().size()>0);
		
		
		String templateId=getTemplateId();
		if(templateId!=null)
			cp.getCapitalProjectInfo().setDescriptionTemplate(templateId);
		
		// Type 2 sets a value, 3 a date, 4 text and 5 yes/no; any other type adds no project
		// attribute.
		for(CapitalPopupDescriptor popd:genParams.getDescriptors())
		{
			switch(popd.getAttribute().getType())
			{
				case 2:
					ProjectAttribute pan=new ProjectAttribute(popd.getAttribute());
					pan.setValue(popd.getSelectedValue());
					attributes.add(pan);
					break;
				case 3:
					ProjectAttribute pad=new ProjectAttribute(popd.getAttribute());
					pad.setDate(popd.getSelectedDate());
					attributes.add(pad);
					break;
				case 4:
					ProjectAttribute pat=new ProjectAttribute(popd.getAttribute());
					pat.setText(popd.getSelectedString());
					attributes.add(pat);
					break;
				case 5:
					ProjectAttribute pab=new ProjectAttribute(popd.getAttribute());
					pab.setYesNo(popd.getSelectedBoolean());
					attributes.add(pab);
					break;
			}
		}
		
		// The element item is saved first, before the optional model dataset update.
		ds.updateElementItem(application, connection, ei, user, true);
		
		//if there are attributes or a description template ...	
		//then create a model dataset to add to the managers 
		if(!genParams.getDescriptors().isEmpty()||templateId!=null)
		{
			ModelDataSet modelDataSet=new ModelDataSet();
			modelDataSet.getCapitalProjects().setChanged(true);
			
			Element eelement=modelDataSet.getCapitalProjects().getElement();
			modelDataSet.getCapitalProjects().setElement(element);
			// The project element's item list is replaced by this one project, so the dataset
			// update carries only it. The element keeps that list after this method returns.
			element.getElementItems().clear();
			element.getElementItems().add(cp);
			
			CapitalPlanDatasource prd=application.getCapitalPlanDataSource();
			prd.updateModelDataSet(application, connection, session, Locale.getDefault(), modelDataSet);
			
			//reset the changes
			modelDataSet.getCapitalProjects().setChanged(false);
			// Puts back the dataset's original element after the update.
			modelDataSet.getCapitalProjects().setElement(eelement);
		}
		
		// Changed flags are cleared after saving, so the returned project does not show pending
		// edits.
		cp.setChanged(false);
		ei.setChanged(false);
		ei.setSecurityChanged(false);
		
		return cp;
	}
	/**
	 * Default returns null: no description template is set, and without descriptors no model
	 * dataset update happens. Subclasses override it to supply a template id.
	 */
	protected String getTemplateId()
	{
		return null;
	}
}
