package com.zalvorio.AddIns.Waterloo.RequestPopup;

import com.zalvorio.AddIns.Common.PlanRequestPopupDescriptor;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Request Generation Capability and UI Descriptor Details<br>
 * <br>
 * Acquires data to be used in the request generation UI and performs
 * the actual generation of the various models to be used by the application<br>
 */
public class WaterlooRequestGenServer implements AddInPlanRequestServer {

	/**
	 * This is used to lock the generation routine so that multiple users
	 * cannot generate requests at the same time.
	 */
	public final static Object lock = new Object();
	
	/**
	 * Retrieves the information to be presented to the user, so they may set up the request
	 * generation parameters.
	 * 
	 * The information is gathered from the plan request model's attributes, by looking them up by their
	 * id, and then acquiring elements and element trees from the core model.
	 * 
	 * @param application the application object
	 * @param connection the DBConnection object
	 * @param session the session making the request
	 * @param params the generation of the setup parameters. If compatible, this value is returned otherwise
	 * a new one is built and returned.
	 * @return a WaterlooRequestGenUISetupParams object with all of the necessary data to present a window showing
	 * all of the necessary information to be acquired from the user
	 * @throws Exception
	 */
	public RequestUISetupParams getRequestSetupParameters (Application application, DBConnection connection, Session session,
				RequestUISetupParams params) throws Exception {
    	
    	// A supplied Waterloo params object is returned untouched; any other type, or null, is
    	// replaced by a freshly built one.
    	if (params == null || !(params instanceof WaterlooRequestGenUISetupParams)) {

    		WaterlooRequestGenUISetupParams uiParams = new WaterlooRequestGenUISetupParams();
    		CoreDatasource ds = application.getCoreDataSource();
    	
    		PlanRequestDatasource cpds = application.getPlanRequestDataSource();
    		
    		/*
    		 * Core elements, used to resolve the full element of element attributes.
    		 */
    		List <Element> elements = ds.getElementList (application, connection, session.getUser(), 99, null);
    		
    		Attributes attributes = cpds.getModelDataSet(application, connection, 
    				session, Locale.US, false, false).getAttributes();
    	
    		// The order here is the order descriptors are added, and so the order they are later
    		// read back in getRequestElementItem.
    		String [] atts = {"02", "04", "09", "12", "13", "05", "06", "07", "08"};
    	
    		for (String att : atts) {
    			
    			Attribute attribute = null;
    		
    			for (Attribute lattribute : attributes.getAttributes()) {
    				if (lattribute.getId().equals(att)) {
    					attribute = lattribute;
    					break;
    				}
    			}
    		
    			// Ids missing from the model are skipped silently, so the UI may show fewer than
    			// these nine fields.
    			if (attribute == null) {
    				continue;
    			}
    		
    			PlanRequestPopupDescriptor descr = new PlanRequestPopupDescriptor (attribute);

    			uiParams.addDescriptor(descr);
    		
    			/*
    			 * Set up the trees or element item lists if necessary
    			 */
    			if (attribute.getType() == 1) {
    				// A stripped clone is reloaded from the datasource, so the shared model
    				// attribute's tree is never filled with nodes.
    				Tree tree = attribute.getRelatedTree().cloneStripped();
    			
    				tree = ds.getTree(application, connection, session.getUser(), tree, false);
    				ds.getTreeNodes (application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
    	
    				descr.setTree(tree);
    			}
    		
    			if (attribute.getType() == 0) {
    				Element element = attribute.getRelatedElement().cloneStripped();
    				// Prefers the fuller element from the core list; if it is absent, the stripped
    				// clone is loaded and used.
    				int i = elements.indexOf(element);
    		
    				if (i >= 0) {
    			 		element = elements.get(i);
    				}
    								
    				ds.getElementItems (application, connection, element, session.getUser(), false, true, 4);
    		
    				descr.setElement(element);
    				
    				// The start year field is narrow and defaults to the current year, which later
    				// feeds the four-character year check.
    				if (att.equals("05")) {
    					descr.setWidth(80);
    					
    					Year cy = ds.getCurrentYear(application, connection, session.getUser());
    					descr.setDefaultSelectedItem (new ElementItem (attribute.getRelatedElement(), cy.getYear()));
    				}
    			}
        
    			if (attribute.getType() == 4) {

    				// Text defaults come from the session user: "04" gets the full name, "13" the
    				// e-mail.
    				if (att.equals("04")) {  // user full name is default
        				descr.setDefaultString (session.getUser().getUserLongName());
        			}
        			
        			if (att.equals("13")) {
        				descr.setDefaultString(session.getUser().getUserEMail());
        			}
        			
        		} 
    		}  
    	
    		return uiParams;
    	}
    	
    	return params;
    }
	
	/**
	 * This routine is used to generate the actual request using the information passed in.<br>
	 * A new request is created in the core model, and then added to the request model.<br>
	 * 
	 * @param application the application object
	 * @param connection the DBConnection object
	 * @param session the requesting session
	 * @param params the information necessary to generate the request
	 * @return the newly generated ElementItem containing all of the request information,
	 * or null if it could not be generated
	 * @throws Exception
	 */
    public ElementItem getRequestElementItem(Application application, DBConnection connection, Session session,     		
    		RequestGenParams params) throws Exception {
    	
    	/*
    	 * Ensure that only one thread is running at a time.
    	 */
    	synchronized (lock) {
    	
    		CoreDatasource ds = application.getCoreDataSource();
    		User user = session.getUser();

    		// The instanceof test always passes for a non-null value of this type, so a different
    		// RequestGenParams implementation reaches the cast below and throws
    		// ClassCastException.
    		if (params == null || !(params instanceof RequestGenParams)) {
    			return null; // invalid
        	}
        	
    		WaterlooRequestGenParams genParams = (WaterlooRequestGenParams) params;
    	
    		/*
    		 * Find out what the department is based on the current section chosen.
    		 */
    		TreeNodeContainer sectionNode = genParams.getDescriptorByAttribute("02").getSelectedTreeNode();
    		if (sectionNode == null) {
    			return null;
    		}
        	// The section must sit two levels below a department: section, then division, then
        	// department; a shallower pick yields null.
        	TreeNodeContainer divisionNode = sectionNode.getParentTreeNodeContainer();
        	if (divisionNode == null) {
        		return null;
        	}
        	TreeNodeContainer departmentNode = divisionNode.getParentTreeNodeContainer();
        	if (departmentNode == null) {
        		return null;
        	}
    		String divisionId = divisionNode.getTreeNode().getNodeId();
    		String departmentId = departmentNode.getTreeNode().getNodeId();
    		
    		Element element = new Element ("REL-Division");
        		
    		ds.getElementItems(application, connection, element, session.getUser(), false, true, 4);
    		ElementItem division = null;
    		// No break, so with duplicate ids the last matching item wins.
    		for (ElementItem item : element.getAllElementItems()) {
    			if (item.getElementItem().equals(divisionId)) {
    				division = item;
    			}
    		}
    		if (division == null) {
    			return null;
    		}
    		
    		element = new Element ("REL-Department");
    		ds.getElementItems(application, connection, element, session.getUser(), false, true, 4);
    		ElementItem department = null;
    		for (ElementItem item : element.getAllElementItems()) {
    			if (item.getElementItem().equals(departmentId)) {
    				department = item;
    			}
    		}
    		if (department == null) {
    			return null;
    		}
    		
    		/*
    		 * Determine what the project id will be
    		 */    		
    		ElementItem startYear = genParams.getDescriptorByAttribute("05").getSelectedItem();
    		// The year must be exactly four characters, which keeps every generated id the same
    		// shape.
    		if (startYear == null || startYear.getElementItem().length() != 4) {
    			return null;
    		}
    		
    		// For example, department "D1" and year "2024" give the prefix "D1.2024.", and ids
    		// "D1.2024.001" to "D1.2024.999".
    		String prefix = department.getElementItem() + "." + startYear.getElementItem() + ".";
    		
    		int seqNo;
    		
    		ds.getElementItems(application, connection, genParams.getRequestElement(), user, false, true, 99);
    		List <ElementItem> items = genParams.getRequestElement().getAllElementItems();
    		
    		// Takes the lowest free number, so gaps left by deleted requests are reused; this
    		// check is only sound while the lock is held.
    		for (seqNo = 1; seqNo <= 999; seqNo++) {
    			String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 3);
    			ElementItem test = new ElementItem (genParams.getRequestElement(), prefix+seqNoString);
    			if (!items.contains(test)) {
    				break;
    			}
    		}
    		
    		// All 999 numbers for this department and year are used, so no id can be made.
    		if (seqNo > 999) {
    			return null;
    		}		
    			
    		String eNo = prefix + CommonUtilities.lpad(String.valueOf(seqNo), "0", 3);
    			
    		/*
    		 * Create the new ElementItem that will represent the new request in the core model.
    		 * The attributes will be filled out later.
    		 */        		
    		ElementItem ei = new ElementItem(genParams.getRequestElement(), eNo);
    		ei.setElementItemDescription(genParams.getRequestName());
    		ei.setSecurityUnlimited(user);
    		ei.setSecurityChanged(true);
    		
    		/*
    		 * Set the security for the request to users belonging to the
    		 * selected department role.
    		 */
    		Vector<Role> roles = ds.getRoles(application, connection);
    		// Only the first role whose id equals the department item id is granted access; if
    		// none matches, only the unlimited security set above applies.
    		for (Role role : roles) {
    			if (role.getRoleId().equals(department.getElementItem())) {
    				ObjectSecurity os = new ObjectSecurity (role, ei, ei.getSecurityAccess().getContextSecLevels());
    				ei.getRoleSecurity().addElement(os);
    				break;
    			}
    		}
    			
    		ei.setWhoLastUpdated(user);
    		ei.setWhenLastUpdated(new Date());
    		ei.setChanged(true);
    		ei.setTreeRelationshipsChanged(true);
    		ei.setElementRelationshipsChanged(true);
    			
    		/*
    		 * Build the new empty plan request for the request model.
    		 */
    		CapitalProject cp = new CapitalProject(ei);
    		List <ProjectAttribute> attributes = new ArrayList <ProjectAttribute> ();
    		cp.getCapitalProjectInfo().getProjectAttributes().setProjectAttributes(attributes);
   			
    		/*
    		 * Acquire the values from the descriptors and put them into the new request
    		 */
    		for (PlanRequestPopupDescriptor popd : genParams.getDescriptors()) {
    			
    			// Descriptors with id "@@" are never copied into the request.
    			if (popd.getAttribute().getId().equals("@@")) {
    				continue;
    			}
    			
    			// Types other than 0, 1, 3 and 4 are ignored. Type 0 or 1 with nothing selected
    			// adds null, or throws for type 1.
    			switch (popd.getAttribute().getType()) {
    				case 0:
    					ei.getElementItemRelationships().add(popd.getSelectedItem());
    					break;
    				case 1:
    					ei.getElementTreeRelationships().add(popd.getSelectedTreeNode().getTreeNode());
    					break;
    				case 3:
        				ProjectAttribute pa = new ProjectAttribute(popd.getAttribute());
        				pa.setDate(popd.getSelectedDate());
        				attributes.add(pa);
        				// Marked changed only when a project attribute is actually added; with
        				// none added the list stays unchanged.
        				cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
        				break;
    				case 4:
    					ProjectAttribute pat = new ProjectAttribute(popd.getAttribute());
    					pat.setText(popd.getSelectedString());
    					attributes.add(pat);
    					cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
    					break;
    			}
    				
    		}
    		/*
    		 * Set the department and division in the core model as well.
    		 */
    		ei.getElementItemRelationships().add(department);
    		ei.getElementItemRelationships().add(division);
    			
    		/*
    		 * Set the request to be unapproved by default.
    		 */
    		ElementItem approved = new ElementItem(new Element("REL-Approval"), "02");
    		approved.setElementItemDescription("Not Approved");
    		ei.getElementItemRelationships().add(approved);
    			
    		/*
    		 * Update the request in the core model.
    		 */
    		ds.updateElementItem(application, connection, ei, user, true);

    		/*
    		 * Update the request in the request model.
    		 */
    		RequestModelDataSet modelDataSet = new RequestModelDataSet();
    		modelDataSet.getCapitalProjects().setChanged(true);
    			
    		// The data set's own element is swapped out for the save and put back afterwards.
    		Element erequest = modelDataSet.getCapitalProjects().getElement();
    		modelDataSet.getCapitalProjects().setElement(genParams.getRequestElement());
    		// Clearing leaves only the new project, so the update sends just this one request; the
    		// cached item list in genParams is lost as a side effect.
    		genParams.getRequestElement().getElementItems().clear();
    		genParams.getRequestElement().getElementItems().add(cp);
    			
    		PlanRequestDatasource prd = application.getPlanRequestDataSource();
    		prd.updateModelDataSet(application, connection, session, Locale.getDefault(), modelDataSet);
    			
    		modelDataSet.getCapitalProjects().setChanged(false);
    		modelDataSet.getCapitalProjects().setElement(erequest);

    		// Resets the flags after both saves so the returned item is not saved again as
    		// changed.
    		ei.setChanged(false);
    		ei.setSecurityChanged(false);
			
    		/*
    		 * Return the newly generated ElementItem.
    		 */
    		return ei;
    	}
	}

}
