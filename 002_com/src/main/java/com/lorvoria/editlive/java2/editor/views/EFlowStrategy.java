package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.FlowView;
import javax.swing.text.View;

/**
 * Strategy for replacing flow view behaviour at runtime.
 */
public interface EFlowStrategy {
  /**
   * Builds the next piece of row rowIndex, starting at startOffset, within spanLeft.
   */
  View createView(FlowView fv, int startOffset, int spanLeft, int rowIndex);
  void adjustRow(FlowView fv, int rowIndex, int desiredSpan, int x);
  void superClassLayout(FlowView fv);
}
