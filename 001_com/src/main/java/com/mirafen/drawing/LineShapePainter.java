package com.mirafen.drawing;

import app.numeric.GeometryBase;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;
import com.mirafen.ss.ClientTextData;

/**
 * Drawn rectilinearly: line segments, arrowheads, etc.
 */
public class LineShapePainter extends ShapePainter implements DrawingModeSource
{
	/**
	 * Create a painter for the given context.
	 */
	public LineShapePainter(DrawingContext context)
	{
		super(context);
	}

	/**
	 * Lines have no body to paint.
	 */
	@Override
	void paintShapeBody(PenFillGraphics g, ShapeView view)
	{
		// Kind 2 is a line and has no fill, so only other kinds paint a body.
		switch ( view.getShape().m_eShape )
		{
			case 2:
				// do nothing
				break;
			default:
				super.paintShapeBody(g, view);
				break;
		}
	}

	/**
	 * Paint the actual shape, not the border, etc.
	 */
	@Override
	void paintShape(PenFillGraphics g, ShapeView view)
	{
		switch (view.getShape().m_eShape)
		{
			case 2:
				{
					pen.set(context,view.getShape());
					if( !pen.isNull() && pen.isArrowheads() )
					{
						Rect rc= view.getRC();
						// The endpoints are relative to the shape rectangle: (0,0) to
						// (width,height), while the arrowheads are painted in absolute
						// coordinates.
						int x1=0,y1=0,x2=rc.getWidth(),y2=rc.getHeight();

						ArrowheadPainter arrowPainter = getArrowPainter();
						arrowPainter.paint(g,pen,rc.left,rc.top, rc.right, rc.bottom);

						IntPoint offsetStart = arrowPainter.getLineStartOffset();
						IntPoint offsetEnd = arrowPainter.getLineEndOffset();

						ShapeDefaults shape = view.getShapeAdapter();
						// Moves the line ends in by the offsets the arrowhead painter reports, so
						// the stroke stops at the arrowheads instead of running through their
						// tips.
						shape.set(x1+offsetStart.x, y1+offsetStart.y, x2+offsetEnd.x, y2+offsetEnd.y);

						g.setPen(pen);
						g.drawShape(shape, rc);

						// The adapter is shared with the view, so the unshifted endpoints are
						// restored after drawing; without this the next paint or hit test would
						// see the shortened line.
						shape.set(x1,y1,x2,y2);
						// Leaves the switch here so the line is not drawn a second time below.
						break;
					}
					else
					{
						g.setPen(pen);
					}
					g.drawShape(view.getShapeAdapter(), view.getRC());
				}
				break;
		}

		super.paintShape(g,view);
	}

	@Override
	void paintClientTextbox(PenFillGraphics g, ShapeView view)
	{
		if ( view.getShape().hasClientTextbox() )
		{
			ClientTextData ctd = view.getShape().m_ct;
			ctd.setReadingOrder(view.getShape());

			view.getPainter().getClientPainter()
				.paintTextbox(g,ctd,view.m_rcTextRect);
		}
	}

	/*
	 * Extend painting primitives: 1 frames an oval, 2 draws a line.
	 */
	@Override
	void paintPrimitive(PenFillGraphics g, short shapeType,
		int x, int y, int width, int height)
	{
		switch (shapeType)
		{
			case  1:	g.frameOval(x,y,width,height); break;
			case  2:	g.line(x,y,x+width,y+height); break;
			default: super.paintPrimitive(g,shapeType,x,y,width,height); break;
		}
	}

	/**
	 * Compute the text rectangle for the shape.
	 */
	@Override
	void computeTextRect(PenFillGraphics g, ShapeView view)
	{
		ClientTextData ctd;

		ShapeImpl s = view.getShape();
		Rect rc = view.m_rcTextRect;

		switch ( s.m_eShape )
		{
			case 1:
				{
					Rect shapeRect = view.getRC();
					// Put writing rectangle within the ellipse.
					// Simple calculation: select max rectangle that will fit
					// within ellipse given its bounds.
					int width=shapeRect.getWidth()/2;
					int height=shapeRect.getHeight()/2;
					int centerHor=shapeRect.left+width;
					int centerVer=shapeRect.top+height;

					// At 45 degrees each half-axis is scaled by about 0.707; for a 200 by 100
					// ellipse that gives a 142 by 72 box around the centre (+0.5 rounds).
					int halfWidth=(int)(GeometryBase.getAdjacent(width,45.0)+0.5);
					int halfHeight=(int)(GeometryBase.getOpposite(height,45.0)+0.5);

					rc.left=centerHor-halfWidth;
					rc.right=centerHor+halfWidth;
					rc.top=centerVer-halfHeight;
					rc.bottom=centerVer+halfHeight;

					break;
				}

			// Kinds not listed here keep whatever text rectangle the view already holds.
			case 0:
			case 3:
				// Use entire rect.
				rc.copy(view.getRC());
				break;
		}

		// Inset by half the line width.
		int iLineWidth = Math.max(1,(int)twipsToPixels(g,s.getInt((short) 459)/635/2));
		rc.inflate(-iLineWidth,-iLineWidth);

		ctd = s.m_ct;

		if (s.getBool((short) 188) )
		{
			g.setFont(ctd.getMFText().getFont(0));
			int height = g.getTextAscent();

			// Horizontal inset is a sixth of the font ascent.
			int offsetHeight = height/6;

			switch ( ctd.getMFText().getOrientationType() )
			{
				// Orientations 2 and 3 only get a fixed 2-pixel vertical inset.
				case 2:
					rc.top += 2;	rc.bottom -= 2;
					break;

				case 3:
					rc.top += 2;	rc.bottom -= 2;
					break;

				default:
					rc.left += offsetHeight;
					// The right edge is moved in one pixel less than the left.
					rc.right -= offsetHeight-1;
					break;
			}
		}
		else
		{
			// Overall insets.
			int dx=s.getInt((short) 129)/635;	rc.left+=g.twips2DeviceX(dx);
			int dy=s.getInt((short) 130)/635;	rc.top+=g.twips2DeviceY(dy);
			int dxx=s.getInt((short) 131)/635;	rc.right-=g.twips2DeviceX(dxx);
			int dyy=s.getInt((short) 132)/635;rc.bottom-=g.twips2DeviceY(dyy);
		}
	}

	private ArrowheadPainter arrowPainter;
	/**
	 * Created lazily and reused across paints, so its line offsets reflect the most recent paint
	 * call.
	 */
	private ArrowheadPainter getArrowPainter()
	{
		if( arrowPainter==null )
			arrowPainter = new ArrowheadPainter();
		return arrowPainter;
	}

	/**
	 * 1440 twips per inch and a percent scale give the 144000 divisor; 1440 twips at 96 pixels and
	 * 100 percent yields 96 pixels.
	 */
	private double twipsToPixels(PenFillGraphics g, int val)
	{
		// 1440 twips per inch, with the scale in percent.
		return (double)val*g.getActualPixelsX()*g.getScale()/144000.0;
	}
}
