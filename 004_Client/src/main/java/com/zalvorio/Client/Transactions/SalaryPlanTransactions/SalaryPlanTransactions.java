package com.zalvorio.Client.Transactions.SalaryPlanTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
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
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.DepartmentUserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsPositionExistingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsPositionExistingResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeesResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadPositionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadPositionsResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePictureRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdatePositionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateBenefitsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateCompTypesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateGroupsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdatePayCyclesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationInitDataRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationInitDataResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportListResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.GetDefaultVersionYearRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.GetDefaultVersionYearResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateDepartmentAccessRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateElementMappingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateOrganizationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateVersionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateYearsRequest;

import java.util.List;
import java.util.Vector;

// client side transactions of the salary plan
public class SalaryPlanTransactions {

  // ref. to application reference
  private Application application;

  // class constructor
  public SalaryPlanTransactions(Application application) {
    // save local application reference
    this.application = application;
  }

  // get default Version/Year values
  public VersionYearEntry getDefaultVersionYear(ClientToServerPipe pipe) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new GetDefaultVersionYearRequest(),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Get Default Version Year");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Errors were already handled by the error manager; null tells the caller there is no value.
      return null;
    }

    // get first from all responses returned
    GetDefaultVersionYearResponse response = (GetDefaultVersionYearResponse)respBatch.getFirstResponse();

    // return received version year
    return response.getVersionYear();
  }

  // load salary plan model
  public ModelDataSet loadModel(ClientToServerPipe pipe,
                                SalaryPlanYear year,
                                SalaryPlanVersion version,
                                ElementMapping elementMapping) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new LoadModelRequest(year, version, elementMapping),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Load Salay Plan Model");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Null means the error manager already handled a failure; callers must check for it before
      // using the model.
      return null;
    }

    // get first from all responses returned
    LoadModelResponse re = (LoadModelResponse) respBatch.getFirstResponse();

    // return received model data set
    return re.getModelDataSet();
  }

  // update organization
  public boolean updateOrganization(ClientToServerPipe pipe,
                                    Organization org) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdateOrganizationRequest(org),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Organization");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled by the error manager.
      return false;
    }

    // return "completed sucessfully"
    return true;
  }

  // update years
  public boolean updateYears(ClientToServerPipe pipe,
                             Vector<SalaryPlanYear> years) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Years");

    // create and fill local vector of changed years
    Vector<SalaryPlanYear> changedYears = new Vector<SalaryPlanYear> ();

    // loop all years
    for (SalaryPlanYear year : years) {

      // skip non changed years
      if (!year.isChanged()) continue;

      // current year item is changed, so add it to results & reset "changed" flag
      changedYears.add(year);
      // The changed flag is cleared while the request is being built, before the server call. Only
      // years with the flag set go into the request. If none changed, the request is still sent
      // with an empty vector.
      year.setChanged(false);
    }

    // add update years request to batch
    reqBatch.addRequest(new UpdateYearsRequest(changedYears));

    // now call server with current batch
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled; the changed flags cleared before sending are set again.
      for (SalaryPlanYear year : changedYears) {
        year.setChanged(true);
      }
      return false;
    }

    // return completed successfully
    return true;
  }

  // update users
  public boolean updateUsers(ClientToServerPipe pipe,
                             Vector<SalaryPlanUser> users) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Users");

    // create and fill local vector of changed users
    Vector<SalaryPlanUser> changedUsers = new Vector<SalaryPlanUser> ();

    // loop all users
    for (SalaryPlanUser user : users) {

      // continue for non updated users
      if (!user.isUpdated()) continue;

      // current user item is changed, so add it to results & reset "changed" flag
      changedUsers.add(user);
      // This uses the isUpdated flag, not a changed flag. It is cleared before the server call,
      // and an empty vector is still sent when no user was updated.
      user.setIsUpdated(false);
    }

    // add update users request to batch
    reqBatch.addRequest(new UpdateUsersRequest(changedUsers));

    // now call server with current batch
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled; the updated flags cleared before sending are set again.
      for (SalaryPlanUser user : changedUsers) {
        user.setIsUpdated(true);
      }
      return false;
    }

    // return completed successfully
    return true;
  }


  // update department user access
  public boolean updateDepartmentAccess(ClientToServerPipe pipe,
                                        Vector<SalaryPlanElementItem> departments) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Department Access");

    // create and fill local vector of changed departments
    Vector<SalaryPlanElementItem> changedDepartments = new Vector<SalaryPlanElementItem> ();
    Vector<DepartmentUserAccess> changedUserAccess = new Vector<DepartmentUserAccess> ();

    // loop all passed departments
    for (SalaryPlanElementItem dept : departments) {

      // continue for user access non dirty departments
      if (!dept.isUserAccessDirty()) continue;

      // current department is user access dirty, so add a stripped copy of it to results;
      // the copy is built from the stripped element item and gets only the changed user access below
      SalaryPlanElementItem clonedDept = new SalaryPlanElementItem(dept.getElementItem().cloneStripped());
      // Only departments whose user access is dirty reach the server, and each one goes as a new
      // item built from a stripped clone of its element item. The original department object and
      // its user access list are never sent. The new item starts with whatever user access the
      // constructor gives it, and only the changed entries are added to it below.
      changedDepartments.add(clonedDept);

      // loop all user access of the passed department
      for (DepartmentUserAccess userAccess : dept.getUserAccess()) {

        // continue for non changed user access items
        if (!userAccess.isChanged()) continue;

        // current user access is changed, so add it to user access of the dept. item added before
        clonedDept.getUserAccess().add(userAccess);
        changedUserAccess.add(userAccess);
        // The changed flag is cleared on the original user access entry, while the same entry
        // object is now also in the copy's list. The department's own dirty flag is not reset
        // here.
        userAccess.setChanged(false);
      }
    }

    // add update departments request to batch
    reqBatch.addRequest(new UpdateDepartmentAccessRequest(changedDepartments));

    // now call server with current batch
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled; the user access changed flags cleared before sending are
      // set again.
      for (DepartmentUserAccess userAccess : changedUserAccess) {
        userAccess.setChanged(true);
      }
      return false;
    }

    // return completed successfully
    return true;
  }

  // update versions
  public boolean updateVersions(ClientToServerPipe pipe,
                                Vector<SalaryPlanVersion> versions) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Versions");

    // create and fill local vector of changed versions
    Vector<SalaryPlanVersion> changedVersions = new Vector<SalaryPlanVersion> ();

    // loop all version
    for (SalaryPlanVersion version : versions) {

      // continue for non changed versions
      if (!version.isChanged()) continue;

      // current version item is changed, so add it to results & reset "changed" flag
      changedVersions.add(version);
      // Cleared before sending. Only changed versions travel, and an empty vector is still sent
      // when nothing changed.
      version.setChanged(false);
    }

    // add update versions request to batch
    reqBatch.addRequest(new UpdateVersionsRequest(changedVersions));

    // now call server with current batch
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled; the changed flags cleared before sending are set again.
      for (SalaryPlanVersion version : changedVersions) {
        version.setChanged(true);
      }
      return false;
    }

    // return completed successfully
    return true;
  }

  // update element mapping
  public boolean updateElementMapping(ClientToServerPipe pipe,
                                      ElementMapping elementMapping) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdateElementMappingRequest(elementMapping),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Element Mapping");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled by the error manager.
      return false;
    }

    // return "completed sucessfully"
    return true;
  }

  // update benefits list
  public boolean updateBenefits(ClientToServerPipe pipe,
                                SalaryPlanYear year,
                                SalaryPlanVersion version,
                                Vector<Benefit> benefits) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdateBenefitsRequest(year, version, benefits),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Benefits");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled by the error manager.
      return false;
    }

    // return "completed sucessfully"
    return true;
  }

  // update compensation types list
  public boolean updateCompTypes(ClientToServerPipe pipe,
                                 SalaryPlanYear year,
                                 SalaryPlanVersion version,
                                 Vector<CompensationType> compTypes) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdateCompTypesRequest(year, version, compTypes),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Compensation Types");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled by the error manager.
      return false;
    }

    // return "completed sucessfully"
    return true;
  }

  // update pay cycles list
  public boolean updatePayCycles(ClientToServerPipe pipe,
                                 SalaryPlanYear year,
                                 SalaryPlanVersion version,
                                 Vector<PayCycle> payCycles) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdatePayCyclesRequest(year, version, payCycles),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Pay Cycles");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Returns before the flag reset below, so pay cycles keep their flags on failure.
      return false;
    }

    // reset pay cycle periods changed flag in all pay cycles
    for (PayCycle payCycle : payCycles) {
      // Pay cycle periods flags are reset only after the server reports no errors, and for every
      // passed pay cycle, not just the changed ones. On failure they stay set, so the periods are
      // still marked for the next update.
      payCycle.setPayCyclePeriodsChanged(false);
    }

    // return "completed sucessfully"
    return true;
  }

  // update groups list
  public boolean updateGroups(ClientToServerPipe pipe,
                              SalaryPlanYear year,
                              SalaryPlanVersion version,
                              Vector<Group> groups) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdateGroupsRequest(year, version, groups),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Groups");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled by the error manager.
      return false;
    }

    // return "completed sucessfully"
    return true;
  }

  // load employees list
  public Vector<Employee> loadEmployees(ClientToServerPipe pipe,
                                        SalaryPlanYear year,
                                        SalaryPlanVersion version,
                                        LoadEmployeePositionParameter parameter) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new LoadEmployeesRequest(year, version, parameter),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Load Employees");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Null on error, as opposed to an empty vector, which is a successful load with no rows.
      return null;
    }

    // get first from all responses returned
    LoadEmployeesResponse re = (LoadEmployeesResponse) respBatch.getFirstResponse();

    // return received employees list
    return re.getEmployees();
  }

  /**
   * Read-only existence check for an employee in the given year and version, run with auto commit.
   */
  public boolean isEmployeeExisting(ClientToServerPipe pipe,
                                    SalaryPlanYear year,
                                    SalaryPlanVersion version,
                                    Employee employee) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new IsEmployeeExistingRequest(year, version, employee),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Check Employee Existing");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False here means the check failed, and the caller cannot tell that apart from "not
      // existing".
      return false;
    }

    // get first from all responses returned
    IsEmployeeExistingResponse re = (IsEmployeeExistingResponse) respBatch.getFirstResponse();

    // return result
    return re.isExisting();
  }

  /**
   * Changes and deletes go in one request inside one batch, so the server commits both together
   * after all requests in the batch.
   */
  public boolean updateEmployees(ClientToServerPipe pipe,
                                 SalaryPlanYear year,
                                 SalaryPlanVersion version,
                                 Vector<Employee> employees,
                                 Vector<Employee> employeeDeletes) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Employees");

    // create and fill local vector of changed employees
    Vector<Employee> changedEmployees = new Vector<Employee> ();

    // loop passed employees
    for (Employee employee : employees) {

      // continue for non changed employees
      if (!employee.isChanged()) continue;

      // current employee item is changed, so add it to result & reset "changed" flag
      changedEmployees.add(employee);
      // Cleared before sending, and only changed employees travel. The deletes vector is passed
      // through as given, unfiltered, even when empty.
      employee.setChanged(false);
    }

    // add update employees request to batch
    // changed and delete employees!
    reqBatch.addRequest(new UpdateEmployeesRequest(year, version, changedEmployees, employeeDeletes));

    // now call server with current batch
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled; the changed flags cleared before sending are set again.
      for (Employee employee : changedEmployees) {
        employee.setChanged(true);
      }
      return false;
    }

    // return completed successfully
    return true;
  }

  // load employee picture
  public GalleryImage loadEmployeePicture(ClientToServerPipe pipe,
                                          Employee employee) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new LoadEmployeePictureRequest(employee.cloneStripped()),
        RequestBatch.DB_AUTO_COMMIT);
    // Only a stripped clone of the employee is placed in the request, not the full employee
    // object.
    reqBatch.setRequestDescription("Load Employee Picture");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Null on error; a successful response may still carry whatever picture value the server
      // returned.
      return null;
    }

    // get first from all responses returned
    LoadEmployeePictureResponse re = (LoadEmployeePictureResponse) respBatch.getFirstResponse();

    // return received employee picture
    return re.getPicture();
  }

  // update employee picture
  public boolean updateEmployeePicture(ClientToServerPipe pipe,
                                       Employee employee,
                                       GalleryImage picture) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdateEmployeePictureRequest(employee.cloneStripped(), picture),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Employee Picture");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Only a stripped clone of the employee was sent. Returns false when the error manager
      // reported errors.
      return false;
    }

    // return "completed sucessfully"
    return true;
  }

  // load positions list
  public Vector<Position> loadPositions(ClientToServerPipe pipe,
                                        SalaryPlanYear year,
                                        SalaryPlanVersion version,
                                        LoadEmployeePositionParameter parameter) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new LoadPositionsRequest(year, version, parameter),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Load Positions");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Null on error, as opposed to an empty vector, which is a successful load with no rows.
      return null;
    }

    // get first from all responses returned
    LoadPositionsResponse re = (LoadPositionsResponse) respBatch.getFirstResponse();

    // return received positions list
    return re.getPositions();
  }

  /**
   * Read-only existence check for a position in the given year and version, run with auto commit.
   */
  public boolean isPositionExisting(ClientToServerPipe pipe,
                                    SalaryPlanYear year,
                                    SalaryPlanVersion version,
                                    Position position) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new IsPositionExistingRequest(year, version, position),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Check Position Existing");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False here means the check failed, and the caller cannot tell that apart from "not
      // existing".
      return false;
    }

    // get first from all responses returned
    IsPositionExistingResponse re = (IsPositionExistingResponse) respBatch.getFirstResponse();

    // return result
    return re.isExisting();
  }

  /**
   * Changes and deletes go in one request inside one batch, so the server commits both together
   * after all requests in the batch.
   */
  public boolean updatePositions(ClientToServerPipe pipe,
                                 SalaryPlanYear year,
                                 SalaryPlanVersion version,
                                 Vector<Position> positions,
                                 Vector<Position> positionDeletes) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Positions");

    // create and fill local vector of changed positions
    Vector<Position> changedPositions = new Vector<Position> ();

    // loop passed positions
    for (Position position : positions) {

      // continue for non changed positions
      if (!position.isChanged()) continue;

      // current position item is changed, so add it to result list & reset "changed" flag
      changedPositions.add(position);
      // Cleared before sending, and only changed positions travel. The deletes vector is passed
      // through as given.
      position.setChanged(false);
    }

    // add update positions request to batch
    // changed and delete positions!
    reqBatch.addRequest(new UpdatePositionsRequest(year, version, changedPositions, positionDeletes));

    // now call server with current batch
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // False means errors were handled; the changed flags cleared before sending are set again.
      for (Position position : changedPositions) {
        position.setChanged(true);
      }
      return false;
    }

    // return completed successfully
    return true;
  }

  /**
   * Returns true on success; the data itself comes back through the two passed vectors.
   */
  public boolean loadEmployeePositionStepsForEmpPos(ClientToServerPipe pipe,
                                                    SalaryPlanYear year,
                                                    SalaryPlanVersion version,
                                                    Vector<Employee> employeesForEmpPos,
                                                    Vector<Position> positionsForEmpPos,
                                                    LoadEmployeePositionParameter parameter) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new LoadEmployeePositionStepsForEmpPosRequest(year, version, parameter),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Load Employee Position Steps");

    // now call server with current batch
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // The passed vectors are not touched on error.
      return false;
    }

    // get first from all responses returned
    LoadEmployeePositionStepsForEmpPosResponse response = (LoadEmployeePositionStepsForEmpPosResponse)respBatch.getFirstResponse();

    // return received employees/positions through the passed vectors
    employeesForEmpPos.addAll(response.getEmployeesForEmpPos());
    // Results are appended to the vectors the caller passed in, not swapped in. The caller must
    // pass empty vectors, or entries from an earlier load stay in front of the new ones. On error
    // both vectors are left untouched.
    positionsForEmpPos.addAll(response.getPositionsForEmpPos());

    // return completed successfully
    return true;
  }

  /**
   * Sends every passed employee as given, without filtering on the changed flags.
   */
  public boolean updateEmployeePositionSteps(ClientToServerPipe pipe,
                                             SalaryPlanYear year,
                                             SalaryPlanVersion version,
                                             Vector<Employee> employeesForEmpPos) {
    // create request/response transaction batch for commit after update
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new UpdateEmployeePositionStepsForEmpPosRequest(year, version, employeesForEmpPos),
        RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);

    // description of current action
    reqBatch.setRequestDescription("Update Employee Position Steps");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Returns before the flag reset below, so the employees keep their flags on failure.
      return false;
    }

    // reset changed, steps changed & split changed flags of all passed employee items
    for (Employee employee : employeesForEmpPos) {
      // All three flags are cleared only after a successful commit. On failure every employee
      // keeps its flags, so a retry sends the same changes again.
      employee.setChanged(false);
      // Steps flag, reset together with the changed flag.
      employee.setEmpPosStepsChanged(false);
      // Split flag, reset last.
      employee.setEmpPosSplitChanged(false);
    }

    // return "completed sucessfully"
    return true;
  }

  /**
   * Runs a report server side and returns its spreadsheet models, or null on error.
   */
  public List<SimpleSpreadsheetModel> getReport(ClientToServerPipe pipe,
                                                GetReportParameter parameter) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new GetReportRequest(parameter),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Run Report");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Null on error, as distinct from an empty list.
      return null;
    }

    // get first from all responses returned
    GetReportResponse response = (GetReportResponse)respBatch.getFirstResponse();

    // return generated report model list
    return response.getModels();
  }

  /**
   * Loads the report schemes for the given year and version, or null on error.
   */
  public SPReportSchemeSet getReportList(ClientToServerPipe pipe,
                                         SalaryPlanYear year,
                                         SalaryPlanVersion version) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new GetReportListRequest(year, version),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Get Report Schema");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Null on error.
      return null;
    }

    // get first from all responses returned
    GetReportListResponse response = (GetReportListResponse)respBatch.getFirstResponse();

    // Returned as received from the server.
    return response.getReportList();
  }

  /**
   * Loads the available operations, or null on error.
   */
  public List<SPOperation> getOperationList(ClientToServerPipe pipe) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new GetOperationListRequest(),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Get Operation Schema");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // Null on error.
      return null;
    }

    // get first from all responses returned
    GetOperationListResponse response = (GetOperationListResponse)respBatch.getFirstResponse();

    // Returned as received from the server.
    return response.getOperations();
  }

  /**
   * Runs one operation with auto commit and returns the server's status.
   */
  public SPOperationStatus runOperation(ClientToServerPipe pipe,
                                        SPOperationParameters parameters) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new RunOperationRequest(parameters),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Run Operation");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // On error a new status built with false is returned instead of null, so callers always get
      // a status object to inspect.
      return new SPOperationStatus(false);
    }

    // get first from all responses returned
    RunOperationResponse response = (RunOperationResponse)respBatch.getFirstResponse();

    // Status as reported by the server on success.
    return response.getStatus();
  }

  /**
   * Asks the server to fill in setup data for an operation. On error the caller's own parameters
   * come back, so the result is never null from this path.
   */
  public SPOperationParameters getOperationInitData(
      ClientToServerPipe pipe,
      SPOperationParameters operationParameters) {
    // create request/response transaction batch for auto commit for this session
    RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
        new GetOperationInitDataRequest(operationParameters),
        RequestBatch.DB_AUTO_COMMIT);
    // The description labels this batch, for example for error reporting.
    reqBatch.setRequestDescription("Get setup data for SP Operation");

    // now call server with current batch of one
    ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);

    // process errors
    if (application.getErrorManager().processErrors(respBatch)) {
      // in error case the passed operation parameters are returned unchanged
      return operationParameters;
    }

    // get first from all responses returned
    GetOperationInitDataResponse response = (GetOperationInitDataResponse)respBatch.getFirstResponse();

    // return adjusted operation parameters
    return response.getOperationParameters();
  }
}
