/*
 * Loads, saves and deletes the items of an element, along with their notes, archive flags,
 * security rows and their links to tree nodes and to items of other elements. Reads build
 * ElementItem objects from database rows and sort them, so later steps can use
 * Collections.binarySearch to match rows against in-use, archived, note and relationship lists.
 * The relationship loaders first fill the owning element's related trees and related elements once
 * per element, guarded by its relationship-loaded flag. They then swap each item's placeholder
 * links for the matching instances held in those loaded structures. Writes call
 * snapshotElementItem before they change anything, release session caches that depend on items,
 * and replace notes, relationships and security by deleting the rows and inserting them again.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Elements;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Stateless holder of static methods; every call gets the Application and an open DBConnection
 * from its caller and keeps nothing between calls.
 */
public class ModelElementItemsMethods
{
	/**
	 * Refills element's viewable and non-viewable item lists from the database and returns the
	 * same element. When getItemNotes is false and disregardSecurity is true, it takes a short
	 * path that skips archiving, security and notes. Otherwise it marks archived items, files each
	 * item as viewable or not, attaches notes and loads the versions and years for notes. A
	 * negative secContext skips the per-context check, so every item that is not archived counts
	 * as viewable.
	 */
	public static Element getElementItems(Application app, DBConnection connection, Element element,
		User user, boolean getItemNotes, boolean disregardSecurity, int secContext)
		throws Exception
	{
		// Stays empty unless the element asks for dependencies; a binary search of an empty list
		// is negative, so no item is marked critical.
		List<ElementItem> itemsInUse = new ArrayList<ElementItem>();
		boolean isDisplayReordering;
		
		if(element.isLoadDependenciesForItems() == true)
		{
			itemsInUse = getElementItemsInUse(app, connection, element);
		}

		// Fills the element's item lists only at the end, so they are not touched while rows are
		// still being read.
		Vector<ElementItem> allItems = new Vector<ElementItem>(1000);
		// Each row gives the item code in field 1, then description, nat account type, display
		// order and disabled flag in fields 2 to 5.
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEMS_GETALL");
		stmt.addParameter(element.getElementId());
		DBResults results = stmt.execute();
		
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			ElementItem ei = new ElementItem(element,row.getField(1).getSData());
			ei.setElementItemDescription(row.getField(2).getSData());
			ei.setNatAccountType(row.getField(3).getSData());
			ei.setDisplayOrder(row.getField(4).getIData());
			ei.setDisabled(row.getField(5).getBoolData());
			allItems.addElement(ei);
			// The display-reordering flag is turned off for the in-use search and set back after
			// each row, so it keeps its value from before the call.
			isDisplayReordering = element.isEnableDisplayReordering();
			element.setEnableDisplayReordering(false);
			
			if(element.isLoadDependenciesForItems() == true)
			{
				// The search requires itemsInUse to be sorted in natural order, which
				// getElementItemsInUse does before it returns.
				int iu = Collections.binarySearch((List)itemsInUse, ei);
				if(iu >= 0)
				{
					// Element item is in use - cannot be deleted 
					ei.setCriticalDependencies(true);
				}
			}
			
			element.setEnableDisplayReordering(isDisplayReordering);
		}
		
		// Short path: display orders are rewritten as positions after the sort, e.g. three items
		// end up with orders 0, 1 and 2, whatever values the database held.
		if ((getItemNotes == false) && (disregardSecurity == true))
		{
			Collections.sort(allItems);
			for (int i = 0; i < allItems.size(); i++)
			{
				allItems.get(i).setDisplayOrder(i);
			}
			
			element.getElementItems().removeAllElements();
			element.getElementItems().addAll(allItems);							
			return element;
		}
		
		// From here the flag stays off for the sort and every binary search below, so they all run
		// with the same setting; it is turned back on only in the final block.
		isDisplayReordering = element.isEnableDisplayReordering();
		element.setEnableDisplayReordering(false);
		Collections.sort(allItems);
		// Archived items come back sorted, and each one found in allItems is flagged; archived
		// codes with no live item are skipped.
		List<ElementItem> archivedItems= getArchivedElementItems(app, connection, element);
		int i;
		
		for (ElementItem ei: archivedItems)
		{
			i= Collections.binarySearch((List)allItems, ei);
			if (i < 0)
			{
				continue;
			}
			allItems.get(i).setArchived(true);
		}
		
		// Both lists are cleared before the loop below refills them, so repeat calls do not leave
		// items behind from an earlier load.
		element.getElementItems().removeAllElements();
		element.getNonViewableElementItems().removeAllElements();
				
		// The element-level security and the per-user and per-role item lists are fetched once
		// here and passed to each per-item security call below.
		ObjectSecurity elementObjectSecurity = app.getCoreDataSource().
			getObjectSecurityForUser(app, connection, user, element);	
		ArrayList<ObjectSecurity> us = app.getCoreDataSource().
			getUserElementItemSecurity(app,connection,user,element);
		ArrayList<ObjectSecurity> rs = app.getCoreDataSource().
			getUserRoleElementItemSecurity(app,connection,user,element);
		// When notes are not wanted, this stays an empty list, so each note search in the loop
		// returns a negative index and no notes are attached.
		ArrayList<ElementItem> notes = new ArrayList<ElementItem>(1000);
		if (getItemNotes == true)
		{
			notes= getElementItemNotes(app, connection, element);
		}

		// Each item lands in exactly one of the two lists. Archived items always go to the
		// non-viewable list, whether or not security is checked.
		for(ElementItem ei : allItems)
		{
			// Only this branch stores the computed ObjectSecurity on the item; with security
			// disregarded, the item's security access is not set here.
			if (disregardSecurity == false)
			{
				// Filter items on security
				ObjectSecurity os = app.getCoreDataSource().getElementItemSecurityForUser(app,
						connection,user,ei,elementObjectSecurity,us,rs);
				ei.setSecurityAccess(os);
				if (ei.isArchived() == true)	
				{
					element.getNonViewableElementItems().addElement(ei);	
				}
				else if (secContext >= 0)
				{
					// With a context given, a level of 2 or more for that context makes the item
					// viewable; a lower level, such as 1, sends it to the non-viewable list.
					if((os.getContextSecLevel(secContext) >= 2))
					{
						element.getElementItems().addElement(ei);
					}
					else
					{
						element.getNonViewableElementItems().addElement(ei);							
					}
				}
				else
				{
					element.getElementItems().addElement(ei);					
				}
			}
			else
			{
				// Security is disregarded here, so only the archived flag decides which list an
				// item joins.
				if (ei.isArchived() == true)	
				{
					element.getNonViewableElementItems().addElement(ei);	
				}
				else
				{
					element.getElementItems().addElement(ei);					
				}				
			}

			// Assign notes to element item 
			i= Collections.binarySearch((List)notes, ei);
			
			// The matched entry is a grouping object from getElementItemNotes. Its note list is
			// handed to ei, and each note is pointed back at ei so that it no longer refers to the
			// temporary item made while reading rows.
			if (i >= 0)
			{
				ElementItem ein= notes.get(i);
				ei.setNotes(ein.getNotes());			
				
				for (ElementItemNote note : ei.getNotes())
				{
					note.setElementItem(ei);
				}
			}
			
			// Runs for every item, including those with no notes, so the flag is also refreshed
			// for items whose notes were not loaded.
			ei.setNotesFlag();
		}
		
		/* For specific versions and years get a list of versions/years with notes */
		element.setVersionsForNotes(getVersionsForNotes(app, connection, user, element));
		// Uses the user's year list when notes are year specific, otherwise a single general year.
		element.setYearsForNotes(getYearsForNotes(app, connection, user, element));
		
		// If reordering was on when the call began, it is turned back on, display orders are
		// renumbered 0 to n-1 in the resulting sort order, and both visible lists are re-sorted to
		// match.
		if (isDisplayReordering == true)
		{
			element.setEnableDisplayReordering(true);
			Collections.sort(allItems);
			for (i = 0; i < allItems.size(); i++)
			{
				allItems.get(i).setDisplayOrder(i);
			}
			Collections.sort(element.getElementItems());
			Collections.sort(element.getNonViewableElementItems());
		}

		return element;
	}
	
	/**
	 * Returns the versions that notes may be kept against for this element.
	 */
	private static Vector<Version> getVersionsForNotes(Application app, DBConnection connection, User user,
		Element element) throws Exception
	{
		// Without version-specific notes, the list holds one general version made for the user.
		if(!element.isItemNoteVersionSpecific()) {
			Vector<Version> versions = new Vector<Version>();
			Version version = Version.createGeneralVersion(user);
			versions.addElement(version);
			return versions;
		}

		Vector<Version> versions = app.getCoreDataSource().getVersionList(app, connection, user, true,
			3);
		
		return versions;
	}
	
	/**
	 * Returns the years that notes may be kept against; mirrors getVersionsForNotes.
	 */
	private static Vector<Year> getYearsForNotes(Application app, DBConnection connection, User user,
		Element element) throws Exception
	{
		if(!element.isItemNoteYearSpecific()) {
			Vector<Year> years = new Vector<Year>();
			Year year = Year.createGeneralYear();
			years.addElement(year);
			return years;
		}
		
		return app.getCoreDataSource().getAllYears(app, connection, user, true, false);
	}
	
	/**
	 * Returns the items of element that a query reports as in use, as bare ElementItem objects
	 * holding only the item code from field 1.
	 */
	private static ArrayList<ElementItem> getElementItemsInUse(Application app, DBConnection connection,
		Element element) throws Exception
	{		
		ArrayList<ElementItem> itemsInUse = new ArrayList<ElementItem>(1000);
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_VCY_USED_ALL");
		stmt.addParameter(element.getElementId());
		DBResults results = stmt.execute();
		
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			ElementItem ei = new ElementItem(element, row.getField(1).getSData());
			itemsInUse.add(ei);
		}

		// Sorted so getElementItems can match its rows against this list with binary search.
		Collections.sort(itemsInUse);
		return itemsInUse;		
	}

	/**
	 * Loads every note of every item of element and groups them by item, giving a sorted list of
	 * ElementItem objects whose note lists hold their notes.
	 */
	private static ArrayList<ElementItem> getElementItemNotes(Application app, DBConnection connection,
		Element element) throws Exception
	{
		// Each row gives item code, version id, year and note text in fields 1 to 4.
		ArrayList<ElementItemNote> allNotes = new ArrayList<ElementItemNote>(1000);
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEMS_NOTES_GETALL");
		// The statement's cache size is set to 0 before it runs; the other note query in this
		// class does the same.
		stmt.getExObject().setCacheSize(0);
		stmt.addParameter(element.getElementId());
		DBResults results = stmt.execute();
		
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			ElementItem ei = new ElementItem(element, row.getField(1).getSData());
			Version version= new Version(row.getField(2).getSData());
			Year year= new Year(row.getField(3).getSData());
			String note= row.getField(4).getSData();
			ElementItemNote ein= new ElementItemNote(ei, version, year, note);
			allNotes.add(ein);			
		}

		// The grouping below starts a new item each time a note's item differs from the one
		// before, so only notes that sit next to each other after this sort share a group.
		Collections.sort(allNotes);
		
		// For example, notes sorted as A, A, B become two entries: A holding two notes and B
		// holding one.
		ArrayList<ElementItem> elementItemNotes= new ArrayList<ElementItem>(1000);
		ElementItem currentItem= null;
		
		for (ElementItemNote ein: allNotes)
		{
			// The group object is the ElementItem built for the first note of its run. Later notes
			// in the run keep references to their own temporary items until getElementItems
			// re-points them.
			if ((currentItem == null) || (currentItem.equals(ein.getElementItem()) == false))
			{
				currentItem= ein.getElementItem();
				elementItemNotes.add(currentItem);

			}
			
			currentItem.getNotes().add(ein);
		}
		
		// Sorted so getElementItems can find each item's group with binary search.
		Collections.sort(elementItemNotes);
		
		return elementItemNotes;		
	}
	
	/**
	 * Loads the notes of one item, sorted; each note refers to the passed elementItem, and the
	 * item code in field 1 is not read.
	 */
	public static ArrayList<ElementItemNote> getElementItemNotes(Application app, DBConnection connection,
		ElementItem elementItem) throws Exception
	{
		ArrayList<ElementItemNote> allNotes = new ArrayList<ElementItemNote>();
		// Takes the element id and the item code, in that order.
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_GET_NOTES");
		stmt.getExObject().setCacheSize(0);
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());
		DBResults results = stmt.execute();
		
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			Version version= new Version(row.getField(2).getSData());
			Year year= new Year(row.getField(3).getSData());
			String note= row.getField(4).getSData();
			ElementItemNote ein= new ElementItemNote(elementItem, version, year, note);
			allNotes.add(ein);			
		}

		// The notes are only sorted here; they are not set on elementItem.
		Collections.sort(allNotes);
		return allNotes;
	} 
	
	
	/**
	 * Fills one item's tree links, item links, version dependencies and user and role security,
	 * and returns the same item. If the item's relationship-loaded flag is already set, it returns
	 * the item at once and skips every query.
	 */
	public static ElementItem getElementItemRelationshipInfo(Application app, DBConnection connection,
		ElementItem elementItem, User user) throws Exception
	{
		Element element = elementItem.getElement();
		// Per-element setup, run once: loads each related tree with its nodes, and reloads the
		// items of each related element other than this one. These give the instances the links
		// are swapped to below.
		if(element.isRelationshipInfoLoaded() == false)
		{
			Iterator<Tree> it = element.getTreeRelationships().iterator();
			while(it.hasNext())
			{
				Tree t = it.next();
				app.getCoreDataSource().getTree(app, connection, user, t, true);
				app.getCoreDataSource().getTreeNodes(app, connection, user, t, true, null, false, false, true,-1);
			}
			
			Iterator<Element> it2 = element.getElementRelationships().iterator();
			while(it2.hasNext())
			{
				Element e = it2.next();
				// Skipping the element itself stops getElementItems from clearing and reloading
				// the item list that elementItem may belong to.
				if(e.equals(element) == true)
				{
					continue;
				}
				e.getElementItems().removeAllElements();
				// Security is applied with no context (-1), so archived items of the related
				// element end up non-viewable. Links to those items are not swapped below and keep
				// their placeholders.
				getElementItems(app, connection, e, user, false, false, -1);
			}
			// Set on the element, so a later call for another item of this element, or the
			// overload for a whole list, skips the setup above.
			element.setRelationshipInfoLoaded(true);
		}
		
		if(elementItem.isRelationshipInfoLoaded() == true)			
		{
			return elementItem;
		}
		
		// Each row gives a tree id in field 2 and a node id in field 3, which become a placeholder
		// TreeNode.
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_TREE_GET");
		stmt.addParameter(element.getElementId());
		stmt.addParameter(elementItem.getElementItem());
		DBResults results = stmt.execute();			
		elementItem.getElementTreeRelationships().removeAllElements();
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			Tree tree = new Tree(row.getField(2).getSData());
			TreeNode tn = new TreeNode(tree,row.getField(3).getIData());
			elementItem.getElementTreeRelationships().addElement(tn);
		}

		// Each row gives a related element id in field 2 and an item code in field 3, which become
		// a placeholder ElementItem.
		stmt = connection.createStatement(0,"ELEMENT_ELEMENT_ITEM_GET");
		stmt.addParameter(element.getElementId());
		stmt.addParameter(elementItem.getElementItem());
		results = stmt.execute();			
		elementItem.getElementItemRelationships().removeAllElements();
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			Element relement = new Element(row.getField(2).getSData());
			ElementItem relementItem = new ElementItem(relement,row.getField(3).getSData());
			elementItem.getElementItemRelationships().addElement(relementItem);
		}		
		
		// Iterates over a copy because the loop removes and adds entries in the live collection.
		Iterator<TreeNode> tnit = new ArrayList<TreeNode>(elementItem.
			getElementTreeRelationships()).iterator();
		while(tnit.hasNext() == true)
		{
			TreeNode treeNode = tnit.next();
			Tree tree = treeNode.getTree();
  			// Lookups use indexOf, so a placeholder matches a loaded tree, and then a loaded node,
  			// by equals.
  			int i = elementItem.getElement().getTreeRelationships().indexOf(tree);
			if(i < 0)
			{
				continue;
			}
			tree = elementItem.getElement().getTreeRelationships().elementAt(i);
			i = tree.getNodes().indexOf(treeNode);
			if(i < 0)
			{
				continue;
			}
			TreeNode ntreeNode =  tree.getNodes().get(i);

			// Remove-then-add puts the swapped node at the end, so the order of this list can
			// differ from the order of the query rows.
			elementItem.getElementTreeRelationships().remove(treeNode);
			elementItem.getElementTreeRelationships().add(ntreeNode);
		}
		
		// Works like the tree loop: each placeholder item is swapped for the instance held in the
		// related element's loaded item list, and links with no match keep their placeholder.
		Iterator<ElementItem> eit = new ArrayList<ElementItem>(elementItem.getElementItemRelationships()).iterator();
		while(eit.hasNext() == true)
		{
			ElementItem relementItem = eit.next();
			Element relement = relementItem.getElement();
			int i = elementItem.getElement().getElementRelationships().indexOf(relement);
			if(i < 0)
			{
				continue;
			}
			relement = elementItem.getElement().getElementRelationships().elementAt(i);
			i = relement.getElementItems().indexOf(relementItem);
			if(i < 0)
			{
				continue;
			}
			ElementItem nelementItem = relement.getElementItems().elementAt(i);
			elementItem.getElementItemRelationships().remove(relementItem);
			elementItem.getElementItemRelationships().add(nelementItem);
		}
		
	   // Each row gives three strings in fields 0 to 2, read as version, and then as the other two
	   // parts of a dependency on this item.
	   stmt = connection.createStatement(0,"ELEMENT_ITEM_VCY_USED");
	   stmt.addParameter(element.getElementId());
	   stmt.addParameter(elementItem.getElementItem());	
	   results =stmt.execute();
	   elementItem.getDependencies().removeAllElements();
	   while(results.getResultSet(0).hasMoreRows())			
	   {
		   String[] vcy= new String[3];
		   DBRow row = results.getResultSet(0).getNextRow();				
		   vcy[0]= row.getField(0).getSData();
		   vcy[1]= row.getField(1).getSData();			   
		   vcy[2]= row.getField(2).getSData();	
		   // Every usage row becomes one Dependency of type 1 with the label "Version" and its
		   // three values.
		   Dependency dp= new Dependency(1, "Version", vcy, true);
		   elementItem.getDependencies().addElement(dp);
	   }
	   
	   // The user and role security lists are cleared and refilled with the rows for all users and
	   // all roles, not just the current user.
	   Vector<ObjectSecurity> os = app.getCoreDataSource().getElementItemSecurityForAllUsers(app, connection,
		   elementItem);
	   elementItem.getUserSecurity().removeAllElements();
	   elementItem.getUserSecurity().addAll(os);
	   os = app.getCoreDataSource().getElementItemSecurityForAllRoles(app, connection, elementItem);
	   elementItem.getRoleSecurity().removeAllElements();
	   elementItem.getRoleSecurity().addAll(os);
	   
	   // Marks the item so the next call returns at once; nothing in this method clears the flag.
	   elementItem.setRelationshipInfoLoaded(true);	   

	   return elementItem;
	}
	
	/**
	 * Bulk form of the method above for a list of items of element. It fetches every tree link and
	 * item link of the element with one query each, rather than querying once per item. It does
	 * not load dependencies or security.
	 */
	public static void getElementItemRelationshipInfo(Application app, DBConnection connection, Element element,
		Vector<ElementItem> elementItems, User user) throws Exception
	{    	
		// Shares the once-per-element guard with the single-item form, so the related elements'
		// item lists are whichever set the first caller loaded.
		if(element.isRelationshipInfoLoaded() == false)
		{
			Iterator<Tree> it = element.getTreeRelationships().iterator();
			while(it.hasNext())
			{
				Tree t = it.next();
				app.getCoreDataSource().getTree(app, connection, user, t, true);
				app.getCoreDataSource().getTreeNodes(app, connection, user, t, true, null, false, false, true,-1);
			}
			
			Iterator<Element> it2 = element.getElementRelationships().iterator();
			while(it2.hasNext())
			{
				Element e = it2.next();
				if(e.equals(element) == true)
				{
					continue;
				}
				e.getElementItems().removeAllElements();
				// Security is disregarded here, and the non-viewable (archived) items are then
				// appended, so links to archived items can also be swapped for loaded instances.
				getElementItems(app, connection, e, user, false, true, -1);
				e.getElementItems().addAll(e.getNonViewableElementItems());
				Utilities.cleanElementItems(e.getElementItems());
			}
			element.setRelationshipInfoLoaded(true);
		}
		
		// A copy sorted with NaturalSort; every binary search on it below must pass the same
		// comparator.
		List<ElementItem> sortedItems = new ArrayList<ElementItem>(elementItems);
		ElementItem.NaturalSort natSort = new ElementItem.NaturalSort();
		Collections.sort(sortedItems, natSort);
		
		// Points each item at element and clears its links, so rows can be added fresh and repeat
		// calls do not duplicate them.
		for (ElementItem elementItem : sortedItems)
		{
			elementItem.setElement(element);
			elementItem.getElementTreeRelationships().removeAllElements();
			elementItem.getElementItemRelationships().removeAllElements();
		}
		
		ObjectSharer s = new ObjectSharer();
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_TREE_GET_BY_ELEMENT");
		stmt.addParameter(element.getElementId());
		DBResults results = stmt.execute();
		int i;
		// Rows cover every item of the element, and field 1 gives the owning item code.
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			ElementItem elementItem = new ElementItem(element, row.getField(1).getSData());
			
			i= Collections.binarySearch(sortedItems, elementItem, natSort);
			// If the code is not in the passed list, the link is added to a temporary item and
			// discarded.
			if (i >= 0)
			{
				elementItem= sortedItems.get(i);
			}
				
			Tree tree = new Tree(row.getField(2).getSData());
			TreeNode tn = new TreeNode(tree,row.getField(3).getIData());
			// The node built from the row is passed to the ObjectSharer s, and the object it
			// returns is stored instead.
			tn = (TreeNode)s.getSharedObject(tn);
			elementItem.getElementTreeRelationships().addElement(tn);
		}

		stmt = connection.createStatement(0,"ELEMENT_ELEMENT_ITEM_GET_BY_ELEMENT");
		stmt.addParameter(element.getElementId());
		results = stmt.execute();			
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			ElementItem elementItem = new ElementItem(element,row.getField(1).getSData());
			
			i= Collections.binarySearch(sortedItems, elementItem, natSort);
			if (i >= 0)
			{
				elementItem= sortedItems.get(i);
			}
			
			Element relement = new Element(row.getField(2).getSData());
			ElementItem relementItem = new ElementItem(relement,row.getField(3).getSData());
			// The related item is passed through the same ObjectSharer as the tree nodes.
			relementItem = (ElementItem)s.getSharedObject(relementItem);
			elementItem.getElementItemRelationships().addElement(relementItem);
		}		

		// Replace the placeholder relationships with the loaded tree nodes and element items
		for (ElementItem elementItem : sortedItems)
		{		
		
			Iterator<TreeNode> tnit = new ArrayList<TreeNode>(elementItem.
				getElementTreeRelationships()).iterator();
			while(tnit.hasNext() == true)
			{
				TreeNode treeNode = tnit.next();
				Tree tree = treeNode.getTree();
	  			i = elementItem.getElement().getTreeRelationships().indexOf(tree);
				if(i < 0)
				{
					continue;
				}
				tree = elementItem.getElement().getTreeRelationships().elementAt(i);
				i = tree.getNodes().indexOf(treeNode);
				if(i < 0)
				{
					continue;
				}
				TreeNode ntreeNode =  tree.getNodes().get(i);
	
				elementItem.getElementTreeRelationships().remove(treeNode);
				elementItem.getElementTreeRelationships().add(ntreeNode);
			}
	  			
			Iterator<ElementItem> eit = new ArrayList<ElementItem>(elementItem.getElementItemRelationships()).iterator();
			while(eit.hasNext() == true)
			{
				ElementItem relementItem = eit.next();
				Element relement = relementItem.getElement();
				int i2 = elementItem.getElement().getElementRelationships().indexOf(relement);
				if(i2 < 0)
				{
					continue;
				}
				
				relement = elementItem.getElement().getElementRelationships().elementAt(i2);
				
				// Links from the element to itself resolve to the caller's own instances in
				// sortedItems, found with the natural-sort search. Links to other elements use
				// indexOf on that element's loaded items.
				if (relement.equals(element))
				{
					i2= Collections.binarySearch(sortedItems, relementItem, natSort);
				}
				else
				{
					i2= relement.getElementItems().indexOf(relementItem);
				}
				
				// An unmatched link is reported through the dispatch message and keeps its
				// placeholder.
				if(i2 < 0)
				{
					app.appendDispatchMessage("ei not found " + relement + " " + relementItem );
					continue;
				}
				
				ElementItem nelementItem = (relement.equals(element)) ? sortedItems.get(i2) :
					relement.getElementItems().elementAt(i2);
				
				elementItem.getElementItemRelationships().remove(relementItem);
				elementItem.getElementItemRelationships().add(nelementItem);
			}
			// The flag is left false, so a later single-item call for this item still runs its own
			// queries, including dependencies and security.
			elementItem.setRelationshipInfoLoaded(false);
	    }
		return;
	} 	

	/**
	 * Returns true when the lookup's first row holds the same item code. Null results or results
	 * with no result set return false, and only the first row is checked.
	 */
	public static boolean isElementItemExisting(Application app, DBConnection connection, ElementItem elementItem)
		throws Exception
	{
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_EXISTS");
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());
		DBResults results = stmt.execute();
		if((results == null) || (results.getNoResultSets() <= 0))
		{
			return false;
		}

		if(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			// The stored code is right-trimmed before the compare, so trailing blanks in field 1
			// do not stop a match.
			if (CommonUtilities.rtrim(row.getField(1).getSData()).equals(elementItem.getElementItem()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes one item by element id and item code, after releasing the view caches and taking a
	 * DELETE snapshot.
	 */
	public static void deleteElementItem(Application app, DBConnection connection, ElementItem elementItem,
		User user) throws Exception
	{
		app.getSessionManager().releaseCachedItem("elementsforviews");
		app.getSessionManager().releaseCachedItem("treesforviews");			
		// Runs before the delete statement, so the snapshot is taken while the row still exists.
		snapshotElementItem(app, connection, elementItem, user, "DELETE");
		
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_DELETE");
	
		stmt.addParameter(elementItem.getElement().getElementId());	

		stmt.addParameter(elementItem.getElementItem());
		stmt.execute();
 		return;
	}
	
	/**
	 * Writes a change-log row with the user name and the given type label, only when the item's
	 * element tracks item changes; otherwise it does nothing.
	 */
	private static void snapshotElementItem(Application app, DBConnection connection, ElementItem elementItem,
		User user, String type) throws Exception
	{
		/*
		 * Track changes (log element item)
		 */
		if(elementItem.getElement().isTrackItemChanges())
		{
			DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_SNAPSHOT");
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem()); 	 
			stmt.addParameter(user.getUserName());
			stmt.addParameter(type);
	 		stmt.execute();
		}
	}

	/**
	 * Saves one item: it updates the row or inserts it, then, guarded by each changed flag,
	 * rewrites notes, item links, tree placement and security. isSecAdmin decides whether a new
	 * item gets the caller's own security and whether the security lists are written at all.
	 */
	public static void updateElementItem(Application app, DBConnection connection, ElementItem elementItem,
		User user, boolean isSecAdmin) throws Exception
	{
		// Only the element view cache is released here; the tree view cache is released further
		// down, and only when tree relationships changed.
		app.getSessionManager().releaseCachedItem("elementsforviews");
		// The snapshot runs before the existence check, so an item that is about to be inserted is
		// also snapshotted.
		snapshotElementItem(app, connection, elementItem, user, "UPDATE");
		// Chooses update or insert from what is stored now, so the same call both creates and
		// edits items.
		boolean exists = isElementItemExisting(app, connection, elementItem);
		if(exists)
		{
			DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_UPDATE");
			stmt.addParameter(elementItem.getElementItemDescription());
			stmt.addParameter(elementItem.getNatAccountType());
			stmt.addParameter(elementItem.getDisplayOrder());
			stmt.addParameter(elementItem.isDisabled());
			stmt.addParameter(user.getUserName());
			stmt.addParameter(new  Date());
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem());
			stmt.execute();
		}
		else
		{
			// Insert takes element id and item code, the item's fields, the user name and the
			// current date, then element id and item code again.
			DBStatement stmt = connection.createStatement(
			0,"ELEMENT_ITEM_INSERT");
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem());
				
			stmt.addParameter(elementItem.getElementItemDescription());
			stmt.addParameter(elementItem.getNatAccountType());
			stmt.addParameter(elementItem.getDisplayOrder());
			stmt.addParameter(elementItem.isDisabled());
			stmt.addParameter(user.getUserName());
			stmt.addParameter(new  Date());
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem());
			stmt.execute();
			
			/*
			 * Adjust user security when new item is added
			 */			
			if ((exists == false) && (isSecAdmin == false))
			{
				// For a non-admin creating an item, the item's own security-access object is
				// passed as both lists to updateUserOrRoleElementItems.
				Vector<ObjectSecurity> uos= new Vector<ObjectSecurity>();
				uos.add(elementItem.getSecurityAccess());
				app.getCoreDataSource().updateUserOrRoleElementItems(app,connection,uos,uos,true);
			}
		}

		// A default item has its code written as the element's default item.
		if(elementItem.isDefaultItem())
		{
			DBStatement stmt2 = connection.createStatement(0,"ELEMENT_UPDATE_DEF_ITEM");
			stmt2.addParameter(elementItem.getElementItem());
			stmt2.addParameter(elementItem.getElement().getElementId());
			stmt2.execute();		
		}
		
		/*
		 * Adjust element item notes
		 */
		if(elementItem.isNotesChanged())
		{
			// Notes are rewritten in full: all stored notes of the item are deleted, then each
			// note in the item's list is inserted again.
			DBStatement stmt = connection.createStatement(
				0,"ELEMENT_ITEM_NOTES_DELETE");
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem());
			stmt.execute();
			Iterator<ElementItemNote> it = elementItem.getNotes().iterator();
			while(it.hasNext() == true)
			{
				ElementItemNote note = it.next();				
				// Null or blank notes are skipped, so clearing a note's text removes it from the
				// database.
				if(note.getNote() == null || (note.getNote().trim().length() == 0)) {
					continue;
				}
				stmt = connection.createStatement(0,
				"ELEMENT_ITEM_NOTES_INSERT");
				stmt.addParameter(elementItem.getElement().getElementId());
				stmt.addParameter(elementItem.getElementItem());
				stmt.addParameter(note.getVersion().getVersionId());
				stmt.addParameter(note.getYear().getYear());
				stmt.addParameter(note.getNote(), -1);
				stmt.addParameter(user.getUserName());
				stmt.addParameter(new  Date());
				stmt.execute();
			}
		}   
		
		// Item links are rewritten the same way: delete all, then insert one row per entry in
		// getElementItemRelationships.
		if(elementItem.isElementRelationshipsChanged())
		{
			DBStatement stmt = connection.createStatement(0,
			"ELEMENT_ITEM_ELREL_DELETE");
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem());
			stmt.execute();
			Iterator<ElementItem> it = elementItem.getElementItemRelationships().iterator();
			while(it.hasNext() == true)
			{
				ElementItem rel = it.next();
				stmt = connection.createStatement(0,
				"ELEMENT_ITEM_ELREL_INSERT");
				stmt.addParameter(elementItem.getElement().getElementId());
				stmt.addParameter(elementItem.getElementItem());
				stmt.addParameter(rel.getElement().getElementId());
				stmt.addParameter(rel.getElementItem());
				stmt.execute();
			}
		}	
		// No delete step here; each tree link adds or updates a node for this item under the
		// linked node, one level deeper.
		if(elementItem.isTreeRelationshipsChanged())
		{
			app.getSessionManager().releaseCachedItem("treesforviews");
			Iterator<TreeNode> it = elementItem.getElementTreeRelationships().iterator();
			while(it.hasNext() == true)
			{
				TreeNode rel = it.next();
				// For example, a link to a node at level 2 gives a new node at level 3 whose
				// parent unique id is that node's id.
				TreeNode node = new TreeNode(rel.getTree(),elementItem);
				node.setParentUniqueId(rel.getNodeUniqueId());
				node.setLevelNo(rel.getLevelNo() + 1);
				app.getCoreDataSource().updateTreeNode(app, connection, node, user);
			}
		}     	
		// Security rows are written only when they changed and the caller is a security admin; in
		// any other case they are left alone.
		if(elementItem.isSecurityChanged() && (isSecAdmin == true))
		{
			DBStatement stmt = connection.createStatement(
				0,"SECURITY_ROLE_ELITEM_DELETE");
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem());
			stmt.execute();
			
			// Role rows are only written when the role list is not null; the user list below has
			// no such check.
			if(elementItem.getRoleSecurity()!= null)
			{
				Iterator<ObjectSecurity> roles = elementItem.getRoleSecurity().iterator();
				while(roles.hasNext() == true)
				{
					ObjectSecurity os = roles.next();
	
					stmt = connection.createStatement(0,
					"SECURITY_ROLE_ELITEM_INSERT");
					stmt.addParameter(os.getUserOrRoleId().getId());
					stmt.addParameter(elementItem.getElement().getElementId()); 		
					stmt.addParameter(elementItem.getElementItem());
					
					// Adds five levels, for contexts 3 to 7: i = 0 gives context 3, and i = 4
					// gives context 7.
					for(int i = 0 ; i <= 4 ; i++)
					{
						stmt.addParameter(os.getContextSecLevel(i + 3));
					}
		 			stmt.execute();
				}
			}
		 			
			// User rows repeat the role steps: delete all for the item, then insert one row per
			// entry, each with levels for contexts 3 to 7.
			stmt = connection.createStatement(0,"SECURITY_USER_ELITEM_DELETE");
			stmt.addParameter(elementItem.getElement().getElementId());
			stmt.addParameter(elementItem.getElementItem());
			stmt.execute();
			Iterator<ObjectSecurity> users = elementItem.getUserSecurity().iterator();
			while(users.hasNext())
			{
				ObjectSecurity os = users.next();
				stmt = connection.createStatement(0,"SECURITY_USER_ELITEM_INSERT");
				stmt.addParameter(os.getUserOrRoleId().getId());
				stmt.addParameter(elementItem.getElement().getElementId());
				stmt.addParameter(elementItem.getElementItem());
				for(int i = 0 ; i <= 4 ; i++)
				{
					stmt.addParameter(os.getContextSecLevel(i + 3));
				}
	 			stmt.execute();
			}
		}		
 		return;
	}

	/**
	 * Returns the items of baseElement that are linked to relatedElementItem, built from the same
	 * five fields as the main item query.
	 */
	public static Vector<ElementItem> getRelatedElementItems(Application app, DBConnection connection,
		Element baseElement, ElementItem relatedElementItem, User user) throws Exception
	{
		Vector<ElementItem> allItems = new Vector<ElementItem>();
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEMS_GET_REL_ITEMS");
		stmt.addParameter(baseElement.getElementId());
		stmt.addParameter(relatedElementItem.getElement().getElementId());
		stmt.addParameter(relatedElementItem.getElementItem());
		DBResults results = stmt.execute();
		
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			ElementItem ei = new ElementItem(baseElement,row.getField(1).getSData());
			ei.setElementItemDescription(row.getField(2).getSData());
			ei.setNatAccountType(row.getField(3).getSData());
			ei.setDisplayOrder(row.getField(4).getIData());
			ei.setDisabled(row.getField(5).getBoolData());
			allItems.addElement(ei);
		}
		// Sorted in ElementItem natural order before returning.
		Collections.sort(allItems);
		return allItems;
	}
	
	/**
	 * Maps each item of baseElement to its linked item in relatedElement. The base code is read
	 * from field 1, and the related code, description, nat account type and display order from
	 * fields 5 to 8.
	 */
	public static TreeMap<ElementItem, ElementItem> getRelatedElementItemsList(Application app,
		DBConnection connection, Element baseElement, Element relatedElement, User user) throws Exception
	{
		// Keys follow ElementItem natural order in the TreeMap.
		TreeMap<ElementItem, ElementItem> allItems = new TreeMap<ElementItem, ElementItem>();
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEMS_GET_REL_LIST");
		stmt.addParameter(baseElement.getElementId());
		stmt.addParameter(relatedElement.getElementId());
		DBResults results = stmt.execute();
		
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			ElementItem baseItem = new ElementItem(baseElement, row.getField(1).getSData());
			ElementItem relatedItem = new ElementItem(relatedElement, row.getField(5).getSData());
			relatedItem.setElementItemDescription(row.getField(6).getSData());
			relatedItem.setNatAccountType(row.getField(7).getSData());
			relatedItem.setDisplayOrder(row.getField(8).getIData());

			// put replaces the value for an equal key, so a base item with several linked rows
			// keeps only the last one read.
			allItems.put(baseItem, relatedItem);
		}
		return allItems;
	}
	
	/**
	 * Deletes the single note for the item, version and year held in note.
	 */
	public static void deleteElementItemNote(Application app, DBConnection connection,
		ElementItemNote note) throws Exception
	{
		ElementItem elementItem = note.getElementItem();
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_NOTE_DELETE");
		stmt.addParameter(elementItem.getElement().getElementId());				
		stmt.addParameter(elementItem.getElementItem());
		stmt.addParameter(note.getVersion().getVersionId());	
		stmt.addParameter(note.getYear().getYear());		
		stmt.execute();
	}		
	
	/**
	 * Replaces one note: it snapshots with type "UPDATE NOTE", deletes the stored note for that
	 * version and year, then inserts the new text.
	 */
	public static void updateElementItemNote(Application app, DBConnection connection,
		ElementItemNote note,	User user)	throws Exception
	{
		ElementItem elementItem = note.getElementItem();				
		snapshotElementItem(app, connection, elementItem, user, "UPDATE NOTE");
		deleteElementItemNote(app, connection,note);
		// A null or blank note ends the call after the delete, so saving empty text removes the
		// note.
		if(note.getNote() == null || (note.getNote().trim().length() == 0)) {
			return;
		}
		DBStatement stmt2 = connection.createStatement(0,
			"ELEMENT_ITEM_NOTES_INSERT");
		stmt2.addParameter(elementItem.getElement().getElementId());
		stmt2.addParameter(elementItem.getElementItem());
		stmt2.addParameter(note.getVersion().getVersionId());
		stmt2.addParameter(note.getYear().getYear());
		stmt2.addParameter(note.getNote(), -1);
		stmt2.addParameter(user.getUserName());
		stmt2.addParameter(new  Date());
		stmt2.execute();	
	}
		
	/**
	 * Returns the archived items of element as bare items holding only the code from field 1.
	 */
	public static List<ElementItem> getArchivedElementItems(Application app, DBConnection connection,
		Element element) throws Exception 
	{
		List<ElementItem> elementItems= new ArrayList<ElementItem>(200);
		DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEMS_ARCHIVED_GET");
		stmt.addParameter(element.getElementId());
		DBResults results = stmt.execute();
		
		while(results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			elementItems.add(new ElementItem(element,row.getField(1).getSData()));
		}
		// Sorted so getElementItems can mark archived items with binary search.
		Collections.sort(elementItems);
		return elementItems;
	}
	
	/**
	 * Returns true if the archive query yields any row for the item.
	 */
	public static boolean isElementItemArchived(Application app, DBConnection connection,
		ElementItem elementItem) throws Exception
	{
		DBStatement stmt = connection.createStatement(
			0,"ELEMENT_ITEM_IS_ARCHIVED");
		stmt.addParameter(elementItem.getElement().getElementId());
		stmt.addParameter(elementItem.getElementItem());
		DBResults results =	stmt.execute();
		if(results.getResultSet(0).hasMoreRows())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Sets each item's archive row to match its archived flag, so calling it twice with the same
	 * list leaves the same rows.
	 */
	public static void updateArchiving(Application app, DBConnection connection, List<ElementItem> elementItems)
		throws Exception
	{
		for (ElementItem ei: elementItems)
		{
			// The row is always deleted first, so an item that is not archived is left with no
			// archive row.
			DBStatement stmt = connection.createStatement(0,"ELEMENT_ITEM_ARCHIVED_DELETE");
			stmt.addParameter(ei.getElement().getElementId());
			stmt.addParameter(ei.getItem());
			stmt.execute();
			// Only archived items get a row inserted again.
			if (ei.isArchived() == false)
			{
				continue;
			}
			stmt = connection.createStatement(0,"ELEMENT_ITEM_ARCHIVED_INSERT");
			stmt.addParameter(ei.getElement().getElementId());
			stmt.addParameter(ei.getItem());
			stmt.execute();
		}	
	}
}
