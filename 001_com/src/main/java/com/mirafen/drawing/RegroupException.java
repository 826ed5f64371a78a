/*
 * Cell exception built from an error type; it defines one such type, eRegroupUnavailable, tied to
 * DrawingResources.
 */
package com.mirafen.drawing;

import com.mirafen.CellException;

public class RegroupException extends com.mirafen.util.BaseCellException {
    public RegroupException(final CellException.EType type) {
        super(type);
    }
    public static final CellException.EType eRegroupUnavailable = new CellException.EType(DrawingResources.class, 0x4000000e);
}
