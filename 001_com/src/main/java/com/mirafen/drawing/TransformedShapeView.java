/*
 * Paints a group's shapes under a scratch transform for move and rotation feedback, and repaints a
 * region in up to three layered passes.
 */
package com.mirafen.drawing;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Transform2D;

 public class TransformedShapeView extends GroupShapeView
 {
   /**
    * Scratch transform of the drag feedback, made by the pane's view adapter on first use.
    */
   private Transform2D workTransform;

   Transform2D getWorkTransform()
   {
     if (workTransform == null)
       workTransform = getPainter().m_view.getAdapter().createTransform();
     return workTransform;
   }

   @Override
   public void init(ShapeImpl shape, boolean firstCall,
                    PaneView pane, GroupShapeView parent)
   {
     super.init(shape, firstCall, pane, parent);
   }

   /**
    * Resets the scratch transform to identity after painting, so the next feedback starts from an
    * empty transform.
    */
   void paintShape(PenFillGraphics g, ShapeView shape, IntPoint clip)
   {
     shape.initMoveTransform(getWorkTransform(), clip);
     shape.paintAt(g, clip, getWorkTransform());
     getWorkTransform().setToIdentity();
   }

   /**
    * The sizer index runs from 1 to 8, e.g. cursor 6 gives (9 % 8) + 1 = 2, so index 0 is never
    * chosen.
    */
   void paintCursorHandle(PenFillGraphics g, ShapeView shape, short dir, double[] r)
   {
     shape.paintScaled(g, dir, r, shape.getSizers()[(3 + shape.getLogicalCursor(dir)) % 8 + 1]);
   }

   void paintRotated(PenFillGraphics g, ShapeView shape, double degrees)
   {
     degrees = shape.addRotation(degrees, true);
     initTransform(getWorkTransform(), shape.getRC().left,
                   shape.getRC().top,
                   shape.getRC().getWidth(),
                   shape.getRC().getHeight(),
                   shape.isFlipH(),
                   shape.isFlipV(),
                   degrees);
     shape.paintRotated(g, degrees, getWorkTransform());
     getWorkTransform().setToIdentity();
   }

   /**
    * On the first pass, each shape's pendingFlag records whether its invalidate rectangle overlaps
    * the region, and later passes reuse it. The bottom and top passes run only when paintOnBottom
    * or paintOnTop is set. Antialiasing is switched on for the duration and then restored.
    */
   void paintRegion(int left, int top, int width, int height)
   {
     refreshList();
     PenFillGraphics pen = getPainter().painter;
     boolean firstIteration = true;
     short oldAntialias = pen.setAntialiasing((short)1);

     // pass 0 paints bottom shapes, pass 1 normal shapes, pass 2 top shapes
     for (int i = paintOnBottom ? 0 : 1; i < (paintOnTop ? 3 : 2); i++)
     {
       ShapeView s = getFirstShapeView();
       while (s != null)
       {
       if (firstIteration)
         s.pendingFlag = s.getRCInvalidate().overlaps(left,
                                                   top,
                                                   left + width,
                                                   top + height);

       if (s.pendingFlag)
       {
           if (i == 1 ? (!s.isPaintOnBottom() && !s.isPaintOnTop()) : (i == 0 ? s.isPaintOnBottom() : s.isPaintOnTop()))
             s.getShapePainter().paintView(pen, s);
       }
       s = s.getNext();
       }

       firstIteration = false;
     }

     pen.setAntialiasing(oldAntialias);
   }

   /**
    * Includes a shape only when the client painter reports its anchor as in view.
    */
   @Override
   protected boolean shouldInclude(ShapeImpl shape)
   {
     return getPainter().getClientPainter().isInView(
       shape.getClientAnchorReadOnly(), 24,
       0.0);
   }
 }
