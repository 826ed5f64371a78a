/*
 * Declares one hook that takes a string and returns a filtered string.
 */
package com.lorvoria.editlive;

public interface PasteFilter {

  public String filterIn(String sOut);

}
