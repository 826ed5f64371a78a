package com.mirafen.util;

/**
 * Holds the hint of the copy pass that last touched the object.
 */
public interface CopyHintHolder
{
	public int getCopyHint();

	public int setCopyHint(int hint);
}
