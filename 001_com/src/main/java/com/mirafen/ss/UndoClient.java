package com.mirafen.ss;

/**
 * The owner that records the undo of a drawn object's edit: the book the shape's sheet belongs
 * to.
 */
public interface UndoClient
{
	Book getUndoBook();
}
