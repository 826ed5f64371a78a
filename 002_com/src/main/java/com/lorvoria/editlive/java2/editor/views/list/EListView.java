/*
 * Lays out list children top to bottom and paints a marker beside each LI child through an
 * EListPainter. _listPainter is created only in setPropertiesFromAttributes, so markers can be
 * painted only after that has run. _liIndex is a running counter shared by paint, paintChild,
 * paintListMarkers and paintCustomElementItems. paint resets it to the start value, and each LI
 * painted uses the current number and then advances it, so numbering follows paint order. The
 * list's START attribute sets the start value, and an LI's VALUE attribute resets the counter.
 */
package com.lorvoria.editlive.java2.editor.views.list;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * View for a list element. Children are laid out vertically
 * and a list marker is painted beside each list item.
 */
public class EListView extends EBlockView {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.views.EListView");
  private EListPainter _listPainter;
  // Current item number that is to be drawn.
  private int _liIndex = 1;
  // start number of list items for this list
  private int _startLIValue = 1;
  private EditorEventBroadcaster _edCommand;

  EListView() {
    super(null, View.Y_AXIS, null);
  }

  /**
   * @param edCommand an <code>EditorCommandHandler</code>
   * @param element an <code>Element</code>
   */
  public EListView(EditorCommandHandler edCommand, Element element) {
    super(element, View.Y_AXIS, edCommand.getThreadPool());
    _edCommand = edCommand;
  }

  public void paint(Graphics g, Shape allocation) {
    // Resets numbering so the children painted by super.paint start from the list's start value.
    _liIndex = _startLIValue;

    super.paint(g, allocation);

    Rectangle alloc = allocation.getBounds();
    Rectangle clip = g.getClipBounds();

    // This pass runs only when the clip ends before the content area, that is, within the left
    // inset band. With alloc.x = 0, a left inset of 40 and a clip of x = 0 and width 30, 30 < 40,
    // so markers are repainted here.
    if(clip.x + clip.width >= alloc.x + getLeftInset())
      return;

    // childRect keeps the original bounds object while alloc switches to the inside allocation;
    // each loop pass then refills childRect from alloc.
    Rectangle childRect = alloc;
    alloc = getInsideAllocation(allocation);

    int n = getViewCount();
    int endY = clip.y + clip.height;

    // Reset again because the super.paint call above may have advanced the counter.
    _liIndex = _startLIValue;
    for(int i = 0; i < n; i++) {
      childRect.setBounds(alloc);
      childAllocation(i, childRect);
      // Children are stacked vertically, so once one starts below the clip, all later ones do too.
      if(childRect.y >= endY)
        return;

      if(childRect.y + childRect.height >= clip.y) {
        View v = getView(i);
        paintListMarkers(g, childRect, v);
      }
    }
  }

  public void preferenceChanged(final View child,
                                final boolean width,
                                final boolean height) {
    // The height flag is passed to ViewUtils for this view's later siblings before the usual
    // upward propagation.
    ViewUtils.notifySubsequentSiblingsOfChange(this, height);
    super.preferenceChanged(child, width, height);
  }

  protected void paintChild(Graphics g, Rectangle alloc, int index) {
	super.paintChild(g, alloc, index);
	// Each child's marker is painted straight after the child, in the same allocation.
	paintListMarkers(g, alloc, getView(index));
  }

  private void paintListMarkers(Graphics g, Rectangle alloc, View child) {
    final Element childEl = child.getElement();
    final Object childName = childEl.getAttributes().getAttribute(AttributeSet.NameAttribute);

    // Comments take no number and get no marker.
    if (childName == HTML.Tag.COMMENT) {
      return;
    }

    if (childName == HTML.Tag.LI) {

      // While the counter is still at the start value, it is set from the element's position in
      // its parent. The third element with start 1 gets 3, so a repaint that begins mid-list still
      // numbers correctly.
      if (_liIndex == _startLIValue) {
        Element el = child.getElement();
        Element parent = el.getParentElement();
        for (int i = 0; i < parent.getElementCount(); i++) {
          if (el == parent.getElement(i))
            _liIndex = i + _startLIValue;
        }
      }
	  
      // A VALUE attribute replaces the counter for this item; text that is not a number is logged
      // and the counter is kept.
      if (childEl.getAttributes().isDefined(HTML.Attribute.VALUE)) {
        try {
          _liIndex = Integer.parseInt((String) childEl.getAttributes().
                                  getAttribute(HTML.Attribute.VALUE));
        } catch (NumberFormatException nfe) {
          log.debug("Failed to parse start LI value.");
        }
      }

      _listPainter.paint(g, alloc, this, child, _liIndex);
      // Advancing after painting lets the next item continue from here, so VALUE=10 makes the next
      // LI 11.
      _liIndex++;

    } else if (childName == HTML.Tag.UL || childName == HTML.Tag.OL) {
      // skip over UL's and OL's
    } else {
      // so far so good, now lets try and draw *all* the custom HTML elements as well!
      paintCustomElementItems(g, alloc, child);
    }
  }

  /**
   * We need to search all the children of the element - if we come across
   * any LI elements, we should display them.
   *
   * We will do this search recursively.
   */
  private void paintCustomElementItems(final Graphics g,
                                       final Rectangle alloc,
                                       final View custom) {

    // LI views found at any depth inside non-list elements get markers. They use the allocation
    // passed in, not their own, and they take the running number with no VALUE or position
    // handling.
    for (int i = 0; i < custom.getViewCount(); i++) {
      final View child = custom.getView(i);
      final Object childName =
        child.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute);

      if (childName == HTML.Tag.COMMENT) {
        continue;
      }

      if (childName == HTML.Tag.LI) {
        _listPainter.paint(g, alloc, this, child, _liIndex);
        _liIndex++;
      } else if (childName == HTML.Tag.UL || childName == HTML.Tag.OL) {
        // skip over UL's and OL's
      } else {

        // get the childs allocation
        final Shape childShape = custom.getChildAllocation(i, alloc);
        // Recursion passes each non-list child its own allocation inside the current one.
        final Rectangle childBounds =
          childShape instanceof Rectangle ? ((Rectangle)childShape):childShape.getBounds();

        // and recurse...
        paintCustomElementItems(g, childBounds, child);
      }
    }
  }

  protected void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    	
    AttributeSet attrs = getAttributes();
    // The painter is rebuilt from this view's attributes, which also reloads any list image.
    _listPainter = new EListPainter(_edCommand, attrs, getStyleSheet());

    Object startValue = null;
    if (getElement().getAttributes().isDefined(HTML.Attribute.START))
      startValue = getElement().getAttributes().getAttribute(HTML.Attribute.START);
    // A missing or non-String START gives 1. A START that is not a number is logged and leaves the
    // previous start value.
    if (startValue != null && startValue instanceof String) {
      try {
        _startLIValue = Integer.parseInt((String) startValue);
      } catch (NumberFormatException nfe) {
        log.debug("Failed to parse start LI value.");
      }
    } else
      _startLIValue = 1;
    
    updateRenderDirection();
  }
      
    /**
     * Only in right-to-left containers, the left and right border insets are swapped so the marker
     * space sits on the right, where the painter draws markers.
     */
    void updateRenderDirection() {
        if (!getContainer().getComponentOrientation().isLeftToRight()) {
            final Insets insets = _border.getInsets();
            setInsets((short) insets.top, (short) insets.right,
                        (short) insets.bottom, (short) insets.left);
        }
    }
}
