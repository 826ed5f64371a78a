/*
 * Server side of a capital project request popup that adds a Project ID field and builds the new
 * project element item from it. createSetupParams registers a descriptor for attribute 9999, and
 * creatElementItem reads the entered value back from that descriptor, rejects it unless it trims
 * to six characters or when the item already exists, grants unlimited security to the session
 * user, and links the item to program and department items found by walking up from the selected
 * Capital Projects tree node.
 */
package com.zalvorio.AddIns.Kamloops;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUISetupParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

public class KamloopsCapitalPopupServer extends BaseCapitalProjectServer {

	public String[] getIncludedAttributeIds() throws Exception {
		return new String[] { "03", "04" };
	}

	public BaseUISetupParams createSetupParams() {
		BaseUISetupParams params =  super.createSetupParams();

		Attribute projectId = new Attribute("9999");
		// The six-character length check in creatElementItem matches the width of this mask.
		projectId.setType(4);
		projectId.setMask("######");
		projectId.setDescription("Project ID");
		CapitalPopupDescriptor descriptor = new CapitalPopupDescriptor(projectId);
		params.addDescriptor(descriptor);
		
		return params;
	}
	
	public void addSpecificCharacteristics(Application application, DBConnection connection,Session session,Attribute attribute,CapitalPopupDescriptor descr) throws Exception {
	}

	public ElementItem creatElementItem(Application application,
            DBConnection connection, Session session, BaseGenParams params) throws Exception {
		
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();

		CapitalPopupDescriptor descr = params.getDescriptorByAttribute("9999");
		// A missing descriptor, an empty selection or a value whose trimmed length is not 6, such
		// as "12345", returns null.
		if(descr == null || descr.getSelectedString() == null || descr.getSelectedString().trim().length() != 6){
			return null;
		}

		ElementItem ei = new ElementItem(params.getProjectElement(), descr.getSelectedString().trim());
		ei.setElementItemDescription(params.getProjectName());

		// An id already in the data source also returns null instead of a second item.
		if(ds.isElementItemExisting(application, connection, ei)){
			return null;
		}

		//Set default security
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
		
		//Adjust Programs & Departments
		TreeNodeContainer cc = params.getTreeNodes().get(new Tree("Capital Projects"));
		// Links are added only when a Capital Projects tree node is selected and its id trims to
		// four characters; otherwise the item returns with security set and no relationships.
		if(cc == null || cc.getTreeNode().getNodeId().trim().length() != 4){
			return ei;
		}
		
		// The node's parent is taken as the program and the program's parent as the department, so
		// a department is looked up only when a program parent exists.
		TreeNodeContainer program = cc.getParentTreeNodeContainer();
		TreeNodeContainer department = null;
		
		if(program != null){
			Element programElement = ds.getElementItems(application, connection, new Element("Capital Program"), user, false, true, 99);
			// The lookup matches a probe item built from the node id; if no loaded Capital Program
			// item equals it, no relationship is added.
			int i = programElement.getAllElementItems().indexOf(new ElementItem(programElement, program.getTreeNode().getNodeId()));
			if(i>=0){
				ei.getElementItemRelationships().add(programElement.getAllElementItems().get(i));
			}
			department = program.getParentTreeNodeContainer();

		}
		
		if(department != null){
			Element departmentElement = ds.getElementItems(application, connection, new Element("Capital Department"), user, false, true, 99);
			int i = departmentElement.getAllElementItems().indexOf(new ElementItem(departmentElement, department.getTreeNode().getNodeId()));
			if(i>=0){
				ei.getElementItemRelationships().add(departmentElement.getAllElementItems().get(i));
			}
		}
		
		return ei;
	}

}
