/*
 * Runs the forecast transfer on the server as one transaction over a single connection. First it
 * writes a staging row for each Organization item, under the chosen nodes, that the user has
 * enough access to. Then it calls a datasource add-in procedure with the routine's year switched
 * to the forecast year. processRoutine turns auto-commit off and runs these two steps in order. It
 * commits only when both return true, rolls back on false or on any exception, and then restores
 * auto-commit, so the staging rows are still uncommitted while the procedure runs.
 */
package com.zalvorio.AddIns.UCSC.ForecastTransfer;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.ImportExportStaging;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.Locale;

public class ForecastTransferServer implements AddInRoutineServer {

	public ForecastTransferServer() {
	}

	public boolean processRoutine(Application application, DBConnection connection, Session session,
																														AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale,
																														ProcessRecord processRecord) {

		// instanceof is also false for null, so a routine with no run-time params stops here
		// before any database work.
		if (!(addInRoutine.getRunTimeParams() instanceof ForecastTransferParams)) {
			messages.append("No run-time params supplied");
			return false;
		}

		ForecastTransferParams params = (ForecastTransferParams)addInRoutine.getRunTimeParams();

		try {
			// switch from auto commit
			connection.setAutoCommit(false);

			// Staging runs first and the transfer runs only if it returns true. Extraction always
			// returns true or throws, so a false result here comes from processTransfer.
			boolean ret = extractElementItemFromNodes(application, connection, session.getUser(), addInRoutine, runId, messages, locale, processRecord, params);
			if (ret) {
				ret = processTransfer(application, connection, session.getUser(), addInRoutine, runId, messages, locale, processRecord, params);
			}
			
			// A single commit or rollback covers both the staging writes and the procedure, so a
			// failed transfer leaves no staging rows behind.
			if (ret)
				connection.commit();
			else
				connection.rollback();
			// switch back to auto-commit
			connection.setAutoCommit(true);

			return ret;
		}
		catch (Exception ex) {
			// Clears any partial messages so the caller sees only this failure text. The exception
			// itself goes to the dispatch messages and the log.
			messages.setLength(0);
			messages.append("AddIn Failed - ucsc_fcst_tsfer_sp");
			application.appendDispatchMessage(ex);
			application.log(ex);
			connection.rollback();
			// switch back to auto-commit
			connection.setAutoCommit(true);

			return false;
		}

	}

	/**
	 * Gathers the element items under every selected node and keeps those found in a freshly
	 * loaded Organization element whose security passes. It writes one staging row per kept item,
	 * tagged with runId. It always returns true, and failures surface as exceptions.
	 */
	private boolean extractElementItemFromNodes(Application application, DBConnection connection, User user,
																														AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale,
																														ProcessRecord processRecord, ForecastTransferParams params) throws Exception {

		CoreDatasource ds = application.getCoreDataSource();

		// retrieve the Organization element
		Element element = ds.getElement(application, connection, user, new Element("Organization"));
		element.setEnableDisplayReordering(false);

		// Items from all nodes are collected before any security check, so the Organization
		// element is reloaded once rather than once per node.
		TreeMapSet<ElementItem> items = new TreeMapSet<ElementItem>();

		// merge together all the element items for the nodes selected
		for (TreeNode node : params.getSelectedNodes()) {
			
			// get element items for node
			for (ElementItem item : ds.getElementItemsForNode(application, connection, user, node, element)) {
				items.add(item);
			}
		}

		// now reload the organizations - to get the current security
		element = ds.getElementItems(application, connection, element, user, false, false, 4);

		// for each element item in the nodes - ignore if not in organization set
		for (ElementItem item : items.values()) {
			// Membership is decided by indexOf, that is by ElementItem equality. The security
			// object is then read from the reloaded copy, not from the item the node returned.
			int i = element.getElementItems().indexOf(item);
			if (i < 0)
				continue;

			// check security - skip items without sufficient access
			ObjectSecurity os = element.getElementItems().get(i).getSecurityAccess();

			// Reads the level for context 4, and items at level 2 or below get no staging row.
			if (os.getContextSecLevel(4) <= 2)
				continue;

			// write out a staging member
			CellKey k = new CellKey(addInRoutine.getVersionClassYear().getVersion(),
					 							 		addInRoutine.getVersionClassYear().getClassOutline(),
							 							addInRoutine.getVersionClassYear().getYear(),
														"");

			// The key takes the routine's version, class outline and year, with an empty last
			// part. Every row from one run shares that key and runId and differs only by item.
			new ImportExportStaging(k, item, "Addin", runId, addInRoutine.getVersionClassYear())
					.executeStatement(connection);

		}

		return true;
	}

	/**
	 * Calls the datasource procedure with the routine set to the forecast year, then puts the
	 * original year back on the routine object.
	 */
	private boolean processTransfer(Application application, DBConnection connection, User user,
																														AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale,
																														ProcessRecord processRecord, ForecastTransferParams params) throws Exception {

		CoreDatasource ds = application.getCoreDataSource();
		// Built per run, not loaded. It names the data object and a type code for the datasource
		// call.
		AddIn addIn = new AddIn(addInRoutine.getAddInRoutineId());
		addIn.setDataObject("ucsc_fcst_tsfer_sp");
		addIn.setType(9);
		
		// run the procedure against the forecast year
		Year sourceYear = addInRoutine.getVersionClassYear().getYear();
		// The year is swapped on the same VersionClassYear that is passed in with addInRoutine.
		// For example, source year 2024 with forecast year 2025 makes the call under 2025.
		addInRoutine.getVersionClassYear().setYear(new Year(params.getForecastYear()));
		boolean ret = ds.processAddInRoutine(application, connection, user, addIn, addInRoutine, runId, messages, locale, processRecord.getUniqueId());

		// restore the source year
		addInRoutine.getVersionClassYear().setYear(sourceYear);
		return ret;

	}

	// no static or run-time params to persist
	public void retrieveStaticParams(Application application, DBConnection connection, User user,
			AddInRoutine addInRoutine) {

	}

	/**
	 * Empty, since nothing is stored between runs.
	 */
	public void saveStaticParams(Application application, DBConnection connection, User user,
			AddInRoutine addInRoutine) {

	}

	/**
	 * Empty as well, since the parameters live only in the routine object for this run.
	 */
	public void saveRunTimeParams(Application application, DBConnection connection, User user,
			AddInRoutine addInRoutine, int runId) {

	}


}
