/*
 * Server half of a capital-project add-in: it supplies the lookup data that the client dialog
 * shows, then creates the project element item from what the user picked.
 * getProjectSetupParameters finds three elements by name in the user's element list, loads their
 * items, and packs them into a ClaringtonCapitalProjectUISetupParams. getProjectElementItem
 * accepts only ClaringtonCapitalProjectGenParams with a ten-character full ID that does not exist
 * yet. It then builds a "Project ID" item with security, audit fields and relationships, and
 * writes it. The whole creation runs under a class-wide lock, so the existence check and the write
 * happen as one step.
 */
package com.zalvorio.AddIns.Clarington;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ClaringtonCapitalProjectServer implements AddInCapitalProjectServer
{
	/**
	 * Static, so one monitor is shared by every instance in the process; two concurrent requests
	 * for the same ID cannot both pass the existence check before either writes.
	 */
	public final static Object lock = new Object(); 
	
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params) throws Exception 
	{
		// Params already of this add-in's type are returned unchanged, so the element lookups
		// below run only when the caller sends something else or null.
		if((params != null) && (params instanceof ClaringtonCapitalProjectUISetupParams)) {
			return params;
		}
		
		ClaringtonCapitalProjectUISetupParams uiParams = new ClaringtonCapitalProjectUISetupParams();
		
		CoreDatasource ds = application.getCoreDataSource();
		
		List<Element> elements = ds.getElementList(application, connection, session.getUser(), 99, null);
		
		// load department
		Element department = new Element("Department");
		// The name-only Element serves as a search key for indexOf. If the list has no equal
		// entry, the name-only Element itself is kept and its items are still requested.
		int index = elements.indexOf(department);
		if(index >= 0) {
			department = elements.get(index);
		}
		ds.getElementItems(application, connection, department, session.getUser(), false, false, 4);
		uiParams.setDepartment(department);

		// load sub-department
		Element subDepartment = new Element("Sub-Department");
		index = elements.indexOf(subDepartment);
		if(index >= 0) {
			subDepartment = elements.get(index);
		}
		ds.getElementItems(application, connection, subDepartment, session.getUser(), false, false, 4);
		uiParams.setSubDepartment(subDepartment);

		// load classification
		Element classification = new Element("REL-Project Classification");
		index = elements.indexOf(classification);
		if(index >= 0) {
			classification = elements.get(index);
		}
		// Unlike the two loads above, this call passes true as its sixth argument.
		ds.getElementItems(application, connection, classification, session.getUser(), false, true, 4);
		uiParams.setClassification(classification);
		
		return uiParams;
	}
	
	public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception 
	{
		synchronized(lock)
		{
			CoreDatasource ds = application.getCoreDataSource();
			User user = session.getUser();
			
			// Each rejection path in this method returns null rather than throwing: wrong params
			// type, bad ID length, or an ID that already exists.
			if((params == null) || (!(params instanceof ClaringtonCapitalProjectGenParams))) {
				return null;
			}
			
			ClaringtonCapitalProjectGenParams genParams = (ClaringtonCapitalProjectGenParams)params;

			// The full ID must be exactly ten characters; any other length creates nothing.
			if(genParams.getFullProjectID().length() != 10) {
				return null;
			}
	
			// check if the element item exists already
			ElementItem ei = new ElementItem(new Element("Project ID"), genParams.getFullProjectID());		
			// An existing item with this ID means nothing is written and null is returned.
			if(ds.isElementItemExisting(application, connection, ei)) {
				return null;
			}
	
			ei.setElementItemDescription(genParams.getProjectName());
			
			// The creating user gets unlimited access, that access is added to the item's user
			// security list, and the security-changed flag makes the update below persist it.
			ei.setSecurityUnlimited(user);
			ei.getUserSecurity().addElement(ei.getSecurityAccess());
			ei.setSecurityChanged(true);
			// set security by department
			Vector<Role> roles = ds.getRoles(application, connection);
			for(Role role : roles) {
				// A role matches when the first two characters of its ID equal the department item
				// code, ignoring case; for example, role "ENROADS" matches department item "en".
				// Only the first matching role in the returned order is granted access.
				if(role.getRoleId().substring(0, 2).equalsIgnoreCase(genParams.getDepartment().getItem())) {
					ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
					ei.getRoleSecurity().addElement(os);
					break;	// only the first matching role
				}
			}
			
			ei.setWhoLastUpdated(user);
			ei.setWhenLastUpdated(new Date());
			ei.setChanged(true);
			
			ei.setRelationshipInfoLoaded(true);		// relationships
			ei.setElementRelationshipsChanged(true);
			// Null and placeholder selections are skipped, so only real choices become
			// relationships of the new item.
			if((genParams.getDepartment() != null) && (!genParams.getDepartment().equals(ElementItem.getPlaceHolder()))) {
				ei.getElementItemRelationships().add(genParams.getDepartment());
			}
			if((genParams.getSubDepartment() != null) && (!genParams.getSubDepartment().equals(ElementItem.getPlaceHolder()))) {
				ei.getElementItemRelationships().add(genParams.getSubDepartment());
			}
			if((genParams.getClassification() != null) && (!genParams.getClassification().equals(ElementItem.getPlaceHolder()))) {
				ei.getElementItemRelationships().add(genParams.getClassification());
			}
			
			// write to database
			ds.updateElementItem(application, connection, ei, user, true);
			// After the write, the change flags are cleared so the returned item reads as saved.
			ei.setSecurityChanged(false);
			ei.setElementRelationshipsChanged(false);
			ei.setChanged(false);
			
			return ei;
		}
	}
}
