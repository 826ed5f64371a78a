/*
 * Callback through which a source hands TextEvent objects to a listener.
 */
package com.lorvoria.editlive.common;

public interface EventListener {
  public void raiseEvent(TextEvent event);
}
