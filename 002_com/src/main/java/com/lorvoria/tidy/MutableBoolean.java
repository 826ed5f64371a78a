package com.lorvoria.tidy;

/**
 * A proxy object that contains a mutable boolean value.
 */
public class MutableBoolean {
  /**
   * Lets a callee hand a boolean result back to its caller.
   */
  public boolean value;
}
