/*
 * Describes which locks the server should release. It chooses a release mode through releaseType
 * and, depending on the mode, supplies a Vector of Lockable objects or object type, id, context
 * and item strings. The no-argument constructor picks mode 0 with an empty vector, the String
 * constructor picks 1 with that type, and the Vector constructors pick 4 or 5. The six-argument
 * constructor takes any mode and all values. getMajorRoleRequirement then depends on the chosen
 * mode.
 */
package com.zalvorio.ClientServer.RequestResponse.Locking;

import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class ReleaseLocksRequest implements Request, Serializable
{

  private static final long serialVersionUID = 50000L;
  /**
   * These are the values for releaseType. The other constructors write the literals 0, 1, 4 and 5
   * rather than these names, and the six-argument constructor accepts any int.
   */
  public static final int RELEASE_ALL_LOCKS = 0;
  public static final int RELEASE_LOCKS_BY_SESSION_TYPE = 1;
  public static final int RELEASE_LOCKS_BY_SESSION_ATTRIB = 2;
  public static final int RELEASE_LOCKS_ALL_FOR_SESSION = 3;
  public static final int RELEASE_LOCKS_SESSION_SPECIFIC = 4;
  public static final int RELEASE_LOCKS_SPECIFIC = 5;
  private Vector<? extends Lockable> lockables;
  private RequestBatch batch;
  private int releaseType = 0;
  private String objectType = "";
  private String objectId = "";
  private String objectContext = "";
  private String objectItem = "";

  public ReleaseLocksRequest(Vector<Lockable> lbs)
  {
    super();
    lockables = lbs;
    releaseType = 5;
  }

  public ReleaseLocksRequest(Vector<? extends Lockable> lbs, boolean honorSessionAlways)
  {
    super();
    lockables = lbs;
    // A true honorSessionAlways selects 4 (RELEASE_LOCKS_SESSION_SPECIFIC). False gives 5, the
    // same as the one-argument Vector constructor.
    if (honorSessionAlways)
      releaseType = 4;
    else
      releaseType = 5;
  }

  public ReleaseLocksRequest()
  {
    super();
    lockables = new Vector();
    releaseType = 0;
  }

  public ReleaseLocksRequest(String lockableType)
  {
    super();
    lockables = new Vector();
    objectType = lockableType;
    releaseType = 1;
  }

  public ReleaseLocksRequest(int rType, Vector<? extends Lockable> lbs, String type, String objId, String context,
      String objItem)
  {
    super();
    releaseType = rType;
    lockables = lbs;
    objectType = type;
    objectId = objId;
    objectContext = context;
    objectItem = objItem;
  }

  public String getResponderClass()
  {
    return "com.zalvorio.Server.Responders." + "Locking.ReleaseLocksResponder";
  }

  public RequestBatch getRequestBatch()
  {
    return batch;
  }

  public void setRequestBatch(RequestBatch _payload)
  {
    batch = _payload;
  }

  public boolean requireValidSession()
  {
    return true;
  }

  public int getMajorRoleRequirement()
  {
    // Only mode 0 (RELEASE_ALL_LOCKS) gets role requirement 0. Every other mode gets 3; for
    // example, mode 5 from the Vector constructor returns 3.
    if (releaseType == 0)
      return 0;
    return 3;
  }

  public int[] getApplicationAreas()
  {
    int[] theResult = {0};
    return theResult;
  }

  public String toXML()
  {
    String strResult = "";

    return strResult;
  }

  public boolean fromXML(String _xml)
  {
    return false;
  }

  public Vector getLockables()
  {
    return lockables;
  }

  public void setLockables(Vector lds)
  {
    lockables = lds;
  }

  /**
   * getBatch and setBatch read and write the same field as getRequestBatch and setRequestBatch.
   */
  public RequestBatch getBatch()
  {
    return batch;
  }

  public void setBatch(RequestBatch batch)
  {
    this.batch = batch;
  }

  public int getReleaseType()
  {
    return releaseType;
  }

  public String getObjectType()
  {
    return objectType;
  }

  public String getObjectId()
  {
    return objectId;
  }

  public String getObjectContext()
  {
    return objectContext;
  }

  public String getObjectItem()
  {
    return objectItem;
  }

  public boolean requireValidUser()
  {
    return true;
  }
}
