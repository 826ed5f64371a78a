/*
 * Keeps one sheet's pictures in insertion order and finds them by list index or by name, ignoring
 * case.
 */
package com.mirafen.ss;

import com.mirafen.drawing.ShapeImpl;
import com.mirafen.util.CharBuffer;

import java.util.ArrayList;

public class PictureList
{

	Sheet		sheet;
	/**
	 * Both SetPicture methods add PictureShape objects, which the get methods cast back from this
	 * raw list.
	 */
	ArrayList	pictures	= new ArrayList();

	public PictureList(final Sheet aSheet)
	{
		this.sheet = aSheet;
	}
	
	public int getSize()
	{
		return pictures.size();
	}

	public com.mirafen.drawing.PictureShape SetPicture(final String aName, final byte[] aData, final int aWeight, final boolean aEmf)
	{
		// Builds the shape on the sheet's drawing with a new ClientAnchorImpl; the EMF flag is set
		// only when aEmf is true.
		final com.mirafen.drawing.PictureShape	ps = new com.mirafen.drawing.PictureShape(sheet.getDrawingImpl(), new ClientAnchorImpl());
		ps.setName(aName);
		ps.setImageData(aData);
		if (aEmf)
		{
			ps.setEmf(true);
		}
		pictures.add(ps);
		
		return ps;
	}

	public ShapeImpl SetPicture(final String aName, final com.mirafen.drawing.PictureShape aPic)
	{
		pictures.add(aPic);
		
		return aPic;
	}

	public com.mirafen.drawing.PictureShape get(final String aName)
	{
		final int	lCount = pictures.size();
		for (int ii = 0; ii < lCount; ++ii)
		{
			final com.mirafen.drawing.PictureShape	ps = (com.mirafen.drawing.PictureShape)pictures.get(ii);
			// Linear scan returning the first case-insensitive name match, or null once the loop
			// ends without one.
			if (ps.getName(new CharBuffer()).toString().equalsIgnoreCase(aName))
			{
				return ps;
			}
		}
		
		return null;
	}

	public com.mirafen.drawing.PictureShape get(final int aId)
	{
		// aId is a list position; an out-of-range value makes ArrayList throw
		// IndexOutOfBoundsException.
		return (com.mirafen.drawing.PictureShape)pictures.get(aId);
	}

}
