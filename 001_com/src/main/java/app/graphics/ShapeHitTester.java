/*
 * Hit-tests a drawn shape against a point. The constructor copies the source's properties, builds
 * a RandomAccessStream and an AWT geometry sized to the given rect at the origin. set moves that
 * geometry to absolute bounds, and hit checks either the filled interior or the outline. Equality
 * and hashing go through the stream.
 */
package app.graphics;

import app.numeric.NumericUtils;

import com.mirafen.drawing.ShapeDefaults;
import com.mirafen.drawing.PropertyBag;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.Rect;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

public class ShapeHitTester implements ShapeDefaults
{
    PropertyBag shapeState;
    RandomAccessStream stream;
    Shape geometry;
    private double [] coords = new double [6];

    public ShapeHitTester(ShapeImpl source, Rect geom) {
        shapeState = new PropertyBag();
        shapeState.copySet(source, (short) 320);

        // When m_eType is 1 the geometry follows m_eShape (rectangle, ellipse or line); otherwise
        // a plain rectangle is used.
        if (source.m_eType == 1) {
            stream = new RandomAccessStream(source.m_eShape, shapeState, new Rect(geom));

            switch (source.m_eShape)
            {
                case 0:
                case 3:
                    geometry = new Rectangle(geom.getWidth(), geom.getHeight());
                    break;

                case 1:
                    geometry = new Ellipse2D.Double(0, 0, geom.getWidth(), geom.getHeight());
                    break;

                case 2:
                    geometry = new Line2D.Double(0, 0, geom.getWidth(), geom.getHeight());
                    break;
            }
        } else {
            stream = new RandomAccessStream(shapeState, new Rect(geom));

            geometry = new Rectangle(geom.getWidth(), geom.getHeight());
        }
    }

    public int hashCode()
    {
        return stream.hashCode();
    }

    public boolean equals(Object obj)
    {
        // A bare RandomAccessStream also counts as equal when it equals the wrapped stream,
        // matching hashCode, which returns the stream's hash.
        if(obj instanceof RandomAccessStream)
            return stream.equals(obj);
        else if(obj instanceof ShapeHitTester)
            return stream.equals(((ShapeHitTester) obj).stream);
        else
            return false;
    }

    @Override
    public void set(int left, int top, int right, int bottom)
    {
        // Each case casts geometry to the class the constructor builds for the same shape number,
        // so the two switches must stay in step. Rectangle and ellipse take width and height:
        // set(10, 20, 50, 30) gives a 40 by 10 box at (10, 20). The line takes both endpoints.
        switch (stream.shapeType)
        {
            case 0:
            case 3:
                ((Rectangle) geometry).setBounds(left, top, right - left, bottom - top);
                break;

            case 1:
                ((Ellipse2D.Double) geometry).setFrame(left, top, right - left, bottom - top);
                break;

            case 2:
                ((Line2D.Double) geometry).setLine(left, top, right, bottom);
                break;
        }
    }

    @Override
    public boolean hit(int x, int y, boolean filled)
    {
        if (filled) {
            return geometry.contains(x, y);
        } else {
            // A flatness of 1.0 turns ellipse curves into straight segments, so each one can be
            // tested as a line.
            PathIterator path = geometry.getPathIterator(null, 1.0);

            int lastX = 0;
            int lastY = 0;

            while (!path.isDone()) {
                int type = path.currentSegment(coords);
                int startX = (int) coords[0];
                int startY = (int) coords[1];

                // Move segments only set the start point; line and close segments are tested from
                // the previous point to the current coordinates, truncated to ints.
                if (type == PathIterator.SEG_LINETO || type == PathIterator.SEG_CLOSE) {
                    if (NumericUtils.isPointOnLine(lastX, lastY, startX, startY, x, y)) {
                        return true;
                    }
                }

                lastX = startX;
                lastY = startY;

                path.next();
            }

            return false;
        }
    }
}
