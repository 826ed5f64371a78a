package com.zalvorio.AddIns.UCSC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.UCSC.FISInterface.FISInterfaceParams;
import com.zalvorio.AddIns.UCSC.JEImport.JEImportUI;
import com.zalvorio.AddIns.UCSC.SLSetExtractDate.SLExtractDateStaticParams;
import com.zalvorio.AddIns.UCSC.UCOPInterface.UCOPInterfaceParams;
import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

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

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Before
	public void enter() throws Exception {
		AddInsModel.delete(CLEAN);
		AddInsModel.sql(MODEL);
	}

	@After
	public void leave() throws Exception {
		AddInsModel.delete(CLEAN);
	}

	/** The FIS interface file: the records of the routine's version and year, in the keys' order; the client writes them. */
	@Test
	public void theFISInterfaceGivesARecordPerBalanceAmountOfTheVersionAndYear() throws Exception {
		routine("UCSC FIS", "UCSC FIS SERVER", null, null, null);
		FISInterfaceParams params = new FISInterfaceParams();
		params.setPath("fis.txt");
		FISInterfaceParams value = (FISInterfaceParams)AddInsModel.run(AddInsModel.listed("UCSC FIS"), params);
		assertEquals("[F1-500\tBUDGET\t100.50, F1-400\tBUDGET\t20.00]", value.getRecords().toString());
		assertEquals("fis.txt", value.getPath());
	}

	/**
	 * The UCOP interface's cycle and dates: a routine listed first finds the default cycle (written from Oracle's dual); saved,
	 * the cycle and the dates replace what the tables held, and come back in year and date order.
	 */
	@Test
	public void theUCOPInterfaceKeepsItsCycleAndDates() throws Exception {
		routine("UCSC UCOP", "UCSC UCOP SERVER", null, null, null);
		AddInRoutine routine = AddInsModel.listed("UCSC UCOP");
		UCOPInterfaceParams params = (UCOPInterfaceParams)routine.getStaticParams();
		assertEquals(10, params.getCycleNo());
		assertEquals("001231", params.getCutOffDate());
		params.setCycleNo(11);
		params.setCurrCtlTransDate("240630");
		params.setCutOffDate("240715");
		params.getTxnPostingDates().add(dates("2025", "240701", "250630", "250715"));
		params.getTxnPostingDates().add(dates("2024", "230701", "240630", "240715"));
		AddInsModel.save(routine);
		params.getTxnPostingDates().remove(0);
		AddInsModel.save(routine);

		assertEquals("11 240630 001231 240715", AddInsModel.text("select cycle_no || ' ' || curr_ctl_trans_date || ' ' || prev_ctl_trans_date || ' ' || cut_off_date from ucsc_mf_cycle"));
		params = (UCOPInterfaceParams)AddInsModel.listed("UCSC UCOP").getStaticParams();
		assertEquals(11, params.getCycleNo());
		assertEquals("240630", params.getCurrCtlTransDate());
		assertEquals(1, params.getTxnPostingDates().size());
		assertEquals("2024 230701 240630 240715", params.getTxnPostingDates().get(0).getYear() + " " + params.getTxnPostingDates().get(0).getFromDate()
				+ " " + params.getTxnPostingDates().get(0).getToDate() + " " + params.getTxnPostingDates().get(0).getPostDate());
	}

	/** The Staffing List's PPS extract dates, kept by the routine's persistence add-in: one row, replaced by each save. */
	@Test
	public void theStaffingListExtractDatesAreSavedAndReadBack() throws Exception {
		SLExtractDateStaticParams params = new SLExtractDateStaticParams();
		params.setStaffDate(java.sql.Date.valueOf("2024-01-15"));
		params.setAcademicDate(java.sql.Date.valueOf("2024-02-01"));
		AddInRoutine routine = routine("UCSC SL", "UCSC SL EXTRACT", "UCSC SL UI", "UCSC SL PERSISTENCE", params);
		params.setAcademicDate(java.sql.Date.valueOf("2024-03-01"));
		AddInsModel.save(routine);

		assertEquals("2024-01-15 2024-03-01 N", AddInsModel.text("select staff_date::date || ' ' || academic_date::date || ' ' || created from ucsc_sl_pps_extract_date"));
		params = (SLExtractDateStaticParams)AddInsModel.listed("UCSC SL").getStaticParams();
		assertEquals(java.sql.Date.valueOf("2024-01-15").getTime(), params.getStaffDate().getTime());
		assertEquals(java.sql.Date.valueOf("2024-03-01").getTime(), params.getAcademicDate().getTime());
	}

	/** The J/E import's run-time panel opens for a routine just created and saved, before it is listed again with its static params. */
	@Test
	public void theJEImportPanelOpensForANewRoutine() throws Exception {
		AddInsModel.sql("insert into system_addins (addin_id, addin_type, client_object, server_object, data_object) values "
			+ "('UCSC JE UI', 10, 'com.zalvorio.AddIns.UCSC.JEImport.JEImportUI', '', ''), "
			+ "('UCSC JE SERVER', 9, '', 'com.zalvorio.AddIns.UCSC.JEImport.JEImportServer', '')");
		AddInRoutine routine = routine("UCSC JE", "UCSC JE SERVER", "UCSC JE UI", null, null);
		JPanel[] panel = new JPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new JEImportUI().getRunTimeDialogPanel(new Application(), routine));
		assertNotNull(panel[0]);
	}

	private static UCOPInterfaceParams.TxnPostingDates dates(String year, String from, String to, String post) {
		UCOPInterfaceParams.TxnPostingDates d = new UCOPInterfaceParams.TxnPostingDates();
		d.setYear(year);
		d.setFromDate(from);
		d.setToDate(to);
		d.setPostDate(post);
		return d;
	}

	/**
	 * A routine over the version, the BSL class and the year, with its executing add-in (and its client and persistence add-ins when
	 * given), as Model admin's panels build and save it.
	 */
	private static AddInRoutine routine(String id, String addIn, String ui, String persistence, AddInRoutineStaticParams params) throws Exception {
		return AddInsModel.routine(id, addIn, ui, persistence, params, "UCSC VERSION", "BSL", "UCSC YEAR");
	}
}
