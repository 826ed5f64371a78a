package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleElementItemSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Server Response
 */
public class GetRoleElementItemSetResponse
  implements Response, Serializable {
  /**
   * Kept fixed so serialized instances stay readable across builds. Changing it breaks
   * deserialization of older objects.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * The whole set is serialized with the response, so RoleElementItemSet must be serializable.
   */
  private RoleElementItemSet roleElementItemSet;


  /**
   * Stored by reference; the getter returns this same object, so changes made through either path
   * are shared.
   */
  public GetRoleElementItemSetResponse(
         RoleElementItemSet roleElementItemSet) {
    this.roleElementItemSet = roleElementItemSet;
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
   * The identifier shall be used to identify the actual type of message when
   * used by a component that uses the general Message object and the class
   * name of this message is lost
   */
  public String getIdentifier() {
    // Code identifying this message by string must compare against exactly this value.
    return "GetRoleElementItemsResponse";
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
   * Get Role Element Item details
   * <P>
   *
   * @return role element item details
   */
  public RoleElementItemSet getRoleElementItemSet() {
    return roleElementItemSet;
  }
}
