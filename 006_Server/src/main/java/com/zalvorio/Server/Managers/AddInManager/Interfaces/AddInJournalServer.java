/*
 * Declares four add-in hooks around journals. One runs when a journal is posted, one checks a
 * single journal line, one produces a journal id and one produces journal lines automatically.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public interface AddInJournalServer {

        /**
         * Returns a boolean and takes a commit flag plus a StringBuffer the implementation can
         * append messages to.
         */
        public boolean processOnPost(Application application, DBConnection dbConnection, 
                               Session session, Journal journal, StringBuffer messageBuffer,
                               boolean commit,Locale locale);


        /**
         * Unlike the other three methods this one returns void, so the caller gets no success flag
         * from it.
         */
        public void validateJournalLine(Application application, DBConnection dbConnection, 
                               Session session, Locale locale, JournalLine journalLine);
        
        public boolean generateJournalId(Application application, DBConnection dbConnection, 
                                   Session session, Locale locale, Journal journal );

        public boolean autoGenerateJournalLines(Application application, DBConnection dbConnection, 
                                   Session session, Locale locale, Journal journal, StringBuffer messageBuffer );
    
}
