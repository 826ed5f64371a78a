package com.zalvorio.AddIns.FortSask;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.List;

/** 
 * Server side request creation addin
 */
public class FortSaskPlanRequestServer extends BasePlanRequestServer {

	/**
	 * Get the Attribute IDs the user is allowed to edit 
	 * @return String[] of attribute ID's in the order they are to appear in the popup.
	 * @see com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestServer#getIncludedAttributeIds()
	 */
	public String[] getIncludedAttributeIds() throws Exception {
		// The order of this array is the order in which the attributes appear in the popup.
		String[] attributes = { "01", "06", "04", "07", "08", "02", "03" };
		return attributes;
	}

	/**
	 * This method is to add any other characteristics to attribute descriptors
	 * e.g. for attribute "06", set tree Level No as 100.
	 *
	 * @see com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup.BasePlanRequestServer#addSpecificCharacteristics(com.zalvorio.Server.Application,
	 *      com.zalvorio.Server.Database.DBConnection, com.zalvorio.ClientServer.Data.Session.Session,
	 *      com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute,
	 *      com.zalvorio.AddIns.Common.CapitalPopupDescriptor)
	 */
	public void addSpecificCharacteristics(Application application, DBConnection dbConnection, Session session, Attribute attribute, CapitalPopupDescriptor popupDescriptor)
			throws Exception {
		if (popupDescriptor.getAttribute().getId().equals("06")) {
			// Only attribute "06" gets a tree level number, set to 100.
			popupDescriptor.setTreeLevelNo(100);
		}
	}
	
	/**
	 * Create a new request element item.
	 */
	public ElementItem creatElementItem(Application application, DBConnection dbConnection, Session session, BaseGenParams params) throws Exception
	{
		CoreDatasource cds = application.getCoreDataSource();
		User u = session.getUser();
		// generate next project number
		
		 //dont proceed unless a 2 character Requests node is selected
		TreeNodeContainer cc = params.getTreeNodes().get(new Tree("Requests"));
		if (cc == null) return null;
		// Only a Requests node whose trimmed id is exactly 2 characters is accepted; that id
		// becomes the request number prefix.
		if(cc.getTreeNode().getNodeId().trim().length() !=2) return null;

		String seqNoString;
		String prefix = cc.getTreeNode().getNodeId();
		
		 // get project element items to find the first unused 4 digit number for the prefix
		cds.getElementItems(application, dbConnection, params.getProjectElement(), u, false, true, 99);
		List<ElementItem> projects = params.getProjectElement().getAllElementItems();
		ElementItem test;
		int seqNo;
		for (seqNo = 1; seqNo <= 9999; seqNo++) {
			// Pads to four digits, for example prefix "AB" with sequence 12 gives "AB0012".
			seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 4); 
			test = new ElementItem(params.getProjectElement(), prefix + seqNoString);
			if (!projects.contains(test)) {
				break;
			}
		}
		 //give up if the sequence is exhausted
		if(seqNo>=9999){
			return null;
		}
		 
		ElementItem ei = new ElementItem(params.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(seqNo),"0", 4));		
		
		 //default PROJECT POSTING STATE
		 //refresh metadata to make sure that we are looking at the most up to date information		 
		Element approvalElement = new Element("Request Posting Status");
		approvalElement = cds.getElement(application, dbConnection, u, approvalElement);		
		//Additional call to getElementItem to make sure that the options are loaded into the model
		approvalElement = cds.getElementItems(application, dbConnection, approvalElement, u, false, true, 99);
		approvalElement.updateDefaultElementItem();	
		ElementItem defaultApproval = approvalElement.getDefaultElementItem() != null  ? approvalElement.getDefaultElementItem() :( approvalElement.getElementItems().isEmpty() ? null : approvalElement.getElementItems().get(0));		
		if(defaultApproval != null){
			ei.getElementItemRelationships().add(defaultApproval);
		}
 		
		//get the relationship characteristic and add related element item:Division
		cc = params.getTreeNodes().get(new Tree("Division & Department"));
		
		if(cc != null && cc.getParentTreeNodeContainer() != null){
			Element divisionElement = new Element("Division");
			divisionElement = cds.getElement(application, dbConnection, u, divisionElement);		
			//Additional call to getElementItem to make sure that the division items are loaded into the model
			divisionElement = cds.getElementItems(application, dbConnection, divisionElement, u, false, true, 99);
			//-walk up to the level 1 division node...
			TreeNodeContainer tncdiv = cc.getParentTreeNodeContainer();
			// Walks up from the parent to the level-1 node; a missing ancestor or a level below 1
			// aborts the whole creation with null.
			while(tncdiv.getTreeNode().getLevelNo() >1){
				tncdiv = tncdiv.getParentTreeNodeContainer();
				if(tncdiv==null||tncdiv.getTreeNode().getLevelNo()<1) return null;
			}
			ElementItem division = new ElementItem(divisionElement, tncdiv.getTreeNode().getNodeId());
		
			//only if the division exist in the model add it..else dont do anything..
			int i=  divisionElement.getElementItems().indexOf(division);
			// The division is linked only when a matching item exists in the model; an unknown id
			// is skipped silently.
			if(i>=0) ei.getElementItemRelationships().add(divisionElement.getElementItems().get(i));
		}		
		
		
		if(cc != null){
			Tree roTree = new Tree("Requests-Objects");
			roTree = cds.getTreeNodes(application, dbConnection, u, roTree, true, Element.placeHolderElement, false, false, true, 99);
			for(TreeNode node: roTree.getNodes()){
				// Links the level-2 node of Requests-Objects whose id equals the Division &
				// Department node id, stopping at the first match.
				if(node.getLevelNo()==2 && node.getNodeId().equals(cc.getTreeNode().getNodeId())){
					ei.getElementTreeRelationships().add(node);
					break;
				}
			}
		}
		return ei;
	}

}
