package com.zalvorio.AddIns.Caledon;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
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

/**
 * Client-specific capital project server code
 */
public class CaledonCapitalProjectServer extends BaseCapitalProjectServer
	{
	@Override
	public String[] getIncludedAttributeIds() throws Exception
		{
		// Attribute ids are returned in this order, so "07" comes before "01"; keep the order when
		// adding ids.
		return new String[] { "07", "01", "02", "03", "04", "05", "06", "11", "08" };
		}

	@Override
	public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception
		{
		
		//attribute 07 defaults to the element's default item
		if (attribute.getId().equals("07"))
			descr.setDefaultSelectedItem(descr.getElement().getDefaultElementItem());
		}

	@Override
	public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception
		{
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();

		//REQUIREMENTS to create the new Project ElementItem:
		//
		//--- set a unique id
		//    user picks Year Requested
		//    the id is the low 2 digits of the year followed by a 3 digit sequence number
		
		//get the Year Requested
		Element year = new Element("Year Requested");
		ElementItem yearSelected = params.getElementItems().get(year);
		// A year that is missing or not exactly four characters yields null and no project is
		// created.
		if (yearSelected == null || yearSelected.getElementItem().length() != 4)
			return null;
		// For example, a Year Requested of "2024" gives the prefix "24".
		String yearRequested = yearSelected.getElementItem().substring(2);  //use the low 2 digits of the year

		//get the list of new capital projects already created for this year
		ds.getElementItems(application, connection, params.getProjectElement(), user, false, true, 99);  //get all the project element items
		List<ElementItem> projectYearList = new ArrayList<ElementItem>(); 
		// Relies on the preceding getElementItems call having loaded every project item into the
		// project element.
		for (ElementItem project : params.getProjectElement().getAllElementItems()) 
			if (project.getElementItem().substring(0,2).equals(yearRequested))
				projectYearList.add(project); 
		
		//--- find the highest number suffix and add 1
		ElementItem ei = null;
		if (projectYearList.isEmpty()) 
			ei = new ElementItem(params.getProjectElement(), yearRequested + "001");
		else
			{
			// The last item after the natural sort is taken to hold the highest sequence for the
			// year, e.g. 24007 after 24001..24006.
			projectYearList.sort(new ElementItem.NaturalSort());
			String seqString = projectYearList.get(projectYearList.size()-1).getElementItem().substring(2);
			// A non-numeric suffix on the highest item stops creation with null rather than
			// guessing a sequence.
			if (!CommonUtilities.isAllNumerics(seqString))
				return null;
			// For example, "24007" gives suffix "007", so seq 8 is padded to "008" and the new id
			// is "24008".
			int seq = Integer.parseInt(seqString) + 1;  //next sequence number
			// Past 999 the suffix grows to four digits, since lpad only adds zeros up to three.
			seqString = CommonUtilities.lpad(String.valueOf(seq), "0", 3);
			ei = new ElementItem(params.getProjectElement(), yearRequested + seqString);
			}
		
		//set the default status to Funded
		ElementItem status = new ElementItem(new Element("Status"), "01");
		status.setElementItemDescription("Funded");
		// Every new project starts related to Status "01" (Funded).
		ei.getElementItemRelationships().add(status);
		
		//--- finally, set the security for this new object
		//grant access to this user and to the first role of the selected department
		Element departmentElement = new Element("Department");
		ElementItem department = params.getElementItems().get(departmentElement);
		// Without a department of at least two characters the project is returned with no security
		// changes at all.
		if (department == null || department.getElementItem().length() < 2)
			return ei;

		//unlimit security (access to everything) for the current user
		ei.setSecurityUnlimited(user);
		// Marks the security as changed so the unlimited grant and role entry below are applied.
		ei.setSecurityChanged(true);
		
		Vector<Role> roles = ds.getRoles(application, connection);
		for (Role role : roles)
			if (role.getRoleId().length() >= 2)
				if (role.getRoleId().substring(0,2).equalsIgnoreCase(department.getElementItem())) 
					{
					ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
					ei.getRoleSecurity().addElement(os);
					// Only the first matching role is granted access; later matches are ignored.
					break;
					}
		
		return ei;
		}
	}
