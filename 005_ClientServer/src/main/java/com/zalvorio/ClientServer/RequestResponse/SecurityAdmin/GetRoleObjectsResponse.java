package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleObjectSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Server Response
 */
public class GetRoleObjectsResponse
  implements Response, Serializable {
  /**
   * Kept fixed so instances written by one build can be read by another. Changing it breaks
   * deserialization.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Serialized with the response, so RoleObjectSet must be serializable.
   */
  private RoleObjectSet roleObjectSet;


  /**
   * Stored by reference with no copy. The getter returns this same object, possibly null if null
   * was passed.
   */
  public GetRoleObjectsResponse(RoleObjectSet roleObjectSet) {
    this.roleObjectSet = roleObjectSet;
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
  public String getIdentifier() {
    // Kept equal to the class name so code matching on the identifier finds this type.
    return "GetRoleObjectsResponse";
  }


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
   * Get Role Object details
   * <P>
   *
   * @return role object details
   */
  public RoleObjectSet getRoleObjectSet() {
    return roleObjectSet;
  }
}
