package com.zalvorio.ClientServer.Data.CapitalPlan.FundManager;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;
import com.zalvorio.Server.Responders.ModelAdmin.ElementItems.GetElementItemsResponder;
import com.zalvorio.Server.Responders.Operating.GetCellDataResponder;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Capital Planning's fund manager (db/capital_fund_manager.sql): the mapping's fund templates
 * workbook is saved as the Administration's mapping save does it (UpdateModelRequest), the model is
 * loaded back as the client enters the module (LoadModelRequest), and the fund's sheet is filled as
 * FundManagerPanel fills it. The template sheet "FUND A" holds the fund manager class's column ids
 * in row 0, a heading with the year token in row 1 and the line items' ids in column 0: the
 * projects line (one slot) and a total line whose formula doubles the project's amount. The model
 * is written as rows: the capital class (project, fund), an operating impact class and two classes
 * keyed by project, fund and line (so that the mapping's choice of fund manager class counts), and
 * the project's amount in the capital class. The fund's cells are those the panel gets for the fund
 * (GetCellDataRequest): the server puts the project's capital amount on the fund manager's projects
 * line through the mapped columns. The responders are called directly, behind the module's licence
 * check; the server starts as in CapitalPlanResponderTest.
 */
public class FundManagerViewTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('2097', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT PROJECT', 10), ('JUNIT FUND', 10), ('JUNIT LINE', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT PROJECT', 'P000', 'Unassigned'),"
			+ " ('JUNIT PROJECT', 'P100', 'New road'), ('JUNIT FUND', 'FA', 'Fund A'), ('JUNIT LINE', 'PROJ', 'Projects'), ('JUNIT LINE', 'LTOT', 'Total')",
		"insert into versions (version_id, version_comment) values ('JUNIT VERSION', 'capital')",
		"insert into classes (class_id, class_comment) values ('JUNIT CAPITAL', 'capital'), ('JUNIT IMPACT', 'operating impact'), ('JUNIT ALT', 'fund manager too'),"
			+ " ('JUNIT FM', 'fund manager')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNIT CAPITAL', 'JUNIT PROJECT', 1), ('JUNIT CAPITAL', 'JUNIT FUND', 2),"
			+ " ('JUNIT IMPACT', 'JUNIT PROJECT', 1), ('JUNIT IMPACT', 'JUNIT FUND', 2), ('JUNIT ALT', 'JUNIT PROJECT', 1), ('JUNIT ALT', 'JUNIT FUND', 2), ('JUNIT ALT', 'JUNIT LINE', 3),"
			+ " ('JUNIT FM', 'JUNIT PROJECT', 1), ('JUNIT FM', 'JUNIT FUND', 2), ('JUNIT FM', 'JUNIT LINE', 3)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNIT CAPITAL', 'AMOUNT', 1, 0), ('JUNIT FM', 'BUDGET', 1, 0)",
		"insert into class_version_rels values ('JUNIT CAPITAL', 'JUNIT VERSION'), ('JUNIT FM', 'JUNIT VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097'), ('JUNIT VERSION', 'JUNIT FM', '2097')",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, operating_impact_class_id, all_versions)"
			+ " values ('JUNIT CAPITAL', 'JUNIT PROJECT', 'JUNIT FUND', 'JUNIT IMPACT', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT CAPITAL'), ('Class', 'JUNIT FM'), ('Version', 'JUNIT VERSION'),"
			+ " ('Element', 'JUNIT PROJECT'), ('Element', 'JUNIT FUND'), ('Element', 'JUNIT LINE')) v(t, o)",
		// the project's amount (100) for fund FA in the capital class, column AMOUNT (physical 1)
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', '')",
		"insert into cell_key_elements values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', 'JUNIT PROJECT', 'P100'),"
			+ " ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', 'JUNIT FUND', 'FA')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', 0, 0, 2, 100)",
	};

	/** Each table and the column that holds the test's ids; the year (a number, so that the sheet's year token is
	 * replaced) is the test's own, 2097. */
	private static final String[][] TABLES = { { "cells", "class" }, { "cell_key_elements", "class_id" }, { "cell_keys", "class_id" },
		{ "security_user_objects", "object_id" }, { "cp_mapping_fund_template_refs", "element_id" },
		{ "cp_mapping_fm_columns", "capital_class_id" }, { "security_user_element_items", "element_id" },
		{ "element_items", "element_id" }, { "cp_mapping", "target_class_id" }, { "version_class_years", "class_id" },
		{ "class_version_rels", "class_id" }, { "class_columns", "class_id" }, { "class_keys", "class_id" },
		{ "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aProjectsAmountStandsInTheFundsSheet() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			ModelDataSet model = load(application, connection, session);
			ClassOutline fmClass = model.getClasses().get(model.getClasses().indexOf(new ClassOutline("JUNIT FM")));
			Element fundElement = model.getMapping().getCategoryElement(model.getClasses());
			Element lineElement = fmClass.getKeyElements().get(fmClass.getKeyElements().indexOf(new Element("JUNIT LINE")));
			Element projectElement = model.getProjectElement();
			ElementItem fund = new ElementItem(fundElement, "FA");

			// the Administration's mapping: the fund manager class, its projects line and default
			// project, the templates workbook and the fund's template sheet
			Mapping mapping = model.getMapping();
			mapping.setFundManagerClass(fmClass);
			mapping.setFundManagerProjectsLine(new ElementItem(lineElement, "PROJ"));
			mapping.setDefaultProject(new ElementItem(projectElement, "P000"));
			mapping.setExcelTemplate(workbook());
			mapping.setLastExcelTemplateLoaded("funds.xls");
			mapping.getFundTemplates().add(new FundTemplate(fund, "FUND A", false));
			ClassOutline capitalClass = model.getCapitalClass();
			mapping.getCapitalToFMColumns().add(new Pair<ClassColumn, ClassColumn>(capitalClass.getClassColumn(1), fmClass.getClassColumn(1)));
			mapping.setChanged(true);
			// saved twice, as the Administration saves it again: the whole mapping is rewritten
			Response response = null;
			for (int i = 0; i < 2; i++) {
				response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(model.createUpdateSet())),
						application, connection, Locale.US, session));
				assertTrue(response.toString(), response instanceof UpdateModelResponse);
			}

			// entering the module again: the mapping as the server holds it
			model = load(application, connection, session);
			assertEquals("JUNIT FM", model.getMapping().getFundManagerClass(model.getClasses()).getClassId());
			assertEquals("funds.xls", model.getMapping().getLastExcelTemplateLoaded());
			assertEquals("FUND A", model.getMapping().getFundTemplate(fund).getTemplateId());

			// the fund's cells as the panel loads them (GetCellDataRequest for the fund): the server puts
			// the project's capital amount on the fund manager's projects line, in the mapped column
			Version version = model.getVersions().get(model.getVersions().indexOf(new Version("JUNIT VERSION")));
			Year year = model.getYears().get(model.getYears().indexOf(new Year("2097")));
			fmClass = model.getMapping().getFundManagerClass(model.getClasses());
			fmClass.setRecalcFormulasInVirtualData(false);
			Vector<ElementItem> funds = new Vector<ElementItem>();
			funds.add(fund);
			response = sent(new GetCellDataResponder().processRequest(sent(new GetCellDataRequest(version, fmClass, year, funds)), application,
					connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof GetCellDataResponse);
			fmClass.setRecalcFormulasInVirtualData(true);
			CellData cellData = ((GetCellDataResponse)response).getCellData();

			// the panel: the line element's items loaded (Model admin's GetElementItemsRequest, context 4),
			// the fund chosen, its data set, the view drawn
			FundManagerView fmv = new FundManagerView(TRANSLATOR, model);
			items(application, connection, session, model.getMapping().getFundMangerLineElement(model.getClasses()));
			fmv.setFund(fund);
			fmv.setCellData(cellData);
			fmv.createTemplateList();
			fmv.initView();
			assertEquals(0, fmv.prepareTemplate(year, false, "", null));
			fmv.populateData(null);
			XView view = fmv.getView();
			assertEquals("    P100 New road", view.getText(2, 1));
			assertEquals("Budget 2097", view.getText(1, 2));
			// a project's amount is allocated from the fund: it stands reversed
			assertEquals(-100, view.getNumber(2, 2), 0);
			assertEquals(-200, view.getNumber(3, 2), 0);
		} finally {
			model(false);
			connection.close();
		}
	}

	private static final MessageTranslator TRANSLATOR = new MessageTranslator() {
		public String getLocalName(String name) { return name; }
		public Locale getLocale() { return Locale.US; }
		public void printMessage(String msg) { }
		public void Msg(String msg) { }
	};

	/** The fund templates workbook: one template sheet, as the Administration loads it. */
	private static byte[] workbook() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("FUND A");
		Row row = sheet.createRow(0);
		row.createCell(2).setCellValue("BUDGET");
		sheet.createRow(1).createCell(2).setCellValue("Budget <year>");
		row = sheet.createRow(2);
		row.createCell(0).setCellValue("PROJ");
		row = sheet.createRow(3);
		row.createCell(0).setCellValue("LTOT");
		row.createCell(1).setCellValue("Total");
		row.createCell(2).setCellFormula("C3*2");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/** The element's items as ModelAdminTransactions.getElementItems puts them in the client's element. */
	private static void items(Application application, DBConnection connection, Session session, Element element) throws Exception {
		Response response = sent(new GetElementItemsResponder().processRequest(sent(new GetElementItemsRequest(element.cloneStripped(), false, true,
				false, 4)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetElementItemsResponse);
		element.getElementItems().removeAllElements();
		element.setItemsLoaded(true);
		element.getElementItems().addAll(((GetElementItemsResponse)response).getElement().getElementItems());
		for (ElementItem ei : element.getElementItems())
			ei.setElement(element);
	}

	private static ModelDataSet load(Application application, DBConnection connection, Session session) throws Exception {
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		return ((LoadModelResponse)response).getModelDataSet();
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNIT %'");
			s.execute("delete from years where year = '2097'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
