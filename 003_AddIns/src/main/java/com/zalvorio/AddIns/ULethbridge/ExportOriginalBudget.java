/*
 * Server export hook that runs ExportProcessor.processExport with the final flag true;
 * ExportRevisedBudget is identical except that it passes false. Any exception is logged and
 * reported as failure by returning false; otherwise it returns true.
 */
package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInExportServer;

import java.util.Locale;

//
//  Routine to format data for export to Banner
//
public class ExportOriginalBudget implements AddInExportServer
{
	public boolean processForExport(Application application, DBConnection dbConnection, User user, Export exp,
		int runId, StringBuffer message, Locale locale, ProcessRecord record)
	{
		try
		{
			ExportProcessor.processExport( application, dbConnection, user, exp, runId, message, locale, record, true );
		}
		catch (Exception ex)
		{
			application.log(ex);
			return false;
		}
		return true;
	}

}
