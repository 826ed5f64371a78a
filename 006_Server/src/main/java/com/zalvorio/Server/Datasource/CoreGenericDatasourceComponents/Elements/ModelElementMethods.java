/*
 * Loads, checks, deletes and rewrites model elements through named database statements created on
 * a caller-supplied DBConnection. Each loader reads one header row per element from ELEMENT_GETALL
 * or ELEMENT_GETHEADER, with header fields 0 to 16 in a fixed order. It then issues further
 * statements per element for item statistics, tree and element relationships, dependencies and
 * security, so the number of queries grows with the number of elements. getElements also fills an
 * ElementSet with trees, roles, users and creation rights. updateElement rewrites an element by
 * deleting it and inserting its header, relationships and security again, using isElementExisting
 * and deleteElement; isCriticalDependencies combines the item check with the dependency rows.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Elements;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Date;
import java.util.Vector;

/**
 * Holds only static methods and no state; every call depends on the Application for its user list
 * and core data source, and on the connection it is given.
 */
public class ModelElementMethods {

	/**
	 * Builds the full ElementSet for one user: every element with its stats, relationships,
	 * dependencies and security, split by isViewable, plus all trees, roles and users;
	 * relationship stubs are then replaced by fully loaded elements.
	 */
	public static ElementSet getElements(
		Application application,
		DBConnection connection,
		User user
	) throws Exception {

		ElementSet elementSet = new ElementSet();
		// Keeps every loaded element, viewable or not, so the stub replacement below can also find
		// related elements that the user cannot view.
		Vector<Element> allElements = new Vector<Element>();

		// Created once per call, so trees passed through it share only this sharer and only within
		// this call.
		ObjectSharer objectSharer = new ObjectSharer();
		
		Vector<Element> elements = new Vector<Element>();

		DBStatement stmt = connection.createStatement(	0,
														"ELEMENT_GETALL");

		DBResults results = stmt.execute();
		// The loop ends once results is null or the first result set has no more rows; the field
		// indexes below assume the ELEMENT_GETALL column order.
		while (		results != null &&
					results.getNoResultSets() >= 0 &&
					results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			Element element = new Element(row.getField(0).getSData());
			elements.addElement(element);
			element.setMinLength(row.getField(1).getIData());
			element.setMaxLength(row.getField(2).getIData());
			element.setMask(row.getField(3).getSData().trim());
			element.setNaturalAccount(row.getField(4).getBoolData());
			element.setEnableDisplayReordering(row.getField(5).getBoolData());
			
			// The mask and default item are trimmed, while the comment in field 14 is stored as
			// read; an item that is empty after trimming leaves the element without a default
			// ElementItem.
			String item = row.getField(6).getSData().trim();
			if(item.length()>0) {
				ElementItem ei = new ElementItem(element,item);
				element.setDefaultElementItem(ei);
			}
			
			element.setOverrideDefaultDecimals(row.getField(7).getBoolData());
			element.setNoDecimalsStatistical(row.getField(8).getIData());
			element.setNoDecimalsFinancial(row.getField(9).getIData());
			element.setNoDecimalsNonNatAccount(row.getField(10).getIData());
			
			element.setItemNoteYearSpecific(row.getField(11).getBoolData());
			element.setItemNoteVersionSpecific(row.getField(12).getBoolData());
			element.setTrackItemChanges(row.getField(13).getBoolData());
			
			element.setComment(row.getField(14).getSData());
			
			// Only the user name from field 15 is kept; when it matches an entry in the
			// application's user list by User.equals, that entry's long name is copied onto this
			// new User, so the element never holds the application's own User object.
			User uuser = new User(	row.getField(15).getSData(),"");
			int iu = application.getUserList().indexOf(uuser);
			if(iu>=0) {
				User uxuser = application.getUserList().elementAt(iu);
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			element.setWhoLastUpdated(uuser);
			
			element.setWhenLastUpdated(row.getField(16).getTsData());
			
			
			// Each row overwrites the count and item lengths, so with several rows the last one
			// wins; with no rows setItems is never called and the element keeps its default.
			DBStatement stmt1 = connection.createStatement( 0,
															"ELEMENT_GET_ITEMSTATS");
			stmt1.addParameter(element.getElementId());
			DBResults results1 = stmt1.execute();
			while (		results1 != null &&
						results1.getNoResultSets() >= 0 &&
						results1.getResultSet(0).hasMoreRows()) {

				DBRow row1 = results1.getResultSet(0).getNextRow();
				
				element.setItems(true);
				element.setItemCount(row1.getField(1).getIData());
				element.setMinLengthItem(row1.getField(2).getIData());
				element.setMaxLengthItem(row1.getField(3).getIData());
				
			}

			stmt1 = connection.createStatement( 0,
												"ELEMENT_GET_TREE_RELS");
			stmt1.addParameter(element.getElementId());
			results1 = stmt1.execute();
			while (		results1 != null &&
						results1.getNoResultSets() >= 0 &&
						results1.getResultSet(0).hasMoreRows()) {

				DBRow row1 = results1.getResultSet(0).getNextRow();

				Tree tree = new Tree(row1.getField(1).getSData());
				// The tree stored is whatever the sharer returns for this new Tree, which need not
				// be the instance just built.
				tree = (Tree)objectSharer.getSharedObject(tree);

				element.getTreeRelationships()
				.addElement(tree);
			}

			stmt1 = connection.createStatement( 0,
												"ELEMENT_GET_ELEM_RELS");
			stmt1.addParameter(element.getElementId());
			results1 = stmt1.execute();
			while ( 	results1 != null &&
						results1.getNoResultSets() >= 0 &&
						results1.getResultSet(0).hasMoreRows()) {

				DBRow row1 = results1.getResultSet(0).getNextRow();

				// Related elements are stubs at this point, holding only length, mask and natural
				// account from the relationship row; they are swapped for fully loaded elements
				// after the main loop.
				Element relElement = new Element(row1.getField(1).getSData());

				element.getElementRelationships().addElement(
				relElement);
				
				relElement.setMinLength(row1.getField(2).getIData());
				relElement.setMaxLength(row1.getField(3).getIData());
				relElement.setMask(row1.getField(4).getSData());
				relElement.setNaturalAccount(row1.getField(5).getBoolData());
				
			}
			
			stmt1 = connection.createStatement( 0,
			"DEPENDENCIES_GET");
			stmt1.addParameter(element.getObjectType());
			stmt1.addParameter(element.getElementId());
			results1 = stmt1.execute();
			while ( 	results1 != null &&
						results1.getNoResultSets() >= 0 &&
						results1.getResultSet(0).hasMoreRows()) {
				
				DBRow row1 = results1.getResultSet(0).getNextRow();
				
				// Dependency values come from columns 2 to 5; columns 0 and 1 of the row are not
				// read.
				Dependency dep =
					new Dependency(
						row1.getField(2).getIData(),
						row1.getField(3).getSData(),
						row1.getField(4).getSData(),
						row1.getField(5).getBoolData()
					);
				
				element.getDependencies().addElement(dep);
				
				// Only a dependency that is both critical and has direction 1 sets the flag; for
				// example, a critical row with direction 2 is stored but leaves the flag
				// unchanged.
				if(dep.isCritical() && dep.getDependencyDirection()==1)
					element.setCriticalDependencies(true);
				
			}

			// Security is fetched three times per element: the requesting user's access, then
			// entries for all users and for all roles, each through the core data source on the
			// same connection.
			ObjectSecurity os =
			    application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, element);
			element.setSecurityAccess(os);
			
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, element);
			element.setUserSecurity(vuos);
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, element);
			element.setRoleSecurity(vros);
			
			allElements.addElement(element);
			
			// Each element lands in exactly one of the two lists, decided by isViewable once all
			// its data, security included, has been set.
			if(element.isViewable())
				elementSet.getElements().addElement(element);
			else
				elementSet.getNonViewableElements().addElement(element);
			
		}

		// Replace the related element stubs with the fully loaded elements
		for(Element e : elementSet.getElements()) {
			
			// ei tracks the position in the relationship list so setElementAt replaces the stub in
			// place; the Vector iterator tolerates this because setElementAt does not change the
			// list's size. Only viewable elements get their stubs replaced, and a stub with no
			// match stays as loaded.
			int ei = 0;
			for(Element er : e.getElementRelationships()) {
			
				// For example, if element A lists a stub for B and B sits at index 3 of
				// allElements, the stub is replaced by allElements.elementAt(3), the B that
				// carries its own relationships and security; matching relies on Element.equals.
				int i = allElements.indexOf(er);
				if(i>=0) {
					Element ef = allElements.elementAt(i);
					e.getElementRelationships().setElementAt(ef,ei);
				}
				ei++;
				
			}
			
		}

		stmt = connection.createStatement(	0,
											"TREES_GETALL");

		results = stmt.execute();
		while (		results != null &&
					results.getNoResultSets() >= 0 &&
					results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			// Every tree from TREES_GETALL is added as a bare Tree built from field 0, separate
			// from the per-element tree relationships.
			Tree t = new Tree(row.getField(0).getSData());

			elementSet.getTreesForElementRels().addElement(t);
		}
		
		elementSet.setAllRoles(application.getCoreDataSource().getRoles(application, connection));
		
		// Users are copied with only their name and long name, so the returned set holds new User
		// objects rather than the application's list entries.
		for(User luser : application.getUserList()) {
			User npUser = new User(luser.getUserName(),"");
			npUser.setUserLongName(luser.getUserLongName());
			elementSet.getAllUsers().addElement(npUser);
		}
		
		elementSet.setUserRoles(application.getCoreDataSource().getUserRoles(application, connection));
		// Role defaults are looked up with a placeholder Element whose id is <Default>.
		elementSet.setDefaultRoleSecurityElements(application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Element("<Default>")));
		
		// Creation rights come from the user's security on an Element with an empty id; only
		// context 0 at exactly level 6 enables creation, so level 7 there gives false.
		ObjectSecurity us =
		    application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, new Element(""));
		if(us.getContextSecLevel(0)==6)
			elementSet.setCanCreateElements(true);
		else
			elementSet.setCanCreateElements(false);
		
		return elementSet;
	}
	
	/**
	 * Returns header-only elements filtered by the user's level in securityContext, optionally
	 * with tree relationships; unlike getElements it reads no item stats, element relationships,
	 * dependencies or all-user and all-role security.
	 */
	public static Vector<Element> getElementList(
		Application application,
		DBConnection connection,
		User user,
		int securityContext,
		boolean[] includes
	) throws Exception {

		Vector<Element> elements = new Vector<Element>();

		DBStatement stmt = connection.createStatement(	0,
														"ELEMENT_GETALL");

		DBResults results = stmt.execute();
		while (		results != null &&
					results.getNoResultSets() >= 0 &&
					results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			Element element = new Element(row.getField(0).getSData());
			element.setMinLength(row.getField(1).getIData());
			element.setMaxLength(row.getField(2).getIData());
			element.setMask(row.getField(3).getSData().trim());
			element.setNaturalAccount(row.getField(4).getBoolData());
			element.setEnableDisplayReordering(row.getField(5).getBoolData());

			String item = row.getField(6).getSData().trim();
			if(item.length()>0) {
				ElementItem ei = new ElementItem(element,item);
				element.setDefaultElementItem(ei);
			}
			
			element.setOverrideDefaultDecimals(row.getField(7).getBoolData());
			element.setNoDecimalsStatistical(row.getField(8).getIData());
			element.setNoDecimalsFinancial(row.getField(9).getIData());
			element.setNoDecimalsNonNatAccount(row.getField(10).getIData());
			
			element.setItemNoteYearSpecific(row.getField(11).getBoolData());
			element.setItemNoteVersionSpecific(row.getField(12).getBoolData());
			element.setTrackItemChanges(row.getField(13).getBoolData());
			
			element.setComment(row.getField(14).getSData());
			
			User uuser = new User(	row.getField(15).getSData(),"");
			int iu = application.getUserList().indexOf(uuser);
			if(iu>=0) {
				User uxuser = application.getUserList().elementAt(iu);
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			element.setWhoLastUpdated(uuser);
			element.setWhenLastUpdated(row.getField(16).getTsData());

			ObjectSecurity os =
					application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, element);

			element.setSecurityAccess(os);

			// A security context of 99 returns every element regardless of access level
			if (securityContext == 99) {
			    elements.addElement(element);
			} else if (os.getContextSecLevel(securityContext) >= 2) {
				elements.addElement(element);
			}

			// includes[0] switches tree relationships on, and a null or empty array means none are
			// read. This runs after the filter, so trees are also loaded for elements that were
			// not added.
			if (includes != null && includes.length >= 1 && includes[0]) {

				DBStatement stmt1 = connection.createStatement(0,
				"ELEMENT_GET_TREE_RELS");
				stmt1.addParameter(element.getElementId());
				DBResults results1 = stmt1.execute();
				while (		results1 != null &&
							results1.getNoResultSets() >= 0 &&
							results1.getResultSet(0).hasMoreRows()) {

					DBRow row1 = results1.getResultSet(0).getNextRow();

					// Trees here are plain new objects that are not passed through an
					// ObjectSharer.
					Tree tree = new Tree(row1.getField(1).getSData());
					element.getTreeRelationships().addElement(tree);
				}
			}

		}

		return elements;
	}

	/**
	 * Reloads one element by the id of ielement, with the same detail as getElements but without
	 * stub replacement; if ELEMENT_GETHEADER returns no row, ielement itself comes back unchanged.
	 */
	public static Element getElement(
		Application application,
		DBConnection connection,
		User user,
		Element ielement
	) throws Exception {

		DBStatement stmt = connection.createStatement(	0,
														"ELEMENT_GETHEADER");
		stmt.addParameter(ielement.getElementId());

		DBResults results = stmt.execute();
		if (	results != null &&
				results.getNoResultSets() >= 0 &&
				results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();

			Element element = new Element(row.getField(0).getSData());
			element.setMinLength(row.getField(1).getIData());
			element.setMaxLength(row.getField(2).getIData());
			element.setMask(row.getField(3).getSData().trim());
			element.setNaturalAccount(row.getField(4).getBoolData());
			element.setEnableDisplayReordering(row.getField(5).getBoolData());

			String item = row.getField(6).getSData().trim();
			if(item.length()>0) {
				ElementItem ei = new ElementItem(element,item);
				element.setDefaultElementItem(ei);
			}
			
			element.setOverrideDefaultDecimals(row.getField(7).getBoolData());
			element.setNoDecimalsStatistical(row.getField(8).getIData());
			element.setNoDecimalsFinancial(row.getField(9).getIData());
			element.setNoDecimalsNonNatAccount(row.getField(10).getIData());
			
			element.setItemNoteYearSpecific(row.getField(11).getBoolData());
			element.setItemNoteVersionSpecific(row.getField(12).getBoolData());
			element.setTrackItemChanges(row.getField(13).getBoolData());
			
			element.setComment(row.getField(14).getSData());
			
			User uuser = new User(	row.getField(15).getSData(),"");
			int iu = application.getUserList().indexOf(uuser);
			if(iu>=0) {
				User uxuser = application.getUserList().elementAt(iu);
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			element.setWhoLastUpdated(uuser);
			element.setWhenLastUpdated(row.getField(16).getTsData());

			DBStatement stmt1 = connection.createStatement( 0,
															"ELEMENT_GET_ITEMSTATS");
			stmt1.addParameter(element.getElementId());
			DBResults results1 = stmt1.execute();
			while (		results1 != null &&
						results1.getNoResultSets() >= 0 &&
						results1.getResultSet(0).hasMoreRows()) {

				DBRow row1 = results1.getResultSet(0).getNextRow();
				
				element.setItems(true);
				element.setItemCount(row1.getField(1).getIData());
				element.setMinLengthItem(row1.getField(2).getIData());
				element.setMaxLengthItem(row1.getField(3).getIData());
				
			}

			stmt1 = connection.createStatement( 0,
												"ELEMENT_GET_TREE_RELS");
			stmt1.addParameter(element.getElementId());
			results1 = stmt1.execute();
			while ( 	results1 != null &&
						results1.getNoResultSets() >= 0 &&
						results1.getResultSet(0).hasMoreRows()) {

				DBRow row1 = results1.getResultSet(0).getNextRow();

				Tree tree = new Tree(row1.getField(1).getSData());
				
				element.getTreeRelationships().addElement(tree);
			}

			stmt1 = connection.createStatement(	0,
												"ELEMENT_GET_ELEM_RELS");
			stmt1.addParameter(element.getElementId());
			results1 = stmt1.execute();
			while (		results1 != null &&
						results1.getNoResultSets() >= 0 &&
						results1.getResultSet(0).hasMoreRows()) {

				DBRow row1 = results1.getResultSet(0).getNextRow();
				Element relElement = new Element( row1.getField(1).getSData());
				// A relationship row naming the element itself adds the element object rather than
				// a stub, so the self-reference points at the loaded element; other rows add stubs
				// with length, mask and natural account.
				if(!relElement.equals(element)) {
					element.getElementRelationships().addElement(
							relElement);

					relElement.setMinLength(row1.getField(2).getIData());
					relElement.setMaxLength(row1.getField(3).getIData());
					relElement.setMask(row1.getField(4).getSData());
					relElement.setNaturalAccount(row1.getField(5).getBoolData());
				} else {
					element.getElementRelationships().addElement(element);
				}
				
			}

			stmt1 = connection.createStatement( 0,
												"DEPENDENCIES_GET");
			stmt1.addParameter(element.getObjectType());
			stmt1.addParameter(element.getElementId());
			results1 = stmt1.execute();
			while ( results1 != null &&
					results1.getNoResultSets() >= 0 &&
					results1.getResultSet(0).hasMoreRows()) {
				
				DBRow row1 = results1.getResultSet(0).getNextRow();
				
				Dependency dep =
					new Dependency(
						row1.getField(2).getIData(),
						row1.getField(3).getSData(),
						row1.getField(4).getSData(),
						row1.getField(5).getBoolData()
					);
				
				element
				.getDependencies()
				.addElement(dep);
				if(dep.isCritical() && dep.getDependencyDirection()==1)
					element.setCriticalDependencies(true);
				
			}
			
			ObjectSecurity os =
		        application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, element);
			element.setSecurityAccess(os);
				
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, element);
			element.setUserSecurity(vuos);
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, element);
			element.setRoleSecurity(vros);
				
			return element;
		}
		
		// Reached only when no header row was found, so the caller gets back the object it passed
		// in.
		return ielement;
	}
	
	/**
	 * Returns true only when ELEMENT_GETHEADER yields at least one result set and that first set
	 * has a row; a null result or zero result sets gives false.
	 */
	public static boolean isElementExisting(
		Application application,
		DBConnection connection,
		Element element
	) throws Exception {
		
		DBStatement stmt = connection.createStatement(0,
														"ELEMENT_GETHEADER");
		stmt.addParameter(element.getElementId());

		DBResults results = stmt.execute();
		if (	results != null && results.getNoResultSets() > 0) {
			if (results.getResultSet(0).hasMoreRows()) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 * Returns true only when the first field of the first ELEMENT_ISITEMS row is greater than 0; a
	 * missing result, set or row gives false.
	 */
	public static boolean isElementItems(
		Application application,
		DBConnection connection,
		Element element
	) throws Exception {
		
		DBStatement stmt = connection.createStatement(	0,
														"ELEMENT_ISITEMS");
		stmt.addParameter(element.getElementId());

		DBResults results = stmt.execute();
		if (	results != null && results.getNoResultSets() > 0) {
			if (results.getResultSet(0).hasMoreRows()) {
				DBRow row = results.getResultSet(0).getNextRow();
				if(row.getField(0).getIData() > 0) return true;
			}
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 * Counts an element with items as critical, then scans its dependency rows and returns at the
	 * first one that is critical with direction 1, which is the same test getElements uses to set
	 * its flag.
	 */
	public static boolean isCriticalDependencies(
		Application application,
		DBConnection connection,
		Element element
	) throws Exception {
		
		if(isElementItems(application,connection,element)) return true;
		
		DBStatement stmt = connection.createStatement( 0,
		"DEPENDENCIES_GET");
		stmt.addParameter(element.getObjectType());
		stmt.addParameter(element.getElementId());
		DBResults results = stmt.execute();
		while ( results != null &&
				results.getNoResultSets() >= 0 &&
				results.getResultSet(0).hasMoreRows()) {
			
			DBRow row = results.getResultSet(0).getNextRow();
			
			Dependency dep =
				new Dependency(
					row.getField(2).getIData(),
					row.getField(3).getSData(),
					row.getField(4).getSData(),
					row.getField(5).getBoolData()
				);
			
			if(dep.isCritical() && dep.getDependencyDirection()==1)
				return true;
			
		}
		
		return false;
	}


	/**
	 * With fullDelete true, an element that isCriticalDependencies reports is left untouched and
	 * the method returns with no signal; with false the check is skipped and ELEMENT_DELETE runs
	 * at once, which updateElement relies on before reinserting.
	 */
	public static void deleteElement(
		Application application,
		DBConnection connection,
		Element element,
		boolean fullDelete
	) throws Exception {
		
		if(fullDelete) {
			if(isCriticalDependencies(application, connection, element)) return;
		}
		
		DBStatement stmt = connection.createStatement(	0,
														"ELEMENT_DELETE");
		stmt.addParameter(element.getElementId());

		stmt.execute();
	}

	/**
	 * Both the result and any messages come entirely from Element.edit; no database statement runs
	 * here.
	 */
	public static boolean editElement(
		Application application,
		DBConnection connection,
		Element element,
		StringBuffer messages

	) throws Exception {
		return element.edit(messages);
	}

	/**
	 * Rewrites the element as a delete followed by inserts: the header, the tree and element
	 * relationships, and then either the supplied security lists or, for a new element, a default
	 * entry for the updating user.
	 */
	public static void updateElement(
		Application application,
		DBConnection connection,
		Element element,
		User user,
		boolean security
	) throws Exception {
		
		// Read before the delete below so it reflects whether the element existed before this
		// call; it later decides whether creator security is granted.
		boolean isExisting = isElementExisting(application, connection,element);
		
		// fullDelete false skips the dependency check, so the old rows are always removed before
		// the inserts.
		deleteElement(application, connection, element, false);
		
		// Existing object security is cleared only when the caller supplies new security lists to
		// write.
		if(security)
			application.getCoreDataSource().deleteObjectSecurity(application, connection, element);

		DBStatement stmt = connection.createStatement(	0,
														"ELEMENT_INSERT_HEADER");
		stmt.addParameter(element.getElementId());
		stmt.addParameter(element.getMinLength());
		stmt.addParameter(element.getMaxLength());
		stmt.addParameter(element.getMask());
		stmt.addParameter(element.isNaturalAccount());
		stmt.addParameter(element.isEnableDisplayReordering());
		// Requires a default element item to be set, since getElementItem is called on it
		// directly.
		stmt.addParameter(element.getDefaultElementItem().getElementItem());
		stmt.addParameter(element.isOverrideDefaultDecimals());
		stmt.addParameter(element.getNoDecimalsStatistical());
		stmt.addParameter(element.getNoDecimalsFinancial());
		stmt.addParameter(element.getNoDecimalsNonNatAccount());
		stmt.addParameter(element.isItemNoteYearSpecific());
		stmt.addParameter(element.isItemNoteVersionSpecific());
		stmt.addParameter(element.isTrackItemChanges());
		stmt.addParameter(element.getComment());
		// The updating user and the current time follow the header values in the same order as
		// fields 0 to 16 read by the loaders.
		stmt.addParameter(user.getUserName());
		stmt.addParameter(new Date());
		// The element id is passed a second time, as the last parameter after the 17 header
		// values.
		stmt.addParameter(element.getElementId());

		stmt.execute();

		for (Tree t : element.getTreeRelationships()) {
			
			stmt = connection.createStatement(	0,
												"ELEMENT_INSERT_TREE_REL");
			stmt.addParameter(element.getElementId());
			stmt.addParameter(t.getTreeId());
			// Each tree relationship takes five parameters: the element id, the tree id, the
			// constant false, then the element id and tree id again.
			stmt.addParameter(false);
			stmt.addParameter(element.getElementId());
			stmt.addParameter(t.getTreeId());
			stmt.execute();
		}

		for (Element e : element.getElementRelationships()) {

			stmt = connection.createStatement(	0,
												"ELEMENT_INSERT_ELEMENT_REL");
			stmt.addParameter(element.getElementId());
			stmt.addParameter(e.getElementId());
			stmt.execute();

		}
		
		if(security) {
		    
	        // Each insert takes 14 parameters: the user or role id, the object type and object id,
	        // the levels of contexts 0 to 9, and the id again.
	        for(ObjectSecurity os : element.getUserSecurity()) {

	            stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");

	            stmt.addParameter(os.getUserOrRoleId().getId());
	            stmt.addParameter(os.getSecurable().getObjectType());
	            stmt.addParameter(os.getSecurable().getObjectId());
	            for(int i=0; i<=9;i++) {
	                stmt.addParameter(os.getContextSecLevel(i));
	            }
	            
	            stmt.addParameter(os.getUserOrRoleId().getId());

	            stmt.execute();
	        }

            // Role entries use the same 14-parameter layout as user entries, keyed by the role's
            // id.
            for(ObjectSecurity os : element.getRoleSecurity()) {

                stmt = connection.createStatement(0, "SECURITY_ROLE_OBJECT_INSERT");

                stmt.addParameter(os.getUserOrRoleId().getId());
                stmt.addParameter(os.getSecurable().getObjectType());
                stmt.addParameter(os.getSecurable().getObjectId());
                for(int i=0; i<=9;i++) {
                    stmt.addParameter(os.getContextSecLevel(i));
                }
                
                stmt.addParameter(os.getUserOrRoleId().getId());

                stmt.execute();
            }
	        
		} else {
		    // An existing element updated without security keeps its stored security as is; only a
		    // new element gets the creator entry.
		    if(!isExisting) {
    		    
    		    // A newly created element grants its creator level 6 on contexts 0 and 2, level 7 on the rest
    		    application.getCoreDataSource().deleteObjectSecurityUser(application, connection, element, user);
    			// Any prior entry for this user on the element was removed just above; traced
    			// through the loop below, contexts 0 to 9 receive levels 6, 7, 6, 7, 7, 7, 7, 7,
    			// 7, 7.
    			stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
    			
    			stmt.addParameter(user.getId());
    			stmt.addParameter(element.getObjectType());
    			stmt.addParameter(element.getObjectId());
    			for(int i=0; i<=9;i++) {
    				stmt.addParameter(
    						(i==0 ||
    						 i==2)
    						 ? 6
    						 : 7);
    			}

    			stmt.addParameter(user.getId());
    			
    			stmt.execute();
		    }
		}
	}

}
