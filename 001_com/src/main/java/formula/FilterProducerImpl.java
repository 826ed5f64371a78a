package formula;

import com.mirafen.ss.DataQuery;

/** The calculation engine's filter criteria producer (FormulaRefFixer.createFilterProducer). */
class FilterProducerImpl implements DataQuery.FilterProducer
{
}
