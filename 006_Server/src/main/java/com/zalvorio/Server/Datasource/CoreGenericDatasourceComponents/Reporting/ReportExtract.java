/*
 * Builds the data for a report extract run on the server and stores or reloads the finished
 * result. The flow is: wrappers report progress to the process monitor, the report definition is
 * reloaded while its run-time choices are kept, and the explode methods load the trees, related
 * elements, elements and rate tables the definition names. getPageElementItems then turns the page
 * selection into pages of resolved element items and attaches security. getPageData fetches cell
 * data per page and version/class/year, getKeyLevelMap and applyLevelLimits map and filter the
 * cell keys, and reorganizeViewData rebuilds cells through a view. Most methods change the objects
 * passed in rather than returning new ones, so the exploded collections handed from one step to
 * the next are the same objects the definition holds.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.General.TreeNodeElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataBuilder;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.File.ReportObjectInputStream;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Static helpers only; the constructor keeps no state, and every method takes the application,
 * connection and session it needs as arguments.
 */
public class ReportExtract
{

	public ReportExtract()
	{
	}

	/**
	 * Creates a monitor record for a new extract, with "Extract started..." as its first message.
	 */
	public static ProcessRecord createProcessRecord(Application app,
			Session session, Report report, Translator trans) throws Exception
	{
		return ProcessMonitorUtilities.createProcessRecord(app, session, report, trans, "Extract started...");
	}

	/**
	 * Resets an existing monitor record with the same start message that createProcessRecord uses.
	 */
	public static void initializeProcessRecord(Application app,
			ProcessRecord pr, Translator trans) throws Exception
	{
		ProcessMonitorUtilities.initializeProcessRecord(app, pr, trans, "Extract started...");
	}

	/**
	 * Passes the result of the process monitor's cancel check through unchanged, so callers can
	 * stop the extract between steps.
	 */
	public static boolean checkForCancel(Application app, Session session,
			ProcessRecord pr, Translator trans) throws Exception
	{
		return ProcessMonitorUtilities.checkForCancel(app, session, pr, trans);
	}

	/**
	 * changeDate is passed through to the monitor, which decides whether the record's date moves
	 * with this message.
	 */
	public static void updateProcessRecord(Application app, ProcessRecord pr,
			String message, boolean changeDate) throws Exception
	{
		ProcessMonitorUtilities.updateProcessRecord(app, pr, message, changeDate);
	}

	/**
	 * Marks the record complete with a message saying the data is now being sent to the client.
	 */
	public static void completeProcessRecord(Application app, Session session,
			ProcessRecord pr, Translator trans) throws Exception
	{
		ProcessMonitorUtilities.completeProcessRecord(app, session, pr, trans,
				"Successful - transmitting data to client");
	}

	/**
	 * Reloads the report definition from the datasource while keeping the caller's run-time page
	 * selection. The tree node, element item and related item selections, version, year, class and
	 * view columns, auto flags, target user and overwrite flag are read first. They are then
	 * written onto the page selection taken from the reloaded definition, which is returned.
	 */
	public static ReportPageSelection getReportDefinition(Application app,
			DBConnection con, Session session, Report report) throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		ReportPageSelection ppsel = report.getReportDefinition().getReportPage().getReportPageSelection();
		// The selection lists are copied into new vectors before the reload, so the lists set back
		// afterwards do not depend on the old selection object.
		Vector<TreeNode> rtnodes = new Vector<TreeNode>(ppsel.getRunTimeTreeNodeSelections());
		Vector<ElementItem> rteis = new Vector<ElementItem>(ppsel.getRunTimeElementItemSelections());
		Vector<ElementItem> rrteis = new Vector<ElementItem>(ppsel.getRunTimeRelatedElementItemSelections());
		Version rtv = ppsel.getRunTimeVersion();
		Year rty = ppsel.getRunTimeYear();
		ClassColumn rtcc = ppsel.getRunTimeClassColumn();
		ViewColumn rtvc = ppsel.getRunTimeViewColumn();
		boolean ap = ppsel.isAutoPrint();
		boolean ad = ppsel.isAutoDistribute();
		boolean as = ppsel.isAutoStore();
		User user = ppsel.getTargetUser();
		boolean ow = ppsel.isOverwritePrevStoredData();
		ds.getReportDefinition(app, con, session, report);
		// The page selection is fetched again after the reload because the values must go onto the
		// selection the report now holds, not the one read at the start.
		ppsel = report.getReportDefinition().getReportPage().getReportPageSelection();
		ppsel.setRunTimeTreeNodeSelections(rtnodes);
		ppsel.setRunTimeElementItemSelections(rteis);
		ppsel.setRunTimeRelatedElementItemSelections(rrteis);
		ppsel.setRunTimeVersion(rtv);
		ppsel.setRunTimeYear(rty);
		ppsel.setRunTimeClassColumn(rtcc);
		ppsel.setRunTimeViewColumn(rtvc);
		ppsel.setAutoPrint(ap);
		ppsel.setAutoStore(as);
		ppsel.setAutoDistribute(ad);
		ppsel.setTargetUser(user);
		ppsel.setOverwritePrevStoredData(ow);
		return ppsel;
	}

	/**
	 * Builds one ReportPageData per selected item or node and records on each page the element
	 * items it resolves to. The trees, relelements and elements sets are the exploded collections
	 * from the explode methods. When a selected object is found in them, the loaded copy with its
	 * items and nodes is used in place of the bare selection. After the switch, security is
	 * attached to every resolved item, except for selection type 3, which returns early.
	 */
	public static ArrayList<ReportPageData> getPageElementItems(Application app, DBConnection con, Session session,
			ReportPageSelection psel, TreeMapSet<Pair<Tree,Element>> trees, TreeMapSet<Pair<Element,Element>> relelements,
			TreeMapSet<Element> elements)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		User user = session.getUser();
		ArrayList<ReportPageData> pages = new ArrayList<ReportPageData> ();
		// selEle is only read by the fetch-all security path; cases 0 to 2 set it to the element
		// whose items are resolved.
		Element selEle = Element.placeHolderElement;
		int noResolvedElementItems = 0;

		switch (psel.getSelectionType())
		{
			case 0:
			{
				Element ele = psel.getElement();
				selEle = ele;
				// elements is filled only for selection type 0 by explodeElements, so this swaps
				// in the element with its items loaded when it is present.
				if(elements.contains(ele))
				{
					ele = elements.get(ele);
				}
				// Sorting in place puts the pages, and the caller's run-time list, in the items'
				// natural order.
				Collections.sort(psel.getRunTimeElementItemSelections());
				for (ElementItem ei : psel.getRunTimeElementItemSelections())
				{
					// indexOf relies on equals, so a selected item that is not in the loaded
					// element stays as the selection's own object.
					int i = ele.getElementItems().indexOf(ei);
					if(i>=0)
					{
						ei = ele.getElementItems().get(i);
					}
					// The page keeps a stripped clone for display, while the full item goes into
					// the resolved list and later receives security.
					ReportPageData page = new ReportPageData(psel,ei.cloneStripped());
					pages.add(page);
					if (psel.getReportPage().getReportPageLayout().isDisplayNotes())
					{
						page.setItemNotes(ds.getElementItemNotes(app, con, ei));
					}
					page.addResolvedElementItem(ei);
					noResolvedElementItems++;
				}
				break;
			}
			case 1:
			{
				Element rele = psel.getRelatedElement();
				Element bele = psel.getBaseElement();
				selEle = bele;
				Pair<Element,Element> epair = new Pair<Element, Element>(rele, bele);
				if(relelements.contains(epair))
				{
					// The key pair is (related, base), and the stored pair's first entry is the
					// related element loaded by explodeRelatedElements.
					rele = relelements.get(epair).getFirstEntry();
				}
				Collections.sort(psel.getRunTimeRelatedElementItemSelections());
				for (ElementItem rei : psel.getRunTimeRelatedElementItemSelections())
				{
					int i = rele.getElementItems().indexOf(rei);
					if(i>=0)
					{
						rei = rele.getElementItems().get(i);
					}
					// Unlike case 0, the page holds the related item itself, and only the notes
					// lookup is given a stripped clone.
					ReportPageData page = new ReportPageData(psel,rei);
					pages.add(page);
					if (psel.getReportPage().getReportPageLayout().isDisplayNotes())
					{
						page.setItemNotes(ds.getElementItemNotes(app, con, rei.cloneStripped()));
					}
					// Each selected related item resolves to the base element items linked to it,
					// fetched for this user one page at a time.
					Vector<ElementItem> beis = ds.getRelatedElementItems(app, con, psel.getBaseElement(),rei,user);
					for(ElementItem bei : beis)
					{
						page.addResolvedElementItem(bei);
						noResolvedElementItems++;
					}
				}
				break;
			}
			case 2:
			{
				Tree tree = psel.getTree();
				Element ele = psel.getTreeElement();
				selEle = ele;
				Pair<Tree,Element> tpair = new Pair<Tree, Element>(tree, ele);
				if(trees.contains(tpair))
				{
					tree = trees.get(tpair).getFirstEntry();
				}
				// The run-time node list is handed to TreeUtilities together with the tree root
				// before the loop, so page order follows whatever order that call leaves in the
				// list.
				TreeUtilities.setNodesInTreeDisplaySeq(tree.getRoot(), psel.getRunTimeTreeNodeSelections());
				for (TreeNode node : psel.getRunTimeTreeNodeSelections())
				{
					int i = tree.getNodes().indexOf(node);
					if(i>=0)
					{
						node = tree.getNodes().get(i);
					}
					ReportPageData page = new ReportPageData(psel,node.cloneStripped());
					pages.add(page);
					// A node that is an element item resolves to that single item; any other node
					// resolves to the tree element's items that the datasource returns for it.
					if (node.isElementItem())
					{
						page.setItemNotes(ds.getElementItemNotes(app, con, node.getElementItem()));
						page.addResolvedElementItem(node.getElementItem());
					}
					else
					{
						page.setNodeNotes(ds.getTreeNodeNotes(app, con, node));
						Vector<ElementItem> eis = ds.getElementItemsForNode(app, con, user, node, psel.getTreeElement());
						for(ElementItem ei : eis)
						{
							page.addResolvedElementItem(ei);
							noResolvedElementItems++;
						}
					}
				}
				break;
			}
			case 3:
			{
				// Selection type 3 makes one page from the selection alone and returns before the
				// security step.
				ReportPageData npage = new ReportPageData(psel);
				pages.add(npage);
				return pages;
			}
		}
		// The cut-off is three times the configured threshold. For example, a threshold of 50
		// gives 150: 149 resolved items are secured one by one, and 150 or more switch to one bulk
		// fetch for selEle.
		if(noResolvedElementItems < (app.getParameters().getElementItemSecurityFetchAllThreshold()*3))
		{ // few items - fetch the security item by item, otherwise fetch all of the element's item security at once
			getSecurityOnSelectionItemsByItem(app,con,user,pages);
		}
		else
		{
			getSecurityOnSelectionItemsAll(app,con,user,selEle,pages);
		}
		return pages;
	}

	/**
	 * Sets combined user security on every resolved item across all pages. The same item can
	 * appear on several pages as different objects, so the first lookup is kept in a set sorted by
	 * NaturalSort. Later equal items copy its security instead of querying again.
	 */
	private static void getSecurityOnSelectionItemsByItem(Application app, DBConnection con, User user, ArrayList<ReportPageData> pages)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();

 	    // get security for just what was selected
		TreeMapSet<ElementItem> sei = new TreeMapSet<ElementItem>(new ElementItem.NaturalSort());
		for(ReportPageData page : pages)
		{
			for(ElementItem ei : page.getResolvedElementItems())
			{
				if (sei.contains(ei))
				{
					ElementItem r = sei.get(ei);
					ei.setSecurityAccess(r.getSecurityAccess());
				}
				else
				{
					ObjectSecurity eis = ds.getCombinedUserElementItemSecurity(app,con,user,ei);
					ei.setSecurityAccess(eis);
					sei.add(ei);
				}
			}
		}
	}

	/**
	 * Bulk variant of the security step. The element-level security and the user and role
	 * item-level security lists for ele are fetched once, and each distinct item's security is
	 * then derived from them by getElementItemSecurityForUser. Display reordering is turned off on
	 * ele for the whole loop and on each item's element around its lookup, then set back to the
	 * value read before, so the caller's setting is unchanged afterwards.
	 */
	private static void getSecurityOnSelectionItemsAll(Application app, DBConnection con, User user, Element ele,
			ArrayList<ReportPageData> pages)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		boolean isDReo = ele.isEnableDisplayReordering();
		ele.setEnableDisplayReordering(false);
		ObjectSecurity eos = app.getCoreDataSource().getObjectSecurityForUser(app, con, user, ele);
		ArrayList<ObjectSecurity> uos = ds.getUserElementItemSecurity(app,con,user, ele);
		ArrayList<ObjectSecurity> ros = ds.getUserRoleElementItemSecurity(app,con,user, ele);

 	    // get security for just the resolved items
		TreeMapSet<ElementItem> sei = new TreeMapSet<ElementItem>(new ElementItem.NaturalSort());
		for(ReportPageData page : pages)
		{
			for(ElementItem ei : page.getResolvedElementItems())
			{
				boolean isDReoElt = ei.getElement().isEnableDisplayReordering();
				ei.getElement().setEnableDisplayReordering(false);
				// Items equal under NaturalSort share a single computed security object, as in the
				// item-by-item path.
				if (sei.contains(ei))
				{
					ElementItem r = sei.get(ei);
					ei.setSecurityAccess(r.getSecurityAccess());
				}
				else
				{
					ObjectSecurity os = ds.getElementItemSecurityForUser(app,con,user,ei, eos, uos, ros);
					ei.setSecurityAccess(os);
					sei.add(ei);
				}
				ei.getElement().setEnableDisplayReordering(isDReoElt);
			}
		}
		ele.setEnableDisplayReordering(isDReo);
	}

	/**
	 * Fetches cell data for every page and every version/class/year in the definition and stores
	 * it on the page under that key. Pages from selection type 2 (tree nodes) can overlap, so
	 * masterData and masterItems record per version/class/year which items have been extracted. A
	 * later page then only extracts its new items and reuses the keys already held.
	 */
	public static void getPageData(Application app, DBConnection con, Session session, ReportDefinition rdef,
			ArrayList<ReportPageData> pages)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		TreeMap<VersionClassYear, CellData> masterData = new TreeMap<VersionClassYear, CellData>();
		TreeMap<VersionClassYear, TreeMapSet<ElementItem>> masterItems = new TreeMap<VersionClassYear, TreeMapSet<ElementItem>>();
		// balancesOnly is the same for every getCellData call in this method.
		boolean balancesOnly = !(rdef.isLineItemExtractRequired()); // note - convolution - !required == balancesOnly
		for(ReportPageData page : pages)
		{
			for(VersionClassYear vcy : rdef.getVersionClassYears())
			{
				switch(rdef.getReportPage().getReportPageSelection().getSelectionType())
				{
					case 2:
						if(!masterData.containsKey(vcy))
						{
							masterData.put(vcy, new CellData(vcy.getVersion(),vcy.getClassOutline(),vcy.getYear()));
						}
						if(!masterItems.containsKey(vcy))
						{
							masterItems.put(vcy, new TreeMapSet<ElementItem>(new ElementItem.NaturalSort()));
						}
						// Example: a page resolves A, B and C, and A and B were extracted for an
						// earlier page. newItems drops to [C], so i (3) differs from the size (1)
						// and the reuse branch runs.
						Vector<ElementItem> newItems = new Vector<ElementItem>(page.getResolvedElementItems());
						int i = newItems.size();
						newItems.removeAll(masterItems.get(vcy).values());
						List<CellKey> keysAlreadyExtracted = new ArrayList<CellKey>(); //an empty list, if its not empty we override it
						if(i!=newItems.size())
						{ // we know we already have data for some of the keys, so we can avoid doing extractions on them and save time
							// The master data is asked for the keys of all the page's resolved
							// items; in the example these are A's and B's keys, since C has not
							// been added yet.
							keysAlreadyExtracted = masterData.get(vcy).getKeysForElementItems(page.getResolvedElementItems());
						}
						// Only the items not yet extracted for this version/class/year are passed,
						// and the reused keys are then added to the fresh result so the page holds
						// keys for all its items.
						CellData cellData = ds.getCellData(app, con, session, vcy.getVersion() , vcy.getClassOutline() ,
							vcy.getYear() , newItems , true , true , false , false, balancesOnly);
						cellData.addCellKeys(keysAlreadyExtracted); // will be an empty list if we've never extracted before!
						page.addCellData(vcy, cellData);
						// The master data and item set grow after each page, so the saving depends
						// on pages being handled in list order within one call.
						masterData.get(vcy).addCellKeys(cellData.getCellKeysList());
						masterItems.get(vcy).addAll(newItems);
						break;
					// Type 3 differs from the default branch only in the tenth argument, which is
					// true here.
					case 3:
						CellData allData = ds.getCellData(app, con, session, vcy.getVersion() , vcy.getClassOutline() ,
							vcy.getYear() , new Vector<ElementItem>(page.getResolvedElementItems()) , true , true , false , true, balancesOnly);
						page.addCellData(vcy, allData);
						break;
					// Every other selection type extracts each page's items on their own, so an
					// item on two pages is fetched twice.
					default:
						CellData eiData = ds.getCellData(app, con, session, vcy.getVersion() , vcy.getClassOutline() ,
							vcy.getYear() , new Vector<ElementItem>(page.getResolvedElementItems()) , true , true , false , false, balancesOnly);
						page.addCellData(vcy, eiData);
				}
			}
		}
	}

	/**
	 * Loads the nodes of every (tree, element) pair the definition lists and returns the
	 * definition's own set, now filled. A blank element id (after trimming) asks for nodes only.
	 * The nodes are sorted with NodeItemComparator before the tree is used for page lookups and
	 * level paths.
	 */
	public static TreeMapSet<Pair<Tree,Element>> explodeTrees(Application app, DBConnection con, Session session, ReportDefinition rdef)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		TreeMapSet<Pair<Tree,Element>> trees = rdef.getTrees();
		for(Pair<Tree,Element> pair : trees.values())
		{
			Tree tree = pair.getFirstEntry();
			Element element = pair.getSecondEntry();
			boolean nodesOnly = (element.getElementId().trim().length()==0);
			ds.getTreeNodes(app, con, session.getUser(), tree, nodesOnly, element, false, false, true, 0);
			Collections.sort(tree.getNodes(),new TreeNode.NodeItemComparator());
		}
		return trees;
	}

	/**
	 * Loads, for each (related, base) pair, the map from base items to their related item. Each
	 * base item's relationships are cleared and replaced by that single related item, and the item
	 * is appended to the base element's item list. The list is then sorted with NaturalSort,
	 * because attachLevelItemsToKey binary-searches it with the same comparator.
	 */
	public static TreeMapSet<Pair<Element,Element>> explodeRelatedElements(Application app, DBConnection con, Session session, ReportDefinition rdef)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		TreeMapSet<Pair<Element,Element>> relatedElements = rdef.getRelatedElements();
		for(Pair<Element,Element> pair : relatedElements.values())
		{
			Element relatedElement = pair.getFirstEntry();
			Element baseElement = pair.getSecondEntry();
			TreeMap<ElementItem,ElementItem> rels = ds.getRelatedElementItemsList(app, con, baseElement, relatedElement, session.getUser());
			for(ElementItem baseItem : rels.keySet())
			{
					ElementItem relatedItem = rels.get(baseItem);
					baseItem.getElementItemRelationships().removeAllElements();
					baseItem.getElementItemRelationships().addElement(relatedItem);
					baseElement.getElementItems().addElement(baseItem);
			}
			Collections.sort(baseElement.getElementItems(), new ElementItem.NaturalSort());
		}
		return relatedElements;
	}

	/**
	 * Only selection type 0 needs an element loaded with its items; for any other type the
	 * returned set is empty and getPageElementItems uses the selections as they are.
	 */
	public static TreeMapSet<Element> explodeElements(Application app, DBConnection con, Session session, ReportDefinition rdef)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		TreeMapSet<Element> elements = new TreeMapSet<Element>();
		if(rdef.getReportPage().getReportPageSelection().getSelectionType()==0)
		{
			Element element = ds.getElementItems(app, con, rdef.getReportPage().getReportPageSelection().getElement(), session.getUser(), false, true, -99);
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Loads the items of the element behind each class column of column type 2 in the effective
	 * class outline. The contains check loads an element shared by several columns only once. Each
	 * element's items are sorted with NaturalSort.
	 */
	public static TreeMapSet<Element> explodeColumnElements(Application app, DBConnection con, Session session, ReportDefinition rdef)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		TreeMapSet<Element> elements = new TreeMapSet<Element>();

		for(ClassColumn cc : rdef.getReportControl().getEffectiveClassOutline().getClassColumns())
		{
			if(cc.getColType()!=2)
			{
				continue;
			}
			Element element = cc.getElement();
			if(elements.contains(element))
			{
				continue;
			}
			element = ds.getElementItems(app, con, element, session.getUser(), false, true, -99);
			Collections.sort(element.getElementItems(),new ElementItem.NaturalSort());
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Fills the rates of each rate table the definition names, in place; the returned set is the
	 * definition's own.
	 */
	public static TreeMapSet<RateTable> explodeRateTables(Application app, DBConnection con, Session session, ReportDefinition rdef)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		TreeMapSet<RateTable> rateTables = rdef.getRateTables();
		for(RateTable rateTable : rateTables.values())
		{
			ds.getRates(app, con, session, rateTable);
		}
		return rateTables;
	}

	/**
	 * Maps every distinct cell key on any page to one item per report level. A key met again on
	 * another page or version/class/year is skipped, because the TreeMap already holds its levels.
	 */
	public static TreeMap<CellKey,TreeMap<ReportLevel,TreeNodeElementItem>> getKeyLevelMap(ReportDefinition rdef, ArrayList<ReportPageData> pages,
			TreeMapSet<Pair<Tree,Element>> trees,TreeMapSet<Pair<Element,Element>> relatedElements)
	{
		TreeMap<CellKey,TreeMap<ReportLevel,TreeNodeElementItem>> keyMap = new TreeMap<CellKey,TreeMap<ReportLevel,TreeNodeElementItem>>();
		for(ReportPageData page : pages)
		{
			for(CellData cellData : page.getCellData().values())
			{
				for(CellKey cellKey : cellData.getCellKeysList())
				{
					if(keyMap.containsKey(cellKey))
					{
						continue;
					}
					TreeMap<ReportLevel,TreeNodeElementItem> map = attachLevelItemsToKey(rdef,cellKey,trees,relatedElements);
					keyMap.put(cellKey,map);
				}
			}
		}
		return keyMap;
	}

	/**
	 * Builds the per-level items for one cell key, following report level type. Type 0 takes the
	 * key's segment item for the level's element. Type 1 follows the base item to its related
	 * item, and type 2 walks the tree path to the node at the level's number. Type 3 adds an empty
	 * item. When a type 1 or type 2 lookup fails, a stub described as "XXXX" is used, so every
	 * level of types 0 to 3 gets an entry.
	 */
	public static TreeMap<ReportLevel,TreeNodeElementItem> attachLevelItemsToKey(ReportDefinition rdef, CellKey cellKey,
			TreeMapSet<Pair<Tree,Element>> trees,TreeMapSet<Pair<Element,Element>> relatedElements)
	{
		TreeMap<ReportLevel,TreeNodeElementItem> map = new TreeMap<ReportLevel,TreeNodeElementItem>();
		for(ReportLevel reportLevel : rdef.getReportLevels())
		{
			switch(reportLevel.getType())
			{
				case 0:
					ElementItem keyItem = cellKey.getSegmentItem(reportLevel.getElement());
					map.put(reportLevel, new TreeNodeElementItem(keyItem));
					break;
				case 1:
					Pair<Element,Element> epair = new Pair<Element,Element>(reportLevel.getElement(),reportLevel.getBaseElement());
					// relatedElements returns the stored pair holding the exploded elements, or
					// null when this pair was never exploded.
					epair = relatedElements.get(epair);
					if(epair==null)
					{
						map.put(reportLevel, new TreeNodeElementItem(new ElementItem(reportLevel.getElement(),"XXXX")));
						break;
					}
					Vector<ElementItem> baseItems = epair.getSecondEntry().getElementItems();
					ElementItem baseItem = cellKey.getSegmentItem(reportLevel.getBaseElement());
					Comparator comp = new ElementItem.NaturalSort();
					// binarySearch is only valid because explodeRelatedElements sorted this list
					// with NaturalSort; a negative index means the base item has no loaded entry.
					int i=Collections.binarySearch(baseItems, baseItem, comp);
					if(i>=0)
					{ // make sure there is actually a related item, if not, make one 'stubby'
						baseItem = baseItems.elementAt(i);
						// explodeRelatedElements leaves at most one relationship per base item, so
						// firstElement is the mapped related item.
						if(!baseItem.getElementItemRelationships().isEmpty())
						{
							ElementItem relatedItem = baseItem.getElementItemRelationships().firstElement();
							map.put(reportLevel, new TreeNodeElementItem(relatedItem));
						}
						else
						{
							map.put(reportLevel, new TreeNodeElementItem(new ElementItem(reportLevel.getElement(),"XXXX")));
						}
					}
					else
					{
						map.put(reportLevel, new TreeNodeElementItem(new ElementItem(reportLevel.getElement(),"XXXX")));
					}
					break;
				case 2:
					// This stub node, with number -99 and description "XXXX", is kept unless the
					// path walk below finds a node at the level's number.
					TreeNode contNode = new TreeNode(reportLevel.getTreeLevel().getTree(),-99);
					contNode.setNodeDescription("XXXX");
					Pair<Tree,Element> tpair = new Pair<Tree,Element>(reportLevel.getTreeLevel().getTree(),reportLevel.getBaseElement());
					tpair = trees.get(tpair);
					if(tpair==null)
					{ //XXXX did not resolve
						map.put(reportLevel, new TreeNodeElementItem(contNode));
						break;
					}
					Tree tree = tpair.getFirstEntry();
					TreeLevel tl = reportLevel.getTreeLevel();
					ElementItem bei = cellKey.getSegmentItem(reportLevel.getBaseElement());
					// A probe node is built for the key's base item and its path is looked up
					// among the exploded nodes.
					TreeNode baseTn = new TreeNode(tree,bei);
					TreePath treePath = TreeUtilities.getTreeNodePath(baseTn,tree.getNodes());
					if(treePath.getLastPathComponent().equals(baseTn)) //if unequal, nothing to see here, its probably XXXX
					{
						// A path of one component means the node has no ancestors, so the stub
						// remains.
						if(treePath.getPathCount()>1)
						{
							// Example: the path root (level 0) to A (level 1) to the item (level
							// 2) with a tree level number of 1 stops at A, so the key rolls up to
							// A at this level.
							for(int p=0;p<treePath.getPathCount();p++)
							{
								TreeNode path = (TreeNode)treePath.getPathComponent(p);
								if(path.getLevelNo()==tl.getLevelNo())
								{ // truncate the node to the level
									contNode = path;
									break;
								}
							}
						}
					}
					map.put(reportLevel, new TreeNodeElementItem(contNode));
					break;
				case 3:
					// empty level item
					map.put(reportLevel, new TreeNodeElementItem(new ElementItem(new Element(""), "")));
					break;
			}
		}
		return map;
	}

	/**
	 * Removes from keyMap, and from every page's cell data, each key whose item at some level
	 * falls outside that level's ranges. Keys are first collected and deleted after the scan,
	 * because removing entries while iterating keyMap's key set would fail with a
	 * ConcurrentModificationException. A key that fails on several levels is listed more than
	 * once, and removing it from keyMap again has no further effect.
	 */
	public static void applyLevelLimits(TreeMap<CellKey,TreeMap<ReportLevel,TreeNodeElementItem>> keyMap, ArrayList<ReportPageData> pages)
	{
		List<CellKey> deleteKeys = new ArrayList<CellKey>();
		for(CellKey cellKey : keyMap.keySet())
		{
			for(ReportLevel reportLevel : keyMap.get(cellKey).keySet())
			{
				Vector<Range> ranges = new Vector<Range>();
				// Ranges come from the rows when the level is a pivot with more than one row or
				// does not limit its own range. For a level that neither is a pivot nor limits its
				// range, the list stays empty and no filtering happens.
				if((reportLevel.isPivot() && !reportLevel.isSingleRow()) || !reportLevel.isLimitRange())
				{ // we have to go down to row level
					if(reportLevel.isPivot())
					{
						for(ReportRow reportRow : reportLevel.getRows())
						{
							// Example: a pivot whose type 0 row limits its range and whose type 1
							// row does not. The second row clears the ranges, so the key passes
							// this level. Rows of other types are ignored.
							if(reportRow.getRowType()==1 || reportRow.getRowType()==0)
							{
								if(reportRow.isLimitRange())
								{
									ranges.addAll(reportRow.getElementRanges());
								}
								else
								{
									ranges.removeAllElements();
									break;
								}
							}
						}
					}
				}
				else
				{
					ranges = reportLevel.getElementRanges();
				}
				// An empty list means no limit applies at this level.
				if(ranges.isEmpty())
				{
					continue;
				}
				switch(reportLevel.getType())
				{
					case 0:
					case 1:
						ElementItem elementItem = keyMap.get(cellKey).get(reportLevel).getElementItem();
						if(!RangeUtilities.isElementItemInRange(elementItem,ranges))
						{
								deleteKeys.add(cellKey);
						}
						break;
					case 2:
						TreeNode node = keyMap.get(cellKey).get(reportLevel).getTreeNode();
						// Tree levels are only filtered when the tree level is marked as node id;
						// otherwise the node is kept whatever its range.
						if(reportLevel.getTreeLevel().isNodeId() && !RangeUtilities.isTreeNodeInRange(node,ranges))
						{
								deleteKeys.add(cellKey);
						}
						break;
				}
			}
		}
		// now just delete the offending keys
		for(CellKey cellKey : deleteKeys)
		{
			keyMap.remove(cellKey);
		}
		// and delete the cell data from the extracted data ...
		for(ReportPageData page : pages)
		{
			for(CellData cellData : page.getCellData().values())
			{
				cellData.removeCellKeys(deleteKeys);
			}
		}
	}

	/**
	 * Runs only when the report's columns come from a view (column source type 1). It first points
	 * the view's type 4 and type 5 columns at the trees and base elements already exploded. For
	 * each page and base version/class/year, it then gathers the comparative data and rate tables
	 * for that base and builds the view data. Finally, the private overload rewrites the base cell
	 * data from the built view.
	 */
	public static void reorganizeViewData(Application app, Locale locale, ReportDefinition rdef, ArrayList<ReportPageData> pages,
			TreeMapSet<Pair<Tree,Element>> trees, TreeMapSet<Pair<Element,Element>> relElements, TreeMapSet<RateTable> rateTables,
			ClassColumn currentPeriod)
			throws Exception
	{
		if(rdef.getReportControl().getColumnSourceType()!=1)
		{
			return;
		}
		MessageTranslator trans = new Translator(app, locale);
		View view = rdef.getReportControl().getColumnSourceView();
		TreeSet<VersionClassYear> baseVCYs = rdef.getVersionClassYearViewBase();
		TreeMap<Pair<VersionClassYear,ViewColumn>,VersionClassYear> compVCYs = rdef.getVersionClassYearViewComparatives();
		TreeMap<Pair<VersionClassYear,ViewColumn>,RateTable> rateTablesVCYView = rdef.getRateTablesView();
		// swap in the already exploded trees and related elements for the view columns first
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
		{
			switch(viewColumn.getColumnType())
			{
				case 4:
					Tree tree = viewColumn.getRelationshipTree();
					Element treeElement = viewColumn.getTreeElementRelationship();
					Pair<Tree,Element> tpair = new Pair<Tree,Element>(tree,treeElement);
					if(trees.contains(tpair))
					{ // use the one we already have
						viewColumn.setRelationshipTree(trees.get(tpair).getFirstEntry());
					}
					break;
				case 5:
					Element relElement = viewColumn.getRelatedElement();
					Element baseElement = viewColumn.getBaseElement();
					Pair<Element,Element> epair = new Pair<Element,Element>(relElement, baseElement);
					if(relElements.contains(epair))
					{ // use the one we already have
						viewColumn.setBaseElement(relElements.get(epair).getSecondEntry());
					}
					break;
			}

		}
		for(ReportPageData page : pages)
		{
			// clone the comparative data ...
			TreeMap<Pair<VersionClassYear,ViewColumn>,CellData> clonedCompData = new TreeMap<Pair<VersionClassYear,ViewColumn>,CellData>();
			for(Pair<VersionClassYear,ViewColumn> pair : compVCYs.keySet())
			{
				VersionClassYear cvcy = compVCYs.get(pair);
				CellData clonedData = page.getCellData(cvcy).clone();
				clonedCompData.put(pair,clonedData);
			}
			// now push it all together and rebuild all cells for the page VCY where they exist ...
			for(VersionClassYear vcy : baseVCYs)
			{
				CellData cellData = page.getCellData(vcy);
				TreeMap<ViewColumn,CellData> compCellData = new TreeMap<ViewColumn,CellData>();
				List<ViewColumn> viewColumns = new ArrayList<ViewColumn>();
				// A comparative view column can appear under several pairs for one base, so
				// viewColumns keeps each one once.
				for(Pair<VersionClassYear,ViewColumn> vcyvc : compVCYs.keySet())
				{
					if(!vcyvc.getFirstEntry().equals(vcy))
					{
						continue;
					}
					ViewColumn viewColumn = vcyvc.getSecondEntry();
					if(viewColumns.contains(viewColumn))
					{
						continue;
					}
					viewColumns.add(viewColumn);
				}
				for(ViewColumn viewColumn : viewColumns)
				{ // use the already exploded comparative rollup tree if there is one
					Tree tree = viewColumn.getCompRollupTree();
					// The rollup tree is looked up paired with new Element(""), so only a tree
					// exploded against such an element is swapped in.
					Pair pair = new Pair(tree, new Element(""));
					if(trees.contains(pair))
					{ // use the one we already have
						viewColumn.setCompRollupTree(trees.get(pair).getFirstEntry());
					}
					CellData compData = clonedCompData.get(new Pair<VersionClassYear,ViewColumn>(vcy,viewColumn));
					Iterator<CellKey> it = compData.getCellKeys();
					while(it.hasNext())
					{ // adjust the version/year on the comp data to match the base data - clearly if there is a roll this will be misleading
						CellKey cellKey = it.next();
						cellKey.setVersion(vcy.getVersion());
						cellKey.setYear(vcy.getYear());
					}
					// The current period passed in is applied to every comparative data set, so
					// comparative cells share the base data's column.
					compData.setCurrentPeriod(currentPeriod); // set the class column to the same as the base data for dates etc ...
					compCellData.put(viewColumn,compData);
				}
				TreeMap<ViewColumn,RateTable> rateTablesView = new TreeMap<ViewColumn,RateTable>();
				for(Pair<VersionClassYear,ViewColumn> vcyvc : rateTablesVCYView.keySet())
				{ // add in any rate tables ...
					if(!vcyvc.getFirstEntry().equals(vcy))
					{
						continue;
					}
					RateTable rateTable = rateTablesVCYView.get(vcyvc);
					RateTable rateData = rateTables.get(rateTable);
					if(rateData!=null)
					{
						// Only rates loaded by explodeRateTables are copied; a table not found
						// there is still passed to the builder with whatever rates it already
						// held.
						rateTable.setRates(rateData.getRates());
					}
					rateTablesView.put(vcyvc.getSecondEntry(),rateTable);
				}
				ViewDataBuilder builder = new ViewDataBuilder(trans,view,cellData,compCellData, rateTablesView);
				// Both options are read as localized text and are true only when they equal the
				// localized word for "Yes", ignoring case. Comparative line items also need the
				// report's own line item setting.
				boolean linesItemsForComp = trans.getLocalName("VIEW_SHOW_COMP_LINE_ITEMS").equalsIgnoreCase(trans.getLocalName("Yes"));
				boolean linesItemsForCompReoderOnSource = trans.getLocalName("VIEW_SHOW_COMP_LINE_ITEMS_ORDER_ON_SOURCE").equalsIgnoreCase(trans.getLocalName("Yes"));
				ViewData viewData = builder.buildView(false, true, false, rdef.isLineItems(), (linesItemsForComp && rdef.isLineItems()),linesItemsForCompReoderOnSource);
				reorganizeViewData(viewData, cellData);
			}
		}
	}

	/**
	 * Replaces the cells of every balance row, and of its line item rows, with one Cell per view
	 * cell, then resets cellData's keys to exactly the balance keys seen in the view. Keys with no
	 * balance row in the view data are therefore dropped from the page.
	 */
	private static void reorganizeViewData(ViewData viewData, CellData cellData)
			throws Exception
	{
		TreeSet<CellKey> keys = new TreeSet<CellKey>();
		for(ViewDataRow balance : viewData.getBalanceRows())
		{// loop thru view Cell Items and turn them into Cells
			CellItem balanceItem = balance.getCellItem();
			if(balanceItem==null) // there is no base data for balance, not much we can do - just ignore it
			{
				continue;
			}
			// The key is added before the already-converted check, so a key converted for an
			// earlier page is still kept on this page.
			keys.add(balanceItem.getCellKey());
			if(balanceItem.getCellKey().isReorgedForView())
			{
				continue;
			}
			balanceItem.getCellKey().setReorgedForView(true); // so we don't do it again if the item shows up on another page...
			List<Cell> newBalanceCells = new ArrayList<Cell>();
			for(ViewDataCell viewCell : balance.getViewCells().values())
			{
				newBalanceCells.add(cellFromViewCell(viewCell, balanceItem));
			}
			balanceItem.removeAllCells();
			balanceItem.addCells(newBalanceCells);
			for(ViewDataRow line : balance.getLineItemRows())
			{
				CellItem lineItem = line.getCellItem();
				if(lineItem==null) // there is no base data for line, not much we can do - just ignore it
				{
					continue;
				}
				List<Cell> newLineItemCells = new ArrayList<Cell>();
				for(ViewDataCell viewCell : line.getViewCells().values())
				{
					newLineItemCells.add(cellFromViewCell(viewCell, lineItem));
				}
				lineItem.removeAllCells();
				lineItem.addCells(newLineItemCells);
			}
		}
		// rebuild the cell data with the new keys ...
		cellData.removeAllCellKeys();
		cellData.addCellKeys(keys);
	}

	/**
	 * Builds a report cell from a view cell. The amount always comes from the view value. A view
	 * cell without an underlying data cell becomes cell type 1 carrying only that amount.
	 * Otherwise the blob, note, date, text, last-update fields and cell type are copied from the
	 * data cell.
	 */
	public static Cell cellFromViewCell(ViewDataCell viewCell, CellItem cellItem)
			throws Exception
	{
		Cell cell = new Cell(cellItem, viewCell.getViewColumn());
		cell.setAmount(viewCell.getValue());
		if(viewCell.getDataCell()==null)
		{
			cell.setCellType(1);
			return cell;
		}
		Cell dataCell = viewCell.getDataCell();
		if(dataCell==null)
		{
			return cell;
		}
		cell.setBlob(dataCell.getBlob());
		cell.setCellNote(dataCell.getCellNote());
		// The data cell's date is only copied when it is not marked null; a null-marked date is
		// set as null.
		cell.setDate(dataCell.isDateNull()?null:dataCell.getDate());
		cell.setText(dataCell.getText());
		cell.setWhenLastUpdated(dataCell.getWhenLastUpdated());
		cell.setWhoLastUpdated(dataCell.getWhoLastUpdated());
		cell.setCellType(dataCell.getCellType());
		return cell;
	}

	/**
	 * Saves serialized report data as one stored row for the target user. When overwritePrev is
	 * set, earlier rows for the same extract type, report id and user are deleted first. Both
	 * statements run with auto-commit off and are committed together at the end.
	 */
	public static void storeReportData(Application app, DBConnection con, Session session, Report report, ReportData reportData, User targetUser,
			boolean overwritePrev)
			throws Exception
	{
		con.setAutoCommit(false);
		// One timestamp is taken up front and written with the row; getStoredReport later looks
		// rows up by run-time date.
		Date date = new Date();
		if(overwritePrev)
		{
	        DBStatement stmt = con.createStatement(0,"REPORT_SCHED_DELETE_BY_TYPE_USER_REPORT");
	        stmt.addParameter(reportData.getReport().getExtractType());
	        stmt.addParameter(report.getReportId());
	        stmt.addParameter(targetUser.getUserName());
	        stmt.execute();
		}
		DBStatement stmt = con.createStatement(0,"REPORT_SCHED_INSERT");
        stmt.addParameter(reportData.getReport().getExtractType());
        stmt.addParameter(report.getReportId());
        stmt.addParameter(targetUser.getUserName());
        stmt.addParameter(date);
        stmt.addParameter(report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeVersion().getVersionId());
        stmt.addParameter(report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeYear().getYear());
        // The stored column is the physical column number of the effective run-time class column;
        // getStoredReport maps this number back to a class or view column.
        ClassColumn cc = report.getReportDefinition().getReportPage().getReportPageSelection().getEffectiveRunTimeClassColumn();
    	int c = cc.getPhysicalColNo();
        stmt.addParameter(c);
        // Standard Java serialization, so ReportData and everything reachable from it must be
        // Serializable or writeObject throws. It is read back through ReportObjectInputStream.
        ByteArrayOutputStream baos =  new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(reportData);
        byte[] bytes = baos.toByteArray();
        stmt.addParameter(bytes,java.sql.Types.BLOB);
        stmt.execute();
		con.commit();
	}

	/**
	 * Loads a stored report's data, or returns null when the report does not exist. The definition
	 * is reloaded with the run-time date kept, the data source is set to 1, and the user's
	 * security is applied. An empty ReportData is attached first, so the report carries data even
	 * when no row or blob is found. A matching row restores the run-time version, year, column and
	 * the deserialized report data.
	 */
	public static Report getStoredReport(Application app, DBConnection con, Session session, Report report)
			throws Exception
	{
		CoreDatasource ds = app.getCoreDataSource();
		if(!ds.isReportExisting(app, con, report))
		{
			return null;
		}
		// The run-time date is saved across the reload and set back, because the query below
		// selects the stored row by it.
		Date date = report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate();
		ds.getReportDefinition(app, con, session, report);
		report.getReportDefinition().getReportPage().getReportPageSelection().setRunTimeDate(date);
		report.setDataSource(1);
	    ObjectSecurity os = ds.getObjectSecurityForUser(app, con, session.getUser(), report);
	    report.setSecurityAccess(os);
	    if(app.getLockManager().isObjectLockedByAnotherSession(report,session))
	    {
	    	app.getLockManager().createObjectLock(report,session,false);
	    }
		List<ReportPageData> pages = new ArrayList<ReportPageData>();
		ReportData reportData = new ReportData(report,pages);
		report.setReportData(reportData);
		DBStatement stmt = con.createStatement(0,"REPORT_SCHED_GET");
        stmt.addParameter(report.getExtractType());
        stmt.addParameter(report.getReportId());
        stmt.addParameter(report.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser().getUserName());
        stmt.addParameter(report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate());
        DBResults results = stmt.execute();
        if(results!=null)
        {
	        // Only the first row of the first result set is read.
	        if(results.getNoResultSets()>=0 && results.getResultSet(0).hasMoreRows())
	        {
	        	DBRow row = results.getResultSet(0).getNextRow();
				Version version = new Version(row.getField(4).getSData());
				Year year = new Year(row.getField(5).getSData().trim());
				int colNo = row.getField(6).getIData();
				report.getReportDefinition().getReportPage().getReportPageSelection().setRunTimeVersion(version);
				report.getReportDefinition().getReportPage().getReportPageSelection().setRunTimeYear(year);
				// For column source type 0 the number is looked up in the effective class outline,
				// and the run-time column is left unchanged when it has no match.
				if(report.getReportDefinition().getReportControl().getColumnSourceType()==0)
				{
					ClassOutline co = report.getReportDefinition().getReportControl().getEffectiveClassOutline();
					ClassColumn cc = co.getClassColumn(colNo);
					if(cc!=null)
					{
						report.getReportDefinition().getReportPage().getReportPageSelection().setRunTimeClassColumn(cc);
					}
				}
				else
				{
					for(ViewColumn viewColumn : report.getReportDefinition().getReportControl().getColumnSourceView().getViewDefinition().getViewColumns())
					{
						// Among the view's type 0 columns, the one whose class column has this
						// physical number is chosen; if several match, the last one wins.
						if(viewColumn.getColumnType()==0 &&
						   viewColumn.getClassColumn().getPhysicalColNo()==colNo)
						{
							report.getReportDefinition().getReportPage().getReportPageSelection().setRunTimeViewColumn(viewColumn);
						}
					}
				}
				byte[] bytes = row.getField(7).getBData();
				// A blob of zero or one byte is not read, and the empty ReportData attached above
				// stays in place.
				if(bytes!=null && bytes.length>1)
				{
					ByteArrayInputStream baip =  new ByteArrayInputStream(bytes);
					ObjectInputStream ois = new ReportObjectInputStream(baip);
					ReportData ireportData = (ReportData)ois.readObject();
					// The deserialized data is linked back to this report object, replacing the
					// empty placeholder.
					ireportData.setReport(report);
					report.setReportData(ireportData);
					for(ReportPageData page : report.getReportData().getPages())
					{ // have to set the report def for the root node so summary data is shown if wanted
						page.getRoot().setStoreSummaryValues(true);
						page.getRoot().setReportDefintion(report.getReportDefinition());
					}
				}
			}
        }
		return report;
	}

}
