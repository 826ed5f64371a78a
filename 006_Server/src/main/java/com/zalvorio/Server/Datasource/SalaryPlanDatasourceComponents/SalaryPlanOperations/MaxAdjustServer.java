/*
 * Adjusts position and step maximums for a target plan year and version, using a source year and
 * version, a factor, and filters for group, hourly or salary, classification, status and a set of
 * departments. runOperation first registers the departments under the user's id through
 * SP_COPY_DEPARTMENTS_DELETE and one SP_COPY_DEPARTMENTS_INSERT per department. It then calls
 * SP_ADJUST_MAXS with that same user id, writes a report of the inputs to the process record and
 * marks it successful. getSetupParams returns an empty MaxAdjust inside the MaxAdjustParameters
 * that runOperation requires.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MaxAdjust;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MaxAdjustParameters;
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

public class MaxAdjustServer implements SPOperationServer 
	{

	public MaxAdjustServer()
		{
		}

	@Override
	public SPOperationStatus runOperation(Application application,
			DBConnection conn, Session session, Locale locale,
			SPOperationParameters params) throws Exception 
		{
		// A wrong parameter type, a null MaxAdjust or a null department list fails here; an empty
		// department list still runs.
		if (!(params instanceof MaxAdjustParameters))
			{
			return new SPOperationStatus(false);
			}

		MaxAdjustParameters parameter = (MaxAdjustParameters)params;
		User user = session.getUser();
		MaxAdjust maxAdjust = parameter.getMaxAdjust();
		if (maxAdjust == null || maxAdjust.getDeptItems() == null) 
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
		
		// This call runs before the inserts; it and each insert are keyed by the user's id, which
		// is also the first argument of SP_ADJUST_MAXS.
		DBStatement stmt = conn.createStatement(
				0, "SP_COPY_DEPARTMENTS_DELETE");
		stmt.addParameter(user.getId());
		stmt.execute();
		
		// Each selected department is inserted with its item value.
		for (SalaryPlanElementItem dept : maxAdjust.getDeptItems())
			{
			stmt = conn.createStatement(
					0, "SP_COPY_DEPARTMENTS_INSERT");
			stmt.addParameter(user.getId());
			stmt.addParameter(dept.getElementItem().getItem());
			stmt.execute();
			}
		
		processRecord.setMessage(
			translator.getLocalName("Adjusting maximums..."));
		processRecord.setPercentComplete(60);
		
		// SP_ADJUST_MAXS receives, in this sequence: user id, target year and version, source year
		// and version, factor, group id, the hourly/salary value, classification and status.
		stmt = conn.createStatement(
				0, "SP_ADJUST_MAXS");
		stmt.addParameter(user.getId());
		stmt.addParameter(parameter.getYear().getYear().getYear());  
		stmt.addParameter(parameter.getVersion().getVersion().getVersionId());  
		stmt.addParameter(maxAdjust.getSourceYear().getYear().getYear());
		stmt.addParameter(maxAdjust.getSourceVersion().getVersion().getVersionId());
		stmt.addParameter(maxAdjust.getFactor());
		stmt.addParameter(maxAdjust.getGroup().getGroupId());
		stmt.addParameter(maxAdjust.getHourOrSalary());
		stmt.addParameter(maxAdjust.getClassification());
		stmt.addParameter(maxAdjust.getStatus());
		// Return values are not examined, so the run is reported as successful whenever no
		// exception is thrown.
		stmt.execute();
		
		// The report lists each input as a label/value row, then one row per department labelled
		// by its element id, with the masked item and description joined by a space.
		List<String[]> recs = new ArrayList<String[]>();
		recs.add(new String[]{translator.getLocalName("Type"),
				translator.getLocalName("Adjust Position / Step maximums")});
		recs.add(new String[]{translator.getLocalName("Target Year"),parameter.getYear().getYear().getYear()});
		recs.add(new String[]{translator.getLocalName("Target Version"),parameter.getVersion().getVersion().getVersionId()});
		recs.add(new String[]{translator.getLocalName("Source Year"),maxAdjust.getSourceYear().getYear().getYear()});
		recs.add(new String[]{translator.getLocalName("Source Version"),maxAdjust.getSourceVersion().getVersion().getVersionId()});
		recs.add(new String[]{translator.getLocalName("Factor"),Double.toString(maxAdjust.getFactor())});
		recs.add(new String[]{translator.getLocalName("Group"),maxAdjust.getGroup().getGroupId()});
		recs.add(new String[]{translator.getLocalName("Hourly / Salary"),maxAdjust.getHourOrSalary()});
		recs.add(new String[]{translator.getLocalName("Classification"),maxAdjust.getClassification()});
		recs.add(new String[]{translator.getLocalName("Status"),maxAdjust.getStatus()});
		for (SalaryPlanElementItem dept : maxAdjust.getDeptItems())
			{
			recs.add(new String[]{dept.getElementItem().getElement().getElementId(),
					dept.getMaskedItem()+" "+dept.getDescription()});
			}
		
		for (String[] rec:recs)
			{
			processRecord.getReport().addRecord(rec);
			}
		
		processRecord.setIsReport(true);
		processRecord.getReport().addColWidths(new int[]{120,300});		

		// Progress jumps from 60 to 100 once the report is built, and the record is pushed to the
		// process monitor with its end time.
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
			DBConnection conn, Session session,
			Locale locale, SPOperationParameters operationParameters) 
		throws Exception 
		{
		// The MaxAdjust starts empty for the client to fill in; the year and version come from the
		// incoming parameters.
		return new MaxAdjustParameters(operationParameters.getOperation(),
				new MaxAdjust(),
				operationParameters.getYear(),
				operationParameters.getVersion());
		}

	}
