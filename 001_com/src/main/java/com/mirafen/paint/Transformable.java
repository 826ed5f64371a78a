package com.mirafen.paint;

/**
 * A geometric object that a Transform2D can map, as it maps an IntPoint.
 */
public interface Transformable {
}
