package com.zalvorio.AddIns.UCSC;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.UCSC.FISInterface.FISInterfaceParams;
import com.zalvorio.AddIns.UCSC.SLSetExtractDate.SLExtractDateStaticParams;
import com.zalvorio.AddIns.UCSC.UCOPInterface.UCOPInterfaceParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UCSC's add-ins as Model admin's add-in routines run and save them (db/views_addins.sql):
 * each add-in saved as System admin saves it, a routine over it saved (UpdateAddInRoutinesRequest:
 * the add-in saves its static parameters), listed (GetAddInRoutinesRequest: it reads them back)
 * and run (ExecuteAddInRoutineRequest); requests and responses cross serialized. The model is
 * UCSC's BSL class (the class the add-ins ask for) keyed by fund and account with a BUDGET column,
 * in a version and a second version of one year; every other row's id starts with "UCSC ".
 */
public class UCSCAddInsTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('UCSC YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('UCSC FUND', 10), ('UCSC ACCT', 10)",
		"insert into versions (version_id) values ('UCSC VERSION'), ('UCSC OTHER')",
		"insert into classes (class_id) values ('BSL')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('BSL', 'UCSC FUND', 0, 0), ('BSL', 'UCSC ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, no_decimals) values ('BSL', 'BUDGET', 0, 0, 0, 2)",
		"insert into version_class_years (version_id, class_id, year) values ('UCSC VERSION', 'BSL', 'UCSC YEAR'), ('UCSC OTHER', 'BSL', 'UCSC YEAR')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'BSL'), "
			+ "('Version', 'UCSC VERSION')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, display_order) values ('UCSC VERSION', 'BSL', 'UCSC YEAR', 'F1-400', 2), "
			+ "('UCSC VERSION', 'BSL', 'UCSC YEAR', 'F1-500', 1), ('UCSC OTHER', 'BSL', 'UCSC YEAR', 'F1-400', 1)",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values "
			+ "('UCSC VERSION', 'BSL', 'UCSC YEAR', 'F1-400', 0, 0, 1, 20), ('UCSC VERSION', 'BSL', 'UCSC YEAR', 'F1-500', 0, 0, 1, 100.5), "
			+ "('UCSC VERSION', 'BSL', 'UCSC YEAR', 'F1-500', 1, 1, 1, 60), ('UCSC OTHER', 'BSL', 'UCSC YEAR', 'F1-400', 0, 0, 1, 7)",
		"insert into system_addins (addin_id, addin_type, client_object, server_object, data_object) values "
			+ "('UCSC FIS SERVER', 9, '', 'com.zalvorio.AddIns.UCSC.FISInterface.FISInterfaceServer', ''), "
			+ "('UCSC UCOP SERVER', 9, '', 'com.zalvorio.AddIns.UCSC.UCOPInterface.UCOPInterfaceServer', ''), "
			+ "('UCSC SL UI', 10, 'com.zalvorio.AddIns.UCSC.SLSetExtractDate.SLExtractDateUI', '', ''), "
			+ "('UCSC SL PERSISTENCE', 11, '', 'com.zalvorio.AddIns.UCSC.SLSetExtractDate.SLExtractDatePersistence', ''), "
			// the Staffing List extract that reads the dates: a procedure of UCSC's, never run here
			+ "('UCSC SL EXTRACT', 9, '', '', 'ucsc_sl_extract')",
	};

	private static final String[] CLEAN = { "process_report_rows where unique_id in (select unique_id from process_records where object_id like 'UCSC %')",
		"process_records where object_id like 'UCSC %'", "security_user_objects where object_id like 'UCSC %' or (object_type = 'Class' and object_id = 'BSL')",
		"addin_routines where addin_routine_id like 'UCSC %'", "system_addins where addin_id like 'UCSC %'", "cells where class = 'BSL'",
		"cell_keys where class_id = 'BSL'", "version_class_years where class_id = 'BSL'", "class_columns where class_id = 'BSL'",
		"class_keys where class_id = 'BSL'", "classes where class_id = 'BSL'", "versions where version_id like 'UCSC %'",
		"elements where element_id like 'UCSC %'", "years where year = 'UCSC YEAR'", "ucsc_mf_cycle", "ucsc_mf_dates", "ucsc_sl_pps_extract_date" };

	private Application application;
	private DBConnection connection;
	private Session session;

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Before
	public void enter() throws Exception {
		application = Application.getInstance();
		connection = application.createConnection();
		connection.setAutoCommit(true);
		session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		execute(CLEAN);
		execute(MODEL);
	}

	@After
	public void leave() throws Exception {
		application.getLockManager().releaseLocks(session);
		execute(CLEAN);
		connection.close();
	}

	/** The FIS interface file: the records of the routine's version and year, in the keys' order; the client writes them. */
	@Test
	public void theFISInterfaceGivesARecordPerBalanceAmountOfTheVersionAndYear() throws Exception {
		save(routine("UCSC FIS", "UCSC FIS SERVER"));
		AddInRoutine routine = listed("UCSC FIS");
		FISInterfaceParams params = new FISInterfaceParams();
		params.setPath("fis.txt");
		routine.setRunTimeParams(params);
		ExecuteAddInRoutineResponse response = (ExecuteAddInRoutineResponse)sent(new ExecuteAddInRoutineResponder().processRequest(
				sent(new ExecuteAddInRoutineRequest(routine)), application, connection, Locale.US, session));
		assertEquals("[F1-500\tBUDGET\t100.50, F1-400\tBUDGET\t20.00]", ((FISInterfaceParams)response.getReturnValue()).getRecords().toString());
		assertEquals("fis.txt", ((FISInterfaceParams)response.getReturnValue()).getPath());
	}

	/**
	 * The UCOP interface's cycle and dates: a routine listed first finds the default cycle (written from Oracle's dual); saved,
	 * the cycle and the dates replace what the tables held, and come back in year and date order.
	 */
	@Test
	public void theUCOPInterfaceKeepsItsCycleAndDates() throws Exception {
		save(routine("UCSC UCOP", "UCSC UCOP SERVER"));
		AddInRoutine routine = listed("UCSC UCOP");
		UCOPInterfaceParams params = (UCOPInterfaceParams)routine.getStaticParams();
		assertEquals(10, params.getCycleNo());
		assertEquals("001231", params.getCutOffDate());
		params.setCycleNo(11);
		params.setCurrCtlTransDate("240630");
		params.setCutOffDate("240715");
		params.getTxnPostingDates().add(dates("2025", "240701", "250630", "250715"));
		params.getTxnPostingDates().add(dates("2024", "230701", "240630", "240715"));
		save(routine);
		params.getTxnPostingDates().remove(0);
		save(routine);

		assertEquals("11 240630 001231 240715", text("select cycle_no || ' ' || curr_ctl_trans_date || ' ' || prev_ctl_trans_date || ' ' || cut_off_date from ucsc_mf_cycle"));
		params = (UCOPInterfaceParams)listed("UCSC UCOP").getStaticParams();
		assertEquals(11, params.getCycleNo());
		assertEquals("240630", params.getCurrCtlTransDate());
		assertEquals(1, params.getTxnPostingDates().size());
		assertEquals("2024 230701 240630 240715", params.getTxnPostingDates().get(0).getYear() + " " + params.getTxnPostingDates().get(0).getFromDate()
				+ " " + params.getTxnPostingDates().get(0).getToDate() + " " + params.getTxnPostingDates().get(0).getPostDate());
	}

	/** The Staffing List's PPS extract dates, kept by the routine's persistence add-in: one row, replaced by each save. */
	@Test
	public void theStaffingListExtractDatesAreSavedAndReadBack() throws Exception {
		AddInRoutine routine = routine("UCSC SL", "UCSC SL EXTRACT");
		routine.setUiAddIn(true);
		routine.setAddInUI(addIn(set(), "UCSC SL UI"));
		routine.setPersistenceAddIn(true);
		routine.setAddInPersistence(addIn(set(), "UCSC SL PERSISTENCE"));
		SLExtractDateStaticParams params = new SLExtractDateStaticParams();
		params.setStaffDate(java.sql.Date.valueOf("2024-01-15"));
		params.setAcademicDate(java.sql.Date.valueOf("2024-02-01"));
		routine.setStaticParams(params);
		save(routine);
		params.setAcademicDate(java.sql.Date.valueOf("2024-03-01"));
		save(routine);

		assertEquals("2024-01-15 2024-03-01 N", text("select staff_date::date || ' ' || academic_date::date || ' ' || created from ucsc_sl_pps_extract_date"));
		params = (SLExtractDateStaticParams)listed("UCSC SL").getStaticParams();
		assertEquals(java.sql.Date.valueOf("2024-01-15").getTime(), params.getStaffDate().getTime());
		assertEquals(java.sql.Date.valueOf("2024-03-01").getTime(), params.getAcademicDate().getTime());
	}

	private static UCOPInterfaceParams.TxnPostingDates dates(String year, String from, String to, String post) {
		UCOPInterfaceParams.TxnPostingDates d = new UCOPInterfaceParams.TxnPostingDates();
		d.setYear(year);
		d.setFromDate(from);
		d.setToDate(to);
		d.setPostDate(post);
		return d;
	}

	/** A routine over the version, the BSL class and the year, with its executing add-in, as Model admin's panels build it. */
	private AddInRoutine routine(String id, String addIn) throws Exception {
		AddInRoutineSet set = set();
		AddInRoutine routine = new AddInRoutine(id);
		routine.getUserSecurity().add(new ObjectSecurity(session.getUser(), routine, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		routine.setVersionClassYear(new VersionClassYear(set.getAllVersions().get(set.getAllVersions().indexOf(new Version("UCSC VERSION"))),
				set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline("BSL"))),
				set.getAllYears().get(set.getAllYears().indexOf(new Year("UCSC YEAR")))));
		routine.setAddInExecute(addIn(set, addIn));
		return routine;
	}

	private static AddIn addIn(AddInRoutineSet set, String id) {
		return set.getRoutineAddIns().get(set.getRoutineAddIns().indexOf(new AddIn(id)));
	}

	private AddInRoutineSet set() throws Exception {
		return ((GetAddInRoutinesResponse)sent(new GetAddInRoutinesResponder().processRequest(sent(new GetAddInRoutinesRequest()), application,
				connection, Locale.US, session))).getAddInRoutineSet();
	}

	private AddInRoutine listed(String id) throws Exception {
		AddInRoutineSet set = set();
		return set.getAddInRoutines().get(set.getAddInRoutines().indexOf(new AddInRoutine(id)));
	}

	private void save(AddInRoutine routine) throws Exception {
		routine.setChanged(true);
		Vector<AddInRoutine> updates = new Vector<AddInRoutine>();
		updates.add(routine);
		new UpdateAddInRoutinesResponder().processRequest(sent(new UpdateAddInRoutinesRequest(new Vector<AddInRoutine>(), updates)), application,
				connection, Locale.US, session);
	}

	private static String text(String query) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet r = c.createStatement().executeQuery(query);
			assertTrue(query, r.next());
			return r.getString(1);
		} finally {
			c.close();
		}
	}

	private static void execute(String... sqls) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			for (String sql : sqls)
				c.createStatement().execute(sql.startsWith("insert") ? sql : "delete from " + sql);
		} finally {
			c.close();
		}
	}
}
