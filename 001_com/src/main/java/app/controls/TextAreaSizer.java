package app.controls;

import com.mirafen.paint.SizedRect;

/**
 * Hook that may reshape the bounds an autosized text area is about to take.
 */
public interface TextAreaSizer {

  /**
   * answer true if the given size was changed
   */
  boolean sizeTextArea(SizedRect textAreaSize);
}
