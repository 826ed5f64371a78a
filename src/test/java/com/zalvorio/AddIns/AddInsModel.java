package com.zalvorio.AddIns;

import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteExportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.ExecuteExportResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.GetExportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.UpdateExportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The plain rows that the customer add-ins' tests run on, under the names that the add-ins look
 * for (classes, elements, trees), and the ways the program reaches an add-in: an Operating view
 * opened (GetViewSelectionDataRequest), an add-in routine saved (UpdateAddInRoutinesRequest), an
 * export saved and run (UpdateExportsRequest, ExecuteExportRequest). Each test removes its rows
 * before and after it runs.
 */
public final class AddInsModel {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private AddInsModel() {
	}

	public static void sql(String... sqls) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			for (String sql : sqls)
				c.createStatement().execute(sql);
		} finally {
			c.close();
		}
	}

	/** The first column of the first row, or null. */
	public static String first(String sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * A class keyed by the elements in their order, with numeric columns of the ids (physical
	 * number 0, 1, ...) that a view and an add-in may update, in a version and a year; ADMIN's
	 * levels on the class, the version and the elements.
	 */
	public static void model(String cls, String version, String year, String[] elements, String... columns) throws Exception {
		List<String> sqls = new ArrayList<String>();
		sqls.add("insert into years (year, is_enabled) values ('" + year + "', 'Y') on conflict do nothing");
		sqls.add("insert into versions (version_id) values ('" + version + "') on conflict do nothing");
		sqls.add("insert into classes (class_id, allow_update_header) values ('" + cls + "', 'Y')");
		for (int i = 0; i < elements.length; i++) {
			sqls.add("insert into elements (element_id, max_length) values ('" + elements[i] + "', 20) on conflict do nothing");
			sqls.add("insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('" + cls + "', '" + elements[i] + "', " + i + ", " + i + ")");
			sqls.add("insert into security_user_objects values ('ADMIN', 'Element', '" + elements[i] + "', 7, 7, 7, 7, 7, 7, 7, 7, 7, 0) on conflict do nothing");
		}
		for (int i = 0; i < columns.length; i++)
			sqls.add("insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header, allow_update_addin) values ('"
					+ cls + "', '" + columns[i] + "', " + i + ", " + i + ", 0, 'Y', 'Y')");
		sqls.add("insert into class_version_rels values ('" + cls + "', '" + version + "')");
		sqls.add("insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('" + version + "', '" + cls + "', '" + year + "', 'Y')");
		sqls.add("insert into security_user_objects values ('ADMIN', 'Class', '" + cls + "', 7, 7, 7, 7, 7, 7, 7, 7, 7, 0), ('ADMIN', 'Version', '"
				+ version + "', 7, 7, 7, 7, 7, 7, 7, 7, 7, 0) on conflict do nothing");
		sql(sqls.toArray(new String[0]));
	}

	/** Items of the element: item and description, in pairs. */
	public static void items(String element, String... itemsAndDescriptions) throws Exception {
		for (int i = 0; i < itemsAndDescriptions.length; i += 2)
			sql("insert into element_items (element_id, element_item, element_item_description) values ('" + element + "', '" + itemsAndDescriptions[i]
					+ "', '" + itemsAndDescriptions[i + 1] + "') on conflict do nothing");
	}

	/**
	 * A key of the class: its segment items of the elements (in the class's order, joined with
	 * '-' as its id) and its balance amounts by column (physical number 0, 1, ...).
	 */
	public static String key(String version, String cls, String year, String[] elements, String[] items, double... amounts) throws Exception {
		String key = String.join("-", items);
		List<String> sqls = new ArrayList<String>();
		sqls.add("insert into cell_keys (version_id, class_id, year, key_id, description) values ('" + version + "', '" + cls + "', '" + year + "', '" + key + "', '')");
		for (int i = 0; i < elements.length; i++)
			sqls.add("insert into cell_key_elements values ('" + version + "', '" + cls + "', '" + year + "', '" + key + "', '" + elements[i] + "', '" + items[i] + "')");
		for (int i = 0; i < amounts.length; i++)
			sqls.add("insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('" + version + "', '" + cls + "', '"
					+ year + "', '" + key + "', 0, 0, " + (i + 1) + ", " + amounts[i] + ")");
		sql(sqls.toArray(new String[0]));
		return key;
	}

	/**
	 * A view of the class for the version, selecting an item of the selection element, listing
	 * the level element's items and every class column, with the on-load add-in (type 2) of the
	 * id registered as System admin registers it.
	 */
	public static void view(String cls, String view, String version, String selectionElement, String levelElement, String addInId,
			String addInClass) throws Exception {
		sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values ('" + addInId + "', 2, '', '" + addInClass + "')",
				"insert into views (class_id, view_id) values ('" + cls + "', '" + view + "')",
				"insert into view_version_rels values ('" + cls + "', '" + view + "', '" + version + "')",
				"insert into view_controls (class_id, view_id, allow_balance_edits) values ('" + cls + "', '" + view + "', 'Y')",
				"insert into view_control_addins values ('" + cls + "', '" + view + "', '" + addInId + "')",
				"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, rollup_column_amts, updateable_balance) select class_id, '"
						+ view + "', physical_col_no, column_id, 0, physical_col_no, 'Y', 'Y' from class_columns where class_id = '" + cls + "'",
				"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('" + cls + "', '" + view + "', 0, '" + levelElement + "', 3)",
				"insert into view_selections (class_id, view_id, selection_type, element_id) values ('" + cls + "', '" + view + "', 0, '" + selectionElement + "')");
	}

	/** The view opened on the item as OperatingTransactions.getViewSelectionData asks for it. */
	public static ViewData open(Application application, DBConnection connection, Session session, String cls, String view, String version,
			String year, String element, String item) throws Exception {
		View rview = new View(new ClassOutline(cls), view);
		ViewSelection selection = rview.getViewDefinition().getViewSelection();
		selection.setSelectedElementItem(new ElementItem(new Element(element), item));
		selection.setSelectedYear(new Year(year));
		selection.setSelectedVersion(new Version(version));
		Response response = new com.zalvorio.Server.Responders.Operating.GetViewSelectionDataResponder().processRequest(
				new GetViewSelectionDataRequest(selection), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		return ((GetViewSelectionDataResponse)response).getViewData();
	}

	/** The ids of the keys of the view's rows, sorted. */
	public static List<String> keys(ViewData data) {
		List<String> keys = new ArrayList<String>();
		data.explodeRows();
		for (CellKey key : data.getCellKeysForRows())
			keys.add(key.getKeyId());
		Collections.sort(keys);
		return keys;
	}

	/**
	 * The add-in routine of the id over the version, class and year, running the add-in of the
	 * id (with its client and persistence add-ins when given), saved as the Model admin panel
	 * saves it.
	 */
	public static AddInRoutine routine(Application application, DBConnection connection, Session session, String id, String addIn, String ui,
			String persistence, AddInRoutineStaticParams params, String version, String cls, String year) throws Exception {
		AddInRoutineSet set = ((GetAddInRoutinesResponse)new GetAddInRoutinesResponder().processRequest(new GetAddInRoutinesRequest(),
				application, connection, Locale.US, session)).getAddInRoutineSet();
		AddInRoutine routine = new AddInRoutine(id);
		routine.getUserSecurity().add(new ObjectSecurity(session.getUser(), routine, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		routine.setVersionClassYear(new VersionClassYear(set.getAllVersions().get(set.getAllVersions().indexOf(new Version(version))),
				set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline(cls))), set.getAllYears().get(set.getAllYears().indexOf(new Year(year)))));
		routine.setAddInExecute(set.getRoutineAddIns().get(set.getRoutineAddIns().indexOf(new AddIn(addIn))));
		if (ui != null) {
			routine.setUiAddIn(true);
			routine.setAddInUI(set.getRoutineAddIns().get(set.getRoutineAddIns().indexOf(new AddIn(ui))));
		}
		if (persistence != null) {
			routine.setPersistenceAddIn(true);
			routine.setAddInPersistence(set.getRoutineAddIns().get(set.getRoutineAddIns().indexOf(new AddIn(persistence))));
		}
		routine.setStaticParams(params);
		routine.setChanged(true);
		Vector<AddInRoutine> updates = new Vector<AddInRoutine>();
		updates.add(routine);
		new UpdateAddInRoutinesResponder().processRequest(new UpdateAddInRoutinesRequest(new Vector<AddInRoutine>(), updates), application,
				connection, Locale.US, session);
		return routine;
	}

	/** The routine as the Model admin panel lists it again. */
	public static AddInRoutine listed(Application application, DBConnection connection, Session session, String id) throws Exception {
		AddInRoutineSet set = ((GetAddInRoutinesResponse)new GetAddInRoutinesResponder().processRequest(new GetAddInRoutinesRequest(),
				application, connection, Locale.US, session)).getAddInRoutineSet();
		return set.getAddInRoutines().get(set.getAddInRoutines().indexOf(new AddInRoutine(id)));
	}

	/** Deletes the routine as the Model admin panel does. */
	public static void deleteRoutine(Application application, DBConnection connection, Session session, String id) throws Exception {
		Vector<AddInRoutine> deletes = new Vector<AddInRoutine>();
		deletes.add(new AddInRoutine(id));
		new UpdateAddInRoutinesResponder().processRequest(new UpdateAddInRoutinesRequest(deletes, new Vector<AddInRoutine>()), application,
				connection, Locale.US, session);
	}

	/**
	 * The export of the id over the version, class and year, with its post-processing add-in
	 * writing the file, saved and run as Model admin's export panel does; the response.
	 */
	public static Response export(Application application, DBConnection connection, Session session, String id, String addIn, String file,
			String version, String cls, String year) throws Exception {
		ExportSet set = ((GetExportsResponse)new GetExportsResponder().processRequest(new GetExportsRequest(), application, connection, Locale.US,
				session)).getExportSet();
		Export export = new Export(id);
		export.getUserSecurity().add(new ObjectSecurity(session.getUser(), export, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		export.setVersionClassYear(new VersionClassYear(set.getAllVersions().get(set.getAllVersions().indexOf(new Version(version))),
				set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline(cls))), set.getAllYears().get(set.getAllYears().indexOf(new Year(year)))));
		export.setRunAddIn(true);
		export.setAddIn(set.getExportAddIns().get(set.getExportAddIns().indexOf(new AddIn(addIn))));
		export.setAddInFilePath(file);
		export.setChanged(true);
		new UpdateExportsResponder().processRequest(new UpdateExportsRequest(new ArrayList<Export>(), new ArrayList<Export>(Collections.singletonList(export))),
				application, connection, Locale.US, session);
		return new ExecuteExportResponder().processRequest(new ExecuteExportRequest(new Export(id)), application, connection, Locale.US, session);
	}

	/**
	 * Removes the rows of the classes, elements, versions, years, trees, add-ins, routines and
	 * exports of the ids (and those an earlier run left).
	 */
	public static void remove(String[] classes, String[] elements, String[] versions, String[] years, String[] trees, String[] addIns) throws Exception {
		List<String> sqls = new ArrayList<String>();
		sqls.add("delete from process_records where object_id in " + in(addIns));
		sqls.add("delete from import_export_staging where class_id in " + in(classes));
		for (String t : new String[] { "addin_routine_element_ranges", "addin_routines", "exports" })
			sqls.add("delete from " + t + " where " + (t.equals("exports") ? "export_id" : "addin_routine_id") + " in " + in(addIns));
		sqls.add("delete from security_user_objects where object_id in " + in(addIns));
		sqls.add("delete from system_addins where addin_id in " + in(addIns));
		for (String t : new String[] { "cell_history", "cell_key_notes", "cell_key_elements", "cell_keys", "view_control_addins", "view_selections",
				"view_levels", "view_columns", "view_controls", "view_version_rels", "views", "version_class_years", "class_version_rels", "class_columns",
				"class_keys", "classes" })
			sqls.add("delete from " + t + " where class_id in " + in(classes));
		sqls.add("delete from cells where class in " + in(classes));
		sqls.add("delete from security_user_objects where object_id in " + in(classes) + " or object_id in " + in(versions) + " or object_id in " + in(elements));
		for (String t : new String[] { "element_item_elem_rels", "element_elem_rels", "element_items", "elements" })
			sqls.add("delete from " + t + " where element_id in " + in(elements));
		sqls.add("delete from tree_nodes where tree in " + in(trees));
		for (String t : new String[] { "element_tree_rels", "tree_levels", "trees" })
			sqls.add("delete from " + t + " where tree_id in " + in(trees));
		sqls.add("delete from versions where version_id in " + in(versions));
		sqls.add("delete from years where year in " + in(years));
		sql(sqls.toArray(new String[0]));
	}

	private static String in(String[] ids) {
		StringBuilder s = new StringBuilder("(''");
		for (String id : ids)
			s.append(", '").append(id.replace("'", "''")).append("'");
		return s.append(")").toString();
	}
}
