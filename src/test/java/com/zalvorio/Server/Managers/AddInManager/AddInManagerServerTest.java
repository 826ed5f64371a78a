package com.zalvorio.Server.Managers.AddInManager;

import static org.junit.Assert.assertEquals;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInCellChangedRequest;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInCellChangedResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.AddIns.UpdateAddInCellChangedResponder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A customer add-in as the server joins it: saved as System admin saves it (a row of system_addins,
 * db/system_sysadmin_addins.sql), read back through AddInManagerServer.getAddinList, and run for an
 * edited cell by the responder of the client's UpdateAddInCellChangedRequest, which has the manager
 * load the class that the add-in's server tier names. The server starts as in DBConnectionTest.
 */
public class AddInManagerServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aSavedCellChangedAddInIsLoadedByClassNameAndClampsTheEditedAmount() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User user = new User("ADMIN", "");
		AddIn saved = new AddIn("JUNIT CELL CHANGED");
		saved.setType(AddIn.ADDIN_TYPE_VIEW_CELL_CHANGED);
		saved.setServerObject("com.zalvorio.AddIns.Test.Server.TestCellChangedServer");
		try {
			application.getCoreDataSource().updateAddIn(application, connection, saved, user);
			Vector<AddIn> addIns = AddInManagerServer.getAddinList(application, connection, new Session(1, user));
			AddIn addIn = addIns.elementAt(addIns.indexOf(saved));
			assertEquals(AddIn.ADDIN_TIER_SERVER, addIn.getTier());

			ClassOutline co = new ClassOutline("GL");
			Cell before = new Cell(3);
			before.setAmount(10);
			Cell after = new Cell(3);
			after.setAmount(250000);
			UpdateAddInCellChangedRequest request = new UpdateAddInCellChangedRequest(addIn, new View(co, "V1"),
					new Version("BUDGET"), co, new Year("2026"), 4, 2, before, after, new ArrayList<Cell>());
			ArrayList<Cell> updates = ((UpdateAddInCellChangedResponse)new UpdateAddInCellChangedResponder()
					.processRequest(request, application, connection, Locale.US, new Session(1, user))).getUpdates();

			assertEquals(1, updates.size());
			assertEquals(100000, updates.get(0).getAmount(), 0);
			assertEquals(4, updates.get(0).getTableModelRowNo());
			assertEquals(2, updates.get(0).getTableModelColNo());
			assertEquals(1, updates.get(0).getCellType());
		} finally {
			application.getCoreDataSource().deleteAddIn(application, connection, saved, user);
			connection.close();
		}
	}
}
