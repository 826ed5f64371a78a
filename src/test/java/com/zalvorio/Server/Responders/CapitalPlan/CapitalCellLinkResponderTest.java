package com.zalvorio.Server.Responders.CapitalPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager.GetCellLinkValueRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager.GetCellLinkValueResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.FundManager.GetCellLinkValueResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fund manager's cell link value as FundManagerPanel asks for it (GetCellLinkValueRequest;
 * db/capital_admin.sql's CELL_RELATED_ELEMENT_ITEMS_RANGE): a link whose range takes the capital
 * class's amounts of fund F1 for projects P2 to P9 adds those amounts only. The model and the
 * amounts are written as plain rows, under this test's own names.
 */
public class CapitalCellLinkResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('CPFM YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('CPFM PROJECT', 10), ('CPFM FUND', 10)",
		"insert into element_items (element_id, element_item) values ('CPFM FUND', 'F1'), ('CPFM FUND', 'F2'), ('CPFM PROJECT', 'P1'), ('CPFM PROJECT', 'P2')",
		"insert into versions (version_id, version_comment) values ('CPFM VERSION', 'capital')",
		"insert into classes (class_id, class_comment) values ('CPFM CAPITAL', 'capital')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('CPFM CAPITAL', 'CPFM PROJECT', 0, 0), ('CPFM CAPITAL', 'CPFM FUND', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type) values ('CPFM CAPITAL', 'AMOUNT', 0, 0, 0)",
		"insert into class_version_rels values ('CPFM CAPITAL', 'CPFM VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('CPFM VERSION', 'CPFM CAPITAL', 'CPFM YEAR')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'CPFM CAPITAL'), ('Version', 'CPFM VERSION'), ('Element', 'CPFM PROJECT'), ('Element', 'CPFM FUND')) v(t, o)",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('CPFM CAPITAL', 'CPFM PROJECT', 'CPFM FUND', 'Y')",
		"insert into cell_keys (version_id, class_id, year, key_id, description) select 'CPFM VERSION', 'CPFM CAPITAL', 'CPFM YEAR', k, '' from (values ('P1-F1'), ('P2-F1'), ('P2-F2')) v(k)",
		"insert into cell_key_elements select 'CPFM VERSION', 'CPFM CAPITAL', 'CPFM YEAR', k, e, i from (values ('P1-F1', 'CPFM PROJECT', 'P1'), ('P1-F1', 'CPFM FUND', 'F1'), ('P2-F1', 'CPFM PROJECT', 'P2'), ('P2-F1', 'CPFM FUND', 'F1'), ('P2-F2', 'CPFM PROJECT', 'P2'), ('P2-F2', 'CPFM FUND', 'F2')) v(k, e, i)",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) select 'CPFM VERSION', 'CPFM CAPITAL', 'CPFM YEAR', k, 0, 0, 1, a from (values ('P1-F1', 100), ('P2-F1', 40), ('P2-F2', 7)) v(k, a)",
	};

	private static final String[][] TABLES = { { "cells", "class" }, { "cell_key_elements", "class_id" }, { "cell_keys", "class_id" },
		{ "security_user_objects", "object_id" }, { "element_items", "element_id" }, { "cp_mapping", "target_class_id" },
		{ "version_class_years", "class_id" }, { "class_version_rels", "class_id" }, { "class_columns", "class_id" },
		{ "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" },
		{ "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aCellLinkAddsTheAmountsOfItsRanges() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			sql(TABLES, MODEL);
			Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
					Locale.US, session));
			ModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
			Version version = model.getVersions().get(model.getVersions().indexOf(new Version("CPFM VERSION")));
			Year year = model.getYears().get(model.getYears().indexOf(new Year("CPFM YEAR")));

			CellLinkRange linkRange = new CellLinkRange(0);
			linkRange.setClassOutline(model.getCapitalClass());
			linkRange.setColumnNo(0);
			linkRange.setAllYTDColumns(false);
			linkRange.getRanges().add(new ClassElementRange(new Element("CPFM FUND"), false, range("F1", "F1")));
			linkRange.getRanges().add(new ClassElementRange(new Element("CPFM PROJECT"), false, range("P2", "P9")));
			CellLink link = new CellLink();
			link.getLinkRanges().add(linkRange);
			response = sent(new GetCellLinkValueResponder().processRequest(sent(new GetCellLinkValueRequest(link, version, year)),
					application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof GetCellLinkValueResponse);
			assertEquals(40, ((GetCellLinkValueResponse)response).getValue(), 0.001);
		} finally {
			sql(TABLES, new String[0]);
			connection.close();
		}
	}

	private static Range range(String from, String to) {
		Range range = new Range();
		range.setFromRange(from);
		range.setToRange(to);
		return range;
	}

	/** Removes the test's rows of the tables given (and any left by an earlier run), then runs the statements. */
	private static void sql(String[][] tables, String[] statements) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : tables)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'CPFM %'");
			for (String sql : statements)
				s.execute(sql);
		} finally {
			c.close();
		}
	}
}
