/*
 * Menu action that toggles rendering of tracked changes. Its label and selection follow
 * ENABLE_CHANGE_RENDERING_ACTION and DISABLE_CHANGE_RENDERING_ACTION events. A click compares the
 * current Name with the hide label to choose the command. It sends a TextEvent with that command
 * to each registered listener, then calls the base action's handling.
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

public class EnableTrackChangesRenderingAction extends LorvoriaAction implements EventListener {

  private static final int SHOW_CHANGES_LANG = 1509;
  private static final int HIDE_CHANGES_LANG = 1510;
  
  private List _eventListeners;
  
  public EnableTrackChangesRenderingAction() {
    // Begins with the show label, the same one DISABLE events restore, so the first click sends
    // 314.
    super(Languages.getString(SHOW_CHANGES_LANG));
    _eventListeners = new ArrayList();
    putValue("MnemonicKey", new Integer('C'));
  }

  public void raiseEvent(TextEvent e) {
    // Commands other than the two rendering ones are ignored.
    switch(e.getActionCommand()) {
    case TextEvent.ENABLE_CHANGE_RENDERING_ACTION: // track changes rendering enabled
      putValue("Name", Languages.getString(HIDE_CHANGES_LANG));
      setSelected(true);
      break;
      
    case TextEvent.DISABLE_CHANGE_RENDERING_ACTION: // track changes rendering disabled
      putValue("Name", Languages.getString(SHOW_CHANGES_LANG));
      setSelected(false);
      break;
    }
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    int actionCommand;
    // Only the displayed label carries state: the hide label, set on ENABLE events, selects 315,
    // any other label selects 314.
    if (getValue("Name").equals(Languages.getString(HIDE_CHANGES_LANG))) {
      actionCommand = 315;
    } else {
      actionCommand = 314;
    }
    TextEvent evt = new TextEvent(this, actionCommand, null, -1);
    for(Iterator i = _eventListeners.iterator(); i.hasNext();) {
      ((EventListener) i.next()).raiseEvent(evt);
    }
    // The base handling runs after all listeners have been told.
    super.actionPerformed(e);
  }

  /**
   * Adds a listener to be told when change rendering is toggled.
   * 
   * @param listener An EventListener to add to this action.
   * 
   */
  public void addEventListener(EventListener listener) {
    _eventListeners.add(listener);
  }

}
