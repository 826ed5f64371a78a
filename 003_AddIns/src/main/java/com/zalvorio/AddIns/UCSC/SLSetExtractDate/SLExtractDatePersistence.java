/*
 * Stores the staff and academic dates of the extract-date add-in in the ucsc_sl_pps_extract_date
 * table. retrieveStaticParams attaches a fresh params object to the routine and then fills it from
 * the table. saveStaticParams replaces the table's contents with the routine's params in one
 * transaction. Both report failures to the application's dispatch messages and log instead of
 * throwing.
 */
package com.zalvorio.AddIns.UCSC.SLSetExtractDate;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutinePersistence;

public class SLExtractDatePersistence implements AddInRoutinePersistence {

        /**
         * The params are attached before the read, so a failed query still leaves the routine with
         * params, whose dates default to the time they were built.
         */
        public void retrieveStaticParams(Application application,DBConnection connection,User user,AddInRoutine addInRoutine){
            SLExtractDateStaticParams params = new SLExtractDateStaticParams();
            addInRoutine.setStaticParams(params);

            try{
                retrieveParams(connection, params);
            }catch(Exception ex){
                final String msg = "AddIn Failed - SLExtractDatePersistence - retrieveStaticParams";
                application.appendDispatchMessage(msg);
                application.appendDispatchMessage(ex);
                application.log(msg);
                application.log(ex);
            }
        }

        public void saveStaticParams(Application application,DBConnection connection,User user,AddInRoutine addInRoutine){
            // Any other params type is refused with a message, and nothing is written.
            if(!(addInRoutine.getStaticParams() instanceof SLExtractDateStaticParams)){
                application.appendDispatchMessage("Wrong static parameters object");
                return;
            }

            SLExtractDateStaticParams params = (SLExtractDateStaticParams)addInRoutine.getStaticParams();

            try{
                // With auto-commit off, the delete and the insert in saveParams succeed or fail
                // together. Auto-commit is switched back on after both commit and rollback.
                connection.setAutoCommit(false);

                saveParams(connection, params);

                connection.commit();
                connection.setAutoCommit(true);
            }catch(Exception ex){
                // Undoes the delete if the insert failed, so the previous row survives.
                connection.rollback();
                connection.setAutoCommit(true);

                final String msg = "AddIn Failed - SLExtractDatePersistence - saveStaticParams";
                application.appendDispatchMessage(msg);
                application.appendDispatchMessage(ex);
                application.log(msg);
                application.log(ex);
            }
        }

        public void saveRunTimeParams(Application application,DBConnection connection,User user,AddInRoutine addInRoutine, int runId){
            //no-op
        }

    private void retrieveParams(DBConnection connection,SLExtractDateStaticParams params)throws Exception{
        DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 0, false, 1, 1, "select * from ucsc_sl_pps_extract_date", "");
        DBStatement stmt = connection.createStatement(eo);

        DBResults results = stmt.execute();
        // Each row overwrites both dates, so the last row read wins. With no rows, the params keep
        // their defaults.
        while(results!=null && results.getNoResultSets()>=0 && results.getResultSet(0).hasMoreRows()){
            DBRow row = results.getResultSet(0).getNextRow();

            params.setStaffDate(row.getField(0).getTsData());
            params.setAcademicDate(row.getField(1).getTsData());
        }
    }

    private void saveParams(DBConnection connection,SLExtractDateStaticParams params)throws Exception{
        // After a successful save, the table holds exactly the one row inserted below.
        DBExecutableObject eo = new DBExecutableObject(0, "", 0, 1, 0, false, 0, 0, "delete ucsc_sl_pps_extract_date", "");
        DBStatement stmt = connection.createStatement(eo);

        stmt.execute();

        eo = new DBExecutableObject(0, "", 0, 1, 3, false, 0, 0, "insert into ucsc_sl_pps_extract_date values(?,?,?)", "");
        stmt = connection.createStatement(eo);

        // Binds in placeholder order: staff date, academic date, then the literal "N".
        stmt.addParameter(params.getStaffDate());
        stmt.addParameter(params.getAcademicDate());
        stmt.addParameter("N");
        
        stmt.execute();
    }
}
