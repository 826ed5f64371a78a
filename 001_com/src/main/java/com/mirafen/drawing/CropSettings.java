package com.mirafen.drawing;

import com.mirafen.util.CellUtilException;
import com.mirafen.util.PropertyHolder;

/**
 * Crop settings for pictures.
 */
public interface CropSettings extends PropertyHolder
{
	/**
	 * Positions are handed out in the order these constants initialise: bottom 0, left 1, right 2,
	 * top 3.
	 */
	CropSettings.EProperty eCropBottom = new CropSettings.EProperty();
	CropSettings.EProperty eCropLeft = new CropSettings.EProperty();
	CropSettings.EProperty eCropRight = new CropSettings.EProperty();
	CropSettings.EProperty eCropTop = new CropSettings.EProperty();

	/**
	 * Set the crop from the bottom.
	 */
	void setCropBottom(double n1) throws CellUtilException;

	/**
	 * Get the crop from the bottom.
	 */
	double getCropBottom();

	/**
	 * Set the crop from the top.
	 */
	void setCropTop(double n1)
		throws CellUtilException;

	/**
	 * Get the crop from the top.
	 */
	double getCropTop();

	/**
	 * Get the crop from the left.
	 */
	double getCropLeft();

	/**
	 * Set the crop from the left.
	 */
	void setCropLeft(double n1) throws CellUtilException;

	/**
	 * Get the crop from the right.
	 */
	double getCropRight();

	/**
	 * Set the crop from the right.
	 */
	void setCropRight(double n1) throws CellUtilException;


	/**
	 * Hands out consecutive property positions.
	 */
	public static final class EProperty extends PropertyHolder.EProperty
	{
		/**
		 * Shared by all four crop properties, so each gets a distinct position in declaration
		 * order; the counter is not synchronized.
		 */
		private static int g_nProperties = 0;

		@Override
		public int getNextPosition() { return g_nProperties++; }
	}
}
