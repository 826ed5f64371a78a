package com.zalvorio.Client.UIComponents.ComboBox;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Allows additional checks before allowing a change of selection.
 * 
 *
 */
public interface AllowChangeSelectionListener extends EventListener {

  /**
   * Return true if it is OK to change the selection.
   * 
   * @param e
   * @return
   */
  public boolean canChangeSelection(ActionEvent e);
  
}
