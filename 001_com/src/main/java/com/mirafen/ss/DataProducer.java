package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * The source a pivot cache takes its records from: refresh hands them to the cache. The cache
 * copies its source with itself (a node of the copy machinery).
 */
public interface DataProducer extends com.mirafen.util.CloneableNode
{
	void refresh(pivot.Cache cache) throws CellException;
}
