/*
 * Static helpers convert between pattern, pen style and pen weight codes and shape properties kept
 * under numeric keys, each setter writing the keys its getter reads. Codes 0 and 1 are stored as a
 * flag; codes 2 to 49 as a cache image indexed in the shape's image table, with m_patterns mapping
 * cache index to code.
 */
package com.mirafen.ss;

import com.mirafen.drawing.ArrowheadOwner;
import com.mirafen.drawing.DrawingModeSource;
import com.mirafen.drawing.ImageData;
import com.mirafen.drawing.ShapeImpl;

/**
 * This class provides utility functions for shape styles
 */

public class ShapeStyleUtil extends com.mirafen.util.BufferBase implements DrawingModeSource, ArrowheadOwner
{

	/**
	 * Returns the GRObject pattern
	 */

	public static short getGRObjectPattern(ShapeImpl shape)
	{
		// Key 384 set to 1 means an image: its table index is key 390 minus one, and its GUID
		// gives the cache index mapped back to a code.
		if (shape.getInt((short)384) == 1)
			return m_patterns[shape.m_dg.m_dgg.m_cache.getPatternIndex(
				shape.m_dg.m_dgg.m_imageTable.getImage(
					shape.getInt((short)390)-1).getPrimaryGUID())];
		else
			return !shape.getBool((short)443) ? (short)0 : 1;
	}

	/**
	 * Returns the GRObject pen style
	 */

	public static short getGRObjectPenStyle(ShapeImpl shape)
	{
		if (!shape.getBool((short)508))
			return 255;
	
		switch (shape.getInt((short)462)) {
			case 2: return 3;
			case 6: return 4;
			case 7: return 6;
			case 8: return 5;
			case 9: return 7;
			case 10: return 8;
		}
		return 1;
	}
	
	/**
	 * Returns the GRObject pen weight.
	 */

	public static int getGRObjectPenWeight(ShapeImpl shape)
	{
		// The weight is stored times 635 and read back by integer division: weight 2 stores 1270,
		// and a stored 1000 reads as 1.
		return shape.getInt((short)459) / 635;
	}

	/**
	 * Returns the index in the image tables that represents the specified
	 * pattern.
	 */

	public static int getPatternImageIndex(short pattern)
	{
	 // m_patterns holds each code from 2 to 49 once, so every code the setter accepts has an
	 // index.
	 for (int i=0; i<m_patterns.length; ++i)
		 if (pattern == m_patterns[i])
			return i;
	 return 0;
	}

	/**
	 * Sets the GRObject pattern
	 *
	 * @param pattern the pattern code
	 */

	public static void setDrawingPattern(ShapeImpl shape, short pattern)
	{
		switch (pattern) {
			case 0:
				shape.putInt((short)384, 0);
				shape.putBool((short)443, false);
				break;
			case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
			case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17:
			case 18: case 19: case 20: case 21: case 22: case 23: case 24: case 25:
			case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
			case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41:
			case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49:
				// The new image-table index is stored plus one, matching the minus one in
				// getGRObjectPattern; pattern 2 sits at m_patterns index 1, so cache pattern 1 is
				// used.
				shape.putBlipID((short)390, (shape.m_dg.m_dgg.m_imageTable.makeNewIndex(
					new ImageData(shape.m_dg.m_dgg.m_cache.getPattern(
					getPatternImageIndex(pattern)))))+1);
				shape.putInt((short)384, 1);
				break;
			default:
				shape.putInt((short)384, 0);
				shape.putBool((short)443, true);
				break;
		}
	}

	/**
	 * Sets the GRObject pen style
	 *
	 * @param penStyle the pen style code; 255 turns the line off
	 */

	public static void setDrawingPenStyle(ShapeImpl shape, int penStyle)
	{
		if (penStyle == 255)
		{
			shape.putBool((short)508, false);
			return;
		}
	
		// Codes without a case, such as 1, store dashing 0, which the getter reads back as 1; 4
		// stores 6, read back as 4.
		int LineDashing = 0;
		switch (penStyle) {
			case 2: case 3: LineDashing = 2; break;
			case 4: LineDashing = 6; break;
			case 5: LineDashing = 8; break;
			case 6: LineDashing = 7; break;
			case 7: LineDashing = 9; break;
			case 8: case 9: LineDashing = 10; break;
		}
		shape.putBool((short)508, true);
		shape.putInt((short)462, LineDashing);
	}

	/**
	 * Sets the GRObject pen weight.
	 */

	public static void setDrawingPenWeight(ShapeImpl shape, int penWeight)
	{
		 shape.putInt((short)459, (penWeight * 635));
	}

	public static final short[] m_patterns = {
		19, 2, 13, 12, 36, 43, 44, 15, 18, 21, 14, 11, 37, 45, 27, 26, 17, 3, 7,
		30, 33, 29, 40, 9, 4, 22, 8, 31, 32, 28, 46, 25, 16, 23, 34, 6, 42, 47, 10, 39, 20, 24, 35, 5, 41, 48, 49,
		38
	};
}
