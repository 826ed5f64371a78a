package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Server Request
 * <P>
 * Request to use the support structure to duplicate the source role to the
 * provided destination role
 */
public class DuplicateRoleRequest
  implements Request, Serializable {
  /**
   * Kept fixed so client and server builds can exchange serialized instances. Changing it makes
   * Java serialization reject objects written with the old value.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Stays null until setRequestBatch is called, because the constructor never sets it.
   */
  private RequestBatch batch;

  /**
   * Both roles travel inside the request, so Role must be serializable or writing this object
   * fails.
   */
  private Role sourceRole;
  private Role destRole;


  /**
   * Constructor
   * <P>
   * Create the request and set the source and destination roles to be
   * used in the request
   *
   * @param sourceRole
   * @param destRole
   */
  public DuplicateRoleRequest(Role sourceRole, Role destRole) {
    // The references are kept as given, with no null check and no copy.
    this.sourceRole = sourceRole;
    this.destRole = destRole;
  }

  /**
   * Get Responder Class
   * <P>
   * Return the name of the class on the server that is responsible for
   * executing the request server side
   */
  public String getResponderClass() {
    // Must match the fully qualified name of the server responder class. Moving or renaming that
    // class means changing this string too.
    return "com.zalvorio.Server.Responders." +
           "SecurityAdmin.DuplicateRoleResponder";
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
    // A new array is built on each call, so a caller that changes it cannot alter what later calls
    // return.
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
   * Get the source role
   * <P>
   * This is the role on which the destination role will be based, ie the
   * destination role will be a duplicate of this role
   *
   * @return source role
   */
  public Role getSourceRole() { return this.sourceRole; }

  /**
   * Get the destination role
   * <P>
   * This role will become a duplicate of the source role.
   *
   * @return destination role
   */
  public Role getDestRole() { return this.destRole; }



  /**
   * Always true, like requireValidSession. Both are fixed for the class, so no instance can relax
   * them.
   */
  public boolean requireValidUser() {
    return true;
  }
}
