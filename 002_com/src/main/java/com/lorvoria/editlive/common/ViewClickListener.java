/*
 * Callback for a mouse click that passes the clicked CustomView along with the AWT event.
 */
package com.lorvoria.editlive.common;

import java.awt.event.MouseEvent;

public interface ViewClickListener
{
  void mouseClicked( CustomView view, MouseEvent e);
}
