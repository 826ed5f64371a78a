/*
 * Journal hook that, on posting, fills any blank line description with a fixed text and saves the
 * journal if anything changed. The beforePost flag is not consulted. The other hooks do nothing
 * and return true so that default processing runs.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;

public class TestJournalPostServer implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInJournalServer {

    
    public boolean processOnPost(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, com.zalvorio.ClientServer.Data.Operating.Journals.Journal journal, StringBuffer sb, boolean beforePost, java.util.Locale locale) {

        //fill in empty line descriptions
        boolean changed=false;
        // Whitespace-only descriptions count as blank, because the text is trimmed first.
        for (JournalLine jl:journal.getLines()){
            if (jl.getLineDescription().trim().length()==0){
                jl.setLineDescription("POPULATED FROM ADDIN");
                changed=true;
            }
        }
        //save the journal and flag it for reload
        if (changed){
            // Reload is flagged only after the update returns. If the update throws, the error is
            // printed, the journal is not marked for reload, and posting still continues because
            // true is returned.
            try {app.getCoreDataSource().updateJournal(app, dbc, session.getUser(), journal, locale); journal.setReload(true);} catch (Exception ex){ex.printStackTrace();}
        }
        
        //return true to continue posting
        return true;

    }
    
    
    /**
     * Performs no validation, so every line passes.
     */
    public void validateJournalLine(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, java.util.Locale locale, JournalLine journalLine) {}
    
    //return true to continue default processing
    public boolean generateJournalId(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, java.util.Locale locale, Journal j) {return true;}
    
    //return true to continue default processing
    public boolean autoGenerateJournalLines(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, java.util.Locale locale, Journal j, StringBuffer sb) {return true;}
    
}
