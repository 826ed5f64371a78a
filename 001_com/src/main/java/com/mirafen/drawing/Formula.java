package com.mirafen.drawing;

/**
 * Marks the writers that put drawings into the workbook file's drawing records.
 */
public interface Formula
{
}
