package com.mirafen.ss;

/**
 * A range of cells a pivot cache reads its records from; the calculation engine keeps it (see
 * FormulaEvaluator.getConsolidationRange) so that it follows the cells when they move.
 */
public interface ConsolidationRange extends DataProducer, RangeSource
{
}
