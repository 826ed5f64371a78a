/*
 * Runs the salary-plan operation that moves employees from one position-step to another.
 * getSetupParams calls the stored procedure SP_MOVE_STEP_GET for the year, version and user, and
 * builds the list of position-steps the move can choose from. runOperation takes the chosen move
 * and passes it to SP_MOVE_STEP. It then writes a two-column report into the monitorable's process
 * record and marks that record complete. The year and version come from the parameter object in
 * both methods, and the process record is handed to the process monitor only at the very end.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MovePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MovePositionStepParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MovePositionStepServer implements SPOperationServer {

	@Override
	public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale,
			SPOperationParameters params) throws Exception {
		// Any other parameter subclass is rejected with a false status before the process record
		// is touched, so no progress is ever reported for it.
		if (!(params instanceof MovePositionStepParameters)) {
			return new SPOperationStatus (false);
		}
		MovePositionStepParameters parameter = (MovePositionStepParameters)params;
		User user = session.getUser();
		MovePositionStep movePositionStep = parameter.getMovePositionStep();
		// A missing move is also rejected before the record is started, leaving the monitor
		// untouched.
		if (movePositionStep == null) {
			return new SPOperationStatus(false);
		}
		Translator translator = new Translator(application, locale);
		ProcessRecord processRecord = parameter.getMonitorable().getProcessRecord();
		// Progress jumps straight to 50 because the procedure below is one call with no
		// intermediate steps to report.
		processRecord.setStatus(ProcessRecord.STATUS_STARTED);
		processRecord.setMessage(translator.getLocalName("Moving employees..."));
		processRecord.setPercentComplete(50);

		// Run the procedure
		DBStatement stmt = connection.createStatement(0, "SP_MOVE_STEP");
		// The order must match SP_MOVE_STEP: year, version id, from position, from step, to
		// position, to step, anniversary flag, effective date, user id. The effective date is sent
		// even when the anniversary flag is set.
		stmt.addParameter(parameter.getYear().getYear().getYear());
		stmt.addParameter(parameter.getVersion().getVersion().getVersionId());
		stmt.addParameter(movePositionStep.getFromPosStep().getPosition().getPositionId());
		stmt.addParameter(movePositionStep.getFromPosStep().getStepId());
		stmt.addParameter(movePositionStep.getToPosStep().getPosition().getPositionId());
		stmt.addParameter(movePositionStep.getToPosStep().getStepId());
		stmt.addParameter(movePositionStep.isAnnivDate());
		stmt.addParameter(movePositionStep.getEffectiveDate());
		stmt.addParameter(user.getId());
		
		// The returned results are not read; success is assumed whenever no exception is thrown.
		// If the call throws, this method leaves the record at STARTED and 50 percent.
		stmt.execute();

		// Fill in report data
		List<String[]> recs = new ArrayList<String[]>();
		// Each report row is a label/value pair; the values repeat exactly what was sent to the
		// procedure.
		recs.add(new String[] { translator.getLocalName("Type"), 
				translator.getLocalName("Move Employees between position-steps") });
		recs.add(new String[] { translator.getLocalName("Year"), parameter.getYear().getYear().getYear() });
		recs.add(new String[] { translator.getLocalName("Version"), parameter.getVersion().getVersion().getVersionId() });
		recs.add(new String[] { translator.getLocalName("From Position ID"), movePositionStep.getFromPosStep().getPosition().getPositionId() });
		recs.add(new String[] { translator.getLocalName("From Step ID"), movePositionStep.getFromPosStep().getStepId() });
		recs.add(new String[] { translator.getLocalName("To Position ID"), movePositionStep.getToPosStep().getPosition().getPositionId() });
		recs.add(new String[] { translator.getLocalName("To Step ID"), movePositionStep.getToPosStep().getStepId() });
		recs.add(new String[] { translator.getLocalName("Move on Anniversary"), movePositionStep.isAnnivDate() ? translator.getLocalName("Yes") : translator.getLocalName("No") });
		// The effective date row appears only when the move is not on the anniversary, formatted
		// as a short date and time in the caller's locale.
		if (!movePositionStep.isAnnivDate()) {
			recs.add(new String[] { translator.getLocalName("Effective Date"), DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(movePositionStep.getEffectiveDate()) });
		}
		// Add all of the other data
		for (String[] rec : recs) {
			// Rows are added in list order, so Type is always the first row of the report.
			processRecord.getReport().addRecord(rec);
		}
		processRecord.setIsReport(true);

		// Add the process completion information
		processRecord.getReport().addColWidths(new int[] { 120, 300 });
		processRecord.setPercentComplete(100);
		processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
		// Unlike the earlier progress message, this text is not passed through the translator.
		processRecord.setMessage("Successful");
		processRecord.setEndDate(new java.util.Date());
		// Now update this record
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
		return new SPOperationStatus (true);
	}

	@Override
	public SPOperationParameters getSetupParams(Application application, DBConnection connection, Session session,
			Locale locale, SPOperationParameters operationParameters) throws Exception {
		User user = session.getUser();
		SPOperation operation = operationParameters.getOperation();
		SalaryPlanYear year = operationParameters.getYear();
		SalaryPlanVersion version = operationParameters.getVersion();
		List<PositionStep> positionSteps = new ArrayList<PositionStep>();
		// Arguments are year, version id and user id, in that order.
		DBStatement stmt = connection.createStatement(0, "SP_MOVE_STEP_GET");
		stmt.addParameter(year.getYear().getYear());
		stmt.addParameter(version.getVersion().getVersionId());
		stmt.addParameter(user.getId());
		DBResults results = stmt.execute();
		// A null result or no result sets gives a default object built around an empty
		// MovePositionStep. An empty first result set instead gives the list constructor with an
		// empty list.
		if (results == null || results.getNoResultSets() <= 0)
			// Return a default object
			return new MovePositionStepParameters(operation, new MovePositionStep(), year, version);
		while (results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			// Only fields 2 to 5 are read: position id, description, and the two values given to
			// PositionStep with zero amounts. A new Position is made per row, so rows sharing a
			// position id get separate objects.
			Position position = new Position(year, version, row.getField(2).getSData());
			position.setPositionDescription(row.getField(3).getSData());
			PositionStep positionStep = new PositionStep(position, row.getField(4).getSData(), row.getField(5).getSData(), 0.0, 0.0);
			positionSteps.add(positionStep);
		}
		return new MovePositionStepParameters(operation, positionSteps, year, version);
	}

}
