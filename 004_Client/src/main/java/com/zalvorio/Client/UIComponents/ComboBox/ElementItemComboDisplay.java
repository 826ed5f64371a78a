/*
 * Wraps an ElementItem so it can be shown, searched and sorted in combo boxes and multi-column
 * lists. The icon is chosen from the wrapped item's element type, and the text segments come from
 * the item's string array. Matching, ordering and equality all delegate to the item. The static
 * wrap method builds a list of displays whose column widths are sized from each item's element.
 */
package com.zalvorio.Client.UIComponents.ComboBox;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.Searchable;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Combo display for ElementItems.
 * 
 *
 */
public class ElementItemComboDisplay implements ComboDisplay, ConvertStringArray, Searchable,
    Comparable {

  private Application application;
  /**
   * Column widths handed to the renderer. The constructor defaults them to 40 and 260 until wrap
   * or setWidths replaces them.
   */
  private int[] widths;
  private ElementItem elementItem;
  private ImageIcon standardImage;
  private ImageIcon projectImage;
  private ImageIcon requestImage;
  /**
   * Drives the hatched border that the multi-segment renderer draws.
   */
  private boolean hilite = false;
  
  /**
   * Constructor.
   * 
   * @param application
   * @param elementItem
   */
  public ElementItemComboDisplay(Application application, ElementItem elementItem) {
    this.application = application;
    this.elementItem = elementItem;
    this.standardImage = application.getImage(UIConstants.ELEMENT_SMALL);
    this.projectImage = application.getImage(UIConstants.PROJECT_SMALL);
    this.requestImage = application.getImage(UIConstants.REQUEST_SMALL);
    widths = new int[2];
    widths[0] = 40;
    widths[1] = 260;
  }

  /**
   * @inheritDoc
   */
  @Override
  public String getToolTipText(JList list, Object value, int index, 
      boolean isSelected, boolean cellHasFocus) {
    return null;
  }
  
  /**
   * @inheritDoc
   */
  @Override
  public ImageIcon getIcon(JList list, Object value, int index, 
      boolean isSelected, boolean cellHasFocus) {
    // Element types: 1 = project, 2 = request
    switch(elementItem.getElement().getType()) {
      case 1: return projectImage;
      case 2: return requestImage;
    }
    // Any other type value falls back to the plain element icon.
    return standardImage;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Color getForegroundColor(JList list, Object value, int index, 
      boolean isSelected, boolean cellHasFocus) {
    // Null keeps the renderer's normal color; grey is returned only when the list is disabled.
    return list.isEnabled() ? null : Color.GRAY;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Font getFont(JList list, Object value, int index, 
      boolean isSelected, boolean cellHasFocus) {
    return application.getStandardFont();
  }
  
  /**
   * @inheritDoc
   */
  @Override
  public int[] getCellWidths(JList list, Object value, int index, boolean isSelected, 
      boolean hasFocus) {
    return widths;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Color getBackgroundColor(JList list, Object value, int index, 
      boolean isSelected, boolean cellHasFocus) {
    return null;
  }

  /**
   * @return the widths
   */
  public int[] getWidths() {
    return widths;
  }

  /**
   * @param widths the widths to set
   */
  public void setWidths(int[] widths) {
    // The array is stored, not copied, so later changes by the caller show up in rendering.
    this.widths = widths;
  }  
  
  /**
   * @inheritDoc
   */
  public String[] toStringArray() {
    return elementItem.toStringArray();
  }

  /**
   * @return the elementItem
   */
  public ElementItem getElementItem() {
    return elementItem;
  }

  /**
   * @param elementItem the elementItem to set
   */
  public void setElementItem(ElementItem elementItem) {
    this.elementItem = elementItem;
  }
  
  /**
   * @inheritDoc
   */
  @Override
  public String toString() {
    return elementItem.toString();
  }

  /**
   * @inheritDoc
   */
  public boolean isMatch(String searchString, boolean isCaseSensitive, boolean isStartsWith) {
    // An empty wrapper never matches, rather than failing on the null item.
    if (getElementItem() == null) {
      return false;
    }
    return getElementItem().isMatch(searchString, isCaseSensitive, isStartsWith);
  }

  /**
   * @inheritDoc
   */
  public int compareTo(Object o) {
    // Comparison works against another wrapper or a bare ElementItem, so sorted lookups can use
    // the raw item. Any other object ranks as greater than this one.
    if (o instanceof ElementItemComboDisplay) {
      return getElementItem().compareTo(((ElementItemComboDisplay)o).getElementItem());
    }
    if (o instanceof ElementItem) {
      return getElementItem().compareTo((ElementItem)o);
    }
    return -1;  // We are less than anything but an element item
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean equals(Object o) {
    // Equality holds against a bare ElementItem as well as against another wrapper; null and other
    // types are unequal.
    if (o==null) { return false; }
    if (o instanceof ElementItemComboDisplay) {
      return this.getElementItem().equals(((ElementItemComboDisplay)o).getElementItem());
    }
    if (o instanceof ElementItem) {
      return this.getElementItem().equals((ElementItem)o);
    }
    return false;
  }

  /**
   * Return the cell widths we will use when this is used in a combo box or multi column list.
   * @param application
   * @param element
   * 
   * @return
   */
  public static int[] getCellWidthsElementItems(Application application, Element element) {
    // The first width is the display width, in the standard font, of the element's maximum-length
    // value, masked or not; the second is a fixed 260. With a null element the method returns
    // early with 40 and 0.
    int[] ia = new int[2];
    ia[0] = 40;
    if (element==null) {
      return ia;
    }
    ia[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(
        element.getMaxLength(), application.getStandardFont(),
        element.isMasked(), element.getMask()
    );
    ia[1] = 260;
    return ia;
  }

  /** @inheritDoc */
  public boolean isHighlighted() {
    return hilite;
  }

  /** @inheritDoc */
  public void setHighlighted(boolean hilite) {
    this.hilite = hilite;
  }

  /**
   * Replaces all three type icons at once, so every element type then shows this one image.
   */
  public void setImage(ImageIcon image) {
    this.standardImage = image;
    this.projectImage = image;
    this.requestImage = image;
  }

  /**
   * Each wrapper gets its widths from its own item's element, so items from different elements in
   * one list can get different first-column widths.
   */
  public static List<ElementItemComboDisplay> wrap(Application application, List<ElementItem> items) {
    List<ElementItemComboDisplay> list = new ArrayList<>();
    for (ElementItem item : items) {
      ElementItemComboDisplay cd = new ElementItemComboDisplay(application, item);
      cd.setWidths(ElementItemComboDisplay.getCellWidthsElementItems(application, item.getElement()));
      list.add(cd);
    }
    return list;
  }
}
