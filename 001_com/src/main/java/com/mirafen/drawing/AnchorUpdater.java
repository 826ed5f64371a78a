package com.mirafen.drawing;

import com.mirafen.util.CryptException;

/**
 * Keeps a shape's anchors up to date.
 */
public interface AnchorUpdater
{
	/**
	 * Compute the child anchor for the shape.
	 */
	public void initChildAnchor(ShapeImpl s)
			throws CryptException;

	/**
	 * Update the client anchor of the shape.
	 */
	public void updateClientAnchor(ShapeImpl s) throws CryptException;
}
