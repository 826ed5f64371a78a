/*
 * Copies fund manager cell amounts for the default project into the database as key-cell change
 * transactions, skipping cells whose stored amount already matches. processOnSave calls process
 * after a save with source 0, using only the funds on the modified keys. processRoutine calls it
 * with source 1, using every category item. Only the capital and fund manager classes are handled.
 * A static lock lets one run proceed at a time, errors are logged and dispatched, and process
 * returns 0 on every path.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundManagerView;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnSaveServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class UpdateFundManagerCells implements AddInViewOnSaveServer, AddInRoutineServer {
	/**
	 * Shared by all instances, so saves and routine runs of this add-in never overlap.
	 */
	private static final Object lock = new Object();

	@Override
	public int processOnSave(Application application, DBConnection conn, Session session, View view, Version version, ClassOutline co,
			Year year, List<CellKey> modifiedCellKeys, boolean beforeSave) {
		// Nothing is synced until the data has been saved.
		if(beforeSave){
			return 0;
		}
		
		return process(application, conn, session, view, version, co, year, modifiedCellKeys, 0);
	}
	
	public int process(Application application, DBConnection conn, Session session, View view, Version version, ClassOutline co,
			Year year, List<CellKey> modifiedCellKeys, int source) {
		synchronized (lock) {
			try {				
				MessageTranslator translator = new Translator(application, Locale.getDefault());
				CoreDatasource ds = application.getCoreDataSource();
				CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();			
				
				//Get the model definition.
				ModelDataSet modelDataSet = cpds.getModelDataSet(application, conn, session, Locale.getDefault(), false, false);
				if(modelDataSet == null){
					return 0;
				}
				
				//Validate its one of the classes we are interested in
				ClassOutline capitalClass = modelDataSet.getCapitalClass();
				ClassOutline fundManagerClass = modelDataSet.getFundManagerClass();
				// Saves on any class other than the capital or fund manager class are ignored.
				if(!co.equals(capitalClass) && !co.equals(fundManagerClass)){
					return 0;
				}
				
				//Sync every single fund if coming from the routine
				Vector<ElementItem> funds = new Vector<ElementItem>();
				// The save path collects each distinct category item found on the modified keys;
				// keys with no category item add nothing.
				if(source == 0){
					Element categoryElement = modelDataSet.getCategoryElement();
					for (CellKey cellKey : modifiedCellKeys){
						ElementItem elementItem = cellKey.getKeySegmentItem(categoryElement);
						if(elementItem != null && !funds.contains(elementItem)){
							funds.add(elementItem);
						}
					}
				}
				else{
					Element categoryElement = modelDataSet.getCategoryElement();
					// The category items are loaded first if needed, so that getAllElementItems
					// returns the full set.
					if(!categoryElement.isItemsLoaded()){
						ds.getElementItems(application, conn, categoryElement, session.getUser(), false, true, -1);
					}
					funds = new Vector<ElementItem>(categoryElement.getAllElementItems());
				}
				
				FundManagerView fmv = new FundManagerView(translator, modelDataSet);
				// The funds are narrowed by the fund manager view's eligibility rules and then by
				// getValidFunds; if none remain, nothing is read or written.
				funds = fmv.getEligibleFunds(funds);
				funds = getValidFunds(funds);
				if(funds.isEmpty()){
					return 0;
				}
	        	
	        	//Read fund manager view data.
	        	CellData cellData = ds.getCellData(application, conn, session, version, fundManagerClass, year, funds, 
	        			false, false, false, false, true);
	        	
	        	Vector<ViewTransaction> transactions = new Vector<ViewTransaction>();	        	
	        	ElementItem defaultProject = modelDataSet.getMapping().getDefaultProject(modelDataSet.getClasses());
				for(CellKey cellKey : cellData.getCellKeysList()){
					// Only keys whose project segment is the default project are synced; all other
					// projects are skipped.
					if(!cellKey.getKeySegmentItem(defaultProject.getElement()).equals(defaultProject)){
						continue;
					}
					
					for(Cell cell : cellKey.getCellItemBalance().getCells()){
						Cell existingCell = ds.getCell(application, conn, cell);
						// Amounts are compared as exact doubles. A cell with no stored counterpart
						// still produces a transaction, with a null prior cell.
						if(existingCell != null && existingCell.getAmount() == cell.getAmount()){
							continue;
						}
						transactions.add(ViewTransaction.createKeyCellChangeTransaction(view, existingCell, cell, 
								"UpdateFundManagerCells addin","Sync FM to Capital"));					
					}				
				}
				
				//Now go update everything in the database
				if(!transactions.isEmpty()){
					// The update is done in one call, and only when at least one cell changed.
					ds.updateOperatingTransactions(application, conn, transactions, session.getUser());
				}
			} catch (Exception ex) {
				String message = "UpdateFundManagerCells addin failed";
				application.log(message);
				application.log(ex);
				application.appendDispatchMessage(message);
				application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
			}
			
			return 0;
		}		
	}
	
	/**
	 * Hook for subclasses to filter funds further; here every fund passes through unchanged.
	 */
	protected Vector<ElementItem> getValidFunds(Vector<ElementItem> allfunds){
		return allfunds;
	}
	
	/**
	 * Runs the sync with source 1, so every category item is a candidate. It uses a View named
	 * "Fund Manager" on the routine's class and an empty key list. It returns true even when
	 * process logged an error, because process catches its own exceptions.
	 */
	public boolean processRoutine(Application application, DBConnection conn, Session session, AddInRoutine addInRoutine, int runNo,
			StringBuffer message, Locale locale, ProcessRecord processRecord) {

		process(application, conn, session,
				new View(addInRoutine.getVersionClassYear().getClassOutline(), "Fund Manager"),
				addInRoutine.getVersionClassYear().getVersion(),
				addInRoutine.getVersionClassYear().getClassOutline(),
				addInRoutine.getVersionClassYear().getYear(),
				new ArrayList<CellKey>(),
				1);
		
		return true;
	}

	/**
	 * This routine keeps no parameters, so this method and the two below do nothing.
	 */
	public void retrieveStaticParams(Application application, DBConnection conn, User user, AddInRoutine addInRoutine) {
	}

	public void saveRunTimeParams(Application application, DBConnection conn, User user, AddInRoutine addInRoutine,
			int runNo) {
	}

	public void saveStaticParams(Application application, DBConnection conn, User user, AddInRoutine addInRoutine) {
	}
}
