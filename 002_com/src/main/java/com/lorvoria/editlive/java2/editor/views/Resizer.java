/*
 * Lets the user resize the element behind a Swing text view by dragging handles drawn around it.
 * setBounds lays out eight handle rectangles from the view's allocation, and paintResizeHandles
 * draws the ones whose axis is enabled. Mouse moves and presses run a hit test that picks the
 * resize direction and cursor; a press also records the start point and size. Each later drag
 * works out a new width and height and writes them as element attributes through the pane's
 * DocumentModifier. setParent attaches the mouse listeners and supplies the pane, modifier and
 * tooltip that these handlers use.
 */
package com.lorvoria.editlive.java2.editor.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.image.editing.ImageEditorWrapper;
import com.lorvoria.editlive.java2.editor.ui.ResizingToolTipComponent;
import com.lorvoria.editlive.util.ResizingUtils;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * One instance serves one view, registered as both mouse and mouse-motion listener on the view's
 * HTMLPane.
 */
public class Resizer extends MouseAdapter implements MouseMotionListener
{
      private static final Log log = LogFactory.getLog(Resizer.class);

      private View _view;
      /**
       * Element of the view, cached at construction; its attributes are rewritten during a drag.
       */
      protected Element _el;
      /**
       * Null when no drag is active; set on a press over a handle and cleared on release.
       */
      private Point _startDragPoint;
      /**
       * Snapshot of _bounds taken at press time, so every drag offset is measured from the size
       * the element had when the drag began.
       */
      private Rectangle _startDragBounds = new Rectangle();

      /**
       * True when the last hit test landed on an enabled handle.
       */
      private boolean _inDragArea = false;

      /**
       * Last allocation passed to setBounds; all handle boxes are derived from it and the hit test
       * first requires the point to lie inside it.
       */
      private Rectangle _bounds = new Rectangle();
      private Rectangle _northBox = new Rectangle();
      private Rectangle _eastBox = new Rectangle();
      private Rectangle _southBox = new Rectangle();
      private Rectangle _westBox = new Rectangle();
      private Rectangle _neBox = new Rectangle();
      private Rectangle _nwBox = new Rectangle();
      private Rectangle _seBox = new Rectangle();
      private Rectangle _swBox = new Rectangle();
      /**
       * Pane this resizer is listening on; null until setParent receives a parent with a non-null
       * container.
       */
      HTMLPane _container;

      public DocumentModifier _modifier;

      /**
       * The four direction flags are set by checkInDragArea; at most one of north/south and one of
       * east/west is true at a time.
       */
      boolean _resizeNorth = false;
      boolean _resizeEast = false;
      boolean _resizeSouth = false;
      boolean _resizeWest = false;

      protected boolean _allowResizeNorthSouth = true;
      protected boolean _allowResizeEastWest = true;

      /**
       * When true, the edge handles span the whole side rather than being an 8-pixel square
       * centred on it.
       */
      protected boolean _resizeEntireEdge = false;

      private ResizingToolTipComponent _resizerToolTip;

      boolean _allowResample = false;

      public Resizer(View view)
      {
            _view = view;
            _el = _view.getElement();
      }

      /**
       * Corner handles are drawn only when both axes are enabled, matching the conditions the hit
       * test uses for corners.
       */
      public void paintResizeHandles(Graphics g)
      {
            Graphics2D g2 = (Graphics2D)g;
             g2.setColor(Color.black);
             if (_allowResizeNorthSouth) {
                   g2.fill(_northBox);
                   g2.fill(_southBox);
             }
             if (_allowResizeEastWest) {
                   g2.fill(_eastBox);
                   g2.fill(_westBox);
             }
            if (_allowResizeEastWest && _allowResizeNorthSouth) {
                  g2.fill(_seBox);
                  g2.fill(_swBox);
                  g2.fill(_nwBox);
                  g2.fill(_neBox);
            }
      }

      /**
       * Example without whole-edge handles: bounds (10,20,100,50) give middleX 10+(100-8)/2=56,
       * middleY 20+(50-8)/2=41, rightX 102, bottomY 62, so the north box is (56,20,8,8) and the
       * south-east box is (102,62,8,8).
       */
      public void setBounds(Shape shape)
      {
            // Rectangle.equals matches only a Rectangle with the same values, so an unchanged
            // allocation skips the recompute.
            if(_bounds.equals(shape))
                  return;

            Rectangle rect = ViewUtils.convertToRectangle(shape);

            _bounds.x = rect.x;
            _bounds.y = rect.y;
            _bounds.width = rect.width;
            _bounds.height = rect.height;

            int middleX;
            int middleY;
            int xWidth;
            int yHeight;
            // Whole-edge mode: the north and south boxes are as wide as the bounds and the east
            // and west boxes as tall, so they also cover the corner squares.
            if (_resizeEntireEdge) {
                  middleX = _bounds.x;
                  xWidth = _bounds.width;
                  middleY = _bounds.y;
                  yHeight = _bounds.height;
            }
            else {
                  middleX = _bounds.x + (_bounds.width - 8)/2;
                  xWidth = 8;
                  middleY = _bounds.y + (_bounds.height - 8)/2;
                  yHeight = 8;
            }
            // Handles lie inside the bounds, flush with the right and bottom edges.
            int rightX = _bounds.x + _bounds.width - 8;
            int bottomY = _bounds.y + _bounds.height - 8;

            _northBox.x = middleX;
            _northBox.y = _bounds.y;
            _northBox.width = xWidth;
            _northBox.height = 8;
            _eastBox.x = rightX;
            _eastBox.y = middleY;
            _eastBox.width = 8;
            _eastBox.height = yHeight;
            _southBox.x = middleX;
            _southBox.y = bottomY;
            _southBox.width = xWidth;
            _southBox.height = 8;
            _westBox.x = _bounds.x;
            _westBox.y = middleY;
            _westBox.width = 8;
            _westBox.height = yHeight;

            _neBox.x = rightX;
            _neBox.y = _bounds.y;
            _neBox.width = 8;
            _neBox.height = 8;
            _nwBox.x = _bounds.x;
            _nwBox.y = _bounds.y;
            _nwBox.width = 8;
            _nwBox.height = 8;
            _seBox.x = rightX;
            _seBox.y = bottomY;
            _seBox.width = 8;
            _seBox.height = 8;
            _swBox.x = _bounds.x;
            _swBox.y = bottomY;
            _swBox.width = 8;
            _swBox.height = 8;
      }


      /**
       * A null parent detaches from the current pane. A new container moves both listeners from
       * the old pane to the new one and fetches that pane's modifier.
       */
      public void setParent(View parent)
      {
            if(parent == null)
            {
                  if(_container != null)
                  {
                        _container.removeMouseMotionListener(this);
                        _container.removeMouseListener(this);
                        _container = null;
                        _modifier = null;
                  }
            }
            else
            {
                  // The container is cast to HTMLPane below, so any other JTextComponent throws
                  // ClassCastException.
                  JTextComponent newContainer = (JTextComponent)parent.getContainer();
                  if(newContainer != null && newContainer != _container)
                  {
                        if(_container != null)
                        {
                              _container.removeMouseMotionListener(this);
                              _container.removeMouseListener(this);
                        }
                        _container = (HTMLPane)newContainer;
                        _container.addMouseListenerAtStart(this);
                        _container.addMouseMotionListenerAtStart(this);
                        _modifier = _container.getDocumentModifier();

                        // The tooltip is created once, for the first pane attached, and kept after
                        // that.
                        if (_resizerToolTip == null) {
                                           _resizerToolTip = new ResizingToolTipComponent(_container);
                                     }
                  }
            }
      }

      /**
       * Only acts after a press on a handle. If the view now sits in a different container, the
       * motion listener is removed and the event is ignored.
       */
      public void mouseDragged(MouseEvent e)
      {
            if(e.isConsumed())
                  return;

            if(_view.getContainer() != _container)
            {
                  _container.removeMouseMotionListener(this);
                  return;
            }

            if(_inDragArea && _startDragPoint != null )
            {
                  e.consume();

                  Point p = e.getPoint();

                  int offsetX = 0;
                  int offsetY = 0;

                  // Offsets are signed so that moving away from the opposite edge grows the
                  // element: dragging the north handle up by 10 gives offsetY +10.
                  if(_resizeNorth)
                  {
                        offsetY = _startDragPoint.y - p.y;
                  }
                  else if(_resizeSouth)
                  {
                        offsetY = p.y - _startDragPoint.y;
                  }
                  
                  if (_resizeEast) {
                        offsetX = p.x - _startDragPoint.x;
                  }
                  else if(_resizeWest)
                  {
                        offsetX = _startDragPoint.x - p.x;
                  }

                  // Clamped so that dragging past the opposite edge leaves a size of at least 1
                  // instead of zero or negative.
                  int newWidth = Math.max(1, _startDragBounds.width + offsetX);
                  int newHeight = Math.max(1, _startDragBounds.height + offsetY);

                  // Corner drags without Shift keep the aspect ratio by using the larger scale
                  // factor. Example: from 100x50, dragging by +20,+5 gives 120x55, percentX 1.2
                  // and percentY 1.1, so scale is 1.2 and the result is 120x60.
                  if (!e.isShiftDown() && (_resizeNorth || _resizeSouth) && (_resizeEast || _resizeWest)) {
                        double percentX = (double) newWidth / _startDragBounds.width;
                        double percentY = (double) newHeight / _startDragBounds.height;
                        double scale = Math.max(percentX, percentY);
                        newWidth = (int) Math.round(_startDragBounds.width * scale);
                        newHeight = (int) Math.round(_startDragBounds.height * scale);
                  }

                  // Attributes are written on every drag event, not only on release, so the
                  // document updates live.
                  updateElement(newWidth, newHeight);
                  
                  // Deltas are relative to the size at press time and are shown in the tooltip
                  // with the new size.
                  int deltaX = (newWidth - _startDragBounds.width);
                  int deltaY = (newHeight - _startDragBounds.height);

                  _resizerToolTip.showToolTip(p, newWidth, newHeight, deltaX, deltaY);
            }
      }

      /**
       * Collects attributes to remove and to add for each enabled axis, then applies both through
       * the modifier in one call. For IMG elements the add set may also carry a new src.
       */
      protected void updateElement(int newWidth, int newHeight) {
            List remove = new ArrayList();
            SimpleAttributeSet add = new SimpleAttributeSet();
            
            resizeEastWestIfAllowed(newWidth, remove, add);
            
            resizeNorthSouthIfAllowed(newHeight, remove, add);

            if (ElementUtils.getTag(_el) == HTML.Tag.IMG) {
                  ensureImageHasRandomFilename(add, remove);
            }

            _modifier.setElementAttributes(_el, add, remove);
      }

      /**
       * Adds height changes only when vertical resizing is enabled; otherwise the lists pass
       * through unchanged.
       */
      protected void resizeNorthSouthIfAllowed(int newHeight, List remove, SimpleAttributeSet add) {
            if (_allowResizeNorthSouth) {
                  remove.addAll(getHeightRemoveList());
                  add.addAttributes(getHeightAddList(newHeight));
            }
      }

      /**
       * @return SimpleAttributeSet containing the height add list for the tag represented by _el
       * @param newHeight the desired height
       */
      public SimpleAttributeSet getHeightAddList(int newHeight) {
            return ResizingUtils.getHeightAddList(_el, newHeight);
      }

      /**
       * @return List the list of attributes to remove when resizing the top level element
       */
      public List getHeightRemoveList() {
            return ResizingUtils.getHeightRemoveList();
      }

      /**
       * Adds width changes only when horizontal resizing is enabled.
       */
      protected void resizeEastWestIfAllowed(int newWidth, List remove, SimpleAttributeSet add) {
            if (_allowResizeEastWest) {
                  remove.addAll(getWidthRemoveList());
                  add.addAttributes(getWidthAddList(newWidth));
            }
      }

      /**
       * @return SimpleAttributeSet containing the width add list for the tag represented by _el
       * @param newWidth the desired width
       */
      public SimpleAttributeSet getWidthAddList(int newWidth) {
            return ResizingUtils.getWidthAddList(_el, newWidth);
      }

      /**
       * @return List the list of attributes to remove when resizing the top level element
       */
      public List getWidthRemoveList(){
            return ResizingUtils.getWidthRemoveList();
      }

      /**
       * Reads the current src and asks ImageEditorWrapper for a copy. A null result leaves src as
       * it is. Any exception is logged at debug level and the size change still goes ahead.
       */
      void ensureImageHasRandomFilename(SimpleAttributeSet add, List remove) {
            String currentImgURL = (String)_el.getAttributes().getAttribute(HTML.Attribute.SRC);
            try {
                  String newImageURL = ImageEditorWrapper.copyImageForModification(currentImgURL, _container);
                  if (newImageURL != null) {
                        add.addAttribute(HTML.Attribute.SRC, newImageURL);
                  }
            }
            catch (Exception e) {
                  log.debug("Unable to copy image for resampling", e);
            }
      }

      /**
       * Re-runs the hit test so the cursor and direction flags follow the pointer, and consumes
       * the event when it is over a handle.
       */
      public void mouseMoved(MouseEvent e)
      {
            if(e.isConsumed())
                  return;

            if(_view.getContainer() != _container)
            {
                  _container.removeMouseMotionListener(this);
                  return;
            }

            checkInDragArea(e);

            if (_inDragArea) {
                  e.consume();
            }
      }

      /**
       * Clears all flags first, then tests the handles in the order N, NE, E, SE, S, SW, W, NW,
       * and the first match wins. In whole-edge mode the edge boxes come first and cover the
       * corners, so a corner point resolves to a single edge. The cursor is changed only when a
       * handle matches.
       */
      private void checkInDragArea(MouseEvent e) {
         Point p = e.getPoint();

         int cursor = -1;

         _resizeNorth = false;
         _resizeEast = false;
         _resizeSouth = false;
         _resizeWest = false;

         _inDragArea = false;

         if (_bounds == null) return;

         if(_bounds.contains(p))
         {
            if (_allowResizeNorthSouth && _northBox.contains(p)) {
                cursor = Cursor.N_RESIZE_CURSOR;
                _resizeNorth = true;
            }
            else if (_allowResizeEastWest && _allowResizeNorthSouth && _neBox.contains(p)) {
               cursor = Cursor.NE_RESIZE_CURSOR;
               _resizeNorth = true;
               _resizeEast = true;
            }
            else if (_allowResizeEastWest && _eastBox.contains(p)) {
               cursor = Cursor.E_RESIZE_CURSOR;
               _resizeEast = true;
            }
            else if (_allowResizeEastWest && _allowResizeNorthSouth && _seBox.contains(p)) {
               cursor = Cursor.SE_RESIZE_CURSOR;
               _resizeEast = true;
               _resizeSouth = true;
            }
            else if (_allowResizeNorthSouth && _southBox.contains(p)) {
               cursor = Cursor.S_RESIZE_CURSOR;
               _resizeSouth = true;
            }
            else if (_allowResizeEastWest && _allowResizeNorthSouth && _swBox.contains(p)) {
               cursor = Cursor.SW_RESIZE_CURSOR;
               _resizeWest = true;
               _resizeSouth = true;
            }
            else if (_allowResizeEastWest && _westBox.contains(p)) {
               cursor = Cursor.W_RESIZE_CURSOR;
               _resizeWest = true;
            }
            else if(_allowResizeEastWest && _allowResizeNorthSouth && _nwBox.contains(p)) {
               _resizeNorth = true;
               _resizeWest = true;
               cursor = Cursor.NW_RESIZE_CURSOR;
            }

            if (cursor != -1) {

               _container.setCursor(Cursor.getPredefinedCursor(cursor));
               _inDragArea = true;
            }
         }
      }

      /**
       * Repeats the hit test so the flags match the press point. If it lands on a handle, the
       * start point and the current bounds are recorded and the event is consumed.
       */
      public void mousePressed(MouseEvent e)
      {
            if(e.isConsumed())
                  return;

            checkInDragArea(e);

            if (!_inDragArea) return;

            _startDragPoint = e.getPoint();
            _startDragBounds.x = _bounds.x;
            _startDragBounds.y = _bounds.y;
            _startDragBounds.width = _bounds.width;
            _startDragBounds.height = _bounds.height;

            e.consume();
      }

      /**
       * Clearing the start point stops later drags from resizing until the next press on a handle.
       */
      public void mouseReleased(MouseEvent e) {
            if (e.isConsumed())
                  return;

            _resizerToolTip.hideToolTip();

            _startDragPoint = null;
      }

      /**
       * Takes effect on the next paint and hit test.
       */
      public void setAllowResizeEastWest(boolean allowResizeEastWest) {
            _allowResizeEastWest = allowResizeEastWest;
      }

      public void setAllowResizeNorthSouth(boolean allowResizeNorthSouth) {
            _allowResizeNorthSouth = allowResizeNorthSouth;
      }

      /**
       * Handle geometry is rebuilt only in setBounds, which returns early for an unchanged
       * allocation, so this setting applies after the bounds next change.
       */
      public void setResizeEntireEdge(boolean resizeEntireEdge) {
            _resizeEntireEdge = resizeEntireEdge;
      }

      
}
