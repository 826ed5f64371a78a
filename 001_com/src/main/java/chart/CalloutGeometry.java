package chart;

import app.numeric.GeometryBase;
import app.numeric.NumericUtils;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.SizedRect;

/**
 * Geometry helpers for placing callouts; angles are in degrees and points are integer pixels.
 */
public class CalloutGeometry extends GeometryBase{
	/**
	 * Writes the endpoints of a line tangent to two circles into p1 and p2; outsideTangent picks
	 * the side of the center line the tangent points lie on.
	 */
	public static void getTangentLineBetween2Circles(int xc1, int yc1, int xc2, int yc2, int r1, int r2, boolean outsideTangent, IntPoint p1, IntPoint p2){
		int delta = r1 - r2;
		// Tangent length from the center distance and the radius difference; the sqrt gives NaN
		// when one circle lies inside the other.
		int h = (int)Math.sqrt( (yc2-yc1)*(yc2-yc1) + (xc1-xc2)*(xc1-xc2) - delta*delta  );

		double perpAngle = getAngle(xc2, yc2, xc1, yc1);	//slope connecting centers

		double acuteAngle = getAngle(delta, h,0,0);
		double saltireAngle = outsideTangent ? perpAngle-acuteAngle : perpAngle+acuteAngle;

		p1.x = xc1 + (int)getAdjacent(r1, saltireAngle);
		p1.y = yc1 + (int)getOpposite(r1, saltireAngle);
		p2.x = xc2 + (int)getAdjacent(r2, saltireAngle);
		p2.y = yc2 + (int)getOpposite(r2, saltireAngle);
	}

	/** angle is in degrees*/
	public static boolean inLeftOrRightQuadrant(double angle){
		// Folds angles up to 720 back into range by one subtraction only; negative input is tested
		// down to -180.
		if (angle>360) angle -= 360;
		return angle > -45 && angle < 45
			|| angle > 135 && angle < 225
			|| angle > 315 && angle <= 360
			|| angle >= -180 && angle < -135;//-180 to -136
	}

	/** angle is in degrees*/
	public static boolean inTopQuadrant(double angle){
		if (angle>360) angle -= 360;
		return angle > 180 && angle < 360
			|| angle < 0 && angle >= -90	//-90  to -1
			|| angle > -180 && angle < -90;//-179 to -91
	}

	public static boolean onOutsideOfTangentLine(int xRect, int yRect, int width, int height, int xc1, int yc1, int r1, int r2){
		return onOutsideOfTangentLine(xRect, yRect, width, height, xc1, yc1, r1, r2, xRect, yRect, xc1, yc1, false, false);
	}

	public static boolean onOutsideOfTangentLine(int xRect, int yRect, int width, int height, int xc1, int yc1, int r1, int r2, double callOutAngle){
		double PTx = xc1 + getAdjacent(r1, callOutAngle);
		double PTy = yc1 + getOpposite(r2, callOutAngle);
		int x = (int)(xc1 + getAdjacent(r1, callOutAngle-180));
		int y = (int)(yc1 + getOpposite(r2, callOutAngle-180));
		boolean LeftOrRightQadrant = inLeftOrRightQuadrant(callOutAngle);
		boolean skipTop = !LeftOrRightQadrant;
		boolean skipBot = LeftOrRightQadrant;
		return onOutsideOfTangentLine(xRect, yRect, width, height, xc1, yc1, r1, r2, PTx, PTy, x, y, skipTop, skipBot);
	}

	/**
	 * Decides whether the rectangle corner lies outside the line through (xa,ya) and (xb,yb)
	 * scaled by the squared radius ratio; either test can be skipped.
	 */
	public static boolean onOutsideOfTangentLine(int xRect, int yRect, int width, int height, int xa, int ya, int r1, int r2, double xb, double yb, int x, int y, boolean skipTopAndBot, boolean skipLeftAndRight) {
		boolean outside = true;				  //(        y-ya)/(x-xa) = (r1*r1/(r2*r2)) * (        yb-ya)/(xb-xa)
		// Aligned on an axis with the center, the slope terms would divide by zero, so a direct
		// comparison is used instead.
		if (xRect == xa)
			outside = yRect >= ya ? height > yRect : height < yRect;
		else if (yRect==ya)
			outside = xRect >= xa ? width > xRect : width < xRect;
		else {
			if (!skipTopAndBot){
				int xLimit = (int)( r1*r1/(double)(r2*r2) * ( yb*(yRect-height) + ya*height - ya*yRect) / (xb-xa) + xRect);
				outside = xRect >= x ? width > xLimit : width < xLimit;
			}
			if (outside && !skipLeftAndRight){
				int yLimit = (int)( r2*r2/(double)(r1*r1) * ( xb*(xRect-width) + xa*width - xa*xRect) / (yb-ya) + yRect);
				outside = yRect >= y ? height > yLimit : height < yLimit;
			}
		}
		return outside;
	}

	/** Positions a rectangle 'rect' on the outside of another rectangle's perimeter. The other rectangle's
	 * center is at (x1, y1) and is radius is the distance to (x2,y2).  The positioning angle away from (x2,y2) is
	 * a positive or negative angle (degrees) easily obtained from the 'getAngle' method.
	 * */
	public static void positionOutside(SizedRect rect, int x1, int y1, int x2, int y2, double callOutAngle){
		positionOutside(rect, x1, y1, x2, y2, getRadius(x1, y1, x2, y2), callOutAngle);
	}

	public static void positionOutside(SizedRect rect, int x1, int y1, int x2, int y2, double r, double callOutAngle){
		positionOutside(rect, x1, y1, x2, y2, r, callOutAngle, (int)r, (int)r);
	}

	/** Positions a rectangle 'rect' on the outside of another rectangle's perimeter. The other rectangle's
	 * center is at (x1, y1) and is radius is the distance to (x2,y2).  The positioning angle away from (x2,y2) is
	 * a positive or negative angle (degrees) easily obtained from the 'getAngle' method.  The radii that define the outside
	 * of the rectangle are rx and ry.  These two radii create the intersection (elliptically).
	 * */
	public static void positionOutside(SizedRect rect, int x1, int y1, int x2, int y2, double r, double callOutAngle, int rx, int ry){
		positionRect(rect, x1, y1, x2, y2);
		// Rounds half away from zero, so 44.6 becomes 45 and -44.6 becomes -45; exact multiples of
		// 45 keep the corner placement from positionRect.
		int callOutAngleInt = (int)(callOutAngle>0 ? callOutAngle+.5 :callOutAngle-.5);
		int x,y;
		if (callOutAngleInt%45 != 0){
			x = rect.x;
			y = rect.y;
			int rWidth = rect.width;
			int rHeight = rect.height;
			// Offset at 45 degrees, used as the unit that scales sliding along a side.
			double midAngleAdj = getOpposite(r, 45.0);

			if (inLeftOrRightQuadrant(callOutAngle)){
				double adj = getOpposite(r, callOutAngle);
				y= slideXYValues(y, rect.halfHeight(), adj, midAngleAdj);
				// Pushes out horizontally until clear of the ellipse, testing the rectangle edge
				// nearer the center.
				x = pushXYValues(x, rWidth, x>x1, adj>=0 ? y : y+rHeight, y1, x1, rx, ry);
			}else{
				double op = getAdjacent(r, callOutAngle);
				x = slideXYValues(x, rect.halfWidth(), op, midAngleAdj);
				y = pushXYValues(y, rHeight, y>y1, op>=0 ? x : x+rWidth, x1, y1,  ry, rx);
			}
			rect.setLocation(x,y);
		}
	}

	/**
	 * Puts the rectangle beyond (x3,y3) away from (x2,y2), centered on any axis where the two
	 * points match.
	 */
	public static void positionRect(SizedRect rect, int x2, int y2, int x3, int y3){
		rect.x = x2 <= x3 ? (x2 == x3 ? x3-rect.halfWidth() : x3)
				: x3-rect.width;
		rect.y = y2 <= y3 ? (y2 == y3 ? y3-rect.halfHeight() : y3)
				: y3-rect.height;
	}

	public static int pushXYValues(int test, int side, boolean oppositeGreater, int side2, int y1, int x1, int rx, int ry) {
		// Solves the ellipse x for the given y; the result only moves the value outward, never
		// back toward the center.
		double xy = oppositeGreater
					? Math.sqrt(rx*rx-(rx*rx/(double)(ry*ry)*(side2-y1)*(side2-y1))) + x1
					: -Math.sqrt(rx*rx-(rx*rx/(double)(ry*ry)*(side2-y1)*(side2-y1))) +x1-side;
		return oppositeGreater
				? xy <= test ? test : (int)(xy+.5)
				: xy >= test ? test : (int)(xy+.5);
	}

	public static int slideXYValues(int t, int halfHeightWeight, double eccentricity, double midAngleAdj){
		// Slides between the two rectangle edges by the ratio eccentricity/midAngleAdj; at 0 the
		// offset is a full half-size.
		return eccentricity <= 0 ? (int)(t + (halfHeightWeight + eccentricity/midAngleAdj*halfHeightWeight) + .5)
											 : (int)(t - (1-eccentricity/midAngleAdj) * halfHeightWeight + .5);
	}

	/** Makes an inscribed polygon within the rectangle 'r', adding its points to 'p'.
	 * @param includeCenter adds the center of 'r' as the first point
	 * */
	public static void wedge(IntPolygon p, SizedRect r, double startAngle, double winding, boolean includeCenter){
	    int radius = r.halfWidth();
	    int xx = r.midX();
	    int yy = r.midY();
	    p.npoints = 0;

	    if (includeCenter)
	    	p.addPoint(xx, yy);

	    // Angular step shrinks as the radius grows: radius 50 gives 7 degrees, radius 100 or more
	    // gives the minimum of 3.
	    int div = Math.max(3, NumericUtils.min(12, 12 - radius / 10));
	    int i=0;
	    double theta;
	    while (true){
	    	// Clamps the last step so the final point lands exactly at startAngle+winding.
	    	theta = startAngle+Math.min(i, winding);
	        p.addPoint((int)(xx + radius*NumericUtils.cos(theta) + .5),
	        		   (int)(yy + radius*NumericUtils.sin(theta) + .5));
	        if (!(i < winding))
	        	return;
	        i += div;
	    }
	}

}
