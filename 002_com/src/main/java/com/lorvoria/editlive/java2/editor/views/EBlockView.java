package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;

/**
 * Block view that paints floated children above flowing ones, ignores floats in major-axis sizing
 * and offsets, and pushes cleared children below the floats before them.
 */
public class EBlockView extends BlockView implements ClearView, AnnotatableView {

  /**
   * Cache the float manager for this portion of the document.
   */
  private FloatManager _floatManager;

  /**
   * Caches the current clear state for this block based on its current attribute set.
   */
  private int _clearState;

  /**
   * The border painter that will paint the border for this block.
   */
  protected BorderPainter _border;

  private BackgroundPainter _background;

  private Rectangle tempRect=new Rectangle();
  public float _addedHeight = 0;

  private ViewAnnotationManager _viewAnnotationManager;

  /**
   * Creates a new BlockView for the given element and axis.
   *
   * @param elem the element to represent
   * @param axis either View.X_AXIS or View.Y_AXIS
   */
  public EBlockView(Element elem, int axis, ThreadPool imagePool) {
    super(elem, axis);
    _border = createBorderPainter();
    _background = createBackgroundPainter(imagePool);
  }

  /**
   * Creates no border or background painter, so updateBorder skips its inset and background
   * refresh for this view.
   */
  public EBlockView(Element element, int axis) {
    super(element, axis);
  }

  public EBlockView(Element e) {
    this(e, View.Y_AXIS, null);
  }

  public FloatManager getFloatManager() {
    return _floatManager;
  }

  protected void setFloatManager(FloatManager manager) {
    _floatManager = manager;
  }

  protected BorderPainter createBorderPainter() {
    return new BorderPainter(getElement(), this);
  }

  protected BackgroundPainter createBackgroundPainter(ThreadPool imagePool) {
    return new BackgroundPainter(this, imagePool);
  }

  public void setViewAnnotationManager(ViewAnnotationManager viewAnnotationManager) {
    _viewAnnotationManager = viewAnnotationManager;
  }

  protected void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    updateBorder();
    setClearState(getAttributes());
    updateAnnotationManager();
  }

  public void updateAnnotationManager() {
    if( _viewAnnotationManager != null ) _viewAnnotationManager.setPropertiesFromAttributes(this);
  }

  private void updateBorder() {
    if( _border != null ) {
      _border.update();
      Insets i = _border.getInsets();
      // The superclass stores insets as shorts, so the painter's int insets are narrowed here.
      setInsets((short) i.top, (short) i.left, (short) i.bottom, (short) i.right);
      // The background is refreshed only when a border painter exists.
      _background.update();
    }
  }

  /**
   * Paints the the view.
   *
   * @param g         the rendering surface to use
   * @param allocation the allocated region to render into
   * @see View#paint
   */
  public void paint(Graphics g, Shape allocation) {
    Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
    // Background first, then flowing children, then floated children so floats draw over the flow,
    // then the border, and annotations last on top.
    paintBackground(g, alloc);
    paintChildren(g, alloc, false);
    paintChildren(g, alloc, true);
    paintBorder(g, alloc);
    paintAnnotation(g, allocation);
  }

  protected void paintAnnotation(Graphics g, Shape allocation) {
    if( _viewAnnotationManager != null ) {
      _viewAnnotationManager.paint(g, allocation);
    }
  }

  private void paintChildren(Graphics g, Rectangle alloc, boolean paintFloated) {
    int n = getViewCount();
    int x = alloc.x + getLeftInset();
    int y = alloc.y + getTopInset();
    Rectangle clip = g.getClipBounds();

    for (int i = 0; i < n; i++) {
      View v = getView(i);
      if (skipView(paintFloated, v)) continue;

      tempRect.x = x + getOffset(View.X_AXIS, i);
      tempRect.y = y + getOffset(View.Y_AXIS, i);
      tempRect.width = getSpan(View.X_AXIS, i);
      tempRect.height = getSpan(View.Y_AXIS, i);
      // A non-floated div whose own box misses the clip is still painted when one of its child
      // divs reaches into the clip.
      if (tempRect.intersects(clip) ||
              (v instanceof DivView
                      && !((DivView) v).isFloated()
                      && ViewUtils.isChildDivsIntersectRectangle((DivView)v, clip, tempRect.x, tempRect.y))) {
        paintChild(g, tempRect, i);
      }

    }
  }

  /**
   * True when the view's float state differs from the pass, so each child is painted in exactly
   * one of the two passes.
   */
  private boolean skipView(boolean paintFloated, View v) {
    boolean isViewFloated = ViewUtils.isFloatedView(v);
    return (isViewFloated && !paintFloated) || !isViewFloated && paintFloated;
  }

  /**
   * Paints the border around the view.
   *
   * @param g     the rendering surface to use
   * @param alloc the allocated region to render into
   */
  protected void paintBorder(Graphics g, Rectangle alloc) {
    if (_border != null) {
      _border.updateGridLines();
      _border.paint(g, alloc);
    }
  }

  /**
   * Paints the background of the view.
   *
   * @param g     the rendering surface to use
   * @param alloc the allocated region to render into
   */
  protected void paintBackground(Graphics g, Rectangle alloc) {
    if (_background != null) {
      _background.paint(g, alloc);
    }
  }

  /**
   * Calculate the next visual position from pos ([N,S,E,W] = [North, South,
   * East, West]. This delegates the logic to EViewUtilities.
   *
   * @throws BadLocationException
   */
  public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                       int direction, Position.Bias[] biasRet) throws BadLocationException {
    return EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
  }

  public BorderPainter getBorderPainter() {
    return _border;
  }

  protected void setBorderPainter(BorderPainter border) {
    _border = border;
  }

   /**
    * Provides a mapping from the document model coordinate space to the
    * coordinate space of the view mapped to it.
    *
    * @param pos the position to convert
    * @param a   the allocated region to render into
    * @return the bounding box of the given position
    * @exception BadLocationException  if the given position does not represent a
    *                                  valid location in the associated document
    * @see View#modelToView
    */
  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
    ECaret caret = (ECaret) ((JTextComponent) getContainer()).getCaret();
    Shape s = null;
    // DivViews skip the caret helper and always use the superclass mapping.
    if (!(this instanceof DivView)) {
     s = ViewUtils.modelToViewHelper(caret, pos, a, b, getElement(), getEndOffset());
    }
    return (s != null) ? s : super.modelToView(pos, a, b);
  }

  /**
   * Override of the default implementation in View; take into account margins, borders,
   * and float manager.
   * Fetches the child view that represents the given point in the
   * model.  If there is no reasonable location to represent the
   * point, the closest view is used to handle it.
   * <p>
   * This is implemented to call <code>childAllocation(int,Rectangle)</code>
   * after determining the target child view.
   *
   * @param x   the X coordinate >= 0
   * @param y   the Y coordinate >= 0
   * @param alloc   the allocated region to render into
   * @return the view
   * @see View#getViewAtPoint
   */
  protected View getViewAtPoint(int x, int y, Rectangle alloc) {
    int majorPoint, allocMajor;
    if (getAxis() == Y_AXIS) {
      majorPoint = y;
      allocMajor = alloc.y;
    } else {
      majorPoint = x;
      allocMajor = alloc.x;
    }

    // A point before the first child maps to the first child; a point matching no child falls
    // through to the last child.
    if (majorPointComesBeforeAllocation(majorPoint, allocMajor, getAxis())) {
      childAllocation(0, alloc);
      return getView(0);
    }

    FloatManager floatManager = ViewUtils.getFloatManagerForChildContext(this);
    float leftFloatYPos = floatManager.getLeftAlignedFloatingViewYPosition(x, y);
    // The right-side lookup takes the distance from the allocation's right edge. Float.MIN_VALUE
    // is the "no float here" result tested below.
    float rightFloatYPos = floatManager.getRightAlignedFloatingViewYPosition(alloc.width - x, y);

    for (int i = 0; i < getViewCount(); i++) {
      View v = getView(i);
      // Floating div views are ignored in all cases unless the point is exactly inside
      // the bounds of the floating div.
      if (v instanceof DivView) {
        int extraTopMargin = ((DivView) v).getExtraTopMargin();
        int xOffset = alloc.x + getOffset(X_AXIS, i);
        // The extra top margin from clearing moves the div's box down and is taken off its height.
        int yOffset = alloc.y + getOffset(Y_AXIS, i) + extraTopMargin;
        if  (!((DivView) v).isFloated()) {
          if (ViewUtils.isChildDivsAtPoint((DivView) v, x, y, xOffset, yOffset)) {
            childAllocation(i, alloc);
          return v;
        }
        } else {
          int  childWidth = getSpan(X_AXIS, i);
          int childHeight = getSpan(Y_AXIS, i) - extraTopMargin;
          // Bounds are inclusive on all four edges here, unlike isPointHorizontallyInView, where
          // points on the edge miss.
          if (xOffset <= x && x <= xOffset + childWidth
              && yOffset <= y && y <= yOffset + childHeight) {
            childAllocation(i, alloc);
            return v;
          }
        }
      }
      // A non-floating view is hit when the point lies beside a float within its
      // vertical extent and horizontally inside the view.
      if (!ViewUtils.isFloatedView(v)
          && isPointInViewWhenViewIsNotFloating(getAxis(), leftFloatYPos, rightFloatYPos, i, y)
          && isPointHorizontallyInView(i, alloc, x)) {
        childAllocation(i, alloc);
        return v;
      }
      if (v instanceof EParagraphView) {
        int paragraphXOffset = getOffset(X_AXIS, i) + alloc.x;
        int paragraphYOffset = getOffset(Y_AXIS, i) + alloc.y;
        if (ViewUtils.isPointInFloatingImage(x, y, (EParagraphView) v, paragraphXOffset, paragraphYOffset)) {
          childAllocation(i, alloc);
          return v;
        }
      }
      if (ViewUtils.isFloatedView(v)) {
        if (isPointInFloatedView(x, alloc, leftFloatYPos, rightFloatYPos, i, v)) {
          childAllocation(i, alloc);
          return v;
        }
      } else if (isPointInNonFloatingView(alloc, majorPoint, allocMajor, getAxis(), i)) {
        childAllocation(i, alloc);
        return v;
      }
    }
    childAllocation(getViewCount() - 1, alloc);
    return getView(getViewCount() - 1);
  }

  private boolean isPointHorizontallyInView(int i, Rectangle alloc, int x) {
    int xOffset = getOffset(X_AXIS, i);
    int xSpan = getSpan(X_AXIS, i);
    return (x > alloc.x + xOffset
            && x < alloc.x + xOffset + xSpan);
  }

  /**
   * A left float takes precedence; with only a right float the point's own y must also lie within
   * the child's extent.
   */
  boolean isPointInViewWhenViewIsNotFloating(int axis, float leftY, float rightY, int viewIndex, int y) {
    if (leftY != Float.MIN_VALUE) {
      int offset = getOffset(axis, viewIndex);
      int span = getSpan(axis, viewIndex);
      return offset <= leftY && leftY < offset + span;
    }
    else if (rightY != Float.MIN_VALUE) {
      int offset = getOffset(axis, viewIndex);
      int span = getSpan(axis, viewIndex);
      return offset <= rightY && rightY < offset + span
              && offset <= y && y <= offset + span;
    }
    return false;
  }

  private boolean isPointInFloatedView(int x, Rectangle alloc, float leftFloatYPos, float rightFloatYPos, int i, View v) {
    if (xPosInFloat(x, alloc, v, X_AXIS, i) &&
        yPosInFloat(alloc, Y_AXIS, leftFloatYPos, rightFloatYPos, i, v))
      return true;
    return false;
  }

  private boolean xPosInFloat(int x, Rectangle alloc, View v, int axis, int viewIndex) {
    float floatWidth = getSpan(axis, viewIndex);
    FloatableView floatView = (FloatableView) v;
    Rectangle childAllocation = new Rectangle();
    // Filling an empty rectangle gives the child's box relative to this view; both float sides are
    // then tried.
    childAllocation(viewIndex, childAllocation);
    return ViewUtils.isXPosInView(x, childAllocation, floatWidth, floatView, true) ||
        ViewUtils.isXPosInView(x, childAllocation, floatWidth, floatView, false);
  }

  private boolean yPosInFloat(Rectangle alloc, int axis, float floatingLeftViewYPosition,
                              float floatingRightViewYPosition, int viewIndex, View view) {
    int offset = getOffset(axis, viewIndex);
    int span = getSpan(axis, viewIndex);
    // The cleared top margin is not part of the float's hit area.
    if (view instanceof EBlockView) {
      int extraTopMargin = ((EBlockView) view).getExtraTopMargin();
      offset += extraTopMargin;
      span -= extraTopMargin;
    }
    if (floatingLeftViewYPosition != Float.MIN_VALUE) {
      return offset <= floatingLeftViewYPosition && floatingLeftViewYPosition < offset + span;
    }
    else if (floatingRightViewYPosition != Float.MIN_VALUE) {
      return offset <= floatingRightViewYPosition && floatingRightViewYPosition < offset + span;
    }
    return false;
  }

  private boolean isPointInNonFloatingView(
      Rectangle alloc, int majorPoint, int allocMajor, int axis, int i) {
    int offset = getOffset(axis, i);
    int span = getSpan(axis, i);
    if (offset < majorPoint
        && majorPoint < allocMajor + offset + span)
      return true;
    return false;
  }

  private boolean majorPointComesBeforeAllocation(int majorPoint,
                                                  int allocMajor,
                                                  int axis) {
    return majorPoint < allocMajor + getOffset(axis, 0);
  }


  public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
    // Attributes are refreshed before the superclass update so children are rebuilt against
    // current insets; the float manager is told only afterwards.
    setPropertiesFromAttributes();
    super.changedUpdate(changes, a, f);
    ViewUtils.getFloatManagerForChildContext(this).changeUpdate(changes);
  }

  public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    // The float manager is told of the removal before the superclass rebuilds the children.
    ViewUtils.getFloatManagerForChildContext(this).removeUpdate(e);
    super.removeUpdate(e, a, f);
  }

  void setClearState(AttributeSet attributeSet) {
    _clearState = ViewUtils.getClearAttribute(attributeSet);
  }

  public int getClearState() {
    return _clearState;
  }

  public int getExtraTopMargin() {
    return _border == null ? 0 : _border.getExtraTopMargin();
  }

  public void setExtraTopMargin(int extraTopMargin) {
    // Both painters keep the margin; getExtraTopMargin reads the border's copy.
    if (_border != null) _border.setExtraTopMargin(extraTopMargin);
    if (_background != null) _background.setExtraTopMargin(extraTopMargin);
  }

  public void preferenceChanged(View child, boolean width, boolean height) {
    super.preferenceChanged(child, width, height);
    // A child's size change can change the border, so insets are recomputed.
    updateBorder();
  }

  /**
   * Lays out the children along the minor axis. Each view is aligned within the
   * target span if its maximum span is smaller, otherwise it fills the target span.
   * Percentage widths/heights are resolved against the target span, and floated
   * divs are shifted by the insets of the floats beside them unless cleared.
   *
   * @param targetSpan  int, the target span
   * @param axis        the axis being layed out &#0927; X_AXIS or Y_AXIS.
   * @param offsets     the offsets of the views &#0927; filled in by the
   *                    method
   * @param spans       the span of the views &#0927; filled in by the method
   */
  protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    int n = getViewCount();

    Object key = (axis == X_AXIS)
            ? CSS.Attribute.WIDTH
            : CSS.Attribute.HEIGHT;

    for (int i = 0; i < n; i++) {
      View view = getView(i);

      int min = (int) view.getMinimumSpan(axis);
      int max = (int) view.getMaximumSpan(axis);

      AttributeSet attributeSet = view.getAttributes();
      ELengthValue cssLengthValue = ELengthValue.parseCSSValue(attributeSet.getAttribute(key));
      if (cssLengthValue != null && cssLengthValue.isPercentage()) {
        // A percentage width or height is resolved against the target span but never below the
        // minimum: 50% of 600 gives 300, raised to 320 if the minimum is 320.
        min = max = Math.max((int) cssLengthValue.getValue(targetSpan), min);
      }

      if (max < targetSpan) {
        float align = view.getAlignment(axis);
        // Narrower children are placed by alignment: target 600, max 400, alignment 0.5 gives
        // offset 100.
        offsets[i] = (int) ((targetSpan - max) * align);
        spans[i] = max;
      } else {
        offsets[i] = 0;
        spans[i] = Math.max(min, targetSpan);
      }

      if (view instanceof DivView) {
        DivView divChild = (DivView) view;
        if (divChild.isFloated()) {
          FloatManager floatManager = ViewUtils.getFloatManagerForContext(divChild);
          if (divChild.isOnLeft()) {
            // Clear state 1 clears both sides, 2 the right and 3 the left, as in addForClear; a
            // cleared float keeps its unshifted offset.
            if (divChild.getClearState() != 3 && divChild.getClearState() != 1) {
              offsets[i] += floatManager.getLeftInsetOfView(divChild);
            }
          }
          else if (divChild.getClearState() != 2 && divChild.getClearState() != 1) {
            offsets[i] -= floatManager.getRightInset(divChild);
          }
        }
      }
    }
  }

  // Widened to public access.
  public int getOffset(int axis, int childIndex) {
    return super.getOffset(axis, childIndex);
  }


 protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets,
                                 int[] spans) {
    // Spans are first set to preferred sizes, then a shared grow or shrink factor is found, then
    // offsets are assigned.
    long preferred = layoutMajorAxisFirstPass(axis, spans);
    int[] diffs = new int[getViewCount()];
    float adjustmentFactor = layoutMajorAxisSecondPass(targetSpan, axis, spans, preferred, diffs);
    layoutMajorAxisFinalAdjustments(offsets, spans, adjustmentFactor, diffs);
  }

  protected long layoutMajorAxisFirstPass(int axis, int[] spans) {
    long preferred = 0;
    for (int i = 0; i < getViewCount(); i++) {
      View view = getView(i);
      spans[i] = (int) view.getPreferredSpan(axis);
      // Floated children keep their own span but add nothing to the preferred total.
      if (!ViewUtils.isFloatedView(view))
        preferred += spans[i];
      if (view instanceof ClearView) {
        int addForClear = (int) addForClear(view);
        ClearView clearView = (ClearView) view;
        int currentTop = clearView.getExtraTopMargin();
        // The margin is reset and a relayout requested only when the value changes, so a stable
        // layout stops re-notifying.
        if (addForClear != currentTop) {
          clearView.setExtraTopMargin(addForClear);
          view.preferenceChanged(view, true, true);
        }
      }
    }
    return preferred;
  }

  protected float layoutMajorAxisSecondPass(int targetSpan, int axis, int[] spans, long preferred, int[] diffs) {
    // Example: target 500, preferred 400, non-floated maximums summing to 600 give factor 100 /
    // 200 = 0.5, so a child with preferred 100 and maximum 200 grows by 50.
    long desiredAdjustment = targetSpan - preferred;
    float adjustmentFactor = 0.0F;

    if (desiredAdjustment != 0) {
      long totalSpan = 0;
      for (int i = 0; i < getViewCount(); i++) {
        View view = getView(i);
        if (!ViewUtils.isFloatedView(view)) {
          int span;
          if (desiredAdjustment < 0) {
            span = (int) view.getMinimumSpan(axis);
            diffs[i] = spans[i] - span;
          } else {
            span = (int) view.getMaximumSpan(axis);
            diffs[i] = span - spans[i];
          }
          totalSpan += span;
        }
      }

      float maximumAdjustment = (float) Math.abs(totalSpan - preferred);
      // Float division by zero yields an infinity rather than throwing; the clamp below keeps the
      // factor within -1 to 1.
      adjustmentFactor = ((float) desiredAdjustment) / maximumAdjustment;
      adjustmentFactor = Math.min(adjustmentFactor, 1.0F);
      adjustmentFactor = Math.max(adjustmentFactor, -1.0F);
    }
    return adjustmentFactor;
  }

  protected void layoutMajorAxisFinalAdjustments(int[] offsets, int[] spans, float adjustmentFactor, int[] diffs) {
    int totalOffset = 0;
    for (int i = 0; i < getViewCount(); i++) {
      // Floated children start at the current offset but do not advance it, so they overlap the
      // next flowing child.
      offsets[i] = totalOffset;
      if (!ViewUtils.isFloatedView(getView(i))) {
        if (adjustmentFactor != 0) {
          float adjF = (adjustmentFactor * diffs[i]);
          spans[i] += Math.round(adjF);
        }
        // The running offset saturates at Integer.MAX_VALUE instead of wrapping negative.
        totalOffset = (int) Math.min((long) totalOffset + (long) spans[i], Integer.MAX_VALUE);
      }
    }
  }

  /**
   * Height a cleared view must move down to pass the floats before it; 0 for views that are not
   * ClearViews or that have any other clear state.
   */
  public long addForClear(View view) {
    if (view instanceof ClearView) {
      int clearState = ((ClearView) view).getClearState();
      FloatManager floatManager = ViewUtils.getFloatManagerForContext(view);
      switch (clearState) {
        case 1: return (long) floatManager.getRemainingHeightAtView(view);
        case 2: return (long) floatManager.getRemainingRightHeightAtView(view);
        case 3: return (long) floatManager.getRemainingLeftHeightAtView(view);
      }
    }
    return 0;
  }

  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
    if (r == null) {
      r = new SizeRequirements();
    }
    AttributeSet attributes = getAttributes();
    Object cssWidth = attributes.getAttribute(CSS.Attribute.WIDTH);
    Object cssHeight = attributes.getAttribute(CSS.Attribute.HEIGHT);
    if (axis == X_AXIS) {
      // An explicit non-percentage width or height is left to the superclass; a percentage falls
      // through to the float-aware sum.
      if (cssAttributeExplicitlySet(cssWidth)) {
        return super.calculateMajorAxisRequirements(axis, r);
      }
    }
    else if (cssAttributeExplicitlySet(cssHeight)) {
      return super.calculateMajorAxisRequirements(axis, r);
    }

    // Floated children do not contribute to the size along the major axis.
    float min = 0;
    float pref = 0;
    float max = 0;

    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      if (!(v instanceof FloatableView) || !((FloatableView) v).isFloated()) {
        min += v.getMinimumSpan(axis);
        pref += v.getPreferredSpan(axis);
        max += v.getMaximumSpan(axis);
      }
    }
    // Sums are accumulated as floats and truncated once when stored.
    r.alignment = 0.5f;
    r.minimum = (int) min;
    r.preferred = (int) pref;
    r.maximum = (int) max;

    return r;
  }

  private boolean cssAttributeExplicitlySet(Object cssLengthAttribute) {
    // Any value whose text ends in "%" counts as not explicitly set.
    return cssLengthAttribute != null && !cssLengthAttribute.toString().trim().endsWith("%");
  }

  protected SizeRequirements calculateMajorAxisRequirementsHelper(int axis, SizeRequirements r,
                                                                  FloatManager floatManager) {
    SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);
    return addFloatExtendingBeyondBottomOfView(req, floatManager);
  }


  protected SizeRequirements addFloatExtendingBeyondBottomOfView(SizeRequirements req, FloatManager floatManager) {
    View childView = getView(getViewCount()-1);
    // Bottom of the last child in float-manager coordinates, including the container's top inset,
    // where floats still extending below are measured.
    float endOfElementtYPosition = floatManager.calculateYPosition(childView) +
    		                       childView.getPreferredSpan(View.Y_AXIS) +
                                   getContainer().getInsets().top;
    float toAdd = floatManager.getRemainingHeightAtYPosition(endOfElementtYPosition, childView);
    // The extra height is recorded and added to minimum, preferred and maximum alike.
    _addedHeight = toAdd;
    req.minimum += toAdd;
    req.preferred += toAdd;
    req.maximum += toAdd;
    return req;
  }

  public String getToolTipText(float x, float y, Shape allocation) {
    // Without an annotation manager there is no tooltip.
    return _viewAnnotationManager == null ? null :
            _viewAnnotationManager.getToolTipText(x, y, ViewUtils.convertToRectangle(allocation));
  }

  public Cursor getCursorFor(MouseEvent event, int pos, Point point, Rectangle allocation) {
    // Without an annotation manager no cursor is chosen.
    return _viewAnnotationManager == null ? null :
            _viewAnnotationManager.getCursorFor(event, pos, allocation, point);
  }

  // Widened to public access.
  public int getSpan(int axis, int childIndex) {
    return super.getSpan(axis, childIndex);
  }

  protected float getAddedHeight() {
    return _addedHeight;
  }

  // Widened to public access.
  public short getTopInset() {
      return super.getTopInset();
  }

  public short getBottomInset() {
      return super.getBottomInset();
  }

  public short getLeftInset() {
      return super.getLeftInset();
  }

  public short getRightInset() {
      return super.getRightInset();
  }
}
