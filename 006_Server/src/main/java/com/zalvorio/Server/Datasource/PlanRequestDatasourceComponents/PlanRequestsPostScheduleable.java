/*
 * Offers plan request posting as a job scheduler step and runs it. retrieveAdditionalParameters
 * works out a default version, class and year from the request mapping and the rollover source,
 * and wraps them in a JobSchedulerOverridesCommon. getAvailableItems offers the single posting
 * item only to a user who passes three checks: a capital plan user record exists, its plan user
 * type is 0, and the user has app area 10. execute repeats those checks at run time. It then calls
 * retrieveAdditionalParameters again, with the lists left out, and passes that version and year to
 * the datasource's posting scheduler. No state is kept between calls, so every call queries the
 * datasources again.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Rollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.JobScheduler.JobScheduleProgress;
import com.zalvorio.Server.JobScheduler.Scheduleable;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

public class PlanRequestsPostScheduleable implements Scheduleable
{
    /*
     * Access methods
     */
    @Override public boolean isAdditionalParams()
    {
        return true;
    }
    
    @Override public void storeAdditionalParameters(Application application,DBConnection connection, JobScheduleStep jsStep, JobScheduleStepParams params) throws Exception
    {
        
    }
    @Override
    public JobScheduleStepParams retrieveAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep,Session session, boolean nolists) throws Exception
    {
        // isAdditionalParams returns true in this class, so this guard never returns null here.
        if (!isAdditionalParams())
            return null;
        
        PlanRequestDatasource prds = application.getPlanRequestDataSource();
        CoreDatasource ds = application.getCoreDataSource();
        User user = session.getUser();
        
        // Get overall default data for commands
        boolean[] includes =
            { false, false, true };
        // The same lists serve two purposes: they resolve the default version, class and year,
        // and, when lists are wanted, they are handed to the overrides as choices.
        Vector<ClassOutline> classes = ds.getClassList(application,connection,user,99,includes);
        Vector<Version> versions = ds.getVersionList(application,connection,user,true,99);
        Vector<Year> years = ds.getAllYears(application,connection,user,true,false);
        // The mapping is resolved against the full class, version and year lists, with every
        // optional list passed empty.
        RequestMapping mapping = prds.getMapping(application,connection,classes,versions,years,new ArrayList<>(),new ArrayList<>(),new ArrayList<>(),new ArrayList<>());
        Rollover rollover = prds.getRollover(application,connection,mapping,classes,new ArrayList<>());
        // The rollover's source version-class-year is the starting default; its class, version and
        // year are then adjusted below.
        VersionClassYear vcy = rollover.getSourceVcy();
        vcy.setClassOutline(mapping.getTargetClass(classes));
        // The version is replaced only when the mapping lists request versions and the current one
        // is not among them. For example, with request versions (A, …) and (B, …) and a current
        // version C, the version becomes A. With no request versions, it stays C.
        if (mapping.getRequestVersions().size() > 0 && !containsVersion(mapping.getRequestVersions(),vcy.getVersion()))
            vcy.setVersion((Version) ((Pair) mapping.getRequestVersions().get(0)).getFirstEntry());
        // An empty year list keeps the rollover's year; otherwise a year outside the list is
        // replaced by Year.getCurrentYear(years).
        if (years.size() > 0 && !years.contains(vcy.getYear()))
            vcy.setYear(Year.getCurrentYear(years));
        JobSchedulerOverridesCommon overrides = new JobSchedulerOverridesCommon(jsStep,vcy);
        // execute passes nolists as true because it reads only the version and year, which skips
        // attaching the three lists.
        if (!nolists)
        {
            overrides.setClasses(classes);
            overrides.setVersions(versions);
            overrides.setYears(years);
            overrides.setAllowRunTimeClass(false);
        }
        
        return overrides;
    }
    
    @Override public void removeAdditionalParameters(Application application,DBConnection connection, JobScheduleStep jsStep) throws Exception
    {
        
    }
    @Override
    public JobScheduleItems getAvailableItems(Application application,DBConnection connection,
                                              String typeName,User user, boolean additionalParams) throws Exception
    {
        JobScheduleItems items = new JobScheduleItems("Plan Requests",true);
        // A user with no capital plan user record gets the empty item set, as does one whose plan
        // user type is not 0 or who lacks app area 10, so the posting step is not offered to them.
        CapitalPlanUser auser = application.getPlanRequestDataSource().getUsers(application,connection,user).getCapitalPlanUser(user);
        if (auser == null)
            return items;
        if (auser.getPlanUserType() != 0)
            return items;
        if (!user.hasAppArea(10))
            return items;
        String[] item =
            { "Plan Requests Posting" };
        items.addItem(item);
        
        return items;
    }

    /*
     * Execution
     */
    @Override
    public boolean execute(JobScheduleProgress progress) throws Exception
    {

        Application application = progress.getApplication();
        DBConnection connection = progress.getConnection();
        User user = progress.getUser();
        Session session = progress.getSession();
        ProcessRecord processRecord = progress.getStepProcessRecord();
        
        Locale locale = application.getParameters().getLocale();
        Translator translator = new Translator(application,locale);
        
        // Verify user is appropriate role
        
        boolean canPost = true;
        // The same three checks as getAvailableItems are applied again, so a step scheduled
        // earlier fails if the running user no longer meets them.
        CapitalPlanUser auser = application.getPlanRequestDataSource().getUsers(application,connection,user).getCapitalPlanUser(user);
        if (auser == null)
            canPost = false;
        else if (auser.getPlanUserType() != 0)
            canPost = false;
        else if (!user.hasAppArea(10))
            canPost = false;
        if (!canPost)
        {
            // The localized reason is recorded on the step's process record before the step
            // reports failure.
            processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary post requests"));
            return false;
        }

        // Get run time parameters
        
        JobSchedulerOverridesCommon overrides = (JobSchedulerOverridesCommon) retrieveAdditionalParameters(application,connection,progress.getCurrentStep(),session,true);
            
        // Execute the command
        
        boolean success = application.getPlanRequestDataSource().executePostRequestsScheduler(application,connection,session,locale,processRecord,overrides.getVersionClassYear().getVersion(),overrides.getVersionClassYear().getYear());
            
        // The step's result is exactly the posting scheduler's result.
        return success;
    }

    /**
     * Entries that are not Pairs are skipped, and each Pair's first entry is compared with
     * Objects.equals, so a null version matches only a null first entry.
     */
    private static boolean containsVersion(Iterable<?> requestVersions, Version version)
    {
        for (Object entry : requestVersions)
            if (entry instanceof Pair && Objects.equals(((Pair) entry).getFirstEntry(),version))
                return true;
        return false;
    }
}
