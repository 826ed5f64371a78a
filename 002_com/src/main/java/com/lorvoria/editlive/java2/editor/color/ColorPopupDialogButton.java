/*
 * Popup button for the colour picker that reports a square preferred size, using the parent
 * class's height as its width; a preferred 40x22 becomes 22x22.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;

import java.awt.Dimension;

public class ColorPopupDialogButton extends PopupButton {

  public ColorPopupDialogButton(LorvoriaAction action) {
    super(action);
    setUseDefaultSize(true);
  }
  
  public Dimension getPreferredSize() {
    Dimension preferredSize = super.getPreferredSize();
    return new Dimension(preferredSize.height, preferredSize.height);
  }
}
