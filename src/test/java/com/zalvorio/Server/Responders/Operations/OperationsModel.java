package com.zalvorio.Server.Responders.Operations;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The plain rows that the Operations tests run on, as in OperatingResponderTest: a class keyed by
 * department and account with one amount column that calculations, allocations and reforecasts
 * may update, a source version (OPS VERSION) and a target version (OPS TARGET) of one year, whose
 * balances may be updated, ADMIN's levels on the class, versions and elements, and two keys of
 * the source, D1-100 holding 10 and D1-200 holding 7. Every row's id starts with "OPS ".
 */
final class OperationsModel {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('OPS YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('OPS DEPT', 10), ('OPS ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('OPS DEPT', 'D1', 'Sales'), ('OPS ACCT', '100', 'Travel'), ('OPS ACCT', '200', 'Rent'), ('OPS ACCT', '300', 'Phone')",
		"insert into versions (version_id) values ('OPS VERSION'), ('OPS TARGET')",
		"insert into classes (class_id, allow_update_header) values ('OPS CLASS', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('OPS CLASS', 'OPS DEPT', 0, 0), ('OPS CLASS', 'OPS ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, no_decimals, allow_update_header, allow_update_allocations, allow_update_reforecasts, allow_update_calculation) values ('OPS CLASS', 'AMOUNT', 0, 0, 0, 2, 'Y', 'Y', 'Y', 'Y')",
		"insert into class_version_rels values ('OPS CLASS', 'OPS VERSION'), ('OPS CLASS', 'OPS TARGET')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'Y'), ('OPS TARGET', 'OPS CLASS', 'OPS YEAR', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'OPS CLASS'), ('Version', 'OPS VERSION'), ('Version', 'OPS TARGET'), ('Element', 'OPS DEPT'), ('Element', 'OPS ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-100', ''), ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-200', '')",
		"insert into cell_key_elements values ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-100', 'OPS DEPT', 'D1'), ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-100', 'OPS ACCT', '100'), ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-200', 'OPS DEPT', 'D1'), ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-200', 'OPS ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-100', 0, 0, 1, 10), ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-200', 0, 0, 1, 7)",
	};

	/** Each table with the column that holds the ids of the tests' rows. */
	private static final String[][] TABLES = { { "cell_history", "class_id" }, { "cells", "class" }, { "cell_key_elements", "class_id" },
		{ "cell_keys", "class_id" }, { "cell_key_notes", "class_id" }, { "import_export_staging", "import_export_id" }, { "process_records", "object_id" },
		{ "security_user_objects", "object_id" }, { "version_vcy_column_locks", "class_id" }, { "version_class_years", "class_id" },
		{ "class_version_rels", "class_id" }, { "class_columns", "class_id" }, { "class_keys", "class_id" }, { "classes", "class_id" },
		{ "versions", "version_id" }, { "element_items", "element_id" }, { "elements", "element_id" }, { "years", "year" } };

	private OperationsModel() {
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	static void write(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			s.execute("delete from import_export_staging where import_export_id in ('Calculation', 'Allocation', 'Reforecast')");
			s.execute("delete from process_report_rows where unique_id in (select unique_id from process_records where object_id like 'OPS %')");
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'OPS %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}

	static void execute(String... sqls) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			for (String sql : sqls)
				c.createStatement().execute(sql);
		} finally {
			c.close();
		}
	}

	static int count(String sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	/** The balance amount of a key's amount column in a version of the class and year (0 when none). */
	static double amount(String version, String key) throws Exception {
		return amount(version, key, 0);
	}

	/** The balance amount of a key's column (physical number) in a version of the class and year (0 when none). */
	static double amount(String version, String key, int physicalColNo) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select amount from cells where version = '" + version
					+ "' and class = 'OPS CLASS' and year = 'OPS YEAR' and key_id = '" + key + "' and level_no = 0 and item_no = 0 and column_no = " + (physicalColNo + 1));
			return rs.next() ? rs.getDouble(1) : 0;
		} finally {
			c.close();
		}
	}
}
