/*
 * Supplies the attribute keys to strip and the attribute sets to add when an element is resized.
 * The remove lists name both the HTML attribute and the CSS property for width, height or both;
 * they are built once and exposed read-only. The add methods pick a single key from the element's
 * tag.
 */
package com.lorvoria.editlive.util;

import com.lorvoria.editlive.common.ElementUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Utilities for properly resizing tags with styles.
 */
public class ResizingUtils {

  private static final List WIDTH;
  
  private static final List HEIGHT;
  
  private static final List WIDTH_AND_HEIGHT;

	
	static {
    LinkedList widthList = new LinkedList();
    widthList.add(HTML.Attribute.WIDTH);
    widthList.add(CSS.Attribute.WIDTH);
    WIDTH = Collections.unmodifiableList(widthList);
    
    LinkedList heightList = new LinkedList();
    heightList.add(HTML.Attribute.HEIGHT);
    heightList.add(CSS.Attribute.HEIGHT);
    HEIGHT = Collections.unmodifiableList(heightList);
    
    LinkedList widthAndHeightList = new LinkedList();
    // This list is built from lists that are already filled, so WIDTH and HEIGHT must be set
    // first. Its order is HTML width, CSS width, HTML height, CSS height.
    widthAndHeightList.addAll(WIDTH);
    widthAndHeightList.addAll(HEIGHT);
    WIDTH_AND_HEIGHT = Collections.unmodifiableList(widthAndHeightList);
	}

  public static List getWidthRemoveList() {
    return WIDTH;
  }
  
  public static List getHeightRemoveList() {
    return HEIGHT;
  }
  
  public static List getHeightAndWidthRemoveList() {
    return WIDTH_AND_HEIGHT;
  }
	
	public static SimpleAttributeSet getWidthAddList(Element el, int newWidth) {
	  // For example, a DIV resized to 120 gets CSS width "120px", while any other tag gets HTML
	  // width "120". The number is written as given, so zero or negative values pass through.
	  String value = String.valueOf(newWidth);
	  Object width;
   
    if (ElementUtils.getTag(el) == HTML.Tag.DIV) { //need to use a css width
      width = CSS.Attribute.WIDTH;
      value += "px"; //css widths take a 'px' unit
    } else {
      width = HTML.Attribute.WIDTH;
    }
   
    return createAttributeSet(width, value);
	}
	
	public static SimpleAttributeSet getHeightAddList(Element el, int newHeight) {
    String value = String.valueOf(newHeight);
    Object height;
   
    if (ElementUtils.getTag(el) == HTML.Tag.DIV) { //need to use a css height
      height = CSS.Attribute.HEIGHT;
      value += "px"; //css heights take a 'px' unit
    } else {
      height = HTML.Attribute.HEIGHT;
    }
    
    return createAttributeSet(height, value);
  }

  private static SimpleAttributeSet createAttributeSet(Object attributeName, String value) {
    SimpleAttributeSet add = new SimpleAttributeSet();
    add.addAttribute(attributeName, value);
    return add;
  }
}
