/*
 * Positions one pie data label and builds its leader line. layoutAuto and the layoutLine methods
 * set the label box or the polyline from the pie geometry. The two offset methods translate
 * between a dragged label position and a stored offset: an angle in degrees and a radial change in
 * thousandths of max, both measured from the label's default point around a centre (x0, y0).
 */
package chart;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Polyline;

//
//        Exampel of polyline:
//
//       /             (3)
//     (1)________(2)   | \
//                         (4)
//

public 	class PieLabelLayout
{
	public double m_dAngle;
	DataPointLabelInfo 	label;

	public PieLabelLayout(DataPointLabelInfo label)
	{											
		this.label = label;
	}
	public void layoutAuto(
		short circleSize,
		int left,
		int top,
		int right,
		int bottom)
	{
		int w = right-left;
		int h = bottom-top;
		switch(circleSize)
		{
			case 2:
				// Size 2 centres the label at 75% of the box. Example: left 0 and width 200 give
				// 150 minus half the label width. Sizes other than 2 and 3 leave the label where
				// it is.
				label.x = left + ( w * 75 ) / 100 - label.halfWidth();
				label.y = top + ( h * 75 ) / 100 - label.halfHeight();
				break;
			case 3:
				label.x = left + ( w * 50 ) / 100 - label.halfWidth();
				label.y = top + ( h * 50 ) / 100 - label.halfHeight();
				break;
			default:
				break;
		}
	}
	public void layoutLine4BestFit(int pie_x, int pie_y, boolean bLeft)
	{
		if (label.isPolyline())
		{
			// The line meets the label at the middle of its near side: the left edge when bLeft,
			// the right edge otherwise.
			int x = (bLeft) ? label.x : label.right();
			int y = label.midY();
			label.m_polyline.setFirstSegment(pie_x, pie_y, x, y);
		}
	}

	public void layoutLine4Stacked(
		int pie_x, 
		int pie_y, 
		boolean bLeft, 
		int vMin, 
		int vMax, 
		PieSeriesLabelLayout label2,
		Polyline lp)
	{
		if (label.isPolyline())
		{
			int space = label.m_painter.m_iX72;
			int diff = 2;
			int x0 = label2.m_centerX;
			int y0 = label2.m_centerY;
			
			boolean bUp = (pie_y <= y0);
			int out_x = (bLeft) ? label.x : label.right();
			int out_y = label.midY();
			// Rebuilds the polyline from scratch, starting at the pie point.
			label.m_polyline.npoints = 0; //clear out
			label.m_polyline.addPoint(pie_x, pie_y);

			int offset = 0;
			DataPointLabelInfo bound = null;
			if (bLeft)
				bound = (bUp) ? label.m_next : label.m_prev;
			else
				bound = (bUp) ? label.m_prev : label.m_next;
			// While a neighbouring label's point lies within 2 units vertically, the elbow moves 2
			// further away and the walk steps on to the next neighbour. The offset is capped so
			// the elbow stays within vMin to vMax.
			while (Math.abs(bound.getPointY()-pie_y) <= diff)
			{
				offset += diff;
				if ((bUp) && (pie_y-space-offset < vMin))
				{
					offset = Math.abs(pie_y - space - vMin);
					break;
				}
				if (!bUp && (pie_y + space + offset > vMax))
				{
					offset = Math.abs(vMax - pie_y - space);
					break;
				}
					
				if (bLeft)
					bound = (bUp) ? bound.m_next : bound.m_prev;
				else 
					bound = (bUp) ? bound.m_prev : bound.m_next;
			}
			if (bLeft)
				bound = (bUp) ? label.m_next : label.m_prev;
			else 
				bound = (bUp) ? label.m_prev : label.m_next;

			int x, y;
			// Without a supplied line, the label can be reached directly only if its middle is at
			// or above the pie point when going up, or at or below it when going down.
			boolean bTangent = (lp == null) ? ((bUp) ?
				(pie_y >= out_y)
				:
				(pie_y <= out_y)) : false;
			//tangent------------------------------------------------
			if (lp == null )
            {
				// For a vertical radius the elbow moves straight up or down by space plus offset,
				// unless the label lies at least space away on both axes.
				if (pie_x == x0) // x = x0, 切线倾斜90度
				{

					bTangent = (bTangent &&
						(out_y - pie_y)*(out_y - pie_y) >= space*space && 
						(pie_x - out_x)*(pie_x - out_x) >= space*space);
					x = pie_x; 
					y = (bTangent) ? out_y : pie_y + (bUp ? -(space + offset) : (space + offset));
				}
				else if (pie_y == y0)// y = y0, 切线倾斜0度
				{
					bTangent = (bTangent &&
						(out_x - pie_x)*(out_x - pie_x) >= space*space && 
						(pie_y - out_y)*(pie_y - out_y) >= space*space);
					x = (bTangent) ? out_x : pie_x + (pie_x <= x0 ? -(space + offset) : (space + offset));
					y = pie_y;
				}
				else
				{	
					y = out_y;
					// tanA is the slope of the radius from the centre through the pie point, and x
					// is where that radius meets the label's row.
					double tanA = (double)(pie_y-y0)/(pie_x-x0);
					x = (int)((double)(y-pie_y)/tanA + pie_x + 0.5);
					bTangent = (bTangent &&
						(x - pie_x)*(x - pie_x) + (y - pie_y)*(y - pie_y) >= space*space && 
						(x - out_x)*(x - out_x) + (y - out_y)*(y - out_y) >= space*space);
					if (bTangent)
					{
						// An elbow that overshoots the label's outer x is pulled back to the
						// rectangle bound plus m_iX72, and y is recomputed on the same radius.
						if ((bLeft && x >= out_x) || ((!bLeft) && x <= out_x))
						{
							x = bLeft ? (label2.m_rect.right() + label.m_painter.m_iX72) :
								(label2.m_rect.x - label.m_painter.m_iX72);
							y = (int)(tanA*(x-pie_x) + pie_y + 0.5);
							bTangent = false;
						}
					}
					else
					{
						// Otherwise the elbow sits space plus offset from the pie point along the
						// radius. Dividing by sqrt(tanA²+1) splits that length: tanA 0.75 and
						// length 20 give steps of 16 and 12.
						x = bLeft ? (int)((double)(space + offset)/
							Math.sqrt(tanA*tanA + 1) + pie_x + 0.5) : 
							(int)((double)(-(space + offset))/Math.sqrt(tanA*tanA + 1) 
							+ pie_x + 0.5);
						y = bLeft ? (int)(tanA*(space + offset)/
							Math.sqrt(tanA*tanA + 1) + pie_y + 0.5) : 
							(int)(tanA*(-(space + offset))/Math.sqrt(tanA*tanA + 1) + pie_y + 0.5);
					}
				}
			}
			else
			{
				// A supplied polyline fixes the elbow at its second vertex.
				x = lp.xpoints[1];
				y = lp.ypoints[1];
			}
			label.m_polyline.addPoint(x, y);
			
			if (!bTangent)
			{
				// Extend to ideal-out if it is within eclipse bound
				int ideal_out_x = x;					
				int ideal_out_y = y;
				int eclipse_bound_x = bLeft ? (label2.m_rect.right() + label.m_painter.m_iX72) :
					(label2.m_rect.x - label.m_painter.m_iX72);
				// With bLeft the horizontal leg ends at the larger of the bound and the elbow x,
				// otherwise at the smaller.
				if ((bLeft && (eclipse_bound_x < ideal_out_x)) ||
					((!bLeft) && (eclipse_bound_x > ideal_out_x)))
					eclipse_bound_x = ideal_out_x;
				label.m_polyline.addPoint(eclipse_bound_x, ideal_out_y);
				
				// Keep the  same width of the bounding box of the label.
				int non_rotated_out_x = bLeft ? (label.x-space) :
					(label.right()+space);

				label.m_polyline.addPoint(non_rotated_out_x, out_y);
			}
			// Draw the line to the inner corner.
			label.m_polyline.addPoint(out_x, out_y);
		}
	}
	/**
	* Moves the first segment of the leader line to the given point
	* unless the label keeps its tangent position.
	*/
	public void layoutLine(
		int	x,
		int	y,
		int	in_x,
		int	in_y,
		int	out_x,
		int	out_y)
	{
		if (label.isPolyline())
		{
			// Reads the second vertex, so the polyline must already hold at least two points.
			int base_x = label.m_polyline.xpoints[1];
			int base_y = label.m_polyline.ypoints[1];

			if (x != base_x || y != base_y)
			{
				boolean bTangent;
				// An auto-located label never keeps a tangent position.
				if (label.isAutoLocation())
				{
					bTangent = false;
				}
				else
				{
					bTangent = CalloutGeometry.onOutsideOfTangentLine(
						x, y, 
						base_x, base_y, 
						in_x, in_y, 
						out_x, out_y);
				}
				if (!bTangent)
				{
					// Both ends of the first segment are set to (x, y).
					label.m_polyline.setFirstSegment(x, y, x, y);
				}
			}
		}
	}
	public void model2ViewXYOffset(
		LayoutBounds bounds, 
		int x0, 
		int y0, 
		int max)
	{
		IntPoint pt = bounds.getOffset();
		// bounds without an offset (none stored by a drag yet) count as offset (0,0)
		if (pt != null)
			this.addPoint(pt.x, pt.y, x0, y0, max);
	}
	public void view2ModelXYOffset(
		LayoutBounds bounds, 
		int x, 
		int y, 
		int max)
	{
		int x2 = 0;
		int y2 = 0;
		// An auto-located label stores offset (0, 0) and is not moved.
		if (!bounds.isAutoLocation())
		{
			int x1 = label.midX();
			int y1 = label.midY();
			// The angle offset is the label's direction from (x, y) minus the default direction,
			// rounded half away from zero. The radial offset is the change in distance in
			// thousandths of max. Example: 40 against 30 degrees gives 10, and distance 120
			// against a default of 100 with max 400 gives 50.
			double a = angleDegrees(x1, y1, x, y) - defaultAngle(x, y);
			x2 = (a >= 0) ? (int)(a + 0.5) :  (int)(a - 0.5);
			a = 1000.0*(CalloutGeometry.getRadius(x, y, x1, y1) - abs(x, y))/max;
			y2 = (a >= 0)? (int)(a + 0.5) :  (int)(a - 0.5);

			this.addPoint(x2, y2, x, y, max);
		}
		
		bounds.setOffset(x2, y2);
	}
	private static double angleDegrees(
		int x1, 
		int y1, 
		int x2, 
		int y2)
	{
		// atan2 gives the direction from the second point to the first, in the range -180 to 180
		// degrees.
		double a = Math.atan2(
			 (double)(y1 - y2), 
			 (double)(x1 - x2));
		return (a * 180.0) / Math.PI;
	}
	private int defaultAngle(int x, int y)
	{
		// The result is truncated toward zero, so 29.9 degrees counts as 29.
		return (int) angleDegrees(
			label.m_iDefaultX, 
			label.m_iDefaultY, 
			x, 
			y);
	}
	private int abs(int x, int y)
	{
		return (int) CalloutGeometry.getRadius(x, y, 
			label.m_iDefaultX, 
			label.m_iDefaultY);
	}
	private void addPoint(
		int x, 
		int y, 
		int x0, 
		int y0, 
		int max)
	{
		// A zero offset leaves the label in place. Otherwise the label is centred on the polar
		// point at the default angle plus x degrees and the default radius plus max*y/1000 around
		// (x0, y0); for example, max 400 and y 50 add 20.
		if ((x != 0) || (y != 0))
		{
			int angle = defaultAngle(x0, y0) + x;
			int radius = abs(x0, y0) + max*y/1000;
			label.x = x0 + (int)
				(CalloutGeometry.getAdjacent(radius, angle) + 0.5)
				- label.halfWidth();
			label.y = y0 + (int)
				(CalloutGeometry.getOpposite(radius, angle) + 0.5)
				- label.halfHeight();
		}
	}
}
