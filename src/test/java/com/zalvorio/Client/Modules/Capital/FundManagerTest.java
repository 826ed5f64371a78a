package com.zalvorio.Client.Modules.Capital;

import static com.zalvorio.Client.Modules.InProcessClient.find;
import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Mapping.MappingPanel;
import com.zalvorio.Client.Modules.Capital.Operations.OperationsComponent;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Capital Plan's fund manager as a user runs it, the client's requests handed to the server's
 * responders in this JVM (behind the module's licence check): in Administration > Mapping the
 * Excel template is loaded, the fund mapped to its sheet and the capital column to the fund
 * manager's; the module saves; in Operations > Fund Manager the fund's sheet shows the project on
 * the projects line, a funding cell is typed into, the balance recalculates, the module saves and
 * the fund manager, opened again, shows the edit.
 */
public class FundManagerTest
{
	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('2097', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT PROJECT', 10), ('JUNIT FUND', 10), ('JUNIT LINE', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT PROJECT', 'P000', 'Unassigned'),"
			+ " ('JUNIT PROJECT', 'P100', 'New road'), ('JUNIT FUND', 'FA', 'Fund A'), ('JUNIT LINE', 'LP', 'Projects'), ('JUNIT LINE', 'LT', 'Taxes'),"
			+ " ('JUNIT LINE', 'LZ', 'Balance')",
		"insert into versions (version_id, version_comment) values ('JUNIT VERSION', 'capital')",
		"insert into classes (class_id, class_comment) values ('JUNIT CAPITAL', 'capital'), ('JUNIT IMPACT', 'operating impact'), ('JUNIT FM', 'fund manager')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNIT CAPITAL', 'JUNIT PROJECT', 1), ('JUNIT CAPITAL', 'JUNIT FUND', 2),"
			+ " ('JUNIT IMPACT', 'JUNIT PROJECT', 1), ('JUNIT IMPACT', 'JUNIT FUND', 2), ('JUNIT FM', 'JUNIT PROJECT', 1), ('JUNIT FM', 'JUNIT FUND', 2), ('JUNIT FM', 'JUNIT LINE', 3)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNIT CAPITAL', 'AMOUNT', 1, 0), ('JUNIT FM', 'BUDGET', 1, 0)",
		"insert into class_version_rels values ('JUNIT CAPITAL', 'JUNIT VERSION'), ('JUNIT FM', 'JUNIT VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'Y'),"
			+ " ('JUNIT VERSION', 'JUNIT FM', '2097', 'Y')",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, operating_impact_class_id, all_versions)"
			+ " values ('JUNIT CAPITAL', 'JUNIT PROJECT', 'JUNIT FUND', 'JUNIT IMPACT', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT CAPITAL'), ('Class', 'JUNIT FM'), ('Version', 'JUNIT VERSION'),"
			+ " ('Element', 'JUNIT PROJECT'), ('Element', 'JUNIT FUND'), ('Element', 'JUNIT LINE')) v(t, o)",
		// the fund is a financing fund of the chart
		"insert into cp_chart_elements (element_id, seq_no, is_expenditure, description) values ('JUNIT FUND', 1, 'N', 'Financing')",
		"insert into cp_chart_element_ranges (element_id, chart_seq_no, seq_no, from_range, to_range) values ('JUNIT FUND', 1, 1, 'A', 'Z')",
		// the project's 100 for fund FA in the capital class; the fund's taxes, 1000, in the fund manager class
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', ''),"
			+ " ('JUNIT VERSION', 'JUNIT FM', '2097', 'P000-FA-LT', '')",
		"insert into cell_key_elements values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', 'JUNIT PROJECT', 'P100'),"
			+ " ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', 'JUNIT FUND', 'FA'), ('JUNIT VERSION', 'JUNIT FM', '2097', 'P000-FA-LT', 'JUNIT PROJECT', 'P000'),"
			+ " ('JUNIT VERSION', 'JUNIT FM', '2097', 'P000-FA-LT', 'JUNIT FUND', 'FA'), ('JUNIT VERSION', 'JUNIT FM', '2097', 'P000-FA-LT', 'JUNIT LINE', 'LT')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNIT VERSION', 'JUNIT CAPITAL', '2097', 'P100-FA', 0, 0, 2, 100),"
			+ " ('JUNIT VERSION', 'JUNIT FM', '2097', 'P000-FA-LT', 0, 0, 2, 1000)",
	};

	private static final String[][] TABLES = { { "cell_history", "class_id" }, { "cells", "class" }, { "cell_key_elements", "class_id" }, { "cell_keys", "class_id" },
		{ "security_user_objects", "object_id" }, { "cp_mapping_fund_template_refs", "element_id" }, { "cp_mapping_fm_columns", "capital_class_id" },
		{ "security_user_element_items", "element_id" }, { "cp_chart_element_ranges", "element_id" }, { "cp_chart_elements", "element_id" }, { "element_items", "element_id" }, { "cp_mapping", "target_class_id" },
		{ "version_class_years", "class_id" }, { "class_version_rels", "class_id" }, { "class_columns", "class_id" }, { "class_keys", "class_id" },
		{ "classes", "class_id" }, { "versions", "version_id" }, { "elements", "element_id" } };

	private static Application server;
	private static Session session;

	@BeforeClass
	public static void startServer() throws Exception
	{
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
		server = Application.getInstance();
		session = new Session(1, server.getUserNoPassword(new User("ADMIN", "")));
	}

	@Test
	public void aFundsSheetIsMappedShownEditedSavedAndReopened() throws Exception
	{
		final XView[] view = new XView[1];
		final OperationsComponent[] operations = new OperationsComponent[1];
		try
		{
			model(true);
			final com.zalvorio.Client.Application app = InProcessClient.client(server, session);
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						CapitalPlanModule module = (CapitalPlanModule) app.getModuleManager().getModule("Capital");
						module.dm = new CapitalPlanDataModel(app);
						CapitalPlanDataModel dm = module.dm;
						dm.loadModelSet();
						List<Version> versions = dm.getModelDataSet().getVersions();
						dm.setCurrentVersion(versions.get(versions.indexOf(new Version("JUNIT VERSION"))));
						List<Year> years = dm.getModelDataSet().getYears();
						dm.setCurrentYear(years.get(years.indexOf(new Year("2097"))));

						// Administration > Mapping
						AdministrationComponent administration = new AdministrationComponent(app, module, dm);
						administration.initialize();
						MappingPanel mapping = (MappingPanel) find(administration, MappingPanel.class).get(0);
						mapping.enter();
						mapping.setExcelTemplate("funds.xls", workbook());
						table(mapping, "Sheet").setValueAt("FUND A", 0, 1);
						JTable columns = table(mapping, "Fund Manager Column");
						columns.setValueAt(dm.getFundManagerClass().getClassColumn(1), 0, 1);
						dm.save();

						// Operations > Fund Manager
						operations[0] = new OperationsComponent(app, module, dm);
						operations[0].initialize();
						JFrame frame = new JFrame();
						frame.add(operations[0]);
						frame.setSize(900, 500);
						frame.setVisible(true);
						operations[0].displaySubComponent(2);
						view[0] = (XView) find(operations[0].getSubComponent(2), XView.class).get(0);
					}
					catch (Exception ex)
					{
						throw new RuntimeException(ex);
					}
				}
			});
			assertEquals("    P100 New road", view[0].getText(2, 1));
			assertEquals(-100, view[0].getNumber(2, 2), 0);
			assertEquals(900, view[0].getNumber(4, 2), 0);

			// the taxes typed into, the module saved, the fund manager left and opened again
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						view[0].setSelection(3, 2, 3, 2);
						Component host = find(view[0], Component.class).get(1);
						for (char c : "1250".toCharArray())
							host.dispatchEvent(new KeyEvent(host, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
						host.dispatchEvent(new KeyEvent(host, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
						assertEquals(1150, view[0].getNumber(4, 2), 0);
						operations[0].getDataModel().save();
						operations[0].getSubComponent(2).exit();
						operations[0].getSubComponent(2).enter();
						view[0] = (XView) find(operations[0].getSubComponent(2), XView.class).get(0);
					}
					catch (Exception ex)
					{
						throw new RuntimeException(ex);
					}
				}
			});
			assertEquals(1250, cell("P000-FA-LT"), 0);
			assertEquals(1250, view[0].getNumber(3, 2), 0);
			assertEquals(1150, view[0].getNumber(4, 2), 0);
		}
		finally
		{
			if (operations[0] != null)
				SwingUtilities.getWindowAncestor(operations[0]).dispose();
			model(false);
		}
	}

	private static JTable table(Component panel, String secondColumn)
	{
		for (Component c : find(panel, JTable.class))
			if (secondColumn.equals(((JTable) c).getColumnName(1)))
				return (JTable) c;
		return null;
	}

	/** The fund templates workbook: row 0 the fund manager's column ids, column 0 the lines (projects,
	 * taxes, balance), the balance a formula */
	private static byte[] workbook() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("FUND A");
		sheet.createRow(0).createCell(2).setCellValue("BUDGET");
		sheet.createRow(1).createCell(2).setCellValue("Budget <year>");
		String[] lines = { "LP", "LT", "LZ" };
		for (int i = 0; i < lines.length; i++)
			sheet.createRow(i + 2).createCell(0).setCellValue(lines[i]);
		// the projects line holds 0 until the projects are drawn on it
		sheet.getRow(2).createCell(2).setCellValue(0);
		sheet.getRow(4).createCell(2).setCellFormula("C3+C4");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	private static double cell(String key) throws Exception
	{
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try
		{
			ResultSet rs = c.createStatement().executeQuery("select amount from cells where level_no = 0 and class = 'JUNIT FM' and key_id = '" + key + "'");
			rs.next();
			return rs.getDouble(1);
		}
		finally
		{
			c.close();
		}
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception
	{
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try
		{
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNIT %'");
			s.execute("delete from years where year = '2097'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		}
		finally
		{
			c.close();
		}
	}
}
