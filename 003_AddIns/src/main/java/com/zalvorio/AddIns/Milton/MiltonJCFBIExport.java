/*
 * Writes an export file from the database: for the export's version and year it reads every
 * out_rec value from milton_jcfbi_vw, sorted by that column, and writes each one as a line to the
 * file at the export's add-in path. processForExport returns true once the row loop ends normally
 * and false if any exception is thrown. The stream is closed in both cases.
 */
package com.zalvorio.AddIns.Milton;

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

/**
 * @see AddInExportServer
 */
public class MiltonJCFBIExport implements AddInExportServer
{
    public MiltonJCFBIExport()
    {
    }

    @Override
    public boolean processForExport(Application application, 
                                    DBConnection dbConnection, 
                                    User user, 
                                    Export exportDef, 
                                    int exportRunId, 
                                    StringBuffer debugLogLines, 
                                    Locale locale, 
                                    ProcessRecord runningProcess) {
        FileOutputStream os = null;
        // The platform line separator is used, so line endings in the file follow the operating
        // system the server runs on.
        String lineSep = System.getProperty("line.separator");
        try {
            // FileOutputStream creates the file, or truncates it if it already exists, so each run
            // replaces the previous output.
            os = new FileOutputStream(new File(exportDef.getAddInFilePath()));
            // The two placeholders are bound by position, version id first and year second, which
            // is the order of the addParameter calls below.
            String query = "select out_rec from milton_jcfbi_vw where version = ? and year = ? order by 1";
            DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 2, false, 1, 100, query, "");
            DBStatement stmt = dbConnection.createStatement(eo);
            stmt.addParameter(exportDef.getVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(exportDef.getVersionClassYear().getYear().getYear());
            DBResults results = stmt.execute();
            // Each pass reads one row. The loop stops when the first result set has no more rows
            // or when the result set count is negative.
            while (results != null) {
                if (results.getNoResultSets() >= 0) {
                    if (results.getResultSet(0).hasMoreRows() == false)
                        break;
                    DBRow row = results.getResultSet(0).getNextRow();
                    String rec = row.getField(0).getSData();
                    // getBytes() with no argument encodes with the platform default charset.
                    os.write(rec.getBytes());
                    os.write(lineSep.getBytes());
                    }
                else
                    break;
                }
            }
        
        catch (Exception ex) {
            // On failure the finally block still closes the stream, and any rows already written
            // stay in the file.
            return false;
            }
        finally {
            // An exception from close is swallowed, so it cannot change the value already chosen
            // for return.
            try {
                if (os != null)
                    os.close();
                }
            catch (Exception exx) {
                }
            }

        return true;
        }
    }
