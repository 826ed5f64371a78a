package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Server Request
 */
public class GetElementItemSecurityByUserRoleRequest
  implements Request, Serializable {
  /**
   * Kept fixed so client and server builds can exchange serialized instances. Changing it breaks
   * reading objects written with the old value.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Null until setRequestBatch is called.
   */
  private RequestBatch batch;

  /**
   * SecurityEntity is an interface type. Whatever implementation is passed must also be
   * serializable, or writing the request fails.
   */
  private SecurityEntity securityEntity;
  private Element element;


  /**
   * Constructor
   */
  public GetElementItemSecurityByUserRoleRequest(SecurityEntity securityEntity,
                                                 Element element) {
    // Both references are stored as given, with no null check or copy.
    this.securityEntity = securityEntity;
    this.element = element;
  }


  /**
   * Get Responder Class
   * <P>
   * Return the name of the class on the server that is responsible for
   * executing the request server side
   */
  public String getResponderClass() {
    // Must equal the fully qualified name of the server responder class. Moving that class
    // requires changing this string.
    return "com.zalvorio.Server.Responders." +
           "SecurityAdmin.GetElementItemSecurityByUserRoleResponder";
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
    // A new array on each call, so callers cannot change what later calls return.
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

//--------------------------
// Info specific to request

  public SecurityEntity getSecurityEntity() { return securityEntity; }

  /**
   * Get the element specified with this request
   */
  public Element getElement() { return element; }



  /**
   * Always true for this request, together with requireValidSession.
   */
  public boolean requireValidUser() { return true; }
}
