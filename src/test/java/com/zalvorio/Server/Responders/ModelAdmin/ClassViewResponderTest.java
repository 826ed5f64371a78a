package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.DeleteViewRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.GetViewsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.GetViewsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.UpdateViewRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.DeleteClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.UpdateClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.UpdateElementRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.ClassViews.DeleteViewResponder;
import com.zalvorio.Server.Responders.ModelAdmin.ClassViews.GetViewsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.ClassViews.UpdateViewResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Classes.DeleteClassResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Classes.GetClassesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Classes.UpdateClassResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.UpdateElementResponder;
import com.zalvorio.Server.Responders.Responder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The class and view saves of db/model_admin_classes.sql, sent as the client sends them to the
 * responders as ADMIN: a class keyed by an element with one column and a view over it (a row with an element
 * range, a locked cell, a selection range) are saved,
 * read back through the Get responders, the column renamed, and deleted through the Delete responders. The server
 * starts as in ModelAdminResponderTest.
 */
public class ClassViewResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final int[] LEVELS = { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void classWithKeyAndColumnAndItsViewAreSavedReadAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(false);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			clean();
			Element element = new Element("JUNIT CV ELEMENT");
			element.setMaxLength(10);
			element.getUserSecurity().addElement(new ObjectSecurity(admin, element, LEVELS));
			run(new UpdateElementResponder(), new UpdateElementRequest(element), application, connection, session);

			ClassOutline co = new ClassOutline("JUNIT CV CLASS");
			co.setComment("costs");
			co.getClassKeys().addElement(new ClassKey(co, element.cloneStripped(), 0));
			ClassColumn column = new ClassColumn(co, "AMOUNT", 3);
			column.setColType(1);
			column.setNoDecimals(2);
			co.getClassColumns().addElement(column);
			co.getUserSecurity().addElement(new ObjectSecurity(admin, co, LEVELS));
			run(new UpdateClassResponder(), new UpdateClassRequest(co), application, connection, session);

			ClassOutline saved = classes(application, connection, session, true);
			assertEquals("costs", saved.getComment());
			assertEquals(1, saved.getClassKeys().size());
			assertEquals("JUNIT CV ELEMENT", saved.getClassKeys().get(0).getElement().getElementId());
			assertEquals(10, saved.getClassKeys().get(0).getElement().getMaxLength());
			assertEquals(1, saved.getClassColumns().size());
			ClassColumn savedColumn = saved.getClassColumns().get(0);
			assertEquals("AMOUNT", savedColumn.getColumnId());
			assertEquals(3, savedColumn.getPhysicalColNo());
			assertEquals(2, savedColumn.getNoDecimals());

			View view = new View(co, "JUNIT CV VIEW");
			view.setComment("by account");
			view.setViewDefinition(new ViewDefinition(view));
			view.getViewDefinition().getViewControl().setUseForReporting(true);
			// a row on the key's level with an element range, a locked cell, a selection range
			ViewLevel level = view.getViewDefinition().getViewLevels().get(0);
			ViewRow row = new ViewRow(level);
			row.setRowTitle("Total");
			row.getRanges().add(range("A100", "A999"));
			level.getRows().add(row);
			ViewCell cell = new ViewCell(row, view.getViewDefinition().getViewColumns().get(0));
			cell.setLocked(true);
			view.getViewDefinition().getViewCells().add(cell);
			view.getViewDefinition().getViewSelection().getElementRanges().add(range("A", "B"));
			view.getUserSecurity().addElement(new ObjectSecurity(admin, view, LEVELS));
			run(new UpdateViewResponder(), new UpdateViewRequest(view), application, connection, session);
			// saved twice: the second save rewrites the first
			run(new UpdateViewResponder(), new UpdateViewRequest(view), application, connection, session);

			View savedView = views(application, connection, session, saved, true);
			assertEquals("by account", savedView.getComment());
			assertTrue(savedView.getViewDefinition().getViewControl().isUseForReporting());
			assertEquals(1, savedView.getViewDefinition().getViewColumns().size());
			ViewColumn viewColumn = savedView.getViewDefinition().getViewColumns().get(0);
			assertEquals("AMOUNT", viewColumn.getColumnId());
			assertEquals(3, viewColumn.getClassColumn().getPhysicalColNo());
			assertEquals(1, savedView.getViewDefinition().getViewLevels().size());
			ViewLevel savedLevel = savedView.getViewDefinition().getViewLevels().get(0);
			assertEquals("JUNIT CV ELEMENT", savedLevel.getElement().getElementId());
			assertEquals(1, savedLevel.getRows().size());
			assertEquals("Total", savedLevel.getRows().get(0).getRowTitle());
			assertEquals("A999", savedLevel.getRows().get(0).getRanges().get(0).getToRange());
			assertEquals(1, savedView.getViewDefinition().getViewCells().size());
			assertTrue(savedView.getViewDefinition().getViewCells().get(0).isLocked());
			assertEquals("B", savedView.getViewDefinition().getViewSelection().getElementRanges().get(0).getToRange());

			run(new DeleteViewResponder(), new DeleteViewRequest(view), application, connection, session);
			views(application, connection, session, saved, false);
			// The column renamed to the 256 characters the client's Rename dialog takes
			// (ClassColumnsTableModel.renameColumns) and the class saved again.
			String name = "R".repeat(256);
			column.setColumnId(name);
			run(new UpdateClassResponder(), new UpdateClassRequest(co), application, connection, session);
			assertEquals(name, classes(application, connection, session, true).getClassColumns().get(0).getColumnId());
			// a new view over it takes that name as its column's id and description
			View renamed = new View(co, "JUNIT CV VIEW");
			renamed.setViewDefinition(new ViewDefinition(renamed));
			renamed.getUserSecurity().addElement(new ObjectSecurity(admin, renamed, LEVELS));
			run(new UpdateViewResponder(), new UpdateViewRequest(renamed), application, connection, session);
			assertEquals(name, views(application, connection, session, saved, true).getViewDefinition().getViewColumns().get(0).getColumnId());
			run(new DeleteViewResponder(), new DeleteViewRequest(renamed), application, connection, session);
			run(new DeleteClassResponder(), new DeleteClassRequest(co), application, connection, session);
			classes(application, connection, session, false);
		} finally {
			connection.rollback();
			connection.close();
			clean();
		}
	}

	@Test
	public void aReloadedClassKeepsItsConcatenatedElementsInSequenceOrder() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			clean();
			Statement s = c.createStatement();
			s.execute("insert into elements (element_id) values ('JUNIT CV ELEMENT')");
			s.execute("insert into classes (class_id) values ('JUNIT CV CLASS')");
			s.execute("insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNIT CV CLASS', 'JUNIT CV ELEMENT', 0)");
			s.execute("insert into class_concat_keys (class_id, element_id, concat_element_id, seq_no) values "
					+ "('JUNIT CV CLASS', 'JUNIT CV ELEMENT', 'B', 1), ('JUNIT CV CLASS', 'JUNIT CV ELEMENT', 'A', 2)");
			ClassOutline co = application.getCoreDataSource().getClass(application, connection,
					application.getUserNoPassword(new User("ADMIN", "")), new ClassOutline("JUNIT CV CLASS"));
			assertEquals("B", co.getClassKeys().get(0).getConcatElements().get(0).getElement().getElementId());
		} finally {
			c.close();
			connection.close();
			clean();
		}
	}

	private static Range range(String from, String to) {
		Range range = new Range();
		range.setFromRange(from);
		range.setToRange(to);
		return range;
	}

	/** Runs the request as the server runs a batch's request, committing after it. */
	private static Response run(Responder responder, Request request, Application application, DBConnection connection,
			Session session) throws Exception {
		Response response = responder.processRequest(request, application, connection, Locale.US, session);
		assertFalse(response.toString(), response instanceof ErrorResponse);
		connection.commit();
		return response;
	}

	/** The saved class, or (when not expected) checks it is gone. */
	private static ClassOutline classes(Application application, DBConnection connection, Session session, boolean expected)
			throws Exception {
		List<ClassOutline> all = ((GetClassesResponse)run(new GetClassesResponder(), new GetClassesRequest(), application,
				connection, session)).getClassSet().getAllClasses();
		return find(all, new ClassOutline("JUNIT CV CLASS"), expected);
	}

	private static View views(Application application, DBConnection connection, Session session, ClassOutline co,
			boolean expected) throws Exception {
		List<View> all = ((GetViewsResponse)run(new GetViewsResponder(), new GetViewsRequest(co), application, connection,
				session)).getClassOutline().getViews();
		return find(all, new View(co, "JUNIT CV VIEW"), expected);
	}

	private static <T> T find(List<? super T> list, T key, boolean expected) {
		int i = list.indexOf(key);
		assertEquals(key + " is in the answer", expected, i >= 0);
		@SuppressWarnings("unchecked")
		T found = i < 0 ? null : (T)list.get(i);
		return found;
	}

	/** Removes the rows of this test (and any left by an earlier run). */
	private static void clean() throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String t : new String[] { "view_version_rels", "view_controls", "view_control_addins", "view_columns",
					"view_levels", "view_level_element_ranges", "view_rows", "view_row_depends", "view_row_element_ranges",
					"view_selections", "view_selection_element_ranges", "view_cells", "views", "class_keys",
					"class_concat_keys", "class_columns", "class_version_rels", "classes" }) {
				s.execute("delete from " + t + " where class_id = 'JUNIT CV CLASS'");
			}
			s.execute("delete from elements where element_id = 'JUNIT CV ELEMENT'");
			s.execute("delete from security_user_objects where object_id like 'JUNIT CV %'");
		} finally {
			c.close();
		}
	}
}
