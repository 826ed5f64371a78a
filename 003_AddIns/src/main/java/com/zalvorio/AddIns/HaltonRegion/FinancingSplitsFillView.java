/*
 * Before a Capital Plan view loads, adds keys so that every project pairs with every capital
 * account and appears in the view even when it has no data yet. It gathers projects from the
 * loaded keys and from the project selected in the view. It drops projects whose item starts with
 * 0000, and builds one key for each project and account with default cost centre and subledger
 * items. The static process flag lets FinancingRecalc suppress one run of this hook, and
 * getCapitalAccounts caches the account list in the session.
 */
package com.zalvorio.AddIns.HaltonRegion;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class FinancingSplitsFillView implements AddInViewOnLoadServer {

	/**
	 * The flag is static, so it is shared by every instance and by FinancingRecalc.
	 */
	private static boolean process = true;
	
	public static void setProcess(boolean p){
		process = p;
	}
	
	@Override
	public void processOnLoadAfterView(Application application,
			DBConnection connection, Session session, View view,
			Version version, ClassOutline classOutline, Year year,
			ViewData viewdata, boolean isSplitView, List<CellKey> list) {
	}

	@Override
	public void processOnLoadBeforeView(Application application,
			DBConnection connection, Session session, View view,
			Version version, ClassOutline co, Year year, CellData cellData,
			TreeMap<ViewColumn, CellData> dataTree,
			TreeMap<ViewColumn, RateTable> allTables, boolean isSplitView,
			List<CellKey> list) {
		
		// A false flag skips exactly one call, and the reset to true means the next load fills
		// keys again.
		if ( !process ){
			process = true;
			return;
		}
		
		try {
			if ( !co.getClassId().equals("Capital Plan")) return;
			
			// Projects are gathered from the main cell data and from each column's own cell data.
			List<CellKey> allKeys = new ArrayList<CellKey>();
			allKeys.addAll(cellData.getCellKeysList());
			for ( CellData cd : dataTree.values() ){
				allKeys.addAll(cd.getCellKeysList());
			}
			
			List<ElementItem> projects = new ArrayList<ElementItem>();
			for ( CellKey cellKey : allKeys ){
				ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
				// Projects whose item is blank after trimming are left out.
				if ( project != null && project.getElementItem().trim().length() != 0){
					if ( !projects.contains(project) ){
						projects.add(project);
					}
				}
			}
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			// In a view that is not split, the selected project is added even if it has no keys.
			// Selection type 0 takes the directly selected item, and type 2 takes the tree node,
			// but only when it is an element item.
			if ( isSplitView == false ){
				ElementItem project = null;
				if ( viewSelection.getSelectionType() == 0
					&& viewSelection.getSelectionElement().getElementId().equals("Project")){
					project = viewSelection.getSelectedElementItem();
				}
				if ( viewSelection.getSelectionType() == 2
					&& viewSelection.getTreeElement().getElementId().equals("Project")
					&& viewSelection.getSelectedTreeNode().isElementItem()){
					project = viewSelection.getSelectedTreeNode().getElementItem();
				}
				if ( project != null && project.getElementItem().trim().length() > 0 
					&& !projects.contains(project)){
					projects.add(project);
				}
			}

			// Skip projects whose item starts with 0000
			for ( ElementItem project : new ArrayList<ElementItem>( projects ) ){
				String item = project.getElementItem();
				if( item.startsWith("0000") ) projects.remove(project);
			}
			// With no projects left, cellData is left unchanged.
			if ( projects.isEmpty() ) return;
			
			List<CellKey> keys = new ArrayList<CellKey>();
			List<ElementItem> accounts = getCapitalAccounts(application,connection,session);
			
			// Every new key uses the same "000000" cost centre and subledger items. The item
			// description is set to "Default" and security is unlimited for the current user.
			ElementItem cc = new ElementItem(new Element("Cost Centre"), "000000");
			cc.setElementItemDescription("Default");
			cc.setSecurityUnlimited(session.getUser());
			ElementItem sl = new ElementItem(new Element("Subledger/Row No."), "000000");
			sl.setElementItemDescription("Default");
			sl.setSecurityUnlimited(session.getUser());
			
			// This creates one key per project and account pair. For example, 3 projects and 5
			// accounts add 15 keys.
			for ( ElementItem project : projects ){
				for ( ElementItem account : accounts ){
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(account, co);
					cellKey.addKeySegmentItem(cc, co);
					cellKey.addKeySegmentItem(sl, co);
					cellKey.updateKeyIdFromItems();
					keys.add(cellKey);
				}
			}
			for ( CellKey cellKey : keys ) cellData.addCellKey(cellKey);
    		// Element items are refreshed after all keys have been added, so the view sees the new
    		// projects and accounts.
    		cellData.updateElementItemsFromKeys();
			
		} catch (Exception ex) {
			application.log("Error in ROH FinancingSplitsFillView addin");
			application.log(ex);
			application.appendDispatchMessage("Error in ROH FinancingSplitsFillView addin");
    		application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
		}
		
	}

    /**
     * Returns the capital accounts, which are built once and then served from the session cache
     * under "capital"/"roh-1".
     */
    public List<ElementItem> getCapitalAccounts( Application application,
    	DBConnection connection, Session session ) throws Exception {
    	
		Vector<ElementItem> accounts = new Vector<ElementItem>();
		Element accountList = 
			(Element) application.getSessionManager()
			.getCachedItem(session, "capital", "roh-1", new Element(""));
		
		// A null result means the cache has no entry yet for this session.
		if ( accountList == null ) {
    		
    		Element element = application.getCoreDataSource().getElement(
    			application, connection, session.getUser(), new Element("Account"));
    		application.getCoreDataSource().getElementItems(
    			application, connection, element, session.getUser(), false, false,
    			4);
    		
    		for (ElementItem account : element.getElementItems() ) {
    			String item = account.getElementItem();
    			// An account is kept if its item is exactly 100000, starts with 00000, or starts
    			// with 4. For example, 410000 is kept and 200000 is dropped.
    			if ( item.equals("100000") || item.startsWith("00000") || item.startsWith("4") ) {
    				accounts.add(account);
    			}
    		}
    		
    		accountList = new Element("");
    		accountList.setElementItems(accounts);
    		
    		// The filtered accounts are wrapped in an Element so they can be cached. Later calls
    		// in the same session return them without a database query.
    		application.getSessionManager().addCachedItem(
    			session, "capital", "roh-1", accountList);
		
		} else {
			
			accounts = accountList.getElementItems();
		}

    	return accounts;
    }

}
