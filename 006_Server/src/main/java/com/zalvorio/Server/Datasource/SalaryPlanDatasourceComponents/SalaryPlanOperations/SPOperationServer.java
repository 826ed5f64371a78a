package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

/**
 * Implemented once per salary plan operation type; the caller first asks for setup parameters,
 * then passes the filled-in parameters back to runOperation.
 */
public interface SPOperationServer {
	/**
	 * Run the operation.
	 * @param application
	 * @param connection
	 * @param session
	 * @param locale
	 * @param params
	 * @return the status of the operation
	 */
	public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale,
			SPOperationParameters params) throws Exception;
	/**
	 * Get the parameters needed to start the operation
	 * @param application
	 * @param connection
	 * @param session
	 * @param locale
	 * @param operationParameters - the current operation parameters
	 * @return a specific SPOperationParameter subclass as necessary
	 */
	public SPOperationParameters getSetupParams(Application application, DBConnection connection, Session session, Locale locale,
			SPOperationParameters operationParameters) throws Exception;
}
