package com.mirafen.drawing;

import com.mirafen.util.EnumValue;

/**
 * Enumeration of shape kinds.
 */
public final class ShapeKind extends EnumValue {
    /**
     * The short is passed unchanged to the base type as the kind value.
     */
    public ShapeKind(short e) {
        super(e);
    }

}
