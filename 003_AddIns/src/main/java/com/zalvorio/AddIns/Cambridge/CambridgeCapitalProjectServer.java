/*
 * Capital-request popup server that exposes attributes "01" and "02" and defaults attribute "02"
 * to the year after the current one. creatElementItem builds a new six-character project code from
 * three parts: the last two characters of the selected four-character year, a one-character
 * department node from the "Capital Projects" tree, and a three-digit sequence one above the
 * highest existing match. The new item gets an approved status, unlimited security for the user
 * and role security for the first role whose ID starts with the department and a hyphen.
 */
package com.zalvorio.AddIns.Cambridge;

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
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CambridgeCapitalProjectServer extends BaseCapitalProjectServer
{
	 @Override public String[] getIncludedAttributeIds () throws Exception
	  {
	    return new String[] {"01","02"};
	  }
	 @Override public void addSpecificCharacteristics (Application application, DBConnection con, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception
	  {
		if(attribute.getId().equals("02"))
			{
			// getOffsetYear(1) moves one year past the current year, and that year's item becomes
			// the default selection.
			String currentYear = application.getCoreDataSource().getCurrentYear(application, con, session.getUser()).getOffsetYear(1).getYear();
			ElementItem yearItem =  new ElementItem(descr.getElement(),currentYear);
			descr.setDefaultSelectedItem(yearItem);
		}//end if
	}
	@Override public ElementItem creatElementItem (Application application, DBConnection con, Session session,BaseGenParams params) throws Exception{
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
		ElementItem ei = null;
		Element year = new Element("REL-Year");
		// The map is queried with a newly built Element, so the lookup depends on how Element keys
		// compare.
		ElementItem yearSelected = params.getElementItems().get(year);
		// Without a selected year of exactly four characters, no project is created and null is
		// returned.
		if(yearSelected == null || yearSelected.getElementItem().length() != 4)
			return null;
		
		// Keeps the last two characters, for example "47" from a year ending in 47.
		String yearRequested = yearSelected.getElementItem().substring(2);
		TreeNodeContainer d = params.getTreeNodes().get(new Tree("Capital Projects"));
		// The department node ID must be exactly one character after trimming, or null is
		// returned.
		if(d == null || d.getTreeNode().getNodeId().trim().length() != 1)
			return null;
		
		String dept = d.getTreeNode().getNodeId().trim();

		List<ElementItem> projectYearList = new ArrayList<ElementItem>();
		// For example, year "47" and department "3" give the prefix "473".
		String prefix = yearRequested + dept;
     
		// This fills the project element's item list that the loop below reads; the return value
		// is not used.
		ds.getElementItems (application, con, params.getProjectElement(), user, false,true,99);
		
		for (ElementItem project:params.getProjectElement().getAllElementItems())
        {
			// Only six-character codes with this prefix and an all-numeric three-character suffix
			// count toward the sequence.
			if(project.getElementItem().length()==6)
            if(project.getElementItem().substring(0, 3).equals(prefix))
              if(CommonUtilities.isAllNumerics(project.getElementItem().substring(3)))
            	  	projectYearList.add(project);
        }
		// After the natural sort, the last entry holds the highest suffix.
		Collections.sort(projectYearList, new ElementItem.NaturalSort ());
			
        if(projectYearList.isEmpty())
        	ei = new ElementItem(params.getProjectElement(),prefix +"001");
        else
        {
	        	// For example, a last code of "473012" gives suffix 12, then 13, then the new code
	        	// "473013".
	        	String seqString = projectYearList.get(projectYearList.size()-1).getElementItem().substring(3);
	        int seq = Integer.parseInt(seqString)+1;
	        seqString = CommonUtilities.lpad(String.valueOf(seq),"0", 3);
	        ei = new ElementItem(params.getProjectElement(), prefix + seqString);
        }
        
     // relationships
	    ElementItem status = new ElementItem (new Element("REL-Project Status"),"01");
	    // Every generated project is related to status item "01", described as "Approved".
	    status.setElementItemDescription("Approved");
	    ei.getElementItemRelationships().add(status); 
      
      // security
      // add reporting roles
      ei.setSecurityUnlimited(user);
      ei.setSecurityChanged (true); // adding an element as it may not be saved
      // get reporting roles
      Vector<Role> roles = ds.getRoles (application, con);
      for (Role role:roles)
      {
        if (role.getRoleId().length() >= 2)
        {
          // Because of the break, only the first matching role in getRoles order receives
          // security.
          if (role.getRoleId().startsWith(dept + "-"))
	        {
	          // The role's object security uses the item's own context security levels.
	          ObjectSecurity os = new ObjectSecurity (role, ei, ei.getSecurityAccess().getContextSecLevels());
	          ei.getRoleSecurity ().addElement (os);
	          break;
	        }
	      } // role
      }// role
      return ei;// return the element item
	}// function
}// class
