package com.zalvorio.AddIns.Grimsby;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInExportServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class GrimsbyBudgetVadimExport implements AddInExportServer
{
	/**
	 * Writes one line per view row to the add-in file path and returns false on any error. A file
	 * that was already opened stays on disk, possibly partly written.
	 */
	public boolean processForExport(Application application, DBConnection connection, User user, Export export, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord)
	{
		FileOutputStream os = null;
		String lineSep = System.getProperty("line.separator");
		
		try
		{
			//
			// Open the new file for output
			//
			
			os = new FileOutputStream(new File(export.getAddInFilePath()));

			//
			// Load the data using a sql select 
			//
			
			String query = "select all_record from grimsby_vadim_exp_budget_vw where version = ? and year = ? order by 1";
			
			// we just need the first column of the resultset - this has the entire record that we're
			// then going to write to the file
			DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 2, false, 1, 100, query, "");
			
			DBStatement stmt = connection.createStatement(eo);

			stmt.addParameter(export.getVersionClassYear().getVersion().getVersionId());
			stmt.addParameter(export.getVersionClassYear().getYear().getYear());
			
			DBResults results = stmt.execute();
			
			while(results != null && results.getNoResultSets() >= 0)
			{
				// the rows come back in the first resultset
				if(!results.getResultSet(0).hasMoreRows())
					break;
			
				DBRow row = results.getResultSet(0).getNextRow();
			
				String rec = row.getField(0).getSData();
			
				// write it to the file
				os.write(rec.getBytes());
				
				// and then write a line separator
				os.write(lineSep.getBytes());
			}
		}
		catch(Exception ex)
		{
			return(false);
		}
		finally
		{
			try
			{
				if(os != null)
					os.close();
			}
			catch(Exception ex)
			{
			}
		}
		
		return(true);
	}
}
