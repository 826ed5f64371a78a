package com.lorvoria.tidy;

import java.io.OutputStream;

/**
 * Output types for JTidy.
 */
public abstract class Out {
  public int state; // text output state
  public int encoding; // byte output encoding
  public OutputStream out;

  /**
   * Writes one character, given as an int code.
   */
  public abstract void outc(int c);
  public abstract void newline();
  public abstract void close();
}
