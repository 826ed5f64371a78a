package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Server Request
 * <P>
 * Request on server to get all Element Item security details for a
 * specific element
 */
public class GetElementItemSecurityByElementRequest
  implements Request, Serializable {
  /**
   * Kept fixed so client and server builds can exchange serialized instances. Changing it breaks
   * reading objects written with the old value.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Null until setRequestBatch is called; the constructor leaves it unset.
   */
  private RequestBatch batch;
  /**
   * The element is serialized with the request, so Element must be serializable.
   */
  private Element element;
  /**
   * Picks user or role security for the result, as isForUser describes. False selects roles.
   */
  private boolean forUser;

  /**
   * Both values are stored as given, with no null check on the element.
   */
  public GetElementItemSecurityByElementRequest(Element element, boolean forUser) {
    this.element = element;
    this.forUser = forUser;
  }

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
           "SecurityAdmin.GetElementItemSecurityByElementResponder";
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
    // A fresh array on each call, so changes by one caller are not seen by the next.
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
   * Get specified element
   * <P>
   * Return the specific element supplied with this object while creating it
   *
   * @return element specified with this request
   */
  public Element getElement() { return element; }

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
   * Always true for this request, alongside requireValidSession.
   */
  public boolean requireValidUser() { return true; }
}
