package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Server Request
 * <P>
 * Request to use the support structure to get all the User Objects
 */
public class GetUserObjectsRequest
  implements Request, Serializable {
  /**
   * Kept fixed for serialization across builds. The request has no parameters, so its type alone
   * selects the server work.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Null until setRequestBatch is called; the class sets it nowhere else.
   */
  private RequestBatch batch;


  /**
   * Get Responder Class
   * <P>
   * Return the name of the class on the server that is responsible for
   * executing the request server side
   */
  public String getResponderClass() {
    // Must equal the fully qualified name of the server responder class, so a rename there needs
    // this string updated.
    return "com.zalvorio.Server.Responders." +
           "SecurityAdmin.GetUserObjectsResponder";
  }

  /**
   * Get Request Batch Group
   * <P>
   * Return the batch of requests this request belongs to
   */
  public RequestBatch getRequestBatch() { return batch; }

  public void setRequestBatch(RequestBatch batch) { this.batch = batch; }

  /**
   * Require a valid session
   * <P>
   * Return true if the client must have a validated session
   */
  public boolean requireValidSession() { return true; }

  /**
   * Require a specific role to execute this request
   * <P>
   * Return the major role the client must hold
   */
  public int getMajorRoleRequirement() { return 1; }

  /**
   * Get the Application Areas that will be affected by the request
   * <P>
   * Any number of application area identifiers can be returned in the
   * array that will identify the areas that must be locked while
   * executing the request.
   */
  public int[] getApplicationAreas() {
    // A fresh array per call, so a caller that modifies it does not affect later calls.
    int[] areas = new int[1];
    areas[0] = 2;
    return areas;
  }

  /**
   * XML Representation of the request
   * <P>
   *
   * @return XML string of request
   */
  public String toXML() { return ""; }

  /**
   * Read XML representation of the request
   * <P>
   *
   * @return true if the XML was read
   */
  public boolean fromXML(String xmlFormat) { return false; }

  /**
   * Always true for this request, together with requireValidSession.
   */
  public boolean requireValidUser() { return true; }
}
