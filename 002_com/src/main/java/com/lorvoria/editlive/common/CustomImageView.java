/*
 * Image view that subclasses LorvoriaImageView and adds no logic of its own. Painting, span
 * calculation, preference changes and attribute loading all run in the superclass, so any
 * behaviour change belongs there rather than in this class.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Every override only delegates to LorvoriaImageView.
 */
public class CustomImageView extends LorvoriaImageView {

  public CustomImageView(Element elem){
    super(elem);
  }

  /**
   * Calls a different superclass constructor from the one-argument form, passing null first and
   * forwarding the element and buttonFlag unchanged.
   */
  public CustomImageView(Element elem, boolean buttonFlag){
    super(null, elem, buttonFlag);
  }

  public URL getImageURL() {
    return super.getImageURL();
  }

  public void paint(Graphics g, Shape allocation) {
    super.paint(g, allocation);
  }

  public void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
  }

  public float getMaximumSpan(int axis) {
    return super.getMaximumSpan(axis);
  }

  public float getMinimumSpan(int axis) {
    return super.getMinimumSpan(axis);
  }

  public float getPreferredSpan(int axis) {
    return super.getPreferredSpan(axis);
  }

  public void preferenceChanged(View child, boolean width, boolean height) {
    super.preferenceChanged(child, width, height);
  }

}
