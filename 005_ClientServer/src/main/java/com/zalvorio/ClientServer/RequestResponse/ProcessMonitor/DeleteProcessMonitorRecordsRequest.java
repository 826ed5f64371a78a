/*
 * Carries a request to delete process monitor records, choosing the records by one of five delete
 * modes and naming the responder class that handles it. The constructor stores the mode, record id
 * and other user through the setters. getMajorRoleRequirement then reads the stored mode each time
 * it is called, so a later setDeleteType call changes the required role. Every instance needs a
 * valid session and a valid user, and reports the single application area 9.
 */
package com.zalvorio.ClientServer.RequestResponse.ProcessMonitor;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteProcessMonitorRecordsRequest implements Request, Serializable
{
  private static final long serialVersionUID = 50000L;
  
  /**
   * Delete modes held in deleteType. getMajorRoleRequirement switches on the literal values 0 to
   * 4, not on these names, so renumbering them breaks that mapping.
   */
  public static final int DELETE_BY_ID_SESSION_USER = 0;
  public static final int DELETE_BY_ID_OTHER_USER = 1;
  public static final int DELETE_BY_SESSION_USER = 2;
  public static final int DELETE_BY_OTHER_USER = 3;
  public static final int DELETE_ALL = 4;
  
  private int deleteType = 0;
  /**
   * This -1 and the 0 default of deleteType are always overwritten by the constructor.
   */
  private int recordId = -1;
  private User otherUser;
  
  private RequestBatch batch;
  
  public DeleteProcessMonitorRecordsRequest(int deleteType, int recordId, User otherUser)
  {
    setDeleteType(deleteType);
    setRecordId(recordId);
    setOtherUser(otherUser);
  }
  
  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders."
        + "ProcessMonitor.DeleteProcessMonitorRecordsResponder";
  }
  
  public RequestBatch getRequestBatch()
  {
    return this.batch;
  }
  
  public void setRequestBatch(RequestBatch b)
  {
    this.batch = b;
  }
  
  public boolean requireValidSession()
  {
    return true;
  }
  
  /**
   * Modes 0 and 2, the session user's own deletes, need level 3. Modes 1, 3 and 4, and any value
   * outside 0 to 4, need level 0. For example, a request built with DELETE_BY_OTHER_USER returns
   * 0.
   */
  public int getMajorRoleRequirement()
  {
    switch (getDeleteType())
    {
    case 0: 
      return 3;
    case 1: 
      return 0;
    case 2: 
      return 3;
    case 3: 
      return 0;
    case 4: 
      return 0;
    }
    return 0;
  }
  
  public int getApplicationArea()
  {
    return 9;
  }
  
  public int[] getApplicationAreas()
  {
    int[] areas = new int[1];
    areas[0] = getApplicationArea();
    return areas;
  }
  
  public String toXML()
  {
    return "";
  }
  
  public boolean fromXML(String xml)
  {
    return false;
  }
  
  public int getDeleteType()
  {
    return this.deleteType;
  }
  
  public void setDeleteType(int deleteType)
  {
    this.deleteType = deleteType;
  }
  
  public int getRecordId()
  {
    return this.recordId;
  }
  
  public void setRecordId(int recordId)
  {
    this.recordId = recordId;
  }
  
  public User getOtherUser()
  {
    return this.otherUser;
  }
  
  public void setOtherUser(User otherUser)
  {
    this.otherUser = otherUser;
  }

  public boolean requireValidUser() {
	return true;
}
}
