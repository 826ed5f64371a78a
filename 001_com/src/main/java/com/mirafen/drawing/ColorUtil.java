package com.mirafen.drawing;

import com.mirafen.util.CopyContext;

/**
 * Colour helpers of the drawing layer.
 */
public class ColorUtil
{
	/**
	 * Prepares a copy from one drawing into another: the source drawing's group maps to the
	 * destination's, so that the copied shapes' colours and pictures resolve against the group
	 * they are copied into.
	 */
	public static void initCopyInfo(CopyContext info, Drawing src, Drawing dst)
	{
		if (src.m_dgg != dst.m_dgg)
			info.setDstCopy(src.m_dgg, dst.m_dgg);
	}
}
