package com.zalvorio.Server.Responders.Operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.ExecuteAllocationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.ExecuteAllocationResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.UpdateAllocationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.UpdateAllocationsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation.ExecuteAllocationResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation.GetAllocationsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation.UpdateAllocationsResponder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's allocations, through their responders as ModelAdminTransactions sends the requests
 * (db/operations.sql): an allocation of the source's pool (all its keys) to two keys of the target
 * version by fixed percentages is saved (UpdateAllocationsRequest), listed with its lines and their
 * keys (GetAllocationsRequest), moved in the sequence (a sequence-only update), and run
 * (ExecuteAllocationRequest), which writes the shares into the target's cells through the staging
 * table and IMPORT_EXECUTE. The model is the plain rows of OperationsModel.
 */
public class AllocationResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void anAllocationIsSavedListedResequencedAndRunOverTheCells() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			OperationsModel.write(true);
			AllocationSet set = allocations(application, connection, session);
			Allocation allocation = allocation(set, session);
			update(application, connection, session, Collections.<Allocation>emptyList(), Collections.singletonList(allocation),
					Collections.<Allocation>emptyList());

			Allocation listed = find(allocations(application, connection, session));
			assertEquals("OPS TARGET", listed.getTargetVersionClassYear().getVersion().getVersionId());
			assertEquals(1, listed.getAllocationColumns().size());
			assertEquals(2, listed.getAllocationLines().size());
			AllocationLine line = listed.getAllocationLines().get(1);
			assertEquals("D1-300", line.getCellKey().getKeyId());
			assertEquals(40, line.getPercentage(), 0);

			listed.setAllocationSeqNo(5);
			update(application, connection, session, Collections.<Allocation>emptyList(), Collections.<Allocation>emptyList(),
					Collections.singletonList(listed));
			assertEquals(5, find(allocations(application, connection, session)).getAllocationSeqNo());

			Response response = new ExecuteAllocationResponder().processRequest(
					new ExecuteAllocationRequest(new Allocation("OPS ALLOCATION")), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof ExecuteAllocationResponse);
			// The pool of the source is 10 + 7 = 17: 60% to D1-100, 40% to D1-300.
			assertEquals(10.2, OperationsModel.amount("OPS TARGET", "D1-100"), 1e-9);
			assertEquals(6.8, OperationsModel.amount("OPS TARGET", "D1-300"), 1e-9);
		} finally {
			application.getLockManager().releaseLocks(session);
			update(application, connection, session, Collections.singletonList(new Allocation("OPS ALLOCATION")),
					Collections.<Allocation>emptyList(), Collections.<Allocation>emptyList());
			OperationsModel.write(false);
			connection.close();
		}
	}

	private static AllocationSet allocations(Application application, DBConnection connection, Session session) throws Exception {
		Response response = new GetAllocationsResponder().processRequest(new GetAllocationsRequest(), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetAllocationsResponse);
		return ((GetAllocationsResponse)response).getAllocationSet();
	}

	/** The allocation as the Model admin panels build it: the creator's levels, the amount column, a line per target key. */
	private static Allocation allocation(AllocationSet set, Session session) {
		ClassOutline co = set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline("OPS CLASS")));
		Version source = set.getAllVersions().get(set.getAllVersions().indexOf(new Version("OPS VERSION")));
		Version target = set.getAllVersions().get(set.getAllVersions().indexOf(new Version("OPS TARGET")));
		Year year = set.getAllYears().get(set.getAllYears().indexOf(new Year("OPS YEAR")));
		Allocation allocation = new Allocation("OPS ALLOCATION");
		allocation.getUserSecurity().add(new ObjectSecurity(session.getUser(), allocation, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		allocation.setSourceVersionClassYear(new VersionClassYear(source, co, year));
		allocation.setTargetVersionClassYear(new VersionClassYear(target, co, year));
		allocation.getAllocationColumns().add(co.getClassColumn(0));
		String[] accounts = { "100", "300" };
		double[] percentages = { 60, 40 };
		for (int i = 0; i < accounts.length; i++) {
			AllocationLine line = new AllocationLine(allocation, i);
			line.setCellKey(new CellKey(target, co, year, ""));
			line.getCellKey().addKeySegmentItem(new ElementItem(co.getKeyElement(0), "D1"), co);
			line.getCellKey().addKeySegmentItem(new ElementItem(co.getKeyElement(1), accounts[i]), co);
			line.getCellKey().updateKeyIdFromItems();
			line.setPercentage(percentages[i]);
			allocation.getAllocationLines().add(line);
		}
		allocation.setChanged(true);
		return allocation;
	}

	private static void update(Application application, DBConnection connection, Session session, List<Allocation> deletes,
			List<Allocation> updates, List<Allocation> seqNoUpdates) throws Exception {
		Response response = new UpdateAllocationsResponder().processRequest(new UpdateAllocationsRequest(new ArrayList<Allocation>(deletes),
				new ArrayList<Allocation>(updates), new ArrayList<Allocation>(seqNoUpdates)), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof UpdateAllocationsResponse);
	}

	private static Allocation find(AllocationSet set) {
		int i = set.getAllocations().indexOf(new Allocation("OPS ALLOCATION"));
		assertTrue("OPS ALLOCATION not in " + set.getAllocations(), i >= 0);
		return set.getAllocations().get(i);
	}
}
