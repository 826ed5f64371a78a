package com.zalvorio.Client.Modules.Capital;

import static com.zalvorio.Client.Modules.InProcessClient.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartTemplatePanel;
import com.zalvorio.Client.Modules.Capital.Administration.Mapping.MappingPanel;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectDetailsPanel;
import com.zalvorio.Client.Modules.Capital.Administration.Rollover.RolloverPanel;
import com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportUIManager;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportComponent;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundManagerView;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * Capital Plan as the client builds it (no server: the model is given as the module holds it once
 * loaded): the module's components and their task pane groups, the fund manager's settings in
 * Administration > Mapping, the budget columns of Administration > Project Report and the run of
 * a report of projects.
 */
public class CapitalPlanModuleTest
{
	private CapitalPlanDataModel dm;
	private AdministrationComponent administration;

	/** The Administration component, built (not entered) as the module builds it once the user has logged in */
	private void build() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				try
				{
					Field field = SessionManager.class.getDeclaredField("connectedSession");
					field.setAccessible(true);
					field.set(app.getSessionManager(), new Session(1, new User("ADMIN", "")));
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
				dm = new CapitalPlanDataModel(app);
				administration = new AdministrationComponent(app, (CapitalPlanModule) app.getModuleManager().getModule("Capital"), dm);
				administration.initialize();
			}
		});
	}

	@Test
	public void theAdministrationsTaskPaneGroupsStandInOrder() throws Exception
	{
		build();
		List<Component> groups = find(administration, JXTaskPaneGroup.class);
		List<String> titles = new ArrayList<String>();
		for (Component c : groups)
			titles.add(((JXTaskPaneGroup) c).getTitle());
		assertEquals("[System Administration, Model Administration, Project Administration]", titles.toString());
		// each group holds its own actions: disabling one leaves the others' on
		administration.setGroupEnabled((JXTaskPaneGroup) groups.get(1), false);
		assertEquals("[true, false, true]", enabled(groups).toString());
	}

	private static List<Boolean> enabled(List<Component> groups)
	{
		List<Boolean> enabled = new ArrayList<Boolean>();
		for (Component group : groups)
			enabled.add(find(group, AbstractButton.class).get(0).isEnabled());
		return enabled;
	}

	@Test
	public void anotherCapitalClassChosenInMappingIsKept() throws Exception
	{
		build();
		final ModelDataSet model = model();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dm.modelDataSet = model;
				MappingPanel panel = (MappingPanel) find(administration, MappingPanel.class).get(0);
				panel.enter();
				JComboBox classes = (JComboBox) find(panel, JComboBox.class).get(0);
				classes.setSelectedIndex(1);
				assertEquals("IMPACT", classes.getSelectedItem().toString());
			}
		});
		assertEquals("IMPACT", model.getCapitalClass().getClassId());
		assertTrue(dm.isModelDirty());
	}

	@Test
	public void theFundManagersTemplateAndAFundsSheetAreSetInMapping() throws Exception
	{
		build();
		final ModelDataSet model = model();
		final ElementItem fund = model.getCategoryElement().getElementItems().get(0);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					dm.modelDataSet = model;
					MappingPanel panel = (MappingPanel) find(administration, MappingPanel.class).get(0);
					panel.enter();
					// the Load button's workbook, then its sheet chosen in the fund's row
					panel.setExcelTemplate("funds.xls", workbook());
					JTable sheets = null;
					for (Component c : find(panel, JTable.class))
						if ("Sheet".equals(((JTable) c).getColumnName(1)))
							sheets = (JTable) c;
					assertEquals(fund.getMaskedElementItem() + " FA description", sheets.getValueAt(0, 0));
					sheets.setValueAt("FUND B", 0, 1);
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			}
		});
		Mapping mapping = model.getMapping();
		assertEquals("funds.xls", mapping.getLastExcelTemplateLoaded());
		assertEquals("FUND B", mapping.getFundTemplate(fund).getTemplateId());
		assertTrue(mapping.isChanged() && dm.isModelDirty());
		// the fund manager now lists the fund
		FundManagerView view = new FundManagerView(administration.getApplication(), model);
		assertEquals(1, view.getEligibleFunds(model.getCategoryElement().getElementItems()).size());
	}

	@Test
	public void aColumnIncludedInTheProjectReportIsKeptWithItsGroup() throws Exception
	{
		build();
		final ModelDataSet model = model();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dm.modelDataSet = model;
				ProjectDetailsPanel panel = (ProjectDetailsPanel) find(administration, ProjectDetailsPanel.class).get(0);
				panel.enter();
				JTable columns = null;
				for (Component c : find(panel, JTable.class))
					if ("Group".equals(((JTable) c).getColumnName(2)))
						columns = (JTable) c;
				assertEquals("AMOUNT", columns.getValueAt(0, 0));
				columns.setValueAt(true, 0, 1);
				columns.setValueAt("Budget", 0, 2);
			}
		});
		ProjectDetailsReportParams params = model.getProjectDetailsReportParams();
		ClassColumn amount = model.getCapitalClass().getClassColumn(1);
		assertTrue(params.isClassColumnIncluded(amount));
		assertEquals("Budget", params.getGroupName(amount));
		assertTrue(params.isChanged() && dm.isModelDirty());
	}

	@Test
	public void aReportOfProjectsRunsOnlyOnceAProjectIsChosen() throws Exception
	{
		build();
		final ModelDataSet model = model();
		FreeFormReport report = new FreeFormReport("ProjectEvents");
		report.setUIManager(CapitalReportUIManager.class.getName());
		model.getReports().add(report);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dm.modelDataSet = model;
				FreeFormReportComponent reports = new FreeFormReportComponent(dm.getApplication(), dm, administration.getModule());
				reports.enter();
				((JList<?>) find(reports, JList.class).get(0)).setSelectedIndex(0);
				AbstractButton runButton = null;
				for (Component c : find(reports, AbstractButton.class))
					if ("Run".equals(((AbstractButton) c).getText()))
						runButton = (AbstractButton) c;
				assertFalse(runButton.isEnabled());
			}
		});
	}

	@Test
	public void theRolloverAndAFullChartLeaveTheModelWhole() throws Exception
	{
		build();
		final ModelDataSet model = model();
		// a version the user may not view, of no capital class: the rollover does not offer it
		model.getVersions().add(new Version("ACTUAL"));
		for (int i = 2; i <= 20; i++)
			model.getChart().getFinances().add(new ChartElement(model.getCategoryElement(), i));
		final JTable[] finances = new JTable[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dm.modelDataSet = model;
				((RolloverPanel) find(administration, RolloverPanel.class).get(0)).enter();
				ChartTemplatePanel chart = (ChartTemplatePanel) find(administration, ChartTemplatePanel.class).get(0);
				chart.enter();
				for (Component c : find(chart, JTable.class))
					if ("Financing".equals(((JTable) c).getColumnName(0)))
						finances[0] = (JTable) c;
			}
		});
		assertEquals(1, model.getVersions().size());
		// 20 elements and the blank row to append a 21st
		assertEquals(21, finances[0].getRowCount());
	}

	/** The model as Capital Plan loads it: a capital class keyed by project and fund, an operating
	 * impact class, a fund manager class keyed by project, fund and line; the fund is a financing fund. */
	private static ModelDataSet model()
	{
		Element project = element("PROJECT", "P000", "P100");
		Element fund = element("FUND", "FA");
		Element line = element("LINE", "LP", "LT");
		ModelDataSet model = new ModelDataSet();
		model.getClasses().add(outline("CAPITAL", "AMOUNT", project, fund));
		model.getClasses().add(outline("IMPACT", "AMOUNT", project, fund));
		model.getClasses().add(outline("FM", "BUDGET", project, fund, line));
		ChartElement finances = new ChartElement(fund, 1);
		Range range = new Range();
		range.setFromRange("A");
		range.setToRange("Z");
		finances.getElementRanges().add(range);
		model.getChart().getFinances().add(finances);
		return model;
	}

	private static Element element(String id, String... items)
	{
		Element element = new Element(id);
		for (String item : items)
			element.getElementItems().add(new ElementItem(element, item, item + " description"));
		element.setItemsLoaded(true);
		return element;
	}

	private static ClassOutline outline(String id, String column, Element... keys)
	{
		ClassOutline outline = new ClassOutline(id);
		for (int i = 0; i < keys.length; i++)
			outline.getClassKeys().add(new ClassKey(outline, keys[i], i + 1));
		outline.getClassColumns().add(new ClassColumn(outline, column, 1));
		return outline;
	}

	/** The fund templates workbook: one sheet per fund template */
	private static byte[] workbook() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("FUND A").createRow(0).createCell(2).setCellValue("BUDGET");
		wb.createSheet("FUND B").createRow(0).createCell(2).setCellValue("BUDGET");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}
}
