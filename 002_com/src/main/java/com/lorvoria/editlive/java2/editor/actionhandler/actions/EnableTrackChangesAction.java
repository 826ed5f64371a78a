/*
 * Menu action that toggles track changes. Its label and selection mirror the state reported by
 * ENABLE_TRACK_CHANGES_ACTION and DISABLE_TRACK_CHANGES_ACTION events. A click picks the command
 * to send by comparing the current Name with the label set on enable. It broadcasts a TextEvent
 * with that command to every registered listener, then runs the base action's handling.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnableTrackChangesAction extends LorvoriaAction implements EventListener {
  private List _eventListeners;
  
  public EnableTrackChangesAction() {
    // Starts with the label that DISABLE events also restore, so the first click sends the other
    // command.
    super(Languages.getString(1459));
    _eventListeners = new ArrayList();
    putValue("MnemonicKey", new Integer('T'));
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.editlive.common.EventListener#raiseEvent(com.lorvoria.editlive.common.TextEvent)
   */
  public void raiseEvent(TextEvent e) {
    // Any other command is ignored and leaves label and selection unchanged.
    switch(e.getActionCommand()) {
      case TextEvent.ENABLE_TRACK_CHANGES_ACTION: // track changes enabled
        putValue("Name", Languages.getString(1460));
        setSelected(true);
        break;
        
      case TextEvent.DISABLE_TRACK_CHANGES_ACTION: // track changes disabled
        putValue("Name", Languages.getString(1459));
        setSelected(false);
        break;
    }
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    int actionCommand;
    // The Name value is the only state consulted: when it equals the label set on ENABLE events,
    // command 297 is sent, otherwise 296.
    if (getValue("Name").equals(Languages.getString(1460))) {
      actionCommand = 297;
    } else {
      actionCommand = 296;
    }
    TextEvent evt = new TextEvent(this, actionCommand, null, -1);
    for(Iterator i = _eventListeners.iterator(); i.hasNext();) {
      ((EventListener)i.next()).raiseEvent(evt);
    }
    // Base handling runs only after every listener has received the event.
    super.actionPerformed(e);
  }

  /**
   * Adds a listener to be told when track changes is toggled.
   * 
   * @param listener An EventListener to add to this action.
   * 
   */
  public void addEventListener(EventListener listener) {
    _eventListeners.add(listener);
  }
}
