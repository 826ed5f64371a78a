package com.mirafen.drawing;

import com.mirafen.CellException;

/**
 * Represents a collection of shapes.
 */
public interface ShapeCollection extends com.mirafen.drawing.Shape {
    /**
     * To enumerate the collection
     *
     * @param idx the index of the shape
     * @return The shape at a specific index position.
     * @throws CellException
     */
    com.mirafen.drawing.Shape getShape(int idx) throws com.mirafen.util.IndexException, CellException;

    /**
     * Gets the count of shapes in the collection
     *
     * @return the count of shapes in the collection
     */
    int getShapeCount();

    /**
     * Checks whether the given shape kind is in range.
     */
    boolean isTypeInRange(ShapeKind t);

    /**
     * The returned text is the collection's description, separate from the shapes it contains.
     */
    String getDescription();
}
