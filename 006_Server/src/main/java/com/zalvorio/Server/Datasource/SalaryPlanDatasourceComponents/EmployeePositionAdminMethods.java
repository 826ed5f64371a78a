/*
 * Loads and saves the employee and position records of one salary plan year and version through
 * named stored procedures on a supplied DBConnection. Loads choose a procedure family from the
 * parameter's load type and read header rows. They can then attach child rows to parents found by
 * binary search or indexOf on ids taken from each row. Saves replace data by running a delete
 * procedure and then insert procedures, parents before children.
 * loadEmployeePositionStepsForEmpPos chains the employee, position and link loads, and the link
 * load needs both lists already filled and in natural order.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents;

import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.ComparatorForPositionsByDept;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.DaysUnavailable;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeeBenefitOpeningBalance;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeeLevelBenefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.InYearAbsence;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepCompPeriodSpread;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static methods and keeps no state between calls, so each method works purely through
 * its arguments and the connection. Every statement is built with createStatement(0,
 * procedureName) and then given positional parameters, whose order must match what the named
 * procedure expects.
 */
public class EmployeePositionAdminMethods {
    /**
     * Builds the employee list for one year and version, optionally with each employee's benefits,
     * opening balances, absences and days unavailable. The load type picks a family of procedures,
     * and the header rows become Employee objects. The list is then sorted, and each child query
     * attaches its rows to the employee whose id matches by binary search. Child rows are read
     * only when isGetSubRecords is set, the chosen type named the child procedures, and at least
     * one employee was found.
     */
    public static Vector<Employee> loadEmployees(Application application, DBConnection connection, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, LoadEmployeePositionParameter loadEmployeePositionParameter) throws Exception {
        String employeesQuery = null;
        String employeesBenefitsQuery = null;
        String employeesBenefitsOBalQuery = null;
        String employeesAbsencesQuery = null;
        String employeesUnavailableQuery = null;
        // Load type 0 and any unlisted value use the _GETALL procedures. Types 6 and 7 set only
        // the header procedure, so their child names stay null and the sub-record block below is
        // skipped for them.
        switch(loadEmployeePositionParameter.getLoadType()) {
            case 0:
            default:
                employeesQuery = "SP_EMPLOYEES_GETALL";
                employeesBenefitsQuery = "SP_EMPLOYEE_BENEFITS_GETALL";
                employeesBenefitsOBalQuery = "SP_EMPLOYEE_BENEFITS_OBAL_GETALL";
                employeesAbsencesQuery = "SP_EMPLOYEE_ABSENCES_GETALL";
                employeesUnavailableQuery = "SP_EMPLOYEE_UNAVAILABLE_GETALL";
                break;
            case 1:
                employeesQuery = "SP_EMPLOYEES_GET_BY_DEPT";
                employeesBenefitsQuery = "SP_EMPLOYEE_BENEFITS_GET_BY_DEPT";
                employeesBenefitsOBalQuery = "SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_DEPT";
                employeesAbsencesQuery = "SP_EMPLOYEE_ABSENCES_GET_BY_DEPT";
                employeesUnavailableQuery = "SP_EMPLOYEE_UNAVAILABLE_GET_BY_DEPT";
                break;
            case 2:
                employeesQuery = "SP_EMPLOYEE_GET";
                employeesBenefitsQuery = "SP_EMPLOYEE_BENEFITS_GET";
                employeesBenefitsOBalQuery = "SP_EMPLOYEE_BENEFIT_OBAL_GET";
                employeesAbsencesQuery = "SP_EMPLOYEE_ABSENCES_GET";
                employeesUnavailableQuery = "SP_EMPLOYEE_UNAVAILABLES_GET";
                break;
            case 6:
                employeesQuery = "SP_EMPLOYEES_GET_BY_COMP_TYPE";
                break;
            case 7:
                employeesQuery = "SP_EMPLOYEES_GET_BY_BENEFIT";
                break;
            case 9:
                employeesQuery = "SP_EMPLOYEES_GET_BY_GROUP";
                employeesBenefitsQuery = "SP_EMPLOYEE_BENEFITS_GET_BY_GROUP";
                employeesBenefitsOBalQuery = "SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_GROUP";
                employeesAbsencesQuery = "SP_EMPLOYEE_ABSENCES_GET_BY_GROUP";
                employeesUnavailableQuery = "SP_EMPLOYEE_UNAVAILABLE_GET_BY_GROUP";
                break;
            case 12:
                employeesQuery = "SP_EMPLOYEES_GET_BY_POS_DEPT";
                employeesBenefitsQuery = "SP_EMPLOYEE_BENEFITS_GET_BY_POS_DEPT";
                employeesBenefitsOBalQuery = "SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_POS_DEPT";
                employeesAbsencesQuery = "SP_EMPLOYEE_ABSENCES_GET_BY_POS_DEPT";
                employeesUnavailableQuery = "SP_EMPLOYEE_UNAVAILABLE_GET_BY_POS_DEPT";
                break;
            case 11:
                employeesQuery = "SP_EMPLOYEES_GET_BY_SPLIT_DEPT";
                employeesBenefitsQuery = "SP_EMPLOYEE_BENEFITS_GET_BY_SPLIT_DEPT";
                employeesBenefitsOBalQuery = "SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_SPLIT_DEPT";
                employeesAbsencesQuery = "SP_EMPLOYEE_ABSENCES_GET_BY_SPLIT_DEPT";
                employeesUnavailableQuery = "SP_EMPLOYEE_UNAVAILABLE_GET_BY_SPLIT_DEPT";
        }

        Vector<Employee> employees = new Vector<Employee>();
        // Every query here takes the plan year and version id first. Any load type other than 0
        // adds the selection as a third parameter, so an unlisted type such as 5 uses the _GETALL
        // procedures yet still passes the selection, because the check tests the raw type.
        DBStatement stmt = connection.createStatement(0, employeesQuery);
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        if (loadEmployeePositionParameter.getLoadType() != 0) {
            stmt.addParameter(loadEmployeePositionParameter.getSelection());
        }

        DBResults results = stmt.execute();
        // A null result or one without result sets leaves the list empty, skips all child queries
        // and returns the empty vector.
        if (results != null && results.getNoResultSets() > 0) {
            while (results.getResultSet(0).hasMoreRows()) {
                DBRow row = results.getResultSet(0).getNextRow();
                // The department item pairs the caller's department element with the code in field
                // 7. Fields 2 to 14 sit in the same order as the values SP_EMPLOYEE_INSERT
                // receives after year and version, so a change to one layout needs a matching
                // change to the other.
                SalaryPlanElementItem departmentItem = new SalaryPlanElementItem(new ElementItem(loadEmployeePositionParameter.getDepartment(), row.getField(7).getSData()));
                // Fields 9 through 13 fill slots 0 through 4, so field 11 lands in extraInfo[2].
                // updateEmployees writes the same five slots back in slot order.
                String[] extraInfo = new String[5];
                for (int i = 9; i <= 13; i++) {
                    extraInfo[i - 9] = row.getField(i).getSData();
                }
                // A true flag in field 18 becomes the status text "Unfilled", and false becomes
                // "Hired". updateEmployees turns the status back into a boolean by comparing with
                // "Unfilled", so any other status text saves as false.
                boolean isVacant = row.getField(18).getBoolData();

                Employee e = new Employee(salaryPlanYear, salaryPlanVersion,
                        row.getField(2).getSData(), row.getField(3).getSData(),
                        row.getField(4).getSData(), departmentItem,
                        row.getField(14).getFData(), row.getField(5).getDData(),
                        row.getField(6).getDData(), row.getField(8).getSData(), null, extraInfo,
                        isVacant ? "Unfilled" : "Hired");
                // Only an "N" in field 19, in either case, clears the include-FTE flag. Any other
                // text leaves the Employee at whatever its constructor set.
                if (row.getField(19).getSData().equalsIgnoreCase("N"))
                    e.setIncludeFTE(false);

                employees.add(e);
            }
            // The sort must happen before the child passes, because they locate employees with
            // Collections.binarySearch. The returned list keeps this natural order.
            Collections.sort(employees);
            if (loadEmployeePositionParameter.isGetSubRecords() && employeesBenefitsQuery != null && employeesAbsencesQuery != null && employeesUnavailableQuery != null && !employees.isEmpty()) {
                // Group-level benefits are gathered first so that an employee benefit row for the
                // same benefit can be dropped in the next pass. This query takes only year and
                // version, whatever the load type.
                TreeMapSet<Benefit> groupBenefits = new TreeMapSet<Benefit>();
                stmt = connection.createStatement(0, "SP_GROUP_BENEFITS_GET");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                results = stmt.execute();
                // The loop condition re-checks the result on each turn, so a null result or one
                // without result sets ends the pass with nothing added. The later child loops use
                // the same guard.
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    groupBenefits.add(new Benefit(salaryPlanYear, salaryPlanVersion, row.getField(3).getSData()));
                }
                // Each child query gets the same year, version and optional selection as the
                // header query, so it is scoped by the same selection.
                stmt = connection.createStatement(0, employeesBenefitsQuery);
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                if (loadEmployeePositionParameter.getLoadType() != 0)
                    stmt.addParameter(loadEmployeePositionParameter.getSelection());
                results = stmt.execute();
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    Employee employee = new Employee(salaryPlanYear, salaryPlanVersion, row.getField(2).getSData());
                    // The probe Employee carries only the id from field 2, which is all the search
                    // compares against the sorted list. A negative index means the row's employee
                    // was not loaded, and the row is ignored.
                    int index = Collections.binarySearch((List)employees, employee);
                    if (index < 0)
                        continue;
                    employee = employees.get(index);
                    // Field 3 is the benefit id. A benefit that also appears among the group
                    // benefits is skipped, so only benefits not defined at group level are
                    // attached to the employee.
                    Benefit benefit = new Benefit(salaryPlanYear, salaryPlanVersion, row.getField(3).getSData());
                    if (groupBenefits.contains(benefit))
                        continue;
                    // The boolean in field 4 and the number in field 5 complete the entry. Rows
                    // are appended in result order without checking for an existing entry for the
                    // same benefit.
                    employee.getEmployeeLevelBenefits().addElement(new EmployeeLevelBenefit(benefit, row.getField(4).getBoolData(), row.getField(5).getFData()));
                }

                // Opening balances use the same employee lookup as benefits but are not filtered
                // against group benefits. A balance is therefore kept even for a benefit that the
                // previous pass skipped.
                stmt = connection.createStatement(0, employeesBenefitsOBalQuery);
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                if (loadEmployeePositionParameter.getLoadType() != 0)
                    stmt.addParameter(loadEmployeePositionParameter.getSelection());
                results = stmt.execute();
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    Employee employee = new Employee(salaryPlanYear, salaryPlanVersion, row.getField(2).getSData());
                    int index = Collections.binarySearch((List)employees, employee);
                    if (index < 0)
                        continue;
                    employee = employees.get(index);
                    Benefit benefit = new Benefit(salaryPlanYear, salaryPlanVersion, row.getField(3).getSData());
                    employee.getEmployeeBenefitsOpeningBals().addElement(new EmployeeBenefitOpeningBalance(benefit, row.getField(4).getBoolData(), row.getField(5).getFData()));
                }

                // Absences and then days unavailable follow the same pattern: find the employee by
                // id, skip unknown ids, and append one entry per row.
                stmt = connection.createStatement(0, employeesAbsencesQuery);
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                if (loadEmployeePositionParameter.getLoadType() != 0)
                    stmt.addParameter(loadEmployeePositionParameter.getSelection());
                results = stmt.execute();
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    Employee employee = new Employee(salaryPlanYear, salaryPlanVersion, row.getField(2).getSData());
                    int index = Collections.binarySearch((List)employees, employee);
                    if (index < 0)
                        continue;
                    employee = employees.get(index);
                    // Fields 3 and 4 give the absence's two dates. Several absences for one
                    // employee simply accumulate in row order.
                    employee.getInYearAbsences().addElement(new InYearAbsence(row.getField(3).getDData(), row.getField(4).getDData()));
                }

                stmt = connection.createStatement(0, employeesUnavailableQuery);
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                if (loadEmployeePositionParameter.getLoadType() != 0)
                    stmt.addParameter(loadEmployeePositionParameter.getSelection());
                results = stmt.execute();
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    Employee employee = new Employee(salaryPlanYear, salaryPlanVersion, row.getField(2).getSData());
                    int index = Collections.binarySearch((List)employees, employee);
                    if (index < 0) {
                        continue;
                    }
                    employee = employees.get(index);
                    // Field 3 is text and field 4 a number. Entries accumulate in row order, with
                    // no check for an existing entry of the same kind.
                    employee.getDaysUnavailable().addElement(new DaysUnavailable(row.getField(3).getSData(), row.getField(4).getFData()));
                }
            }
        }
        // Whenever header rows were read, the list comes back sorted by the natural order of
        // Employee.
        return employees;
    }

    /**
     * Returns true when the existence procedure gives at least one row for the employee's id in
     * this year and version. A null result, no result set or an empty first set all give false.
     * Only the first set is checked, and no row content is read.
     */
    public static boolean isEmployeeExisting(Application application, DBConnection connection, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, Employee employee) throws Exception {
        DBStatement stmt = connection.createStatement(0, "SP_IS_EMPLOYEE_EXISTING");
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        stmt.addParameter(employee.getEmployeeId());
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0) {
            if (results.getResultSet(0).hasMoreRows()) {
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Applies the deletions first, then the changes, for one year and version. A changed employee
     * is replaced: its record is deleted and reinserted with its current fields, and then each
     * benefit, opening balance, absence and days-unavailable entry is inserted. An employee in
     * both lists ends up written back, because changes run last.
     */
    public static void updateEmployees(Application application, DBConnection connection, User user, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, Vector<Employee> changes, Vector<Employee> deletes) throws Exception {
        for (Employee employee : deletes) {
            DBStatement stmt = connection.createStatement(0, "SP_EMPLOYEE_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(employee.getEmployeeId());
            stmt.execute();
            // The same year, version and employee id go to the step and split delete procedures,
            // so the employee's links are cleared by id along with the record.
            stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_STEP_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(employee.getEmployeeId());
            stmt.execute();
            stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_SPLIT_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(employee.getEmployeeId());
            stmt.execute();
        }

        for (Employee employee : changes) {
            // Delete followed by insert takes the place of an update, so new and edited employees
            // follow the same path and need no existence check first.
            DBStatement stmt = connection.createStatement(0, "SP_EMPLOYEE_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(employee.getEmployeeId());
            stmt.execute();
            // Parameters must stay in this order: year, version, id, first and last name, hire and
            // termination dates, home department code, comments, five extra-info values, max FTE,
            // user name, timestamp, an empty string, the vacancy flag, the include-FTE flag and a
            // final empty string.
            stmt = connection.createStatement(0, "SP_EMPLOYEE_INSERT");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(employee.getEmployeeId());
            stmt.addParameter(employee.getFirstName());
            stmt.addParameter(employee.getLastName());
            stmt.addParameter(employee.getHireDate());
            stmt.addParameter(employee.getTerminationDate());
            stmt.addParameter(employee.getHomeDept().getElementItem().getItem());
            stmt.addParameter(employee.getComments());
            // Exactly five extra-info entries are read. A shorter array would throw
            // ArrayIndexOutOfBoundsException partway through building the statement.
            for (int i = 0; i < 5; i++) {
                stmt.addParameter(employee.getExtraInfo()[i]);
            }
            stmt.addParameter(employee.getMaxFTE());
            stmt.addParameter(user.getUserName());
            // The current server time is stamped on each inserted row, next to the saving user's
            // name. The child inserts below do the same.
            stmt.addParameter(new Date());
            stmt.addParameter("");
            // Turns the status back into the boolean the loader read from field 18: "Unfilled"
            // gives true, and any other text gives false.
            stmt.addParameter(employee.getStatus().equals("Unfilled"));
            // The include-FTE value goes out as a boolean here, whereas updatePositions sends the
            // position's flag as the letter "Y" or "N".
            stmt.addParameter(employee.isIncludeFTE());
            stmt.addParameter("");
            stmt.execute();

            // Each child list is inserted one row per entry. Each row carries year, version and
            // employee id first, then its own values, then the user name and time.
            for (EmployeeLevelBenefit elb : employee.getEmployeeLevelBenefits()) {
                stmt = connection.createStatement(0, "SP_EMPLOYEE_BENEFIT_INSERT");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                stmt.addParameter(employee.getEmployeeId());
                stmt.addParameter(elb.getBenefit().getBenefitId());
                stmt.addParameter(elb.isOverrideFixedAmt());
                stmt.addParameter(elb.getFixedAmtOverride());
                stmt.addParameter(user.getUserName());
                stmt.addParameter(new Date());
                stmt.execute();
            }

            for (EmployeeBenefitOpeningBalance ebob : employee.getEmployeeBenefitsOpeningBals()) {
                stmt = connection.createStatement(0, "SP_EMPLOYEE_BENEFIT_OBAL_INSERT");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                stmt.addParameter(employee.getEmployeeId());
                stmt.addParameter(ebob.getBenefit().getBenefitId());
                stmt.addParameter(ebob.isCalendarBased());
                stmt.addParameter(ebob.getOpeningBal());
                stmt.addParameter(user.getUserName());
                stmt.addParameter(new Date());
                stmt.execute();
            }

            for (InYearAbsence iyb : employee.getInYearAbsences()) {
                stmt = connection.createStatement(0, "SP_EMPLOYEE_ABSENCE_INSERT");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                stmt.addParameter(employee.getEmployeeId());
                stmt.addParameter(iyb.getStartDate());
                stmt.addParameter(iyb.getEndDate());
                stmt.addParameter(user.getUserName());
                stmt.addParameter(new Date());
                stmt.execute();
            }

            for (DaysUnavailable daysUnavailable : employee.getDaysUnavailable()) {
                stmt = connection.createStatement(0, "SP_EMPLOYEE_UNAVAILABLE_INSERT");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                stmt.addParameter(employee.getEmployeeId());
                stmt.addParameter(daysUnavailable.getType());
                stmt.addParameter(daysUnavailable.getDays());
                stmt.addParameter(user.getUserName());
                stmt.addParameter(new Date());
                stmt.execute();
			}
        }
    }

    /**
     * Reads the employee's stored image by id alone, without year or version. With no rows, the
     * caller gets the empty GalleryImage built at the start. With several rows, each one replaces
     * the last, so the final row wins.
     */
    public static GalleryImage loadEmployeePicture(Application application, DBConnection connection, Employee employee) throws Exception {
        GalleryImage picture = new GalleryImage();
        DBStatement stmt = connection.createStatement(0, "SP_EMPLOYEE_PICTURE_GET");
        stmt.addParameter(employee.getEmployeeId());
        // The statement's cache size is set to zero before it runs. This is the only statement in
        // this class whose cache setting is changed.
        stmt.getExObject().setCacheSize(0);
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0) {
            while (results.getResultSet(0).hasMoreRows()) {
                DBRow row = results.getResultSet(0).getNextRow();
                // Field 1 holds the image bytes, which are wrapped directly in a new GalleryImage.
                picture = new GalleryImage(row.getField(1).getBData());
            }
        }
        return picture;
    }

    /**
     * Replaces the employee's image. The delete always runs, and the insert is skipped when the
     * image has no data, so passing an empty GalleryImage removes the stored picture.
     */
    public static void updateEmployeePicture(Application application, DBConnection connection, Employee employee, GalleryImage picture) throws Exception {
        DBStatement stmt = connection.createStatement(0, "SP_EMPLOYEE_PICTURE_DELETE");
        stmt.addParameter(employee.getEmployeeId());
        stmt.execute();
        if (picture.getImageData() == null)
            return;
        stmt = connection.createStatement(0, "SP_EMPLOYEE_PICTURE_INSERT");
        stmt.addParameter(employee.getEmployeeId());
        // The image bytes are passed with an explicit type code as the second argument. Every
        // other parameter in this class relies on the value's own type.
        stmt.addParameter(picture.getImageData(), 2004);
        stmt.execute();
    }

    /**
     * Builds the position list for one year and version, optionally with steps, step compensations
     * and their period spreads. When sub-records are wanted, the list is sorted in natural order,
     * and each child pass finds its parent by the ids in the row. Steps must therefore load before
     * compensations, and compensations before spreads. The list is finally sorted by
     * ComparatorForPositionsByDept, so a caller that searches in natural order must sort it again.
     */
    public static Vector<Position> loadPositions(Application application, DBConnection connection, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, LoadEmployeePositionParameter loadEmployeePositionParameter) throws Exception {
        String positionsQuery = null;
        String positionsStepsQuery = null;
        String positionsStepsCompQuery = null;
        String positionsStepsCompSpreadQuery = null;
        // Types 1 and 12 share the by-department procedures. Types 8 and 10 set only the header
        // procedure, leaving the child names null, so no sub-records are read for them.
        switch(loadEmployeePositionParameter.getLoadType()) {
            case 0:
            default:
                positionsQuery = "SP_POSITIONS_GETALL";
                positionsStepsQuery = "SP_POSITION_STEPS_GETALL";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GETALL";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GETALL";
                break;
            case 2:
                positionsQuery = "SP_POSITIONS_GET_BY_EMP";
                positionsStepsQuery = "SP_POSITION_STEPS_GET_BY_EMP";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GET_BY_EMP";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GET_BY_EMP";
                break;
            case 3:
                positionsQuery = "SP_POSITIONS_GET";
                positionsStepsQuery = "SP_POSITION_STEPS_GET";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GET";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GET";
                break;
            case 4:
                positionsQuery = "SP_POSITIONS_GET_BY_EMP_DEPT";
                positionsStepsQuery = "SP_POSITION_STEPS_GET_BY_EMP_DEPT";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GET_BY_EMP_DEPT";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GET_BY_EMP_DEPT";
                break;
            case 1:
            case 12:
                positionsQuery = "SP_POSITIONS_GET_BY_DEPT";
                positionsStepsQuery = "SP_POSITION_STEPS_GET_BY_DEPT";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GET_BY_DEPT";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GET_BY_DEPT";
                break;
            case 11:
                positionsQuery = "SP_POSITIONS_GET_BY_SPLIT_DEPT";
                positionsStepsQuery = "SP_POSITION_STEPS_GET_BY_SPLIT_DEPT";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GET_BY_SPLIT_DEPT";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GET_BY_SPLIT_DEPT";
                break;
            case 10:
                positionsQuery = "SP_POSITIONS_GET_BY_HOME_GROUP";
                break;
            case 9:
                positionsQuery = "SP_POSITIONS_GET_BY_GROUP";
                positionsStepsQuery = "SP_POSITION_STEPS_GET_BY_GROUP";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GET_BY_GROUP";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GET_BY_GROUP";
                break;
            case 8:
                positionsQuery = "SP_POSITIONS_GET_BY_PAY_CYCLE";
                break;
            case 13:
                positionsQuery = "SP_POSITIONS_GET_BY_EMP_SPLIT_DEPT";
                positionsStepsQuery = "SP_POSITION_STEPS_GET_BY_EMP_SPLIT_DEPT";
                positionsStepsCompQuery = "SP_POSITION_STEP_COMPS_GET_BY_EMP_SPLIT_DEPT";
                positionsStepsCompSpreadQuery = "SP_POSITION_STEP_COMP_PC_GET_BY_EMP_SPLIT_DEPT";
                break;
        }

        Vector<Position> positions = new Vector<Position>();
        // As for employees, type 0 passes only year and version, and every other type adds the
        // selection as a third parameter.
        DBStatement stmt = connection.createStatement(0, positionsQuery);
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        if (loadEmployeePositionParameter.getLoadType() != 0)
            stmt.addParameter(loadEmployeePositionParameter.getSelection());

        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0) {
            while (results.getResultSet(0).hasMoreRows()) {
                DBRow row = results.getResultSet(0).getNextRow();
                // generatePosition returns null only for a null row, and such a row is skipped
                // rather than added.
                Position pos = generatePosition(row, salaryPlanYear, salaryPlanVersion, loadEmployeePositionParameter.getDepartment());
                if (pos == null)
                    continue;
                else
                    positions.addElement(pos);
            }
            ComparatorForPositionsByDept dept = new ComparatorForPositionsByDept();
            // Only the step and compensation names are tested. Every load type that sets both of
            // them also sets the spread procedure name.
            if (loadEmployeePositionParameter.isGetSubRecords() && positionsStepsQuery != null && positionsStepsCompQuery != null) {
                // The natural-order sort is needed because the three passes below locate positions
                // with binarySearch. The department sort at the end replaces this order before
                // returning.
                Collections.sort(positions);
                stmt = connection.createStatement(0, positionsStepsQuery);
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                if (loadEmployeePositionParameter.getLoadType() != 0)
                    stmt.addParameter(loadEmployeePositionParameter.getSelection());
                results = stmt.execute();
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    Position position = new Position(salaryPlanYear, salaryPlanVersion,
                            row.getField(2).getSData()); //positionId
                    // A probe Position holding only the id from field 2 finds the loaded position.
                    // Rows for positions outside the list are skipped.
                    int index = Collections.binarySearch((List)positions, position);
                    if (index < 0)
                        continue;
                    position = positions.get(index);
                    PositionStep positionStep = new PositionStep(position, row.getField(3).getSData(), row.getField(4).getSData(),
                            row.getField(5).getFData(), row.getField(6).getFData());
                    // Fields 9 and 10 set the step's annual and hourly maximums, which
                    // updatePositions writes back as the last two step parameters.
                    positionStep.setMaxAnnual(row.getField(9).getFData());
                    positionStep.setMaxHourly(row.getField(10).getFData());
                    position.getPositionSteps().addElement(positionStep);
                }
                stmt = connection.createStatement(0, positionsStepsCompQuery);
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                if (loadEmployeePositionParameter.getLoadType() != 0)
                    stmt.addParameter(loadEmployeePositionParameter.getSelection());
                results = stmt.execute();
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    Position position = new Position(salaryPlanYear, salaryPlanVersion,
                            row.getField(2).getSData());
                    int index = Collections.binarySearch((List)positions, position);
                    if (index < 0)
                        continue;
                    position = positions.get(index);
                    // Steps sit in a plain list, so a step is found with indexOf against a probe
                    // built from the position and the key in field 3. That is a linear scan per
                    // row, and a row whose step was not loaded is skipped.
                    PositionStep positionStep = new PositionStep(position, row.getField(3).getSData());
                    index = position.getPositionSteps().indexOf(positionStep);
                    if (index < 0)
                        continue;
                    positionStep = position.getPositionSteps().get(index);
                    // Only the compensation type id in field 4 comes from the row. The other
                    // constructor values are placeholders, and the GroupCompType is stamped with
                    // the current time.
                    CompensationType compType = new CompensationType(salaryPlanYear, salaryPlanVersion, row.getField(4).getSData(), "", null, false);
                    GroupCompType gct = new GroupCompType(compType, new Date());
                    PositionStepComp psc = new PositionStepComp(positionStep, gct, row.getField(5).getFData(),
                            row.getField(6).getFData(), row.getField(7).getDData(), row.getField(8).getBoolData());
                    // Field 11 sets the apply-max flag, which SP_POSITION_STEP_COMP_INSERT
                    // receives as its last parameter.
                    psc.setApplyMax(row.getField(11).getBoolData());
                    positionStep.getPositionStepComp().addElement(psc);
                }
                stmt = connection.createStatement(0, positionsStepsCompSpreadQuery);
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                if (loadEmployeePositionParameter.getLoadType() != 0)
                    stmt.addParameter(loadEmployeePositionParameter.getSelection());
                results = stmt.execute();
                // One ObjectSharer serves the whole spread pass. Each new pay cycle and period is
                // passed through it, and the object it hands back is used in place of the new one.
                ObjectSharer os = new ObjectSharer();
                while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
                    DBRow row = results.getResultSet(0).getNextRow();
                    Position position = new Position(salaryPlanYear, salaryPlanVersion,
                            row.getField(2).getSData());
                    int index = Collections.binarySearch((List)positions, position);
                    if (index < 0)
                        continue;
                    position = positions.get(index);
                    PositionStep positionStep = new PositionStep(position, row.getField(3).getSData());
                    index = position.getPositionSteps().indexOf(positionStep);
                    if (index < 0)
                        continue;
                    positionStep = position.getPositionSteps().get(index);
                    CompensationType compType = new CompensationType(salaryPlanYear, salaryPlanVersion, row.getField(4).getSData(), "", null, false);
                    GroupCompType gct = new GroupCompType(compType, new Date());
                    // This probe carries only the step and the compensation type, which is enough
                    // for indexOf to find the compensation added in the previous pass. Spread rows
                    // for a missing compensation are dropped.
                    PositionStepComp psc = new PositionStepComp(positionStep, gct);
                    index = positionStep.getPositionStepComp().indexOf(psc);
                    if (index < 0)
                        continue;
                    psc = positionStep.getPositionStepComp().get(index);
                    PayCycle payCycle = new PayCycle(salaryPlanYear, salaryPlanVersion, row.getField(5).getSData(), "", false);
                    payCycle = (PayCycle) os.getSharedObject(payCycle);
                    // Only the period description in field 6 comes from the row. Both dates are
                    // the current time and the rest are placeholders. Ordering is switched to the
                    // description before the period goes through the sharer.
                    PayCyclePeriod payCyclePeriod = new PayCyclePeriod(row.getField(6).getSData(), new Date(), new Date(), "", 0);
                    payCyclePeriod.setOrderOnDescription(true);
                    payCyclePeriod = (PayCyclePeriod) os.getSharedObject(payCyclePeriod);
                    // Any spread row marks its compensation as spread over periods, and field 7
                    // supplies the spread's number. A compensation with no spread rows keeps
                    // whatever flag it had.
                    psc.setSpreadPeriods(true);
                    PositionStepCompPeriodSpread spr = new PositionStepCompPeriodSpread(psc, payCycle, payCyclePeriod, row.getField(7).getFData());
                    psc.getPeriodSpreads().addElement(spr);
                }
                // Positions are put into department order before this early return.
                Collections.sort(positions, dept);
                return positions;
            }
            // The path without sub-records also ends with the department comparator, so callers
            // get the same ordering either way.
            Collections.sort(positions, dept);
            return positions;
        }
        else
            return positions;
    }

    /**
     * Turns one header row into a Position, or returns null for a null row. The groups and the pay
     * cycle are built from ids only, with "<Undefined>" placeholder pay cycles and zero amounts,
     * so they serve as keys rather than full records. Field 4 gives the home department code,
     * fields 5 and 8 the current and home group ids, and field 7 the pay cycle id.
     */
    private static Position generatePosition(DBRow row, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, Element department) {
        if (row == null)
            return null;
        else {
            Position pos;
            SalaryPlanElementItem departmentItem = new SalaryPlanElementItem(new ElementItem(department, row.getField(4).getSData()));
            Group currentGroup = new Group(salaryPlanYear, salaryPlanVersion, row.getField(5).getSData(), "", new PayCycle(salaryPlanYear, salaryPlanVersion, "<Undefined>", "", false), 0.0);
            PayCycle pc = new PayCycle(salaryPlanYear, salaryPlanVersion, row.getField(7).getSData(), "<Undefined>", false);
            Group homeGroup = new Group(salaryPlanYear, salaryPlanVersion, row.getField(8).getSData(), "", new PayCycle(salaryPlanYear, salaryPlanVersion, "<Undefined>", "", false), 0.0);
            boolean b1 = row.getField(11).getBoolData();
            boolean b2 = row.getField(12).getBoolData();
            // The three flags go to the constructor in the order field 11, field 12, field 10,
            // with the last one held as a boxed Boolean.
            Boolean b3 = row.getField(10).getBoolData();
            String classification = row.getField(16).getSData();
            // A null or blank classification becomes "Permanent", and a null or blank status
            // becomes "Full-time" in the same way. For example, a status of three spaces trims to
            // length 0 and is replaced.
            if (classification == null || (classification != null && classification.trim().length() <= 0))
                classification = "Permanent";
            String status = row.getField(17).getSData();
            if (status == null || (status != null && status.trim().length() <= 0))
                status = "Full-time";
            // Only "N", in either case, makes includeFTE false. updatePositions writes the flag
            // back as "Y" or "N", so after a load and save any other stored text becomes "Y".
            boolean includeFTE = !row.getField(18).getSData().equalsIgnoreCase("N");

            pos = new Position(salaryPlanYear, salaryPlanVersion,
                    row.getField(2).getSData(), row.getField(3).getSData(),
                    departmentItem, currentGroup,
                    row.getField(6).getSData(), homeGroup, pc, row.getField(9).getFData(),
                    b1, b2, b3, classification, status, includeFTE);
            return pos;
        }
    }

    /**
     * Same contract as isEmployeeExisting, keyed on the position id: true only when the first
     * result set has a row.
     */
    public static boolean isPositionExisting(Application application, DBConnection connection, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, Position position) throws Exception {
        DBStatement stmt = connection.createStatement(0, "SP_IS_POSITION_EXISTING");
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        stmt.addParameter(position.getPositionId());
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0) {
            if (results.getResultSet(0).hasMoreRows()) {
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Does for positions what updateEmployees does for employees. A deletion removes the position
     * record plus the employee step and split links tied to its id. Each change is deleted and
     * reinserted, followed by its steps, each step's compensations and each compensation's period
     * spreads. The inserts are nested, so every child insert carries the full key of its parents.
     */
    public static void updatePositions(Application application, DBConnection connection, User user, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, Vector<Position> changes, Vector<Position> deletes) throws Exception {
        for (Position position : deletes) {
            DBStatement stmt = connection.createStatement(0, "SP_POSITION_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(position.getPositionId());
            stmt.execute();

            stmt = connection.createStatement(0, "SP_POSITION_EMPLOYEE_STEP_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(position.getPositionId());
            stmt.execute();

            stmt = connection.createStatement(0, "SP_POSITION_EMPLOYEE_SPLIT_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(position.getPositionId());
            stmt.execute();
        }

        for (Position position : changes) {
            DBStatement stmt = connection.createStatement(0, "SP_POSITION_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(position.getPositionId());
            stmt.execute();

            // Parameter order must match the procedure: year, version, id, description, home
            // department code, current group, hourly-or-salary value, pay cycle override id, home
            // group, standard hours override, the three override flags, user, time, an empty
            // string, classification, status and the include-FTE letter.
            stmt = connection.createStatement(0, "SP_POSITION_INSERT");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(position.getPositionId());
            stmt.addParameter(position.getPositionDescription());
            stmt.addParameter(position.getHomeDept().getElementItem().getItem());
            stmt.addParameter(position.getCurrentGroup().getGroupId());
            stmt.addParameter(position.getHrlyOrSalary());
            // getPayCycleOverride, getCurrentGroup and getHomeGroup must all return non-null
            // objects, because each is dereferenced here for its id.
            stmt.addParameter(position.getPayCycleOverride().getPayCycleId());
            stmt.addParameter(position.getHomeGroup().getGroupId());
            stmt.addParameter(position.getStdHrsOverride());
            stmt.addParameter(position.isOverridePayCycle());
            stmt.addParameter(position.isOverrideHomeGroup());
            stmt.addParameter(position.isOverrideStdHrs());
            stmt.addParameter(user.getUserName());
            stmt.addParameter(new Date());
            stmt.addParameter("");
            stmt.addParameter(position.getClassification());
            stmt.addParameter(position.getStatus());
            stmt.addParameter(position.isIncludeFTE()? "Y":"N");
            stmt.execute();

            // Each step insert repeats the position id, and its compensations add the step id, so
            // a child row can be matched back to its parent by the loaders' indexOf probes.
            for (PositionStep ps : position.getPositionSteps()) {
                stmt = connection.createStatement(0, "SP_POSITION_STEP_INSERT");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                stmt.addParameter(position.getPositionId());
                stmt.addParameter(ps.getStepId());
                stmt.addParameter(ps.getStepDescription());
                stmt.addParameter(ps.getMaxFTE());
                stmt.addParameter(ps.getAllottedHrs());
                stmt.addParameter(user.getUserName());
                stmt.addParameter(new Date());
                stmt.addParameter(ps.getMaxAnnual());
                stmt.addParameter(ps.getMaxHourly());
                stmt.execute();

                for (PositionStepComp psc : ps.getPositionStepComp()) {
                    stmt = connection.createStatement(0, "SP_POSITION_STEP_COMP_INSERT");
                    stmt.addParameter(salaryPlanYear.getYear().getYear());
                    stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                    stmt.addParameter(position.getPositionId());
                    stmt.addParameter(ps.getStepId());
                    stmt.addParameter(psc.getGroupCompType().getCompType().getCompTypeId());
                    stmt.addParameter(psc.getAnnualCompPerFTE());
                    stmt.addParameter(psc.getHrlyCompPerFTE());
                    stmt.addParameter(psc.getEffectiveDateOverride());
                    stmt.addParameter(psc.isOverrideEffectiveDate());
                    stmt.addParameter(user.getUserName());
                    stmt.addParameter(new Date());
                    stmt.addParameter(psc.isApplyMax());
                    stmt.execute();

                    // Spreads are written whenever the list has entries, with no isSpreadPeriods
                    // check. updateEmployeePositionStepsForEmpPos writes employee-level spreads
                    // only when that flag is set.
                    for (PositionStepCompPeriodSpread pscps : psc.getPeriodSpreads()) {
                        stmt = connection.createStatement(0, "SP_POSITION_STEP_COMP_PC_INSERT");
                        stmt.addParameter(salaryPlanYear.getYear().getYear());
                        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                        stmt.addParameter(position.getPositionId());
                        stmt.addParameter(ps.getStepId());
                        stmt.addParameter(psc.getGroupCompType().getCompType().getCompTypeId());
                        stmt.addParameter(pscps.getPayCycle().getPayCycleId());
                        stmt.addParameter(pscps.getPayCyclePeriod().getPeriodDescription());
                        stmt.addParameter(pscps.getPercentage());
                        stmt.addParameter(user.getUserName());
                        stmt.addParameter(new Date());
                        stmt.execute();
                    }
                }
            }
        }
    }

    /**
     * Loads into the caller's lists the employees and positions a department view needs, then the
     * links between them. It overwrites the parameter's load type as it goes: 1 for employees,
     * then 4 when isForForcast is set or 0 otherwise for positions, then 1 for the links. The
     * caller's parameter therefore ends with load type 1. The parameter's selection and department
     * are reused by all three loads.
     */
    public static void loadEmployeePositionStepsForEmpPos(Application application, DBConnection connection, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, Vector<Employee> employees, Vector<Position> positions, LoadEmployeePositionParameter loadEmployeePositionParameter) throws Exception {
        // Both lists are cleared and refilled in place, so references the caller holds see the new
        // contents.
        employees.clear();
        loadEmployeePositionParameter.setLoadType(1);
        employees.addAll(loadEmployees(application, connection, salaryPlanYear, salaryPlanVersion, loadEmployeePositionParameter));
        Collections.sort(employees);
        positions.clear();
        // Type 4 selects the _GET_BY_EMP_DEPT position procedures, and type 0 selects the _GETALL
        // family.
        if (loadEmployeePositionParameter.isForForcast()) {
            loadEmployeePositionParameter.setLoadType(4);
        }
        else
            loadEmployeePositionParameter.setLoadType(0);
        positions.addAll(loadPositions(application, connection, salaryPlanYear, salaryPlanVersion, loadEmployeePositionParameter));
        // loadPositions returns its list in department order, so it is re-sorted to natural order
        // here. loadEmployeePositionSteps also sorts both lists before it searches them.
        Collections.sort(positions);
        // Type 1 selects the by-department link procedures. Type 4 would select the same ones in
        // loadEmployeePositionSteps.
        loadEmployeePositionParameter.setLoadType(1);
        loadEmployeePositionSteps(application, connection, salaryPlanYear, salaryPlanVersion, employees, positions, loadEmployeePositionParameter);
    }

    /**
     * Attaches to already loaded employees and positions their employee-to-step links, the links'
     * compensations, those compensations' period spreads, and the position splits. Every pass
     * finds objects with binarySearch, so both lists are sorted in place first. Rows whose
     * employee, position or step is absent are skipped. The passes run in this order because each
     * later pass looks up objects an earlier one created.
     */
    public static void loadEmployeePositionSteps(Application application, DBConnection connection, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, List<Employee> employees, List<Position> positions, LoadEmployeePositionParameter loadEmployeePositionParameter) throws Exception {
        String query = " ";
        String queryComp = " ";
        String querySplits = " ";
        String queryCompSpread = " ";
        // Load types 1 and 4 share the by-department procedures. Any unlisted type leaves each
        // procedure name as a single space.
        switch (loadEmployeePositionParameter.getLoadType()) {
            case 0:
                query = "SP_EMP_POS_STEPS_GETALL";
                queryComp = "SP_EMP_POS_STEP_COMPS_GETALL";
                queryCompSpread = "SP_EMP_POS_STEP_COMP_PC_GETALL";
                querySplits = "SP_EMP_POS_SPLITS_GETALL";
                break;
            case 2:
                query = "SP_EMP_POS_STEPS_GET_BY_EMP";
                queryComp = "SP_EMP_POS_STEP_COMPS_GET_BY_EMP";
                queryCompSpread = "SP_EMP_POS_STEP_COMP_PC_GET_BY_EMP";
                querySplits = "SP_EMP_POS_SPLITS_GET_BY_EMP";
                break;
            case 4:
            case 1:
                query = "SP_EMP_POS_STEPS_GET_BY_DEPT";
                queryComp = "SP_EMP_POS_STEP_COMPS_GET_BY_DEPT";
                queryCompSpread = "SP_EMP_POS_STEP_COMP_PC_GET_BY_DEPT";
                querySplits = "SP_EMP_POS_SPLITS_GET_BY_DEPT";
                break;
            case 9:
                query = "SP_EMP_POS_STEPS_GET_BY_GROUP";
                queryComp = "SP_EMP_POS_STEP_COMPS_GET_BY_GROUP";
                queryCompSpread = "SP_EMP_POS_STEP_COMP_PC_GET_BY_GROUP";
                querySplits = "SP_EMP_POS_SPLITS_GET_BY_GROUP";
                break;
            case 12:
                query = "SP_EMP_POS_STEPS_GET_BY_POS_DEPT";
                queryComp = "SP_EMP_POS_STEP_COMPS_GET_BY_POS_DEPT";
                queryCompSpread = "SP_EMP_POS_STEP_COMP_PC_GET_BY_POS_DEPT";
                querySplits = "SP_EMP_POS_SPLITS_GET_BY_POS_DEPT";
                break;
            case 11:
                query = "SP_EMP_POS_STEPS_GET_BY_SPLIT_DEPT";
                queryComp = "SP_EMP_POS_STEP_COMPS_GET_BY_SPLIT_DEPT";
                queryCompSpread = "SP_EMP_POS_STEP_COMP_PC_GET_BY_SPLIT_DEPT";
                querySplits = "SP_EMP_POS_SPLITS_GET_BY_SPLIT_DEPT";
                break;
            case 13:
                query = "SP_EMP_POS_STEPS_GET_BY_EMP_SPLIT_DEPT";
                queryComp = "SP_EMP_POS_STEP_COMPS_GET_BY_EMP_SPLIT_DEPT";
                queryCompSpread = "SP_EMP_POS_STEP_COMP_PC_GET_BY_EMP_SPLIT_DEPT";
                querySplits = "SP_EMP_POS_SPLITS_GET_BY_EMP_SPLIT_DEPT";
                break;
            default:
                break;
        }
        // Sorting mutates the caller's lists, which stay in natural order after this call returns.
        Collections.sort(employees);
        Collections.sort(positions);
        DBStatement stmt = connection.createStatement(0, query);
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        if (loadEmployeePositionParameter.getLoadType() != 0) {
            stmt.addParameter(loadEmployeePositionParameter.getSelection());
        }

        DBResults results = stmt.execute();
        while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Employee employee = new Employee(salaryPlanYear, salaryPlanVersion,
                    row.getField(2).getSData());
            int index = Collections.binarySearch((List)employees, employee);
            if (index < 0) {
                continue;
            }
            employee = employees.get(index);

            Position position = new Position(salaryPlanYear, salaryPlanVersion, row.getField(3).getSData());
            index = Collections.binarySearch((List)positions, position);
            if (index < 0) {
                continue;
            }
            position = positions.get(index);

            // Field 4 is the step id. The step is found by indexOf in the position's own step
            // list, so positions must have been loaded with their sub-records for any link to
            // attach.
            PositionStep positionStep = new PositionStep(position, row.getField(4).getSData());//stepid
            index = position.getPositionSteps().indexOf(positionStep);
            if (index < 0) {
                continue;
            }
            positionStep = position.getPositionSteps().get(index);

            // The link keeps the number in field 5 and the dates in fields 6 and 7. It is added to
            // both the step and the employee, so either side can reach it.
            EmployeePositionStep eps = new EmployeePositionStep(salaryPlanYear, salaryPlanVersion, employee, positionStep,
                    row.getField(5).getFData(), row.getField(6).getDData(), row.getField(7).getDData());
            positionStep.getEmployeePositionSteps().add(eps);
            employee.getEmployeePositionSteps().add(eps);
            // Any loaded link marks the employee as linked to a position. An employee with no link
            // rows keeps its existing flag.
            employee.setLinkedToPos(true);
        }

        stmt = connection.createStatement(0, queryComp);
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        if (loadEmployeePositionParameter.getLoadType() != 0) {
            stmt.addParameter(loadEmployeePositionParameter.getSelection());
        }

        results = stmt.execute();
        while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Employee employee = new Employee(salaryPlanYear, salaryPlanVersion,
                    row.getField(2).getSData());
            int index = Collections.binarySearch((List)employees, employee);
            if (index < 0) {
                continue;
            }
            employee = employees.get(index);

            // Here the position and step are probes built from ids only, not looked up. The loaded
            // link is found by indexOf in the employee's own list against this probe, and the row
            // is skipped when no equal link is there.
            Position position = new Position(salaryPlanYear, salaryPlanVersion, row.getField(3).getSData());
            PositionStep positionStep = new PositionStep(position, row.getField(4).getSData());

            EmployeePositionStep eps = new EmployeePositionStep(salaryPlanYear, salaryPlanVersion, employee, positionStep,
                    row.getField(5).getFData(), row.getField(6).getDData(), row.getField(7).getDData());
            index = employee.getEmployeePositionSteps().indexOf(eps);
            if (index < 0) {
                continue;
            }
            eps =  employee.getEmployeePositionSteps().get(index);

            CompensationType compType = new CompensationType(salaryPlanYear, salaryPlanVersion, row.getField(5).getSData());
            GroupCompType gct = new GroupCompType(compType, new Date());

            // The new compensation refers to the stored link's position step rather than the
            // probe, and is appended to the link's employee-level list.
            EmployeePositionStepComp epsc = new EmployeePositionStepComp(eps, eps.getPositionStep(), gct,
                    row.getField(6).getFData(), row.getField(7).getFData(), row.getField(8).getDData(),
                    row.getField(9).getBoolData());
            eps.getEmployeeLevelComp().addElement(epsc);
        }

        stmt = connection.createStatement(0, queryCompSpread);
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        if (loadEmployeePositionParameter.getLoadType() != 0) {
            stmt.addParameter(loadEmployeePositionParameter.getSelection());
        }

        results = stmt.execute();
        // A fresh ObjectSharer serves this pass. Pay cycles and periods are exchanged through it
        // the same way as in loadPositions.
        ObjectSharer os = new ObjectSharer();
        while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Employee employee = new Employee(salaryPlanYear, salaryPlanVersion,
                    row.getField(2).getSData());
            int index = Collections.binarySearch((List)employees, employee);
            if (index < 0)
                continue;
            employee = employees.get(index);

            Position position = new Position(salaryPlanYear, salaryPlanVersion, row.getField(3).getSData());
            PositionStep positionStep = new PositionStep(position, row.getField(4).getSData());

            EmployeePositionStep eps = new EmployeePositionStep(salaryPlanYear, salaryPlanVersion, employee, positionStep,
                    row.getField(5).getFData(), row.getField(6).getDData(), row.getField(7).getDData());
            index = employee.getEmployeePositionSteps().indexOf(eps);
            if (index < 0)
                continue;
            eps =  employee.getEmployeePositionSteps().get(index);

            CompensationType compType = new CompensationType(salaryPlanYear, salaryPlanVersion, row.getField(5).getSData());
            GroupCompType gct = new GroupCompType(compType, new Date());

            // The zero amounts are placeholders. The probe needs only the link, step and
            // compensation type to find the compensation loaded in the previous pass.
            EmployeePositionStepComp epsc = new EmployeePositionStepComp(eps, eps.getPositionStep(), gct, 0.0, 0.0);
            index = eps.getEmployeeLevelComp().indexOf(epsc);
            if (index < 0)
                continue;
            epsc =  eps.getEmployeeLevelComp().get(index);

            // Only the pay cycle id in field 6 and the period description in field 7 come from the
            // row. The period orders on its description, as in loadPositions.
            PayCycle payCycle = new PayCycle(salaryPlanYear, salaryPlanVersion, row.getField(6).getSData(), "", false);
            payCycle = (PayCycle) os.getSharedObject(payCycle);
            PayCyclePeriod payCyclePeriod = new PayCyclePeriod(row.getField(7).getSData(), new Date(), new Date(), "", 0);
            payCyclePeriod.setOrderOnDescription(true);
            payCyclePeriod = (PayCyclePeriod) os.getSharedObject(payCyclePeriod);
            // Any spread row marks its compensation as spread over periods. The save method checks
            // that flag before it writes spreads.
            epsc.setSpreadPeriods(true);
            PositionStepCompPeriodSpread spr = new PositionStepCompPeriodSpread(epsc, payCycle, payCyclePeriod, row.getField(8).getFData());
            epsc.getPeriodSpreads().addElement(spr);
        }

        // Splits need no step, so this pass looks up only the employee and the position.
        stmt = connection.createStatement(0, querySplits);
        stmt.addParameter(salaryPlanYear.getYear().getYear());
        stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
        if (loadEmployeePositionParameter.getLoadType() != 0) {
            stmt.addParameter(loadEmployeePositionParameter.getSelection());
        }

        results = stmt.execute();
        while (results != null && results.getNoResultSets() > 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Employee employee = new Employee(salaryPlanYear, salaryPlanVersion,
                    row.getField(2).getSData());
            int index = Collections.binarySearch((List)employees, employee);
            if (index < 0)
                continue;
            employee = employees.get(index);

            // Splits find the position by binarySearch in the position list, unlike the
            // compensation passes, so a split for a position that was not loaded is skipped.
            Position position = new Position(salaryPlanYear, salaryPlanVersion, row.getField(3).getSData());
            index = Collections.binarySearch((List)positions, position);
            if (index < 0)
                continue;
            position = positions.get(index);

            // Field 4 is the split's department code, paired with the parameter's department
            // element. Field 5 is the number stored with the split.
            SalaryPlanElementItem departmentItem = new SalaryPlanElementItem(new ElementItem(loadEmployeePositionParameter.getDepartment(), row.getField(4).getSData()));
            String sertype = row.getField(8).getSData();
            // A split type that is null, a single space, or one character or shorter becomes
            // "Ongoing". For example, "X" becomes "Ongoing", while a two-character "AB" is kept.
            if (sertype == null || sertype.equals(" ") || sertype.length() <= 1)
                sertype = "Ongoing";
            // The last argument is the employee's split count before this add, so splits receive
            // 0, 1, 2 in the order their rows arrive.
            EmployeePositionSplit employeePositionSplit = new EmployeePositionSplit(employee,
                                                                                    position,
                                                                                    departmentItem,
                                                                                    row.getField(5).getFData(),
                                                                                    sertype,
                                                                                    employee.getEmployeePositionSplits().size());
            employee.getEmployeePositionSplits().add(employeePositionSplit);
        }
    }

    /**
     * Saves edits from the employee and position view in three independent passes over the same
     * list. Employees flagged as changed are rewritten through updateEmployees with no deletions.
     * Employees whose step links changed have all links deleted and reinserted with compensations
     * and spreads. Employees whose splits changed have their splits deleted and reinserted. Each
     * pass checks its own flag, so one employee may go through any combination of them.
     */
    public static void updateEmployeePositionStepsForEmpPos(Application application, DBConnection connection, User user, SalaryPlanYear salaryPlanYear, SalaryPlanVersion salaryPlanVersion, Vector<Employee> employeesForEmpPos) throws Exception {
        Vector<Employee> changedEmployees = new Vector<Employee>();
        for (Employee employee : employeesForEmpPos) {
            if (!employee.isChanged()) {
                continue;
            }
            changedEmployees.add(employee);
        }

        // Passing an empty delete list means updateEmployees performs only its delete-and-insert
        // replacement for the changed employees.
        updateEmployees(application, connection, user, salaryPlanYear, salaryPlanVersion, changedEmployees, new Vector<Employee>());

        for (Employee employee : employeesForEmpPos) {
            if (!employee.isEmpPosStepsChanged()) {
                continue;
            }
            // All step links for the employee are removed first, so the inserts below write the
            // complete current set rather than a difference.
            DBStatement stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_STEP_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(employee.getEmployeeId());
            stmt.execute();

            // Links are inserted in list order, each followed at once by its compensations and
            // their spreads, so parent rows always precede their children.
            for (EmployeePositionStep eps : employee.getEmployeePositionSteps()) {
                stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_STEP_INSERT");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                stmt.addParameter(employee.getEmployeeId());
                stmt.addParameter(eps.getPositionStep().getPosition().getPositionId());
                stmt.addParameter(eps.getPositionStep().getStepId());
                stmt.addParameter(eps.getFTEFullYear());
                stmt.addParameter(eps.getStartDate());
                stmt.addParameter(eps.getEndDate());
                stmt.addParameter(user.getId());
                stmt.addParameter(new Date());
                stmt.addParameter("");
                stmt.execute();

                for (EmployeePositionStepComp epscomp : eps.getEmployeeLevelComp()) {
                    stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_STEP_COMP_INSERT");
                    stmt.addParameter(salaryPlanYear.getYear().getYear());
                    stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                    stmt.addParameter(employee.getEmployeeId());
                    stmt.addParameter(eps.getPositionStep().getPosition().getPositionId());
                    stmt.addParameter(eps.getPositionStep().getStepId());
                    stmt.addParameter(epscomp.getGroupCompType().getCompType().getCompTypeId());
                    stmt.addParameter(epscomp.getAnnualCompPerFTE());
                    stmt.addParameter(epscomp.getHrlyCompPerFTE());
                    stmt.addParameter(epscomp.getEffectiveDateOverride());
                    stmt.addParameter(epscomp.isOverrideEffectiveDate());
                    stmt.addParameter(user.getId());
                    stmt.addParameter(new Date());
                    stmt.execute();
                    // Spreads are written only when the compensation is flagged as spread over
                    // periods. The loader sets that flag whenever it reads a spread row, so loaded
                    // spreads survive a save.
                    if (epscomp.isSpreadPeriods()) {
                        for (PositionStepCompPeriodSpread pscps: epscomp.getPeriodSpreads()) {
                            stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_STEP_COMP_PC_INSERT");
                            stmt.addParameter(salaryPlanYear.getYear().getYear());
                            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                            stmt.addParameter(employee.getEmployeeId());
                            stmt.addParameter(eps.getPositionStep().getPosition().getPositionId());
                            stmt.addParameter(eps.getPositionStep().getStepId());
                            stmt.addParameter(epscomp.getGroupCompType().getCompType().getCompTypeId());
                            stmt.addParameter(pscps.getPayCycle().getPayCycleId());
                            stmt.addParameter(pscps.getPayCyclePeriod().getPeriodDescription());
                            stmt.addParameter(pscps.getPercentage());
                            stmt.addParameter(user.getId());
                            stmt.addParameter(new Date());
                            stmt.execute();
                        }
                    }
                }
            }
        }
        for (Employee employee : employeesForEmpPos) {
            if (!employee.isEmpPosSplitChanged()) {
                continue;
            }
            // Splits are replaced wholesale, like step links: one delete by employee id, then one
            // insert per split in list order.
            DBStatement stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_SPLIT_DELETE");
            stmt.addParameter(salaryPlanYear.getYear().getYear());
            stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
            stmt.addParameter(employee.getEmployeeId());
            stmt.execute();

            for (EmployeePositionSplit eps : employee.getEmployeePositionSplits()) {
                stmt = connection.createStatement(0, "SP_EMPLOYEE_POS_SPLIT_INSERT");
                stmt.addParameter(salaryPlanYear.getYear().getYear());
                stmt.addParameter(salaryPlanVersion.getVersion().getVersionId());
                stmt.addParameter(employee.getEmployeeId());
                stmt.addParameter(eps.getPosition().getPositionId());
                stmt.addParameter(eps.getDepartment().getElementItem().getItem());
                stmt.addParameter(eps.getSplitPercentage());
                stmt.addParameter(user.getId());
                stmt.addParameter(new Date());
                // The department code and percentage come from the split itself. The split type is
                // passed last, after user and time.
                stmt.addParameter(eps.getSplitType());
                stmt.execute();
            }
        }
    }
}
