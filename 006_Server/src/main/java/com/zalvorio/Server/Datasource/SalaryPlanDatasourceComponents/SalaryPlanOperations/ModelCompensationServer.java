/*
 * Runs the compensation model for a plan year and version. It passes a base and a target
 * compensation type, a factor, and the group, hourly or salary, classification and status
 * selections to SP_MODEL_COMP. Before that call, runOperation registers the chosen departments
 * under the user's id with one delete call and one insert per department. Afterwards it records
 * the inputs as a report and marks the process successful. getSetupParams hands back
 * ModelCompensationParameters with an empty CompModel, the only parameter type runOperation
 * accepts.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CompModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ModelCompensationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ModelCompensationServer 
	implements SPOperationServer 
{
public ModelCompensationServer()
	{
	}

@Override
public SPOperationStatus runOperation(Application application,
		DBConnection conn, Session session,Locale locale,
		SPOperationParameters params) throws Exception 
	{
	// The operation fails without touching the process record if the parameters are the wrong type
	// or the CompModel or its department list is null; an empty list is allowed.
	if (!(params instanceof ModelCompensationParameters))
		{
		return new SPOperationStatus(false);
		}
	
	ModelCompensationParameters parameter = (ModelCompensationParameters)params;
	User user = session.getUser();
	CompModel compModel = parameter.getCompModel();
	if (compModel == null || compModel.getDeptItems() == null) 
		{
		return new SPOperationStatus(false);
		}
	
	Translator translator = new Translator(application, locale);
	ProcessRecord processRecord = 
		parameter.getMonitorable().getProcessRecord();
	
	// Status 1 = in process
	processRecord.setStatus(ProcessRecord.STATUS_STARTED);
	processRecord.setMessage(
		translator.getLocalName("Registering selected departments..."));
	processRecord.setPercentComplete(30);
	
	// Department registration happens before SP_MODEL_COMP, and every call passes the session
	// user's id as its first parameter.
	DBStatement stmt = conn.createStatement(
			0, "SP_COPY_DEPARTMENTS_DELETE");
	stmt.addParameter(user.getId());
	stmt.execute();
	
	for (SalaryPlanElementItem dept : compModel.getDeptItems())
		{
		stmt = conn.createStatement(
				0, "SP_COPY_DEPARTMENTS_INSERT");
		stmt.addParameter(user.getId());
		stmt.addParameter(dept.getElementItem().getItem());
		stmt.execute();
		}
	
	processRecord.setMessage(
		translator.getLocalName("Modeling data..."));
	processRecord.setPercentComplete(60);
	
	// No source year or version is passed here. The procedure gets, in this sequence: user id,
	// year, version, base and target compensation type ids, factor, group id, the hourly/salary
	// value, classification and status.
	stmt = conn.createStatement(
			0, "SP_MODEL_COMP");
	stmt.addParameter(user.getId());
	stmt.addParameter(parameter.getYear().getYear().getYear());  
	stmt.addParameter(parameter.getVersion().getVersion().getVersionId());  
	stmt.addParameter(compModel.getBaseCompType().getCompTypeId());
	stmt.addParameter(compModel.getTargetCompType().getCompTypeId());
	stmt.addParameter(compModel.getFactor());
	stmt.addParameter(compModel.getGroup().getGroupId());
	stmt.addParameter(compModel.getHourOrSalary());
	stmt.addParameter(compModel.getClassification());
	stmt.addParameter(compModel.getStatus());
	// The procedure's results are not read, so the success reported below depends only on no
	// exception being thrown.
	stmt.execute();
	
	// Report rows pair a translated label with each input value, followed by one row per
	// department holding its element id, then its masked item and description.
	List<String[]> recs = new ArrayList<String[]>();
	recs.add(new String[]{translator.getLocalName("Type"),
			translator.getLocalName("Model compensation")});
	recs.add(new String[]{translator.getLocalName("Year"),parameter.getYear().getYear().getYear()});
	recs.add(new String[]{translator.getLocalName("Version"),parameter.getVersion().getVersion().getVersionId()});
	recs.add(new String[]{translator.getLocalName("Base Comp Type"),compModel.getBaseCompType().getCompTypeId()});
	recs.add(new String[]{translator.getLocalName("Target Comp Type"),compModel.getTargetCompType().getCompTypeId()});
	recs.add(new String[]{translator.getLocalName("Factor"),Double.toString(compModel.getFactor())});
	recs.add(new String[]{translator.getLocalName("Group"),compModel.getGroup().getGroupId()});
	recs.add(new String[]{translator.getLocalName("Hourly / Salary"),compModel.getHourOrSalary()});
	recs.add(new String[]{translator.getLocalName("Classification"),compModel.getClassification()});
	recs.add(new String[]{translator.getLocalName("Status"),compModel.getStatus()});
	for (SalaryPlanElementItem dept : compModel.getDeptItems())
		{
		recs.add(new String[]{dept.getElementItem().getElement().getElementId(),
				dept.getMaskedItem()+" "+dept.getDescription()});
		}
	
	for (String[]rec:recs)
		{
		processRecord.getReport().addRecord(rec);
		}
	
	processRecord.setIsReport(true);
	processRecord.getReport().addColWidths(new int[]{120,300});		
		
	// Progress goes 30, 60, then 100 here; the end time is stamped before the record is pushed to
	// the process monitor.
	processRecord.setPercentComplete(100);
	// Status 2 = successful
	processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
	processRecord.setMessage("Successful");
	processRecord.setEndDate(new Date());
	application.getProcessMonitor().updateProcessRecord(processRecord, true);
	
	return new SPOperationStatus(true);
	}

@Override
public SPOperationParameters getSetupParams(Application application,
		DBConnection conn, Session session,Locale locale,
		SPOperationParameters operationParameters) 
	{
	// The empty CompModel is a template for the caller, and only the operation, year and version
	// carry over.
	return new ModelCompensationParameters(operationParameters.getOperation(),
			new CompModel(),
			operationParameters.getYear(),
			operationParameters.getVersion());
	}

}
