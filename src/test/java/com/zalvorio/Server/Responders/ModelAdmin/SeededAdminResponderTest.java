package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Locking.WorkflowComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.GetTreesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.GetTreesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Classes.GetClassesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.GetElementsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.GetExportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.GetImportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation.GetAllocationsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Calculation.GetCalculationsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Reforecast.GetReforecastsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Trees.GetTreesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.GetVersionsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Workflow.GetWorkflowParamsResponder;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seeded ADMIN (db/reporting.sql's role defaults) enters each list of Model admin as the client
 * does (workflow with its lock) and may create there: the server allows it only at level 6, Yes,
 * in context 0 of the type.
 * The server starts as in DBConnectionTest.
 */
public class SeededAdminResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theSeededAdminMayCreateEveryObjectTypeOfTheModel() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			assertTrue(((GetElementsResponse)run(new GetElementsResponder(), new GetElementsRequest(), application,
					connection, session)).getElementSet().canCreateElements());
			assertTrue(((GetTreesResponse)run(new GetTreesResponder(), new GetTreesRequest(), application, connection,
					session)).getTreeSet().canCreateTrees());
			assertTrue(((GetVersionsResponse)run(new GetVersionsResponder(), new GetVersionsRequest(), application,
					connection, session)).getVersionSet().canCreateVersions());
			assertTrue(((GetClassesResponse)run(new GetClassesResponder(), new GetClassesRequest(), application,
					connection, session)).getClassSet().canCreateClasses());
			assertTrue(((GetImportsResponse)run(new GetImportsResponder(), new GetImportsRequest(), application,
					connection, session)).getImportSet().canCreateImports());
			assertTrue(((GetExportsResponse)run(new GetExportsResponder(), new GetExportsRequest(), application,
					connection, session)).getExportSet().canCreateExports());
			assertTrue(((GetCalculationsResponse)run(new GetCalculationsResponder(), new GetCalculationsRequest(),
					application, connection, session)).getCalculationSet().canCreateCalculations());
			assertTrue(((GetAllocationsResponse)run(new GetAllocationsResponder(), new GetAllocationsRequest(),
					application, connection, session)).getAllocationSet().canCreateAllocations());
			assertTrue(((GetReforecastsResponse)run(new GetReforecastsResponder(), new GetReforecastsRequest(),
					application, connection, session)).getReforecastSet().canCreateReforecasts());
			assertTrue(((GetAddInRoutinesResponse)run(new GetAddInRoutinesResponder(), new GetAddInRoutinesRequest(),
					application, connection, session)).getAddInRoutineSet().canCreateAddInRoutines());
			assertTrue(((GetWorkflowParamsResponse)run(new GetWorkflowParamsResponder(), new GetWorkflowParamsRequest(true),
					application, connection, session)).getWorkflowSet().canMaintainWorkflow());
		} finally {
			application.getLockManager().releaseLock(new WorkflowComponentLock(), session);
			connection.close();
		}
	}

	private static Response run(Responder responder, Request request, Application application, DBConnection connection,
			Session session) throws Exception {
		Response response = responder.processRequest(request, application, connection, Locale.US, session);
		assertFalse(response.toString(), response instanceof ErrorResponse);
		return response;
	}
}
