package com.mirafen.util;

import java.util.EventListener;

/**
 * Told once when the outermost hold of a thread locale's lock is released.
 */
public interface ReleaseLockListener extends EventListener
{
	public void onRelease();
}
