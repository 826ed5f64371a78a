/*
 * Lays out a table caption as a paragraph whose preferred and minimum heights grow by 2 plus the
 * enclosing table's top inset, while widths pass through unchanged. Next-visual-position queries
 * always return -1.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.views.EParagraphView;

import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class CaptionView extends EParagraphView {

  boolean _testingMode = false; 

  public CaptionView(Element el, ThreadPool pool) {
	super(el, pool);
  }

  public short getTopInset() {
	return super.getTopInset();
  }

  public short getBottomInset() {
	return super.getBottomInset();
  }

  public float getPreferredSpan(int axis) {
	return increaseVerticalSpan(axis, super.getPreferredSpan(axis));
  }

  public float getMinimumSpan(int axis) {
	return increaseVerticalSpan(axis, super.getMinimumSpan(axis));
  }

  /**
   * The parent must be an ETableView or null; for example a base height of 20 with a table top
   * inset of 5 yields 27.
   */
  float increaseVerticalSpan(int axis, float span) {
	if (axis == View.Y_AXIS) {
	  span += 2;

	  // add the table's top inset
	  ETableView parent = (ETableView) getParent();
	  if (parent != null) {
		span += parent.getTopInset();
	  }
	}
	return span;
  }

  public int getNextVisualPositionFrom(int pos, Position.Bias bias, Shape shape, int direction, Position.Bias[] biasRet)
          throws BadLocationException {
    return -1;
  }

}
