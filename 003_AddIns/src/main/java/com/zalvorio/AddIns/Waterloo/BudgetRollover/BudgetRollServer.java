/*
 * Runs the budget rollover on the server through one call to the stored procedure
 * waterloo_budget_roll_sp. The call's inputs are the routine's ids, the source version from
 * BudgetRollParams and the routine's own version, class and year as the target. The call runs with
 * auto-commit off. Two output strings return a success flag and messages, and the messages are
 * passed back to the caller. The three parameter-saving hooks do nothing.
 */
package com.zalvorio.AddIns.Waterloo.BudgetRollover;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.Locale;

public class BudgetRollServer implements AddInRoutineServer {

	public boolean processRoutine(Application server, DBConnection connection, Session session, AddInRoutine addInRoutine, int dailyStackNumber, StringBuffer messages, Locale locale, ProcessRecord processRecord) {

		// instanceof is also false for null, so a routine with no run-time params stops here with
		// a message and returns false.
		if (! (addInRoutine.getRunTimeParams() instanceof BudgetRollParams)) {
			messages.append("No run-time params supplied");
			return false;
		}
		Version sourceVersion = ((BudgetRollParams) addInRoutine.getRunTimeParams()).getSourceVersion();
		
		try {

			// exec waterloo_budget_roll_sp AddInID, DailyStackNumber, SourceVersionID, TargetVersionID, ClassID, BudgetYear, UniqueID, LoginID 
			DBExecutableObject eo  = new DBExecutableObject(0, "", 1, 1, 10, false, 0, 0, "waterloo_budget_roll_sp", "");

			// Parameters bind by position in the order of the procedure signature shown above:
			// routine id, stack number, source version, target version, class, year, process
			// unique id, login.
			DBStatement stmt = connection.createStatement(eo);
			stmt.addParameter(addInRoutine.getAddInRoutineId());
			stmt.addParameter(dailyStackNumber);
			stmt.addParameter(sourceVersion.getVersionId());
			stmt.addParameter(addInRoutine.getVersionClassYear().getVersion().getVersionId());
			stmt.addParameter(addInRoutine.getVersionClassYear().getClassOutline().getClassId());
			stmt.addParameter(addInRoutine.getVersionClassYear().getYear().getYear());
			stmt.addParameter(processRecord.getUniqueId());
			stmt.addParameter(session.getUser().getUserName());
			// Positions 9 and 10 are seeded with a blank and registered as string outputs; 9
			// returns the success flag and 10 returns the messages.
			for (int p = 9; p <= 10; p++) {
				stmt.addParameter(" ");
				stmt.registerOutParameterString(p);
			}
			// With auto-commit off, the procedure's work is committed as one unit, or rolled back
			// in the catch block if any step throws.
			connection.setAutoCommit(false);

			stmt.execute();
			connection.commit();

			String isOk = stmt.getOutputParameterString(9);
			String dmessages = stmt.getOutputParameterString(10);
			// The procedure marks line breaks as <nl>, so "Copied<nl>Done" becomes two lines.
			if (dmessages != null) dmessages = dmessages.replace("<nl>", "\n");

			if (dmessages == null) {
			} else {
				messages.append(dmessages);
			}

			// Only a flag of Y, ignoring case and surrounding spaces, counts as success. Any other
			// flag returns false and keeps the procedure's messages.
			if (!isOk.trim().equalsIgnoreCase("Y")) {
				connection.setAutoCommit(true);
				return false;
			}

		} catch (Exception ex) {
			connection.rollback();
			connection.setAutoCommit(true);

			// Text gathered so far is dropped and replaced by a fixed failure message, which is
			// logged together with the exception.
			messages.setLength(0);
			messages.append("waterloo_budget_roll_sp failed");
			server.log(messages.toString());
			server.log(ex);
			server.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));

			return false;
		}
		// Reached only on success; auto-commit is restored before the other returns.
		connection.setAutoCommit(true);

		return true;

	}

	public void saveRunTimeParams(Application server, DBConnection connection, User user, AddInRoutine addInRoutine, int dailyStackNumber) {
		// Nothing to do
	}

	public void saveStaticParams(Application server, DBConnection connection, User user, AddInRoutine addInRoutine) {
		// Nothing to do
	}

	public void retrieveStaticParams(Application server, DBConnection connection, User user, AddInRoutine addInRoutine) {
		// Nothing to do
	}

}
