package com.lorvoria.tidy;

/**
 * A proxy object that contains a mutable integer value.
 */
public class MutableInteger {
  /**
   * Lets a callee hand an int result back to its caller.
   */
  public int value;
}
