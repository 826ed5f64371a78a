/*
 * Plain holder of six int border values with no behavior.
 */
package com.mirafen.ss;

class CellBorder {

    int left, top, right, bottom, diagonal, diagonalDown;
}
