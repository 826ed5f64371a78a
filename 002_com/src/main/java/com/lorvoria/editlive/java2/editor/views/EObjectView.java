/*
 * Shows an embedded object as a fixed placeholder icon from the classpath, drawn centred in the
 * rectangle the image view allots.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.text.Element;

/**
 * Represents an embedded object in a document with a placeholder icon.
 */
public class EObjectView extends LorvoriaImageView {

  public EObjectView(Element elem) {
    super(null, elem);
  }

  /**
   * Flags the icon as loaded and not failed as soon as it is requested, so it is treated as ready.
   */
  protected void loadImage() {
    image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/object.gif"));
    imgLoaded = true;
    failed = false;
  }

  /**
   * Paints the icon centred in the given rectangle.
   */
  protected void paintImage(Graphics g, Rectangle rect, Image img) {
      int iconWidth = img.getWidth(getContainer());
      int iconHeight = img.getHeight(getContainer());
      // Centring uses integer halves of the spare space: a 16-pixel icon in a 40-pixel rectangle
      // starts 12 pixels in.
      g.drawImage(img,
                  rect.x + (rect.width - iconWidth) / 2,
                  rect.y + (rect.height - iconHeight) / 2,
                  getContainer());
  }
}
