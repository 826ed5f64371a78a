package com.mirafen.drawing;

import com.mirafen.util.JF;

/**
 * Enumeration of shape kinds.
 */
public final class ShapeKind extends JF {
    /**
     * The short is passed unchanged to the base type as the kind value.
     */
    public ShapeKind(short e) {
        super(e);
    }

}
