/*
 * Recalculates financing formula cells for selected projects in two fixed views and writes back
 * only the cells whose amounts changed. For each view, processRoutine loads cell data, records the
 * starting amounts of certain physical columns, and loads the view with FinancingSplitsFillView's
 * static flag switched off. It then recalculates the view and turns each changed formula cell into
 * a transaction. All transactions from both views are saved in one update at the end, and any
 * exception makes the routine return false.
 */
package com.zalvorio.AddIns.HaltonRegion;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

public class FinancingRecalc implements AddInRoutineServer {

	@Override
	public boolean processRoutine(Application application,
			DBConnection connection, Session session,
			AddInRoutine addInRoutine, int runId, StringBuffer messages,
			Locale locale, ProcessRecord processRecord) {
		
		try {
			CoreDatasource ds = application.getCoreDataSource();
			ClassOutline co = addInRoutine.getVersionClassYear().getClassOutline();
			
			// An empty list can mean either all data or no projects, depending on
			// isFromWithinView.
			List<ElementItem> projects = getProjects(application, connection, session, addInRoutine);
			
			Vector<ViewTransaction> transactions = new Vector<ViewTransaction>();
			
			for ( String viewId : getBaseViewIds() ){
			
				processRecord.setMessage("Retrieving data...");
				
				// Data for every key is requested only when no projects were found and the routine
				// was not started from inside a view.
				boolean alldata = projects.isEmpty() && !addInRoutine.isFromWithinView();
							
				CellData cellData = ds.getCellData(application, connection, session, 
					addInRoutine.getVersionClassYear().getVersion(), 
					addInRoutine.getVersionClassYear().getClassOutline(), 
					addInRoutine.getVersionClassYear().getYear(), new Vector<ElementItem>( projects ), true, 
					false, false, alldata, true);
				
				// These are snapshot amounts taken before recalculation. A cell is stored only
				// when its physical column is 16–25 or 37–56, so cells in other columns have no
				// entry.
				TreeMap<Cell,Double> cellValues = new TreeMap<Cell,Double>();
				for ( CellKey cellKey : cellData.getCellKeysList() ){
	    			for (Cell cell : cellKey.getCellItemBalance().getCells()){
	    				int physicalClassColNo = cell.getPhysicalColNo();
	    				if ( physicalClassColNo >= 16 && physicalClassColNo <= 25 
	    					|| physicalClassColNo >= 37 && physicalClassColNo <= 56 ){
	    					double value = cell.getAmount();
	    					cellValues.put(cell, value);
	    				}
	    			}
				}
				
				processRecord.setMessage("Building view " + viewId + "...");				
				
	    		View view = new View(co, viewId);
	    		ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
	    		
	    		viewSelection.setSelectedVersion(addInRoutine.getVersionClassYear().getVersion());
	    		viewSelection.setSelectedYear(addInRoutine.getVersionClassYear().getYear());
	    		viewSelection.setSelectionType(-1);
	    		
	    		// Turning the flag off makes FinancingSplitsFillView, if its on-load hook runs
	    		// during this load, skip adding keys and reset the flag itself. Setting the flag
	    		// back to true afterwards restores it even if the hook never ran.
	    		FinancingSplitsFillView.setProcess(false);
	    		ViewData viewData = ds.getViewSelectionData(application, connection, viewSelection, session,
	    				true, false, true, cellData, locale);
	    		FinancingSplitsFillView.setProcess(true);
	    		
	    		processRecord.setMessage("Calculating view " + viewId + "...");
	    		// Recalculation must follow the load so that formula cells hold their new amounts
	    		// before they are compared with the snapshot.
	    		viewData.recalc();
	    		
	    		processRecord.setMessage("Extracting changes " + viewId + "...");
	    		for ( ViewDataRow viewDataRow : viewData.getBalanceRows() ){
					for ( ViewDataCell viewDataCell : viewDataRow.getViewCells().values() ){
						// Only cells with formula type 5 are checked for changes, and all other
						// cells are ignored.
						if ( viewDataCell.getFormulaType() != 5) continue;				
						Cell cell = viewDataCell.getDataCell();
						if ( cell != null ){
							// A cell counts as unchanged if it has no snapshot and is still 0.0,
							// or if it equals its snapshot exactly. For example, a cell
							// snapshotted at 100.0 that recalculates to 120.0 becomes a
							// transaction, and so does a cell with no snapshot that now holds 5.0.
							if ( ( !cellValues.containsKey(cell) && cell.getAmount() == 0.0 ) 
								|| ( cellValues.containsKey(cell) && cell.getAmount() == cellValues.get(cell)) ){
								// No change
							} else {
								ViewTransaction vt =
									ViewTransaction.createKeyCellChangeTransaction(view, null, 
										cell, viewId, "ROH FinancingRecalc addin"); 
								transactions.add(vt);
							}
						}
					}
				}
	    	
			}
			
			processRecord.setMessage("Updating database with changes...");
			// Changes from both views are sent in a single update call, which is skipped when
			// nothing changed.
			if ( !transactions.isEmpty() ){
				application.getCoreDataSource().updateOperatingTransactions(application, connection, transactions, session.getUser());
			}
			
			processRecord.setMessage("Successful");
			return true;
			
		} catch (Exception ex) {
			// The flag is reset here because an exception between the two setProcess calls would
			// otherwise leave it false.
			FinancingSplitsFillView.setProcess(true);
			application.log("Error in ROH FinancingRecalc addin");
			application.log(ex);
			application.appendDispatchMessage("Error in ROH FinancingRecalc addin");
			application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
		}
		
		return false;
	}

	protected String[] getBaseViewIds(){
		return new String[] { "Enter Financing Splits - by Project",
			"Final Financing - by Project" };
	}
	
	/**
	 * Builds a sorted, duplicate-free list of projects. Without run-time keys, the list is always
	 * empty.
	 */
	protected List<ElementItem> getProjects(Application application,
			DBConnection connection, Session session,
			AddInRoutine addInRoutine) throws Exception {
		
		List <CellKey> cellKeys = new ArrayList<CellKey>();
		Element projectElement = new Element("Project");
		List<ElementItem> projects = new ArrayList<ElementItem>();
		if (addInRoutine.isRunTimeKeys()) {
			// The keys are copied into a new list so the loops below never work on the view's own
			// key list.
			cellKeys = new ArrayList<CellKey>(addInRoutine.getKeysFromView().getCellKeysList());
			
			// Collect projects from the key ids when run from within the view
			if ( addInRoutine.isFromWithinView() ){
				for (CellKey cellKey:cellKeys){
					// Within a view, the project comes from the second dash-separated part of the
					// key id, and only when that part is longer than one character. For example,
					// "x-P100-y" gives P100, while "x-P-y" is skipped.
					String[] keyparts = cellKey.getKeyId().split("-");
					if (keyparts.length >= 2 && keyparts[1] != null && keyparts[1].length() > 1){
						ElementItem project = new ElementItem(projectElement, keyparts[1]);
						project.setSecurityUnlimited(session.getUser());
						if (project != null) {
							if (!projects.contains(project)) {
								projects.add(project);
			}	}	}	}
		}	}

		// Collect projects from the key segments when not run from within the view
		if (!addInRoutine.isFromWithinView()) {
			
			// Outside a view, the project segment is read directly from each key, and keys without
			// one are skipped.
			for (CellKey cellKey : cellKeys) {
				ElementItem project = cellKey.getKeySegmentItem(projectElement);
				if (project != null) {
					if (!projects.contains(project))
						projects.add(project);
		}	}	}
		// The list is sorted so that projects reach getCellData in a fixed order.
		Collections.sort(projects);
		return projects;
	}

	/**
	 * This routine has no static or run-time parameters, so the three parameter hooks do nothing.
	 */
	@Override
	public void retrieveStaticParams(Application application, DBConnection connection,
			User user, AddInRoutine addInRoutine) {
	}

	@Override
	public void saveStaticParams(Application application, DBConnection connection,
			User user, AddInRoutine addInRoutine) {
	}

	@Override
	public void saveRunTimeParams(Application application, DBConnection connection,
			User user, AddInRoutine addInRoutine, int runTimeNo) {
	}

}
