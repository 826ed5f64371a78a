/*
 * A JButton that keeps showing its normal icon when disabled, or disabled and selected, instead of
 * the greyed icon Swing would derive.
 */
package com.zalvorio.Client.UIComponents.Button;

import javax.swing.Icon;
import javax.swing.JButton;

public class NoDisableIconButton extends JButton {

  /**
   * @param text
   * @param icon
   */
  public NoDisableIconButton(String text, Icon icon) {
    super(text, icon);
  }

  /* (non-Javadoc)
   * @see javax.swing.AbstractButton#getDisabledIcon()
   */
  @Override
  public Icon getDisabledIcon() {
    return getIcon();
  }
  
  @Override
  public Icon getDisabledSelectedIcon() {
    return getIcon();
  }

}
