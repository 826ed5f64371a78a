package com.vladium.utils;

/**
 * Stand-in for the com.vladium.utils object profiler (not served by any registry): the node that
 * ObjectProfiler.profile returns, with the size in bytes of the object graph below it.
 */
public interface IObjectProfileNode {

	/** The estimated size in bytes of the object and everything it reaches. */
	public int size();
}
