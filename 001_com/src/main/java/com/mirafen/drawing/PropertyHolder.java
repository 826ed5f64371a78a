package com.mirafen.drawing;

/**
 * Size properties of a shape (points, percent and degrees), the keys of ShapeSizeProperties.
 */
public interface PropertyHolder extends com.mirafen.util.PropertyHolder
{
	public final static EProperty eHeight = new EProperty();
	public final static EProperty eWidth = new EProperty();
	public final static EProperty eOriginalHeight = new EProperty();
	public final static EProperty eOriginalWidth = new EProperty();
	public final static EProperty eScaleHeight = new EProperty();
	public final static EProperty eScaleWidth = new EProperty();
	public final static EProperty eLockAspectRatio = new EProperty();
	public final static EProperty eScaleRelativeToOriginalSize = new EProperty();
	public final static EProperty eRotation = new EProperty();

	/**
	 * Each key takes the next position, in the order the keys are created.
	 */
	final static class EProperty extends com.mirafen.util.PropertyHolder.EProperty
	{
		private static int positionCounter = 0;

		@Override
		public int getNextPosition()
		{
			return positionCounter++;
		}
	}
}
