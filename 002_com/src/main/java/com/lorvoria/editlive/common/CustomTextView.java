package com.lorvoria.editlive.common;

/**
 * An interface to be implemented by views that provide custom
 * descent and leading values for line spacing.
 */
public interface CustomTextView {
   /**
    * Descent in pixels to use in place of the font's own for line spacing.
    */
   int getDescent();

   int getLeading();
}
