/*
 * Toggles debug logging from a menu item that shows a checkmark. The checked state is read live
 * from whether this class's logger has debug enabled, so no separate flag is kept. Each click
 * flips that state: it sets the logging level and adds or removes the registry's debug_level
 * property. When switching on, it also broadcasts an event so listeners log the current state.
 * Last, it fires a "selected" property change so bound menu items redraw their checkmark.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.LoggingUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class EnableDebugAction extends LorvoriaAction {
  static Log log = LogFactory.getLog(EnableDebugAction.class);
  private final EditorEventBroadcaster _broadcaster;
  
  public EnableDebugAction(EditorEventBroadcaster broadcaster) {
    _broadcaster = broadcaster;

    
    this.putValue("Name", Languages.getString(1531));
    putValue("showcheckmark", Boolean.TRUE);

  }
  
  public boolean isSelected() {
    return log.isDebugEnabled();
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    // Read once, before the level changes, because setDebugLevel alters what isDebugEnabled()
    // returns; both branches and the final notification must agree on the direction of the toggle.
    final boolean enableDebugging = !log.isDebugEnabled();
    try {
      AbstractRegistry registry = EditorCommandHandler.getRegistry();
      if (enableDebugging) {
        // The event source must be a Component for this cast, so a click from a non-component
        // source ends up in the catch below.
        UIUtils.showMessage((Component)e.getSource(), Languages.getString(1532));
        LoggingUtils.setDebugLevel("http");
        log.warn("Debugging enabled by user.");
        registry.addProperty("debug_level", "http");
      } else {
        // Logged before the level drops to error, so the message is still written under the old
        // debug level.
        log.warn("Debugging disabled by user.");
        LoggingUtils.setDebugLevel("error");
        registry.removeProperty("debug_level");
      }
    } catch (Exception ex) {
      // A failure is only logged; the broadcast and the property change below still run, using the
      // intended state rather than re-reading the logger.
      log.error("Failed to set debug level.", ex);
    }
    if (enableDebugging) {
      // notify listeners that debugging has been switched on
      _broadcaster.broadcastEditorEvent(new TextEvent(this, TextEvent.LOG_CURRENT_STATE, null, -1));
    }
    // The old value is simply the inverse of the new one, boxed to Boolean.
    firePropertyChange("selected", !enableDebugging, enableDebugging);
  }
}
