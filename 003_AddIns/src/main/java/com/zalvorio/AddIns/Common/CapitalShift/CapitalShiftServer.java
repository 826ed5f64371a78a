/*
 * Runs a capital shift as a stored database procedure, once for each selected project.
 * processRoutine requires CapitalShiftRunTimeParams with at least one project. For each project it
 * calls the procedure named by the subclass's getAddInProcName, passing the version, year,
 * project, column range, shift, year range, access id, milestone id and user name. It reads back a
 * status flag and messages, stopping at the first project whose status is not "Y" or at any
 * exception. The static and run-time parameter hooks do nothing.
 */
package com.zalvorio.AddIns.Common.CapitalShift;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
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

public abstract class CapitalShiftServer implements AddInRoutineServer {
	public abstract String getAddInProcName();

	public boolean processRoutine(Application application, DBConnection dbc,
			Session session, AddInRoutine addInRoutine, int accessId,
			StringBuffer messages, Locale locale, ProcessRecord mileStone) {
		if (addInRoutine.getRunTimeParams() != null
				&& addInRoutine.getRunTimeParams() instanceof CapitalShiftRunTimeParams) {
			CapitalShiftRunTimeParams params = (CapitalShiftRunTimeParams) addInRoutine
					.getRunTimeParams();
			// An empty project list fails at once with a message, before any database call.
			if (params.getProjects().isEmpty()) {
				messages.append("No projects");
				return false;
			}
			try {
				for (ElementItem project : params.getProjects()) {
					// A fresh statement is built for each project.
					DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1,
							13, false, 0, 0, getAddInProcName(), "");

					DBStatement stmt = dbc.createStatement(eo);
					stmt
							.addParameter(addInRoutine.getVersionClassYear()
									.getVersion().getVersionId());
					stmt
							.addParameter(addInRoutine.getVersionClassYear()
									.getYear().getYear());
					stmt.addParameter(project.getElementItem());
					stmt.addParameter(params.getFromCol());
					stmt.addParameter(params.getToCol());
					stmt.addParameter(params.getShiftBy());
					stmt.addParameter(params.getFromYear());
					stmt.addParameter(params.getToYear());
					stmt.addParameter(accessId);
					stmt.addParameter(mileStone.getUniqueId());
					stmt.addParameter(session.getUser().getUserName());
					// parameters 12 and 13 return the status flag and messages
					for (int p = 12; p <= 13; p++) {
						// Each output slot gets a blank input value and is then registered as a
						// string output.
						stmt.addParameter(" ");
						stmt.registerOutParameterString(p);
					}
					stmt.execute();
					String isOk = stmt.getOutputParameterString(12);
					String dmessages = stmt.getOutputParameterString(13);
					if (dmessages != null) {
						// The procedure marks line breaks with "<nl>", and these are turned into
						// real newlines here.
						dmessages = dmessages.replace("<nl>", "\n");
					}

					// The status is compared after trimming and ignoring case, so " y " counts as
					// success. Any other value ends the run, leaving the success lines of earlier
					// projects in the buffer.
					if (isOk.trim().equalsIgnoreCase("Y")) {
						messages.append("Project ").append(
								project.getElementItem()).append(" shifted\n");
					} else {
						if (dmessages != null) {
							messages.append(dmessages);
						}
						return false;
					}
				}

				return true;
			} catch (Exception ex) {
				// On an exception the buffer is cleared, so earlier success lines are replaced by
				// one failure notice. The exception is logged and also sent as a dispatch message.
				messages.setLength(0);
				messages.append("AddIn Failed - ").append(getAddInProcName());
				application.appendDispatchMessage("AddIn Failed - "
						+ getAddInProcName());
				application.log(ex);
				application.appendDispatchMessage(CommonUtilities
						.ExceptionToString(ex));
				return false;
			}

		}
		// Reached when the run-time params are missing or of another type.
		messages.append("No run-time params supplied");
		return false;
	}

	/**
	 * Static parameters are not used, so retrieving and saving them does nothing.
	 */
	public void retrieveStaticParams(Application application, DBConnection dbc,
			User user, AddInRoutine addInRoutine) {
	}

	public void saveStaticParams(Application application, DBConnection dbc,
			User user, AddInRoutine addInRoutine) {
	}

	public void saveRunTimeParams(Application application, DBConnection dbc,
			User user, AddInRoutine addInRoutine, int accessId) {
	}

}
