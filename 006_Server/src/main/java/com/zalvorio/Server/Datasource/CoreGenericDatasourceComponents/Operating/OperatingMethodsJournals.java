/*
 * Stores, loads, validates and posts journals kept as database rows keyed by version, class, year
 * and upper-cased journal ID, each with a header, lines, key elements per line and cells per line.
 * Saving is always a full rewrite: updateJournal deletes the journal and inserts every row again,
 * and createJournal adds add-in ID generation and a duplicate check in front of it. Posting
 * reloads the journal through getJournal, which reads the header and then the lines and
 * revalidates an unposted journal's lines. It then runs pre-post add-ins, checks the journal,
 * locks every line key, turns the lines into operating view transactions, releases the locks and
 * marks the header posted. After that it may save and post a reversing journal and runs post-post
 * add-ins; the only state these steps share is the database, the application's lock manager and
 * the Journal objects passed between them.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operating;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLineCell;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalsSet;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Managers.Translator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds only static methods; the two synchronized ones lock the class object, so createJournal and
 * postJournal calls in one JVM wait for each other, and the nested postJournal call for a
 * reversing journal re-enters the same lock.
 */
public class OperatingMethodsJournals {

	/**
	 * Returns false and leaves the reason in the journal's message when add-in ID generation
	 * fails, the ID is blank or the ID is already used; only when all checks pass does it save,
	 * through updateJournal.
	 */
	public static synchronized boolean createJournal (Application application, DBConnection connection, Session session, Journal journal, 
			Locale locale, boolean generateIdFromAddIn) 
	throws Exception {
		if (generateIdFromAddIn) {
			StringBuffer messages = new StringBuffer();
			// Messages gathered from the add-ins become the journal's message when any add-in
			// refuses.
			if (!processJournalAddInsGenerateId (application, connection, session, journal, messages, locale)) {
				journal.setMessage(messages.toString());
				return false;
			}
		}
		// This check comes after the add-in step, so it tests whatever ID the journal holds once
		// the add-ins have run.
		if (journal.getJournalId()==null || journal.getJournalId().trim().length()==0) {
			journal.setMessage("Journal ID is invalid (blank)");
			return false;
		}
		// Without this check the delete-then-insert in updateJournal would silently replace an
		// existing journal with the same key.
		if (isJournalExist(application, connection, session.getUser(), journal)) {
			journal.setMessage("Journal ID already exists");
			return false;
		}
		
		updateJournal (application, connection, session.getUser(), journal, locale);
		return true;
	}

	/**
	 * True when the first result set of the lookup has at least one row for the four-part key of
	 * version ID, class ID, year and upper-cased journal ID.
	 */
	private static boolean isJournalExist (Application application, DBConnection connection, User user, Journal journal) 
	throws Exception {
		DBStatement stmt = connection.createStatement(0, "JOURNAL_GET");
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		// Upper-casing here and in every other statement makes IDs that differ only in case, such
		// as "je1" and "JE1", the same journal.
		stmt.addParameter(journal.getJournalId().toUpperCase());
		DBResults results = stmt.execute();
		if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes by the same four-part key that every other statement in this class uses.
	 */
	public static void deleteJournal (Application application, DBConnection connection, User user, Journal journal) 
	throws Exception {

		DBStatement stmt = connection.createStatement(0, "JOURNAL_DELETE");
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		stmt.addParameter(journal.getJournalId().toUpperCase());
		stmt.execute();

	}


	

	/**
	 * Saves by deleting the journal and inserting the header, then for each non-empty line its
	 * row, one row per key segment item, its main cell and its extra cells; finally it may notify
	 * the routed-to user.
	 */
	public static void updateJournal (Application application, DBConnection connection, User user, Journal journal, Locale locale) 
	throws Exception {

		// Deleting first lets one method serve both a new and an edited journal, because every
		// header field is written again below.
		deleteJournal (application, connection, user, journal);
		
		DBStatement stmt = connection.createStatement(0, "JOURNAL_INSERT");
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		stmt.addParameter(journal.getJournalId().toUpperCase());
		// The key column gets the upper-cased ID and this parameter keeps the ID as typed.
		stmt.addParameter(journal.getJournalId());
		stmt.addParameter(journal.getDescription());
		// The primary column is stored by physical column number; getJournals and getJournalHeader
		// look it up again among the class outline's columns.
		stmt.addParameter(journal.getPrimaryClassColumn().getPhysicalColNo());
		stmt.addParameter(journal.isPosted());

		stmt.addParameter(journal.getOriginator().getUserName());
		stmt.addParameter(journal.getWhenOriginated());

		stmt.addParameter(journal.getLastUpdatedBy().getUserName());
		stmt.addParameter(journal.getWhenLastUpdated());

		stmt.addParameter(journal.getPostedBy().getUserName());
		stmt.addParameter(journal.getWhenPosted());

		stmt.addParameter(journal.getRoutedTo().getUserName());
		
		stmt.addParameter(journal.isReversing());
		// The reversing journal is stored as ID, year and primary column number, which the readers
		// rebuild from fields 16, 17 and 18.
		stmt.addParameter(journal.getReversingJournal().getJournalId());
		stmt.addParameter(journal.getReversingJournal().getYear().getYear());
		stmt.addParameter(journal.getReversingJournal().getPrimaryClassColumn().getPhysicalColNo());
		stmt.addParameter(journal.isReversingPostImmediate());
		stmt.addParameter(journal.isReverseExtraCols());
		// The active line count is stored in the header so journal lists can show a line count
		// without loading the lines.
		stmt.addParameter(journal.getActiveLineCount());

		stmt.execute();

		////
		//// Insert lines
		////
		int lineNo = 0;
		// lineNo only advances for lines that are saved, so stored numbers stay dense: lines A,
		// empty, B are written as 0 and 1.
		for (JournalLine journalLine : journal.getLines()) {

			// Empty lines are dropped entirely, with no row, elements or cells.
			if (journalLine.isEmptyLine()) continue;
			
			stmt = connection.createStatement(0, "JOURNAL_INSERT_LINE");
			stmt.addParameter(journal.getVersion().getVersionId());
			stmt.addParameter(journal.getClassOutline().getClassId());
			stmt.addParameter(journal.getYear().getYear());
			stmt.addParameter(journal.getJournalId().toUpperCase());
			stmt.addParameter(lineNo);
			stmt.addParameter(journalLine.getCellKey().getKeyId());
			stmt.addParameter(journalLine.getLineDescription());
			stmt.addParameter(journalLine.getStatus());
			stmt.execute();

			//
			//	The Journal Line Elements
			//
			CellKey cellKey = journalLine.getCellKey();
			// Writes one row per segment item of the line's key; getJournalLines rebuilds the key
			// by adding these back in read order.
			for (ElementItem elementItem : cellKey.getKeySegmentItemsList()) {
				
				stmt = connection.createStatement(0, "JOURNAL_INSERT_LINE_ELEMENT");
				stmt.addParameter(journal.getVersion().getVersionId());
				stmt.addParameter(journal.getClassOutline().getClassId());
				stmt.addParameter(journal.getYear().getYear());
				stmt.addParameter(journal.getJournalId().toUpperCase());
				stmt.addParameter(lineNo);
				stmt.addParameter(journalLine.getCellKey().getKeyId());
				stmt.addParameter(elementItem.getElement().getElementId());
				stmt.addParameter(elementItem.getElementItem());
				stmt.execute();
				
			}
			
			//
			// 	The Journal Line Main Cell
			//
			Cell cell = journalLine.getMainCell().getCell();
			stmt = connection.createStatement(0, "JOURNAL_INSERT_LINE_CELL");
			stmt.addParameter(journal.getVersion().getVersionId());
			stmt.addParameter(journal.getClassOutline().getClassId());
			stmt.addParameter(journal.getYear().getYear());
			stmt.addParameter(journal.getJournalId().toUpperCase());
			stmt.addParameter(lineNo);
			stmt.addParameter(journalLine.getCellKey().getKeyId());
			stmt.addParameter(journal.getPrimaryClassColumn().getPhysicalColNo());
			stmt.addParameter(cell.getAmount());
			stmt.addParameter(cell.getDate());
			stmt.addParameter(cell.getText());
			stmt.addParameter(cell.getBlob());
			stmt.addParameter(cell.getCellNote());
			stmt.execute();

			//
			// 	The Journal Line Extra Cells
			//
			for (JournalLineCell lcell : journalLine.getExtraCells()) {
				cell = lcell.getCell();
				// An extra cell on the primary column is skipped, because that column's row for
				// this line was already written from the main cell.
				if (cell.getPhysicalColNo() == journal.getPrimaryClassColumn().getPhysicalColNo()) continue;
				stmt = connection.createStatement(0, "JOURNAL_INSERT_LINE_CELL");
				stmt.addParameter(journal.getVersion().getVersionId());
				stmt.addParameter(journal.getClassOutline().getClassId());
				stmt.addParameter(journal.getYear().getYear());
				stmt.addParameter(journal.getJournalId().toUpperCase());
				stmt.addParameter(lineNo);
				stmt.addParameter(journalLine.getCellKey().getKeyId());
				stmt.addParameter(cell.getPhysicalColNo());
				stmt.addParameter(cell.getAmount());
				stmt.addParameter(cell.getDate());
				stmt.addParameter(cell.getText());
				stmt.addParameter(cell.getBlob());
				stmt.addParameter(cell.getCellNote());
				stmt.execute();
			}

			lineNo++;
		}

		////
		//// Mailing if to a different user
		////
		if (journal.getRoutedTo().getUserName().trim().length()>0 &&
				 !journal.getRoutedTo().equals(user)) {
			// The notice goes out on every save while the journal is routed to someone other than
			// the saving user, not only when the routing changes.
			sendRoutingMessage (application, user, journal, locale);
		}
		
	}

	/**
	 * Sends the same text through both email and the messenger channel, from the saving user to
	 * the routed-to user; only the email gets a translated subject.
	 */
	private static void sendRoutingMessage (Application application, User user, Journal journal, Locale locale) 
	throws Exception {
		
		MessageTranslator translator = new Translator(application, locale);
		
		// The body is built from fresh user lookups of the same two users that are looked up again
		// below.
		String message = createMessage(application, user, locale, journal);
		CoreDatasource ds = application.getCoreDataSource();
		User routedTo = application.getUserNoPassword(journal.getRoutedTo());
		User routedBy = application.getUserNoPassword(user);
		ds.sendEMailMessage(application, routedBy, routedTo, message, translator.getLocalName("FMW Journal Routing Message"));
		ds.sendMessengerMessage(application, routedBy, routedTo, message);
		
	}
	
	/**
	 * Builds a newline-separated notice of translated labels with the current date and time, both
	 * users, journal ID, version, class and year, each value appended through its toString.
	 */
	private static String createMessage (Application application, User user, Locale locale, Journal journal) 
	throws Exception {
		Translator translator = new Translator(application, locale);
		StringBuilder message = new StringBuilder();
		
		message.append(translator.getLocalName("Journal Routing Notification")).append("\n");
		message.append(new Date().toString()).append("\n");
		
		User routedTo = application.getUserNoPassword(journal.getRoutedTo());
		User routedBy = application.getUserNoPassword(user);

		message.append(translator.getLocalName("Routed by")).append(" : ").append(routedBy).append("\n");
		message.append(translator.getLocalName("Routed to")).append(" : ").append(routedTo).append("\n");
		message.append(translator.getLocalName("Journal Id")).append(" : ").append(journal.getJournalId()).append("\n");
		message.append(translator.getLocalName("Version")).append(" : ").append(journal.getVersion()).append("\n");
		message.append(translator.getLocalName("Class")).append(" : ").append(journal.getClassOutline()).append("\n");
		message.append(translator.getLocalName("Year")).append(" : ").append(journal.getYear()).append("\n");
		
		return message.toString();
	}

	
	////
	//// 	The get methods
	//// 
	
	@SuppressWarnings("unchecked")
	public static JournalsSet getJournals (Application application, DBConnection connection, User user, Version version, 
			ClassOutline classOutline, Year year, boolean allvy) 
	throws Exception {

		// Lists the journals of one class, with header data only and no lines, plus the
		// client-tier journal add-ins.
		ObjectSharer sharer = new ObjectSharer();
		JournalsSet journalsSet = new JournalsSet();
		journalsSet.setAllvy(allvy);
		
		// The query is filtered by class only, so journals of other versions and years are
		// returned and sorted out in the loop below.
		DBStatement stmt = connection.createStatement(0, "JOURNAL_GET_HEADERS");
		stmt.addParameter(classOutline.getClassId());
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			Version jversion = new Version(row.getField(0).getSData());
			// Reusing the caller's Version object when equal keeps the journals that match the
			// request on the caller's own instance; other versions go through the sharer.
			if (jversion.equals(version)) {
				jversion = version;
			}
			else jversion = (Version)sharer.getSharedObject(jversion);
			Year jyear = new Year(row.getField(2).getSData());
			if (jyear.equals(year)) {
				 jyear = year;
			}
			else jyear = (Year)sharer.getSharedObject(jyear);
			
			// With allvy false only rows for the requested version and year get past here; with
			// allvy true every row is kept.
			if (!allvy && (!version.equals(jversion) || !year.equals(jyear))) continue;
			
			Journal journal = new Journal (jversion,
					classOutline, 
					jyear, 
					row.getField(4).getSData());
			// Journals for the requested version and year go into both lists; with allvy true a
			// journal from another year goes into getAllJournals only.
			if (jversion.equals(version) && jyear.equals(year)) journalsSet.getJournals().add(journal);
			journalsSet.getAllJournals().add(journal);
		    
			journal.setDescription(row.getField(5).getSData());
			// The stored physical column number is wrapped in a probe ClassColumn and looked up
			// with indexOf, so the outline's own column object is used when the lookup finds it.
			int c = row.getField(6).getIData();
			ClassColumn cc = new ClassColumn(classOutline, "", c);
			int i = classOutline.getClassColumns().indexOf(cc);
			if (i>=0) {
				cc = classOutline.getClassColumns().elementAt(i);
			}
			else {
				cc = (ClassColumn) sharer.getSharedObject(cc);
			}
			journal.setPrimaryClassColumn(cc);

			journal.setPosted(row.getField(7).getBoolData());
			// Users are stored by name only and resolved through the application, starting from a
			// User built with a blank password.
			User originator = application.getUserNoPassword(new User (row.getField(8).getSData(),""));
			journal.setOriginator(originator);
			journal.setWhenOriginated(row.getField(9).getTsData());

			User lastUpdatedBy = application.getUserNoPassword(new User (row.getField(10).getSData(),""));
			journal.setLastUpdatedBy(lastUpdatedBy);
			journal.setWhenLastUpdated(row.getField(11).getTsData());

			User postedBy = application.getUserNoPassword(new User (row.getField(12).getSData(),""));
			journal.setPostedBy(postedBy);
			journal.setWhenPosted(row.getField(13).getTsData());

			
			User routedTo = application.getUserNoPassword(new User (row.getField(14).getSData(),""));
			journal.setRoutedTo(routedTo);

			journal.setReversing(row.getField(15).getBoolData());
			// The reversing journal is rebuilt from fields 16 to 18 and is given the version
			// passed in, not the version of the row.
			Year revYear = new Year(row.getField(17).getSData());
			revYear = (Year)sharer.getSharedObject(revYear);
			c = row.getField(18).getIData();
			ClassColumn rc = new ClassColumn(classOutline, "", c);
			i = classOutline.getClassColumns().indexOf(rc);
			if (i>=0) {
				rc = classOutline.getClassColumns().elementAt(i);
			}
			else {
				rc = (ClassColumn) sharer.getSharedObject(rc);
			}
			Journal revJournal = new Journal(version, classOutline, revYear, row.getField(16).getSData());
			revJournal.setPrimaryClassColumn(rc);
			journal.setReversingJournal(revJournal);
			journal.setReversingPostImmediate(row.getField(19).getBoolData());
			journal.setReverseExtraCols(row.getField(20).getBoolData());
			// The line count comes from the stored header count; no lines are loaded here.
			journal.setNoLines(row.getField(21).getIData());
		}

		// Both lists are sorted with Journal's natural ordering.
		Collections.sort(journalsSet.getJournals());
		Collections.sort(journalsSet.getAllJournals());

		////
		////	Add ins
		////
		Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application, connection, user, 99);
		// The add-in list is cleared and refilled, keeping only add-ins that are both journal-type
		// and client-tier.
		journalsSet.getAddIns().clear();
		for (AddIn addIn : addins) {
			if (addIn.getType() == AddIn.ADDIN_TYPE_JOURNAL &&
					addIn.getTier() == AddIn.ADDIN_TIER_CLIENT) {
				journalsSet.getAddIns().add(addIn);
			}
		}
		
		return journalsSet;
	}
	
	
	/**
	 * Builds a new Journal from only the four key fields of inJournal, so none of the caller's
	 * unsaved edits are carried over, and fills it from the database; inJournal itself is not
	 * changed.
	 */
	@SuppressWarnings("unchecked")
	private static Journal getJournal (Application application, DBConnection connection, Session session, Locale locale, Journal inJournal) 
	throws Exception {
		
		Journal journal = new Journal(inJournal.getVersion(), inJournal.getClassOutline(), inJournal.getYear(), inJournal.getJournalId());
		User user = session.getUser();
		
		////
		//// Get the work Class
		////
		ClassOutline classOutline = application.getCoreDataSource().getClass(application, connection, user, journal.getClassOutline());
		journal.setClassOutline(classOutline);
		
		getJournalHeader (application, connection, session, journal);
		getJournalLines (application, connection, session, locale, journal);
		
		return journal;
	}
	
	/**
	 * Copies the stored header fields onto the journal; if no row matches, the journal keeps what
	 * it already holds, and if several did the last one read would win.
	 */
	public static void getJournalHeader (Application application, DBConnection connection, Session session, Journal journal) 
	throws Exception {
		
		ClassOutline classOutline = journal.getClassOutline();
		DBStatement stmt = connection.createStatement(0, "JOURNAL_GET_HEADER");
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		stmt.addParameter(journal.getJournalId().toUpperCase());
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			
			journal.setDescription(row.getField(5).getSData());
			int c = row.getField(6).getIData();
			ClassColumn cc = new ClassColumn(journal.getClassOutline(), "", c);
			int i = classOutline.getClassColumns().indexOf(cc);
			if (i>=0) {
				cc = classOutline.getClassColumns().elementAt(i);
			}
			// Unlike getJournals, no sharer is used here: a column number the outline does not
			// hold stays as the blank-named probe column.
			journal.setPrimaryClassColumn(cc);

			journal.setPosted(row.getField(7).getBoolData());
			User originator = application.getUserNoPassword(new User (row.getField(8).getSData(),""));
			journal.setOriginator(originator);
			journal.setWhenOriginated(row.getField(9).getTsData());

			User lastUpdatedBy = application.getUserNoPassword(new User (row.getField(10).getSData(),""));
			journal.setLastUpdatedBy(lastUpdatedBy);
			journal.setWhenLastUpdated(row.getField(11).getTsData());

			User postedBy = application.getUserNoPassword(new User (row.getField(12).getSData(),""));
			journal.setPostedBy(postedBy);
			journal.setWhenPosted(row.getField(13).getTsData());

			
			User routedTo = application.getUserNoPassword(new User (row.getField(14).getSData(),""));
			journal.setRoutedTo(routedTo);

			journal.setReversing(row.getField(15).getBoolData());
			Year revYear = new Year(row.getField(17).getSData());
			c = row.getField(18).getIData();
			ClassColumn rc = new ClassColumn(classOutline, "", c);
			i = classOutline.getClassColumns().indexOf(rc);
			if (i>=0) {
				rc = classOutline.getClassColumns().elementAt(i);
			}
			Journal revJournal = new Journal(journal.getVersion(), classOutline, revYear, row.getField(16).getSData());
			revJournal.setPrimaryClassColumn(rc);
			journal.setReversingJournal(revJournal);
			journal.setReversingPostImmediate(row.getField(19).getBoolData());
			journal.setReverseExtraCols(row.getField(20).getBoolData());
			journal.setNoLines(row.getField(21).getIData());
		}
		
	}
	
	/**
	 * Rebuilds the lines from three queries: the line rows, then key elements, then cells, with
	 * the last two joined to lines by line number.
	 */
	@SuppressWarnings("unchecked")
	public static void getJournalLines (Application application, DBConnection connection, Session session, Locale locale, Journal journal) 
	throws Exception {
		
		ObjectSharer sharer = new ObjectSharer();
		
		// Existing lines are removed first so a reload does not add to lines already held.
		journal.getLines().removeAllElements();
		journal.setLinesLoaded(true);
		DBResults results;

		////
		//// Column numbers used for journals
		////
		List<Integer> jeCols = journal.getClassOutline().getColumnNumbersForJournals();
		List<Integer> jeXtraCols = journal.getClassOutline().getExtraColumnNumbersForJournals();
		
		////
		//// Fill in the lines
		////
		DBStatement stmt = connection.createStatement(0, "JOURNAL_GET_LINES");
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		stmt.addParameter(journal.getJournalId().toUpperCase());
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			// Field 4 is the line number written by updateJournal.
			JournalLine journalLine = new JournalLine(journal, row.getField(4).getIData());
			journal.getLines().add(journalLine);
			CellKey cellKey = new CellKey(journal.getVersion(), journal.getClassOutline(), journal.getYear(), row.getField(5).getSData());
			journalLine.setCellKey(cellKey);
			journalLine.setLineDescription(row.getField(6).getSData());
			journalLine.setStatus(row.getField(7).getIData());
		}
		// The binarySearch calls below find lines with a probe JournalLine holding only the line
		// number, so the list has to be sorted before those queries run.
		Collections.sort(journal.getLines());
		
		////
		//// Key elements
		////
		stmt = connection.createStatement(0, "JOURNAL_GET_LINE_ELEMENTS");
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		stmt.addParameter(journal.getJournalId().toUpperCase());
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			JournalLine journalLine = new JournalLine(journal, row.getField(4).getIData());
			// A negative result means the element row has no matching line row, and the row is
			// dropped.
			int i = Collections.binarySearch((List)journal.getLines(), journalLine);
			if (i>=0) {
				journalLine = journal.getLines().elementAt(i);
				CellKey cellKey = journalLine.getCellKey();
				Element element = new Element(row.getField(6).getSData());
				// The element read from the row is replaced by the class outline's key element
				// that matches it.
				element = journal.getClassOutline().getKeyElement(element);
				ElementItem elementItem = new ElementItem(element, row.getField(7).getSData());
				// Element items are passed through the sharer only for posted journals.
				if (journal.isPosted()) {
					elementItem = (ElementItem)sharer.getSharedObject(elementItem);
				}
				cellKey.addKeySegmentItem(elementItem, journal.getClassOutline());
			}
		}
		
		////
		//// Main cell and any extra cells
		////		
		stmt = connection.createStatement(0, "JOURNAL_GET_LINE_CELLS");
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		stmt.addParameter(journal.getJournalId().toUpperCase());
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			JournalLine journalLine = new JournalLine(journal, row.getField(4).getIData());
			int i = Collections.binarySearch((List)journal.getLines(), journalLine);
			if (i>=0) {
				journalLine = journal.getLines().elementAt(i);
				Cell cell = new Cell(row.getField(6).getIData());
				cell.setAmount(row.getField(7).getFData());
				cell.setDate(row.getField(8).getTsData());
				cell.setText(row.getField(9).getSData());
				cell.setCellNote(row.getField(11).getSData());
				JournalLineCell journalLineCell = new JournalLineCell(journalLine);
				journalLineCell.setCell(cell);
				
				// A cell becomes the main cell when it is on the primary column, or on a journal
				// column that is not an extra journal column; otherwise it is an extra cell. With
				// primary 3, journal columns [3,5] and extra columns [5], cell 3 is main and cells
				// 5 and 7 are extras; if two cells qualify, the last one read is kept as main.
				if (cell.getPhysicalColNo() == journal.getPrimaryClassColumn().getPhysicalColNo() ||
						(jeCols.contains(cell.getPhysicalColNo()) && !jeXtraCols.contains(cell.getPhysicalColNo()))
						) {
					journalLine.setMainCell(journalLineCell);
				}
				else {
					journalLine.getExtraCells().add(journalLineCell);
				}
				
			}
		}

		////
		//// Validate if new only
		////
		if (!journal.isPosted()) {
			// Only unposted journals are revalidated, and each line's status and message are
			// rewritten by it.
			for (JournalLine journalLine : journal.getLines()) {
				validateJournalLine (application, connection, session, locale, journalLine);
			}
		}
		
	}

	
	////
	//// 	Validate a journal line
	////
	
	public static void validateJournalLine (Application application, DBConnection connection, Session session, Locale locale, JournalLine journalLine) 
	throws Exception {
		// The standard checks run first, then every journal-type add-in validates the line, even
		// when the standard checks already marked it invalid.
		validateJournalLineStandard (application, connection, session, locale, journalLine);
		
		AddInManagerServer manager = new AddInManagerServer (application);
		for (AddIn addIn : AddInManagerServer.getAddinList(application, connection, session)) {
			if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) continue;
			manager.processJournalAddInLineValidation(application, connection, session, addIn, locale, journalLine);
		}
	}

	/**
	 * Runs its checks in a fixed order and stops at the first stage that fails, setting the line
	 * invalid with a message and failure entries; the item stage reports every failing item before
	 * it stops.
	 */
	private static void validateJournalLineStandard (Application application, DBConnection connection, Session session, Locale locale, JournalLine journalLine) 
	throws Exception {
		
		StringBuffer message = new StringBuffer();
		MessageTranslator translator = new Translator(application, locale);
		ClassOutline co = journalLine.getJournal().getClassOutline();
		Version version = journalLine.getJournal().getVersion();
		Year year = journalLine.getJournal().getYear();
		CellKey cellKey = journalLine.getCellKey();
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();

		// Old failures are cleared so an earlier run's entries do not survive a line that now
		// passes.
		journalLine.getFailures().clear();
		
		////
		//// Does the op class require segments? If yes, generate them now
		////
		if (co.isGeneratedSegments()) {
			// For classes with generated segments the add-in fills in the key first, and the
			// line's changed flag takes whatever the generation returns, overwriting any earlier
			// value.
			CellData cellData = new CellData(version, co, year);
			cellData.addCellKey(cellKey);
			boolean gen = ds.generateAddInSegments(application, connection, user, co, cellData);
			journalLine.setChanged(gen);
		}
		
		
		////
		//// Check if the element items exist, are accessible and are enabled
		////
		boolean ok = true;
		// The flag is true when the translation of the "REGEN_JE_ADDIN_SEGS" key equals the
		// translation of "No", so the translator also acts as a settings store here.
		boolean canOverrideAddinSegments = translator.getLocalName("REGEN_JE_ADDIN_SEGS").equalsIgnoreCase(translator.getLocalName("No")); 
		for (ElementItem elementItem : cellKey.getKeySegmentItemsList()) {
			ClassKey ck = co.getClassKeyForElement (elementItem.getElement());
			// Only items with no class key, a predefined-element option, or an add-in option while
			// the flag above is true are checked; other generate options are not checked at all.
			if ((ck==null || ck.getGenerateOption()==ClassKey.GENERATE_OPTION_PREDEFINED_ELEMENT) || 
				(ck.getGenerateOption()==ClassKey.GENERATE_OPTION_ADD_IN && canOverrideAddinSegments)) {
				//
				// Enforce an exists rule
				if (!ds.isElementItemExisting(application, connection, elementItem)) {
					ok = false;
					message.append(elementItem.getElement()).append(" ").append(elementItem.toString()).append(translator.getLocalName(" - item does not exist")).append("\n");
					journalLine.getFailures().put(JournalLine.FAIL_ITEM_MISSING, elementItem);
					// A missing item skips its security and disabled checks, so it is reported
					// only as missing.
					continue;
				}
				ObjectSecurity os = ds.getCombinedUserElementItemSecurity(application, connection, user, elementItem);
				if (os.getContextSecLevel(4) < 5) {
					ok = false;
					message.append(elementItem.getElement()).append(" ").append(elementItem.toString()).append(translator.getLocalName(" - must have at least Add access")).append("\n");
					journalLine.getFailures().put(JournalLine.FAIL_ITEM_SECURITY, elementItem);
				}
				if (elementItem.isDisabled()) {
					ok = false;
					message.append(elementItem.getElement()).append(" ").append(elementItem.toString()).append(translator.getLocalName(" - is disabled")).append("\n");
					journalLine.getFailures().put(JournalLine.FAIL_ITEM_DISABLED, elementItem);
				}
			}
		}
		// The message lists each failing item on its own line, element first and then the item.
		if (!ok) {
			journalLine.setStatus(JournalLine.STATUS_INVALID);
			journalLine.setStatusMessage(message.toString());
			return;
		}
		
		////
		//// Is the key valid? 
		//// Is the key valid for this classOutline? Check for gaps.
		////
		message = new StringBuffer();
		// A fresh buffer keeps the item-stage text out of the key check's message.
		if (!cellKey.isKeyValid(co, translator, message, true)) {
			journalLine.setStatus(JournalLine.STATUS_INVALID);
			journalLine.setStatusMessage(message.toString());
			journalLine.getFailures().put(JournalLine.FAIL_KEY_INVALID, cellKey);
			return;
		}

		////
		//// Combinations check
		////
		if (co.isComboControl() && !ds.isClassComboExisting(application, connection, cellKey)) {
			// The combination check applies only to classes with combo control switched on.
			message.append(translator.getLocalName("Invalid combination (combo control switched ON)"));
			journalLine.setStatus(JournalLine.STATUS_INVALID);
			journalLine.setStatusMessage(message.toString());
			journalLine.getFailures().put(JournalLine.FAIL_COMBO_INVALID, cellKey);
			return;
		}

		////
		//// Attach workflow status - it will be the same status for all cells
		////
		CellData cellData = new CellData(version, co, year);
		// The workflow lock check below reads the same cellKey that is added to cellData here, so
		// it has to follow this call.
		cellData.addCellKey(cellKey);
		Vector<ElementItem>items = new Vector<ElementItem>();
		ds.attachWorkflowStatus(application, connection, session, cellData, items);

		////
		//// Is the key locked? 
		////
		if (cellKey.isLockedForWorkflow()) {
			message = new StringBuffer();
			message.append(translator.getLocalName("Locked for workflow"));
			journalLine.setStatus(JournalLine.STATUS_INVALID);
			journalLine.setStatusMessage(message.toString());
			journalLine.getFailures().put(JournalLine.FAIL_LOCKED_WORKFLOW, cellKey);
			return;
		}
		
		////
		//// Valid
		////
		journalLine.getFailures().clear();
		// Reaching here means every stage passed, so any failures left from generation are cleared
		// and the line is marked valid.
		journalLine.setStatusMessage(translator.getLocalName("Validated"));
		journalLine.setStatus(JournalLine.STATUS_VALID);
		
	}
	
	////
	//// 	The post methods
	////
	
	public static boolean autoGenJournalLines (Application application, DBConnection connection, Session session, Locale locale, 
			Journal inJournal, StringBuffer messages) 
	throws Exception {
		
		//
		//	Reloads	journal
		//
		Journal journal = getJournal(application, connection, session, locale, inJournal);
		// The add-ins work on a freshly loaded journal, and it is loaded again only if one of them
		// reports generated lines.
		boolean linesGenerated = processJournalAddInsAutoGenLines (application, connection, session, journal, messages, locale);
		if (linesGenerated) {
			journal = getJournal(application, connection, session, locale, inJournal);
		}
		// Keys are locked for the session and not released in this method; a lock failure only
		// adds text to messages and does not change the returned value.
		lockJournalKeys (application, session, locale, journal, messages);
		return linesGenerated;
	}

	/**
	 * Returns false with reasons in messages when add-ins, validation, locking or an
	 * already-posted header stop the post; only the true path writes transactions and the posted
	 * flag.
	 */
	public static synchronized boolean postJournal (Application application, DBConnection connection, Session session, Locale locale, 
			Journal inJournal, StringBuffer messages) 
	throws Exception {
		
		User user = session.getUser();
		
		//
		//	Reloads journal 
		//
		Journal journal = getJournal(application, connection, session, locale, inJournal);

		//
		//	Pre-post add-ins
		//
		if (!processJournalAddInsPost (application, connection, session, journal, messages, true, locale)) {
			// The caller learns through inJournal whether an add-in changed the data, even when
			// posting stops here.
			inJournal.setReload(journal.isReload());
			return false;
		}
		
		//
		// 	If changed then reload
		//
		if (journal.isReload()) {
			// An add-in that changed the journal asks for a reload, so validation and posting work
			// on the stored data and the caller is told to reload as well.
			journal = getJournal(application, connection, session, locale, inJournal);
			inJournal.setReload(true);
		}
		
		//
		//	Validation
		//
		if (!validateJournal (application, connection, user, locale, journal, messages)) {
			return false;
		}

		if (!lockJournalKeys (application, session, locale, journal, messages)) {
			// Releases the key of every line, whether or not its lock was obtained.
			unlockJournalKeys (application, session, journal);
			return false;
		}
		// The posted check comes after locking; on this return the keys are released.
		if (journal.isPosted()) {
			unlockJournalKeys (application, session, journal);
			MessageTranslator translator = new Translator(application, locale);
			messages.append(translator.getLocalName("Journal already posted!"));
			return false;
		}
		// All operating changes for the journal are built first and then applied in one call,
		// while the keys are still locked.
		Vector<ViewTransaction> txns = createUpdateTransactions(application, connection, user, locale, journal);
		application.getCoreDataSource().updateOperatingTransactions(application, connection, txns, user);

		// Locks are released once the transactions are applied and before the posted flag is
		// written.
		unlockJournalKeys (application, session, journal);
		
		//
		//	Post the journal and then any reversing
		//
		journal.setPosted(true);
		// createUpdateTransactions already ran, so its dates come from the header as loaded and
		// not from this new posted time.
		journal.setPostedBy(session.getUser());
		journal.setWhenPosted(new Date());

		// Only the posted flag, poster and time are updated; the rest of the header is left as
		// stored.
		DBStatement stmt = connection.createStatement(0, "JOURNAL_UPDATE_POSTED");
		stmt.addParameter(true);
		stmt.addParameter(session.getUser().getUserName());
		stmt.addParameter(new Date());
		stmt.addParameter(journal.getVersion().getVersionId());
		stmt.addParameter(journal.getClassOutline().getClassId());
		stmt.addParameter(journal.getYear().getYear());
		stmt.addParameter(journal.getJournalId().toUpperCase());
		stmt.execute();
		
		// A reversing journal is saved only when a free ID is found within
		// setUniqueNameForJournal's tries; otherwise nothing is saved and nothing is added to
		// messages.
		if (journal.isReversing()) {
			Journal reversingJournal = journal.createReversingJournal(user);
			boolean uniqueName = setUniqueNameForJournal(application, connection, user, reversingJournal);
			if (uniqueName) {
				// Clearing the flag keeps the reversing journal from creating another reversal
				// when it is posted below.
				reversingJournal.setReversing(false);
				updateJournal(application, connection, user, reversingJournal, locale);
				if (journal.isReversingPostImmediate()) {
					// The nested post's result is not checked; any failure text is appended to the
					// same messages.
					postJournal (application, connection, session, locale, reversingJournal, messages);
				}
			}
		}
		
		//
		//	Post-post add-ins
		//
		processJournalAddInsPost (application, connection, session, journal, messages, false, locale);

		// The post-post add-ins' result does not change the outcome, because the journal is
		// already marked posted.
		return true;
	}

	/**
	 * Checks in order that there are lines, that the journal balances, that the user controls it
	 * and that every line is valid; the first failure prefixes "Posting failed" and returns false.
	 */
	private static boolean validateJournal (Application application, DBConnection connection, User user, Locale locale, Journal journal, StringBuffer messages) 
	throws Exception {
		
		MessageTranslator translator = new Translator(application, locale);
		
		////
		//// Need lines
		////
		if (!journal.isLines()) {
			messages.append(translator.getLocalName("Posting failed")).append("\n");
			messages.append(translator.getLocalName("No lines in journal"));
			return false;
		}

		////
		//// Need to balance
		////
		if (!journal.isBalanced()) {
			messages.append(translator.getLocalName("Posting failed")).append("\n");
			messages.append(translator.getLocalName("Journal is not balanced"));
			return false;
		}
		
		////
		//// Am I the controlling user?
		////
		if (!journal.isControllingUser(messages, user, translator)) {
			// isControllingUser writes its own reason into messages, so the header is inserted in
			// front instead of appended.
			messages.insert(0, translator.getLocalName("Posting failed")+"\n");
			return false;
		}
		
		////
		////	Check for invalid lines
		////
		if (!journal.isAllLinesValid()) {
			messages.append(translator.getLocalName("Posting failed")).append("\n");
			messages.append(translator.getLocalName("Invalid lines")).append("\n");
			// Each line whose status is not valid is listed by line number and status message.
			for (JournalLine line : journal.getLines()) {
				if (line.getStatus() != JournalLine.STATUS_VALID) {
					messages.append(line.getLineNo()).append(" ").append(line.getStatusMessage());
				}
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Tries to lock every line's key and keeps going after a failure, so messages list each key
	 * that could not be locked; locks already obtained stay held when it returns false.
	 */
	private static boolean lockJournalKeys (Application application, Session session, Locale locale, Journal journal, StringBuffer messages) {

		MessageTranslator translator = new Translator(application, locale);
		boolean ret = true;
		for (JournalLine line : journal.getLines()) {
			CellKey key = line.getCellKey();
			// The lock is placed on a stripped clone of the key, and success is judged by whether
			// the clone reports this session as its holder.
			CellKey clonedKey = key.cloneStripped();
			application.getLockManager().createObjectLock(clonedKey, session, false);
			if (!clonedKey.getLockedBySession().equals(session)) {
				ret = false;
				messages.append(key.toString()).append(" ").append(translator.getLocalName("Cannot obtain lock")).append("\n");
			}
		}
		if (!ret) {
			messages.insert(0,translator.getLocalName("Posting failed")+"\n");
		}
		return ret;
	}

	/**
	 * Releases through the lock manager for each line's key in the current session.
	 */
	private static void unlockJournalKeys (Application application, Session session, Journal journal) {

		for (JournalLine line : journal.getLines()) {
			CellKey key = line.getCellKey();
			application.getLockManager().releaseLock(key, session);
		}
	}

	/**
	 * Turns the journal into view transactions: lines are grouped by key, and for each key it may
	 * add a key insert, then summed balance cells, extra balance cells, and one new line item per
	 * line with its cells.
	 */
	private static Vector<ViewTransaction> createUpdateTransactions (Application application, DBConnection connection, User user, Locale locale, Journal journal) 
	throws Exception {
		
		MessageTranslator translator = new Translator(application, locale);
		Vector<ViewTransaction> txns = new Vector<ViewTransaction>();

		CoreDatasource ds = application.getCoreDataSource();
		String source = translator.getLocalName("Journal");
		String postedDate = "";
		String postedDateLong = "";
		if (journal.getWhenPosted() != null) {
			// Two date forms are prepared: a short locale date for the default description and a
			// yyyy:MM:dd form for the long one; both stay empty when there is no posted time.
			postedDate = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(journal.getWhenPosted());
			postedDateLong = new SimpleDateFormat("yyyy:MM:dd").format(journal.getWhenPosted());
		}
		
		////
		////	Sort and group the cells by key
		////
		TreeMap<CellKey, List<JournalLine>> keys = new TreeMap<CellKey, List<JournalLine>>();
		for (JournalLine journalLine : journal.getLines()) {
			CellKey cellKey = journalLine.getCellKey();
			if (keys.get(cellKey)==null) {
				List<JournalLine> lines = new ArrayList<JournalLine>();
				lines.add(journalLine);
				keys.put(cellKey, lines);
			}
			else {
				keys.get(cellKey).add(journalLine);
			}
		}
		for (CellKey cellKey : keys.keySet()) {
			
			////
			//// Balance item/cell
			////
			CellItem balanceItem = cellKey.getCellItemBalance();
			// When the key's balance item is not stored yet, a key insert transaction comes first.
			if (ds.getCellItem(application, connection, balanceItem) == null) {
				txns.add(ViewTransaction.createKeyInsertTransaction(null, cellKey, source, " "));
			}
			
			////
			//// Aggregated main cell
			////
			List<Cell> mainCells = new ArrayList<Cell>();
			for (JournalLine journalLine : keys.get(cellKey)) {
				Cell mcell = journalLine.getMainCell().getCell();
				Cell newmcell = new Cell(balanceItem, mcell.getPhysicalColNo());
				// Type 1 is the type whose values are summed in the switch below.
				newmcell.setCellType(1);
				int i = mainCells.indexOf(newmcell);
				if (i>=0) {
					newmcell = mainCells.get(i);
				}
				else {
					mainCells.add(newmcell);
				}
				// Main cells of the same column on a key are summed: lines on column 3 with 100
				// and -40 give one balance cell of 60.
				newmcell.addAmount(mcell.getAmount());
			}
			for (Cell newmcell : mainCells) {
				Cell existingmCell = ds.getCell(application, connection, newmcell);
				if (existingmCell==null) existingmCell = new Cell(newmcell.getCellItem(), newmcell.getPhysicalColNo());
				// The stored balance is added in, so with 500 already stored the transaction
				// changes the cell from 500 to 560.
				newmcell.addAmount(existingmCell.getAmount());
				txns.add(ViewTransaction.createKeyCellChangeTransaction(null, existingmCell, newmcell, source, " "));
			}

			////
			//// Aggregated extra cells
			////
			List<Cell> extraCells = new ArrayList<Cell>();
			for (JournalLine journalLine : keys.get(cellKey)) {
				for (JournalLineCell journalLineCell : journalLine.getExtraCells()) {
					Cell xcell = journalLineCell.getCell();
					// A type of 0 is treated as 1, and this changes the journal line's own cell as
					// well.
					if (xcell.getCellType() == 0) xcell.setCellType(1);
					Cell newxcell = new Cell(balanceItem, xcell.getPhysicalColNo());
					newxcell.setCellType(xcell.getCellType());
					int i = extraCells.indexOf(newxcell);
					if (i>=0) {
						newxcell = extraCells.get(i);
					}
					else {
						extraCells.add(newxcell);
					}
					// Amount cells are summed, text types 2, 4 and 5 and date type 3 take the
					// value of the last line in the group; a type outside these leaves the balance
					// cell as created.
					switch (xcell.getCellType()) {
						case 1:
							newxcell.addAmount(xcell.getAmount());
							break;
						case 2:
						case 4:
						case 5:
							newxcell.setText(xcell.getText());
							break;
						case 3:
							newxcell.setDate(xcell.getDate());
							break;
					}
				}
			}
			for (Cell newxcell : extraCells) {
				Cell existingxCell = ds.getCell(application, connection, newxcell);
				if (existingxCell==null) existingxCell = new Cell(newxcell.getCellItem(), newxcell.getPhysicalColNo());
				// Amounts are combined with the stored cell in the same way as main cells, while
				// text and date keep the values taken from the journal.
				newxcell.setAmount(newxcell.getAmount()+existingxCell.getAmount());
				txns.add(ViewTransaction.createKeyCellChangeTransaction(null, existingxCell, newxcell, source, " "));
			}
			
			////
			//// Line Items and their cells
			////
			
			int nextItemNo = ds.getNextItemNo(application, connection, cellKey);
			// Each line in the group gets its own item number counting up from the next free one,
			// so with 12 free three lines become items 12, 13 and 14.
			int incLineNo = 0;
			for (JournalLine journalLine : keys.get(cellKey)) {
				// The long form is used when the translation of "JNL_TO_OP_LONG_DESC" equals the
				// translation of "Yes"; it joins the ID with the line number plus one through
				// lpad, then the yyyy:MM:dd date and the line description.
				String ldescription = journal.getJournalId() + " " + postedDate + " " + journalLine.getLineDescription();
				//
				//	Optional long description format
				if (translator.getLocalName("JNL_TO_OP_LONG_DESC").equalsIgnoreCase(translator.getLocalName("Yes")))
					ldescription = journal.getJournalId()+"-"+CommonUtilities.lpad(Integer.toString(journalLine.getLineNo()+1), "0", 5) + " " + postedDateLong + " " + journalLine.getLineDescription();
				// Descriptions are cut to their first 2000 characters.
				if (ldescription.length()>2000) {
					ldescription = ldescription.substring(0, 2000);
				}
				CellItem lineItem = new CellItem(cellKey, 1, nextItemNo+incLineNo, nextItemNo+incLineNo);
				lineItem.setDescription(ldescription);
				txns.add(ViewTransaction.createLineItemInsertTransaction(null, lineItem, source, ldescription));
				Cell linecell = new Cell(lineItem, journalLine.getMainCell().getCell().getPhysicalColNo());
				linecell.setAmount(journalLine.getMainCell().getCell().getAmount());
				// The previous cell is a new empty cell on the new line item, so the change
				// records the line amount as new data.
				Cell prevLineCell = new Cell(lineItem, journalLine.getMainCell().getCell().getPhysicalColNo());
				txns.add(ViewTransaction.createLineItemCellChangeTransaction(null, prevLineCell, linecell, source, ldescription));
				for (JournalLineCell journalLineCell : journalLine.getExtraCells()) {
					Cell xcell = journalLineCell.getCell();
					// The journal line's extra cell is pointed at the new line item before it is
					// used as the transaction's new cell.
					xcell.setCellItem(lineItem);
					Cell prevxLineCell = new Cell(lineItem, journalLine.getMainCell().getCell().getPhysicalColNo());
					txns.add(ViewTransaction.createLineItemCellChangeTransaction(null, prevxLineCell, xcell, source, ldescription));
				}
				incLineNo++;
			}
		}
		
		return txns;
	}
	
	/**
	 * Finds a free ID by prefixing "+" until no journal with it exists: "J1" is tried, then "+J1",
	 * then "++J1"; it returns false for a blank ID or when all 20 checks find an existing journal.
	 */
	private static boolean setUniqueNameForJournal (Application application, DBConnection connection, User user, Journal journal) 
	throws Exception {
		if (journal.getJournalId().trim().length()==0) return false;
		for (int i = 0; i<20; i++) {
			if (!isJournalExist(application, connection, user, journal)) return true;
			String id = "+"+journal.getJournalId();
			// Once the prefixed ID passes 40 characters only its first 40 are kept, so the end of
			// the ID is dropped instead of the new prefix.
			if (id.length() > 40) {
				id = id.substring(0, 40);
			}
			journal.setJournalId(id);
		}
		return false;
	}
	
	////
	//// Add Ins
	////
	
	private static boolean processJournalAddInsPost (Application application, DBConnection connection, Session session, Journal journal, StringBuffer messages, boolean beforePost, Locale locale) 
	throws Exception {
		
		// Calls each journal-type add-in in list order with beforePost telling it which phase this
		// is, and returns false at the first add-in that refuses; later add-ins are not called.
		AddInManagerServer manager = new AddInManagerServer (application);
		for (AddIn addIn : application.getCoreDataSource().getAddinList(application, connection, session.getUser(), 99)) {
			if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) continue;
			if (manager.processJournalAddInPost(application, connection, session, addIn, journal, messages, beforePost, locale)) continue;
			return false;
		}
		return true;
	}
	
	private static boolean processJournalAddInsGenerateId (Application application, DBConnection connection, Session session, Journal journal, StringBuffer messages, Locale locale) 
	throws Exception {
		
		// Same pattern as the post hook: the first journal-type add-in that refuses stops the run
		// and makes createJournal fail.
		AddInManagerServer manager = new AddInManagerServer (application);
		for (AddIn addIn : application.getCoreDataSource().getAddinList(application, connection, session.getUser(), 99)) {
			if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) continue;
			if (manager.processJournalAddInGenerateId(application, connection, session, addIn, journal, locale, messages)) continue;
			return false;
		}
		return true;
	}
	
	private static boolean processJournalAddInsAutoGenLines (Application application, DBConnection connection, Session session, Journal journal, StringBuffer messages, Locale locale) 
	throws Exception {
		boolean ret = false;
		AddInManagerServer manager = new AddInManagerServer (application);
		for (AddIn addIn : application.getCoreDataSource().getAddinList(application, connection, session.getUser(), 99)) {
			if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) continue;
			// Once one add-in returns true the || short-circuits, so the remaining journal add-ins
			// are not called to generate lines.
			ret = ret || manager.processJournalAddInAutoGenLines(application, connection, session, addIn, journal, locale, messages);
		}
		return ret;
	}
	
	
}
