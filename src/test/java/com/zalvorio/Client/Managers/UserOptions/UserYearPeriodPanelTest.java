package com.zalvorio.Client.Managers.UserOptions;

import static com.zalvorio.Client.Modules.InProcessClient.find;
import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * User Options' default period as a user with rights on the class sets it: the period table built
 * as the dialog builds it (the client's requests handed to the server's responders in this JVM), a
 * click on the class column's box ticks it, OK saves it; the dialog opened again shows it ticked,
 * a click unticks it and OK removes it.
 */
public class UserYearPeriodPanelTest
{
	private static final String[] CLASSES = { "JUNIT UP CLASS" }, ELEMENTS = { "JUNIT UP DEPT" }, VERSIONS = { "JUNIT UP VERSION" },
			YEARS = { "JUNIT UP YEAR" }, NONE = {};
	private static final String STORED = "select coalesce(string_agg(physical_col_no::text, ','), '') from user_current_periods where class_id = 'JUNIT UP CLASS'";

	private Application app;
	private UserYearPeriodPanel panel;

	@Test
	public void aDefaultPeriodTickedIsStoredShownAgainAndUnticked() throws Exception
	{
		AddInsModel.startServer();
		try
		{
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, NONE, NONE);
			AddInsModel.sql("delete from user_current_periods where class_id = 'JUNIT UP CLASS'");
			AddInsModel.model("JUNIT UP CLASS", "JUNIT UP VERSION", "JUNIT UP YEAR", ELEMENTS, "P1", "P2", "P3");
			com.zalvorio.Server.Application server = com.zalvorio.Server.Application.getInstance();
			app = InProcessClient.client(server, new Session(1, server.getUserNoPassword(new User("ADMIN", ""))));

			assertEquals("ticked", true, clickP1AndSave());
			assertEquals("0", AddInsModel.text(STORED));
			assertEquals("shown again, then unticked", false, clickP1AndSave());
			assertEquals("", AddInsModel.text(STORED));
		}
		finally
		{
			AddInsModel.sql("delete from user_current_periods where class_id = 'JUNIT UP CLASS'");
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, NONE, NONE);
		}
	}

	/**
	 * The dialog's panel opened on the class, a click on P1's box (pressed and released where the
	 * box is drawn), then OK; whether P1 was shown ticked after the click.
	 */
	private boolean clickP1AndSave() throws Exception
	{
		final boolean[] ticked = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			StdDialog dlg = new StdDialog(app.getAppFrame(), app, "User Options", false);
			panel = new UserYearPeriodPanel(app, dlg);
			((SearchableComboBox)find(panel, SearchableComboBox.class).get(0)).setSelectedItem(new ClassOutline("JUNIT UP CLASS"));
			BaseTable periods = (BaseTable)find(panel, BaseTable.class).get(1);
			for (int i = 0; i < periods.getRowCount(); i++)
				if ("P1".equals(periods.getValueAt(i, 0)))
				{
					Rectangle cell = periods.getCellRect(i, 1, true);
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
						periods.dispatchEvent(new MouseEvent(periods, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
								(int)cell.getCenterX(), (int)cell.getCenterY(), 1, false, MouseEvent.BUTTON1));
					ticked[0] = Boolean.TRUE.equals(periods.getValueAt(i, 1));
				}
			panel.save();
		});
		return ticked[0];
	}
}
