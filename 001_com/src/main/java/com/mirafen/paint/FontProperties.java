package com.mirafen.paint;

import com.mirafen.CellException;
import com.mirafen.util.PropertySet;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.EnumValue;

/**
 * This class allows you to gets the Font attributes such as name, size, color and so forth.
 * <h3>Font Size</h3>
 * <p>
 * In most countries the font size is measured in points (a printer's unit of length). Font sizes are given in twips
 * or points.
 * <ul>
 * <li><bold>Twip</bold> A twip is 1/20 of a point and is the basic unit used in the API.
 * <li><bold>Point</bold> A point is 20 twips.
 * </ul>
 * <h3>Font Color</h3>
 * <p>
 * Font color is specifed as either an index into the color palette or an RGB (Red Green Blue) value. If the index is
 * specified you can change the color of the cell by changing the value of the palette color. If the RGB color is
 * specified, the color will not change if the palette color is changed.
 */
public interface FontProperties extends PropertySet {
	/** Underline none property */
	EUnderline eUnderlineNone = new EUnderline((short) 0);
	/** Underline single property */
	EUnderline eUnderlineSingle = new EUnderline((short) 1);
	/** Underline doule property */
	EUnderline eUnderlineDouble = new EUnderline((short) 2);
	/** Bold */
	EProperty eBold = new EProperty();
	/** Color */
	EProperty eColor = new EProperty();
	/** Italic */
	EProperty eItalic = new EProperty();
	/** Name */
	EProperty eName = new EProperty();
	/** Outline */
	EProperty eOutline = new EProperty();
	/** Shadow */
	EProperty eShadow = new EProperty();
	/** Character Set */
	EProperty eCharSet = new EProperty();
	/** Font Size */
	EProperty eSize = new EProperty();
	/** Strikethrough */
	EProperty eStrikethrough = new EProperty();
	/** Underline */
	EProperty eUnderline = new EProperty();
	/** Subscript */
	EProperty eSubscript = new EProperty();
	/** Superscript */
	EProperty eSuperscript = new EProperty();

	/**
	 * Get rgb color.
	 */
	public abstract int getColor();

	/**
	 * Get the color index.
	 */
	public abstract int getColorIndex();

	/** Get the name of the font (e.g. Tahoma). */
	public abstract String getName();

	/** Get the size of the font in points. */
	public abstract double getSizePoints();

	/** Get the size in twips (1/20th of a printers point). */
	public abstract int getSizeTwips();

	/**
	 * Get the underline style.
	 */
	public abstract EUnderline getUnderline();

	/** Return whether font is bold */
	public abstract boolean isBold();

	/**
	 * @return true if color attribute is set to automatic color.
	 */
	public abstract boolean isColorAuto();

	/**
	 * Determines if the color is an index into the color palette. If not, the color is an RGB value.
	 */
	public abstract boolean isColorIndex();

	/**
	 * @return true if font style attribute is italic.
	 */
	public abstract boolean isItalic();

	/**
	 * @return true if font outline attribute.
	 */
	public abstract boolean isOutline();

	/**
	 * @return true if font shadow attribute.
	 */
	public abstract boolean isShadow();

	/**
	 * @return true if font strikethrough attribute.
	 */
	public abstract boolean isStrikethrough();

	/**
	 * @return true if font subscript attribute.
	 */
	public abstract boolean isSubscript();

	/**
	 * @return true if font superscript attribute.
	 */
	public abstract boolean isSuperscript();

	/**
	 * Sets the font to be bold.
	 */
	public abstract void setBold(boolean flag);

	/**
	 * Sets the RGB color for this font.
	 */
	public abstract void setColor(int color);

	/**
	 * Sets the color to automatic.
	 */
	public abstract void setColorAuto();

	/**
	 * Sets the color index for this font.
	 */
	public abstract void setColorIndex(int colorIndex);

	/**
	 * Sets whether this font is italic.
	 */
	public abstract void setItalic(boolean italic);

	/**
	 * Sets the font name.
	 */
	public abstract void setName(String name);

	/**
	 * Sets whether this font has an outline style.
	 */
	public abstract void setOutline(boolean flag);

	/**
	 * Sets whether this font has a shadow style.
	 */
	public abstract void setShadow(boolean flag);

	/**
	 * Sets the font size in points.
	 */
	public abstract void setSizePoints(double pointSize) throws CellUtilException, CellException;

	/**
	 * Sets the font size in twips (20 twips/point).
	 */
	public abstract void setSizeTwips(int points) throws CellUtilException, CellException;

	/**
	 * Sets whether this font is strikethrough.
	 */
	public abstract void setStrikethrough(boolean flag);

	/**
	 * Sets whether this font is subscript.
	 */
	public abstract void setSubscript(boolean _subscript);

	/**
	 * Sets whether this font is superscript.
	 */
	public abstract void setSuperscript(boolean _superscript);

	/**
	 * Sets the font underline style.
	 * 
	 * @see Font
	 */
	public abstract void setUnderline(EUnderline underline);

	/** Type-safe enumerance of property values */
	final class EUnderline extends EnumValue {
		/**
		 * Underline codes are 0 none, 1 single, 2 double.
		 */
		public EUnderline(short level) {
			super(level);
		}
	}

	/**
	 * Font property keys use their own static counter, separate from the alignment keys, so
	 * positions here start at 0 too.
	 */
	final class EProperty extends PropertySet.EProperty {
		private static int nextIndex = 0;

		@Override
		public int getNextPosition() {
			// Order of the declarations above sets each key's position, eBold first.
			return nextIndex++;
		}
	};
}
