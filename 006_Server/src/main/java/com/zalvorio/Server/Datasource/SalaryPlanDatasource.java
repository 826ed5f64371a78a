/*
 * Declares the data-access contract for salary planning, grouped by the interface's own section
 * comments into system administration, plan data, combined employee and position steps, reports,
 * operations and decimals. Every method takes the Application and a DBConnection from the caller,
 * so an implementation works on the connection it is given. Every method also declares throws
 * Exception, which leaves error handling to the callers. Most plan-data methods are scoped by a
 * SalaryPlanYear and SalaryPlanVersion pair. Report, operation and decimals calls take a Session
 * instead of a User.
 */
package com.zalvorio.Server.Datasource;

import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * As an interface it holds no instance state, so year, version, mapping and user must be passed
 * again on each call.
 */
public interface SalaryPlanDatasource {
	/* system admin module */

	public Organization getOrganization(Application application, DBConnection dbConnection) throws Exception;

	/**
	 * Takes no User, unlike getVersions and getDefaultVersionYear, which both receive the
	 * requesting User.
	 */
	public Vector<SalaryPlanYear> getAllYears(Application application, DBConnection dbConnection) throws Exception;

	public Vector<SalaryPlanVersion> getVersions(Application application, DBConnection dbConnection, User user) throws Exception;

	public Vector<SalaryPlanUser> getUsers(Application application, DBConnection dbConnection) throws Exception;

	/**
	 * Returns a single VersionYearEntry for the given User rather than a collection.
	 */
	public VersionYearEntry getDefaultVersionYear(Application application, DBConnection dbConnection, User user) throws Exception;

	/**
	 * Needs year, version and an ElementMapping together, and the caller must pass the mapping
	 * explicitly on each call.
	 */
	public ModelDataSet getModelDataSet(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, ElementMapping elementMapping) throws Exception;

	public void updateOrganization(Application application, DBConnection dbConnection, User user, Organization organization) throws Exception;

	/**
	 * Like the other system-admin updates, this receives the whole Vector in one call together
	 * with the acting User.
	 */
	public void updateYears(Application application, DBConnection dbConnection, User user, Vector<SalaryPlanYear> years) throws Exception;

	public void updateUsers(Application application, DBConnection dbConnection, User user, Vector<SalaryPlanUser> users) throws Exception;

	public void updateDepartmentAccess(Application application, DBConnection dbConnection, User user, Vector<SalaryPlanElementItem> elementItems) throws Exception;

	public void updateVersions(Application application, DBConnection dbConnection, User user, Vector<SalaryPlanVersion> versions) throws Exception;

	/**
	 * The only system-admin update without a User argument.
	 */
	public void updateElementMapping(Application application, DBConnection dbConnection, ElementMapping elementMapping) throws Exception;

	/* salary plan module */

	public void updateBenefits(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, Vector<Benefit> benefits) throws Exception;

	/**
	 * Same year-and-version scoped shape as updateBenefits, updatePayCycles and updateGroups,
	 * differing only in the element type of the Vector.
	 */
	public void updateCompTypes(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, Vector<CompensationType> comptypes) throws Exception;

	public void updatePayCycles(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, Vector<PayCycle> cycles) throws Exception;

	public void updateGroups(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, Vector<Group> groups) throws Exception;

	/**
	 * Load methods take no User; the result is narrowed only by year, version and the
	 * LoadEmployeePositionParameter.
	 */
	public Vector<Employee> loadEmployees(Application application, DBConnection dbConnection, SalaryPlanYear year, SalaryPlanVersion version, LoadEmployeePositionParameter loadEmployeeParameters) throws Exception;

	/**
	 * Checks a single Employee within one year and version and answers with a boolean instead of
	 * loading a list.
	 */
	public boolean isEmployeeExisting(Application application, DBConnection dbConnection, SalaryPlanYear year, SalaryPlanVersion version, Employee employee) throws Exception;

	/**
	 * Receives both the new employees and employeesOldVersion in one call, so an implementation
	 * has both sets available at once.
	 */
	public void updateEmployees(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, Vector<Employee> employees, Vector<Employee> employeesOldVersion) throws Exception;

	/**
	 * Picture loading and updating are keyed only by the Employee, with no year, version or User.
	 */
	public GalleryImage loadEmployeePicture(Application application, DBConnection dbConnection, Employee employee) throws Exception;

	public void updateEmployeePicture(Application application, DBConnection dbConnection, Employee employee, GalleryImage image) throws Exception;

	public Vector<Position> loadPositions(Application application, DBConnection dbConnection, SalaryPlanYear year, SalaryPlanVersion version, LoadEmployeePositionParameter loadPositionsParameters) throws Exception;

	/**
	 * Mirrors isEmployeeExisting for a single Position in one year and version.
	 */
	public boolean isPositionExisting(Application application, DBConnection dbConnection, SalaryPlanYear year, SalaryPlanVersion version, Position position) throws Exception;

	/**
	 * Like updateEmployees, it takes the current positions and the old-version positions together.
	 */
	public void updatePositions(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, Vector<Position> positions, Vector<Position> oldVersionPositions) throws Exception;

	/* merge employees and positions*/

	public void loadEmployeePositionStepsForEmpPos(Application application, DBConnection dbConnection, SalaryPlanYear year, SalaryPlanVersion version, Vector<Employee> employees, Vector<Position> positions, LoadEmployeePositionParameter loadEmployeesPositionsParameters) throws Exception;

	/**
	 * The matching load fills separate employee and position vectors and returns void, so its
	 * results land in vectors the caller owns; this update instead takes one combined
	 * employeesPositions vector of Employee.
	 */
	public void updateEmployeePositionStepsForEmpPos(Application application, DBConnection dbConnection, User user, SalaryPlanYear year, SalaryPlanVersion version, Vector<Employee> employeesPositions) throws Exception;	

	/* reports */	
	
	public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection dbConnection, Session session, Locale locale, GetReportParameter parameter) throws Exception;

	/**
	 * The report list is scoped by year and version plus Session, whereas getReport takes a
	 * GetReportParameter and a locale next to the session.
	 */
	public SPReportSchemeSet getReportList(Application application, DBConnection dbConnection, Session session, SalaryPlanYear year, SalaryPlanVersion version) throws Exception;
	
	/* operations */

	public List<SPOperation> getOperationList(Application application, DBConnection dbConnection, Session session) throws Exception;

	/**
	 * runOperation and getOperationInitData both take SPOperationParameters and a UI locale; the
	 * init call returns the same parameter type that runOperation accepts.
	 */
	public SPOperationStatus runOperation(Application application, DBConnection dbConnection, Session session, Locale uiLocale, SPOperationParameters operationParameters) throws Exception;

	public SPOperationParameters getOperationInitData(Application application, DBConnection dbConnection, Session session, Locale uiLocale, SPOperationParameters operationParameters) throws Exception;

	/* other */

	public SalaryPlanDecimals getSalaryPlanDecimals(Application application, DBConnection dbConnection, Session session, Locale locale) throws Exception;
	
}
