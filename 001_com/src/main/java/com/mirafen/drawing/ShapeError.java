/*
 * An exception carrying a CellException.EType. The three constants mark operations an object, a
 * grouped shape or a shape range does not support, each keyed to a DrawingResources id.
 */
package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.util.TypedException;

public class ShapeError extends TypedException
{

	public ShapeError(CellException.EType type) {
		super(type);
	}

	public static final CellException.EType
        eNotSupportedByObject = new CellException.EType(DrawingResources.class, 0x4000000B),
        eNotSupportedByGroupedShape = new CellException.EType(DrawingResources.class, 0x4000000D),
        eNotSupportedByShapeRange = new CellException.EType(DrawingResources.class, 0x4000000C);

}
