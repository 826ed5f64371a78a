package com.zalvorio.Server.Responders.Operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationKeyTransformation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.ExecuteCalculationRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.ExecuteCalculationResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.GetCalculationsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.UpdateCalculationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation.UpdateCalculationsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Calculation.ExecuteCalculationResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Calculation.GetCalculationsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Calculation.UpdateCalculationsResponder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's calculations, through their responders as ModelAdminTransactions sends the
 * requests (db/operations.sql): a calculation is made from the Model admin data of
 * GetCalculationsRequest (one line on the source version, class and year, its key elements kept
 * from the source, the amount column selected), saved (UpdateCalculationsRequest), listed and read
 * back, and run (ExecuteCalculationRequest): the formula over the source cells is imported into the
 * target version through the staging table and IMPORT_EXECUTE. The model is the plain rows of
 * OperationsModel.
 */
public class CalculationResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aCalculationIsSavedListedAndRunOverTheCells() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			OperationsModel.write(true);
			CalculationSet set = calculations(application, connection, session);
			Calculation calculation = calculation(set, session, "c1 * 2 + 1", Calculation.CALCULATION_REPLACE_CELLS);
			// The line is limited to accounts 100 to 150 (CalculationLineRangesTableModel's range of an element).
			ClassElementRange range = new ClassElementRange();
			range.setElement(new Element("OPS ACCT"));
			range.setRange(new Range());
			range.getRange().setFromRange("100");
			range.getRange().setToRange("150");
			calculation.getCalculationLines().get(0).getRanges().add(range);
			save(application, connection, session, calculation);

			Calculation listed = find(calculations(application, connection, session), "OPS CALCULATION");
			assertEquals("c1 * 2 + 1", listed.getFormula());
			assertEquals("OPS TARGET", listed.getTargetVersionClassYear().getVersion().getVersionId());
			assertEquals(1, listed.getCalculationLines().size());
			CalculationLine line = listed.getCalculationLines().get(0);
			assertEquals("OPS CLASS", line.getVersionClassYear().getClassOutline().getClassId());
			assertEquals(2, line.getKeyTransforms().size());
			assertEquals(1, line.getSelectedColumns().size());
			assertEquals(0, line.getOutputClassColumn().getPhysicalColNo());
			assertEquals("150", line.getLimitRanges().get(0).getRange().getToRange());

			Response response = new ExecuteCalculationResponder().processRequest(
					new ExecuteCalculationRequest(new Calculation("OPS CALCULATION")), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof ExecuteCalculationResponse);
			// Source D1-100 holds 10: the target gets 2 * 10 + 1; D1-200 is outside the range.
			assertEquals(21, OperationsModel.amount("OPS TARGET", "D1-100"), 0);
			assertEquals(0, OperationsModel.count("select count(*) from cell_keys where version_id = 'OPS TARGET' and key_id = 'D1-200'"));
			assertEquals(0, OperationsModel.count("select count(*) from import_export_staging where import_export_id = 'Calculation'"));
		} finally {
			delete(application, connection, session);
			OperationsModel.write(false);
			connection.close();
		}
	}

	@Test
	public void theReplaceOptionDecidesWhatOfTheTargetIsKept() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			OperationsModel.write(true);
			// The target holds D1-100 (balance 4 and a line item of 4) and D1-300 (5), which the result lacks.
			OperationsModel.execute("insert into cell_keys (version_id, class_id, year, key_id, level_no, item_no) values ('OPS TARGET', 'OPS CLASS', 'OPS YEAR', 'D1-100', 0, 0), ('OPS TARGET', 'OPS CLASS', 'OPS YEAR', 'D1-100', 1, 1), ('OPS TARGET', 'OPS CLASS', 'OPS YEAR', 'D1-300', 0, 0)",
					"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('OPS TARGET', 'OPS CLASS', 'OPS YEAR', 'D1-100', 0, 0, 1, 4), ('OPS TARGET', 'OPS CLASS', 'OPS YEAR', 'D1-100', 1, 1, 1, 4), ('OPS TARGET', 'OPS CLASS', 'OPS YEAR', 'D1-300', 0, 0, 1, 5)");
			String lineItem = "select count(*) from cells where version = 'OPS TARGET' and key_id = 'D1-100' and level_no = 1";
			CalculationSet set = calculations(application, connection, session);

			// Cells: the result's cells replace those stored, the rest of the target stays.
			run(application, connection, session, calculation(set, session, "c1", Calculation.CALCULATION_REPLACE_CELLS));
			assertEquals(10, OperationsModel.amount("OPS TARGET", "D1-100"), 0);
			assertEquals(1, OperationsModel.count(lineItem));
			assertEquals(5, OperationsModel.amount("OPS TARGET", "D1-300"), 0);

			// Keys: the result's keys are replaced whole (D1-100 loses its line item), other keys stay.
			run(application, connection, session, calculation(set, session, "c1", Calculation.CALCULATION_REPLACE_KEYS));
			assertEquals(10, OperationsModel.amount("OPS TARGET", "D1-100"), 0);
			assertEquals(0, OperationsModel.count(lineItem));
			assertEquals(5, OperationsModel.amount("OPS TARGET", "D1-300"), 0);

			// Version-class-year: the target holds the result only.
			run(application, connection, session, calculation(set, session, "c1", Calculation.CALCULATION_REPLACE_VCY));
			assertEquals(7, OperationsModel.amount("OPS TARGET", "D1-200"), 0);
			assertEquals(0, OperationsModel.count("select count(*) from cell_keys where version_id = 'OPS TARGET' and key_id = 'D1-300'"));
		} finally {
			delete(application, connection, session);
			OperationsModel.write(false);
			connection.close();
		}
	}

	/** The calculation saved, then run as ExecuteCalculationRequest with its id. */
	private static void run(Application application, DBConnection connection, Session session, Calculation calculation) throws Exception {
		save(application, connection, session, calculation);
		new ExecuteCalculationResponder().processRequest(
				new ExecuteCalculationRequest(new Calculation(calculation.getCalculationId())), application, connection, Locale.US, session);
	}

	/** GetCalculationsRequest as ModelAdminTransactions.getCalculations sends it. */
	private static CalculationSet calculations(Application application, DBConnection connection, Session session) throws Exception {
		Response response = new GetCalculationsResponder().processRequest(new GetCalculationsRequest(), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetCalculationsResponse);
		return ((GetCalculationsResponse)response).getCalculationSet();
	}

	/** The calculation as the Model admin panels build it from the set's classes, versions and years. */
	private static Calculation calculation(CalculationSet set, Session session, String formula, int replaceOption) throws Exception {
		ClassOutline co = set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline("OPS CLASS")));
		Version source = set.getAllVersions().get(set.getAllVersions().indexOf(new Version("OPS VERSION")));
		Version target = set.getAllVersions().get(set.getAllVersions().indexOf(new Version("OPS TARGET")));
		Year year = set.getAllYears().get(set.getAllYears().indexOf(new Year("OPS YEAR")));
		Calculation calculation = new Calculation("OPS CALCULATION");
		// CalculationsTableModel.createCalculation: the creator's levels, 6 on contexts 0 and 2, 7 on 1 to 8.
		calculation.getUserSecurity().add(new ObjectSecurity(session.getUser(), calculation, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		calculation.setSourceVersionClassYear(new VersionClassYear(source, co, year));
		calculation.setTargetVersionClassYear(new VersionClassYear(target, co, year));
		calculation.setFormula(formula);
		calculation.setReplaceOption(replaceOption);
		CalculationLine line = new CalculationLine(calculation, 0);
		line.setVersionClassYear(new VersionClassYear(source, co, year));
		for (int i = 0; i < co.getClassKeys().size(); i++)
			line.getKeyTransforms().add(new CalculationKeyTransformation(co.getKeyElement(i), true,
					com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem.getPlaceHolder()));
		line.getSelectedColumns().add(co.getClassColumn(0));
		line.setOutputClassColumn(co.getClassColumn(0));
		calculation.getCalculationLines().add(line);
		calculation.setChanged(true);
		return calculation;
	}

	private static void save(Application application, DBConnection connection, Session session, Calculation calculation) throws Exception {
		List<Calculation> updates = new ArrayList<Calculation>();
		updates.add(calculation);
		Response response = new UpdateCalculationsResponder().processRequest(new UpdateCalculationsRequest(
				new ArrayList<Calculation>(), updates, new ArrayList<Calculation>()), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof UpdateCalculationsResponse);
	}

	private static void delete(Application application, DBConnection connection, Session session) throws Exception {
		application.getLockManager().releaseLocks(session);
		new UpdateCalculationsResponder().processRequest(new UpdateCalculationsRequest(
				Collections.singletonList(new Calculation("OPS CALCULATION")), new ArrayList<Calculation>(), new ArrayList<Calculation>()),
				application, connection, Locale.US, session);
	}

	private static Calculation find(CalculationSet set, String id) {
		int i = set.getCalculations().indexOf(new Calculation(id));
		assertTrue(id + " not in " + set.getCalculations(), i >= 0);
		return set.getCalculations().get(i);
	}
}
