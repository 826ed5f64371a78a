package com.lorvoria.editlive.java2.editor.views;

/**
 * A View that might have the CSS clear attribute set.
 */
public interface ClearView {

  /**
   * Possible return values: NONE, LEFT, RIGHT, BOTH.
   */
  public int getClearState();

  /**
   * Extra space added above the view to get clear of floats.
   */
  public int getExtraTopMargin();

  public void setExtraTopMargin(int extraMargin);

}
