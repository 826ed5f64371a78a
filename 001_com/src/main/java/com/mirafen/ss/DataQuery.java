package com.mirafen.ss;

/**
 * The query objects the calculation engine creates (FormulaEvaluator.createDatabase and
 * createFilterProducer).
 */
public interface DataQuery
{
	/** A database range, as the database functions take it. */
	interface Database
	{
	}

	/** What produces the criteria of a data filter. */
	interface FilterProducer
	{
	}
}
