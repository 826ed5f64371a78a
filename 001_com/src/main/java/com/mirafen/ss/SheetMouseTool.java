package com.mirafen.ss;

/**
 * Marks a mouse tool that works on the cells of a sheet view.
 */
interface SheetMouseTool
{
}
