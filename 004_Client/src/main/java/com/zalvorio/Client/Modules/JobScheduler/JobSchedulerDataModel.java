package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.JobSchedulerTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SessionTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SystemAdminTransactions;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulesResponse;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Data model for the Job Scheduler module.
 */
public class JobSchedulerDataModel
{
  // Application references
  private Application application;
  private ClientToServerPipe pipe;
  
  // Server action references
  private JobSchedulerTransactions jst;
  private SystemAdminTransactions sat;
  private LocksTransactions ltn;
  private SessionTransactions sst;

  // Main data model objects
  private Vector<JobSchedule> jobSchedules = new Vector<JobSchedule>();
  private Vector<JobSchedule> jobSchedulesDeletes = new Vector<JobSchedule>();
  private Vector<JobScheduleItems> jobSchedulables = new Vector<JobScheduleItems>();
  private boolean isSchedulerStarted = false;
  private Vector<User> emailList = new Vector<User>();

  // Lock shared by the additional parameters loader thread and the save
  private final Object lock = new Object();

  // DataModelListeners
  private Vector<DataModelListener> listeners = new Vector<DataModelListener>();

  public JobSchedulerDataModel(Application application)
  {
    this.application = application;
    this.pipe = application.getMainPipe();
    this.jst = new JobSchedulerTransactions(application);
    this.sat = new SystemAdminTransactions(application);
    this.ltn = new LocksTransactions(application);
    this.sst = new SessionTransactions(application);
  }

  /** Add a <code>DataModelListener</code>. */
  public void addDataModelListener(DataModelListener list)
  {
    if (list == null) { return; }
    listeners.addElement(list);
  }

  /** Remove a <code>DataModelListener</code>. */
  public void removeDataModelListener(DataModelListener list)
  {
    if (list == null) { return; }
    listeners.removeElement(list);
  }

  /** Process data model listeners. */
  private void processDataModelListeners(Object source, String action)
  {
    for (DataModelListener list: listeners)
    {
      ActionEvent e = new ActionEvent(source, 0, action);
      list.dataModelChanged(e);
    }
  }

  /** Get the job schedules. */
  public Vector<JobSchedule> getJobSchedules()
  {
    return jobSchedules;
  }

  /** Get the job schedules to delete. */
  public Vector getJobSchedulesDeletes()
  {
    return jobSchedulesDeletes;
  }

  /** Get the job schedulables. */
  public Vector<JobScheduleItems> getJobSchedulables()
  {
    return jobSchedulables;
  }

  /** Load the model. */
  public void load()
  {
    load(true, false, true);
  }

  /** Load the model. */
  public void load(boolean messages, boolean headerOnly, boolean loadAddParams)
  {
    if (messages) { application.setMessageBarMessage("Loading Job Scheduler..."); }
    if (messages) { application.setCursorWait(); }
    // The header-only flag is passed through from the caller, and additional parameters are never
    // requested here. They are filled in later by AddParamsLoader.
    GetSchedulesResponse resp = jst.getSchedulesForUser(pipe, headerOnly, false);
    jobSchedules = resp.getSchedules();
    // Sorting uses JobSchedule's natural order, so the list order the tables show depends on how
    // JobSchedule implements compareTo.
    Collections.sort(jobSchedules);
    jobSchedulables = resp.getSchedulables();
    if (messages) { application.setMessageBarReset(); }
    if (messages) { application.setCursorDefault(); }

    // Start the Additional Params Loader swing worker if required
    if (loadAddParams && isAdditionalParams()) { new AddParamsLoader().execute(); }
  }

  /** Check if there are any additional parameters. */
  public boolean isAdditionalParams()
  {
    for (JobSchedule js: jobSchedules)
    {
      if (js.isAdditionalParams()) { return true; }
    }
    return false;
  }

  /** This worker gets the additional parameters for the steps and imports them into the DM. */
  private class AddParamsLoader extends SwingWorker
  {
    /** Execute the request in background. */
    protected Object doInBackground() throws Exception
    {
      // Holding the same lock as save() means a save waits until the loaded parameters are copied
      // in. A save started first delays the loader instead.
      synchronized (lock) // hold back saving until the thread is done
      {
        // Use a separate pipe for the background server call so it is not shared with the main transactions
        ClientToServerPipe bpipe = new ClientToServerPipe(application, pipe.getServiceConnectionString());

        // Get the schedules with the additional params loaded
        Vector<JobSchedule> schedules = jst.getSchedulesForUser(bpipe, false, true).getSchedules();

        // Cycle over the schedules and steps, and load the add params into the existing schedules
        for (JobSchedule js: schedules)
        {
          // The match relies on JobSchedule.equals. The server copy and the local copy are
          // different objects, and only the local one is updated.
          int i = jobSchedules.indexOf(js);
          if (i < 0) { continue; }  // should not happen, but just in case

          JobSchedule ejs = jobSchedules.get(i);

          for (JobScheduleStep step: js.getJobSteps())
          {
            // Steps are matched by sequence number, not by position. A step moved locally before
            // this runs picks up the parameters of whichever step now holds that number.
            JobScheduleStep estep = ejs.getJobStep(step.getSeqNo());
            if (estep == null) { continue; };   // should not happen, but just in case

            if (estep.allowAdditionalParams())  // just in case...
            {
              estep.setAdditionalParams(step.getAdditionalParams());
              estep.setAdditonalParamsLoaded(true);
              // The loaded parameters are re-pointed at the local step so that they no longer
              // refer to the server copy's step.
              estep.getAdditionalParams().setJobScheduleStep(estep);
            }
          }
        }

        return schedules;
      }
    }

    /** Indicate when the task is done (success or error). */
    protected void done()
    {
      // done() runs on the event thread whether doInBackground finished or threw, so listeners are
      // notified even after a failure.
      processDataModelListeners(this, "addparamsloaded");
    }
  };

  /** Load the email list. */
  public void loadEMailList()
  {
    setEmailList(sat.getEMailList(pipe));
  }

  /** Save the model. */
  public boolean save()
  {
    synchronized (lock)   // stop the background add params loading until the end of the save
    {
      // Do the update on the server
      boolean ret = jst.updateSchedules(pipe, jobSchedulesDeletes, jobSchedules);
      // The deletes and changed flags are cleared only after the server accepts the update. After
      // a failure they are kept, and a later save resends them.
      if (ret)
      {
        // Clear the deletes and the changed flags
        jobSchedulesDeletes.removeAllElements();
        for (JobSchedule js: jobSchedules) { js.setChanged(false); }

        // Load the latest run and schedule dates from the server into the existing schedules
        for (JobSchedule hs: jst.getSchedulesForUser(pipe, true, false).getSchedules())
        {
          int i = jobSchedules.indexOf(hs);   
          if (i < 0) { continue; }   // should not happen, but just in case

          JobSchedule js = jobSchedules.elementAt(i);   // this is the existing one
          js.setNextScheduledDate(hs.getNextScheduledDate());
          js.setLastFinishDate(hs.getLastFinishDate());
          js.setLastRunSuccessful(hs.wasLastRunSuccessful());
          js.setLastStartDate(hs.getLastStartDate());
        }

        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /** Check if the scheduler is started. */
  public boolean checkSchedulerStarted()
  {
    isSchedulerStarted = jst.isSchedulerStarted(pipe);
    return isSchedulerStarted;
  }
 
  /** Check if the scheduler is started. */
  public boolean isSchedulerStarted()
  {
    return isSchedulerStarted;
  }

  /** Stop the scheduler. */
  public void stopScheduler()
  {
    jst.stopScheduler(pipe);
  }

  /** Start the scheduler. */
  public void startScheduler()
  {
    jst.startScheduler(pipe);
  }

  /** Get the email list. */
  public Vector<User> getEmailList()
  {
    return emailList;
  }

  /** Set the email list. */
  public void setEmailList(Vector<User> emailList)
  {
    this.emailList = emailList;
  }

  /** Unlock all objects locked by this session. */
  public void unLock()
  {
    Vector<JobSchedule> unlocks = new Vector<JobSchedule>();
    for (JobSchedule js: getJobSchedules())
    {
      if (!CommonUtilitiesClient.isObjectLockedByThisSession(application, js)) { continue; }
      // The lock release request carries only the id and user name. The empty string and null fill
      // the remaining constructor arguments.
      unlocks.add(new JobSchedule(js.getScheduleId(), js.getUserName(), "", null));
    }
    
    ltn.releaseLocks(pipe, unlocks, true);
    sst.releaseCache(pipe, new Object[] {"reports"});   
  }

  /** Get the additional parameters for a step. */
  public JobScheduleStepParams getAdditionalParams(JobScheduleStep step)
  {
    // Send a clone of the step; fall back to the step itself if cloning fails
    JobScheduleStep clonedStep = step;
    try
    {
      // A clone is sent so that the server call cannot change the step being edited. If cloning
      // fails, the original step is sent instead.
      clonedStep = step.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      ex.printStackTrace();
    }
    return jst.getStepAdditionalParameters(pipe, clonedStep);
  }

  /** Execute schedule directly. */
  public void execute(JobSchedule jobSchedule)
  {
    if (jobSchedule == null) { return; }

    // Use a separate pipe instead of the main pipe
    jst.executeScheduleDirectly(new ClientToServerPipe(application, pipe.getServiceConnectionString()), jobSchedule, true);
  }
}
