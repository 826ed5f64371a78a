package formula;

import com.mirafen.ss.DataQuery;

/** The calculation engine's database range (FormulaRefFixer.createDatabase). */
class DatabaseImpl implements DataQuery.Database
{
}
