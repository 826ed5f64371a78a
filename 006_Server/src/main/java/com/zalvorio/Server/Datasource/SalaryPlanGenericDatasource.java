/*
 * Implements SalaryPlanDatasource by forwarding each call, with its arguments unchanged, to a
 * helper grouped by area. SystemAdminMethods handles organization, years, versions, users,
 * defaults, the model data set and element mapping. ModelAdminMethods handles benefits,
 * compensation types, pay cycles and groups. EmployeePositionAdminMethods handles employees,
 * positions, pictures and their steps, and SalaryPlanReportMethods handles reports. Operation
 * calls each build a new SalaryPlanOperationMethods instance, and getSalaryPlanDecimals is the
 * only method computed here. The class has no fields, so no state is shared between calls apart
 * from what the helpers keep themselves.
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
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.ModelAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SalaryPlanOperationMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SalaryPlanReportMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SystemAdminMethods;
import com.zalvorio.Server.Managers.Translator;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Every method takes the application and database connection from the caller and passes them on
 * without opening or closing anything itself. Exceptions from the helpers are declared as
 * Exception and pass straight through.
 */
public class SalaryPlanGenericDatasource implements SalaryPlanDatasource {

    /**
     * Returns the organization record exactly as SystemAdminMethods builds it.
     */
    @Override
    public Organization getOrganization(Application application, DBConnection connection) throws Exception {
        return SystemAdminMethods.getOrganization(application, connection);
    }

    /**
     * The interface method getAllYears maps to a helper named getYears, with the same parameters
     * and result type.
     */
    @Override
    public Vector<SalaryPlanYear> getAllYears(Application application, DBConnection connection) throws Exception {
        return SystemAdminMethods.getYears(application, connection);
    }

    /**
     * The user is passed through so the helper can shape the version list; nothing is filtered
     * here.
     */
    @Override
    public Vector<SalaryPlanVersion> getVersions(Application application, DBConnection connection, User user)
            throws Exception {
        return SystemAdminMethods.getVersions(application, connection, user);
    }

    @Override
    public Vector<SalaryPlanUser> getUsers(Application application, DBConnection connection) throws Exception {
        return SystemAdminMethods.getUsers(application, connection);
    }

    /**
     * Reads the default version and year for the given user from SystemAdminMethods; no fallback
     * is applied here when the helper returns nothing.
     */
    @Override
    public VersionYearEntry getDefaultVersionYear(Application application, DBConnection connection, User user)
            throws Exception {
        return SystemAdminMethods.getDefaultVersionYear(application, connection, user);
    }

    /**
     * The year, version and element mapping select which model is loaded; all of them are
     * forwarded as given.
     */
    @Override
    public ModelDataSet getModelDataSet(Application application, DBConnection connection, User user,
            SalaryPlanYear year, SalaryPlanVersion version, ElementMapping elementMapping) throws Exception {
        return SystemAdminMethods.getModelDataSet(application, connection, user, year, version, elementMapping);
    }

    /**
     * This update and the ones below return nothing, so callers learn of a failure only through
     * the thrown exception.
     */
    @Override
    public void updateOrganization(Application application, DBConnection connection, User appUser,
            Organization organization) throws Exception {
        SystemAdminMethods.updateOrganization(application, connection, appUser, organization);
    }

    @Override
    public void updateYears(Application application, DBConnection connection, User user,
            Vector<SalaryPlanYear> changedYears) throws Exception {
        SystemAdminMethods.updateYears(application, connection, user, changedYears);
    }

    @Override
    public void updateUsers(Application application, DBConnection connection, User appUser,
            Vector<SalaryPlanUser> changedUsers) throws Exception {
        SystemAdminMethods.updateUsers(application, connection, appUser, changedUsers);
    }

    /**
     * Department access uses the same user and connection passing as the other system-admin
     * updates, taking a vector of element items.
     */
    @Override
    public void updateDepartmentAccess(Application application, DBConnection connection, User user,
            Vector<SalaryPlanElementItem> departments) throws Exception {
        SystemAdminMethods.updateDepartmentAccess(application, connection, user, departments);
    }

    @Override
    public void updateVersions(Application application, DBConnection connection, User appUser,
            Vector<SalaryPlanVersion> changedVersions) throws Exception {
        SystemAdminMethods.updateVersions(application, connection, appUser, changedVersions);
    }

    /**
     * Unlike the other system-admin updates, this takes no user argument, so no acting user is
     * passed to the helper.
     */
    @Override
    public void updateElementMapping(Application application, DBConnection connection, ElementMapping elementMapping)
            throws Exception {
        SystemAdminMethods.updateElementMapping(application, connection, elementMapping);
    }

    /**
     * The four model-admin updates share one shape: user, year and version select the model, and
     * the vector carries the records to write.
     */
    @Override
    public void updateBenefits(Application application, DBConnection connection, User user, SalaryPlanYear year,
            SalaryPlanVersion version, Vector<Benefit> benefits) throws Exception {
        ModelAdminMethods.updateBenefits(application, connection, user, year, version, benefits);
    }

    @Override
    public void updateCompTypes(Application application, DBConnection connection, User user, SalaryPlanYear year,
            SalaryPlanVersion version, Vector<CompensationType> compTypes) throws Exception {
        ModelAdminMethods.updateCompTypes(application, connection, user, year, version, compTypes);
    }

    @Override
    public void updatePayCycles(Application application, DBConnection connection, User user, SalaryPlanYear year,
            SalaryPlanVersion version, Vector<PayCycle> payCycles) throws Exception {
        ModelAdminMethods.updatePayCycles(application, connection, user, year, version, payCycles);
    }

    @Override
    public void updateGroups(Application application, DBConnection connection, User user, SalaryPlanYear year,
            SalaryPlanVersion version, Vector<Group> groups) throws Exception {
        ModelAdminMethods.updateGroups(application, connection, user, year, version, groups);
    }

    /**
     * Loading is scoped by year and version and narrowed by the load parameter; the same parameter
     * type is used for positions and for steps.
     */
    @Override
    public Vector<Employee> loadEmployees(Application application, DBConnection connection, SalaryPlanYear year,
            SalaryPlanVersion version, LoadEmployeePositionParameter parameter) throws Exception {
        return EmployeePositionAdminMethods.loadEmployees(application, connection, year, version, parameter);
    }

    /**
     * Lets a caller check for an existing employee in a year and version before adding one; the
     * check is forwarded unchanged.
     */
    @Override
    public boolean isEmployeeExisting(Application application, DBConnection connection, SalaryPlanYear year,
            SalaryPlanVersion version, Employee employee) throws Exception {
        return EmployeePositionAdminMethods.isEmployeeExisting(application, connection, year, version, employee);
    }

    /**
     * Changes and deletes travel as two separate vectors in one call, so the helper receives both
     * sets together.
     */
    @Override
    public void updateEmployees(Application application, DBConnection connection, User user, SalaryPlanYear year,
            SalaryPlanVersion version, Vector<Employee> changes, Vector<Employee> deletes) throws Exception {
        EmployeePositionAdminMethods.updateEmployees(application, connection, user, year, version, changes, deletes);
    }

    /**
     * Pictures are keyed only by employee, with no year or version argument, unlike the other
     * employee methods.
     */
    @Override
    public GalleryImage loadEmployeePicture(Application application, DBConnection connection, Employee employee)
            throws Exception {
        return EmployeePositionAdminMethods.loadEmployeePicture(application, connection, employee);
    }

    @Override
    public void updateEmployeePicture(Application application, DBConnection connection, Employee employee,
            GalleryImage picture) throws Exception {
        EmployeePositionAdminMethods.updateEmployeePicture(application, connection, employee, picture);
    }

    /**
     * Mirrors loadEmployees for positions, with the same year, version and parameter scoping.
     */
    @Override
    public Vector<Position> loadPositions(Application application, DBConnection connection, SalaryPlanYear year,
            SalaryPlanVersion version, LoadEmployeePositionParameter parameter) throws Exception {
        return EmployeePositionAdminMethods.loadPositions(application, connection, year, version, parameter);
    }

    @Override
    public boolean isPositionExisting(Application application, DBConnection connection, SalaryPlanYear year,
            SalaryPlanVersion version, Position position) throws Exception {
        return EmployeePositionAdminMethods.isPositionExisting(application, connection, year, version, position);
    }

    /**
     * Mirrors updateEmployees: changed and deleted positions are sent together in one call.
     */
    @Override
    public void updatePositions(Application application, DBConnection connection, User user, SalaryPlanYear year,
            SalaryPlanVersion version, Vector<Position> changes, Vector<Position> deletes) throws Exception {
        EmployeePositionAdminMethods.updatePositions(application, connection, user, year, version, changes, deletes);
    }

    /**
     * Fills steps into the given employee and position vectors, since the method returns nothing;
     * callers read the results from the objects they passed in.
     */
    @Override
    public void loadEmployeePositionStepsForEmpPos(Application application, DBConnection connection,
            SalaryPlanYear year, SalaryPlanVersion version, Vector<Employee> employees, Vector<Position> positions,
            LoadEmployeePositionParameter parameter) throws Exception {
        EmployeePositionAdminMethods.loadEmployeePositionStepsForEmpPos(application, connection, year, version,
                employees, positions, parameter);
    }

    /**
     * Writes back steps for the employees passed in; only employees are taken here, with no
     * position vector.
     */
    @Override
    public void updateEmployeePositionStepsForEmpPos(Application application, DBConnection connection, User user,
            SalaryPlanYear year, SalaryPlanVersion version, Vector<Employee> employeesForEmpPos) throws Exception {
        EmployeePositionAdminMethods.updateEmployeePositionStepsForEmpPos(application, connection, user, year, version,
                employeesForEmpPos);
    }

    /**
     * Session and locale are forwarded so report text can be produced for the caller's language.
     */
    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session,
            Locale locale, GetReportParameter parameter) throws Exception {
        return SalaryPlanReportMethods.getReport(application, connection, session, locale, parameter);
    }

    /**
     * The report list is scoped by session, year and version.
     */
    @Override
    public SPReportSchemeSet getReportList(Application application, DBConnection connection, Session session,
            SalaryPlanYear year, SalaryPlanVersion version) throws Exception {
        return SalaryPlanReportMethods.getReportList(application, connection, session, year, version);
    }

    /**
     * A new SalaryPlanOperationMethods is created on every call, so the listing, init-data and run
     * calls share no instance state through this class.
     */
    @Override
    public List<SPOperation> getOperationList(Application application, DBConnection connection, Session session)
            throws Exception {
        return new SalaryPlanOperationMethods().getOperationList(application, connection, session);
    }

    /**
     * Runs the operation described by the parameters and returns its status object from the
     * helper.
     */
    @Override
    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session,
            Locale locale, SPOperationParameters parameters) throws Exception {
        return new SalaryPlanOperationMethods().runOperation(application, connection, session, locale, parameters);
    }

    /**
     * Returns parameters prepared by the helper, given the caller's parameters and locale.
     */
    @Override
    public SPOperationParameters getOperationInitData(Application application, DBConnection connection, Session session,
            Locale locale, SPOperationParameters parameters) throws Exception {
        return new SalaryPlanOperationMethods()
                .getOperationInitData(application, connection, session, locale, parameters);
    }

    /**
     * Builds decimal settings from translated configuration text rather than from a helper. Each
     * setting is changed only when its translated value equals the translated "Yes", ignoring
     * case. Otherwise it keeps whatever SalaryPlanDecimals starts with.
     */
    @Override
    public SalaryPlanDecimals getSalaryPlanDecimals(Application application, DBConnection connection, Session session,
            Locale locale) throws Exception {
        SalaryPlanDecimals decimals = new SalaryPlanDecimals();
        MessageTranslator translator = (new Translator(application, locale));
        // Example: if SP_EXTRA_DEC_HRLY_RATE translates to "yes" and "Yes" translates to "YES",
        // the case-insensitive match sets hourly-rate reporting to 4 decimals.
        if (translator.getLocalName("SP_EXTRA_DEC_HRLY_RATE").equalsIgnoreCase(translator.getLocalName("Yes"))) {
            decimals.setReportHourlyRate(4);
        }
        // The financial-rounding setting sets financial reporting to 0 decimals when it matches
        // "Yes" in the same way. The two settings are checked independently.
        if (translator.getLocalName("SP_REPORT_ROUND_FINANCIAL").equalsIgnoreCase(translator.getLocalName("Yes"))) {
            decimals.setReportFinancial(0);
        }
        return decimals;
    }

}
