/*
 * Serializable set of settings for how often a schedule runs. It holds a frequency type code and
 * its interval, lists of excluded weekdays and excluded days, and start and end dates with flags
 * that bypass them. It also holds a day offset from the month's last day. It contains no
 * scheduling logic; each field is read and written through plain accessors. The list getters
 * return the live Vectors, so changes made to them reach this object.
 */
package com.zalvorio.ClientServer.Data.JobScheduler;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class JobScheduleFrequency implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000L;

    /**
     * Codes for jobFrequencyType; the setter accepts any int without checking it against them.
     */
    public static final int JOB_FREQUENCY_ONETIME = 0;
    public static final int JOB_FREQUENCY_SECONDS = 1;
    public static final int JOB_FREQUENCY_DAILY = 2;
    public static final int JOB_FREQUENCY_WEEKLY = 3;
    public static final int JOB_FREQUENCY_MONTHLY = 4;
    public static final int JOB_FREQUENCY_LAST_DAY_OF_MONTH = 5;

    private int jobFrequencyType = JOB_FREQUENCY_ONETIME;
    /**
     * Default interval is 3600 seconds, which is one hour.
     */
    private long everyXSeconds = 3600;
    /**
     * Raw Vectors; this class does not fix their element type.
     */
    private Vector excludedDaysOfWeek = new Vector();
    private Vector excludedDays = new Vector();
    /**
     * startImmediately, cycleIndefinitely and submitImmediately all default to true.
     */
    private boolean startImmediately = true;
    /**
     * Both start and end dates default to the time the object is constructed.
     */
    private Date startDate = new Date();
    private boolean cycleIndefinitely = true;
    private Date endDate = new Date();
    private boolean submitImmediately = true;
    /**
     * Zero by default.
     */
    private int noDaysRelativeToLastDayOfMonth = 0;


    public String toXML() {
        // TODO - Write toXML in JobScheduleFrequency
        return "";
    }

    public boolean fromXML(String xml) {
        // TODO - Write fromXML in JobScheduleFrequency
        return false;
    }

    public int getJobFrequencyType() {
        return jobFrequencyType;
    }

    public void setJobFrequencyType(int jobFrequencyType) {
        this.jobFrequencyType = jobFrequencyType;
    }

    public long getEveryXSeconds() {
        return everyXSeconds;
    }

    public void setEveryXSeconds(long everyXSeconds) {
        this.everyXSeconds = everyXSeconds;
    }

    public Vector getExcludedDaysOfWeek() {
        return excludedDaysOfWeek;
    }

    public void setExcludedDaysOfWeek(Vector excludedDaysOfWeek) {
        this.excludedDaysOfWeek = excludedDaysOfWeek;
    }

    public Vector getExcludedDays() {
        return excludedDays;
    }

    public void setExcludedDays(Vector excludedDays) {
        this.excludedDays = excludedDays;
    }

    public boolean isStartImmediately() {
        return startImmediately;
    }

    public void setStartImmediately(boolean startImmediately) {
        this.startImmediately = startImmediately;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public boolean isCycleIndefinitely() {
        return cycleIndefinitely;
    }

    public void setCycleIndefinitely(boolean cycleIndefinitely) {
        this.cycleIndefinitely = cycleIndefinitely;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isSubmitImmediately() {
        return submitImmediately;
    }

    public void setSubmitImmediately(boolean submitImmediately) {
        this.submitImmediately = submitImmediately;
    }

    public int getNoDaysRelativeToLastDayOfMonth() {
        return noDaysRelativeToLastDayOfMonth;
    }

    public void setNoDaysRelativeToLastDayOfMonth(int noDaysRelativeToLastDayOfMonth) {
        this.noDaysRelativeToLastDayOfMonth = noDaysRelativeToLastDayOfMonth;
    }
}
