/*
 * Runs the salary plan export through ExportServer and, if it succeeds, finds and runs the
 * matching allocations. getDepartmentsToExport keeps only departments where the user's access
 * level is at least 4 and stores them in pdepartments. processSPAllocations later reads that list
 * to decide whether an allocation's Program/Project range applies. Allocations are picked by ID
 * prefix and year token, moved to the current year and the export's version, and run one at a time
 * through the core data source, each with its own process record. Export detail rows take the pay
 * category as their account, and FTE and hours on splits outside the preferred pay category are
 * zeroed.
 */
package com.zalvorio.AddIns.GrandPrarie.SPExport;

import com.zalvorio.AddIns.GrandPrarie.SPAddInUtilities;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.TargetEPSPayCategory;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.DepartmentUserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Implement Grand Prarie specific requirements
 * - Call CoreDataSource to process the allocations
 * - Only process allocations with the current year, regardless of allocations year
 * - Process Allocations after the export is complete
*/
public class GPExportServer extends ExportServer
{
    /**
     * getDepartmentsToExport clears and refills this list, and processSPAllocations reads it. If
     * the list is empty when allocations run, no allocation is in range and none runs.
     */
    private List<SalaryPlanElementItem> pdepartments  = new ArrayList<SalaryPlanElementItem>();
    
    public GPExportServer()
    {
    }

    @Override
    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters params) throws Exception
    {
        // Any other parameter type returns a failed status without exporting anything.
        if (!(params instanceof ExportParameters)) {
            return new SPOperationStatus(false);
        }
        final ExportParameters opParameter = (ExportParameters)params;
        SPOperationStatus status;
        // Holding the application's monitor for the whole export and allocation pass keeps two
        // runs on the same application from interleaving.
        synchronized (application) {
            
            application.log("Grand Prarie custom SP Export " + (opParameter.isSummary() ? "(Summarized)" : "(Detailed)"));
            status = super.runOperation(application, connection, session, locale, params);
            // Allocations run only after a successful export. If processSPAllocations throws, the
            // exception propagates and the record keeps the "Running Allocations..." message.
            if (status.isSuccess()) {
                opParameter.getMonitorable().getProcessRecord().setMessage("Running Allocations...");
                processSPAllocations(application, connection, session, locale, params);
                opParameter.getMonitorable().getProcessRecord().setMessage("Successful");
            }
        }
        return status;
    }

    @Override
    protected List<SalaryPlanElementItem> getDepartmentsToExport(ModelDataSet modelDataSet, User user)
    {
        pdepartments.clear();
        List<SalaryPlanElementItem> departments = super.getDepartmentsToExport(modelDataSet, user);
        for (SalaryPlanElementItem department : departments) {
            int accessLevel = getDepartmentAccessLevel(modelDataSet, department, user);
            if (accessLevel < 4) {
                continue; // skip departments below the required access level
            }
            pdepartments.add(department);
        }
        return pdepartments;
    }

    /**
     * Returns 0 for a null department and 7 for a user whose major role is 0. Otherwise it returns
     * the higher of the employee-position access and the distribution access that the department
     * grants for the selected year and version, and a missing access record counts as 0. For
     * example, employee-position access 3 and distribution access 5 give 5, which passes the check
     * against 4.
     */
    private int getDepartmentAccessLevel(ModelDataSet modelDataSet, SalaryPlanElementItem department, User currentUser)
    {
        if (department == null)
            return 0;
        if (currentUser.getMajorRole() == 0) {
            return 7;
        }
        SalaryPlanUser user = new SalaryPlanUser(currentUser);
        DepartmentUserAccess userAccess = department.getUserAccessForUser(user, true,
            modelDataSet.getSelectedYear(),
            modelDataSet.getSelectedVersion());
        int epaccessLevel = userAccess == null ? 0 : userAccess.getEmpPosAccess();
        int spaccessLevel = userAccess == null ? 0 : userAccess.getDistributionAccess();
        int accessLevel = Math.max(epaccessLevel, spaccessLevel);
        return accessLevel;
    }

    protected int getEmployeesLoadParameter()
    {
        return 11;
    }

    protected int getPositionsLoadParameter()
    {
        return 13;
    }

    protected int getEmployeePositionStepsLoadParameter()
    {
        return 13;
    }

    /**
     * Only return the splits that belong to the given department
     * @param dept
     * @param splits
     * @return            the splits that belong to the department
     */
    protected List<EmployeePosStepPayPeriodSplit> cleanSplits(SalaryPlanElementItem dept, List<EmployeePosStepPayPeriodSplit> splits)
    {
        List<EmployeePosStepPayPeriodSplit> out = new ArrayList<EmployeePosStepPayPeriodSplit>();
        for (EmployeePosStepPayPeriodSplit split : splits) {
            if (!split.getSplit().getDepartment().equals(dept)) {
                continue;
            }
            out.add(split);
        }
        return out;
    }

    private void processSPAllocations(Application application,
                                   DBConnection connection, Session session,
                                   Locale locale,
                                   SPOperationParameters params)
        throws Exception
    {
        // The year always comes from SPAddInUtilities and the version from the export parameters,
        // whatever year and version the stored allocation names.
        Year currentYear = SPAddInUtilities.getCurrentYear(application, connection).getYear();
        Version currentVersion = ((ExportParameters)params).getVersion().getVersion();
        
        Translator translator = new Translator(application, locale);
        final List<Allocation> allocations = getSPAllocations(application, connection, session, locale, params);

        for (Allocation baseAllocation : allocations) {

            // Reloads the full allocation for the session user, because getSPAllocations builds
            // allocations from their IDs alone. The role and user security lists are then replaced
            // with empty ones.
            Allocation allocation = application.getCoreDataSource().getAllocation(application, connection, session.getUser(), baseAllocation);
            allocation.setRoleSecurity(new Vector<>());
            allocation.setUserSecurity(new Vector<>());

            // only the first Program/Project range decides whether the allocation applies
            boolean inrange = false;
            for (ClassElementRange cer : allocation.getRanges()) {
                if (!cer.getElement().getElementId().equals("Program/Project")) {
                    continue;
                }
                for (SalaryPlanElementItem spei : pdepartments) {
                    ElementItem item = spei.getElementItem();
                    if (cer.isAll() || RangeUtilities.isElementItemInRange(item, cer.getRange())) {
                        inrange = true;
                        break;
                    }
                }
                break;
            }
            if (!inrange) {
                continue;
            }
            VersionClassYear vcy = allocation.getSourceVersionClassYear();
            vcy.setVersion(currentVersion);
            vcy.setYear(currentYear);
            allocation.setSourceVersionClassYear(vcy);

            // The target starts as a copy of the updated source. In a summary export, source and
            // target share the export version. In a detailed export, the target keeps the
            // allocation's own target version but uses the current year and the source class
            // outline.
            VersionClassYear targetvcy = new VersionClassYear(vcy.getVersion(), vcy.getClassOutline(), vcy.getYear());
            if (!((ExportParameters)params).isSummary())
            {   // Detailed Data, running against target
                targetvcy.setVersion(allocation.getTargetVersionClassYear().getVersion());
            }
            allocation.setTargetVersionClassYear(targetvcy);

            // A separate Allocation carrying only the ID is what gets registered as running and
            // tracked, and its process record starts at 5 percent before execution.
            Allocation monitoredAllocation = new Allocation(allocation.getAllocationId());
            final ProcessRecord processRecord =
                ProcessMonitorUtilities.createProcessRecord(
                    application, session, monitoredAllocation, translator, "Allocation started...");
            application.getSessionManager().addRunningMonitorable(session, monitoredAllocation);
            processRecord.setPercentComplete(5);
            application.getProcessMonitor().updateProcessRecord(processRecord, true);
            application.getCoreDataSource().executeAllocation(application, connection, session, locale, allocation, processRecord, true);

            System.gc();
        }
    }

    /**
     * Reads every allocation ID, keeping those that start with "SP" for a summary export or "DSP"
     * for a detailed one, then filters them by year offset. When the export year is at or before
     * the current year (offset 0 or less), IDs containing "<Year+" are dropped. With offset 2,
     * only IDs containing "<Year+2>" are kept, and "<Year+20>" does not match because of the
     * closing bracket.
     */
    private List<Allocation> getSPAllocations(Application app, DBConnection conn, Session sess, Locale loc, SPOperationParameters prs) throws Exception
    {
        List<Allocation> allocations = new ArrayList<Allocation>();
        Year currentYear = SPAddInUtilities.getCurrentYear(app, conn).getYear();
        final int offset = prs.getYear().getYear().getYearInt() - currentYear.getYearInt();
        String token = " ";
        if (offset > 0) {
            token = "<Year+" + offset + ">";
        }
        final String suffix = ((ExportParameters)prs).isSummary() ? "SP" : "DSP";
        
        DBStatement stmt = conn.createStatement(0, "ALLOCATION_GETALL");
        DBResults results = stmt.execute();
        // Rows are read from the first result set until it has no more rows, and a null result
        // gives an empty list.
        while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            final Allocation allocation = new Allocation(row.getField(0).getSData());
            if (!allocation.getAllocationId().startsWith(suffix)) {
                continue;
            }
            if (offset <= 0 && allocation.getAllocationId().contains("<Year+") || offset > 0 && !allocation.getAllocationId().contains(token)) {
                continue;
            }
            allocations.add(allocation);
        }
        
        return allocations;
    }
    
    /**
     * Takes the base detail row and replaces its account with the split's pay category identifier.
     */
    @Override
    protected SummaryForExport getDetailForExport(EmployeePosStepPayPeriodSplit split)
    {
        SummaryForExport detail = super.getDetailForExport(split);
        String payCategory = split.getPayCategory().getIdentifier();
        detail.setAccount(payCategory);
        return detail;
    }

    /**
     * Splits whose pay category is not the preferred one lose their FTE. They also lose their
     * hours, unless the position is Hourly and the pay category is an EmployeePositionStepComp.
     */
    protected void removeDuplicateFTEAndHrs(List<TargetEPSPayCategory> epsCategories, EmployeePosStepPayPeriodSplit split)
    {
        if (!isPreferredPayCategory(epsCategories, split)) {
            split.getSplit().setFTEAllocated(0.0D);
            if (!split.getEmployeePosStep().getPositionStep().getPosition().getHrlyOrSalary().equals("Hourly") || 
                !(split.getPayCategory() instanceof com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp))
            {
                split.getSplit().setHrsAllocated(0.0D);
            }
        } else {
            // Preferred splits keep their hours. The exception is zero hours on a position with
            // non-zero full-year FTE and a category that is not a step comp: there, hours become
            // FTE allocated times the standard hours override, e.g. 0.5 × 2080 = 1040.
            double hrs = split.getSplit().getHrsAllocated();
            if (hrs == 0.0D && split.getEmployeePosStep().getFTEFullYear() != 0.0D && !(split.getPayCategory() instanceof EmployeePositionStepComp)) {
                hrs = split.getSplit().getFTEAllocated() * split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride();
            }
            split.getSplit().setHrsAllocated(hrs);
        }
    }
}
