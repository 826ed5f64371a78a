/*
 * Base for chart parts drawn as a labelled rectangle with a backdrop. The element's own rectangle
 * is its view bounds, and it is mapped to and from a model location kept in 4000ths of the
 * painter's inner size. Painting draws the shadow and fill, then the outline, then the label text
 * inside a margin sized from the current text height. Shared scratch objects borrowed from the
 * painter (global point and rectangle) are released after each use. Selection, dragging and font
 * reduction get default hooks that subclasses override.
 */
package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.LineStyle;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.RectRegion;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.TextSink;

abstract public class ChartElement extends SizedRect implements Selectable, FontReducible {

   ChartElement(ChartPainter painter_) {
      m_painter = painter_;
   }

   /**
    * Add the selectable elements paint rectangle to the aggregate paint rectangle for the plot.
    * 
    * @param rect the plot aggregate paint rectangle.
    */
   public void add2PlotPaintRect(SizedRect rect) {
      // The painter's shared rectangle is filled with the bounds plus line margin, added to the
      // plot rectangle, and only then released, because the add must read it before it is handed
      // back.
      if (isVisible()) {
         rect.add(getBoundsWithLine(m_painter.getGlobalRectangle()));
         m_painter.releaseGlobalRectangle();
      }
   }

   void appendImageMap(DeviceContext dc) {}

   public boolean doInvalidateAfterOnScreenDrag() {
      return false;
   };

   public void drawBackDrop(DeviceContext dc) {
      drawBackDropShape(dc, this);
   }

   abstract protected BackDrop getBackDrop();

   public void getMargin(DeviceContext dc, IntPoint retSize2D) {
      int percentMarginY;
      int percentMarginX;
      // Orientation 0 or 1 gives a 20% horizontal and 30% vertical margin, 2 or 3 swaps them, and
      // any other value uses 30% both ways, each as a percent of the device's text height.
      switch (getLabel().getTextStyle().getOrientationType()) {
      case 0:
      case 1:
         percentMarginX = 20;
         percentMarginY = 30;
         break;
      case 2:
      case 3:
         percentMarginX = 30;
         percentMarginY = 20;
         break;
      default:
         percentMarginX = 30;
         percentMarginY = 30;
         break;
      }
      retSize2D.x = dc.getPercentOfTextHeight(percentMarginX, false);
      retSize2D.y = dc.getPercentOfTextHeight(percentMarginY, false);
   }

   public boolean isVisible() {
      return true;
   }

   public void layoutWithFontManager(DeviceContext dc) {
      m_painter.getGlobalFontManager().layout(dc, this);
   }

   public void model2View() {
      LayoutBounds model = getModelLocation();
      // With offset mode the subclass hook alone places the element (it does nothing here);
      // otherwise location and size are scaled from the model and the offset is recomputed from
      // the new view bounds.
      if (model.isUseOffset()) {
         model2ViewXYOffset(model);
      } else {
         IntPoint extent = m_painter.getGlobalPoint();

         m_painter.getInnerSize(extent);
         int innerWidth = extent.x;
         int innerHeight = extent.y;

         // The inner size is copied into locals before the shared point is released, so later
         // calls may reuse it.
         m_painter.releaseGlobalPoint();

         model2ViewLocation(model, innerWidth, innerHeight);
         model2ViewSize(model, innerWidth, innerHeight);
         view2ModelXYOffset(model);
      }
      invalidateView();
   }

   public void model2ViewLocation(LayoutBounds model, int innerWidth, int innerHeight) {
      // Model units are 4000ths of the inner size, rounded to nearest by adding half the divisor:
      // model.x 1000 with innerWidth 602 gives (602000 + 2000) / 4000 = 151, then the painter's
      // m_iX72 origin is added.
      x = m_painter.m_iX72 + (((model.x * innerWidth) + 2000) / 4000);
      y = m_painter.m_iY72 + (((model.y * innerHeight) + 2000) / 4000);
   }

   public void model2ViewSize(LayoutBounds model, int innerWidth, int innerHeight) {
      // Only elements that are not auto-sized take their size from the model; isAutoSize is true
      // here, so by default the size is left alone.
      if (!isAutoSize()) {
         width = ((model.width * innerWidth) + 2000) / 4000;
         height = ((model.height * innerHeight) + 2000) / 4000;
      }
   }

   public void model2ViewXYOffset(LayoutBounds model) {}

   public void view2Model() {
      view2Model(true);
   }

   public void view2Model(boolean invalidate) {
      // Invalidation comes first so the area at the old bounds is repainted before the model is
      // rewritten.
      if (invalidate) {
         invalidateView();
      }
      LayoutBounds model = getModelLocation();
      convertToModelRect(this, model);
      view2ModelXYOffset(model);
   }

   public void view2ModelXYOffset(LayoutBounds model) {}

   void invalidateView() {
      m_painter.invalidate(this, true, true);
   }

   boolean selectIfHit(ChartSelection selection) {
      // A hit is a point inside the element's own rectangle; the element then becomes the
      // selection's new selectable.
      if (contains(selection.m_x, selection.m_y)) {
         selection.setNewSelectable(this);
         return true;
      }
      return false;

   }

   abstract protected Label getLabel();

   abstract protected LayoutBounds getModelLocation();

   final int getShadowX() {
      return m_painter.m_iX36;
   }

   final int getShadowY() {
      return m_painter.m_iY36;
   }

   void drawBackDropFill(DeviceContext dc, SizedRect rectArea) {
      int x = rectArea.x;
      int y = rectArea.y;
      int w = rectArea.width;
      int h = rectArea.height;
      BackDrop backDrop = getBackDrop();
      // The shadow is two black strips just outside the right and bottom edges, each shifted by
      // the painter's m_iX36 and m_iY36, drawn before the fill.
      if (m_painter != null && backDrop.getLineStyle().isShadow()) {
         int shiftX = getShadowX();
         int shiftY = getShadowY();
         dc.blackness(x + w, y + shiftY, shiftX, h);
         dc.blackness(x + shiftX, y + h, w, shiftY);
      }
      // A null pen makes this pass fill only; the outline is drawn separately by
      // drawBackDropOutline.
      dc.setNullPen();
      dc.setFill(backDrop.getFill().getBrush());
      ChartPainter.drawRectangle(dc, x, y, w, h, false);
      if (dc.isGeneratingImageMap()) {
         appendImageMap(dc);
      }
   }

   void drawBackDropOutline(DeviceContext dc, SizedRect rectArea) {
      dc.setPen(getBackDrop().getLineStyle());
      dc.setNullFill();
      ChartPainter.drawRectangle(dc, rectArea.x, rectArea.y, rectArea.width, rectArea.height, false);
   }

   void drawBackDropShape(DeviceContext dc, SizedRect rectArea) {
      drawBackDropFill(dc, rectArea);
      drawBackDropOutline(dc, rectArea);
   }

   void drawLabel(DeviceContext dc, int fontId_) {
      drawBackDrop(dc);
      Label label = getLabel();
      TextFormat thisStyle = label.getTextStyle();
      // A font id of -1 picks the label's own font; any other value selects that font for
      // painting.
      if (fontId_ == -1) {
         m_painter.selectFontForLabel(dc, label);
      } else {
         m_painter.selectFontForPaint(dc, label, fontId_);
      }
      SizedRect rectArea = this;
      // The element's own bounds are shrunk in place for the text and grown back afterwards. Both
      // steps measure the margin from the device's text height, so the font must not change
      // between them or the bounds will drift.
      shrinkForMargin(dc);
      dc.drawText(getLabelBuffer(), rectArea, thisStyle);
      growForMargin(dc);
   }

   int getFontHeight() {
      return fontHeight;
   }

   SizedRect getBoundsWithLine(SizedRect retSize) {
      retSize.copy(this);
      int marginX = 0;
      int marginY = 0;
      LineStyle theLine = getBackDrop().getLineStyle();
      // A null line adds no margin; otherwise the painter converts the line weight into horizontal
      // and vertical margins.
      if (!theLine.isNull()) {
         int weight = theLine.getWeight();
         marginX = Math.max(m_painter.getLineMarginX(weight), marginX);
         marginY = Math.max(m_painter.getLineMarginY(weight), marginY);
      }
      // Draggable elements and shadowed lines get at least the painter's m_iX72 and m_iY72 margin,
      // so the grown rectangle still covers the shadow or drag outline.
      if (doInvalidateAfterOnScreenDrag() || theLine.isShadow()) {
         marginX = Math.max(marginX, m_painter.m_iX72);
         marginY = Math.max(marginY, m_painter.m_iY72);
      }
      retSize.grow(marginX, marginY);
      return retSize;
   }

   void updateFontHeight() {
      // The working height is reset from the label's font, undoing any reduction stored through
      // setFontItemHeight.
      fontHeight = getLabel().getFont().m_nHeight;
   }

   boolean isAutoSize() {
      return true;
   }

   void growForMargin(DeviceContext dc) {
      IntPoint size = m_painter.getGlobalPoint();
      getMargin(dc, size);
      int multiplier = 1;
      grow(size.x * multiplier, size.y * multiplier);
      m_painter.releaseGlobalPoint();
   }

   void shrinkForMargin(DeviceContext dc) {
      IntPoint size = m_painter.getGlobalPoint();
      getMargin(dc, size);
      grow(-size.x, -size.y);
      m_painter.releaseGlobalPoint();
   }

   void setFontHeight(int i) {
      fontHeight = i;
   }

   /**
    * Selects the label font at the current (possibly reduced) height; the font that was selected
    * is kept for restoreFontHeight.
    */
   void setCurrentFontHeight(DeviceContext dc) {
      // The previous font is kept so restoreFontHeight can put it back. Calling this twice before
      // a restore overwrites the first saved font.
      savedFont = dc.getCurrentFont();
      m_painter.selectFontForPaint(dc, getLabel(), fontHeight);
   }

   void restoreFontHeight(DeviceContext dc) {
      // The saved font is cleared after use, so a second restore does nothing.
      if (savedFont != null) {
         dc.setFont(savedFont);
         savedFont = null;
      }
   }

   private com.mirafen.paint.Font savedFont;

   void convertToModelRect(SizedRect rectIn, SizedRect rectOut) {
      IntPoint extent = m_painter.getGlobalPoint();
      m_painter.getInnerSize(extent);
      int innerWidth = extent.x;
      int innerHeight = extent.y;
      m_painter.releaseGlobalPoint();

      int aX = rectIn.x - m_painter.m_iX72;
      int aY = rectIn.y - m_painter.m_iY72;
      // This inverts model2ViewLocation with rounding by half the divisor, so a zero inner width
      // or height throws ArithmeticException. The round trip need not be exact: 151 pixels at
      // innerWidth 602 gives (604000 + 301) / 602 = 1003, not 1000.
      rectOut.x = ((aX * 4000) + (innerWidth / 2)) / innerWidth;
      rectOut.y = ((aY * 4000) + (innerHeight / 2)) / innerHeight;
      rectOut.width = ((rectIn.width * 4000) + (innerWidth / 2)) / innerWidth;
      rectOut.height = ((rectIn.height * 4000) + (innerHeight / 2)) / innerHeight;
   }

   void setAutoLocation(boolean bv) {
      getModelLocation().setAutoLocation(bv);
   }

   void setAutoSize(boolean v) {
      getModelLocation().setAutoSize(v);
   }

   void drawLabelAt(DeviceContext dc, int x, int y, int length, boolean horizontal, boolean vertical) {
      Label label = getLabel();
      TextSink buffer = getLabelBuffer();
      // The painter draws the text at the given position, and the bounds are then grown by the
      // text margin.
      m_painter.drawLabelText(dc, label, this, buffer, x, y, length, horizontal, vertical);
      growForMargin(dc);
   }

   /**
    * Get the display text buffer.
    * 
    * @return A character buffer containing the textual representation of the object's value.
    */
   TextSink getLabelBuffer() {
      Label owner = getLabel();
      // The label writes its text into the painter's shared global buffer, and that buffer is what
      // is returned.
      return owner.valueToBuffer(m_painter.getGlobalBuffer());
   }

   public ChartPainter m_painter;

   protected int fontHeight;

   public DragTarget createSelectionDraggable(DragContext dctx) {
      return new SelectionDraggable(dctx, this);
   }

   /**
    * This informs the object that it will be deleted.<p>
    * 
    * The default implementation is a no-op.
    */
   public void delete() {}

   /**
    * @see ChartSelection
    */
   public void getAPISelectionParams(int[] params) {}

   /**
    * @see ChartSelection
    */
   public void getSelectionRgn(RectRegion rgn) {
      // By default the selection region is just the element's rectangle.
      ChartSelection.setRegionFromRect(rgn, this);
   };

   /**
    * This method indicates whether painting the object slection adornements is cost effective.<p>
    * 
    * The default implementation returns the result of <code>isVisible()</code>.
    * 
    * @return Whether painting the selection is cost effective.
    */
   public boolean isSelectionPaintable() {
      return isVisible();
   }

   public boolean doReduceFonts(DeviceContext dc) {
      return false;
   }

   public int getFontHeightReduceMin() {
      return getLabel().getFontHeightMinReduce();
   }

   public int getFontItemCount() {
      // Each element has one font item, so the index passed to getFontItemHeight and
      // setFontItemHeight is ignored and both use fontHeight.
      return 1;
   }

   public int getFontItemHeight(int index) {
      return fontHeight;
   }

   public int getOptimalFontReductionPercent() {
      return 100;
   }

   public void initFontItem(DeviceContext dc, int index) {
      updateFontHeight();
   }

   public boolean isOptimalFontReduction() {
      return false;
   }

   public void layoutWithCurrentFonts(DeviceContext dc) {
   }

   public void reduceFontFailed(DeviceContext dc) {
   }

   public void setFontItemHeight(int itemIndex, int height) {
      fontHeight = height;
   }
}
