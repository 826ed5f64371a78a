/*
 * Sends add-in events from an open view to the server and returns what the server sends back. Each
 * method wraps one request in a batch from the session manager in DB_COMMIT_AFTER_ALL_REQUESTS
 * mode and sends it through the given pipe. The reply goes to the error manager before the method
 * reads the first response. A cell change yields the cells the server updated, and a save yields
 * an integer view reload action.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInCellChangedRequest;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInCellChangedResponse;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInOnSaveRequest;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInOnSaveResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.ArrayList;
import java.util.List;

public class AddInTransactions
{
	private Application application;
	
	public AddInTransactions(Application application)
	{
		this.application = application;
	}
	
	/**
	 * Returns the cells the server changed after the edit at row and col. On errors or an
	 * unexpected response it returns a new empty list rather than null, so callers can iterate the
	 * result without a check.
	 */
	public ArrayList<Cell> addInViewCellChanged(ClientToServerPipe pipe, AddIn addIn, View view, Version version, ClassOutline classOutline, Year year, int row, int col, Cell before, Cell after, ArrayList<Cell> rowCells)
	{
		UpdateAddInCellChangedRequest req = new UpdateAddInCellChangedRequest(addIn, view, version, classOutline, year, row, col, before, after, rowCells);
		
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("View Cell Changed Addin");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		// processErrors returns true when the batch carried errors, and an empty list then means
		// no cell updates are applied.
		if (application.getErrorManager().processErrors(respBatch))
		{
			return new ArrayList<Cell>();
		}
		
		Response response = respBatch.getFirstResponse();
		
		if (response != null && response instanceof UpdateAddInCellChangedResponse)
		{
			UpdateAddInCellChangedResponse resp = (UpdateAddInCellChangedResponse)response;
			return resp.getUpdates();
		}
		
		return new ArrayList<Cell>(); 
	}

	/**
	 * Returns the server's view reload action, or 0 when the first response is missing or of
	 * another type.
	 */
	public int addInViewOnSave(ClientToServerPipe pipe, AddIn addIn, View view, Version version, ClassOutline classOutline, Year year, List<CellKey> keys)
	{
		UpdateAddInOnSaveRequest req = new UpdateAddInOnSaveRequest(addIn, view, version, classOutline, year, keys);
		
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
		reqBatch.setRequestDescription("View On Save Addin");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		// The result of processErrors is not used here, so the first response is still read after
		// errors have been reported.
		application.getErrorManager().processErrors(respBatch);
		
		Response response = respBatch.getFirstResponse();
		
		if (response != null && response instanceof UpdateAddInOnSaveResponse)
		{
			return ((UpdateAddInOnSaveResponse)response).getViewReloadAction();
		}
		
		return 0;
	}
}
