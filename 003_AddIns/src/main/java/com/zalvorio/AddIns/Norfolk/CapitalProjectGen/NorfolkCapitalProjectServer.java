package com.zalvorio.AddIns.Norfolk.CapitalProjectGen;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class NorfolkCapitalProjectServer extends BaseCapitalProjectServer
{
	public NorfolkCapitalProjectServer()
	{
	}

	/**
	 * Returns the ordered list of attribute ids this project generation class should produce.
	 */
	public String[] getIncludedAttributeIds() throws Exception
	{
		return new String[]{"03", "32", "33", "06", "07", "27", "12"};
	}

	/**
	 * Adds user display characteristics for the given capital attribute. This method is called in a loop, with the given attribute changing in each iteration. This method can be overwritten to add specific user display characteristics in subclasses.
	 */
	public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception
	{
		descr.setPlaceDescriptionBefore(true);

		if(attribute.getId().equals("03"))
			descr.setExpandToLevel(2);

		if(attribute.getId().equals("32"))
			descr.setExpandToLevel(2);
			
		if(attribute.getId().equals("33"))
				descr.setExpandToLevel(1);	

		if(attribute.getId().equals("12"))
			descr.setExpandToLevel(2);

		if(attribute.getId().equals("27"))
		{
			String currentYear = application.getCoreDataSource().getCurrentYear(application, connection, session.getUser()).getYear();
			ElementItem yearItem = new ElementItem(descr.getElement(), currentYear);
			descr.setDefaultSelectedItem(yearItem);
			descr.setWidth(120);
		}
	}


	/**
	 * Returns a new element item generated for the given parameters.
	 */
	public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception
	{
		User user = session.getUser();
		CoreDatasource ds = application.getCoreDataSource();
		Element element = params.getProjectElement();

		String function = "";
		TreeNodeContainer tnc = params.getDescriptorByAttribute("03").getSelectedTreeNode();
		if(tnc == null || tnc.getTreeNode().getLevelNo() != tnc.getTreeNode().getTree().getLevels().size())
		{
			// Only a node on the tree's last level can supply a function code, so any higher
			// selection yields no item.
			return null;
		}

		function = tnc.getTreeNode().getNodeId();
		// The function code must be exactly 3 characters, so the prefix is 5 long and the running
		// number starts at index 5.
		if(function.length() != 3)
			return null;

		// The function node's parent is taken as the division and the grandparent as the
		// department; both must exist for the relationships added below.
		TreeNodeContainer divisionNode = tnc.getParentTreeNodeContainer();
		if(divisionNode == null)
			return null;

		TreeNodeContainer departmentNode = divisionNode.getParentTreeNodeContainer();
		if(departmentNode == null)
			return null;

		ElementItem yearEI = params.getDescriptorByAttribute("27").getSelectedItem();
		String yearInit = yearEI.getElementItem();
		
		// Only the last two digits of a 4-character year go into the id, e.g. function "ABC" and
		// year "2024" give prefix "ABC24".
		if(yearInit == null || yearInit.length() != 4)
			return null;

		String prefix = function+yearInit.substring(2);

		//load all element items of the project element
		ds.getElementItems(application, connection, element, user, false, true, 99);
		List<ElementItem> items = params.getProjectElement().getAllElementItems();

		List<String> prefixItems = new ArrayList<String>();
		for(ElementItem elementItem : items) {
			if(elementItem.getElementItem().startsWith(prefix))
				prefixItems.add(elementItem.getElementItem());
		}

		String suffix = "01";
		if(!prefixItems.isEmpty())
		{
			//get the highest id in list as new item id can be one greater than this id
			Collections.sort(prefixItems);
			String lastItem = prefixItems.get(prefixItems.size()-1);

			// A non-numeric running number on the highest match stops generation rather than guessing a number.
			if(!CommonUtilities.isAllNumerics(lastItem.substring(5)))
				return null;

			// The next number is padded to two digits, so "ABC2407" gives "ABC2408"; past 99 the
			// suffix grows to three digits.
			suffix = CommonUtilities.lpad(Integer.toString(Integer.parseInt(lastItem.substring(5))+1), "0", 2);
		}

		String projectId = prefix+suffix;

		//create the new element item and attach security settings
		ElementItem ei = new ElementItem(params.getProjectElement(), projectId);
		ei.setElementItemDescription(params.getProjectName());

		//security level 6 for items 0 and 2, level 7 for the other first 9 items
		int[] sc = new int[10];
		// Only indexes 0 to 8 are set; index 9 keeps the int default of 0.
		for(int i = 0; i<9; i++)
		{
			sc[i] = 7;
			if(i == 0 || i == 2)
				sc[i] = 6;
		}

		ObjectSecurity os = new ObjectSecurity(user, ei, sc);
		ei.setSecurityAccess(os);
		ei.setSecurityChanged(true);

		//add a relationship to department
		Element department = new Element("REL-CP-Department");
		ds.getElementItems(application, connection, department, user, false, true, 99);

		// The lookup item is built only to find the existing one by equality; a department id
		// missing from the list adds no relationship.
		ElementItem deptElementItem = new ElementItem(department.cloneStripped(), departmentNode.getTreeNode().getNodeId());
		int i = department.getAllElementItems().indexOf(deptElementItem);
		if(i >= 0)
		{
			deptElementItem = department.getAllElementItems().get(i).cloneStripped();
			ei.getElementItemRelationships().add(deptElementItem);
		}

		//add a relationship to division
		Element division = new Element("REL-CP-Division");
		ds.getElementItems(application, connection, division, user, false, true, 99);

		// Same lookup as for the department: no matching division item means no division
		// relationship.
		ElementItem divisionElementItem = new ElementItem(division.cloneStripped(), divisionNode.getTreeNode().getNodeId());
		i = division.getAllElementItems().indexOf(divisionElementItem);
		if(i >= 0)
		{
			divisionElementItem = division.getAllElementItems().get(i).cloneStripped();
			ei.getElementItemRelationships().add(divisionElementItem);
		}

		// The manager is read from the tree node selected for attribute "33".
		String manager = params.getDescriptorByAttribute("33").getSelectedTreeNode().getTreeNode().getNodeId();
		Vector<Role> roles = ds.getRoles(application, connection);
		for(Role role : roles)
		{
			//give the first role whose id starts with the manager id the same security
			if(manager == null || manager.trim().length() == 0) break;
			// The match ignores case and needs the role id to begin with the whole manager id;
			// only the first such role gets the item's security array.
			if(role.getRoleId().regionMatches(true, 0, manager, 0, manager.length()))
			{
				os = new ObjectSecurity(role, ei, sc);
				ei.getRoleSecurity().addElement(os);
				break;
			}
		}

		return ei;
	}
}
