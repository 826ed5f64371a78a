package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * A region stored as a list of non-overlapping rects in bands: rects sharing a top form a row,
 * rows run top to bottom, and rects within a row run left to right. Every operation here assumes
 * and keeps that order.
 */
public class RectRegion extends BufferBase 
	{
	/** Startup allocation of number of rects. If more rects
		are needed, they will automatically be allocated. **/
	private Rect[] rects = new Rect[1];
	
	/**
	 * Only the first rectCount entries of rects are live; entries past it are spare objects that
	 * are reused, not freed.
	 */
	private int rectCount;

	static private final Rect scratch = new Rect();
	/**
	 * These scratch regions are shared by every instance, so intersect and xor lock them while
	 * building a result.
	 */
	static private final RectRegion intersectRegion = new RectRegion();
	static private final RectRegion leftRegion = new RectRegion();

    public RectRegion()
        {
        for (int i = 0; i < rects.length; i++)
            rects[i] = new Rect();
		}

	@Override
    public CloneableNode newInstance(CopyContext context)
		{
		return new RectRegion();
		}

	/**
		Add other RectRegion (does not clear).
	*/
	public void add(RectRegion other)
		{
		for (int i = 0; i < other.rectCount; i++)
			{
			Rect rect = other.rects[i];
			unionRect(rect.left, rect.top, rect.right, rect.bottom, false);
			}
		mergeRects();
		}

	/**
		Add a rect.
	**/
	public void add(int x1, int y1, int x2, int y2)
		{
		unionRect(x1, y1, x2, y2, true);
		}

	/**
		Add a rect.
	**/
	public void add(Rect rect)
		{
		unionRect(rect.left, rect.top, rect.right, rect.bottom, true);
		}

	/**
		Clear (empty) region.  Allocations (if any) are not given up
		in preparation for more region creation.
	*/
	@Override
	public void clear()
		{
		rectCount = 0;
		}

	@Override
    public void copy(BufferKey key, CopyContext context)
		{
		copy((RectRegion)key);		
		}

	/**
		Copy.
	*/
	public void copy(RectRegion src)
		{
		setRectCount(src.rectCount);
		// setRectCount has already grown the array, so every target entry exists before it is
		// copied into.
		for (int i=src.rectCount; --i>= 0; )
			rects[i].copy(src.rects[i]);
		}
		
	/**
		Return number of rects in region.
	*/
	public int getNrRects()
		{
		return rectCount;
		}

	/**
		Return i-th rectangle.
	*/
	public Rect getRect(int i)
		{
		return rects[i];
		}

	/**
		Return the bounding rectangle of the region.  Also return
		region type.
	*/
	public int getRgnBox(Rect rect)
		{
		if (rectCount == 0)
			{
			rect.set(0, 0, 0, 0);
			}
		else
			{
			rect.copy(rects[0]);
			// Bottom comes from the last rect because rows are stored top to bottom; the loop
			// below only has to widen left and right.
			rect.bottom = rects[rectCount-1].bottom;
			for (int i = 1; i < rectCount; i++)
				{
				Rect r = rects[i];
				/* Top and bottom come from the first and last rects, since
				the rects are sorted by row.
				*/
				if (r.left < rect.left)
					rect.left = r.left;
				if (r.right > rect.right)
					rect.right = r.right;
				}
			}
		return getRgnType();
		}

	/**
		Return region style.
	*/
	public int getRgnType()
		{
		// One rect gives 3, an empty region gives 2, and two or more rects give 0.
		return (byte)(rectCount == 1 ? 3 : (rectCount <= 1 ? 2 : 0));
		}

	/**
		Intersect other RectRegion.
	**/
	public void intersect(RectRegion src)
		{
		// if other rgn is empty, then intersection is empty
		if (src.rectCount == 0)
			{
			setRectCount(0);
			return;
			}
			
		// build the result in the shared intersect region
		synchronized (intersectRegion)
			{
			// The result is built in the shared region, since this region's rects are still being
			// read while the output is written.
			intersectRegion.setRectCount(0);
			RectRegion s = intersectRegion;
		
			int dstart = src.rects[0].top;
			int dend = src.rects[src.rectCount - 1].bottom;
	        int rectrow = 0;
	        // Rows that end at or above the top of src cannot overlap it, so the scan starts past
	        // them.
	        while (rectrow < rectCount && rects[rectrow].bottom <= dstart)	// skip rects above src
	            ++rectrow;

	        Rect single = null;		// first src rect overlapping the current rect
	        // The scan stops at the first row that starts at or below the bottom of src.
	        for (; rectrow < rectCount && rects[rectrow].top < dend; rectrow++)
	            {
	            int overlaps = 0;
	            boolean covered = false;
	            // The rect is copied because intersect and addRect would otherwise change this
	            // region while it is being read.
	            scratch.copy(rects[rectrow]);
	            for (int dsrow = 0; dsrow < src.rectCount; dsrow++)
	                {
	                Rect d = src.rects[dsrow];
	                if (d.top >= scratch.bottom)		// remaining src rects are below
	                    break;
	                if (d.bottom > scratch.top && d.left < scratch.right && d.right > scratch.left)
	                    {
	                    // entirely covered by one src rect
	                    if (d.contains(scratch))
	                        {
	                        // Rows are visited top to bottom and left to right, so addRect can
	                        // usually append without re-sorting.
	                        s.addRect(scratch);
	                        covered = true;
	                        break;
	                        }
	                    if (overlaps == 0)
	                        single = d;
	                    overlaps++;
	                    }
	                }
	            if (covered)
	                continue;

	            if (overlaps <= 1)
	                {
	                // simple case: at most one src rect overlaps
	                if (overlaps == 1 && scratch.intersect(single))
	                    s.addRect(scratch);
	                }
	            else
	                for (int iii = 0; iii < src.rectCount; iii++)
	                    if (scratch.intersect(rects[rectrow], src.rects[iii]))
	                        s.addRect(scratch);
	            }
				
			// switch to this permanently!
			copy(s);
			}				
		// Rows built from separate source rows can line up exactly, so they are merged afterward.
		mergeRects();
		}
	
	/**
		Return true if region is empty.
	*/
	@Override
	public boolean isEmpty()
		{
		return rectCount == 0;
		}

	/**
		Set to rectangular region.
	*/
	public void setRectRgn(Rect rect)
		{
		if (rect.left >= rect.right || rect.top >= rect.bottom)
			setRectCount(0);
		else
			{
			setRectCount(1);
			rects[0].copy(rect);
			}
		}

	/**
		Set to rectangular region.
	*/
	public void setRectRgn(int left, int top, int right, int bottom)
		{
		if (left >= right || top >= bottom)
			setRectCount(0);
		else
			{
			setRectCount(1);
			rects[0].set(left, top, right, bottom);
			}
		}

	/**
		Subtract rect from region (does not clear).
	*/
	public void subtract(int x1, int y1, int x2, int y2)
		{
		subtractRect(x1, y1, x2, y2, true);
		}

	/**
		Subtract other region from this.
	*/
	public void subtract(RectRegion src)
		{
		for (int i = 0; i < src.rectCount; i++)
			{
			Rect rect = src.rects[i];
			subtractRect(rect.left, rect.top, rect.right, rect.bottom, false);
			}
		mergeRects();
		}

	/**
		Subtract rect from this.
	*/
	public void subtract(Rect rect)
		{
		subtractRect(rect.left, rect.top, rect.right, rect.bottom, true);
		}

	/**
		Override.
	*/
	@Override
	public String toString()
		{
		return super.toString();
		}

	/**
		Exclusive or with other region.
	*/
	public void xor(RectRegion src)
		{
		// The lock guards the shared leftRegion. XOR is built as (this ∪ src) minus (this ∩ src).
		synchronized (leftRegion)
			{
			leftRegion.copy(this);
			leftRegion.intersect(src);
			add(src);
			subtract(leftRegion);
			}
		}	

    
    //------------------ internal ----------------------------

    /** 
        Internal. Ensure rect array has enough room */
    private void setRectCount(int c)
        {
        int oldLength = rects.length;
        if (c > oldLength)
            {
            Rect[] newRects = new Rect[c];
            // Existing Rect objects move over as they are; new slots get fresh objects so that the
            // entries up to the array length are never null.
            System.arraycopy(rects, 0, newRects, 0, oldLength);
            for (int i = oldLength; i < c; i++)
                newRects[i] = new Rect();
			rects = newRects;
			}
		this.rectCount = c;
        }

    /**
		Internal. Add rect that is later than all known and does not overlap
		currently-known rectangles.
	*/
	private final void addRect(Rect rect)
		{
		// If rect overlaps the bottom row of the region without matching
		// it exactly, do it the long way
		if (rectCount > 0)
			{
			Rect last = rects[rectCount-1];
			// The rect can only be appended when it lies fully below the last row or has exactly
			// the same vertical span. Otherwise it would break the row order, so unionRect places
			// it instead.
			if (last.bottom > rect.top && (
					last.top != rect.top || last.bottom != rect.bottom))
				{
				unionRect(rect.left, rect.top, rect.right, rect.bottom, false);
				return;
				}
			}
		setRectCount(rectCount + 1);
		rects[rectCount-1].set(rect.left, rect.top, rect.right, rect.bottom);
		}

	/**
		Internal. Union (expand area of this region).
	*/
	protected void unionRect(int x1, int y1, int x2, int y2, boolean mergeRows) 
		{
		// Empty or inverted rects are ignored.
		if (x1 >= x2 || y1 >= y2)			// nothing to do?
			return;

		// loop until we have entire unioned area somewhere in our rect array...
		int i = 0;				// current rect being tested against
		int topNext = 0;					// new top of area to process after
    	int bottomNext = 0;   
		// Each pass handles the part of [y1,y2) that falls within one existing row. Any spill
		// below that row is carried over to the next pass through topNext and bottomNext.
		rowLoop:
		while (true)
			{
			// end of rects? Just insert ourself
			if (i == rectCount)
				{
				setRectCount(i+1);
				rects[i].set(x1, y1, x2, y2);
				break;	// we're done!
				}

			Rect eRect = rects[i];

			// entirely above eRect (or below)?
			if (eRect.bottom <= y1)
				{
				i++;
				continue;
				}
			if (eRect.top >= y2)
				{
				insertRect(x1, y1, x2, y2, i);
				break;	// we're finished
				}

			// This counts the rects in the row that starts at index i.
			int currRow = countRowRects(i);
			int xTest;

			// We need to make sure the row is completely covered.
			if (eRect.top < y1)
				{
				// Is it completely covered?
				for (xTest = 0; xTest < currRow; xTest++)
					{
					Rect checkRect = rects[i+xTest];
					// One rect in the row already covers [x1,x2], so only the part below this row
					// is left to process.
					if (checkRect.left <= x1 && checkRect.right >= x2)
						{
						y1 = checkRect.bottom;
			            if (y1 >= y2)		// no more area left to do things to?
			            	// Everything is covered.
							break rowLoop;
						i += currRow;
			            continue rowLoop;           // and we are done with this row
						}
					}
				
				// It wasn't completely covered.  We need to break
				// into rectangles.
				splitRow(i, currRow, y1);
				i += currRow;
				}
			else if (y1 < eRect.top)
				{
				// Make a new rect from x1 to x2 to cover the part above this row
				insertRect(x1, y1, x2, eRect.top, i);
				// top of row is now eRect->top 
				i++;
				y1 = eRect.top;
				}
				
			// Now top of row = top of our area.
			// If the row reaches below our area, split it; if our area
			// reaches below the row, handle the rest in the next pass.
			boolean bottomSpill = false;
			// After the split above, i points at the row whose top equals y1. Its bottom decides
			// whether it must be split again at y2 or whether the rest spills into the next pass.
			if (rects[i].bottom > y2)
				{
				// We need to split the row
				splitRow(i, currRow, y2);
				}
			else if (y2 > rects[i].bottom)
				{
                // We have a spill-over: process down to the row bottom now,
                // and the rest from the row bottom to y2 afterwards
				bottomNext = y2;
				topNext = y2 = rects[i].bottom;
				bottomSpill = true;		// need to run again
				}

			// This walks the row left to right to find where [x1,x2] falls: after every rect,
			// before some rect, or overlapping one.
			int j = 0;
			while (true)
                {
                eRect = rects[i + j];
                if (eRect.right < x1)
					{
                    // keep going...
                    if (++j >= currRow)
                    	{
                        // end of row -- insert right here
                        insertRect(x1, y1, x2, y2, i + currRow);
						// This i++ and the one below count the inserted rect, so that i += currRow
						// skips the whole grown row.
						i++;
						break;
						}
                    continue;
					}
				else if (eRect.left > x2)
					{
                    // entirely beyond -- add before that
                    insertRect(x1, y1, x2, y2, i+j);
					i++;
 					}
				else
					{
                    // we cover part of it; extend the left edge if needed
                    if (x1 < eRect.left)
                        // it's a new left edge
                        eRect.left = x1;
    
                    if (x2 > eRect.right)
	                    {
                        // we expand the right edge of it...
                        eRect.right = x2;
    
                        // and remove later rects in the row that are now included...
                        for (j++; j < currRow; /* bump j */)
							{
                            if (rects[i + j].left > eRect.right)
                                break;
                            if (rects[i + j].right > eRect.right)
                                eRect.right = rects[i + j].right;
                            removeRect(i+j);
                            --currRow; /* adjust row total */
							}
						}
					}
				break;
				}
				
            i += currRow;
            // now continue below this row if there was a spill-over
            if (!bottomSpill)
                break;
            y1 = topNext;
            y2 = bottomNext;
			}
			
		if (mergeRows)
			mergeRects();
		}
		
	/**
		Implementation of subtract.
	*/
	protected void subtractRect(int x1, int y1, int x2, int y2, boolean mergeRows) 
		{
		if (x1 >= x2 || y1 >= y2)			// nothing to do?
			return;
		int i = 0;
		while (i < rectCount)
			{
			Rect eRect = rects[i];
			int ebottom = eRect.bottom;
			int etop = eRect.top;
			// Rows are sorted, so once a row starts at or below y2 no later row can overlap.
			if (etop >= y2)			// we cross none on this row
				break;
			int currRow = countRowRects(i);
			if (ebottom <= y1)		// before this rect, check next
				{
				i += currRow;
				continue;
				}
            // now check row. Don't do anything until we have
            // overlapped columns, at which point subtract rect
            int j;
            boolean subtracted = false;
            for (j = 0; j < currRow; j++)
                {
                eRect = rects[i+j];
                if (eRect.left >= x2)			// no more left, stop looking
				    break;
                if (eRect.right <= x1)		    // before this rect, check next
	                continue;
                if (!subtracted)
                    {
                    subtracted = true;

                    // we may need to split the row at the top and bottom
                    if (etop < y1)
                        {
                        splitRow(i, currRow, y1);
                        // new row at i, current at i+currRow
                        i += currRow;
                        }
                    eRect = rects[i+j];
                    if (ebottom > y2)
                        splitRow(i, currRow, y2);

                    // This keeps y1 at the bottom of the row being cut, so the next row can still
                    // match against it.
                    y1 = eRect.bottom;
					}
    			if (x1 <= eRect.left)		// bump left if necessary
	    			eRect.left = x2;
		    	else if (x2 < eRect.right)			// split in middle
			    	{
				    // A cut in the middle turns one rect into two. The later rects in the row lie
				    // right of x2 and cannot overlap, so the loop stops here.
				    insertRect(eRect, i+j);
                    rects[i+j].right = x1;
                    rects[i+j+1].left = x2;
                    // adjust for new rect
	                ++currRow;
					break;				// we won't need to do more
					}
    			else
	                eRect.right = x1;
					
				// If any rect is zero, remove it
				if (eRect.left >= eRect.right)
					{
					removeRect(i+j);
					if (--currRow == 0)
						break;
					// The rect at j was removed and the rest moved up, so j steps back to test the
					// rect that now sits at j.
					j--;
					}
				}
            i += currRow;
			}
		if (mergeRows)
			mergeRects();
		}
		
	/**
		Group together rects with the same y-values and same x-values.
	*/
	protected void mergeRects()
		{
		// Walk the rows; when a row directly above the next one has the
		// same x-values, merge the two rows into one.
		if (rectCount <= 1)
			return;
		int i = 0;
		int currRow = countRowRects(i);
		while ((i + currRow) < rectCount)
			{
			int nRowRects = countRowRects(i + currRow);
			// Two rows merge only when they touch vertically and hold the same number of rects
			// with identical left and right edges. Example: [0,10)x[0,5) followed by [0,10)x[5,8)
			// becomes [0,10)x[0,8).
			if (currRow == nRowRects && rects[i].bottom == rects[i+currRow].top)
				{
				// All parts must be equal
				int matched = 0;
				int j;
				for (j = 0; j < currRow; j++)
					{
					Rect eRect1 = rects[i + j];
					Rect eRect2 = rects[i + currRow + j];
					if (eRect1.left != eRect2.left || eRect1.right != eRect2.right)
						{
						matched = -1;
						break;
						}
					}
				// matched == 0 means matched all parts, -1 means no match
				if (matched == 0)
					{
					while (--j >= 0)
						rects[i+j].bottom = rects[(i+currRow)+j].bottom;

					// and remove second set...
					removeRects(i + currRow, currRow);
					// i is not advanced, so the grown row is tested again against the row that now
					// follows it.
					continue;		// try again with our row growing
					}
				// else fall through -- next row
				}
			i += currRow;
			currRow = nRowRects;
			}
		}
			
	/**
		Insert a rect at sRect, moving sRect up. Everything else moves down.
	*/
	private void insertRect(int x1, int y1, int x2, int y2, int sRect)
		{
		setRectCount(rectCount + 1);
		// The spare Rect at the end is moved into the gap, which keeps every slot holding its own
		// distinct object.
		if (sRect < rectCount-1)			// need to move others down?
			{
			Rect last = rects[rectCount-1];
			System.arraycopy(rects, sRect, rects, sRect + 1, rectCount - sRect - 1);
			rects[sRect] = last;
			}
		rects[sRect].set(x1, y1, x2, y2);
		}

	private final void insertRect(Rect rect, int sRect)
	    { 
	    insertRect(rect.left, rect.top, rect.right, rect.bottom, sRect); 
	    }
		
	/**
		Remove Rect from Rects and move others up in Rects.
	*/
	private void removeRect(int sRect)
		{
		if (sRect + 1 < rectCount)			// need to move others up?
			{
			Rect first = rects[sRect];
			System.arraycopy(rects, sRect + 1, rects, sRect, rectCount - sRect - 1);
			// The removed object is parked past the end so it can be reused, and no live slot
			// shares an object with it.
			rects[rectCount-1] = first;
			}
		--rectCount;
		}

	/**
		Remove srcRows rects starting at sRect.
	*/	
	private void removeRects(int sRect, int srcRows)
		{
		if (srcRows == 1)
			removeRect(sRect);
		else
			{
			int dRect = sRect;
			// Values are copied rather than references, so each slot still holds a distinct
			// object.
			for (int i = sRect + srcRows; i < rectCount; i++)
				rects[dRect++].copy(rects[i]);
			rectCount -= srcRows;
			}
		}
		
	private int countRowRects(int i)
		{
		int currTop = rects[i].top;
		int j = i + 1;
		while (j < rectCount && currTop == rects[j].top)
			++j;
		return j - i;
		}

	/**
		Internal. Split the row of currRowRects rects starting at firstRect
		into two rows at y.
	*/
	private void splitRow(int firstRect, int currRowRects, int y)
		{
		// The array grows by one row, and the new row goes directly below the row being split.
		setRectCount(rectCount + currRowRects);
		
		// If the row is not at the end of the rect array, move the rects
		// below it down by currRowRects.
		if (rectCount > firstRect + currRowRects * 2)
			{
			// The spare objects at the end are saved first, because the shift below overwrites
			// them. They then fill the gap, so no Rect ends up in two slots.
			Rect[] scratchRects = new Rect[currRowRects];
			System.arraycopy(rects, rectCount - currRowRects, scratchRects, 0,
				currRowRects);
			System.arraycopy(rects, firstRect + currRowRects, rects, firstRect + currRowRects * 2, rectCount - (firstRect + currRowRects * 2));
			System.arraycopy(scratchRects, 0, rects, firstRect + currRowRects, currRowRects);
			}
	
		// Save y to bottoms of top rects, and copy to tops of dest
		for (int j = 0; j < currRowRects; j++)
			{
			Rect eFirst = rects[firstRect+j];
			Rect eNext = rects[firstRect+currRowRects+j];
			// Both halves keep the same x-edges. The upper half ends at y and the lower half
			// starts at y.
			eNext.copy(eFirst);
			eNext.top = y;
			eFirst.bottom = y;
			}
		}
	}
