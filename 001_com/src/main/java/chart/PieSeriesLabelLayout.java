/*
 * Arranges the data-point labels of one pie series so that they do not overlap, in one of two
 * modes. Labels are linked into a ring through m_prev and m_next by checkPrevAndNextLabels, and
 * both modes walk that ring and read each label's angle from it. Best-fit mode splits the ring
 * into up to four angle groups and shifts overlapping labels vertically with computeSize and
 * shiftLabelsBetween. Stacked mode splits it into two columns, reduces font heights while a column
 * does not fit, hides labels that still do not fit, then stacks the rest with abs and lays out
 * their leader lines. The series total comes from init, and the pie bounds come from the public
 * fields m_rect and m_centerY.
 */
package chart;

import com.mirafen.CellException;

import app.numeric.NumericUtils;

public class PieSeriesLabelLayout
{
	public int m_centerX;
	public int m_centerY;
	public int m_majorAxis;
	public int m_minorAxis;
	/**
	 * Pie bounds. Stacked labels are placed the painter's m_iX360 offset beyond its right edge or
	 * before its x, and best-fit layout and reset are measured against it. It starts empty, so it
	 * must be filled before any layout runs.
	 */
	public com.mirafen.paint.SizedRect m_rect;
	SeriesInfo plot;
	/**
	 * Sum of absolute y-values, set by init. getDataPointMidAngle divides by it, and isPaintable
	 * requires it to be positive.
	 */
	public double m_dAbsoluteSeriesYValueTotal;
	/**
	 * Passed to plot.getPlotValues when angles are computed. The one-argument constructor sets it
	 * true.
	 */
	private boolean usePlotValues;
	
	public PieSeriesLabelLayout( SeriesInfo plot, boolean usePlotValues )
	{
		this.plot = plot;

		m_rect = new com.mirafen.paint.SizedRect();
		m_centerX = 0;
		m_centerY = 0;
		m_majorAxis = 0;
		m_minorAxis = 0;
		this.usePlotValues = usePlotValues;
	}

	public PieSeriesLabelLayout( SeriesInfo plot )
	{
		this( plot, true );
	}

	// Adjust the y-position of the labels in counterclockwise order 
	// to minimize the distance between adjacent labels
	public void adjustLabels4BestFit()
	{
		adjustLabels4BestFit( false );
	}

	/**
	 * Only labels that pass createStyle and already have ring links take part. The smallest angle
	 * among them picks the starting label. One walk round the ring then records where the labels
	 * cross 0, 90 and 180 and the -90/270 boundary, and computeSize resolves overlaps in each
	 * group. Nothing happens if no label qualifies.
	 */
	public void adjustLabels4BestFit( boolean wrapAround )
	{
		DataPointLabelInfo first = null;
		DataPointLabelInfo lowStart = null;
		DataPointLabelInfo highStart = null;
		DataPointLabelInfo lowEnd = null;
		DataPointLabelInfo highEnd = null;

		DataPointLabelInfo lowStartPrev = null;
		DataPointLabelInfo rightStart = null;
		DataPointLabelInfo leftEnd = null;
		DataPointLabelInfo leftStart = null;

		// Starting at 360 means a label is chosen only if its angle is below 360.
		double minAngle = 360;
		for( int i = 0; i < plot.getSize(); i++ )
		{
			DataPointLabelInfo label = plot.getPointLabelInfo( i );

			if( createStyle( label, i ) && label.m_prev != null )
			{
				double angle = label.getAngle();

				if( angle < minAngle ) 
				{ 
					minAngle = angle;
					first = label;
				}
			}
		}

		if( first != null )
		{
			DataPointLabelInfo current = first;
			do
			{
				// Each branch fires at most once, because it also requires its own variable to
				// still be null. The minAngle tests skip boundaries the smallest angle already
				// lies beyond. For example, with minAngle 30 no label lies below 0, so
				// lowStartPrev and lowStart stay null.
				if( current.getAngle() >= 0 && rightStart == null && minAngle < 90 )
				{
					rightStart = current;

					if( current.m_prev.getAngle() < 0 )
					{
						if( lowStartPrev == null && minAngle < 0 )
						{
							lowStartPrev = current.m_prev;
						}
					}
				}
				else if( current.getAngle() >= 90 && highEnd == null && minAngle < 180 )
				{
					highEnd = current;

					if( current.m_prev.getAngle() < 90 )
					{
						if( highStart == null && minAngle < 90 )
						{
							highStart = current.m_prev;
						}
					}
				}
				else if( current.getAngle() >= 180 && leftEnd == null )
				{
					leftEnd = current;

					if( current.m_prev.getAngle() < 180 )
					{
						if( leftStart == null && minAngle < 180 )
						{
							leftStart = current.m_prev;
						}
					}
				}
				else if( current.getAngle() >= -90 && lowStart == null )
				{
					if( minAngle < 0 )
					{
						lowStart = current;
					}
					if( current.m_prev.getAngle() < 270 )
					{
						if( lowEnd == null )
						{
							lowEnd = current.m_prev;
						}
					}
				}
				else if( current.getAngle() <= 180 && current.getAngle() >= 90 )
				{
					if( leftStart == null )
					{
						leftStart = current;
					}
				}

				current = current.m_next;
			} while( current != first );

			// When wrapAround is set, the last point's label replaces highStart if its angle is
			// positive, and only the two computeSize calls with bRight true run below.
			if( wrapAround )
			{
				// a last label with a positive angle starts the upper group
				DataPointLabelInfo label = plot.getPointLabelInfo( plot.getSize() - 1 );
				if( label.getAngle() > 0 )
				{
					highStart = label;
				}
			}

			// The bTopQuadrant and bRight flags choose both the walking direction inside
			// computeSize and the direction in which overlapping labels are pushed.
			computeSize( lowStart, lowStartPrev, true, true );
			computeSize( highStart, rightStart, false, true );

			if( !wrapAround )
			{
				computeSize( highEnd, leftStart, false, false );
				computeSize( lowEnd, leftEnd, true, false );
			}
		}
	}

	/**
	 * Visible, linked labels are split by angle into a low group (lowStart to lowEnd, laid out
	 * with bRight true) and a high group (highStart to highEnd, bRight false). Font heights are
	 * reduced step by step while either group fails the fit test, and whatever still does not fit
	 * is hidden or stacked by bottom.
	 */
	public void adjustLabels4Stacked( com.mirafen.paint.SizedRect rect, com.mirafen.paint.DeviceContext dc )
	{
		// Adjust the y-position of the labels in counterclockwise order 
		// to minimize the distance between adjacent labels
		DataPointLabelInfo first = null;
		DataPointLabelInfo lowStart = null;
		DataPointLabelInfo highStart = null;
		DataPointLabelInfo highEnd = null;
		DataPointLabelInfo lowEnd = null;

		// Despite its name, this holds the smallest label angle, chosen the same way as in the
		// best-fit walk.
		double minRadius = 360;
		for( int i = 0; i < plot.getSize(); i++ )
		{
			DataPointLabelInfo label = plot.getPointLabelInfo( i );

			if( label.isVisible() && label.m_prev != null )
			{
				double angle = label.getAngle();
				if( angle < minRadius )
				{ 
					minRadius = angle;
					first = label;
				}
			}
		}

		if( first != null )
		{
			DataPointLabelInfo current = first;
			do
			{
				// The first label at 90 or more ends the high group, and its predecessor ends the
				// low group when it is below 90. The first label from -90 on starts the low group,
				// but only when some angle is negative, and its predecessor starts the high group.
				if( current.getAngle() >= 90 && highEnd == null && minRadius < 180 )
				{
					highEnd = current;

					if( current.m_prev.getAngle() < 90 )
					{
						if( lowEnd == null && minRadius < 90 )
						{
							lowEnd = current.m_prev;
						}
					}
				}
				else if( current.getAngle() >= -90 && lowStart == null )
				{
					if( minRadius < 0 )
					{
						lowStart = current;
					}
					if( current.m_prev.getAngle() < 270 )
					{
						if( highStart == null )
						{
							highStart = current.m_prev;
						}
					}
				}

				current = current.m_next;
			} while( current != first );

			// Without negative angles lowStart is never set, so the low group begins right after
			// highStart.
			if( lowStart == null && highStart != null )
			{
				lowStart = highStart.m_next;
			}

			// Both codes start at 1, so the loop runs at least once. Each later pass re-tests the
			// groups after doReduceFont has lowered font heights and resized the labels. The loop
			// stops once both groups fit or no further reduction is allowed, and the last codes
			// are passed on to bottom.
			short iLowResult = 1;
			short iHighResult = 1;
			boolean bChanged = false;
			while( iLowResult != 0 || iHighResult != 0 )
			{
				iLowResult = adjustLabels4BestFit( lowStart, lowEnd, true, rect );
				iHighResult = adjustLabels4BestFit( highStart, highEnd, false, rect );

				if( iLowResult != 0 || iHighResult != 0 )
				{
					if( !doReduceFont( dc ) )
						break;

					bChanged = true;
				}
			}

			// Labels are laid out again only if some font height was actually reduced.
			if( bChanged )
				plot.relayoutLabels();

			try
			{
				bottom( iLowResult, lowStart, lowEnd, true, rect );
				bottom( iHighResult, highStart, highEnd, false, rect );

			} 
			catch( Exception e )
			{
			}
		}
	}

	/**
	 * checkPosition defaults to true, so neighbours must pass createStyle.
	 */
	public void checkPrevAndNextLabels( DataPointLabelInfo label, int pointIndex, boolean reset )
	{
		checkPrevAndNextLabels( label, pointIndex, reset, true );
	}

	/**
	 * Links the label to the nearest qualifying labels after and before pointIndex, wrapping round
	 * the point list and never choosing the label itself. Example: with 5 points and pointIndex 4,
	 * the forward search tries 0, 1, 2, 3 and the backward search tries 3, 2, 1, 0. With a single
	 * point, or when no other label qualifies, the existing links are left as they were.
	 */
	public void checkPrevAndNextLabels( DataPointLabelInfo label, int pointIndex, boolean reset, boolean checkPosition )
	{
		// Clearing m_prev keeps the label out of both layout modes, whose start searches require
		// m_prev to be set.
		if( reset )
		{
			label.m_next = null;
			label.m_prev = null;
		}
		else
		{
			// cyclic data structure formed by label.m_prev and label.m_next

			if( plot.getSize() > 1 )
			{
				int iEndIndex = ( pointIndex == 0 ? plot.getSize() - 1 : pointIndex - 1 );
				int iIndex = ( pointIndex == plot.getSize() - 1 ? 0 : pointIndex + 1 );

				while( true )
				{
					DataPointLabelInfo label2 = plot.getPointLabelInfo( iIndex );

					// checkPosition true applies the createStyle test; otherwise only visibility
					// counts.
					boolean bValid = ( checkPosition ? createStyle( label2, iIndex ) : label2.isVisible() );

					if( bValid )
					{
						label.m_next = label2;
						break;
					}

					if( iIndex == iEndIndex )
						break;

					iIndex = ( iIndex == plot.getSize() - 1 ? 0 : iIndex + 1 );
				}

				iEndIndex = ( pointIndex == plot.getSize() - 1 ? 0 : pointIndex + 1 );
				iIndex = ( pointIndex == 0 ? plot.getSize() - 1 : pointIndex - 1 );

				while( true )
				{
					DataPointLabelInfo label2 = plot.getPointLabelInfo( iIndex );

					boolean bValid = ( checkPosition ? createStyle( label2, iIndex ) : label2.isVisible() );

					if( bValid )
					{
						label.m_prev = label2;
						break;
					}

					if( iIndex == iEndIndex )
						break;

					iIndex = ( iIndex == 0 ? plot.getSize() - 1 : iIndex - 1 );
				}
			}
		}
	}

	public int getDataPointInfoCount()
	{
		return plot.getSize();
	}
	public int getLayoutIndex()
	{
		return plot.getLayoutIndex();
	}

	/**
	 * Adds up the sweeps of all earlier points from the layout start angle, each sweep being 360
	 * times the point's share of m_dAbsoluteSeriesYValueTotal, and returns the middle of this
	 * point's sweep. Example: start 0, y-values 1 and 3, total 4, index 1. The first sweep of 90
	 * moves the start to 90, the second sweep is 270, and the result is 225.
	 */
	public double getDataPointMidAngle( int iDataPointIndex )
	{
		double dSweepAngle = 0;
		double dMidAngle = 0;
		double dStartAngle = plot.getStartAngleForLayout();
		double dSeriesYValueTotal;

		int iDataPointCount = getDataPointInfoCount();

		dSeriesYValueTotal = m_dAbsoluteSeriesYValueTotal;

		PlotValues pv = plot.getPlotValues( usePlotValues );

		for( int iIndex = 0; iIndex < iDataPointCount; iIndex++ )
		{
			dSweepAngle = 360 * ( pv.getValue( iIndex ).getYValue() / dSeriesYValueTotal );

			if( iIndex == iDataPointIndex )
				break;

			dStartAngle += dSweepAngle;
		}

		dMidAngle = dStartAngle + dSweepAngle / 2;

		return dMidAngle;
	}

	/**
	 * Must run before getDataPointMidAngle and isPaintable. bTrendline is passed through to the
	 * series total.
	 */
	public void init( boolean bTrendline )
	{
		m_dAbsoluteSeriesYValueTotal = plot.m_series.getAbsoluteYValueTotal( bTrendline );
	}

	/**
	 * A zero total means the mid-angle computation would divide by zero.
	 */
	public boolean isPaintable()
	{
		return m_dAbsoluteSeriesYValueTotal > 0;
	}

	public void sizeLabels( com.mirafen.paint.DeviceContext dc )
	{
		sizeLabels( dc, false );
	}

	/**
	 * bReduceFont is passed inverted to each visible label's computeSize. doReduceFont calls this
	 * with true right after lowering font heights.
	 */
	public void sizeLabels( com.mirafen.paint.DeviceContext dc, boolean bReduceFont )
	{
		int iDataPointCount = getDataPointInfoCount();

		for( int iIndex = 0; iIndex < iDataPointCount; iIndex++ )
		{
			DataPointLabelInfo label = plot.getPointLabelInfo( iIndex );

			if( label.isVisible() )
			{
				label.computeSize( dc, !bReduceFont );
			}
		}
	}
	/**
	 * Moves every label from begin's neighbour (m_prev when bMoveClockwise, otherwise m_next) up
	 * to and including end by one offset that closes the gap to begin: upward when bAdjustLabels
	 * is set, downward otherwise. Example: neighbour bottom 120 and begin.y 110 give -11. Returns
	 * false at the first label that fails the painter's bounds check, and the callers then reset
	 * the group.
	 */
	private boolean shiftLabelsBetween( DataPointLabelInfo begin, DataPointLabelInfo end, boolean bMoveClockwise, boolean bAdjustLabels )
	{
		if( begin == end )
			return true;

		if( !plot.m_painter.checkBestFitBounds( begin ) )
			return false;

		DataPointLabelInfo label2 = ( bMoveClockwise ? begin.m_prev : begin.m_next );
		int yOffset;
		if( bAdjustLabels )
		{
			yOffset = -( Math.abs( label2.bottom() - begin.y ) + 1 );
		}
		else
		{
			yOffset = Math.abs( label2.y - begin.bottom() ) + 1;
		}

		while( label2 != end )
		{
			label2.y += yOffset;

			if( !plot.m_painter.checkBestFitBounds( label2 ) )
				return false;

			label2 = ( bMoveClockwise ? label2.m_prev : label2.m_next );
		}

		end.y += yOffset;

		return plot.m_painter.checkBestFitBounds( end );
	}

	/**
	 * Stacks one column from start to end, walking m_next when bRight and m_prev otherwise.
	 * checkPrevAndNextLabels decides how each overlap with the following label is resolved: either
	 * the following labels are pushed on, or this label and its predecessors are pushed back. The
	 * column is then kept inside outerRect, given its x and handed to checkBestFitBounds for
	 * leader lines.
	 */
	private void abs( DataPointLabelInfo start, DataPointLabelInfo end, boolean bRight, com.mirafen.paint.SizedRect outerRect )
	{
		DataPointLabelInfo endNext = ( bRight ? end.m_next : end.m_prev );

		for( DataPointLabelInfo label = start; label != end; label = ( bRight ? label.m_next : label.m_prev ) )
		{
			DataPointLabelInfo labelBegin = ( bRight ? label.m_next : label.m_prev );

			// Labels less than one pixel apart count as overlapping. For example, bottom 50 and
			// next y 45 give yoverlap 6, which puts the next label at y 51.
			if( label.bottom() >= labelBegin.y - 1 )
			{
				int yoverlap = label.bottom() - labelBegin.y + 1;

				if( checkPrevAndNextLabels( start, end, label, yoverlap, outerRect ) )
				{
					// push the following labels away
					DataPointLabelInfo label2 = labelBegin;
					// The push continues only while each moved label now overlaps its own
					// successor, with the amount recomputed each time, so labels that are already
					// separated stay put.
					while( label2 != endNext )
					{
						label2.y += yoverlap;

						DataPointLabelInfo labelNext = ( bRight ? label2.m_next : label2.m_prev );

						if( label2.bottom() > labelNext.y - 1 )
						{
							yoverlap = label2.bottom() - labelNext.y + 1;
							label2 = labelNext;
						}
						else
						{
							break;
						}
					}
				}
				else
				{
					// push this label and the preceding labels back
					DataPointLabelInfo endNext2 = ( bRight ? start.m_prev : start.m_next );
					// The walk stops before the label beyond start, so labels outside the column
					// are never moved back.
					DataPointLabelInfo label2 = label;
					while( label2 != endNext2 )
					{
						label2.y -= yoverlap;
						DataPointLabelInfo labelEnd = ( bRight ? label2.m_prev : label2.m_next );

						if( label2.y < labelEnd.bottom() + 1 )
						{
							yoverlap = labelEnd.bottom() - label2.y + 1;
							label2 = labelEnd;
						}
						else
						{
							break;
						}
					}
				}
			}
		}

		// If the last label reaches the bottom edge, the column is shifted up from end backwards
		// by just enough. For example, end.bottom 300 against an edge at 298 moves it up 3.
		if( end.bottom() >= outerRect.bottom() - 1 )
		{
			DataPointLabelInfo endNext2 = ( bRight ? start.m_prev : start.m_next );
			int yoverlap = end.bottom() - outerRect.bottom() + 1;
			DataPointLabelInfo label2 = end;
			while( label2 != endNext2 )
			{
				label2.y -= yoverlap;
				DataPointLabelInfo labelEnd = ( bRight ? label2.m_prev : label2.m_next );
				if( label2.y < labelEnd.bottom() + 1 )
				{
					yoverlap = labelEnd.bottom() - label2.y + 1;
					label2 = labelEnd;
				}
				else
				{
					break;
				}
			}
		}
		{
			// move the labels down from the top edge
			if( start.y <= outerRect.y + 1 )
			{
				// The top edge is handled after the bottom one, so when the column is taller than
				// outerRect the top edge wins.
				int yoverlap = outerRect.y - start.y + 1;
				DataPointLabelInfo label2 = start;
				while( label2 != endNext )
				{
					label2.y += yoverlap;
					DataPointLabelInfo labelBegin = ( bRight ? label2.m_next : label2.m_prev );
					if( label2.bottom() > labelBegin.y - 1 )
					{
						yoverlap = label2.bottom() - labelBegin.y + 1;
						label2 = labelBegin;
					}
					else
					{
						break;
					}
				}
			}
		}
		{
			// compute label.x
			int iLabelX;

			if( bRight )
			{
				iLabelX = m_rect.right() + plot.m_painter.m_iX360;
			}
			else
			{
				iLabelX = m_rect.x - plot.m_painter.m_iX360;
			}

			// Right-column labels start at the shared x, while left-column labels end there and
			// are placed their own width to the left of it.
			DataPointLabelInfo label2 = start;
			while( label2 != endNext )
			{
				if( bRight )
				{
					label2.x = iLabelX;
				}
				else
				{
					label2.x = iLabelX - label2.width;
				}
				label2 = ( bRight ? label2.m_next : label2.m_prev );
			}
		}

		// Leader lines are laid out only now, after every position is final.
		checkBestFitBounds( start, end, bRight, outerRect );
	}

	// returns 0 if the labels fit, 1 if they are too high, 2 if they are too wide
	private short adjustLabels4BestFit( DataPointLabelInfo first, DataPointLabelInfo last, boolean bRight, com.mirafen.paint.SizedRect outerRect )
	{
		// The same fit test drives font reduction and, inside bottom, re-checks the column after
		// each hidden label. A null end means an empty group, which counts as fitting.
		short iReturnCode = 0;

		if( first == null || last == null )
		{
			return iReturnCode;
		}

		// A negative width is reported as too wide before the height is looked at.
		if( outerRect.width < 0 )
		{
			iReturnCode = 2;
		}
		else if( outerRect.height < 0 )
		{
			iReturnCode = 1;
		}
		else
		{
			DataPointLabelInfo label = first;

			DataPointLabelInfo labelNext = ( bRight ? last.m_next : last.m_prev );

			int x;

			if( bRight )
			{
				x = m_rect.right() + plot.m_painter.m_iX360;
			}
			else
			{
				x = m_rect.x - plot.m_painter.m_iX360;
			}

			if( x < 0 )
			{
				iReturnCode = 2;
			}
			else
			{
				while( label != labelNext )
				{
					// Any single label crossing the side edge ends the test with 2 at once, before
					// heights are summed.
					if( ( bRight && x + label.width > outerRect.right() ) || ( !bRight && x - label.width < outerRect.x ) )
					{
						// check x-coordinate
						iReturnCode = 2;
						return iReturnCode;
					}
					label = ( bRight ? label.m_next : label.m_prev );
				}

				// check y-coordinate
				{
					// Each label needs its height plus one pixel of gap. For example, three labels
					// 12 high need 39 and do not fit a 35-pixel outerRect.
					int totalHeight = 0;

					label = first;

					while( label != labelNext )
					{
						totalHeight += label.height + 1;

						label = ( bRight ? label.m_next : label.m_prev );
					}

					if( totalHeight > outerRect.bottom() - outerRect.y )
					{
						iReturnCode = 1;
					}
				}
			}
		}

		return iReturnCode;
	}

	// hide labels until the remaining ones fit, then lay them out
	private void bottom( short iLabelResult, DataPointLabelInfo first, DataPointLabelInfo last, boolean bRight, com.mirafen.paint.SizedRect outerRect ) throws CellException
	{
		// Acts on one column according to the fit code. Code 0 stacks the column with abs. Code 1
		// repeatedly hides the label with the smallest y-value, and code 2 hides the labels too
		// wide for the side. Both recompute the code after each change and go round the switch
		// again, until abs runs on a code of 0 or the column's last label has been hidden.
		if( first != null && last != null )
		{
			DataPointLabelInfo lastNext = ( bRight ? last.m_next : last.m_prev );
			if( outerRect.width < 0 || outerRect.height < 0 )
			{
				// no room at all: hide every label of the group
				for( DataPointLabelInfo label = first; label != lastNext; label = ( bRight ? label.m_next : label.m_prev ) )
				{
					// setType(0) on the label's style is how this class switches a label off.
					label.m_dataLabel.createStyle().setType( (short) 0 );
				}
			}
			else
			{
				boolean isfinished = false;

				while( !isfinished )
				{
					switch( iLabelResult )
					{
						case 0:
							abs( first, last, bRight, outerRect );
							isfinished = true;
							break;
						case 1:
							while( iLabelResult == 1 )
							{
								DataPointLabelInfo lowest = first;
								DataPointLabelInfo labelBegin = ( bRight ? first.m_next : first.m_prev );

								double yValue = lowest.m_dataPointInfo.m_dataPoint.getYValue();

								while( labelBegin != lastNext )
								{
									double newYValue = labelBegin.m_dataPointInfo.m_dataPoint.getYValue();
									// Strict comparison: among equal y-values, the first one met
									// on the walk is hidden.
									if( newYValue < yValue )
									{
										yValue = newYValue;
										lowest = labelBegin;
									}
									labelBegin = ( bRight ? labelBegin.m_next : labelBegin.m_prev );
								}

								// turn off the label with the lowest y-value 
								DataPointLabelInfo label = lowest;
								label.m_dataLabel.createStyle().setType( (short) 0 );

								// first == last means the hidden label was the only one left, so
								// nothing remains to lay out.
								if( first == last )
								{
									return;
								}
								else
								{
									// Unlinking takes the hidden label out of the ring so that
									// later walks skip it, and first or last move inward when the
									// hidden label was one of them.
									label.m_next.m_prev = label.m_prev;
									label.m_prev.m_next = label.m_next;

									if( label == first )
									{
										first = ( bRight ? label.m_next : label.m_prev );
									}
									if( label == last )
									{
										last = ( bRight ? label.m_prev : label.m_next );
									}

									// calculate another label layout
									iLabelResult = adjustLabels4BestFit( first, last, bRight, outerRect );
								}
							}
							// Leaving the switch without isfinished re-enters it with the newly
							// computed code.
							break;
						case 2:
						{
							// hide the labels that do not fit horizontally
							int iLabelX;
							if( bRight )
							{
								iLabelX = m_rect.right() + plot.m_painter.m_iX360;
							}
							else
							{
								iLabelX = m_rect.x - plot.m_painter.m_iX360;
							}
							DataPointLabelInfo label = first;
							while( label != lastNext )
							{
								boolean bOverlap = false;

								if( iLabelX < 0 )
								{
									bOverlap = true;
								}
								else if( bRight && iLabelX + label.width > outerRect.right() )
								{
									bOverlap = true; // overlap labels on right
								}
								else if( !bRight && iLabelX - label.width < outerRect.x )
								{
									bOverlap = true; // overlap labels on left
								}

								if( bOverlap )
								{
									label.m_dataLabel.createStyle().setType( (short) 0 );

									if( first == last )
									{
										isfinished = true;
										break;
									}

									// The hidden label keeps its own links, so stepping on from it
									// still reaches the next label of the column.
									label.m_next.m_prev = label.m_prev;
									label.m_prev.m_next = label.m_next;

									if( label == first )
									{
										first = ( bRight ? label.m_next : label.m_prev );
									}

									if( label == last )
									{
										last = ( bRight ? label.m_prev : label.m_next );
									}
								}
								label = ( bRight ? label.m_next : label.m_prev );

								// The code is recomputed on every step, so after the walk the
								// outer loop acts on the result for the shortened column.
								iLabelResult = adjustLabels4BestFit( first, last, bRight, outerRect );
							}//while
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Despite its name, this lays out the leader lines of a stacked column from first to last.
	 * Consecutive labels with an identical anchor point share one polyline. When the anchor's y is
	 * at most m_centerY, the last label of such a run lays out its own line and the earlier ones
	 * reuse it; otherwise the first one does and the later ones reuse it. The walk stops past last
	 * or when it comes back to first.
	 */
	private void checkBestFitBounds( DataPointLabelInfo first, DataPointLabelInfo last, boolean bRight, com.mirafen.paint.SizedRect outerRect )
	{
		int iCenterY = m_centerY;

		DataPointLabelInfo label2 = first;
		DataPointLabelInfo headLowLabel2 = first;
		DataPointLabelInfo endLabel = ( bRight ? last.m_next : last.m_prev );

		do
		{
			boolean topQuadrant = label2.getPointY() <= iCenterY;
			boolean isInLine = false;

			if( topQuadrant )
			{
				// find the last following label with identical position
				DataPointLabelInfo label = ( bRight ? label2.m_next : label2.m_prev );
				DataPointLabelInfo headLabel2 = null;
				// The comparison with label2 stops the scan after a full turn of the ring when
				// every label shares the anchor.
				while( label2.getPointX() == label.getPointX() && label2.getPointY() == label.getPointY() )
				{
					headLabel2 = label;
					label = ( bRight ? label.m_next : label.m_prev );

					if( label2 == label )
					{
						headLabel2 = label2;
						break;
					}
				}

				if( headLabel2 != null )
				{
					headLabel2.layoutLine4Stacked( bRight, outerRect.y, outerRect.bottom(), null );

					while( label2 != headLabel2 )
					{
						label2.layoutLine4Stacked( bRight, outerRect.y, outerRect.bottom(), headLabel2.m_polyline );

						label2 = ( bRight ? label2.m_next : label2.m_prev );
						isInLine = true;
					}
					label2 = ( bRight ? label2.m_next : label2.m_prev );
				}
			}
			else
			{
				DataPointLabelInfo label = ( bRight ? label2.m_next : label2.m_prev );
				DataPointLabelInfo headLabel = null;

				while( label2.getPointX() == label.getPointX() && label2.getPointY() == label.getPointY() )
				{
					headLabel = label;

					label = ( bRight ? label.m_next : label.m_prev );

					if( label2 == label )
					{
						break;
					}
				}

				if( headLabel != null )
				{
					// lay out the first label, the following ones share its line
					label = label2;

					label2.layoutLine4Stacked( bRight, outerRect.y, outerRect.bottom(), null );

					label2 = ( bRight ? label2.m_next : label2.m_prev );
					headLabel = ( bRight ? headLabel.m_next : headLabel.m_prev );

					while( label2 != headLabel )
					{
						label2.layoutLine4Stacked( bRight, outerRect.y, outerRect.bottom(), label.m_polyline );

						label2 = ( bRight ? label2.m_next : label2.m_prev );
						isInLine = true;
					}
				}
			}

			if( !isInLine )
			{
				label2.layoutLine4Stacked( bRight, outerRect.y, outerRect.bottom(), null );
				label2 = ( bRight ? label2.m_next : label2.m_prev );
			}

		} while( label2 != headLowLabel2 && label2 != endLabel );
	}

	/**
	 * Chooses abs's push direction. In the top quadrant it returns false (push back) when start
	 * can move up by yoverlap and stay inside outerRect. Elsewhere it returns false when pushing
	 * end on by yoverlap would pass the bottom edge. True means push the following labels forward.
	 */
	private boolean checkPrevAndNextLabels( DataPointLabelInfo start, DataPointLabelInfo end, DataPointLabelInfo label, int yoverlap, com.mirafen.paint.SizedRect outerRect )
	{
		boolean bReturnCode = true;

		if( CalloutGeometry.inTopQuadrant( label.getAngle() ) )
		{
			if( start.y - yoverlap >= outerRect.y )
				bReturnCode = false;
		}
		else
		{
			if( end.bottom() + yoverlap > outerRect.bottom() )
				bReturnCode = false;
		}

		return bReturnCode;
	}

	/**
	 * Resolves best-fit overlaps for one angle group, walking from first to last along m_next when
	 * bMoveClockwise and along m_prev otherwise. Each run of overlapping position-9 labels is laid
	 * out for best fit. The run's last overlapping label is then moved clear of its successor, and
	 * shiftLabelsBetween closes the gaps back to the run's start. Labels are committed with
	 * view2Model when the shifts succeed and reset to m_rect when a bounds check fails.
	 */
	private void computeSize( DataPointLabelInfo first, DataPointLabelInfo last, boolean bTopQuadrant, boolean bRight )
	{
		if( first != null && last != null )
		{
			// Example: the top quadrant on the left gives false, so the walk follows m_prev.
			boolean bMoveClockwise = ( bTopQuadrant && bRight ) || ( !bTopQuadrant && !bRight );

			DataPointLabelInfo labelEnd = ( bMoveClockwise ? last.m_next : last.m_prev );

			for( DataPointLabelInfo label = first; label != labelEnd; label = ( bMoveClockwise ? label.m_next : label.m_prev ) )
			{
				// label3 marks where the run began. label2 ends up as the last label of the run
				// that still overlaps a neighbour, or stays null when there is nothing to fix.
				DataPointLabelInfo label3 = label;

				DataPointLabelInfo label2 = null;

				// lay out the run of overlapping best-fit labels
				while( label.getCurrentPosition() == 9 && label != last && ( label.intersects( label.m_next ) || label.intersects( label.m_prev ) ) )
				{
					label.layout4PieBestFit( m_rect, bRight );

					label.layoutLine4BestFit( bRight );

					DataPointLabelInfo labelclone = ( bMoveClockwise ? label.m_next : label.m_prev );

					if( labelclone.intersects( labelclone.m_prev ) || labelclone.intersects( labelclone.m_next ) )
					{
						label2 = labelclone;
					}
					else
					{
						break;
					}

					label = labelclone;
				}

				// The run walk stops before last, so last is checked for overlap separately.
				if( label == last && last.getCurrentPosition() == 9 )
				{
					if( last.intersects( last.m_prev ) || last.intersects( last.m_next ) )
					{
						label2 = last;
					}
				}

				if( label2 != null )
				{
					label2.layout4PieBestFit( m_rect, bRight );

					DataPointLabelInfo label2clone = ( bMoveClockwise ? label2.m_next : label2.m_prev );

					if( label2.intersects( label2clone ) )
					{
						// Moves label2 just past its successor, up in the top quadrant and down
						// otherwise. For example, bottom 80 and successor y 75 in the top quadrant
						// move it up 6.
						label2.y += bTopQuadrant ? -( label2.bottom() - label2clone.y + 1 ) : label2clone.bottom() - label2.y + 1;
						if( plot.m_painter.checkBestFitBounds( label2 ) )
						{
							label2.view2Model( false );
						}
						else
						{
							label2.reset( m_rect );
						}
					}

					DataPointLabelInfo label2prev = label2;
					boolean bChanged = false;
					// Walks label2prev back toward label3, shifting the labels between them each
					// time; continue repeats the body and break ends it. Once label2prev has moved
					// past label3, the labels are committed unless label2prev overlaps label3. In
					// that case the run start moves one label further back and is laid out again
					// if that label is best-fit; otherwise the whole run is reset.
					do
					{
						if( shiftLabelsBetween( label2prev, label3, bMoveClockwise, bTopQuadrant ) )
						{
							label2prev.layoutLine4BestFit( bRight );

							label2prev = ( bMoveClockwise ? label2prev.m_prev : label2prev.m_next );
							bChanged = true;

							if( label2prev != ( bMoveClockwise ? label3.m_prev : label3.m_next ) )
							{
								continue;
							}

							if( label3.intersects( label2prev ) )
							{
								if( label2prev.getCurrentPosition() == 9 )
								{
									label2prev = label3;
									label3 = ( bMoveClockwise ? label3.m_prev : label3.m_next );
									label3.layout4PieBestFit( m_rect, bRight );
									continue;
								}
								getAbsoluteYValueTotal( label3, label2, !bMoveClockwise );
								bChanged = false;
							}
						}
						else
						{
							// conflict, reset all labels of the group
							getAbsoluteYValueTotal( label3, label2, !bMoveClockwise );
						}
						break;
					} while( true );

					if( bChanged )
					{
						getAngle( label3, label2, !bMoveClockwise );
					}
				}
			}//for

			// Groups walked along m_prev get one more check on first after the loop. If first is
			// best-fit and overlaps its m_next neighbour, it is laid out, pushed clear of m_prev
			// (down on the right, up on the left), and then committed or reset by the bounds
			// check.
			if( ( bTopQuadrant && !bRight || !bTopQuadrant && bRight ) && first.getCurrentPosition() == 9 && ( first.intersects( first.m_next ) ) )
			{
				first.layout4PieBestFit( m_rect, bRight );

				if( first.intersects( first.m_prev ) )
				{
					first.y += bRight ? first.m_prev.bottom() - first.y + 1 : -( first.bottom() - first.m_prev.y + 1 );
				}

				first.layoutLine4BestFit( bRight );
				if( plot.m_painter.checkBestFitBounds( first ) )
				{
					first.view2Model( false );
				}
				else
				{
					first.reset( m_rect );
				}
			}
		}
	}

	/**
	 * Despite its name, this only tests whether a label takes part in best-fit layout: it must be
	 * visible, have position code 9, and its point's layout explosion must be at most 0.
	 */
	private boolean createStyle( DataPointLabelInfo label, int pointIndex )
	{
		boolean bRet = ( label.isVisible() && label.getCurrentPosition() == 9 && plot.getDataPoint( pointIndex ).getExplosionForLayout() <= 0 );
		return bRet;
	}

	/**
	 * Reduction is allowed only when point 0's label enables it, and it then applies to every
	 * label's font. It returns false when the fonts are already at the floor, which ends the
	 * stacked fit loop.
	 */
	private boolean doReduceFont( com.mirafen.paint.DeviceContext dc )
	{
		if( plot.getPointLabelInfo( 0 ).m_dataLabel.getLabel().doReduceFont() )
		{
			if( getCurrentPosition() )
			{
				sizeLabels( dc, true );
				return true;
			}
		}
		return false;
	}

	/**
	 * Despite its name, this resets every label from label through last, inclusive, to m_rect,
	 * walking m_prev when bRight and m_next otherwise.
	 */
	private void getAbsoluteYValueTotal( DataPointLabelInfo label, DataPointLabelInfo last, boolean bRight )
	{
		DataPointLabelInfo labelEnd = ( bRight ? last.m_prev : last.m_next );
		do
		{
			label.reset( m_rect );
			label = ( bRight ? label.m_prev : label.m_next );
		} while( label != labelEnd );
	}
	/**
	 * Uses the same walk as the reset above, but commits each label's current position with
	 * view2Model(false).
	 */
	private void getAngle( DataPointLabelInfo label, DataPointLabelInfo last, boolean bRight )
	{
		DataPointLabelInfo labelEnd = ( bRight ? last.m_prev : last.m_next );

		do
		{
			label.view2Model( false );
			label = ( bRight ? label.m_prev : label.m_next );
		} while( label != labelEnd );
	}

	public ChartElement getFontItem( int i )
	{
		return plot.getPointLabelInfo( i );
	}

	public int getFontItemCount()
	{
		return plot.getPointCount();
	}

	// get minimum font height
	public int getFontItemHeightMin()
	{
		// Returns 0 when there are no items, rather than Integer.MAX_VALUE.
		int iMin = Integer.MAX_VALUE;

		int iCount = getFontItemCount();

		if( iCount > 0 )
		{
			for( int iIndex = 0; iIndex < iCount; iIndex++ )
			{
				iMin = NumericUtils.min( iMin, getFontItem( iIndex ).getFontHeight() );
			}
		}
		else
		{
			iMin = 0;
		}

		return iMin;
	}

	// reduce the font heights of all labels if the minimum allows it
	private boolean getCurrentPosition()
	{
		// Despite its name, this lowers every label's font height. If the reduced smallest height
		// still reaches the series floor iMin, each height becomes the larger of its own reduced
		// value and iMin, and true is returned; otherwise nothing changes. Example: with floor 8,
		// a height whose reduced value is 6 is set to 8.
		int fontHeightMin = getFontItemHeightMin();
		int iMin = plot.m_series.getDataLabelFontHeightMinReduce();
		int dataLabelFontHeightMinReduce = getDataLabelFontHeightMinReduce( fontHeightMin );
		if( dataLabelFontHeightMinReduce >= iMin )
		{
			int iCount = getFontItemCount();
			for( int iIndex = 0; iIndex < iCount; iIndex++ )
			{
				ChartElement pfi = getFontItem( iIndex );
				pfi.setFontHeight( NumericUtils.max( getDataLabelFontHeightMinReduce( pfi.getFontHeight() ), iMin ) );
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	private int getDataLabelFontHeightMinReduce( int fontHeightMin )
	{
		// One reduction step: subtract 5, then pass the result through NumericUtils.round5.
		return NumericUtils.round5( fontHeightMin - 5 );
	}
}
