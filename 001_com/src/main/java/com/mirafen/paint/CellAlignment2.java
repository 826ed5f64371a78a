package com.mirafen.paint;

import com.mirafen.CellException;
import com.mirafen.util.PropertySet;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.EnumValue;

/**
 * This interface handles all aspects of the alignment of a cells contents, and how it is oriented within the cell.
 */
public interface CellAlignment2 extends PropertySet {
	/**
	 * Horizontal Alignment property.
	 */
	EProperty eHorizontalAlignment = new EProperty();
	/**
	 * Orientation property.
	 */
	EProperty eOrientation = new EProperty();
	/**
	 * Reading Order property.
	 */
	EProperty eReadingOrder = new EProperty();
	/**
	 * Word Wrap property.
	 */
	EProperty eWordWrap = new EProperty();
	/**
	 * Vertical Alignment property.
	 */
	EProperty eVerticalAlignment = new EProperty();

	/**
	 * Horizontal Left.
	 */
	EHorizontal eHorizontalLeft = new EHorizontal((short) 1);
	/**
	 * Horizontal Center.
	 */
	EHorizontal eHorizontalCenter = new EHorizontal((short) 2);
	/**
	 * Horizontal Right.
	 */
	EHorizontal eHorizontalRight = new EHorizontal((short) 3);
	/**
	 * Horizontal Justify.
	 */
	EHorizontal eHorizontalJustify = new EHorizontal((short) 5);

	/**
	 * Vertical Top.
	 */
	EVertical eVerticalTop = new EVertical((short) 0);
	/**
	 * Vertical Center.
	 */
	EVertical eVerticalCenter = new EVertical((short) 1);
	/**
	 * Vertical Bottom.
	 */
	EVertical eVerticalBottom = new EVertical((short) 2);
	/**
	 * Vertical Justify.
	 */
	EVertical eVerticalJustify = new EVertical((short) 3);

	/**
	 * Orientation None
	 */
	EOrientation eOrientationNone = new EOrientation((short) 0);

	/**
	 * Orientation Top to Bottom.
	 */
	EOrientation eOrientationTopToBottom = new EOrientation((short) 91);

	/**
	 * Orientation Counter Clockwise.
	 */
	EOrientation eOrientationCounterClockwise = new EOrientation(
			(short) 90);

	/**
	 * Orientation Clockwise.
	 */
	EOrientation eOrientationClockwise = new EOrientation((short) -90);

	/**
	 * Orientation Custom.
	 */
	EOrientation eOrientationCustom = new EOrientation((short) 93);

	/**
	 * Reading order Context.
	 */
	EReadingOrder eReadingOrderContext = new EReadingOrder((short) 0);

	/**
	 * Reading order Left to Right.
	 */
	EReadingOrder eReadingOrderLeftToRight = new EReadingOrder((short) 1);

	/**
	 * Reading order Right to Left.
	 */
	EReadingOrder eReadingOrderRightToLeft = new EReadingOrder((short) 2);

	/**
	 * Gets the horizontal alignment.
	 */
	EHorizontal getHorizontalAlignment();

	/**
	 * Gets the orientation or how the cell's content is oriented.
	 */
	EOrientation getOrientation();

	/**
	 * Gets the reading order.
	 */
	EReadingOrder getReadingOrder();

	/**
	 * Gets how the cell's content is rotated.
	 */
	short getRotation();

	/**
	 * Gets the vertical alignment.
	 */
	EVertical getVerticalAlignment();

	/**
	 * Gets word wrap.
	 */
	boolean isWordWrap();

	/**
	 * Sets horizontal alignment.
	 * 
	 * @param eHorizontal
	 *            eHorizontalLeft,
	 *            eHorizontalCenter, eHorizontalRight, or
	 *            eHorizontalJustify.
	 */
	void setHorizontalAlignment(EHorizontal eHorizontal);

	/**
	 * Sets the orientation.
	 */
	void setOrientation(EOrientation eOrientation);

	/**
	 * Sets the reading order.
	 * 
	 * @param eReadingOrder
	 *            eReadingOrderContext,
	 *            eReadingOrderLeftToRight or
	 *            eReadingOrderRightToLeft
	 */
	void setReadingOrder(EReadingOrder eReadingOrder);

	/**
	 * Sets the rotation in degrees.
	 */
	void setRotation(short rotation) throws CellUtilException, CellException;

	/**
	 * Sets vertical alignment.
	 * 
	 * @param eVertical
	 *            One of eVerticalTop,
	 *            eVerticalCenter,
	 *            eVerticalBottom, or
	 *            eVerticalJustify.
	 */
	void setVerticalAlignment(EVertical eVertical);

	/**
	 * Sets word wrap.
	 */
	void setWordWrap(boolean b);

	/**
	 * Property keys share one static counter, so every EProperty created gets the next position;
	 * declaration order above fixes each key's position.
	 */
	final class EProperty extends PropertySet.EProperty {
		private static int nextIndex = 0;

		@Override
		public int getNextPosition() {
			// Post-increment returns 0 for the first key, then 1, 2 and so on.
			return nextIndex++;
		}
	};

	/**
	 * Type-safe enumerance of property values
	 */
	final class EHorizontal extends EnumValue {
		/**
		 * Horizontal codes used are 1, 2, 3 and 5; 4 is skipped.
		 */
		public EHorizontal(short level) {
			super(level);
		}
	}

	/**
	 * Type-safe enumerance of property values
	 */
	final class EVertical extends EnumValue {
		/**
		 * Vertical codes run 0 to 3.
		 */
		public EVertical(short level) {
			super(level);
		}
	}

	/**
	 * Type-safe enumerance of property values
	 */
	final class EReadingOrder extends EnumValue {
		/**
		 * Reading order codes run 0 to 2.
		 */
		public EReadingOrder(short level) {
			super(level);
		}
	}

	/**
	 * Type-safe enumerance of property values
	 */
	final class EOrientation extends EnumValue {
		/**
		 * Orientation codes: 90 and -90 are angles in degrees, while 0, 91 and 93 mark the none,
		 * top to bottom and custom cases.
		 */
		public EOrientation(short level) {
			super(level);
		}
	}
}
