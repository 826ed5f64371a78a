package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/**
 * Server Response
 */
public class GetElementItemSecurityByUserRoleResponse
  implements Response, Serializable {
  /**
   * Kept fixed so serialized instances stay readable across builds. Changing it breaks
   * deserialization of older objects.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * Each ObjectSecurity is serialized with the response, so that class must be serializable.
   */
  private Vector<ObjectSecurity> elementItemSecurities;


  /**
   * The vector is kept by reference. The getter hands back this same instance, so edits through
   * either path show in both.
   */
  public GetElementItemSecurityByUserRoleResponse(Vector<ObjectSecurity> elementItemSecurities) {
    this.elementItemSecurities = elementItemSecurities;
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
    // Kept equal to the class name so code matching on the identifier finds this type. A rename
    // needs this updated.
    return "GetElementItemSecurityByUserRoleResponse";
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
   * Get Element Item Security details for requested element
   * <P>
   *
   * @return element item security details for requested element
   */
  public Vector<ObjectSecurity> getElementItemSecurities() {
    return elementItemSecurities;
  }
}
