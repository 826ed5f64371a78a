/*
 * Supplies the Wellington rules for the capital project popup on top of BaseCapitalProjectServer:
 * which attributes it includes, per-attribute defaults, and how a new project item is generated.
 * creatElementItem walks from the selected County of Wellington tree node up to its department. It
 * builds a key from that department, the chosen year, the cost sharing code and the first free
 * three-digit sequence, then attaches role security and an Approved status relationship. Missing
 * or malformed department, year or code input makes it return null instead of an item.
 */
package com.zalvorio.AddIns.Wellington.CapitalPopup;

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
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.List;
import java.util.Vector;

public class WellingtonCapitalProjectServer extends BaseCapitalProjectServer {

	/**
	 * Only these three attribute ids are used; 03 gets nothing extra in
	 * addSpecificCharacteristics.
	 */
	@Override
	public String[] getIncludedAttributeIds() throws Exception {
		return new String[]{"01", "02", "03"};
	}

	@Override
	public void addSpecificCharacteristics(Application application,
			DBConnection dbConnection, Session session, Attribute attribute,
			CapitalPopupDescriptor descr) throws Exception{
		
		// Default attribute 02 to the year after the current year
    	if(attribute.getId().equals("02")) {
    		// The year comes from the datasource's current year for this user, moved forward one
    		// year by getOffsetYear(1).
    		String currentYear = application.getCoreDataSource().getCurrentYear(application, dbConnection, session.getUser()).getOffsetYear(1).getYear();
    		ElementItem yearItem = new ElementItem(descr.getElement(), currentYear);
    		descr.setDefaultSelectedItem(yearItem);
    	}
    	
    	// No fixed tree level for attribute 01
    	if(attribute.getId().equals("01")) {
    		descr.setTreeLevelNo(-1);
    	}
	}

	// Create the project id from department, year, sequence number and cost sharing code.
	@Override
	public ElementItem creatElementItem(Application application, DBConnection dbConnection, Session session,
			BaseGenParams params) throws Exception {

		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
		
		// We need the department level.
		TreeNodeContainer cc = params.getTreeNodes().get(new Tree("County of Wellington"));
		TreeNodeContainer sel = cc; 
		// Walks parent links upward, stopping at the first node described as Department or at a
		// level number of zero or less; running off the top leaves cc null.
		for(; cc != null; cc = cc.getParentTreeNodeContainer()) {
			if(cc.getTreeNode().getTreeLevel().getLevelNo() <= 0) break;
			if(cc.getTreeNode().getTreeLevel().getLevelDescription().equals("Department")) break;
		}

		// Only two-character department ids fit the key layout; a stop at level zero whose id is
		// not two characters long also ends here with null.
		if(cc == null || cc.getTreeNode().getNodeId().trim().length() != 2) return null;
		
		// Year initiated and cost sharing code for the new key
		String yr = params.getElementItems().get(new Element("REL-Year Initiated")).getElementItem();
		// A four-character year and a one-character cost sharing code are required so every
		// generated key has the same length.
		if(yr.length() != 4) return null;
		String cs = params.getElementItems().get(new Element("REL-Cost Sharing")).getElementItem();
		if(cs.length() != 1) return null;
		
		// Scheme is "2" + department id + last year digit + 3 digit sequence + cost sharing code
		String prefix = "2"+cc.getTreeNode().getNodeId().trim() + yr.substring(3, 4);
		
		// Find the first sequence number that is not used yet
		ds.getElementItems(application, dbConnection, params.getProjectElement(), user, false, true, 99);
		List<ElementItem> items = params.getProjectElement().getAllElementItems();
		TreeMapSet<String> existing = new TreeMapSet<String>(); 
		for(ElementItem item : items) {
    		// The first seven characters are the prefix plus sequence; comparing only those
    		// ignores the cost sharing code, so "2057003A" blocks sequence 003 for every code.
    		if(item.getElementItem().length() < 7) continue;
    		existing.add(item.getElementItem().substring(0, 7));
    	}
    	
		int iprefix;
		// Tries 000 upward and stops at the first unused value; with 000 and 001 taken, iprefix
		// ends as 2.
		for(iprefix = 0; iprefix <= 999; iprefix++) {
			String seqNoString = CommonUtilities.lpad(String.valueOf(iprefix), "0", 3);
			String test = prefix + seqNoString;
			if(!existing.contains(test)) break;
		}
    	// Reaching 999 gives null rather than a key.
    	if(iprefix >= 999) return null;
		
		// Create the new ElementItem.
		ElementItem ei = new ElementItem(params.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(iprefix), "0", 3) + cs);
		// The new item gets unlimited security for the creating user and is flagged as having
		// changed security.
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);

		// Give this project to the first role whose id starts with the selected node id.
		Vector<Role> roles = ds.getRoles(application, dbConnection);
		for(Role role : roles) {
			if(role.getRoleId().length() < 3) continue;
			// Matching uses the originally selected node's id followed by a hyphen, not the
			// department found above, and role ids under three characters are skipped; if no role
			// matches, only the user security set above applies.
			if(role.getRoleId().startsWith(sel.getTreeNode().getNodeId()+"-")) {
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
				ei.getRoleSecurity().addElement(os);
				break;
			}
		}
		
    	// Every generated project starts related to approval status "01", described as Approved.
    	ElementItem approved = new ElementItem(new Element("REL-Approval Status"), "01");
    	approved.setElementItemDescription("Approved");

		ei.getElementItemRelationships().add(approved);
		return ei;
	}
}
