/*
 * Holds an integer line segment between two endpoints that works with the BufferBase copy
 * protocol, where newInstance makes a blank Line and copy fills it from a source. The extent
 * helpers work whichever endpoint comes first, and point containment is left to NumericUtils.
 */
package com.mirafen.paint;

import app.numeric.NumericUtils;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/*
    A line segment from (x1, y1) to (x2, y2).
*/
public class Line extends BufferBase
    {
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    @Override
    public CloneableNode newInstance(CopyContext context)
        {
        return new Line();
        }

    @Override
    public void copy(BufferKey key, CopyContext context)
        {
        // The base class copies its own state before the endpoints are copied, and key must be a
        // Line or the cast throws ClassCastException.
        super.copy(key, context);
        Line src = (Line)key;
        x1 = src.x1;
        y1 = src.y1;
        x2 = src.x2;
        y2 = src.y2;
        }

    public boolean contains( int x, int y )
        {
        return NumericUtils.isPointOnLine( x1, y1, x2, y2, x, y );
        }
    
    public SizedRect getBounds( SizedRect rect )
        {
        // Endpoints may come in either order, so the corner takes the minimums and the spans take
        // absolute differences: (5,2)-(1,7) passes 1, 2, 4, 5.
        rect.setBounds( Math.min( x1, x2 ), Math.min( y1, y2 ),
                        Math.abs( x2 - x1 ), Math.abs( y2 - y1 ) );
        return rect;
        }
    
    public int maxX()
        {
        return Math.max( x1, x2 );
        }

    public int maxY()
        {
        return Math.max( y1, y2 );
        }

    public int minX()
        {
        return Math.min( x1, x2 );
        }

    public int minY()
        {
        return Math.min( y1, y2 );
        }

    public void set(int x1, int y1, int x2, int y2)
        {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        }

    public void set(IntPoint startPoint, IntPoint endPoint)
        {
        this.x1 = startPoint.x;
        this.y1 = startPoint.y;
        this.x2 = endPoint.x;
        this.y2 = endPoint.y;
        }
    }
