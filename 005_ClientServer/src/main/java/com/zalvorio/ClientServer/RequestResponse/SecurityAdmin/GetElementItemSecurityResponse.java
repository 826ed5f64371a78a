package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Server Response
 */
public class GetElementItemSecurityResponse
  implements Response, Serializable {
  /**
   * Kept fixed so instances written by one build can be read by another. Changing it breaks
   * deserialization.
   */
  private static final long serialVersionUID = 50000L;
  /**
   * The result is a single ElementItem rather than a list. It is serialized with the response, so
   * ElementItem must be serializable.
   */
  private ElementItem elementItem;


  /**
   * Stored by reference with no null check or copy.
   */
  public GetElementItemSecurityResponse(ElementItem elementItem) {
    this.elementItem = elementItem;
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
    // Kept equal to the class name so code identifying messages by string finds this type.
    return "GetElementItemSecurityResponse";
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
   * Get Element Item Security details for requested element item
   * <P>
   *
   * @return element item of this response
   */
  public ElementItem getElementItem() { return elementItem; }
}
