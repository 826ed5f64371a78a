package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorLock;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportFoldersResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes UpdateReportFoldersRequests.
 *
 */
public class UpdateReportFoldersResponder implements Responder
{

	public UpdateReportFoldersResponder()
	{
	}

	/**
	 * Replaces the stored report folders with the folders of the request's tree. The client sends
	 * the folders only (report nodes are stripped, each report's folder goes by
	 * UpdateReportFolderRequest), and only when its navigator changed, so the tree is written as
	 * it comes.
	 */
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		if ( !(request instanceof UpdateReportFoldersRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		UpdateReportFoldersRequest req = (UpdateReportFoldersRequest)request;

		NavigatorTree tree = req.getNavigatorTree();

		if ( tree == null )
			return new UpdateReportFoldersResponse();

		/***** only the session holding the reports navigator lock may change it *****/
		if ( application.getLockManager().isObjectLockedByAnotherSession(new ReportsNavigatorLock(), session) )
			return new GeneralErrorResponse("S-0012", "ERR-S-0012", "Reports Navigator Locked", null, "Server");

		CoreDatasource ds = application.getCoreDataSource();

		// "Report" is the folder type the report list reads its navigator tree with
		ds.updateNavigatorTree(application, connection, session.getUser(), "Report", tree);

		return new UpdateReportFoldersResponse();
	}

}
