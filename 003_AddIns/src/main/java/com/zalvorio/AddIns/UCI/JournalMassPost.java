/*
 * Server routine that posts every journal of the routine's version, class and year whose posted
 * flag is 'C' or 'N'. It first reads all matching journal ids with auto-commit on. It then turns
 * auto-commit off and posts each journal in id order as its own transaction, committing successes
 * and rolling back failures. Each journal adds one line to messages; any exception rolls back,
 * replaces all messages with a single failure line and returns false.
 */
package com.zalvorio.AddIns.UCI;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Class JournalMassPost.
 */
public class JournalMassPost implements AddInRoutineServer {

    @Override
    public boolean processRoutine(Application application, DBConnection dbConn, Session session, AddInRoutine addInRoutine, 
            int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord) {

        try {
            Version version = addInRoutine.getVersionClassYear().getVersion();
            Year year = addInRoutine.getVersionClassYear().getYear();
            ClassOutline cls = addInRoutine.getVersionClassYear().getClassOutline();
            List<Journal> postedJournals = new ArrayList<Journal>();

            dbConn.setAutoCommit(true);
            // Ordering by the id column makes the journals post in ascending id order.
            DBExecutableObject dbe = new DBExecutableObject(0, 
                                                            "", 0, 0, 3, false, 
                                                            1, 1000, 
                    "select journal_id from journals where version = ? and class = ? and year = ? and posted in ('C','N') " +
                        "order by 1", "");
            DBStatement ps = dbConn.createStatement(dbe);
            
            ps.addParameter(version.getVersionId());
            ps.addParameter(cls.getClassId());
            ps.addParameter(year.getYear());
            
            DBResults dbr = ps.execute();
            
            // All ids are collected before any posting starts, so postJournal never runs while
            // this result is still being read.
            while(dbr != null && dbr.getNoResultSets() >= 0 && dbr.getResultSet(0).hasMoreRows()) {
                DBRow dbrr = dbr.getResultSet(0).getNextRow();
                Journal journal = new Journal(version, cls, year, dbrr.getField(0).getSData());
                
                postedJournals.add(journal);
            }
            // With auto-commit off, each journal's posting writes stay pending until the commit or
            // rollback below.
            dbConn.setAutoCommit(false);

            for(Journal journal : postedJournals) {
                // A fresh buffer for each journal keeps one journal's failure details out of the
                // next.
                StringBuffer temp = new StringBuffer();
                boolean state = application.getCoreDataSource().postJournal(application, dbConn, processRecord.getSession(), locale, journal,
                    temp);
                // For ids 0003 passing and 0004 failing, messages gets "0003 POSTED", then "0004
                // POSTING FAILED" followed by the failure details.
                messages.append(journal.getJournalId()).append(" ").append((state ? "POSTED" : "POSTING FAILED"))
                        .append("\n");
                
                if(!state) {
                    // Rolls back only this journal's work and moves on, so one failure does not
                    // stop the rest.
                    dbConn.rollback();
                    messages.append(temp).append("\n");
                    continue;
                }
                
                dbConn.commit();
            }

            // Returns true even when some journals failed; those failures show only in messages.
            return true;
        }
        catch(Exception e) {
            dbConn.rollback();
            // Clears the per-journal lines already written so that only the failure line remains.
            messages.setLength(0);
            messages.append("AddIn Failed - Northwind Mass Post");
            application.appendDispatchMessage(e);
            application.log(e);
            return false;
        }
    }

    /**
     * No static or run-time parameters are used, so these three hooks do nothing.
     */
    @Override
    public void retrieveStaticParams(Application application, DBConnection dbConn, User user, AddInRoutine addInRoutine) {

    }

    @Override
    public void saveStaticParams(Application application, DBConnection dbConn, User user, AddInRoutine addInRoutine) {

    }

    @Override
    public void saveRunTimeParams(Application application, DBConnection dbConn, User user, AddInRoutine addInRoutine,
            int runId) {

    }

}
