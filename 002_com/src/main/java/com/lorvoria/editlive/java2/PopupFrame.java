/*
 * Shows an editor component in its own top-level window titled with the product name. The
 * component fills the center of a BorderLayout content pane, and UIUtils sets the frame icon;
 * sizing and showing are left to the caller.
 */
package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A frame that shows the given editor component in its own window.
 */
public class PopupFrame extends JFrame {
   public PopupFrame(JComponent winEditor, String productName) {
      super(productName);
      BorderLayout borderLayout1 = new BorderLayout();
      
      UIUtils.setFrameIcon(this);
      
      Container contentPane = this.getContentPane();
      contentPane.setLayout(borderLayout1);
      contentPane.add(winEditor, BorderLayout.CENTER);
   }

}
