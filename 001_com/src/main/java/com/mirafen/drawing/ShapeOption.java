package com.mirafen.drawing;

import com.mirafen.util.EnumValue;

/**
 * a special case of the framework tuple class.
 */
public final class ShapeOption extends EnumValue {

	/**
	 * Holds a single shape property tuple of the given type.
	 */
	public ShapeOption(short inType) {
		super(inType);
	}

}
