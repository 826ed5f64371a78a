package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Server Request
 * <P>
 * Request on server to get all Element Item security details for a
 * specific element item
 */
public class GetElementItemSecurityRequest
  implements Request, Serializable {
  /**
   * Kept fixed so client and server builds can exchange serialized instances. Changing it breaks
   * reading objects written with the old value.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Null until setRequestBatch is called; the constructor never sets it.
   */
  private RequestBatch batch;
  /**
   * The element item travels with the request, so ElementItem must be serializable.
   */
  private ElementItem elementItem;
  /**
   * Selects user or role security for the result, as isForUser describes. False selects roles.
   */
  private boolean forUser;

  /**
   * Values are stored as given, with no null check on the element item.
   */
  public GetElementItemSecurityRequest(ElementItem elementItem,
                                       boolean forUser) {
    this.elementItem = elementItem;
    this.forUser = forUser;
  }

  /**
   * Get Responder Class
   * <P>
   * Return the name of the class on the server that is responsible for
   * executing the request server side
   */
  public String getResponderClass() {
    // Must equal the fully qualified name of the server responder class, so renaming that class
    // means changing this string.
    return "com.zalvorio.Server.Responders." +
           "SecurityAdmin.GetElementItemSecurityResponder";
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
   * Get specified element item
   * <P>
   * Return the specific element item supplied with this object while creating it
   *
   * @return element item specified with this request
   */
  public ElementItem getElementItem() { return elementItem; }

  /**
   * Get if request is for user
   * <P>
   * Return the condition of the request based upon whether the request
   * should return security items for the user or roles
   * <P>
   *
   * @return true if the request is for the user
   */
  public boolean isForUser() { return forUser; }




  /**
   * Always true for this request, as is requireValidSession.
   */
  public boolean requireValidUser() { return true; }
}
