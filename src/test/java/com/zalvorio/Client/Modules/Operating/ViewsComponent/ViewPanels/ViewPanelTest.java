package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import static com.zalvorio.Client.Modules.InProcessClient.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.KU.KUAddInsTest;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewBalanceTablePrinter;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.After;
import org.junit.Test;

/**
 * A version's view panel as Operating builds it (no server), little wider than its row of view,
 * year and selection (in the client's first frame, 1024 pixels wide, the row of a view's names
 * leaves less room than the tool bar needs): the tool bar, with "Switch to Journal Entry", is laid
 * out where it shows. And a KU grant view opened as Operating opens it (the client's requests
 * handed to the server's responders in this JVM, ADMIN behind the licence's check; the model as
 * in KUAddInsTest): the period columns that its on-load add-in hides are not shown, and the view
 * prints with the rows and columns shown, and shows each row's description at the width the view
 * gives, beside the row's buttons, which a click on the description leaves in sight.
 */
public class ViewPanelTest
{
	private static final String[] CLASSES = { "Grant Administration" }, ELEMENTS = { "Project", "Grant Transaction Type", "Account" };
	// The view's id with the add-in's: AddInsModel.remove drops the security rows of both
	private static final String[] VERSIONS = { "KU VERSION" }, YEARS = { "KU YEAR" }, TREES = { "Grant Accounts" }, ADDINS = { "KU COLUMNS", "KU VIEW" };

	private ViewPanel panel;

	@Test
	public void theToolBarShowsInANarrowPanel() throws Exception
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
				OperatingDataModel dm = new OperatingDataModel(app);
				ViewsComponent views = new ViewsComponent(app, app.getModuleManager().getModule("Operating"), dm, new BorderLayout());
				panel = new ViewPanel(app, new Version("JUNIT VP VERSION"), views, dm);
				panel.setSize(2000, 500);
				layout(panel);
				ViewSelector selector = (ViewSelector)find(panel, ViewSelector.class).get(0);
				panel.setSize(SwingUtilities.convertRectangle(selector.getParent(), selector.getBounds(), panel).x + selector.getWidth() + 20, 500);
				layout(panel);
			}
		});
		JButton journal = null;
		for (Component c : find(panel, JButton.class))
			if ("Switch to Journal Entry".equals(((JButton)c).getToolTipText()))
				journal = (JButton)c;
		for (Component c = journal; c != panel; c = c.getParent())
			assertTrue(c.getParent().getClass().getName() + " holds " + c.getBounds(),
					new Rectangle(c.getParent().getSize()).contains(c.getBounds()));
	}

	@Test
	public void theColumnsTheOnLoadAddInHidesAreNotShown() throws Exception
	{
		try
		{
			ViewBalanceTableModel model = openKUView();
			assertEquals(Arrays.asList("TOTAL", "2024 - 02", "2024 - 03"), columnIds(model, model.getFixedColBaseTable().getColumnModel().getColumns()));
		}
		finally
		{
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
		}
	}

	@Test
	public void aRowsDescriptionShowsBesideItsButtonsAndAClickLeavesThemInSight() throws Exception
	{
		try
		{
			final ViewBalanceTableModel model = openKUView();
			final FixedColBaseTable table = model.getFixedColBaseTable();
			final int[] seen = new int[3];
			SwingUtilities.invokeAndWait(() -> {
				JFrame frame = new JFrame();
				frame.add(SwingUtilities.getAncestorOfClass(ViewPanel.class, table));
				frame.setSize(1000, 600);
				frame.setVisible(true);
				frame.validate();
				JTable locked = table.getLockedTable();
				seen[0] = locked.getColumnModel().getColumn(3).getWidth();
				seen[1] = table.getRowHeader().getWidth() - locked.getWidth();
				Rectangle cell = locked.getCellRect(0, 3, false);
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
					locked.dispatchEvent(new MouseEvent(locked, id, System.currentTimeMillis(), 0, cell.x + cell.width / 2, cell.y + 5, 1, false, MouseEvent.BUTTON1));
				seen[2] = table.getRowHeader().getViewPosition().x;
			});
			assertEquals("the description's width", model.getPreferredColumnWidth(3), seen[0]);
			assertEquals("the fixed area less its columns", 0, seen[1]);
			assertEquals("the fixed area's scroll after the click", 0, seen[2]);
		}
		finally
		{
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
		}
	}

	@Test
	public void theViewPrintsItsRowsInTheColumnsShown() throws Exception
	{
		try
		{
			final ViewBalanceTableModel model = openKUView();
			final JTable[] printed = new JTable[1];
			SwingUtilities.invokeAndWait(() -> printed[0] = new ViewBalanceTablePrinter(model.getApplication(), model).createViewTable());
			assertEquals(Arrays.asList("TOTAL", "2024 - 02", "2024 - 03"), columnIds(model, printed[0].getColumnModel().getColumns()));
			// The figures as the print draws them: the text of each data cell's renderer
			List<String> rows = new ArrayList<String>();
			for (int row = 0; row < printed[0].getRowCount(); row++)
			{
				StringBuilder figures = new StringBuilder();
				for (int col = 3; col < 6; col++)
					figures.append(((JLabel)printed[0].prepareRenderer(printed[0].getCellRenderer(row, col), row, col)).getText()).append(' ');
				rows.add(figures.toString().trim());
			}
			assertTrue(rows.toString(), rows.contains("30 10 20"));
		}
		finally
		{
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
		}
	}

	/**
	 * A view's load starts the insert lists' load on a pipe of its own a second later, which has no
	 * server here: its error message is left to come and is closed, with the test's windows, so
	 * that it blocks no later test's window.
	 */
	@After
	public void closeWindows() throws Exception
	{
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** KU's view of P1's accounts, its version opened, the project chosen; its table's model. */
	private static ViewBalanceTableModel openKUView() throws Exception
	{
		AddInsModel.startServer();
		AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
		KUAddInsTest.model();
		AddInsModel.sql("insert into security_user_objects values ('ADMIN', 'View', 'KU VIEW', 6, 6, 6, 6, 6, 6, 6, 6, 6, 0)");
		com.zalvorio.Server.Application server = com.zalvorio.Server.Application.getInstance();
		final Application app = InProcessClient.client(server, new Session(1, server.getUserNoPassword(new User("ADMIN", ""))));
		final ViewBalanceTableModel[] model = new ViewBalanceTableModel[1];
		SwingUtilities.invokeAndWait(() -> {
			OperatingDataModel dm = new OperatingDataModel(app);
			dm.loadVersions();
			Version version = dm.getVersionSet().getVersions().get(dm.getVersionSet().getVersions().indexOf(new Version("KU VERSION")));
			dm.loadViews(version);
			ViewPanel panel = new ViewPanel(app, version, new ViewsComponent(app, app.getModuleManager().getModule("Operating"), dm, new BorderLayout()), dm);
			ViewSelector selector = (ViewSelector)find(panel, ViewSelector.class).get(0);
			selector.getElementItemsCombo().setSelectedIndex(1);
			model[0] = (ViewBalanceTableModel)((FixedColBaseTable)find(panel, FixedColBaseTable.class).get(0)).getModel();
		});
		return model[0];
	}

	/** The class column ids of the view's columns among the table columns, in their order. */
	private static List<String> columnIds(ViewBalanceTableModel model, Enumeration<TableColumn> columns)
	{
		List<String> ids = new ArrayList<String>();
		int viewColumns = model.getView().getViewDefinition().getViewColumns().size();
		for (TableColumn tc : Collections.list(columns))
			if (tc.getModelIndex() >= 4 && tc.getModelIndex() < 4 + viewColumns)
				ids.add(model.getView().getViewDefinition().getViewColumnAt(tc.getModelIndex() - 4).getClassColumn().getColumnId());
		return ids;
	}

	private static void layout(Component c)
	{
		c.doLayout();
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				layout(child);
	}
}
