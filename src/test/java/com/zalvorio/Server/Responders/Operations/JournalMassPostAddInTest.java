package com.zalvorio.Server.Responders.Operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponder;
import com.zalvorio.Server.Responders.Operating.CreateJournalResponder;

import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The customer add-in UCI JournalMassPost as a Model admin add-in routine runs it: the add-in saved
 * as System admin saves it (an executing add-in, type 9, naming the class), a routine over
 * OperationsModel's class, version and year saved with it (UpdateAddInRoutinesRequest) and run
 * (ExecuteAddInRoutineRequest), which has AddInManagerServer load the class. Its own SQL lists the
 * journals not posted from the product's journals table (version, class, year, posted, journal_id);
 * the one journal made for it, as the Operating module creates it (CreateJournalRequest), moves 5
 * from account 200 (holding 7) to account 100 (holding 10) of D1, and ends posted.
 */
public class JournalMassPostAddInTest {

	private static final String ROUTINE = "OPS MASS POST";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theRoutinePostsTheJournalsNotPosted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			clean();
			OperationsModel.write(true);
			OperationsModel.execute("insert into system_addins (addin_id, addin_type, client_object, server_object) values "
					+ "('OPS MASS POST SERVER', 9, '', 'com.zalvorio.AddIns.UCI.JournalMassPost')");

			// the journal, as the Operating module creates it
			ClassOutline co = application.getCoreDataSource().getClass(application, connection, admin, new ClassOutline("OPS CLASS")).cloneStripped();
			Journal journal = new Journal(new Version("OPS VERSION"), co, new Year("OPS YEAR"), "je1");
			journal.setPrimaryClassColumn((ClassColumn)co.getClassColumns().firstElement());
			journal.setOriginator(admin);
			journal.setLastUpdatedBy(admin);
			journal.getLines().add(line(journal, co, "100", 5));
			journal.getLines().add(line(journal, co, "200", -5));
			CreateJournalResponse created = (CreateJournalResponse)new CreateJournalResponder().processRequest(
					new CreateJournalRequest(journal, false), application, connection, Locale.US, session);
			assertTrue(journal.getMessage(), created.isSuccessful());

			// the routine, as the Model admin panels save it, then run
			AddInRoutineSet set = ((GetAddInRoutinesResponse)new GetAddInRoutinesResponder().processRequest(new GetAddInRoutinesRequest(),
					application, connection, Locale.US, session)).getAddInRoutineSet();
			AddInRoutine routine = new AddInRoutine(ROUTINE);
			routine.getUserSecurity().add(new ObjectSecurity(admin, routine, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
			routine.setVersionClassYear(new VersionClassYear(set.getAllVersions().get(set.getAllVersions().indexOf(new Version("OPS VERSION"))),
					set.getAllClasses().get(set.getAllClasses().indexOf(co)), set.getAllYears().get(set.getAllYears().indexOf(new Year("OPS YEAR")))));
			routine.setAddInExecute(set.getRoutineAddIns().get(set.getRoutineAddIns().indexOf(new AddIn("OPS MASS POST SERVER"))));
			routine.setChanged(true);
			update(application, connection, session, new Vector<AddInRoutine>(), routine);
			new ExecuteAddInRoutineResponder().processRequest(new ExecuteAddInRoutineRequest(routine), application, connection, Locale.US, session);

			assertEquals(1, OperationsModel.count("select count(*) from process_records where object_id = '" + ROUTINE + "' and status = 2"));
			assertEquals(1, OperationsModel.count("select count(*) from journals where class = 'OPS CLASS' and journal_id = 'je1' and posted = 'Y'"));
			assertEquals(15, OperationsModel.amount("OPS VERSION", "D1-100"), 0);
			assertEquals(2, OperationsModel.amount("OPS VERSION", "D1-200"), 0);
		} finally {
			connection.setAutoCommit(true);
			application.getLockManager().releaseLocks(session);
			Vector<AddInRoutine> deletes = new Vector<AddInRoutine>();
			deletes.add(new AddInRoutine(ROUTINE));
			update(application, connection, session, deletes, null);
			clean();
			OperationsModel.write(false);
			connection.close();
		}
	}

	/** A journal line on the key of D1 and the account, with its amount in the primary column. */
	private static JournalLine line(Journal journal, ClassOutline co, String account, double amount) {
		JournalLine line = new JournalLine(journal, journal.getLines().size());
		assertTrue(line.getCellKey().addKeySegmentItem(new ElementItem(new Element("OPS DEPT"), "D1", ""), co));
		assertTrue(line.getCellKey().addKeySegmentItem(new ElementItem(new Element("OPS ACCT"), account, ""), co));
		line.getCellKey().updateKeyIdFromItems();
		line.getMainCell().getCell().setPhysicalColNo(journal.getPrimaryClassColumn().getPhysicalColNo());
		line.setAmount(amount);
		line.setLineDescription("move " + account);
		return line;
	}

	private static void update(Application application, DBConnection connection, Session session, Vector<AddInRoutine> deletes,
			AddInRoutine update) throws Exception {
		Vector<AddInRoutine> updates = new Vector<AddInRoutine>();
		if (update != null)
			updates.add(update);
		new UpdateAddInRoutinesResponder().processRequest(new UpdateAddInRoutinesRequest(deletes, updates), application, connection,
				Locale.US, session);
	}

	private static void clean() throws Exception {
		OperationsModel.execute("delete from system_addins where addin_id like 'OPS %'", "delete from journal_line_cells where class_id like 'OPS %'",
				"delete from journal_line_elements where class_id like 'OPS %'", "delete from journal_lines where class_id like 'OPS %'",
				"delete from journals where class like 'OPS %'");
	}
}
