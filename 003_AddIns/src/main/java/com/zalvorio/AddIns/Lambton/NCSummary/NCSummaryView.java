/*
 * Adds summary rows to General Ledger views after they load: revenue, expenses, net, non cash
 * items and a total including non cash, each set off by blank rows. The hook groups the element
 * items of the "Account Structure Rev/Exp" tree by the item of their top-level node. It then finds
 * the level just above the Department level and calls addSummary for each data row at that level.
 * addSummary checks which groups occur among the row's children and appends rows whose numeric
 * rollup cells are NCSummaryViewCell instances sharing the grouped item map, so their totals are
 * computed from sibling rows when read. Any exception is logged and reported as a dispatch
 * message, so the load itself does not fail.
 */
package com.zalvorio.AddIns.Lambton.NCSummary;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

public class NCSummaryView implements AddInViewOnLoadServer {

	private static boolean process = true;
	
	@Override
	public void processOnLoadAfterView(Application application, DBConnection conn, Session session, View view, Version version, ClassOutline co, Year year, ViewData data,
			boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
		
		try {
			
			// Only views of the General Ledger class get summaries; views of other classes pass
			// through untouched.
			if (co.getClassId().equals("General Ledger") == false) return;
			
			if (process == false) return;
			
			//That tree has the Net Current Revenue and Net Current Expenses
			TreeMap<String, TreeMapSet<ElementItem>> items = extractItemsFromTree(application, conn, session);
			
			// Inverts the grouping so each element item maps to its group key, e.g. an item under
			// the "EX" top node maps to "EX"; an item listed under two groups keeps the group that
			// comes last in key order, since put overwrites.
			TreeMap<ElementItem, String> itemTypes = new TreeMap<ElementItem, String>();
			for (String type : items.keySet())
			{
				for (ElementItem item : items.get(type).values())
				{
					itemTypes.put(item, type);
				}
			}
			
			ViewLevel parentLevel = null;
			
			// The first level whose element is Department decides where summaries go; if there is
			// none, the view is left unchanged.
			for (ViewLevel vl : view.getViewDefinition().getViewLevels())
			{
				if (vl.getElement().equals(new Element("Department")))
				{
					parentLevel = vl;
					break;
				}
			}
			
			if (parentLevel == null) {process = true; return;}
			
			// Summaries attach to the level whose sequence number is one less, e.g. a Department
			// level at 3 gives level 2.
			int level = parentLevel.getSeqNo()-1;
			
			// A fresh ViewLevel carrying only that sequence number serves as the lookup key for
			// indexOf, and the level object stored at the found index then replaces it.
			parentLevel = new ViewLevel(view);
			parentLevel.setSeqNo(level);
			
			int i = view.getViewDefinition().getViewLevels().indexOf(parentLevel);
			
			if (i < 0) {process = true; return;}
			
			parentLevel = view.getViewDefinition().getViewLevels().elementAt(i);
			
			// levelType records which side of the pivot the summary rows sit on: 1 before it and 3
			// after it; a level equal to the pivot gets no summaries.
			int levelType = 1;
			
			if (view.getViewDefinition().getPivot() == null) {process = true; return;}
			
			int pivot = view.getViewDefinition().getPivot().getSeqNo();
			
			if (level < pivot)
				levelType = 1;
			
			if (level == pivot)
				levelType = 2;
			
			if (level > pivot)
				levelType = 3;
			
			if (level == pivot) {process = true; return;}
			
			MessageTranslator t = new Translator(application,application.getLocaleManager().getDefaultServerLocale());
			
			// Each row at the chosen level gets its own summary block, built from that row's own
			// children.
			for (ViewDataRow row : data.getRootRow().getAllChildRowsForLevel(level))
				addSummary(t, view,row,level,levelType,parentLevel,items,itemTypes);
			
			process = true;
			
		}
		catch(Exception ex)
		{
			// Resetting the flag and logging keeps a failure from aborting the view load, and the
			// same message is queued as a dispatch message.
			process = true;
			String m = "Error in Lambton NCSummaryView addin";
			application.log(m);
			application.log(ex);
			application.appendDispatchMessage(m);
		}
		
	}
	
	//Appends the summary rows (revenue, expenses, net, non cash, total incl. non cash)
	//for the account types found under the parent row, separated by blank rows
	private void addSummary(MessageTranslator translator, View view, ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, TreeMap<String, TreeMapSet<ElementItem>> typesItems,
							TreeMap<ElementItem, String> itemTypes)
	{
		// Only group keys that actually occur among the parent's detail rows decide which summary
		// rows appear.
		List<String> types = containsSummaryAccountTypes(parentRow,itemTypes);
		
		// Sequence numbers 999991 to 999999 fix the order of the block; e.g. when only NC items
		// occur, the block is blank, Non Cash, blank, Total Including Non Cash, blank.
		addBlankRow(view,parentRow,level,levelType,viewLevel,0,999991);
		
		if (types.contains("RE"))
			addSummaryRow(translator,view,parentRow,level,levelType,viewLevel,7,999992,typesItems);
		if (types.contains("EX"))
			addSummaryRow(translator,view,parentRow,level,levelType,viewLevel,8,999993,typesItems);
		// Net appears whenever revenue or expenses exist, even when only one of the two does.
		if (types.contains("EX") || types.contains("RE"))
			addSummaryRow(translator,view,parentRow,level,levelType,viewLevel,12,999994,typesItems);

		if (types.contains("EX") || types.contains("RE"))
			addBlankRow(view,parentRow,level,levelType,viewLevel,0,999995);
		
		if (types.contains("NC"))
			addSummaryRow(translator,view,parentRow,level,levelType,viewLevel,10,999996,typesItems);
		if (types.contains("NC"))
			addBlankRow(view,parentRow,level,levelType,viewLevel,0,999997);

		if (types.contains("EX") || types.contains("RE") || types.contains("NC"))
			addSummaryRow(translator,view,parentRow,level,levelType,viewLevel,9,999998,typesItems);
		if (types.contains("EX") || types.contains("RE") || types.contains("NC"))
			addBlankRow(view,parentRow,level,levelType,viewLevel,0,999999);
		
	}
	
	private ViewDataRow addSummaryRow(MessageTranslator translator, View view, ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, int rowType,int seqNo,TreeMap<String, TreeMapSet<ElementItem>> items)
	{
		// Row types 7, 8 and 11 take their title from the natural account type name; any type not
		// listed yields no row and returns null.
		String title = "";
		
		switch (rowType)
		{
			case 7:
			case 8:
			case 11:
				title = translator.getLocalName(ViewDataRow.translateNaturalAccountType(rowType)) + "   ";
				break;
			case 9:
				title = translator.getLocalName("Total Including Non Cash") + "   ";
				break;
			case 10:
				title = translator.getLocalName("Non Cash Items") + "   ";
				break;
			case 12:
				title = "**" + translator.getLocalName("Net") + "**   ";
				break;
			default:
				return null;
		}
		
		//Create a summary row
		ViewDataRow row = new ViewDataRow(parentRow,parentRow.getLevelNo()+1,levelType,rowType,seqNo,new ElementItem(new Element(""),""),null,title,view.getViewDefinition().getViewColumns().size());
		
		parentRow.addChildRow(row);
		
		for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
		{
			 final int viewColumnNo = viewColumn.getSeqNo();
			 
			 // Only numeric rollup columns get a computed cell; other columns have no cell on this
			 // row.
			 if (viewColumn.isNumericColumn() && viewColumn.isRollupColumnAmts())
			 {
				 NCSummaryViewCell viewCell = new NCSummaryViewCell(row,viewColumnNo,items);
				 row.getViewCells().add(viewCell);
			 }
		}
		
		return row;
	}
	
	private ViewDataRow addBlankRow(View view, ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, int levelRowNo, int seqNo)
	{
		// Blank rows use row type 5, get no cells, and take the level row number passed in, which
		// is 0 at every call here.
		ViewDataRow row = new ViewDataRow(parentRow,parentRow.getLevelNo()+1,levelType,5,seqNo,new ElementItem(new Element(""),""),null,"",view.getViewDefinition().getViewColumns().size());
		row.setLevelRowNo(levelRowNo);
		
		parentRow.addChildRow(row);
		
		return row;
	}	

	/**
	 * Returns the distinct group keys of the parent's type 0 and 1 child rows, in order of first
	 * appearance; rows whose item is in no group are ignored, and an empty list leaves only the
	 * leading blank row.
	 */
	public List<String> containsSummaryAccountTypes(ViewDataRow parent, TreeMap<ElementItem, String> itemTypes)
	{
		List<String> types = new ArrayList<String>();
		
		for (ViewDataRow child : parent.getAllChildRows())
		{
			if (child.getRowType() == 1 || child.getRowType() == 0)
			{
				ElementItem item = child.getElementItem();
				if (itemTypes.containsKey(item) == false) continue;
				
				String type = itemTypes.get(item);
				if (types.contains(type)) continue;
				
				types.add(type);
			}
		}
		
		return types;
	}

	@Override
	public void processOnLoadBeforeView(Application application, DBConnection conn, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData,
			TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {
		
	}
	
	private TreeMap<String, TreeMapSet<ElementItem>> extractItemsFromTree(Application application, DBConnection conn, Session session) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		Element element = new Element("Object");
		
		// The tree is looked up by name, and then its Object element nodes are loaded into it
		// before grouping.
		Tree tree = new Tree("Account Structure Rev/Exp"); 
		tree = ds.getTree(application,conn,session.getUser(),tree,false); 
		
		ds.getTreeNodes(application, conn, session.getUser(), tree, false, element, false, false, false, 4); 
		
		TreeMap<String, TreeMapSet<ElementItem>> items = new TreeMap<String, TreeMapSet<ElementItem>>();
		
		// Sorting by item fixes the order in which nodes are visited and added to each group.
		Collections.sort(tree.getNodes(), new TreeNode.NodeItemComparator());
		
		for (TreeNode node : tree.getNodes())
		{
			if (node.isElementItem())
			{
				// Element-item nodes whose parent unique id is 1 are skipped, as are nodes whose
				// path has fewer than two components.
				if (node.getParentUniqueId() == 1) continue;
				
				TreePath path = TreeUtilities.getTreeNodePath(node,tree.getNodes());
				if (path.getPathCount() < 2) continue;
				
				// Path component 1 is the node directly under the path's root; its item string
				// becomes the group key, e.g. "EX" for every account beneath that node.
				TreeNode topNode = (TreeNode)path.getPathComponent(1);
				
				TreeMapSet<ElementItem> eis = items.get(topNode.getItem());
				if (eis == null)
				{
					eis = new TreeMapSet<ElementItem>();
					items.put(topNode.getItem(), eis);
				}
				eis.add(node.getElementItem());
			}
		}
		
		return items;
	}
	
}
