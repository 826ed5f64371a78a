/*
 * Adds SAIF-specific behaviour to the shared plan-request popup server. creatElementItem numbers a
 * new request with the lowest free five-digit sequence among the project element's items.
 * updateElementItem links a Submitted approval status and, when a Section item was selected, the
 * top-level EC Member tree node that holds that section. It then hands the item to the base class.
 * Department attributes also bypass security checks.
 */
package com.zalvorio.AddIns.SAIF;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.List;

public class SAIFPlanRequestServer extends BasePlanRequestServer
{
	@Override
	public String[] getIncludedAttributeIds() throws Exception
	{
		return new String[]{"01", "02", "03", "05", "06"};
	}
	
	@Override
	public boolean disregardSecurity(Attribute attribute)
	{
		// Department attributes skip security checks; all other attributes follow the base rule.
		if (attribute.isDepartment())
			return true;
		return super.disregardSecurity(attribute);
	}

	@Override
	public void addSpecificCharacteristics(Application application, DBConnection dbConnection,
			Session session, Attribute attribute, CapitalPopupDescriptor descr)
			throws Exception
	{
	}

	@Override
	public ElementItem creatElementItem(Application application, DBConnection dbConnection, Session session, BaseGenParams genParams) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
		Element element = genParams.getProjectElement();
		// The return value is ignored because the next line reads the items from the element
		// itself.
		ds.getElementItems(application, dbConnection, element, user, false, true, 99);
		List<ElementItem> items = element.getAllElementItems();
		// Find the first sequence number not yet in use
		int seqNo;
		// Counting up stops at the first free number. For example, with 00001, 00002 and 00004 in
		// use the loop stops at 3 and the item becomes 00003, so gaps are reused.
		for (seqNo = 1; seqNo <= 99999; seqNo++)
		{			
			String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 5);
			ElementItem test = new ElementItem(element, seqNoString);
			if (!items.contains(test))
				break;
		}
		// seqNo only goes past 99999 when every number from 00001 to 99999 is taken.
		if (seqNo > 99999)
			return null;		
		// No security or relationships are set on the item in this method; it carries only its
		// number.
		ElementItem ei = new ElementItem(element, CommonUtilities.lpad(String.valueOf(seqNo), "0", 5));
		return ei;
	}

	@Override
	public ElementItem updateElementItem(Application application, DBConnection dbConnection,
			Session session, BaseGenParams genParams, ElementItem ei) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();

        // Status 01 "Submitted" is added every time this method runs.
        ElementItem approval = new ElementItem(new Element("REQ-Approval Status"), "01");
        approval.setElementItemDescription("Submitted");
        ei.getElementItemRelationships().add(approval);

        ElementItem section = null;
        // The loop has no break, so if several selected items belong to Section, the last one
        // iterated is used.
        for (ElementItem rei : genParams.getElementItems().values())
        {
        	if (rei.getElement().getElementId().equals("Section"))
            {
        		section = rei;
            }
        }
        if (section != null)
        {
        	// The EC Member tree is loaded with its Section nodes. Each top-level node under the
        	// root is searched for an element child holding the selected section. The top-level
        	// node is linked, not the matching child.
        	Tree tree = new Tree("EC Member");
        	tree = ds.getTree(application, dbConnection, user, tree, false);
        	ds.getTreeNodes(application, dbConnection, user, tree, false, new Element("Section"), false, false, true, 99);
        	// brk carries the inner loop's success to the outer loop, so only the first matching
        	// top-level node is added.
        	boolean brk = false;
        	for (TreeNodeContainer tnc: TreeUtilities.getChildNodeContainers(tree.getRoot()))
        	{
        		if (brk)
        			break;
        		for (TreeNodeContainer enc: tnc.getElementChildren())
        		{
        			if (enc.getTreeNode().getElementItem().equals(section))
        			{
        				ei.getElementTreeRelationships().add(tnc.getTreeNode());
        				brk = true;
        				break;
        			}
        		}
        	}
        }
        
        // The item, now holding the added relationships, goes to the base implementation, and its
        // result is returned.
        return super.updateElementItem(application, dbConnection, session, genParams, ei);
	}

}
