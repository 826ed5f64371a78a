package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/**
 * Server Response
 */
public class GetRolesResponse
  implements Response, Serializable {
  /**
   * Kept fixed so serialized instances stay readable across builds. Changing it breaks reading
   * older objects.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Every Role in the vector is serialized with the response, so Role must be serializable.
   */
  private Vector<Role> roles;


  /**
   * The vector is kept by reference, not copied, so later changes to it show in this response.
   */
  public GetRolesResponse(Vector<Role> roles) {
    this.roles = roles;
  }

  /**
   * Get this response as String
   * <P>
   *
   * @return response in string format
   */
  public String toString() { return ""; }

  /**
   * Check if this request causes an error on the server
   * <P>
   *
   * @return true if server error caused an exception
   */
  public boolean isError() { return false; }

  /**
   * Get the identifier
   * <P>
   * The identifier shall provide the same string as this message's class name
   * <P>
   * The identifier shall be used to identify the actual type of message when
   * used by a component that uses the general Message object and the class
   * name of this message is lost
   */
  public String getIdentifier() { return "GetRolesResponse"; }

  /**
   * XML Representation of the response
   * <P>
   *
   * @return XML string of response
   */
  public String toXML() { return ""; }

  /**
   * Read XML representation of the response
   * <P>
   *
   * @return true if the XML was read
   */
  public boolean fromXML(String xmlFormat) { return false; }

  /**
   * Get Role details
   * <P>
   *
   * @return roles in the system
   */
  public Vector<Role> getRoles() {
    // Returns the stored vector itself, which is null if the constructor was given null.
    return roles;
  }
}
