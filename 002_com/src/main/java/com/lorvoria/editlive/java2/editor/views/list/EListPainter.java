/*
 * Paints the marker beside one list item: an image from the CSS list-style-image, or else a shape
 * or a numbered label chosen by list-style-type. The constructor reads the list's own attributes
 * once, loading the list image and keeping the list's type only when no image could be loaded.
 * paint then lets the item's own image or type override the list's. Before drawing, paint moves
 * the allocation onto the item's first line, unless the item starts with a nested list. The marker
 * goes left of the allocation in left-to-right components and right of it otherwise, and numbered
 * labels come from the index the caller passes.
 */
package com.lorvoria.editlive.java2.editor.views.list;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.css.URLValue;
import com.lorvoria.editlive.java2.editor.lists.ListTypeConverter;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

class EListPainter {

  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.views.list.EListPainter");

  private AttributeSet _attrs;
  /**
   * Icon loaded from the list's image URL, or null when there is no URL or loading failed; while
   * it is non-null, _type stays null.
   */
  private Icon _image;
  private String _imageURL;
  /**
   * The list's list-style-type, read only when no list image loaded; null makes getChildType fall
   * back to the parent's tag.
   */
  private String _type;
  private EditorEventBroadcaster _edCommand;
  private StyleSheet _stylesheet;

  EListPainter() {
  }

  public EListPainter(final EditorEventBroadcaster edCommand, final AttributeSet attrs, final StyleSheet ss) {
    _attrs = attrs;
    _edCommand = edCommand;
    _stylesheet = ss;
    // Only a URLValue counts as an image here; any other value, including a plain string, leaves
    // the list with no image.
    Object val = _attrs.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
    if (val instanceof URLValue) {
      URLValue url = (URLValue) val;
      _imageURL = url.getURL();
    } else {
      _imageURL = null;
    }

    _type = null;
    // The list image is loaded once here and reused by every paint call that does not find a
    // different URL on the item.
    _image = getImageForURL(edCommand, ss, _imageURL);
    if (_image == null) {
      Object typeVal = _attrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
      _type = typeVal == null ? null : typeVal.toString();
    }

  }


  /**
   * Accepts both a bare URL and the url(...) form. It tokenizes on parentheses and keeps the
   * second token when there is one, so "url(a.png)" gives "url" then "a.png" and keeps "a.png",
   * while "a.png" alone is kept as is. Returns null for null or "none", for an image that loads as
   * null, and for any exception, which is logged at debug level.
   */
  private ImageIcon getImageForURL(final EditorEventBroadcaster edCommand,
                                   final StyleSheet ss,
                                   final String imgstr) {

    if (imgstr != null && !imgstr.equals("none")) {
      String tmpstr = null;
      try {
        StringTokenizer st = new StringTokenizer(imgstr, "()");
        if (st.hasMoreTokens())
          tmpstr = st.nextToken();
        if (st.hasMoreTokens())
          tmpstr = st.nextToken();

        // Relative paths are resolved against the stylesheet base. With no base, a relative path
        // makes new URL throw, and the catch returns null.
        if (ss.getBase() != null)
          tmpstr = URLUtils.combineURL(ss.getBase().toString(), tmpstr);
        URL u = new URL(tmpstr);
        HttpManagerImpl manager = new HttpManagerImpl();
        final Image img = manager.getImage(u);
        if (img == null)
          return null;
        return new ImageIcon(img);
      } catch (Exception e) {
        log.debug("Failed to download list style image: " + tmpstr, e);
      }
    }
    return null;

  }

  /**
   * Parent list views allocation.
   * Child item views allocation.
   * Child number.
   */
  public void paint(final Graphics g,
                    final Rectangle allocation,
                    final EListView listView,
                    final View child,
                    final int liIndex) {

    final Container container = listView.getContainer();

    // Vertical fraction of the allocation used to place the marker; 0 keeps the marker at the
    // allocation's top.
    float align = 0;
    Shape shape;
    // Walks item view, then its first child, then that child's first row. The allocation is
    // narrowed to that row and align is taken from the row, so the marker lines up with the first
    // line of text.
    if (child.getViewCount() > 0) {

      final View pView = child.getView(0);
      final Object cName = ElementUtils.getTag(pView.getElement());

      // align to the first line only when the first child is not a nested list
      if (cName != HTML.Tag.OL &&
          cName != HTML.Tag.UL &&
          pView.getViewCount() > 0) {

        // Any null allocation along the way leaves align at 0 and the allocation unchanged.
        shape = child.getChildAllocation(0, allocation);
        if (shape != null) {

          shape = pView.getChildAllocation(0, shape);
          final View pChild = pView.getView(0);

          if (shape != null && pChild.getViewCount() > 0) {

            align = pChild.getAlignment(View.Y_AXIS);
            // This changes the caller's Rectangle in place, so the caller's allocation afterwards
            // describes the first row.
            updateAllocation(allocation, pChild, shape);
          }
        }
      }
    }

    // An image URL set on the item itself overrides the list's, and is loaded only when it differs
    // from the list URL.
    Icon icon = _image;
    String childImageURL = getChildImage(child);
    if (childImageURL != null && !childImageURL.equals(_imageURL))
      icon = getImageForURL(_edCommand, _stylesheet, childImageURL);

    // An image takes precedence over every list-style-type, and the font and colour below are
    // never set for it.
    if (icon != null) {

      drawIcon(g, allocation, align, container, icon);
      return;
    }

    // draw the "type"
    String childtype = getChildType(child);

    // The font comes from the item's own attributes, so numbered labels match the item text.
    Font font = ((StyledDocument)(child.getDocument())).getFont(child.getAttributes());
    if (font != null)
      g.setFont(font);

    StyleSheet styleSheet = ((HTMLDocument)child.getElement().getDocument()).getStyleSheet();
    setBulletPointColor(g, child, styleSheet);

    // 6 is the bullet size in pixels. For a left-to-right list with allocation.x = 40, x = 40 - 6
    // - 5 = 29.
    int x = getBulletPosition(container, allocation, 6);
    // The bullet's bottom sits on the align line, but its top never rises above the allocation.
    // For y = 100, height = 20 and align = 0.8, this gives 100 + 16 - 6 = 110.
    int y = Math.max(allocation.y, allocation.y + (int)(align * allocation.height) - 6);

    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                     RenderingHints.VALUE_ANTIALIAS_ON);
    // Any type not matched here draws nothing. Antialiasing is switched on only for these shapes
    // and labels, and is set to off afterwards.
    if (childtype.equals("square"))
      g.fillRect(x, y, 6, 6);
    else if (childtype.equals("circle"))
      g.drawOval(x, y, 6, 6);
    else if (childtype.equals("disc"))
      g.fillOval(x, y, 6, 6);
    else if (childtype.equals("decimal"))
      drawLetter(container, g, '1', allocation, align, liIndex);
    else if (childtype.equals("lower-alpha"))
      drawLetter(container, g, 'a', allocation, align, liIndex);
    else if (childtype.equals("upper-alpha"))
      drawLetter(container, g, 'A', allocation, align, liIndex);
    else if (childtype.equals("lower-roman"))
      drawLetter(container, g, 'i', allocation, align, liIndex);
    else if (childtype.equals("upper-roman"))
      drawLetter(container, g, 'I', allocation, align, liIndex);
    else if (childtype.equals("none"))
      ; // no list style, nothing to draw
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                     RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  /**
   * The colour is the stylesheet foreground for the item's attributes, so bullets follow the
   * item's CSS colour.
   */
  void setBulletPointColor(Graphics g, View child, StyleSheet stylesheet) {
    Color foreground = stylesheet.getForeground(child.getAttributes());
    g.setColor(foreground);
  }

    /**
     * Measures each child of the row inside the row's shape. x comes from the first child and the
     * widths are summed, so children of width 30 and 50 starting at x = 40 give x = 40 and width =
     * 80. y and height come from the last child with a positive height. parent.getBounds() gives a
     * new Rectangle on each pass.
     */
    void updateAllocation(Rectangle allocation, View pChild, Shape parent) {
        for (int i = 0; i < pChild.getViewCount(); i++) {
            Shape shape = parent.getBounds();

            shape = pChild.getChildAllocation(i, shape);

            if (shape != null) {
                Rectangle tempRect = shape instanceof Rectangle ? (Rectangle)shape : shape.getBounds();

                if (tempRect.height > 0) {
                    allocation.y = tempRect.y;
                    allocation.height = tempRect.height;
                }

                if (i == 0) {
                    allocation.x = tempRect.x;
                    allocation.width = tempRect.width;
                }
                else
                    allocation.width += tempRect.width;
            }
        }
    }

    /**
     * Uses the bullet rule with the icon's width and height: the icon's bottom sits on the align
     * line, and it is never placed above the allocation.
     */
    private void drawIcon(Graphics g,
                          Rectangle allocation,
                          float align,
                          Component c,
                          Icon image) {

    // draw the "picture"
    g.setColor(Color.black);

    int x = getBulletPosition(c, allocation, image.getIconWidth());
    int y = Math.max(allocation.y, allocation.y + (int)(align * allocation.height) - image.getIconHeight());

    image.paintIcon(c, g, x, y);
  }

  /**
   * The label is the formatted index plus a dot on the text side, so index 3 with '1' gives "3."
   * left to right. The baseline is at least one ascent below the allocation top, so the glyphs
   * stay inside it.
   */
  private void drawLetter(Component c, Graphics g, char letter, Rectangle allocation, float align, int index) {
    g.setColor(Color.black);

      String label = formatItemNum(index, letter);
      label = addDotToLetter(c, label);
      
      FontMetrics fm = g.getFontMetrics();
      int strlen = fm.stringWidth(label);

      int x = getBulletPosition(c, allocation, strlen);
      int y = Math.max(allocation.y + fm.getAscent(), allocation.y + (int)(allocation.height * align));
      g.drawString(label, x, y);
  }

    /**
     * Right-to-left components put the dot first, so "3" becomes ".3".
     */
    String addDotToLetter(Component component, String label) {
        if (isLeftToRight(component))
            return label + ".";
        return "." + label;
    }

    /**
     * Left to right, the marker ends 5 pixels left of the allocation. Otherwise it starts 5 pixels
     * past the right edge; for x = 40 and width = 200 that is 245.
     */
    int getBulletPosition(Component component, Rectangle allocation, int strlen) {
        if (isLeftToRight(component))
            return (allocation.x - strlen - 5);
        return (allocation.x + allocation.width + 5);
    }

    private boolean isLeftToRight(Component component) {
        return component.getComponentOrientation().isLeftToRight();
    }

  /**
   * The switch falls through on purpose: 'A' and 'I' set uppercase, then run the 'a' and 'i'
   * cases, and the result is upper-cased after the switch. '1' and any other character give the
   * plain decimal number.
   */
  protected String formatItemNum(int itemNum, char type) {
    String formattedNum;
    boolean uppercase = false;
    switch(type) {
      case 'A': uppercase = true;
      case 'a': formattedNum = formatAlphaNumerals(itemNum); break;
      case 'I': uppercase = true;
      case 'i': formattedNum = formatRomanNumerals(itemNum); break;
      case '1':
      default : formattedNum = String.valueOf(itemNum);
    }
    if (uppercase)
      formattedNum = formattedNum.toUpperCase();
    return formattedNum;
  }

  private String formatAlphaNumerals(int itemNum) {
    return ListTypeConverter.convertToAlphabetic(itemNum);
  }

  private String formatRomanNumerals(int num) {
    return ListTypeConverter.convertToRoman(num);
  }

  /**
   * Lookup order: the item's list-style-type, then the item's list-style shorthand as a whole
   * string, then the list's _type. Last comes "decimal" when the parent view's element is an OL,
   * and "disc" otherwise.
   */
  private String getChildType(View childView) {
    Object childtype = childView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
    if (childtype == null)
      childtype = childView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE);

    if (childtype == null) {
      if (_type == null) {
        View v = childView.getParent();
        if (v.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.OL) {
          childtype = "decimal";
        } else {
          childtype = "disc";
        }
      } else
        childtype = _type;
    }
    return childtype.toString();
  }


  /**
   * Unlike the constructor, this also accepts a plain String value as an image URL.
   */
  private String getChildImage(View childView) {
    Object val = childView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);

    if (val instanceof URLValue) {
      URLValue uval = (URLValue) val;
      return uval.getURL();
    } else if (val instanceof String)
      return (String) val;

    return null;
  }
}
