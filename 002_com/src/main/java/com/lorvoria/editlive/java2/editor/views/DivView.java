package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Block view for DIV that can float left or right, registers with a FloatManager, and widens its
 * insets around floats.
 */
public class DivView extends EBlockView implements FloatableView, AnnotatableView {

  boolean _floating;
  boolean _isOnLeft;
  Resizer _resizer;
  boolean _testingMode;

  int _leftFloatInset;
  int _rightFloatInset;

  public DivView(Element element, int axis, ThreadPool pool) {
    super(element, axis, pool);
    // Resizing is only on the horizontal axis and uses the whole edge.
    _resizer = new Resizer(this);
    _resizer.setAllowResizeNorthSouth(false);
    _resizer.setResizeEntireEdge(true);
  }

  /**
   * Creates the view without a resizer.
   */
  public DivView(Element element, int axis) {
    // Leaves _resizer null, and every use of it is null-checked.
    super(element, axis);
  }

  public void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    StyleSheet sheet = getStyleSheet();
    AttributeSet cssAttributes = sheet.getViewAttributes(this);

    // String.valueOf turns a missing FLOAT into "null", which setFloatFields treats as not
    // floating.
    setFloatFields(String.valueOf(cssAttributes.getAttribute(CSS.Attribute.FLOAT)));
    if (_floating) {
      if (getFloatManager() == null) {
        // Only a floating DIV owns a manager, and it keeps its existing one across refreshes.
        setFloatManager(new FloatManager());
      }
    } else {
      setFloatManager((FloatManager)null);
    }
    // Must follow the float-manager change, since the insets depend on the manager for the
    // context.
    updateInsets(getFloatManagerForContext());
  }

  void updateInsets(FloatManager floatManager) {
    if (shouldInsetsBeUpdated(floatManager)) {
      Insets insets = _border.getInsets();
      updateFloatedInsets(floatManager);
      // Float insets are added on top of the border insets every time, never accumulated.
      setInsets((short)insets.top, (short)(insets.left + _leftFloatInset), (short)insets.bottom,
                (short)(insets.right + _rightFloatInset));
    }
  }

  private boolean shouldInsetsBeUpdated(FloatManager floatManager) {
    // Any view with a float manager in context is updated, and updateFloatedInsets gives a
    // non-floated view zero float insets.
    return floatManager != null;
  }

  private void updateFloatedInsets(FloatManager floatManager) {
    _leftFloatInset = 0;
    _rightFloatInset = 0;
    if (isFloated()) {
      if (isOnLeft()) {
        _leftFloatInset = (short)floatManager.getLeftInsetOfView(this);
      } else {
        // A negative right inset is treated as 0.
        _rightFloatInset = (short)Math.max(floatManager.getRightInset(this), 0);
      }
    }
  }

  FloatManager getFloatManagerForContext() {
    return ViewUtils.getFloatManagerForContext(this);
  }

  public void setParent(View parent) {
    if (_resizer != null) {
      _resizer.setParent(parent);
    }
    // In testing mode only the resizer sees the parent, so the view is not attached.
    if (!_testingMode) {
      super.setParent(parent);
    }
  }

  public void paint(Graphics g, Shape allocation) {
    if (_resizer != null) {
      _resizer.setBounds(allocation);
    }
    if (!_testingMode) {
      super.paint(g, allocation);
    }
  }

  protected void paintBorder(Graphics g, Rectangle alloc) {
    Rectangle newAlloc = clipAllocToFloatingInsets(alloc);
    superPaintBorder(g, newAlloc);
  }

  protected void paintBackground(Graphics g, Rectangle alloc) {
    Rectangle newAlloc = clipAllocToFloatingInsets(alloc);
    superPaintBackground(g, newAlloc);
  }

  protected void superPaintBorder(Graphics g, Rectangle newAlloc) {
    super.paintBorder(g, newAlloc);
  }

  protected void superPaintBackground(Graphics g, Rectangle newAlloc) {
    super.paintBackground(g, newAlloc);
  }

  private Rectangle clipAllocToFloatingInsets(Shape allocation) {
    Rectangle alloc = allocation instanceof Rectangle ? (Rectangle)allocation : allocation.getBounds();

    if (isFloated()) {
      // When floated, the border and background are shrunk by the float insets.
      alloc = new Rectangle(alloc.x + _leftFloatInset, alloc.y,
                            alloc.width - (_leftFloatInset + _rightFloatInset), alloc.height);
    }
    return alloc;
  }
  void setFloatFields(String attributeValue) {

    if ("left".equals(attributeValue)) {
      _floating = true;
      _isOnLeft = true;
    } else if ("right".equals(attributeValue)) {
      _floating = true;
      _isOnLeft = false;
    } else {
      _floating = false;
      _isOnLeft = false;
    }
  }

  public float getAlignment(int axis) {
    // A floated DIV is aligned hard to its side: 0 for left, 1 for right.
    if (axis == X_AXIS && _floating) {
      if (_isOnLeft) {
        return 0;
      } else {
        return 1;
      }
    }
    return super.getAlignment(axis);
  }

  public boolean isFloated() {
    return _floating;
  }

  public boolean isOnLeft() {
    return _isOnLeft;
  }

  public void preferenceChanged(View child, boolean width, boolean height) {

    // this makes the views coming after this to be layed out so that they do not
    // want to float on the same line as it is floated.  nb we have to do this despite the
    // fact that it triggers a re-layout
    if (isFloated() && !height) {
      // Forcing a height change makes the views after this one lay out again so they do not share
      // its line.
      height = true;
    }

    // let the subsequent siblings know about the change so they are laid out again
    ViewUtils.notifySubsequentSiblingsOfChange(this, height);

    super.preferenceChanged(child, width, height);
  }

  public void setSize(float width, float height) {

    FloatManager floatManager = getFloatManagerForContext();

    // A view that is not floating is removed before sizing and a floating one is added after, so
    // the manager has the final size.
    if (!_floating) {
      // Assumes a float manager exists in context; a null one throws here.
      floatManager.removeView(this);
      updateInsets(floatManager);
    }

    super.setSize(width, height);

    if (_floating) {
      floatManager.addView(this);
      updateInsets(floatManager);
    }
  }

  /*
   * Only recheck and repass the preference change if the size has changed
   * that way it might be drawn hinky but at least it will update the float manager
   */
  protected void layout(int width, int height) {
    int oldwidth = getWidth();
    int oldheight = getHeight();
    super.layout(width, height);
    boolean widthChanged = (getWidth() != oldwidth);
    boolean heightChanged = (getHeight() != oldheight);
    // Only a real size change of a floated view is passed on, which avoids endless re-layout.
    if (isFloated() && (widthChanged || heightChanged)) {
      preferenceChanged(this, widthChanged, heightChanged);
    }
  }

  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
    //  we have to know where we are in the parent chain and offset everything,
    //  otherwise the coordinate system will be wrong
    int indexInParent = ViewUtils.getOffsetInParent(this);
    // Assumes the parent is an EBlockView; any other parent throws ClassCastException.
    EBlockView parent = (EBlockView)getParent();
    int xOffset = parent.getOffset(X_AXIS, indexInParent);
    int yOffset = parent.getOffset(Y_AXIS, indexInParent);

    //  use a simple recursive search through the views

    int pos = searchForFloatingImageAtPosition(this, x, y, bias, xOffset, yOffset);
    // -1 means no floated image contained the point.
    if (pos != -1) {
      // we have found a floatable view near to the position
      return pos;

    } else {
      // we have not found a floatable view that ballparks the position so lets
      // do it the expensive way
      return super.viewToModel(x, y, a, bias);
    }
  }

  /**
   * the following recursively searches for (*potentially* the grand)children
   * that are floating image views and contain points close to x and y
   * (only rough, as otherwise eblockview will do it expensively).
   */
  private int searchForFloatingImageAtPosition(EBlockView compositeView, float x, float y, Position.Bias[] bias,
                                               int xOffset, int yOffset) {
    int n = compositeView.getViewCount();
    for (int i = 0; i < n; i++) {
      View child = compositeView.getView(i);
      if (child instanceof EBlockView) {

        EBlockView eblockView = (EBlockView)child;
        // Offsets add up only down the chain, so each child starts from its parent's offset.
        int childXOffset = xOffset + compositeView.getOffset(X_AXIS, i);
        int childYOffset = yOffset + compositeView.getOffset(Y_AXIS, i);

        int pos = searchForFloatingImageAtPosition(eblockView, x, y, bias, childXOffset, childYOffset);
        if (pos != -1) {
          // we have found a floating image
          return pos;
        }

      } else if (child instanceof LorvoriaImageView) {
        LorvoriaImageView image = (LorvoriaImageView)child;
        if (image.isFloated()) {

          View parent = child.getParent();
          // A floated image's parent is assumed to be an EParagraphRow.
          EParagraphRow rowView = (EParagraphRow)parent;

          // lay out the children of the row until you get to this child
          float imageX = rowView.getOffset(X_AXIS, i) + xOffset;
          // The width is the image's span alone.
          float imageWidth = rowView.getSpan(X_AXIS, i);
          // Index i is the child's index in compositeView but is used on the row.
          float imageY = rowView.getOffset(Y_AXIS, i) + yOffset;
          float imageHeight = rowView.getSpan(Y_AXIS, i);

          // we will take care of modifying the coordinates to the parent's offset here
          imageX += ViewUtils.getParentOffsetInBody(rowView, X_AXIS);
          imageY += ViewUtils.getParentOffsetInBody(rowView, Y_AXIS);

          // Bounds are inclusive, so a point on an edge counts as a hit.
          if (imageX <= x && x <= imageX + imageWidth && imageY <= y && y <= imageY + imageHeight) {
            // we have found a floating image
            Element imageElement = child.getElement();
            // The model position is the start of the image element.
            return imageElement.getStartOffset();
          }
        }
      }
    }
    // we haven't found a floating image
    return -1;
  }

  
  protected boolean isAfter(int x, int y, Rectangle innerAlloc) {
    final int axis = getAxis();
    if (axis == X_AXIS) {
      return x > innerAlloc.width + innerAlloc.x;
    } else {
      // Below the inner area counts as after only if no child div is at that point.
      if (y <= innerAlloc.height + innerAlloc.y) {
        return false;
      } else {
        // we're under the border, but check that no child div is at the point
        return !ViewUtils.isChildDivsAtPoint(this, x, y, innerAlloc.x, innerAlloc.y);
      }
    }
  }

  public int getSpan(int axis, int childIndex) {
    return super.getSpan(axis, childIndex);
  }


  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
    SizeRequirements requirements;
    if (isFloated()) {

      requirements = calculateMajorAxisRequirementsHelper(axis, r, ViewUtils.getFloatManagerForChildContext(this));

      //this ensures that it will be allocated its full width and placed appropriately
      // as we have set this at the preferred width we will be placed full 'width', and not fill space
      requirements.maximum = requirements.preferred;
    } else {
      requirements = super.calculateMajorAxisRequirements(axis, r);
    }
    return requirements;
  }

  protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
    SizeRequirements minorAxisRequirements = getWidthConsideringFloating(axis, r);


    // A floated DIV with no CSS width keeps the child-based width.
    if (!_floating || cssWidthDefined()) {

      SizeRequirements supersRequirements = super.calculateMinorAxisRequirements(axis, r);

      if (cssWidthDefined()) {

        //here to deal with case where there is an image in the table cell being placed down the size of the column
        minorAxisRequirements.minimum = Math.max(minorAxisRequirements.minimum, supersRequirements.minimum);
        // With a CSS width, all three sizes are pinned to the larger minimum.
        minorAxisRequirements.preferred = minorAxisRequirements.minimum;
        minorAxisRequirements.maximum = minorAxisRequirements.minimum;
      } else {
        minorAxisRequirements = supersRequirements;
      }
    }
    return minorAxisRequirements;
  }

  /**
   * we have to take into acount the preferred and minimum width of each child when there is floating
   * otherwise we will be wider than our longest line and that is no good for the float manager.
   * this is basically from box view - with the exception of checking for floating and dealing with the
   * fact that the last row may be ignoring the insets
   */
  private SizeRequirements getWidthConsideringFloating(int axis, SizeRequirements r) {
    long pref = 0;
    int min = 0;
    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View view = getView(i);
      float inset = 0;

      if (!ignoreInsets(view)) {
        FloatManager floatManager = ViewUtils.getFloatManagerForContext(view);
        // Each child's width includes the left float inset its context applies.
        inset = floatManager.getLeftInsetOfView(view);
      }

      min = (int)Math.max((int)view.getMinimumSpan(axis) + inset, min);
      // Summed as float and cast back through int, so a very large span is cut off.
      pref = (long)Math.max((int)view.getPreferredSpan(axis) + inset, pref);
    }

    if (r == null) {
      r = new SizeRequirements();
      // Centred alignment is used only when a new requirements object is made.
      r.alignment = 0.5f;
    }
    r.preferred = (int)pref;
    r.minimum = min;
    r.maximum = (int)pref;

    return r;
  }

  /*
   * a paragraph with a single row that holds a floated view ignores the insets
   */
  private boolean ignoreInsets(View view) {
    boolean ignore = false;

    // Only a single-row paragraph with a floated child skips the inset.
    if (view instanceof EParagraphView && view.getViewCount() == 1) {

      View row = view.getView(0);

      for (int i = 0; i < row.getViewCount(); i++) {
        if (ViewUtils.isFloatedView(row.getView(i))) {
          ignore = true;
          break;
        }
      }
    }

    return ignore;
  }

  private boolean cssWidthDefined() {
    AttributeSet viewAttributes = getAttributes();
    return viewAttributes.getAttribute(CSS.Attribute.WIDTH) != null;
  }
}
