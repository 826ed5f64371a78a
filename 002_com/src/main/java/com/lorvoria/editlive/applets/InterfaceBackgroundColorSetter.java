/*
 * Applies the configured interface background colour to the applet, its panel and its menu bar.
 * run first sets each component's background directly and then applies the colour through
 * setColors. It applies the colour again on two later passes of the Swing event queue. Each pass
 * re-reads the configuration and re-checks that all three components exist.
 */
package com.lorvoria.editlive.applets;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.text.html.StyleSheet;

class InterfaceBackgroundColorSetter implements Runnable {
  final ELJApplet eljApplet;
  
  InterfaceBackgroundColorSetter(ELJApplet eljApplet) {
    this.eljApplet = eljApplet;
  }
  
  public void run() {
    // Does nothing unless the applet, panel and menu bar all exist; each later pass repeats this
    // check before touching them.
    if (eljApplet._applet != null && eljApplet.eljPanel != null && eljApplet.eMenuBar != null) {
      String sColor = eljApplet.edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
      // An empty value means no colour is configured, so nothing is changed and no later passes
      // are queued.
      if (!sColor.equals("")) {
        Color c = new StyleSheet().stringToColor(sColor);
        eljApplet._applet.setBackground(c);
        eljApplet.eljPanel.setBackground(c);
        eljApplet.eMenuBar.setBackground(c);
        setColors(c);
        // apply the colours again on the next two passes of the event queue
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (eljApplet._applet != null && eljApplet.eljPanel != null && eljApplet.eMenuBar != null) {
              String sColor = eljApplet.edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
              Color c = new StyleSheet().stringToColor(sColor);
              setColors(c);
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  if (eljApplet._applet != null && eljApplet.eljPanel != null && eljApplet.eMenuBar != null) {
                    String sColor = eljApplet.edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
                    Color c = new StyleSheet().stringToColor(sColor);
                    setColors(c);
                  }
                }
              });
            }
          }
        });
      }
    }
  }
  
  /**
   * Passes the colour to ELJApplet.setColor for each of the three components in turn.
   */
  final void setColors(Color c) {
    eljApplet.setColor(eljApplet._applet, c);
    eljApplet.setColor(eljApplet.eljPanel, c);
    eljApplet.setColor(eljApplet.eMenuBar, c);
  }
}
