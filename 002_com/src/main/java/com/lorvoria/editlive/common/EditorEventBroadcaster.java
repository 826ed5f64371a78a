/*
 * Contract for registering and removing editor listeners, broadcasting text events, and running
 * generic text actions by integer code.
 */
package com.lorvoria.editlive.common;

public interface EditorEventBroadcaster {

   /**
    * Registers a listener for editor events.
    */
   public void registerEditorListener(EventListener listener);

   public void removeEditorListener(EventListener listener);

   public void broadcastEditorEvent(TextEvent event);

   public void genericTextAction(int action);

}
