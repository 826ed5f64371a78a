package com.mirafen.util;

/**
 * A value that other objects refer to. During a copy pass it records which object stands for it
 * in the destination, so that references to it can be pointed at that copy.
 */
public interface ReferenceValue
{
	/**
	 * Returns the destination copy recorded for this value in the pass, or this value itself when
	 * none is recorded.
	 */
	public ReferenceValue getDstCopy(CopyContext context);

	public void setDstCopy(ReferenceValue dst, CopyContext context);

	public boolean hasDstCopy(CopyContext context);
}
