package com.lorvoria.tidy;

import org.w3c.tidy.Dict;

/**
 * jtidy's DOM view of an element (org.w3c.tidy.DOMElementImpl), with convertToHtml for elements
 * parsed as XML.
 */
public class DOMElementImpl extends org.w3c.tidy.DOMElementImpl {

  /** The same element as the given one of jtidy's DOM. */
  public DOMElementImpl(org.w3c.dom.Node element) {
    super((org.w3c.tidy.Node) NodeUtils.read(element, "adaptee"));
  }

  /**
   * Gives this element and the elements below it the HTML tag definitions of their names, in
   * place of the XML one they were parsed with, so that they print as HTML.
   */
  public void convertToHtml() {
    convertToHtml(adaptee);
  }

  private static void convertToHtml(org.w3c.tidy.Node node) {
    String name = NodeUtils.getTagName(node);
    Dict tag = name == null ? null : TagTable.getDefaultTagTable().lookup(name.toLowerCase());
    if (tag != null)
      NodeUtils.write(node, "tag", tag);
    for (org.w3c.tidy.Node child = NodeUtils.getFirstChild(node); child != null;
         child = (org.w3c.tidy.Node) NodeUtils.read(child, "next"))
      convertToHtml(child);
  }
}
