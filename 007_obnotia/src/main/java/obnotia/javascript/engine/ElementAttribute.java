/*
 * Holds one element attribute as a pair of name and value strings, exposed through DOM-style
 * fields and plain getters.
 */
package obnotia.javascript.engine;

public class ElementAttribute {

  public String nodeName;
  public String nodeValue;

  public ElementAttribute (String name, String value) {
     nodeName = name;
     nodeValue = value;
  }

  public String getName () {
    return nodeName;
  }

  public String getValue() {
    return nodeValue;
  }

}
