/*
 * Supplies the bean's icon, whatever kind is requested, from the small logo image found relative
 * to this class. If building the icon throws, it shows a message dialog and returns null.
 */
package com.lorvoria.editlive;

import java.awt.Image;
import java.beans.SimpleBeanInfo;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ELJBeanBeanInfo extends SimpleBeanInfo {

  public Image getIcon(int iconKind) {
    URL url = this.getClass().getResource("java2/images/Small_Logo.png");
    ImageIcon icon = null;
    try {
      icon = new ImageIcon(url);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(null, "Can't get image!!");
    }

    return icon == null ? null : icon.getImage();
  }
}
