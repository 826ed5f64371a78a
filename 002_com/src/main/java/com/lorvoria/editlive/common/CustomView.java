/*
 * Contract for views holding a replaceable tag-attribute map alongside their document element.
 */
package com.lorvoria.editlive.common;

import java.util.Map;

import javax.swing.text.Element;

public interface CustomView {
  public Map getTagAttributes();

  public void setTagAttributes(Map tagAttributes);

  public Element getElement();
}
