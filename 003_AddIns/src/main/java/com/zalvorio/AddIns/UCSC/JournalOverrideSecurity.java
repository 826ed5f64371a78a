/*
 * When a journal line has status 1 and exactly one failure, stored under key 0 and equal to the
 * Organization element item 809999, the validation hook moves it to status 2, gives it a localized
 * "Validated" message and clears its failures. The posting, id-generation and line-generation
 * hooks return true without acting.
 */
package com.zalvorio.AddIns.UCSC;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInJournalServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.Locale;

public class JournalOverrideSecurity implements AddInJournalServer {
//Override security when the only failure is organization 809999
	@Override
	public void validateJournalLine(Application application, DBConnection dbConn, Session session, Locale locale, JournalLine line) {
		// All four tests must pass. Failures {0: Organization/809999} pass, but adding any second
		// failure fails the size check and the line keeps status 1.
		if(line.getStatus() == 1
		 &&line.getFailures().size() == 1	
		 &&line.getFailures().containsKey(0)
		 &&line.getFailures().get(0).equals(new ElementItem(new Element("Organization"),"809999"))){
			//We have one failure. So override
			line.setStatus(2);
			MessageTranslator translator =new Translator(application,locale);
			line.setStatusMessage(translator.getLocalName("Validated"));
			// The failure map is emptied so the line no longer reports the overridden failure.
			line.getFailures().clear();
		}
	}

	@Override
	public boolean processOnPost(Application application, DBConnection dbConn, Session session, Journal jnl, StringBuffer msgs,
			boolean pre, Locale locale) {
		// Returns true without examining the journal.
		return true;
	}

	@Override
	public boolean generateJournalId(Application application, DBConnection dbConn, Session session, Locale locale, Journal jnl) {
		return true;
	}

	@Override
	public boolean autoGenerateJournalLines(Application application, DBConnection dbConn, Session session, Locale locale,
			Journal jnl, StringBuffer msgs) {
		return true;
	}

}
