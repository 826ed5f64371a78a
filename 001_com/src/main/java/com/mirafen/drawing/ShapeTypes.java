/*
 * Shape kinds defined as constants, each built from a short code.
 */
package com.mirafen.drawing;

public interface ShapeTypes
{
    ShapeKind eAutoShape = new ShapeKind( (short) 1 );
    ShapeKind eFormControl = new ShapeKind( (short) 2 );
    ShapeKind ePicture = new ShapeKind( (short) 3 );
    ShapeKind eGroup = new ShapeKind( (short) 4 );
}
