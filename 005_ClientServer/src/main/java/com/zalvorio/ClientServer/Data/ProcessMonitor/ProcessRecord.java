package com.zalvorio.ClientServer.Data.ProcessMonitor;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;

/** If threaded processes need to be monitored, and their status reported back to the client, then the ProcessRecord class could
 * be used.
 *
 */
public class ProcessRecord implements Serializable, XMLConvert
{
  private static final long serialVersionUID = 50000L;

  /**
   * Status codes are ordered: every value from STATUS_COMPLETED_SUCCESS upward counts as finished
   * in the update methods, including cancel requested.
   */
  public static final int STATUS_UNDETERMINED = 0;
  public static final int STATUS_STARTED = 1;
  public static final int STATUS_COMPLETED_SUCCESS = 2;
  public static final int STATUS_COMPLETED_FAILED = 3;
  public static final int STATUS_COMPLETED_WARNING = 4;
  public static final int STATUS_CANCEL_REQUESTED = 5;
  public static final int STATUS_CANCELED = 6;


  private int uniqueId = 0;
  private Session session;
  private Monitorable monitoredObject;
  /**
   * Start and last step end default to construction time; end date stays null until a finished
   * status is set.
   */
  private Date startDate = new Date();
  private Date lastStepEndDate = new Date();
  private Date endDate = null;
  private Date lastUpdate = null;
  private String message = "Running...";
  private int status = STATUS_STARTED;
  private ProcessReport report = new ProcessReport();
  private boolean canCancel = false;
  // marks whether the process produces a report to be viewed
  private boolean isReport = false;
  private int percentComplete = 0;

  /**
   * Setters run in order id, monitored object, session; none of them rejects null.
   */
  public ProcessRecord(int uniqueId, Session session, Monitorable monitoredObject)
  {
    setUniqueId(uniqueId);
    setMonitoredObject(monitoredObject);
    setSession(session);
  }

  /**
   * Space-separated summary that skips any null part, so a record with no session or monitored
   * object still prints.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append(getUniqueId()).append(" ");
    if(getSession() != null && getSession().getUser() != null)
    {
      sb.append(getSession().getUser().toString()).append(" ");
    }
    if(getMonitoredObject() != null && getMonitoredObject().getObjectType() != null)
    {
      sb.append(getMonitoredObject().getObjectType()).append(" ");
    }
    if(getMonitoredObject() != null && getMonitoredObject().getObjectId() != null)
    {
      sb.append(getMonitoredObject().getObjectId()).append(" ");
    }
    if(getMessage() != null)
    {
      sb.append(getMessage()).append(" ");
    }
    if(getStartDate() != null)
    {
      sb.append(getStartDate().toString()).append(" ");
    }
    if(getEndDate() != null)
    {
      sb.append(getEndDate().toString()).append(" ");
    }

    return sb.toString();
  }

  /**
   * Status update under the record's lock so readers see status, timestamps and message change
   * together.
   */
  public void updateMessage(int status)
  {
    synchronized(this)
    {
      setStatus(status);
      setLastUpdate(new java.util.Date());
      // Status 2 or above stamps the end date, so a cancel request (5) also records an end time
      // even though the process may still be running.
      if(status >= ProcessRecord.STATUS_COMPLETED_SUCCESS)
      {
        setEndDate(new java.util.Date());
      }
      // Only finished and cancel states rewrite the message and disable cancelling; STATUS_STARTED
      // and STATUS_UNDETERMINED keep the current message.
      switch(status)
      {
        case ProcessRecord.STATUS_COMPLETED_SUCCESS:
        setMessage("Successful");
        setCanCancel(false);
        break;
        case ProcessRecord.STATUS_COMPLETED_FAILED:
        setMessage("Failed");
        setCanCancel(false);
        break;
        case ProcessRecord.STATUS_COMPLETED_WARNING:
        setMessage("Completed (Warnings)");
        setCanCancel(false);
        break;
        case ProcessRecord.STATUS_CANCEL_REQUESTED:
        setMessage("Cancel requested");
        setCanCancel(false);
        break;
        case ProcessRecord.STATUS_CANCELED:
        setMessage("Canceled");
        setCanCancel(false);
        break;
      }
    }
  }

  /**
   * Unlike the status-only form, this sets the caller's message as is and leaves canCancel
   * untouched.
   */
  public void updateMessage(String message, int status)
  {
    synchronized(this)
    {
      setMessage(message);
      setStatus(status);
      setLastUpdate(new java.util.Date());
      if(status >= ProcessRecord.STATUS_COMPLETED_SUCCESS)
      {
        setEndDate(new java.util.Date());
      }
    }
  }

  public String toXML()
  {
    return "";
  }
  public boolean fromXML(String xml)
  {
    return false;
  }

  /**
   * Equality rests only on uniqueId, so records for different sessions with the same id compare
   * equal; no hashCode override accompanies it.
   */
  public boolean equals(Object o)
  {
    if(!(o instanceof ProcessRecord)) return false;
    ProcessRecord in = (ProcessRecord)o;

    if(in.getUniqueId() == getUniqueId()) return true;
    return false;
  }

  /**
   * Copies only the status; message, dates and end date are not touched.
   */
  public void updateStatus(ProcessRecord newRecord)
  {
    synchronized(this)
    {
      setStatus(newRecord.getStatus());
    }
  }

  /**
   * Copies progress fields from another record but not id, session, monitored object, canCancel,
   * isReport, lastUpdate or lastStepEndDate.
   */
  public void update(ProcessRecord newRecord)
  {
    synchronized(this) // ensure that all of the elements of the ProcessRecord are updated all at once
    {
      setStartDate(newRecord.getStartDate());
      setEndDate(newRecord.getEndDate());
      setMessage(newRecord.getMessage());
      setStatus(newRecord.getStatus());
      // The report object is shared with newRecord, not copied.
      setReport(newRecord.getReport());
      setPercentComplete(newRecord.getPercentComplete());
    }
  }

  /**
   * @return Returns the uniqueId.
   */
  public int getUniqueId() {
    return uniqueId;
  }

  /**
   * @param uniqueId The uniqueId to set.
   */
  public void setUniqueId(int uniqueId) {
    this.uniqueId = uniqueId;
  }

  /**
   * @return Returns the session.
   */
  public Session getSession() {
    return session;
  }

  /**
   * @param session The session to set.
   */
  public void setSession(Session session) {
    this.session = session;
  }

  public Monitorable getMonitoredObject()
  {
    return monitoredObject;
  }

  public void setMonitoredObject(Monitorable monitoredObject)
  {
    this.monitoredObject = monitoredObject;
  }

  /**
   * @return Returns the startDate.
   */
  public Date getStartDate() {
    return startDate;
  }
  /**
   * @param startDate The startDate to set.
   */
  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }
  /**
   * @return Returns the endDate.
   */
  public Date getEndDate() {
    return endDate;
  }
  /**
   * @param endDate The endDate to set.
   */
  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }
  /**
   * @return Returns the lastUpdate.
   */
  public Date getLastUpdate() {
    return lastUpdate;
  }
  /**
   * @param lastUpdate The lastUpdate to set.
   */
  public void setLastUpdate(Date lastUpdate) {
    this.lastUpdate = lastUpdate;
  }
  /**
   * @return Returns the message.
   */
  public String getMessage() {
    // Never returns null; a null message reads as an empty string.
    if(message == null) return "";
    return message;
  }
  /**
   * @param message The message to set.
   */
  public void setMessage(String message) {
    this.message = message;
  }
  /**
   * @return Returns the status.
   */
  public int getStatus() {
    return status;
  }
  /**
   * @param status The status to set.
   */
  public void setStatus(int status) {
    this.status = status;
  }
  /**
   * @return Returns the report.
   */
  public ProcessReport getReport() {
    return report;
  }
  /**
   * @param report The report to set.
   */
  public void setReport(ProcessReport report) {
    this.report = report;
  }
  /**
   * @return Returns the canCancel.
   */
  public boolean isCanCancel() {
    return canCancel;
  }
  /**
   * @param canCancel The canCancel to set.
   */
  public void setCanCancel(boolean canCancel) {
    this.canCancel = canCancel;
  }
  /**
   * @return Returns the isReport.
   */
  public boolean isReport() {
    return isReport;
  }
  /**
   * @param isReport The isReport to set.
   */
  public void setIsReport(boolean isReport) {
    this.isReport = isReport;
  }
  public Date getLastStepEndDate() {
    return lastStepEndDate;
  }
  /**
   * @param lastStepEndDate The lastStepEndDate to set.
   */
  public void setLastStepEndDate(Date lastStepEndDate) {
    this.lastStepEndDate = lastStepEndDate;
  }
  /**
   * @return Returns the percentComplete.
   */
  public int getPercentComplete() {
    return percentComplete;
  }
  /**
   * @param percentComplete The percentComplete to set.
   */
  public void setPercentComplete(int percentComplete) {
    this.percentComplete = percentComplete;
  }
}
