package com.lorvoria.tidy;

/**
 * A proxy object that contains a mutable java object value.
 */
public class MutableObject {
  /**
   * Holder for any object; null is allowed and is the no-argument default.
   */
  private Object value;

  public MutableObject() {
    this(null);
  }

  public MutableObject(Object value) {
    this.value = value;
  }

  public void setObject(Object value) {
    this.value = value;
  }

  public Object getObject() {
    return value;
  }
}
