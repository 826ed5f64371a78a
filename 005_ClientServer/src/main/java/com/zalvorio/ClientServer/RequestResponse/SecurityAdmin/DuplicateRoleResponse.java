package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Server Response
 */
public class DuplicateRoleResponse
  implements Response, Serializable {
  /**
   * Kept fixed so serialized instances stay readable across builds. This is the only field, so the
   * response's type and isError are all a caller can read from it.
   */
  private static final long serialVersionUID = 50000L;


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
  public String getIdentifier() { return "DuplicateRoleResponse";  }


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

}
