/*
 * Holds an integer pair cx, cy that works with the BufferBase copy protocol: newInstance supplies
 * a zeroed Size, and copy overwrites both values through set.
 */
package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class Size extends BufferBase 
    {
	public int cx;
	public int cy;

	public Size()
	    {
	    }

	public Size(int _cx, int _cy)
	    {
        set(_cx, _cy);
		}

    @Override
    public CloneableNode newInstance(CopyContext context)
	    {
	    return new Size();
	    }


    @Override
    public void copy(BufferKey key, CopyContext context)
    	{
    	// key must be a Size, or the cast throws ClassCastException.
    	copy((Size)key);
    	}

    public void copy(Size size)
	    {
	    set(size.cx, size.cy);
	    }

    /**
        Set cx and cy.
    */
	public void set(int x, int y)
		{
		this.cx = x;
		this.cy = y;
		}
	
	}
