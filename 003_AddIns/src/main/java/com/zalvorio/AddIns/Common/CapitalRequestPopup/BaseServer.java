/*
 * Builds the popup setup for capital project and plan request add-ins. Both entry points load the
 * model's attributes from their own datasource and share getSetupParameters. For each attribute id
 * a subclass lists, it makes a descriptor and loads a tree with its nodes (type 1) or an element
 * with its enabled, unarchived items (type 0). Subclasses supply the ids and the extra descriptor
 * characteristics, and they create and update element items. BaseCapitalProjectServer holds the
 * static lock around those two steps.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseServer implements AddInCapitalProjectServer,AddInPlanRequestServer
{
	//shared lock for creating and updating element items
	public final static Object lock=new Object();
			
	/**
	 * An incoming BaseUISetupParams is returned as is, so setup built once is reused. Otherwise
	 * the setup is rebuilt from the capital plan model dataset, loaded with Locale.US.
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application,DBConnection connection,Session session, CapitalProjectUISetupParams params) throws Exception
	{
		if(params!=null&&params instanceof BaseUISetupParams)
			return params;
		
		CapitalPlanDatasource cpds=application.getCapitalPlanDataSource();
		ModelDataSet mds=cpds.getModelDataSet(application, connection, session, Locale.US, false, false);
		Attributes attributes=mds.getAttributes();
		
		return getSetupParameters(application, connection, session, attributes, mds.getProjectElement());
	}
	/**
	 * Same as the project version but loads the model dataset from the plan request datasource.
	 */
	public RequestUISetupParams getRequestSetupParameters(Application application,DBConnection connection,Session session, RequestUISetupParams params) throws Exception
	{
		if(params!=null&&params instanceof BaseUISetupParams)
			return params;
		
		PlanRequestDatasource rqds=application.getPlanRequestDataSource();
		ModelDataSet mds=rqds.getModelDataSet(application, connection, session, Locale.US, false, false);
		Attributes attributes=mds.getAttributes();
		
		return getSetupParameters(application, connection, session, attributes, mds.getProjectElement());
	}
	/**
	 * Factory hook; a subclass can override it to return its own BaseUISetupParams subtype, which
	 * getSetupParameters then fills.
	 */
	public BaseUISetupParams createSetupParams()
	{
		return new BaseUISetupParams();
	}
	/**
	 * Descriptors follow the order of getIncludedAttributeIds. An id with no matching attribute is
	 * skipped silently. A matched attribute of a type other than 0 or 1 still gets a descriptor,
	 * but no tree or element and no addSpecificCharacteristics call.
	 */
	private BaseUISetupParams getSetupParameters(Application application,DBConnection connection,Session session, Attributes attributes, Element projectElement) throws Exception
	{
		BaseUISetupParams uiParams=createSetupParams();
		
		CoreDatasource ds=application.getCoreDataSource();
		//get all the elements so the related element can be replaced by the listed one
		List<Element> elements=ds.getElementList(application, connection, session.getUser(), 99, null);
		String[] atts=getIncludedAttributeIds();
		for(String att:atts)
		{
			Attribute attribute=null;
			// Linear search; the first attribute whose id equals att wins.
			for(Attribute lattribute:attributes.getAttributes())
			{
				if(lattribute.getId().equals(att))
				{
					attribute=lattribute;
					break;
				}
			}
			if(attribute!=null)
			{
				CapitalPopupDescriptor descr=new CapitalPopupDescriptor(attribute);
				uiParams.addDescriptor(descr);
				
				//tree attribute
				if(attribute.getType()==1)
				{
					// The stripped clone is only a key; it is replaced by the tree the datasource
					// returns, and that tree is what the descriptor holds.
					Tree tree=attribute.getRelatedTree().cloneStripped();
					tree=ds.getTree(application, connection, session.getUser(), tree, false);
					//load the treenodes so that you can choose one
					ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
	
					descr.setTree(tree);
					
					//add the add-in specific characteristics
					addSpecificCharacteristics(application, connection, session, attribute, descr);
				}
				
				//element attribute
				if(attribute.getType()==0)
				{
					Element element=attribute.getRelatedElement().cloneStripped();
					
					//use the listed element if there is one
					int i=elements.indexOf(element);
					
					// indexOf uses equals, so a listed element equal to the stripped clone
					// replaces it, and its items are loaded into that listed instance.
					if(i>=0)
						element=elements.get(i);
					
					//get the element items -- disregard security for non-departments and non applySecuritytoitems
					boolean disregardsecurity=disregardSecurity(attribute);
					// The last argument is -1 when security is disregarded and 4 otherwise.
					ds.getElementItems(application, connection, element, session.getUser(), false, false,disregardsecurity?-1:4);
					descr.setElement(element);
					
					// Ids are shown when the attribute asks for it or when this element is the
					// model's project element.
					if(attribute.isShowElementItemId()||element.equals(projectElement))
						descr.setShowElementItemIds(true);
					
					//Set up elements without the disabled/archived elements
					List<ElementItem> disabled=new ArrayList<ElementItem>();
					// Disabled and archived items are collected first and removed after the loop,
					// because removing inside the for-each would throw
					// ConcurrentModificationException.
					for(ElementItem item:element.getElementItems())
					{
						if(item.isDisabled()||item.isArchived())
						{
							disabled.add(item);
						}
					}
					element.getElementItems().removeAll(disabled);

					//add the add-in specific characteristics
					addSpecificCharacteristics(application, connection, session, attribute, descr);
				}
			}
		}
		
		return uiParams;
	}
	/**
	 * Public and overridable. Returns true only when the attribute is neither a department nor set
	 * to apply security to items.
	 */
	public boolean disregardSecurity(Attribute attribute)
	{
		//if it is a department then do not disregard security
		if(attribute.isDepartment())
			return false;
		//if it is to apply security to the items, then do not disregard
		if(attribute.isApplySecurityToItems())
			return false;
		//otherwise disregard security
		return true;
	}
	/**
	 * Ids are compared with Attribute.getId and set the descriptor order.
	 */
	public abstract String[] getIncludedAttributeIds() throws Exception;
	/**
	 * Called once for each tree or element descriptor, after its tree or element has been set.
	 */
	public abstract void addSpecificCharacteristics(Application application,DBConnection connection,Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception;
	/**
	 * A null result tells BaseCapitalProjectServer.getProjectElementItem that nothing was created,
	 * and the update step is skipped.
	 */
	public abstract ElementItem creatElementItem(Application application,DBConnection connection, Session session, final BaseGenParams genParams) throws Exception;
	public abstract ElementItem updateElementItem(Application application,DBConnection connection,Session session, final BaseGenParams genParams, ElementItem ei) throws Exception;
}
