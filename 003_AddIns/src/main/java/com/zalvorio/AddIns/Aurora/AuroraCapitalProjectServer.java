/*
 * Server side of capital project generation: builds, but does not save, a new project element item
 * under a level-3 program chosen in the "Capital Projects" tree. The program's parent and
 * grandparent give the division and department. The project id is the program id plus the first
 * free two-digit sequence. Security goes to the current user and one department role, and
 * relationships link the department item and a "Not Approved" status.
 */
package com.zalvorio.AddIns.Aurora;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.List;
import java.util.Vector;

public class AuroraCapitalProjectServer extends BaseCapitalProjectServer {
	@Override
	public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr)throws Exception{

	}
	@Override
	public ElementItem creatElementItem(Application application, DBConnection connection,Session session,BaseGenParams params)throws Exception{
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
	//get the program
		TreeNodeContainer programNode=params.getTreeNodes().get(new Tree("Capital Projects"));
		// Only level-3 nodes qualify, and two parent links above them must exist; any miss returns
		// null instead of an item.
		if (programNode.getTreeNode().getLevelNo() !=3) return null;
	//find the division
		TreeNodeContainer divisionNode = programNode.getParentTreeNodeContainer();
		if (divisionNode == null)  return null;
	//find the department
		TreeNodeContainer departmentNode = divisionNode.getParentTreeNodeContainer();
		if (departmentNode == null) return null;
	//get a project id and description
		String id = programNode.getTreeNode().getNodeId();
	//get existing project ids
		ds.getElementItems(application, connection, params.getProjectElement(), user, false, true, 99);
		List<ElementItem> items = params.getProjectElement().getAllElementItems();
		ElementItem ei = null;
	//find one we can use
		for (int seqNo = 1;seqNo <=99;seqNo++){
			String seqNoString = String.valueOf(seqNo);
			if (seqNo < 10) seqNoString = "0"+seqNoString;
			ElementItem test = new ElementItem(params.getProjectElement(), id+seqNoString);
			if (!items.contains(test)){
				ei = test;
				break;
			}
		}
		if (ei == null) return null;
	//we have the id, better keep it
		ei.setElementItemDescription(params.getProjectName());
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
	//add the role security for the department
		Vector<Role> roles = ds.getRoles(application, connection);
		// The first role whose id begins with the department node id gets a copy of the item's
		// context security levels; later matches are ignored.
		for (Role role : roles){
			if (role.getRoleId().startsWith(departmentNode.getTreeNode().getNodeId())){
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels().clone());
				ei.getRoleSecurity().addElement(os);
				break;
			}
		}
	//add our relationships
		Element department = new Element("REL-Capital Department");
		ds.getElementItems(application, connection, department, user, false, true, 99);
		// Looks up the department item among the loaded ones; a stripped copy of the stored item
		// is used when found, otherwise a bare item with only the department id.
		ElementItem deptElementItem = new ElementItem(department.cloneStripped(), departmentNode.getTreeNode().getNodeId());
		int i = department.getAllElementItems().indexOf(deptElementItem);
		if (i>=0) deptElementItem=department.getAllElementItems().get(i).cloneStripped();
		ei.getElementItemRelationships().add(deptElementItem);
		ElementItem approved = new ElementItem(new Element("REL-Project Status"), "02");
		approved.setElementItemDescription("Not Approved");
		ei.getElementItemRelationships().add(approved);
		ei.setElementRelationshipsChanged(true);
		//we are done
		return ei;
	}
	@Override
	public String[] getIncludedAttributeIds() throws Exception {
		String[] idList = {"02", "05"};
		return idList;
	}
}
