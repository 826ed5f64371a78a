package com.lorvoria.tidy;

/**
 * jtidy's DOM view of a node (org.w3c.tidy.DOMNodeImpl), made here for a node that is not yet in
 * a document, such as a restored custom tag.
 */
public class DOMNodeImpl extends org.w3c.tidy.DOMNodeImpl {

  public DOMNodeImpl(org.w3c.tidy.Node adaptee) {
    super(adaptee);
  }
}
