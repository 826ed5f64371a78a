package com.zalvorio.AddIns.UCI;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInJournalServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Class JournalServer.
 */
public class JournalServer implements AddInJournalServer {

    /**
     * Process on post.
     *
     * @param application the application
     * @param dbConn the db conn
     * @param session the session
     * @param journal the journal
     * @param messages the messages
     * @param beforePost the before post
     * @param locale the locale
     * @return true, if successful
     */
    @Override
    public boolean processOnPost(Application application, DBConnection dbConn, Session session, Journal journal,
            StringBuffer messages, boolean beforePost, Locale locale) {

        return true;
    } // public boolean processOnPost(Application application, DBConnection dbConn, Session session, Journal journal, StringBuffer messages,
    // boolean beforePost, Locale locale) {

    /**
     * Validate a journal line.
     *
     * @param application the application
     * @param dbConn the db conn
     * @param session the session
     * @param locale the locale
     * @param journalLine the journal line
     */
    @Override
    public void validateJournalLine(Application application, DBConnection dbConn, Session session, Locale locale,
            JournalLine journalLine) {
        return;
    }

    /**
     * Generate journal id.
     *
     * @param application the application
     * @param dbConn the db conn
     * @param session the session
     * @param locale the locale
     * @param journal the journal
     * @return true, if successful
     */
    @Override
    public boolean generateJournalId(Application application, DBConnection dbConn, Session session, Locale locale,
            Journal journal) {
        try {
            DBExecutableObject dbe = new DBExecutableObject(0, 
                                                            "", 0, 0, 3, false, 
                                                            1, 1000, 
                           "select * from journals where version = ? and class = ? and year = ? order by 1,2,3,4", "");
            DBStatement ps = dbConn.createStatement(dbe);
            
            ps.addParameter(journal.getVersion().getVersionId());
            ps.addParameter(journal.getClassOutline().getClassId());
            ps.addParameter(journal.getYear().getYear());
            
            DBResults dbr = ps.execute();
            
            List<Journal> journals = new ArrayList<Journal>();
            // Fields 0 to 3 are read as version, class, year and journal id, which assumes the
            // journals table lists those columns first.
            while(dbr != null && dbr.getNoResultSets() >= 0 && dbr.getResultSet(0).hasMoreRows()) {
                DBRow dbrr = dbr.getResultSet(0).getNextRow();
                Journal journalB = new Journal(new Version(dbrr.getField(0).getSData()), 
                                               new ClassOutline(dbrr.getField(1).getSData()), 
                                               new Year(dbrr.getField(2).getSData()), 
                                               dbrr.getField(3).getSData());
                
                journals.add(journalB);
            }
            
            // The loop runs over a copy so that non-matching journals can be removed from the
            // original list while iterating.
            for(Journal thisJournal : (new ArrayList<Journal>(journals))) {
                // Only ids of exactly four digits take part in numbering; any other id is ignored
                // when the next id is chosen.
                if(thisJournal.getJournalId().length() != 4 || !CommonUtilities.isAllNumerics(thisJournal.getJournalId())) {
                    journals.remove(thisJournal);
                }
            }

            // When no four-digit id exists for this version, class and year, numbering starts at
            // 0001.
            if(journals.isEmpty()) {
                journal.setJournalId("0001");
                return true;
            }

            // Relies on Journal's natural ordering so that the last element holds the highest id.
            Collections.sort(journals);

            // The next id is one more than the current top, so gaps are never filled; for example,
            // 0001 and 0005 give 0006.
            String topJournalId = journals.get(journals.size() - 1).getJournalId();
            int nextJournalId = Integer.parseInt(topJournalId) + 1;
            // A fifth digit would break the four-digit format, so at 9999 no id is set and a
            // message is placed on the journal instead.
            if(nextJournalId > 9999) {
                journal.setMessage("Next journal Id > 9999");
                return false;
            }

            String newJournalId = Integer.toString(nextJournalId);
            // Pads to four digits; for example, 42 becomes "0042".
            newJournalId = CommonUtilities.lpad(newJournalId, "0", 4);

            journal.setJournalId(newJournalId);

            return true;
        }
        catch(Exception e) {
            journal.setMessage("AddIn Failed - JournalServer");
            application.appendDispatchMessage(e);
            application.log(e);
            return false;
        }
    } // public boolean generateJournalId(Application application, DBConnection dbConn, Session session, Locale locale,

    /**
     * Auto generate journal lines
     *
     * @param application the application
     * @param dbConn the db conn
     * @param session the session
     * @param locale the locale
     * @param journal the journal
     * @param messages the messages
     * @return false
     */
    @Override
    public boolean autoGenerateJournalLines(Application application, DBConnection dbConn, Session session, Locale locale,
            Journal journal, StringBuffer messages) {
        // Returns false, so no journal lines are generated here.
        return false;
    }

}
