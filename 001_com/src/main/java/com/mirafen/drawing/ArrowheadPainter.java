/*
 * Paints arrowheads at either end of a line segment in device pixels, reading each end's kind,
 * length and width from the LineStyle. paint sends each end to one of four shape painters. Each
 * painter builds its shape along the positive x axis from the line end, then draws it under a
 * rotation about that end. That rotation is pushed on the graphics and restored right after the
 * draw. Sizes come from the pen width scaled by the arrow size codes, converted to pixels with a
 * floor of 4. Triangle heads, and open heads on thick pens, also record how far they reach along
 * the line, which the two offset getters return.
 */
package com.mirafen.drawing;

import app.numeric.GeometryBase;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.LineStyle;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.BufferBase;

 public class ArrowheadPainter extends BufferBase implements ArrowheadOwner
 {
   /**
    * Scratch polygon shared by every shape; npoints is reset to 0 before each build, so its points
    * belong only to the current draw.
    */
   private IntPolygon m_poly = new IntPolygon();
   /**
    * Reach of the start arrowhead along the line, as a rotated vector; reset to (0,0) by each
    * paint and set only by applyOffset.
    */
   private IntPoint m_line1 = new IntPoint();
   /**
    * Same as m_line1, for the end arrowhead.
    */
   private IntPoint m_line2 = new IntPoint();
   /**
    * Copy of the caller's pen with its join, cap and dash styles overridden for the open arrow, so
    * the LineStyle passed in is left unchanged.
    */
   private LineStyle m_pen = new LineStyle();
   /**
    * Saved transform concatenated with the rotation; set on the graphics while a shape is drawn.
    */
   private Transform2D m_arrowTransform;
   /**
    * Rotation alone, rebuilt by applyRotation before each use; applyOffset also reuses it, about
    * the origin, to turn offset vectors.
    */
   private Transform2D m_arrowTransform2;
   /**
    * Transform in force before pushTransform; restoreTransform puts it back and clears it, so
    * pushes must not nest.
    */
   private Transform2D saved;

   public IntPoint getLineStartOffset() {return m_line1;}
   public IntPoint getLineEndOffset() {return m_line2;}

   /**
    * Resets both offsets first, so an end without an arrowhead, or with one that records none,
    * reports (0,0). Each end is drawn with its own point as the tip and the other point giving the
    * direction, which is why the end calls swap the coordinate pairs. Codes other than 1 to 5 draw
    * nothing.
    */
   public void paint(PenFillGraphics g,
                     LineStyle pen,
                     int startX,
                     int startY,
                     int endX,
                     int endY)
   {
     m_line1.set(0, 0);
     m_line2.set(0, 0);

     int startArrowHead = pen.getStartArrowhead();
     int endArrowHead = pen.getEndArrowhead();

     switch (startArrowHead)
     {
       case 1:
         paintDiamondArrow(g, pen, startX, startY, endX, endY, true, false);
         break;
       case 2:
         paintDiamondArrow(g, pen, startX, startY, endX, endY, true, true);
         break;
       case 3:
         paintCenteredDiamond(g, pen, startX, startY, endX, endY, true);
         break;
       case 4:
         paintDotArrow(g, pen, startX, startY, endX, endY, true);
         break;
       case 5:
         paintOpenArrow(g, pen, startX, startY, endX, endY, true);
         break;
       default:
         break;
     }

     switch (endArrowHead)
     {
       case 1:
         paintDiamondArrow(g, pen, endX, endY, startX, startY, false, false);
         break;
       case 2:
         paintDiamondArrow(g, pen, endX, endY, startX, startY, false, true);
         break;
       case 3:
         paintCenteredDiamond(g, pen, endX, endY, startX, startY, false);
         break;
       case 4:
         paintDotArrow(g, pen, endX, endY, startX, startY, false);
         break;
       case 5:
         paintOpenArrow(g, pen, endX, endY, startX, startY, false);
         break;
       default:
         break;
     }
   }

   /**
    * Filled triangle with its tip on the line end. When not reversed, the back point at startX +
    * len2 sits on the base between the wings, giving a plain triangle. When reversed, it moves in
    * to halfLen + 1, notching the back: len2 10 puts it at startX + 6 while the wings stay at
    * startX + 10. That back point's distance is recorded as the offset.
    */
   private void paintDiamondArrow(PenFillGraphics g,
                                  LineStyle pen,
                                  int startX,
                                  int startY,
                                  int endX,
                                  int endY,
                                  boolean startPoint,
                                  boolean reversed)
   {
     int len2 = getDeviceLength(g, pen, startPoint, true);
     int arrowAngle = getDeviceWidth(g, pen, startPoint, true);
     // Degrees, since applyRotation converts with PI/180; the shape is rotated by this angle about
     // the tip.
     double angle = GeometryBase.getAngle(endX, endY, startX, startY);

     int halfLen = len2 / 2;
     int halfAngle = arrowAngle / 2;
     int arrowWidth = !reversed ? len2 : halfLen + 1;

     m_poly.npoints = 0;
     m_poly.addPoint(startX, startY);
     m_poly.addPoint(startX + len2, startY - halfAngle);
     m_poly.addPoint(startX + arrowWidth, startY);
     m_poly.addPoint(startX + len2, startY + halfAngle);

     pushTransform(g, angle, startX, startY);

     g.setFill(pen.getColor());
     g.setPen(pen.getColor());

     g.polygon(m_poly);
     // Restored before applyOffset, which overwrites m_arrowTransform2 with its own rotation.
     restoreTransform(g);

     applyOffset(g, angle, arrowWidth, startPoint);
   }

   /**
    * Open V drawn as a two-segment polyline using the non-filled base sizes. For pens wider than 1
    * pixel the tip is shifted by half the stroke width over the sine of the wing's angle, rounded.
    * For example, capWidth 4 and sine 0.5 give (int)(0.5 + 4) = 4 pixels, and that shift is
    * recorded as the offset.
    */
   private void paintOpenArrow(PenFillGraphics g,
                               LineStyle pen,
                               int startX,
                               int startY,
                               int endX,
                               int endY,
                               boolean startPoint)
   {
     int len2 = getDeviceLength(g, pen, startPoint, false);
     int arrowAngle = getDeviceWidth(g, pen, startPoint, false);
     double angle = GeometryBase.getAngle(endX, endY, startX, startY);

     int halfAngle = arrowAngle / 2;
     int px2 = startX + len2;
     int py2 = startY - halfAngle;
     int py3 = startY + halfAngle;
     int offset = 0;
     int x1;
     int capWidth = (int)twipsToPixels(g, pen.getWidthTwips());

     // pull the tip back so the stroke width does not overshoot the line end
     if (capWidth > 1)
     {
       double sin = Math.sin(Math.toRadians(GeometryBase.getAngle(startX, startY, px2, py2)));
       offset = (int)(.5 + capWidth / sin / 2);
     }

     // px2 is recomputed from the shifted tip so the wings keep length len2; py2 and py3 keep
     // their unshifted values.
     x1 = startX + offset;
     px2 = x1 + len2;

     m_poly.npoints = 0;
     m_poly.addPoint(px2, py2);
     m_poly.addPoint(x1, startY);
     m_poly.addPoint(px2, py3);

     // x1 - offset is the original line end, so the rotation pivots there and the shift turns with
     // the line.
     pushTransform(g, angle, x1 - offset, startY);

     m_pen.copy(pen);
     m_pen.joinStyle = 0;
     m_pen.capStyle = 0;
     m_pen.dashStyle = 1;

     g.setPen(m_pen);
     g.polyLine(m_poly.xpoints, m_poly.ypoints, m_poly.npoints);

     restoreTransform(g);
     applyOffset(g, angle, offset, startPoint);
   }

   /**
    * Filled ellipse around the line end, rotated so its len axis follows the line; it records no
    * offset.
    */
   private void paintDotArrow(PenFillGraphics g,
                              LineStyle pen,
                              int startX,
                              int startY,
                              int endX,
                              int endY,
                              boolean startPoint)
   {
     // force an odd size
     int len = (getDeviceLength(g, pen, startPoint, true)) | 1;
     int height = (getDeviceWidth(g, pen, startPoint, true)) | 1;
     double angle = GeometryBase.getAngle(endX, endY, startX, startY);

     // For example, a length of 10 becomes 11 after the OR, and halfLen is 5, so the box starts 5
     // pixels before the line end.
     int halfLen = len / 2;
     int halfHeight = height / 2;

     pushTransform(g, angle, startX, startY);

     g.setFill(pen.getColor());
     g.setPen(pen.getColor());

     g.arc(startX - halfLen, startY - halfHeight, len, height, 0, 360);
     restoreTransform(g);
   }

   /**
    * Filled diamond centred on the line end, with corners at plus or minus halfLen along the line
    * and halfHeight across it; it records no offset.
    */
   private void paintCenteredDiamond(PenFillGraphics g,
                                     LineStyle pen,
                                     int startX,
                                     int startY,
                                     int endX,
                                     int endY,
                                     boolean startPoint)
   {
     // force an odd size
     int len = (getDeviceLength(g, pen, startPoint, true)) | 1;
     int height = (getDeviceWidth(g, pen, startPoint, true)) | 1;
     double angle = GeometryBase.getAngle(endX, endY, startX, startY);

     int halfLen = len / 2;
     int halfHeight = height / 2;

     m_poly.npoints = 0;
     m_poly.addPoint(startX - halfLen, startY);
     m_poly.addPoint(startX, startY - halfHeight);
     m_poly.addPoint(startX + halfLen, startY);
     m_poly.addPoint(startX, startY + halfHeight);

     pushTransform(g, angle, startX, startY);

     g.setFill(pen.getColor());
     g.setPen(pen.getColor());

     g.polygon(m_poly);
     restoreTransform(g);
   }

   /**
    * Only positive offsets are stored. The (offset, 0) vector is turned by the same angle as the
    * shape, about the origin, into m_line1 for the start or m_line2 for the end.
    */
   private void applyOffset(PenFillGraphics g, double angle, int offset, boolean startPoint)
   {
     if (offset > 0)
     {
       IntPoint offsetPoint = startPoint ? m_line1 : m_line2;
       offsetPoint.set(offset, 0);
       applyRotation(g, angle, 0, 0);
       m_arrowTransform2.transform(offsetPoint);
     }
   }

   /**
    * Both transforms are made once, by the first graphics' adapter, and reused for every later
    * call.
    */
   private void ensureTransforms(PenFillGraphics g)
   {
     if (m_arrowTransform == null)
     {
       ViewComponent owner = g.getAdapter();
       m_arrowTransform = owner.createTransform();
       m_arrowTransform2 = owner.createTransform();
     }
   }

   /**
    * Order matters: the rotation is built first, then m_arrowTransform takes a copy of the current
    * transform and concatenates that rotation before being set on the graphics.
    */
   private void pushTransform(PenFillGraphics g, double angle, int centerX, int centerY)
   {
     ensureTransforms(g);

     saved = g.getTransform();
     applyRotation(g, angle, centerX, centerY);
     m_arrowTransform.copy(saved);
     m_arrowTransform.concatenate(m_arrowTransform2);
     g.setTransform(m_arrowTransform);
   }

   /**
    * The null check makes a second restore, or one without a push, do nothing.
    */
   private void restoreTransform(PenFillGraphics g)
   {
     if (saved != null)
     {
       g.setTransform(saved);
       saved = null;
     }
   }

   /**
    * Converts degrees to radians and replaces m_arrowTransform2 with a rotation about (centerX,
    * centerY).
    */
   private void applyRotation(PenFillGraphics g, double startAngle, int centerX, int centerY)
   {
     ensureTransforms(g);
     m_arrowTransform2.setToRotation(startAngle * Math.PI / 180, centerX, centerY);
   }

   /**
    * Arrow length in pixels. The base size comes from the pen width and is scaled by the size
    * code: 0 gives 50% for filled heads or 80% for line heads, 2 gives 175%, and other codes leave
    * it unchanged. The result is converted, rounded and never below 4. For example, width 20 gives
    * 56, raised to the fill floor of 112, and code 0 halves that to 56.
    */
   public int getDeviceLength(PenFillGraphics g, LineStyle pen, boolean startPoint, boolean calcFill)
   {
     int lineWidth = pen.getWidthTwips();
     int arrowSize = startPoint ? pen.getStartArrowLength() : pen.getEndArrowLength();
     int scaledWidth = calcFill ? getFillBaseSize(lineWidth) : getLineBaseSize(lineWidth);

     switch (arrowSize)
     {
       case 0:
         scaledWidth = (calcFill ? (scaledWidth * 50) : (scaledWidth * 80)) / 100;
         break;
       case 2:
         scaledWidth = (scaledWidth * 175) / 100;
         break;
       default:
         break;
     }

     return Math.max(4, (int)(twipsToPixels(g, scaledWidth) + .5));
   }

   /**
    * Same scheme for the width across the line, except that code 0 halves only filled heads, and
    * other codes widen line heads to 120%, e.g. line base 60 becomes 72.
    */
   private int getDeviceWidth(PenFillGraphics g, LineStyle pen, boolean startPoint, boolean fill)
   {
     int lineWidth = pen.getWidthTwips();
     int arrowWidth = startPoint ? pen.getStartArrowWidth() : pen.getEndArrowWidth();
     int scaledWidth = fill ? getFillBaseSize(lineWidth) : getLineBaseSize(lineWidth);

     switch (arrowWidth)
     {
       case 0:
         scaledWidth = fill ? (scaledWidth * 50) / 100 : scaledWidth;
         break;
       case 2:
         scaledWidth = (scaledWidth * 175) / 100;
         break;
       default:
         scaledWidth = fill ? scaledWidth : (scaledWidth * 120) / 100;
         break;
     }

     return Math.max(4, (int)(twipsToPixels(g, scaledWidth) + .5));
   }

   /**
    * Pen width times 2.8 in integer math, never below 112; for example, 50 gives 140.
    */
   private int getFillBaseSize(int lineWidth)
   {
     return Math.max((lineWidth * 280) / 100,
                         112);
   }

   /**
    * Same scaling with a lower floor of 60, used for open heads.
    */
   private int getLineBaseSize(int lineWidth)
   {
     return Math.max((lineWidth * 280) / 100,
                         60);
   }

   /**
    * Scales by the device's horizontal pixel figure and the view scale, then divides by 144000;
    * the result stays fractional, and callers round or truncate it.
    */
   private double twipsToPixels(PenFillGraphics g, int arrowLength)
   {
     return (double)arrowLength * g.getActualPixelsX() * g.getScale() / 144000.0;
   }
 }
