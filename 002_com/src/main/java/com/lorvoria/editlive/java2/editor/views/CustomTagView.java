/*
 * Renders a custom tag element as a drawn label rather than a loaded picture. updateTagName reads
 * the SRC attribute as the label text and picks a square or pointed shape. loadImage then paints
 * that label into an image and marks it loaded and not failed. changedUpdate reruns updateTagName
 * before the superclass handles the change, so the label follows attribute edits.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

public class CustomTagView extends LorvoriaImageView {

  private static final Color BACKGROUND_COLOR = new Color(0xff, 0xfc, 0xd7);
  private static final Font _font = new Font("sansserif", Font.PLAIN, 12);
  protected String _tagName;
  protected boolean _useSquareTag = false;

  public CustomTagView(EditorCommandHandler h, Element e) {
    super(h != null ? h.getThreadPool() : null, e);
       updateTagName();
  }

  protected Resizer createResizer() {
    return null;
  }

  private void updateTagName() {
    Object obj = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    if (obj instanceof String) {
      _tagName = (String)obj;
      // These exact names and the WCM prefixes get a plain rectangle; every other name gets the
      // pointed tag outline.
      if (_tagName.equals("%") || _tagName.equals("!") || _tagName.equals("?") || _tagName.equals("#") || _tagName.startsWith("WCM") || _tagName.startsWith("/WCM") || _tagName.equals("{%}")) {
        _useSquareTag = true;
      } else {
        _useSquareTag = false;
      }
    } else {
      // A non-string SRC gives an empty label; the square flag keeps its previous value.
      _tagName = "";
    }
  }

  public void loadImage() {
    image = createCustomTagImage(_tagName, getContainer());
    imgLoaded = true;
    failed = false;
  }

  protected Image createCustomTagImage(String tagName, Component comp) {
    Toolkit kit = comp.getToolkit();
    FontMetrics metrics = kit.getFontMetrics(_font);
    int width = SwingUtilities.computeStringWidth(metrics, tagName);
    int height = metrics.getHeight() + 1;
    // Adds 7 pixels of padding on each side, matching the text x of 7 below; a 40-pixel name gives
    // a 54-pixel image.
    width += 7 * 2;

    BufferedImage img = ImageUtils.createNewImage(comp, width, height, BufferedImage.TYPE_INT_ARGB_PRE);

    Graphics2D g = img.createGraphics();
    g.setFont(_font);

    g.setColor(new Color(255, 255, 255, 0));
    g.fillRect(0, 0, width, height);

    Shape s;
    if (_useSquareTag) {
      // The shape is 2 pixels smaller than the image so the shadow, filled at an offset of (2, 2),
      // still fits inside it.
      s = new Rectangle(0, 0, width - 2, height - 2);
    } else {
      Polygon poly = new Polygon();
      poly.addPoint(0, (height-2)/2);
      poly.addPoint(5, 0);
      poly.addPoint(width - 2 - 5, 0);
      poly.addPoint(width - 2, (height-2)/2);
      poly.addPoint(width - 2 - 5, height - 2);
      poly.addPoint(5, height - 2);
      poly.addPoint(0, (height-2)/2);
      s = poly;
    }
    g.setColor(Color.darkGray);
    g.translate(2, 2);
    g.fill(s);
    g.translate(-2, -2);
    g.setColor(getBackgroundColor());
    g.fill(s);
    g.setColor(Color.black);
    g.draw(s);
    // The baseline sits two thirds down; for height 16, y is 16 - 5 = 11.
    g.drawString(tagName, 7, height - (height / 3));

    return img;
  }

  protected Color getBackgroundColor() {
    return BACKGROUND_COLOR;
  }

  public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    updateTagName();
    super.changedUpdate(e, a, f);
  }
}
