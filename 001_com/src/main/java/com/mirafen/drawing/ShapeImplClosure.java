/*
 * Declares a package-private class with no fields or methods.
 */
package com.mirafen.drawing;

class ShapeImplClosure
{
}
