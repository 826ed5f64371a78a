package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

/**
 * The database functions (DSUM, DCOUNT, DGET ...; the entries with evalMode 1). Each takes a
 * database range whose first row holds the field names, a field (a name or a 1-based column
 * number) and a criteria range: its first row names fields, each later row is a set of
 * conditions that must all hold, and a record is selected when any row holds. An empty
 * condition holds always; a criteria range of one row selects every record.
 */
class DatabaseFunctionPack extends SheetFunction
{
	static final byte AVERAGE = 0, COUNT = 1, COUNTA = 2, GET = 3, MAX = 4, MIN = 5, PRODUCT = 6,
		STDEV = 7, STDEVP = 8, SUM = 9, VAR = 10, VARP = 11;

	byte kind;

	/** Registers the implementations in place of the plain entries. */
	DatabaseFunctionPack()
	{
		register(0x2a, AVERAGE);
		register(0x28, COUNT);
		register(0xc7, COUNTA);
		register(0xeb, GET);
		register(0x2c, MAX);
		register(0x2b, MIN);
		register(0xbd, PRODUCT);
		register(0x2d, STDEV);
		register(0xc3, STDEVP);
		register(0x29, SUM);
		register(0x2f, VAR);
		register(0xc4, VARP);
	}

	DatabaseFunctionPack(short funcNum, byte kind)
	{
		super(funcNum);
		this.kind = kind;
	}

	private static void register(int funcNum, byte kind)
	{
		new DatabaseFunctionPack((short) funcNum, kind).writeFlags = 0x1020;
	}

	@Override
	public void evaluate(FormulaEvaluator eval, CalcValue[] vals, int nVal)
	{
		CalcValue database = vals[nVal];
		CalcValue field = vals[nVal + 1];
		CalcValue criteria = vals[nVal + 2];
		if (!database.checkROArray())
			return;
		if (!criteria.checkROArray())
		{
			database.setError(criteria.getError());
			return;
		}
		CellValueArray db = database.getEitherArray();
		CellValueArray cr = criteria.getEitherArray();
		int column = -1;
		field.checkValue(eval);
		if (field.isError())
		{
			database.setError(field.getError());
			return;
		}
		if (field.isNumber())
			column = (int) field.m_nNumber - 1;
		else if (field.isText())
			column = findColumn(db, field.m_text.toString());
		else if (!field.isEmpty() || (kind != COUNT && kind != COUNTA))
			column = -2;
		if (column < -1 || column >= db.getColCount() || (column == -1 && kind != COUNT && kind != COUNTA))
		{
			database.setError((short) 3);
			return;
		}
		// database column of each criteria column, -1 where the name is not a field
		int[] criteriaColumns = new int[cr.getColCount()];
		for (int c = 0; c < criteriaColumns.length; c++)
		{
			CellValue name = cr.getValue(0, c);
			criteriaColumns[c] = name.isText() ? findColumn(db, name.m_text.toString()) : -1;
		}
		CriteriaMatcher matcher = new CriteriaMatcher(eval.m_calcEngine.m_group);
		CalcValue condition = new CalcValue(eval, eval.m_calcEngine.m_group);
		CellValue probe = new CellValue();
		int count = 0;
		double sum = 0., sumSquares = 0., product = 1., extreme = 0.;
		CellValue found = null;
		int matches = 0;
		for (int r = 1; r < db.getRowCount(); r++)
		{
			if (!selected(db, r, cr, criteriaColumns, matcher, condition, probe))
				continue;
			++matches;
			CellValue value = column >= 0 ? db.getValue(r, column) : null;
			switch (kind)
			{
			case GET:
				found = value;
				break;
			case COUNTA:
				if (value == null || !value.isEmpty())
					++count;
				break;
			case COUNT:
				if (value == null || value.isNumber())
					++count;
				break;
			default:
				if (value.isNumber())
				{
					double n = value.m_nNumber;
					if (count == 0 || (kind == MAX ? n > extreme : n < extreme))
						extreme = n;
					sum += n;
					sumSquares += n * n;
					product *= n;
					++count;
				}
				break;
			}
		}
		double n = count;
		switch (kind)
		{
		case GET:
			if (matches == 0)
				database.setError((short) 3);
			else if (matches > 1)
				database.setError((short) 6);
			else
				database.copy(found);
			break;
		case COUNT:
		case COUNTA:
			database.setValue(count);
			break;
		case SUM:
			database.setValue(sum);
			break;
		case PRODUCT:
			database.setValue(count == 0 ? 0. : product);
			break;
		case MAX:
		case MIN:
			database.setValue(extreme);
			break;
		case AVERAGE:
			if (count == 0)
				database.setError((short) 2);
			else
				database.setValue(sum / n);
			break;
		default:
		{
			boolean population = kind == STDEVP || kind == VARP;
			if (count == 0 || (!population && count == 1))
			{
				database.setError((short) 2);
				break;
			}
			double variance = Math.max(0., (n * sumSquares - sum * sum) / (n * (population ? n : n - 1)));
			database.setValue(kind == STDEV || kind == STDEVP ? Math.sqrt(variance) : variance);
			break;
		}
		}
	}

	/** The column whose first-row text equals name, ignoring case; -1 if none. */
	private static int findColumn(CellValueArray db, String name)
	{
		for (int c = 0; c < db.getColCount(); c++)
		{
			CellValue header = db.getValue(0, c);
			if (header.isText() && header.m_text.toString().equalsIgnoreCase(name))
				return c;
		}
		return -1;
	}

	private static boolean selected(CellValueArray db, int row, CellValueArray cr, int[] columns,
		CriteriaMatcher matcher, CalcValue condition, CellValue probe)
	{
		if (cr.getRowCount() < 2)
			return true;
		for (int cRow = 1; cRow < cr.getRowCount(); cRow++)
		{
			boolean all = true;
			for (int c = 0; c < columns.length && all; c++)
			{
				CellValue test = cr.getValue(cRow, c);
				if (test.isEmpty())
					continue;
				if (columns[c] < 0)
				{
					all = false;
					break;
				}
				condition.copy(test);
				matcher.parseCriteria(condition);
				probe.copy(db.getValue(row, columns[c]));
				all = matcher.matches(probe, false);
			}
			if (all)
				return true;
		}
		return false;
	}
}
