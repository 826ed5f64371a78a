package com.mirafen.util;

/**
 * A set of properties, each of which may be defined (holds a value that applies) or not. The
 * keys are EProperty objects; each kind of key numbers its instances itself, so that a set can
 * keep one flag per position.
 */
public interface PropertySet
{
	/**
	 * Key of a property. The position comes from getNextPosition of the concrete kind when the key
	 * is made.
	 */
	public static abstract class EProperty
	{
		private static int highestPosition = -1;

		private final int position;

		protected EProperty()
		{
			position = getNextPosition();
			synchronized (EProperty.class)
			{
				highestPosition = Math.max(highestPosition, position);
			}
		}

		/**
		 * Hands out the next free position of this kind of key.
		 */
		public abstract int getNextPosition();

		public final int getPosition()
		{
			return position;
		}

		static synchronized int getHighestPosition()
		{
			return highestPosition;
		}
	}

	public boolean isDefineProp(EProperty property);

	public void setDefineProp(EProperty property, boolean defined);
}
