/*
 * Paint property set with one flag, whether the button is a pivot range button, keyed by
 * ePivotRangeButton.
 */
package com.mirafen.ss;

import com.mirafen.paint.PaintPropertySet;

public interface PivotButtonProps extends PaintPropertySet {
  boolean isPivotRangeButton();

  void setPivotRangeButton(boolean b);

  static final EProperty ePivotRangeButton = new EProperty();

}
