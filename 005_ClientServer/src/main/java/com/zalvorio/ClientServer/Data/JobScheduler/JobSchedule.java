/*
 * Models a scheduled job: its owner user name and schedule id, a list of steps, notifications, a
 * frequency, run dates and a status code. It also keeps its own lock state and a lazily created
 * process record, so lock and monitoring code can handle it through the Lockable and Monitorable
 * interfaces. Two schedules are equal when id and user name match ignoring case, while sorting
 * goes by user name and then by id. Cloning comes in two forms: a header copy with empty lists,
 * and a copy whose steps are cloned and pointed at the new schedule.
 */
package com.zalvorio.ClientServer.Data.JobScheduler;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class JobSchedule implements Serializable, Lockable, XMLConvert, Monitorable, Comparable, Cloneable {
    private static final long serialVersionUID = 50000L;

    /**
     * Values held in currentStatus. The class only stores and returns them, and setCurrentStatus
     * accepts any int.
     */
    public static final int JOB_STATUS_NOTSUBMITTED = 0;
    public static final int JOB_STATUS_WAITING = 1;
    public static final int JOB_STATUS_EXECUTING = 2;
    public static final int JOB_STATUS_SUSPENDED = 3;
    public static final int JOB_STATUS_COMPLETED = 4;

    /**
     * Steps are found by sequence number through getJobStep, and getNextStepNo returns one past
     * the highest seqNo in this list.
     */
    private Vector<JobScheduleStep> jobSteps = new Vector<JobScheduleStep>();
    private String scheduleId;
    private String userName;
    private String comment;
    private Vector<JobScheduleNotification> notifications = new Vector<JobScheduleNotification>();
    private Date lastStartDate;
    private Date lastFinishDate;
    private Date nextScheduled;
    private boolean wasLastRunSuccessful = false;
    private JobScheduleFrequency jsFreq;
    /**
     * New schedules start as not submitted.
     */
    private int currentStatus = JOB_STATUS_NOTSUBMITTED;
    private boolean isSuspended = false;

    // The following items are (locally) used to implement the Lockable interface
    private boolean isLocked = false;
    /**
     * Holds the session only while isLocked is true; releaseLock clears both together.
     */
    private Session lockedBySession;
    /**
     * No method in this class changes it, so needLock always returns true.
     */
    private boolean needLock = true;

    // The following item is used to implement the Monitorable interface
    private ProcessRecord processRecord;

    // The following are local state items
    private boolean changed = false;
    /**
     * Kept apart from currentStatus: setExecuting does not change the status code, and
     * setCurrentStatus does not change this flag.
     */
    private boolean executing = false;


    /**
     * The user name is stored upper-cased, so a null userName throws here; setUserName later
     * stores its argument unchanged.
     */
    public JobSchedule(String scheduleId, String userName, String comment, JobScheduleFrequency jsFreq) {

        this.setScheduleId(scheduleId);
        this.setUserName(userName.toUpperCase());
        this.comment = comment;
        this.jsFreq = jsFreq;
    }


    public JobSchedule cloneHeader() throws CloneNotSupportedException {

        // super.clone copies every field shallowly, so dates, frequency, lock session and process
        // record are shared with the original.
        JobSchedule ns = (JobSchedule) super.clone();

        // New empty lists, so the header copy shares no steps or notifications with the original.
        ns.setJobSteps(new Vector<JobScheduleStep>());
        ns.setNotifications(new Vector<JobScheduleNotification>());

        return ns;
    }

    public JobSchedule clone() throws CloneNotSupportedException {

        // Only the step list is rebuilt, so the notifications Vector stays shared with the
        // original.
        JobSchedule js = (JobSchedule) super.clone();

        js.setJobSteps(new Vector<JobScheduleStep>());

        for (JobScheduleStep step : this.getJobSteps()) {
            JobScheduleStep cs = step.clone();
            // Each cloned step is pointed at the new schedule, so it no longer refers back to the
            // original.
            cs.setJobSchedule(js);
            js.getJobSteps().add(cs);
        }

        return js;
    }

    public boolean equals(Object o) {

        if (!(o instanceof JobSchedule))
            return false;

        JobSchedule in = (JobSchedule) o;

        // Case is ignored on both fields, so id "job1" with user "admin" equals id "JOB1" with
        // user "ADMIN".
        if (in.getScheduleId().equalsIgnoreCase(this.getScheduleId()) && in.getUserName().equalsIgnoreCase(this.getUserName()))
            return true;
        else
            return false;
    }

    //region Lockable methods

    public boolean isLockedBy(Session session) {

        // A lock counts only when the flag is set and a session is recorded. In that case the
        // session argument must not be null, because equals is called on it.
        if (lockedBySession != null && isLocked == true) {
            if (session.equals(lockedBySession))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    public boolean needLock() {
        return this.needLock;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public Session whoHasLock() {
        return lockedBySession;
    }

    /**
     * Any current holder is replaced without a check.
     */
    public void setLock(Session session) {
        this.isLocked = true;
        this.lockedBySession = session;
    }

    public void releaseLock() {
        this.isLocked = false;
        this.lockedBySession = null;
    }

    public void stripDataNotNeededForLock() {

        // Nothing to strip here.
    }


    public String getObjectType() {
        return "Schedule";
    }

    public String getObjectId() {
        return this.getScheduleId();
    }

    public String getObjectContext() {
        return "";
    }

    public String getObjectItem() {
        return "";
    }

    /**
     * For id NIGHTLY and user ADMIN this gives "NIGHTLY (ADMIN)".
     */
    public String toString() {
        return getScheduleId() + " (" + getUserName() + ")";
    }

    //endregion


    public String toXML() {
        // TODO - Write toXML in JobSchedule
        return "";
    }

    public boolean fromXML(String xml) {
        // TODO - Write fromXML in JobSchedule
        return false;
    }


    public void setProcessRecord(ProcessRecord pr) {
        this.processRecord = pr;
    }

    public ProcessRecord getProcessRecord() {
        // Created on first request and then reused, so repeated calls return the same record until
        // setProcessRecord replaces it.
        if (processRecord == null)
            processRecord = new ProcessRecord(0, null, this);
        return processRecord;
    }


    public Vector<JobScheduleStep> getJobSteps() {
        return jobSteps;
    }

    public void setJobSteps(Vector<JobScheduleStep> jobSteps) {
        this.jobSteps = jobSteps;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Vector<JobScheduleNotification> getNotifications() {
        return notifications;
    }

    public void setNotifications(Vector<JobScheduleNotification> notifications) {
        this.notifications = notifications;
    }

    public Date getLastStartDate() {
        return lastStartDate;
    }

    public void setLastStartDate(Date lastStartDate) {
        this.lastStartDate = lastStartDate;
    }

    public Date getLastFinishDate() {
        return lastFinishDate;
    }

    public void setLastFinishDate(Date lastFinishDate) {
        this.lastFinishDate = lastFinishDate;
    }

    public Date getNextScheduledDate() {
        return nextScheduled;
    }

    public void setNextScheduledDate(Date nextScheduled) {
        this.nextScheduled = nextScheduled;
    }

    public boolean wasLastRunSuccessful() {
        return wasLastRunSuccessful;
    }

    public void setLastRunSuccessful(boolean wasLastRunSuccessful) {
        this.wasLastRunSuccessful = wasLastRunSuccessful;
    }

    public JobScheduleFrequency getJobScheduleFrequency() {
        return jsFreq;
    }

    public void setJobScheduleFrequency(JobScheduleFrequency jsFreq) {
        this.jsFreq = jsFreq;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public boolean isSuspended() {
        return isSuspended;
    }

    public void setSuspended(boolean isSuspended) {
        this.isSuspended = isSuspended;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Stores the name as given, with no upper-casing as in the constructor.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int compareTo(Object o) {

        // An argument that is not a schedule compares as equal (0) rather than throwing.
        if (!(o instanceof JobSchedule))
            return 0;

        JobSchedule in = (JobSchedule) o;

        // Case-sensitive, unlike equals. Users "ADMIN" and "BOB" are ordered by user name alone;
        // for the same user, ids "A" and "B" give a negative result.
        if (!getUserName().equals(in.getUserName()))
            return getUserName().compareTo(in.getUserName());
        else
            return getScheduleId().compareTo(in.getScheduleId());
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }

    public JobScheduleStep getJobStep(int seqNo) {

        // A probe step holding only this owner and the seqNo lets Vector.indexOf find the stored
        // step, so the match depends on JobScheduleStep.equals. The method returns null when no
        // step matches.
        JobScheduleStep step = new JobScheduleStep(this, seqNo);
        int i = this.getJobSteps().indexOf(step);
        if (i < 0)
            return null;
        else
            return this.getJobSteps().elementAt(i);
    }


    public boolean isAdditionalParams() {

        // Returns true as soon as one step allows additional parameters; an empty step list gives
        // false.
        for (JobScheduleStep step : this.getJobSteps()) {
            if (step.allowAdditionalParams()) {
                return true;
            }
        }

        return false;
    }

    public int getNextStepNo() {

        // Starting from 0 means an empty list yields 1. For seqNos 1, 3 and 2 the result is 4, and
        // gaps are not filled.
        int s = 0;

        for (JobScheduleStep step : this.getJobSteps()) {
            if (step.getSeqNo() > s)
                s = step.getSeqNo();
        }

        return s + 1;
    }

}
