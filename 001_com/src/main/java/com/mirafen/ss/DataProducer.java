package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * The source a pivot cache takes its records from: refresh hands them to the cache.
 */
public interface DataProducer
{
	void refresh(pivot.Cache cache) throws CellException;
}
