package com.mirafen.util;

/**
 * The number format property of a cell format: the NumberFormatSpec of cells.
 */
public interface NumberFormatProps extends NumberFormatSpec
{
}
