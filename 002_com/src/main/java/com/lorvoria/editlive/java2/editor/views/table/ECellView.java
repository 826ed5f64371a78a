/*
 * Sizes and renders one table cell: its attributes are read into a vertical alignment, a fixed CSS
 * width, a background and borders, which then drive layout and painting. Height requirements add
 * any float overhanging the cell's bottom, and layoutMajorAxis shifts children down for middle or
 * bottom alignment. Width requirements honor fixed widths and nowrap and let the cell grow without
 * limit. Painting draws background, children, border, a selection outline and annotations, while
 * vertical caret moves that leave the cell are routed through a TableModel grid to the cell
 * directly above or below.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.table.TableModel;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.java2.editor.views.EParagraphView;
import com.lorvoria.editlive.java2.editor.views.EViewUtilities;
import com.lorvoria.editlive.java2.editor.views.FloatManager;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ECellView extends EBlockView implements AnnotatableView
{

  /**
   * Kept from the constructor; paint compares it with the caret's selected cell, and
   * getNextPositionInTable declares a local of the same name.
   */
  private Element el;
  /**
   * Stays -1 until setColIndex assigns a column.
   */
  private int colIndex = -1;
  /**
   * CENTER until setPropertiesFromAttributes resolves the alignment.
   */
  private int _valign = SwingConstants.CENTER;
  /**
   * Null when built with the element-only constructor; paint and setPropertiesFromAttributes skip
   * it then.
   */
  private BackgroundPainter _background;
  /**
   * Scratch rectangle reused for each child's bounds during paint.
   */
  private Rectangle tempRect = new Rectangle();
    /**
     * Null when no width is set; only a non-percentage value affects width requirements.
     */
    private ELengthValue _cssWidth;
    /**
     * Handed to each TableModel built for caret navigation; null from the element-only
     * constructor.
     */
    private final XMLConfig _config;

  /**
   * edCommand must be non-null; it supplies the config, the thread pool for background painting
   * and the border painter's context.
   */
  public ECellView (EditorCommandHandler edCommand, Element element, int axis)
  {
    super (element, axis, null);
    _config = edCommand.getConfig();
    this.el = element;
    _background = new BackgroundPainter (this, edCommand.getThreadPool());
    setBorderPainter(new TableBorderPainter(edCommand, el, this));
  }

  /**
   * Leaves _config null and creates no background painter, so views built through this
   * constructor neither update nor paint a background.
   */
  public ECellView (Element element)
  {
      super (element);
      _config = null;
  }

  /**
   * Re-reads the style after the superclass: alignment, fixed width and background, then asks the
   * enclosing table, if any, to refresh its annotation manager.
   */
  public void setPropertiesFromAttributes()
  {
    super.setPropertiesFromAttributes();
    AttributeSet attributes = getAttributes();
    setVerticalAlignPropertyFromAttributes (attributes);
    _cssWidth = ELengthValue.parseCSSValue(attributes.getAttribute(CSS.Attribute.WIDTH));
    if (_background != null)
      _background.update ();
    ETableView table = getTable();
    if (table != null)
      table.updateAnnotationManager();
  }

  /**
   * Precedence is CSS vertical-align on the cell, then the cell's HTML valign, then the row
   * element's valign. Matching is exact and case-sensitive: "top" gives TOP, "bottom" gives
   * BOTTOM, and "middle", "Top" or no value give CENTER.
   */
  private void setVerticalAlignPropertyFromAttributes (AttributeSet attributes)
  {
    String valign = null;
    Object oValign = attributes.getAttribute (CSS.Attribute.VERTICAL_ALIGN);
    if (oValign != null) {
      valign = "" + oValign;
    }
    else {
      oValign = attributes.getAttribute (HTML.Attribute.VALIGN);
      if (oValign != null) {
        valign = "" + oValign;
      }
    }

    // Now, if the above didnt set a valign, then we go to the row element
    // and ask the same question.
    if (valign == null) {
      // Assumes the cell element has a parent element, normally its row.
      AttributeSet rowAttr = getElement().getParentElement().getAttributes();
      oValign = rowAttr.getAttribute (HTML.Attribute.VALIGN);
      if (oValign != null) {
        valign = "" + oValign;
      }
    }

    // Now dependant on what the attribs were, alter the internal valign value.
    if (valign == null || valign.equals ("middle") ) {
      _valign = SwingConstants.CENTER;
    }
    else {
      if (valign.equals ("bottom")) {
        _valign = SwingConstants.BOTTOM;
      }
      else {
        if (valign.equals ("top")) {
          _valign = SwingConstants.TOP;
        }
        else {
          _valign = SwingConstants.CENTER;
        }
      }
    }
  }

  /**
   * Refreshes border metrics, then flags both axes as changed so new border insets are laid out
   * again.
   */
  public void updateBorders()
  {
    getBorderPainter().update();
    super.preferenceChanged (null, true, true);
  }

  /**
   * Sets the column index this cell occupies.
   * @param index column index
   */
  public void setColIndex(int index)
  {
    colIndex = index;
  }

  /**
   * Returns the column index this cell occupies.
   * @return column index
   */
  public int getColIndex()
  {
    return colIndex;
  }

  /**
   * Method overriden to align content vertically.
   */
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
  {
    // Children get the target height minus getAddedHeight(), and the same amount is removed from
    // the used height below so extra height never counts as content.
    targetSpan -= getAddedHeight();
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);

    // Used is the content height without added height and insets. Example: targetSpan 100 and used
    // 40 give adjust 30 for CENTER, 60 for BOTTOM, 0 for TOP; if used reaches targetSpan nothing
    // shifts.
    int used = (int) (getPreferredSpan(axis) - getAddedHeight() - getTopInset() - getBottomInset());
    // add an offset to align the cell vertically
    int adjust = 0;

    if (used < targetSpan) {
      if (_valign == SwingConstants.CENTER) {
        adjust = (targetSpan - used) / 2;
      }
      else if (_valign == SwingConstants.BOTTOM) {
        adjust = targetSpan - used;
      }
    }

    // Every child moves by the same amount, keeping their relative positions.
    if (adjust != 0) {
      for (int i = 0; i < spans.length; i++) {
        offsets[i] += adjust;
      }
    }
  }

  /**
   * Computes requirements twice: the plain superclass result and the helper's result with float
   * overhang. When overhang raises the preferred height, each earlier top-aligned ECellView in the
   * same row re-reads its attributes. Maximum is unbounded either way.
   */
  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements requirements) {
    SizeRequirements defaultSize = super.calculateMajorAxisRequirements(axis, requirements);
    FloatManager floatManagerForContext = ViewUtils.getFloatManagerForContext(this);
    SizeRequirements adjustedSize = calculateMajorAxisRequirementsHelper(axis, requirements, floatManagerForContext);
    adjustedSize.maximum = Integer.MAX_VALUE;
    if(adjustedSize.preferred > defaultSize.preferred){
      View parentRow = getParent();
      // Stays 0 if this view is not among the row's children, so no earlier cell is refreshed.
      int currentCellIndex = 0;
      for(int i=0; i<parentRow.getViewCount(); i++){
        if(parentRow.getView(i) == this){
          currentCellIndex = i;
        }
      }

      for(int i=0; i<currentCellIndex; i++){
        View view = parentRow.getView(i);
        if(view instanceof ECellView){
          ECellView previousCell = (ECellView)view;
          if(previousCell.getVerticalAlignment() == SwingConstants.TOP){
            previousCell.setPropertiesFromAttributes();
          }
        }
      }
    }
    return adjustedSize;
  }

  protected SizeRequirements calculateMajorAxisRequirementsHelper(int axis, SizeRequirements requirements, FloatManager floatManager) {
    SizeRequirements req = super.calculateMajorAxisRequirements(axis, requirements);
    return addFloatExtendingBeyondBottomOfView(req, floatManager);
  }

  /**
   * Measures how far a float, relative to the last child, extends below the preferred bottom,
   * records it in _addedHeight and adds it to all three values. Needs at least one child view.
   */
  protected SizeRequirements addFloatExtendingBeyondBottomOfView(SizeRequirements req, FloatManager floatManager) {
    View childView = getView(getViewCount() - 1);
    float endOfElementtYPosition = req.preferred;

    float toAdd = floatManager.getRemainingHeightAtYPosition(endOfElementtYPosition, childView);
    _addedHeight = toAdd;
    req.minimum += toAdd;
    req.preferred += toAdd;
    req.maximum += toAdd;
    return req;
  }

  public int getVerticalAlignment()
  {
    return _valign;
  }

  /**
   * Adds 2 to the preferred width; a fixed CSS width then replaces preferred with the larger of
   * minimum and that width, dropping the 2. Example: minimum 30 and width 50 give 50; width 10
   * gives 30. Percentage widths are not applied here.
   */
  protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requirements)
  {
    requirements = super.calculateMinorAxisRequirements(axis, requirements);
    requirements.preferred += 2;

    if(_cssWidth != null && !_cssWidth.isPercentage()){
      requirements.preferred = (int)Math.max(requirements.minimum, _cssWidth.getValue());
    }
    // Runs after the width override so nowrap pins the minimum to the final preferred width.
    setMinimumWidthForNoWrap(requirements);
    // Allow the cell to grow without limit.
    requirements.maximum = Integer.MAX_VALUE;
    return requirements;
  }


    /**
     * The NOWRAP value must be absent or a String, since it is cast before the case-insensitive
     * comparison.
     */
    void setMinimumWidthForNoWrap(SizeRequirements requirements) {
        if("nowrap".equalsIgnoreCase((String)getElement().getAttributes().getAttribute(HTML.Attribute.NOWRAP))){
            requirements.minimum = requirements.preferred;
        };
    }


  /**
   * Renders using the given rendering surface and area on that surface.
   * The view may need to do layout and create child views to enable
   * itself to render into the given allocation.
   *
   * @param g the rendering surface to use
   * @param a the allocated region to render into
   *
   * @see View#paint
   */
  public void paint (Graphics g, Shape a)
  {
    // Resizer bounds are refreshed on each paint so they follow the cell's latest allocation.
    Rectangle alloc = ViewUtils.convertToRectangle(a);
    setTableResizerBounds (alloc);

    int n = getViewCount();
    // Child offsets are relative to the content area inside the insets.
    int x = alloc.x + getLeftInset();
    int y = alloc.y + getTopInset();
    Rectangle clip = g.getClipBounds();
    // Background goes first so children, border and highlight draw over it.
    if (_background != null)
      _background.paint (g, a);
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      tempRect.x = x + getOffset(X_AXIS, i);
      tempRect.y = y + getOffset(Y_AXIS, i);
      tempRect.width = getSpan(X_AXIS, i);
      tempRect.height = getSpan(Y_AXIS, i);
      if (tempRect.intersects (clip)) {
        paintChild (g, tempRect, i);
      } else if (v instanceof EParagraphView){
          // Paragraphs are always painted, even outside the clip
          paintChild (g, tempRect, i);
      }
    }

    // Paint border
      getBorderPainter().paint (g, a);

    // Highlight the cell when it is selected
    if(((JTextPane)getContainer()).getCaret() instanceof ECaret){
        // The container must be a JTextPane; the outline is a 3-pixel stroke in the caret color.
        ECaret caret = (ECaret)((JTextPane)getContainer()).getCaret();
        if(caret.isCellSelected(this.el)){
          Graphics2D g2 = (Graphics2D) g ;
          Stroke stroke = g2.getStroke();
          g2.setStroke(new BasicStroke(3));
          g2.setColor(((JTextPane)getContainer()).getCaretColor());
          g2.draw(a);
          // Restoring the stroke keeps the 3-pixel width out of annotation painting and later
          // views.
          g2.setStroke(stroke);
        }
    }
    // Annotations paint last, above the border and selection outline.
    paintAnnotation(g, a);
  }


  /**
   * Does nothing when the cell has no enclosing table or the table has no resizer.
   */
  private void setTableResizerBounds(Rectangle alloc)
  {
      View table = getTable();
      if(table != null){
          TableResizer resizer = ((ETableView)table).getResizer();
          if(resizer != null){
              resizer.setBounds(this, alloc);
          }
      }
  }

  /**
   * Walks view ancestors to the first ETableView; returns null when there is none, which callers
   * check.
   */
  private ETableView getTable(){
      View table = getParent();
      while(table != null){
          if(table instanceof ETableView){
              break;
          }
          table = table.getParent();
      }
      return (ETableView)table;
  }

  /**
   * Weight 1 on both axes lets the parent stretch or shrink the cell.
   */
  public int getResizeWeight(int axis)
  {
    return 1;
  }
  public int getNextVisualPositionFrom(int pos, Position.Bias bias, Shape shape, int direction, Position.Bias[] biasRet)
          throws BadLocationException {
      int result = EViewUtilities.getNextVisualPositionFrom(this, pos, bias, shape, direction, biasRet);
      // Only moves leaving the cell vertically are redirected: upward results before the cell's
      // start, or downward results of -1. The TABLE element is found by walking element parents;
      // without one the original result stands.
      if(direction == SwingConstants.NORTH && result < getStartOffset() || direction == SwingConstants.SOUTH && result == -1 ){
          Element table = getElement();
          while(table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE){
              table = table.getParentElement();
          }
          if(table != null){
              result = getNextPositionInTable( bias, shape, direction, biasRet, result, table);
          }
      }
      return result;
  }

    /**
     * model.find gives the cell's grid rectangle with x as column and y as row, so the target is
     * the same column one row up or down. If getElement returns null, the incoming result is
     * returned unchanged.
     */
    private int getNextPositionInTable( Position.Bias bias, Shape shape, int direction, Position.Bias[] biasRet,
                                        int result, Element table) throws BadLocationException {
        TableModel model = new TableModel(table, _config);
        Rectangle thisCell = model.find(getElement());
        int adjust;
        if(direction == SwingConstants.NORTH){
            adjust = -1;
        } else {
            adjust = 1;
        }
        Element el = model.getElement(thisCell.y + adjust, thisCell.x);
        if(el != null){
            if(direction == SwingConstants.NORTH){
                result = getNextVisualPositionAcrossRowsNorth( bias, shape, direction, biasRet, el);
            } else {
                result = getNextVisualPositionAcrossRowsSouth( bias, shape, direction, biasRet, el);
            }
        }
        return result;
    }

    /**
     * Looks in the next row view for the cell view whose element matches the target and asks it
     * for its first position by passing -1. Without a next row or a match, falls back to the
     * target's start offset.
     */
    private int getNextVisualPositionAcrossRowsSouth(Position.Bias bias, Shape shape, int direction, Position.Bias[] biasRet, Element el) throws BadLocationException {
        View eRowParent = getParent();
        View eTableParent = eRowParent.getParent();
        int index = ViewUtils.getOffsetInAncestor(eTableParent, eRowParent);
        if(index + 1 < eTableParent.getViewCount()){
            View nextChild = eTableParent.getView(index + 1);
            View cell = getChildCellViewWithMatchingElement(nextChild, el);
            if(cell != null){
                return EViewUtilities.getNextVisualPositionFrom(cell, -1, bias, shape, direction, biasRet);
            }
        }
        return el.getStartOffset();
    }

    /**
     * Mirrors the south case with the previous row view; the fallback is end offset minus 1, since
     * the end offset is exclusive.
     */
    private int getNextVisualPositionAcrossRowsNorth(Position.Bias bias, Shape shape, int direction, Position.Bias[] biasRet, Element el) throws BadLocationException {
        View eRowParent = getParent();
        View eTableParent = eRowParent.getParent();
        int index = ViewUtils.getOffsetInAncestor(eTableParent, eRowParent);
        if(index > 0){
            View nextChild = eTableParent.getView(index - 1);
            View cell = getChildCellViewWithMatchingElement(nextChild, el);
            if(cell != null){
                return EViewUtilities.getNextVisualPositionFrom(cell, -1, bias, shape, direction, biasRet);
            }
        }
        return el.getEndOffset() - 1; 
    }

    /**
     * Linear scan by element equality; null when no child matches.
     */
    private View getChildCellViewWithMatchingElement(View rowView, Element el) {
        for(int i=0; i<rowView.getViewCount(); i++){
            View cellView = rowView.getView(i);
            if(cellView.getElement().equals(el)){
                return cellView;
            }
        }
        return null;
    }
}
