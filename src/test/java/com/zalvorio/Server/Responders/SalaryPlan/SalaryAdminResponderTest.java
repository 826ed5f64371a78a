package com.zalvorio.Server.Responders.SalaryPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.RolloverCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.DepartmentUserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.UserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePictureRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateBenefitsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateCompTypesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdatePayCyclesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateDepartmentAccessRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateElementMappingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateOrganizationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateVersionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateYearsRequest;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePictureResponder;
import com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin.UpdateBenefitsResponder;
import com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin.UpdateCompTypesResponder;
import com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin.UpdatePayCyclesResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.LoadModelResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.UpdateDepartmentAccessResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.UpdateElementMappingResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.UpdateOrganizationResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.UpdateUsersResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.UpdateVersionsResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.UpdateYearsResponder;
import com.zalvorio.Server.Responders.Responder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compensation (Salary) Planning's administration saves as the client sends them (db/salary_admin.sql),
 * each read back as the module's load reads it (LoadModelRequest): the System Administration tab's
 * organization, year locks, user types, version settings with a user's access to a year, element
 * mapping with a department range, and a user's department access; the Model Administration tab's
 * benefits, compensation types (with an excluded benefit) and a pay cycle with its periods and work
 * days; an employee's picture saved, read and removed. Requests and responses cross serialized. The
 * model is plain rows (a year, a version, a department and an account element with two items each);
 * the organization, element mapping and ADMIN's module user row, each the only one of its kind, are
 * kept and put back. Behind the licence check as in SalaryPlanResponderTest: ADMIN is given the
 * module (app area 6) in the server's user list for the test and loses it after.
 */
public class SalaryAdminResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT A YEAR', 'Y')",
		"insert into versions (version_id, version_comment) values ('JUNIT A VERSION', 'salary admin')",
		"insert into elements (element_id, max_length) values ('JUNIT A DEPT', 10), ('JUNIT A ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT A DEPT', 'D1', 'Roads'), "
			+ "('JUNIT A DEPT', 'D2', 'Parks'), ('JUNIT A ACCT', 'A1', 'Salaries'), ('JUNIT A ACCT', 'A2', 'Pensions')",
		"delete from sp_element_mapping",
		"insert into sp_element_mapping values ('JUNIT A DEPT', 'N', 'JUNIT A ACCT', 'N')",
	};

	/** The test's rows: each table and the condition that picks them. */
	private static final String[] CLEAN = { "sp_employee_pictures where employee_id = 'JUNIT A E1'",
		"sp_dept_access where year = 'JUNIT A YEAR'", "sp_element_item_ranges where year = 'JUNIT A YEAR'",
		"sp_version_year_access where version_id = 'JUNIT A VERSION'", "sp_versions where version_id = 'JUNIT A VERSION'",
		"sp_years where year = 'JUNIT A YEAR'", "sp_comp_type_excl_benefits where year = 'JUNIT A YEAR'",
		"sp_comp_types where year = 'JUNIT A YEAR'", "sp_benefits where year = 'JUNIT A YEAR'",
		"sp_pay_cycle_work_days where year = 'JUNIT A YEAR'", "sp_pay_cycle_periods where year = 'JUNIT A YEAR'",
		"sp_pay_cycles where year = 'JUNIT A YEAR'", "element_items where element_id like 'JUNIT A %'",
		"elements where element_id like 'JUNIT A %'", "versions where version_id = 'JUNIT A VERSION'", "years where year = 'JUNIT A YEAR'" };

	/** The rows of the one-of-a-kind tables, as they were before the test. */
	private static final String[] KEPT = { "sp_organization", "sp_element_mapping", "sp_users where user_name = 'ADMIN'" };

	private Application application;
	private DBConnection connection;
	private User listed;
	private boolean licensed;
	private Session session;

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Before
	public void enter() throws Exception {
		application = Application.getInstance();
		connection = application.createConnection();
		connection.setAutoCommit(true);
		listed = application.getUserList().get(application.getUserList().indexOf(new User("ADMIN", "")));
		licensed = listed.hasAppArea(6);
		if (!licensed)
			listed.addAppArea(6, "Salary Plan");
		session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		model(true);
	}

	@After
	public void leave() throws Exception {
		if (!licensed)
			listed.removeAppArea(6);
		model(false);
		connection.close();
	}

	@Test
	public void theSystemAdministrationSavesAreLoaded() throws Exception {
		ModelDataSet model = load();
		SalaryPlanYear year = model.getSelectedYear();
		SalaryPlanVersion version = model.getSelectedVersion();
		send(new UpdateOrganizationResponder(), new UpdateOrganizationRequest(new Organization("JUNIT A ORG", "Town", "June", "EUR")));
		SalaryPlanYear changedYear = model.getYears().get(model.getYears().indexOf(year));
		changedYear.setLockPlanners(true);
		send(new UpdateYearsResponder(), new UpdateYearsRequest(one(changedYear)));
		SalaryPlanUser admin = model.getUsers().get(model.getUsers().indexOf(new User("ADMIN", "")));
		admin.setPlanUserType(1);
		send(new UpdateUsersResponder(), new UpdateUsersRequest(one(admin)));
		SalaryPlanVersion changedVersion = model.getVersions().get(model.getVersions().indexOf(version));
		changedVersion.setVersionDescription("Budget 2");
		changedVersion.setLockModelAdministrators(true);
		VersionYear versionYear = new VersionYear(changedYear);
		versionYear.getUserAccesses().add(new UserAccess(admin, 2));
		changedVersion.getVersionYears().add(versionYear);
		send(new UpdateVersionsResponder(), new UpdateVersionsRequest(one(changedVersion)));
		// the departments limited to D2 to D2
		ElementMapping mapping = model.getElementMapping();
		mapping.getDeptRangeInfo().setLimited(true);
		Range range = new Range();
		range.setFromRange("D2");
		range.setToRange("D2");
		mapping.getDeptRangeInfo().getRanges().add(range);
		send(new UpdateElementMappingResponder(), new UpdateElementMappingRequest(mapping));
		SalaryPlanElementItem d1 = model.getDepartments().firstElement();
		d1.getUserAccess().add(new DepartmentUserAccess(year, version, admin, 3, 2));
		send(new UpdateDepartmentAccessResponder(), new UpdateDepartmentAccessRequest(one(d1)));

		model = load();
		assertEquals("JUNIT A ORG", model.getOrganization().getOrgName());
		assertEquals("June", model.getOrganization().getYearEnd());
		assertEquals("EUR", model.getOrganization().getCurrency());
		SalaryPlanYear savedYear = model.getYears().get(model.getYears().indexOf(year));
		assertTrue(savedYear.isLockPlanners());
		assertFalse(savedYear.isLockHRAdministrators());
		assertEquals(1, model.getUsers().get(model.getUsers().indexOf(new User("ADMIN", ""))).getPlanUserType());
		SalaryPlanVersion savedVersion = model.getVersions().get(model.getVersions().indexOf(version));
		assertEquals("Budget 2", savedVersion.getVersionDescription());
		assertTrue(savedVersion.isLockModelAdministrators());
		assertEquals(1, savedVersion.getVersionYears().size());
		assertEquals(year, savedVersion.getVersionYears().firstElement().getYear());
		assertEquals(2, savedVersion.getVersionYears().firstElement().getUserAccesses().firstElement().getAccessLevel());
		assertTrue(model.getElementMapping().getDeptRangeInfo().isLimited());
		assertFalse(model.getElementMapping().getAcctRangeInfo().isLimited());
		assertEquals(1, model.getElementMapping().getDeptRangeInfo().getRanges().size());
		assertEquals("D2", model.getElementMapping().getDeptRangeInfo().getRanges().firstElement().getFromRange());
		assertEquals(1, model.getRangedDepartments(false).size());
		assertEquals("D2", model.getRangedDepartments(false).firstElement().getElementItem().getItem());
		DepartmentUserAccess access = model.getDepartments().firstElement().getUserAccess().firstElement();
		assertEquals("ADMIN", access.getUser().getUserName());
		assertEquals(3, access.getEmpPosAccess());
		assertEquals(2, access.getDistributionAccess());
	}

	@Test
	public void theModelAdministrationSavesAreLoaded() throws Exception {
		ModelDataSet model = load();
		SalaryPlanYear year = model.getSelectedYear();
		SalaryPlanVersion version = model.getSelectedVersion();
		SalaryPlanElementItem a1 = model.getAccounts().get(0);
		SalaryPlanElementItem a2 = model.getAccounts().get(1);
		Benefit pension = new Benefit(year, version, "PEN", "Pension", 5, 30000, 7, 60000, 0, 0, 0, 0, 0, 0, 4000, 10, 2.5, a2);
		send(new UpdateBenefitsResponder(), new UpdateBenefitsRequest(year, version, one(pension)));
		// the two flags are kept as one code: each of the four pairs read back as saved (the hours flag
		// counts at the employee level)
		Vector<CompensationType> types = new Vector<CompensationType>();
		boolean[][] flags = { { true, true }, { false, true }, { true, false }, { false, false } };
		for (int i = 0; i < flags.length; i++)
			types.add(new CompensationType(year, version, "T" + i, CompensationType.COMP_TYPE_UPD_LVL_EMP, a1, flags[i][0], RolloverCompType.getDefaultCompType(),
					flags[i][1]));
		types.get(0).getBenefitsExclusions().add(pension);
		send(new UpdateCompTypesResponder(), new UpdateCompTypesRequest(year, version, types));
		PayCycle cycle = new PayCycle(year, version, "MO", "Monthly", true);
		PayCyclePeriod period = new PayCyclePeriod("Jan", date(2026, 0, 30), date(2026, 0, 30), "January", 21);
		period.getPayCyclePeriodWorkDays().add(new PayCyclePeriodWorkDay(date(2026, 0, 1), false));
		cycle.getPayCyclePeriods().add(period);
		cycle.getPayCyclePeriods().add(new PayCyclePeriod("Feb", date(2026, 1, 27), date(2026, 1, 27), "February", 20));
		cycle.setPayCyclePeriodsChanged(true);
		send(new UpdatePayCyclesResponder(), new UpdatePayCyclesRequest(year, version, one(cycle)));

		model = load();
		assertEquals(1, model.getBenefits().size());
		Benefit benefit = model.getBenefits().firstElement();
		assertEquals("Pension", benefit.getBenefitDescription());
		assertEquals(7, benefit.getPercent(1), 0);
		assertEquals(60000, benefit.getMaxComp(1), 0);
		assertEquals(4000, benefit.getOverallMax(), 0);
		assertEquals(10, benefit.getOverallMin(), 0);
		assertEquals(2.5, benefit.getFlatAmtPerPP(), 0);
		assertEquals(a2, benefit.getPostingAccount());
		assertEquals(4, model.getCompTypes().size());
		for (int i = 0; i < flags.length; i++) {
			CompensationType type = model.getCompTypes().get(i);
			assertEquals("T" + i, type.getCompTypeId());
			assertEquals(type.getCompTypeId(), flags[i][0], type.isInclInBenefitsCalc());
			assertEquals(type.getCompTypeId(), flags[i][1], type.isAllocHrsOnBaseFTE());
		}
		assertEquals(a1, model.getCompTypes().get(0).getPostingAcct());
		assertEquals(RolloverCompType.getDefaultCompType(), model.getCompTypes().get(0).getCollapseCompType());
		assertEquals(1, model.getCompTypes().get(0).getBenefitsExclusions().size());
		assertEquals("PEN", model.getCompTypes().get(0).getBenefitsExclusions().firstElement().getBenefitId());
		PayCycle saved = model.getPayCycles().firstElement();
		assertTrue(saved.useCalendarForWorkDays());
		assertEquals(2, saved.getPayCyclePeriods().size());
		assertEquals("February", saved.getPayCyclePeriods().get(1).getBudgetPeriod());
		assertEquals(20, saved.getPayCyclePeriods().get(1).getNoWorkDays());
		assertEquals(1, saved.getPayCyclePeriods().get(0).getPayCyclePeriodWorkDays().size());
		assertFalse(saved.getPayCyclePeriods().get(0).getPayCyclePeriodWorkDays().firstElement().isWorkDay());

		// the cycle saved again with its description changed but not its periods: the periods stay
		saved.setPayCycleDescription("Month end");
		saved.setPayCyclePeriodsChanged(false);
		send(new UpdatePayCyclesResponder(), new UpdatePayCyclesRequest(year, version, one(saved)));
		saved = load().getPayCycles().firstElement();
		assertEquals("Month end", saved.getPayCycleDescription());
		assertEquals(2, saved.getPayCyclePeriods().size());
		assertEquals(1, saved.getPayCyclePeriods().get(0).getPayCyclePeriodWorkDays().size());
	}

	@Test
	public void anEmployeesPictureIsSavedReadAndRemoved() throws Exception {
		ModelDataSet model = load();
		Employee employee = new Employee(model.getSelectedYear(), model.getSelectedVersion(), "JUNIT A E1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		send(new UpdateEmployeePictureResponder(), new UpdateEmployeePictureRequest(employee.cloneStripped(),
				new GalleryImage(png.toByteArray())));
		assertArrayEquals(png.toByteArray(), picture(employee).getImageData());
		// the Remove button sends an empty picture
		send(new UpdateEmployeePictureResponder(), new UpdateEmployeePictureRequest(employee.cloneStripped(), new GalleryImage()));
		assertNull(picture(employee).getImageData());
	}

	private GalleryImage picture(Employee employee) throws Exception {
		Response response = send(new LoadEmployeePictureResponder(), new LoadEmployeePictureRequest(employee.cloneStripped()));
		assertTrue(response.toString(), response instanceof LoadEmployeePictureResponse);
		return ((LoadEmployeePictureResponse)response).getPicture();
	}

	/** The model as the module loads it for the test's year and version. */
	private ModelDataSet load() throws Exception {
		Response response = send(new LoadModelResponder(), new LoadModelRequest(new SalaryPlanYear(new Year("JUNIT A YEAR")),
				new SalaryPlanVersion(new Version("JUNIT A VERSION")), null));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		return ((LoadModelResponse)response).getModelDataSet();
	}

	/** A request answered by its responder, both crossing serialized; an error response fails the test. */
	private Response send(Responder responder, Request request) throws Exception {
		Response response = sent(responder.processRequest(sent(request), application, connection, Locale.US, session));
		assertFalse(response.toString(), response.getClass().getSimpleName().contains("Error"));
		return response;
	}

	private static <T> Vector<T> one(T item) {
		Vector<T> items = new Vector<T>();
		items.add(item);
		return items;
	}

	private static java.util.Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day).getTime();
	}

	/**
	 * Writes the model's rows, keeping the one-of-a-kind rows first; or removes the test's rows (and any
	 * left by an earlier run) and puts the kept rows back.
	 */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String where : CLEAN)
				s.execute("delete from " + where);
			for (int i = 0; i < KEPT.length; i++) {
				// a copy left by a run that stopped midway holds the rows from before that run
				if (write)
					s.execute("create table if not exists junit_a_kept_" + i + " as select * from " + KEPT[i]);
				else if (s.executeQuery("select 1 from pg_tables where tablename = 'junit_a_kept_" + i + "'").next()) {
					s.execute("delete from " + KEPT[i]);
					s.execute("insert into " + KEPT[i].split(" ")[0] + " select * from junit_a_kept_" + i);
					s.execute("drop table junit_a_kept_" + i);
				}
			}
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
