package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ThreadLocale;

/**
 * The common worksheet functions that no other part evaluates (their entries have evalMode 0
 * and no case in FuncToken): aggregates (COUNT, AVERAGE, MIN, MAX, PRODUCT, STDEV ...), logic
 * (IF, AND, OR, CHOOSE), lookups (INDEX, MATCH, VLOOKUP, HLOOKUP, ROW, COLUMN), text (LEFT,
 * RIGHT, FIND, SEARCH, SUBSTITUTE, CONCATENATE), math (LOG, TRUNC), conditional sums (SUMIF,
 * AVERAGEIF), the time value of money (NPV, PV, FV, PMT, NPER, IPMT, PPMT, RATE, IRR),
 * depreciation (DB, DDB, VDB), dates (WEEKDAY, DAYS360), number text (FIXED, DOLLAR,
 * USDOLLAR) and references (LOOKUP, OFFSET, INDIRECT, ADDRESS). All arguments
 * are evaluated before the function runs, IF's and CHOOSE's too.
 */
class StandardFunctionPack extends SheetFunction
{
	static final short NUM = 6, VALUE = 3, REF = 4, NA = 7, DIV0 = 2;

	/** Registers the implementations in place of the plain entries. */
	StandardFunctionPack()
	{
		int[] numbers = { 0x0, 0x1, 0x5, 0x6, 0x7, 0x8, 0x9, 0xb, 0xc, 0x1d, 0x24, 0x25, 0x2e, 0x38, 0x39, 0x3a, 0x3b,
			0x40, 0x52, 0x64, 0x65, 0x66, 0x6d, 0x73, 0x74, 0x78, 0x7c, 0xa7, 0xa8, 0xa9, 0xb7, 0xc1, 0xc2, 0xc5,
			0x141, 0x150, 0x159, 0x171, 0x1c, 0x46, 0x3e, 0x3c, 0xdb, 0xdc, 0xe, 0xd, 0xcc, 0x90, 0xf7, 0xde,
			0x4e, 0x94 };
		for (int funcNum : numbers)
			new StandardFunctionPack((short) funcNum);
	}

	StandardFunctionPack(short funcNum)
	{
		super(funcNum);
	}

	@Override
	public void evaluate(FormulaEvaluator eval, CalcValue[] vals, int nVal)
	{
		evaluate(eval, vals, nVal, m_nMinArgs);
	}

	@Override
	public void evaluate(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		switch (m_eFuncNum)
		{
		case 0x0: // COUNT
			eval.enumerateNumberArgs(new Count(), n, nVal, true);
			break;
		case 0xa9: // COUNTA
			eval.enumerateNumberArgs(eval.m_calcEngine.countFunction, n, nVal, true);
			break;
		case 0x5: // AVERAGE
			eval.enumerateRefArgs(eval.m_calcEngine.averageAggregate, n, nVal);
			break;
		case 0x6: // MIN
			eval.enumerateRefArgs(eval.m_calcEngine.minAggregate, n, nVal);
			break;
		case 0x141: // SUMSQ
			eval.enumerateRefArgs(eval.m_calcEngine.sumOfSquares, n, nVal);
			break;
		case 0x7: // MAX
		case 0xb7: // PRODUCT
			eval.enumerateRefArgs(new Fold(m_eFuncNum), n, nVal);
			break;
		case 0xc: // STDEV
		case 0xc1: // STDEVP
		case 0x2e: // VAR
		case 0xc2: // VARP
			eval.enumerateRefArgs(new Variance(m_eFuncNum == 0xc1 || m_eFuncNum == 0xc2,
				m_eFuncNum == 0xc || m_eFuncNum == 0xc1), n, nVal);
			break;
		case 0x24: // AND
		case 0x25: // OR
			eval.enumerateNumberArgs(m_eFuncNum == 0x24 ? eval.m_calcEngine.trueTokenPool : eval.m_calcEngine.falseTokenPool,
				n, nVal, false);
			break;
		case 0x1: // IF
		{
			if (!result.checkLogical(eval))
				break;
			CalcValue chosen = result.getLogical() ? vals[nVal + 1] : n > 2 ? vals[nVal + 2] : null;
			if (chosen == null)
				result.setValue(false);
			else if (chosen.isEmpty())
				result.setValue(0.);
			else
				result.copy(chosen);
			break;
		}
		case 0x64: // CHOOSE
		{
			if (!result.checkNumber(eval))
				break;
			int index = (int) Math.floor(result.m_nNumber);
			if (index < 1 || index >= n)
				result.setError(VALUE);
			else
				result.copy(vals[nVal + index]);
			break;
		}
		case 0x8: // ROW
		case 0x9: // COLUMN
		{
			boolean row = m_eFuncNum == 0x8;
			if (n == 0 || result.isEmpty())
			{
				FormulaCell cell = eval.m_calcCell;
				result.setValue(cell == null ? 0 : (row ? cell.m_iRow : cell.m_iCol) + 1);
			}
			else if (result.isRef())
				result.setValue((row ? result.getRow1() : result.getCol1()) + 1);
			else if (!result.isError())
				result.setError(VALUE);
			break;
		}
		case 0x1d: // INDEX
			index(eval, vals, nVal, n);
			break;
		case 0x40: // MATCH
			match(eval, vals, nVal, n);
			break;
		case 0x65: // HLOOKUP
		case 0x66: // VLOOKUP
			lookup(eval, vals, nVal, n, m_eFuncNum == 0x66);
			break;
		case 0x73: // LEFT
		case 0x74: // RIGHT
		{
			if (!result.checkText(eval) || (n > 1 && !vals[nVal + 1].isEmpty() && !vals[nVal + 1].checkNumber(eval)))
			{
				eval.propagateErrors(n, nVal);
				break;
			}
			int count = n > 1 && !vals[nVal + 1].isEmpty() ? (int) vals[nVal + 1].m_nNumber : 1;
			String s = result.m_text.toString();
			if (count < 0)
				result.setError(VALUE);
			else
			{
				count = Math.min(count, s.length());
				setText(result, m_eFuncNum == 0x73 ? s.substring(0, count) : s.substring(s.length() - count));
			}
			break;
		}
		case 0x7c: // FIND
		case 0x52: // SEARCH
			find(eval, vals, nVal, n, m_eFuncNum == 0x52);
			break;
		case 0x78: // SUBSTITUTE
			substitute(eval, vals, nVal, n);
			break;
		case 0x150: // CONCATENATE
		{
			if (!eval.checkTextArgs(n, nVal))
				break;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < n; i++)
				sb.append(vals[nVal + i].m_text.toString());
			setText(result, sb.toString());
			break;
		}
		case 0x6d: // LOG
		{
			if (!eval.checkNumberArgs(n, nVal))
				break;
			double x = result.m_nNumber, base = n > 1 ? vals[nVal + 1].m_nNumber : 10.;
			if (x <= 0. || base <= 0.)
				result.setError(NUM);
			else if (base == 1.)
				result.setError(DIV0);
			else
				result.setValue(Math.log(x) / Math.log(base));
			break;
		}
		case 0xc5: // TRUNC
		{
			if (!eval.checkNumberArgs(n, nVal))
				break;
			int digits = n > 1 ? (int) vals[nVal + 1].m_nNumber : 0;
			double scale = Math.pow(10., digits), x = result.m_nNumber * scale;
			result.setValue((x < 0. ? Math.ceil(x) : Math.floor(x)) / scale);
			break;
		}
		case 0x159: // SUMIF
		case 0x171: // AVERAGEIF
			sumIf(eval, vals, nVal, n, m_eFuncNum == 0x171);
			break;
		case 0xb: // NPV
		{
			if (!result.checkNumber(eval))
				break;
			Npv npv = new Npv(result.m_nNumber);
			eval.enumerateRefArgs(npv, n - 1, nVal + 1);
			if (vals[nVal + 1].isError())
				result.setError(vals[nVal + 1].getError());
			else
				result.setValue(npv.sum);
			break;
		}
		case 0x1c: // LOOKUP(value, vector, [result vector])
		{
			CalcValue key = result;
			if (!key.checkValue(eval))
				break;
			CellValue[] keys = vector(vals[nVal + 1], key);
			if (keys == null)
				break;
			CellValue[] results = n > 2 ? vector(vals[nVal + 2], key) : keys;
			if (results == null)
				break;
			int i = position(eval.m_calcEngine.m_group, key, keys, 1);
			if (i < 0 || i >= results.length)
				key.setError(NA);
			else
				key.copy(results[i]);
			break;
		}
		case 0x46: // WEEKDAY(serial, [type = 1])
		{
			if (!eval.checkNumberArgs(n, nVal))
				break;
			int type = n > 1 ? (int) vals[nVal + 1].m_nNumber : 1;
			com.mirafen.util.DateTimeValue date = new com.mirafen.util.DateTimeValue();
			if (type < 1 || type > 3 || !date.numberToDate(Math.floor(result.m_nNumber), 0))
			{
				result.setError(NUM);
				break;
			}
			int w = date.m_nWeekday; // 0 = Sunday
			result.setValue(type == 1 ? w + 1 : type == 2 ? (w + 6) % 7 + 1 : (w + 6) % 7);
			break;
		}
		case 0x3e: // IRR(values, [guess])
			irr(eval, vals, nVal, n);
			break;
		case 0x3c: // RATE(nper, pmt, pv, [fv], [type], [guess])
			rate(eval, vals, nVal, n);
			break;
		case 0xdb: // ADDRESS(row, column, [abs = 1], [a1], [sheet])
			address(eval, vals, nVal, n);
			break;
		case 0xdc: // DAYS360(start, end, [european])
			days360(eval, vals, nVal, n);
			break;
		case 0xe: // FIXED(number, [decimals = 2], [no commas])
		case 0xd: // DOLLAR(number, [decimals = 2])
		case 0xcc: // USDOLLAR
			numberText(eval, vals, nVal, n);
			break;
		case 0x90: // DDB
		case 0xf7: // DB
		case 0xde: // VDB
			depreciation(eval, vals, nVal, n);
			break;
		case 0x4e: // OFFSET(reference, rows, cols, [height], [width])
			offset(eval, vals, nVal, n);
			break;
		case 0x94: // INDIRECT(text, [a1 = TRUE])
			indirect(eval, vals, nVal, n);
			break;
		default: // PV, FV, NPER, PMT, IPMT, PPMT
			money(eval, vals, nVal, n);
			break;
		}
	}

	/** The numbers of the arguments from start on (missing ones 0); false after an error. */
	private static boolean numbers(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n, double[] a)
	{
		for (int i = 0; i < n; i++)
		{
			CalcValue v = vals[nVal + i];
			if (v.isEmpty())
				continue;
			if (!v.checkNumber(eval))
			{
				eval.propagateErrors(n, nVal);
				return false;
			}
			a[i] = v.m_nNumber;
		}
		return true;
	}

	/** Newton's method on f from guess; NaN when it does not settle within 100 steps. */
	private static double solve(java.util.function.DoubleUnaryOperator f, double guess)
	{
		double x = guess;
		for (int i = 0; i < 100; i++)
		{
			double y = f.applyAsDouble(x);
			if (Math.abs(y) < 1e-10)
				return x;
			double h = Math.max(1e-7, Math.abs(x) * 1e-7);
			double slope = (f.applyAsDouble(x + h) - y) / h;
			if (slope == 0. || Double.isNaN(slope))
				return Double.NaN;
			double next = x - y / slope;
			if (next <= -1.)
				next = (x - 1.) / 2.;
			if (Math.abs(next - x) < 1e-12)
				return next;
			x = next;
		}
		return Double.NaN;
	}

	private static void irr(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue flows = vals[nVal];
		double guess = 0.1;
		if (n > 1 && !vals[nVal + 1].isEmpty())
		{
			if (!vals[nVal + 1].checkNumber(eval))
			{
				flows.setError(vals[nVal + 1].getError());
				return;
			}
			guess = vals[nVal + 1].m_nNumber;
		}
		ArrayEvaluator collect = new ArrayEvaluator();
		collect.evaluate(eval, vals, nVal, 1);
		if (flows.isError())
			return;
		double[] v = java.util.Arrays.copyOf(collect.values, collect.elementCount);
		boolean positive = false, negative = false;
		for (double x : v)
		{
			positive |= x > 0.;
			negative |= x < 0.;
		}
		if (!positive || !negative)
		{
			flows.setError(NUM);
			return;
		}
		double r = solve(rate -> {
			double sum = 0., f = 1.;
			for (double x : v)
			{
				sum += x / f;
				f *= 1. + rate;
			}
			return sum;
		}, guess);
		if (Double.isNaN(r))
			flows.setError(NUM);
		else
			flows.setValue(r);
	}

	private static void rate(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		double[] a = new double[6];
		a[5] = 0.1;
		if (!numbers(eval, vals, nVal, n, a))
			return;
		double nper = a[0], payment = a[1], present = a[2], future = a[3];
		boolean begin = a[4] != 0.;
		double guess = n > 5 && !vals[nVal + 5].isEmpty() ? a[5] : 0.1;
		double r = solve(x -> x == 0. ? present + payment * nper + future
			: present * Math.pow(1. + x, nper) + payment * (1. + x * (begin ? 1. : 0.)) * (Math.pow(1. + x, nper) - 1.) / x
				+ future, guess);
		if (Double.isNaN(r))
			vals[nVal].setError(NUM);
		else
			vals[nVal].setValue(r);
	}

	private static String columnName(int col)
	{
		StringBuilder sb = new StringBuilder();
		for (int c = col; c > 0; c = (c - 1) / 26)
			sb.insert(0, (char) ('A' + (c - 1) % 26));
		return sb.toString();
	}

	private static void address(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		double[] a = new double[4];
		a[2] = 1.;
		a[3] = 1.;
		if (!numbers(eval, vals, nVal, Math.min(n, 4), a))
			return;
		int row = (int) a[0], col = (int) a[1], abs = (int) a[2];
		boolean a1 = n < 4 || vals[nVal + 3].isEmpty() || a[3] != 0.;
		if (row < 1 || col < 1 || row > 0x100000 || col > 0x4000 || abs < 1 || abs > 4)
		{
			result.setError(VALUE);
			return;
		}
		boolean rowAbs = abs == 1 || abs == 2, colAbs = abs == 1 || abs == 3;
		StringBuilder sb = new StringBuilder();
		if (n > 4 && !vals[nVal + 4].isEmpty())
		{
			if (!vals[nVal + 4].checkText(eval))
			{
				result.setError(vals[nVal + 4].getError());
				return;
			}
			String sheet = vals[nVal + 4].m_text.toString();
			boolean plain = sheet.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_');
			sb.append(plain ? sheet : "'" + sheet.replace("'", "''") + "'").append('!');
		}
		if (a1)
			sb.append(colAbs ? "$" : "").append(columnName(col)).append(rowAbs ? "$" : "").append(row);
		else
			sb.append('R').append(rowAbs ? String.valueOf(row) : "[" + row + "]").append('C')
				.append(colAbs ? String.valueOf(col) : "[" + col + "]");
		setText(result, sb.toString());
	}

	private static void days360(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		if (!eval.checkNumberArgs(2, nVal))
			return;
		boolean european = false;
		if (n > 2 && !vals[nVal + 2].isEmpty())
		{
			if (!vals[nVal + 2].checkLogical(eval))
			{
				result.setError(vals[nVal + 2].getError());
				return;
			}
			european = vals[nVal + 2].getLogical();
		}
		com.mirafen.util.DateTimeValue d1 = new com.mirafen.util.DateTimeValue(), d2 = new com.mirafen.util.DateTimeValue();
		if (!d1.numberToDate(Math.floor(result.m_nNumber), 0) || !d2.numberToDate(Math.floor(vals[nVal + 1].m_nNumber), 0))
		{
			result.setError(NUM);
			return;
		}
		int day1 = d1.m_nDay, day2 = d2.m_nDay;
		if (european)
		{
			day1 = Math.min(day1, 30);
			day2 = Math.min(day2, 30);
		}
		else
		{
			boolean lastOfFeb = d1.m_nMonth == 2 && day1 == com.mirafen.util.DateTimeValue.getDaysInMonth(2, d1.m_nYear);
			if (day1 == 31 || lastOfFeb)
				day1 = 30;
			if (day2 == 31 && day1 >= 30)
				day2 = 30;
		}
		result.setValue((d2.m_nYear - d1.m_nYear) * 360 + (d2.m_nMonth - d1.m_nMonth) * 30 + day2 - day1);
	}

	/** FIXED: the number rounded to the decimals, with thousands commas unless no commas is TRUE. */
	private void numberText(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		double[] a = new double[3];
		a[1] = 2.;
		if (!numbers(eval, vals, nVal, Math.min(n, 2), a))
			return;
		boolean noCommas = false;
		if (m_eFuncNum == 0xe && n > 2 && !vals[nVal + 2].isEmpty())
		{
			if (!vals[nVal + 2].checkLogical(eval))
			{
				result.setError(vals[nVal + 2].getError());
				return;
			}
			noCommas = vals[nVal + 2].getLogical();
		}
		int decimals = (int) a[1];
		if (decimals > 127)
		{
			result.setError(VALUE);
			return;
		}
		java.math.BigDecimal value = java.math.BigDecimal.valueOf(a[0]).setScale(decimals, java.math.RoundingMode.HALF_UP);
		java.text.DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US);
		java.text.DecimalFormat format = new java.text.DecimalFormat(noCommas ? "0" : "#,##0", symbols);
		format.setMinimumFractionDigits(Math.max(decimals, 0));
		format.setMaximumFractionDigits(Math.max(decimals, 0));
		format.setRoundingMode(java.math.RoundingMode.HALF_UP);
		String text = format.format(value.abs());
		boolean negative = value.signum() < 0;
		if (m_eFuncNum == 0xe)
			setText(result, (negative ? "-" : "") + text);
		else
			setText(result, negative ? "($" + text + ")" : "$" + text);
	}

	/** DDB, DB and VDB: the depreciation of an asset in a period. */
	private void depreciation(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		double[] a = new double[7];
		if (!numbers(eval, vals, nVal, Math.min(n, 6), a))
			return;
		double cost = a[0], salvage = a[1], life = a[2];
		double value;
		if (m_eFuncNum == 0xf7) // DB(cost, salvage, life, period, [month = 12])
		{
			double period = a[3], month = n > 4 && !vals[nVal + 4].isEmpty() ? a[4] : 12.;
			if (cost < 0. || salvage < 0. || life <= 0. || period <= 0. || month < 1. || month > 12.
				|| period > life + (month < 12. ? 1. : 0.))
			{
				result.setError(NUM);
				return;
			}
			double rate = cost == 0. ? 0. : Math.round((1. - Math.pow(salvage / cost, 1. / life)) * 1000.) / 1000.;
			double total = cost * rate * month / 12.;
			value = total;
			for (int p = 2; p <= (int) period; p++)
			{
				value = p == (int) life + 1 ? (cost - total) * rate * (12. - month) / 12. : (cost - total) * rate;
				total += value;
			}
		}
		else
		{
			double factor = 2.;
			double start, end;
			boolean noSwitch = false;
			if (m_eFuncNum == 0x90) // DDB(cost, salvage, life, period, [factor = 2])
			{
				start = a[3] - 1.;
				end = a[3];
				if (n > 4 && !vals[nVal + 4].isEmpty())
					factor = a[4];
				noSwitch = true;
			}
			else // VDB(cost, salvage, life, start, end, [factor = 2], [no switch])
			{
				start = a[3];
				end = a[4];
				if (n > 5 && !vals[nVal + 5].isEmpty())
					factor = a[5];
				if (n > 6 && !vals[nVal + 6].isEmpty())
				{
					if (!vals[nVal + 6].checkLogical(eval))
					{
						result.setError(vals[nVal + 6].getError());
						return;
					}
					noSwitch = vals[nVal + 6].getLogical();
				}
			}
			if (cost < 0. || salvage < 0. || life <= 0. || start < 0. || end < start || end > life || factor <= 0.)
			{
				result.setError(NUM);
				return;
			}
			value = 0.;
			double book = cost;
			for (int p = 0; p < (int) Math.ceil(end); p++)
			{
				double declining = Math.min(book * factor / life, Math.max(0., book - salvage));
				double straight = (book - salvage) / (life - p);
				double d = !noSwitch && straight > declining ? straight : declining;
				d = Math.max(0., Math.min(d, book - salvage));
				// the part of this period that lies between start and end
				double overlap = Math.min(end, p + 1.) - Math.max(start, p);
				if (overlap > 0.)
					value += d * overlap;
				book -= d;
			}
		}
		result.setValue(value);
	}

	/** OFFSET: the reference moved by rows and columns, with a new height and width if given. */
	private static void offset(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue ref = vals[nVal];
		if (!(ref.isCell() || ref.isArea()))
		{
			if (!ref.isError())
				ref.setError(VALUE);
			return;
		}
		int row1 = ref.getRow1(), col1 = ref.getCol1();
		int height = ref.getRow2() - row1 + 1, width = ref.getCol2() - col1 + 1;
		double[] a = new double[5];
		a[3] = height;
		a[4] = width;
		for (int i = 1; i < n; i++)
		{
			CalcValue v = vals[nVal + i];
			if (v.isEmpty())
				continue;
			if (!v.checkNumber(eval))
			{
				ref.setError(v.getError());
				return;
			}
			a[i] = Math.floor(v.m_nNumber);
		}
		int r1 = row1 + (int) a[1], c1 = col1 + (int) a[2];
		int r2 = r1 + (int) a[3] - 1, c2 = c1 + (int) a[4] - 1;
		if (a[3] < 1. || a[4] < 1. || r1 < 0 || c1 < 0 || r2 > 0xfffff || c2 > 0x3fff)
		{
			ref.setError(REF);
			return;
		}
		ref.setRange(ref.getSheet(), r1, c1, r2, c2);
	}

	/** INDIRECT: the reference that the text names (A1 style). */
	private static void indirect(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		if (!result.checkText(eval))
			return;
		if (n > 1 && !vals[nVal + 1].isEmpty() && (!vals[nVal + 1].checkLogical(eval) || !vals[nVal + 1].getLogical()))
		{
			result.setError(REF);
			return;
		}
		FormulaCell cell = eval.m_calcCell;
		int row = cell != null ? cell.m_iRow : 0, col = cell != null ? cell.m_iCol : 0;
		try
		{
			Formula f = (Formula) eval.m_calcEngine.parse(result.m_text.toString(), eval.m_book, eval.m_sheet, row, col, 0,
				null, null);
			com.mirafen.ss.TArea area = new com.mirafen.ss.TArea(row, col, row, col);
			if (f == null || !f.getRange(area))
			{
				result.setError(REF);
				return;
			}
			com.mirafen.ss.Sheet sheet = f.get3dSheet();
			result.setRange(sheet != null ? sheet : eval.m_sheet, area);
		}
		catch (com.mirafen.ss.ReferenceException e)
		{
			result.setError(REF);
		}
	}

	private static void setText(CalcValue v, String s)
	{
		v.setValue(new CharBuffer(s));
	}

	// ------------------------------------------------------------------------- aggregates

	/** COUNT: numbers in cells and arrays; a value given directly counts if it is a number. */
	static final class Count extends Aggregate
	{
		int count;

		void init()
		{
			count = 0;
		}

		void enumerate(FormulaEvaluator evaluator, CalcValue val)
		{
			if (val.isNumber() || ((val.isText() || val.isLogical()) && val.checkNumber(evaluator)))
				++count;
		}

		void enumerate(ThreadLocale locale, CellValue val)
		{
			if (val.isNumber())
				++count;
		}

		void finish(CalcValue vb)
		{
			vb.setValue(count);
		}
	}

	/** MAX and PRODUCT of the numbers; with no numbers the result is 0. */
	static final class Fold extends Aggregator
	{
		final short func;
		boolean seen;
		double value;

		Fold(short func)
		{
			this.func = func;
		}

		void init()
		{
			seen = false;
			value = 0.;
		}

		void enumerate(double nVal)
		{
			if (!seen)
				value = nVal;
			else if (func == 0x7)
				value = Math.max(value, nVal);
			else
				value *= nVal;
			seen = true;
		}

		void finish(CalcValue vb)
		{
			vb.setValue(value);
		}
	}

	/** VAR, VARP, STDEV and STDEVP of the numbers. */
	static final class Variance extends Aggregator
	{
		final boolean population, root;
		int count;
		double sum, sumSquares;

		Variance(boolean population, boolean root)
		{
			this.population = population;
			this.root = root;
		}

		void init()
		{
			count = 0;
			sum = sumSquares = 0.;
		}

		void enumerate(double nVal)
		{
			sum += nVal;
			sumSquares += nVal * nVal;
			++count;
		}

		void finish(CalcValue vb)
		{
			double n = count;
			if (count == 0 || (!population && count == 1))
				vb.setError(DIV0);
			else
			{
				double variance = Math.max(0., (n * sumSquares - sum * sum) / (n * (population ? n : n - 1)));
				vb.setValue(root ? Math.sqrt(variance) : variance);
			}
		}
	}

	/** The values discounted at the rate, the first one period from now. */
	static final class Npv extends Aggregator
	{
		final double rate;
		double sum, factor;

		Npv(double rate)
		{
			this.rate = rate;
		}

		void init()
		{
			sum = 0.;
			factor = 1.;
		}

		void enumerate(double nVal)
		{
			factor /= 1. + rate;
			sum += nVal * factor;
		}

		void finish(CalcValue vb)
		{
		}
	}

	// ---------------------------------------------------------------------------- lookups

	/** INDEX(reference or array, row, [column]): a cell of a reference, a value of an array. */
	private static void index(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue source = vals[nVal];
		if (!eval.checkNumberArgs(Math.min(n, 3) - 1, nVal + 1))
		{
			source.setError(vals[nVal + 1].isError() ? vals[nVal + 1].getError() : vals[nVal + 2].getError());
			return;
		}
		int row = (int) vals[nVal + 1].m_nNumber, col = n > 2 ? (int) vals[nVal + 2].m_nNumber : 0;
		int rows, cols;
		boolean isRef = source.isCell() || source.isArea();
		if (isRef)
		{
			rows = source.getRow2() - source.getRow1() + 1;
			cols = source.getCol2() - source.getCol1() + 1;
		}
		else
		{
			if (!source.checkROArray())
				return;
			rows = source.getEitherArray().getRowCount();
			cols = source.getEitherArray().getColCount();
		}
		// one index into a single row or column picks along it
		if (n == 2 && rows == 1)
		{
			col = row;
			row = 1;
		}
		else if (n == 2)
			col = 1;
		if (row < 1 || col < 1 || row > rows || col > cols)
		{
			source.setError(REF);
			return;
		}
		if (isRef)
			source.setCell(source.getSheet(), source.getRow1() + row - 1, source.getCol1() + col - 1);
		else
			source.copy(source.getEitherArray().getValue(row - 1, col - 1));
	}

	/** The values of a one-row or one-column argument, null (error set in result) otherwise. */
	private static CellValue[] vector(CalcValue arg, CalcValue result)
	{
		if (!arg.checkROArray())
		{
			result.setError(arg.getError());
			return null;
		}
		CellValueArray a = arg.getEitherArray();
		if (a.getRowCount() != 1 && a.getColCount() != 1)
		{
			result.setError(NA);
			return null;
		}
		CellValue[] values = new CellValue[a.getRowCount() * a.getColCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = a.getRowCount() == 1 ? a.getValue(0, i) : a.getValue(i, 0);
		return values;
	}

	/** -1, 0 or 1 comparing a with b of the same kind; text ignores case. */
	private static int compare(ThreadLocale group, CellValue a, CellValue b)
	{
		if (a.isText() && b.isText())
			return Integer.signum(a.m_text.toString().compareToIgnoreCase(b.m_text.toString()));
		if (a.isNumber() && b.isNumber())
			return Double.compare(a.m_nNumber, b.m_nNumber);
		if (a.isLogical() && b.isLogical())
			return Boolean.compare(a.getLogical(), b.getLogical());
		return Integer.MIN_VALUE;
	}

	/**
	 * The position of key in values: exact (type 0), or the last one not above it in an
	 * ascending list (1), or not below it in a descending one (-1); -1 when there is none.
	 */
	private static int position(ThreadLocale group, CellValue key, CellValue[] values, int type)
	{
		int found = -1;
		for (int i = 0; i < values.length; i++)
		{
			int c = compare(group, values[i], key);
			if (c == Integer.MIN_VALUE)
				continue;
			if (c == 0)
				return i;
			if (type > 0 && c < 0)
				found = i;
			else if (type > 0 && c > 0)
				break;
			else if (type < 0 && c > 0)
				found = i;
			else if (type < 0 && c < 0)
				break;
		}
		return type == 0 ? -1 : found;
	}

	/** MATCH(value, vector, [type = 1]): the 1-based position. */
	private static void match(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue key = vals[nVal];
		if (!key.checkValue(eval))
			return;
		int type = 1;
		if (n > 2 && !vals[nVal + 2].isEmpty())
		{
			if (!vals[nVal + 2].checkNumber(eval))
			{
				key.setError(vals[nVal + 2].getError());
				return;
			}
			type = (int) Math.signum(vals[nVal + 2].m_nNumber);
		}
		CellValue[] values = vector(vals[nVal + 1], key);
		if (values == null)
			return;
		int i = position(eval.m_calcEngine.m_group, key, values, type);
		if (i < 0)
			key.setError(NA);
		else
			key.setValue(i + 1);
	}

	/** VLOOKUP / HLOOKUP(value, table, index, [approximate = TRUE]). */
	private static void lookup(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n, boolean vertical)
	{
		CalcValue key = vals[nVal];
		if (!key.checkValue(eval))
			return;
		CalcValue table = vals[nVal + 1];
		if (!table.checkROArray())
		{
			key.setError(table.getError());
			return;
		}
		if (!vals[nVal + 2].checkNumber(eval))
		{
			key.setError(vals[nVal + 2].getError());
			return;
		}
		boolean approximate = true;
		if (n > 3 && !vals[nVal + 3].isEmpty())
		{
			if (!vals[nVal + 3].checkLogical(eval))
			{
				key.setError(vals[nVal + 3].getError());
				return;
			}
			approximate = vals[nVal + 3].getLogical();
		}
		CellValueArray a = table.getEitherArray();
		int index = (int) vals[nVal + 2].m_nNumber;
		int lines = vertical ? a.getRowCount() : a.getColCount();
		int width = vertical ? a.getColCount() : a.getRowCount();
		if (index < 1)
		{
			key.setError(VALUE);
			return;
		}
		if (index > width)
		{
			key.setError(REF);
			return;
		}
		CellValue[] keys = new CellValue[lines];
		for (int i = 0; i < lines; i++)
			keys[i] = vertical ? a.getValue(i, 0) : a.getValue(0, i);
		int i = position(eval.m_calcEngine.m_group, key, keys, approximate ? 1 : 0);
		if (i < 0)
			key.setError(NA);
		else
			key.copy(vertical ? a.getValue(i, index - 1) : a.getValue(index - 1, i));
	}

	// ------------------------------------------------------------------------------- text

	/** FIND (case matters) and SEARCH (case ignored, ? and * as wildcards, ~ escapes them). */
	private static void find(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n, boolean search)
	{
		CalcValue result = vals[nVal];
		if (!eval.checkTextArgs(2, nVal) || (n > 2 && !vals[nVal + 2].isEmpty() && !vals[nVal + 2].checkNumber(eval)))
		{
			eval.propagateErrors(n, nVal);
			return;
		}
		String what = result.m_text.toString(), within = vals[nVal + 1].m_text.toString();
		int start = n > 2 && !vals[nVal + 2].isEmpty() ? (int) vals[nVal + 2].m_nNumber : 1;
		if (start < 1 || start > within.length() + 1)
		{
			result.setError(VALUE);
			return;
		}
		int at;
		if (!search)
			at = within.indexOf(what, start - 1);
		else
		{
			StringBuilder regex = new StringBuilder();
			for (int i = 0; i < what.length(); i++)
			{
				char c = what.charAt(i);
				if (c == '~' && i + 1 < what.length())
					regex.append(java.util.regex.Pattern.quote(String.valueOf(what.charAt(++i))));
				else if (c == '?')
					regex.append('.');
				else if (c == '*')
					regex.append(".*?");
				else
					regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex.toString(),
				java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE | java.util.regex.Pattern.DOTALL)
				.matcher(within);
			at = m.find(start - 1) ? m.start() : -1;
		}
		if (at < 0)
			result.setError(VALUE);
		else
			result.setValue(at + 1);
	}

	/** SUBSTITUTE(text, old, new, [instance]): every, or only the given, occurrence replaced. */
	private static void substitute(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		if (!eval.checkTextArgs(3, nVal) || (n > 3 && !vals[nVal + 3].checkNumber(eval)))
		{
			eval.propagateErrors(n, nVal);
			return;
		}
		String s = result.m_text.toString(), old = vals[nVal + 1].m_text.toString(), by = vals[nVal + 2].m_text.toString();
		if (old.isEmpty())
			return;
		if (n < 4)
		{
			setText(result, s.replace(old, by));
			return;
		}
		int instance = (int) vals[nVal + 3].m_nNumber;
		if (instance < 1)
		{
			result.setError(VALUE);
			return;
		}
		int at = -1;
		for (int i = 0; i < instance; i++)
			if ((at = s.indexOf(old, at + 1)) < 0)
				return;
		setText(result, s.substring(0, at) + by + s.substring(at + old.length()));
	}

	// -------------------------------------------------------------------- conditional sums

	/** SUMIF / AVERAGEIF(range, criteria, [values]): the values where range meets criteria. */
	private static void sumIf(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n, boolean average)
	{
		CalcValue range = vals[nVal];
		CalcValue criteria = vals[nVal + 1];
		if (!criteria.checkValue(eval))
		{
			range.setError(criteria.getError());
			return;
		}
		CalcValue sumArg = n > 2 && !vals[nVal + 2].isEmpty() ? vals[nVal + 2] : range;
		if (!range.checkROArray() || !sumArg.checkROArray())
		{
			range.setError((range.isError() ? range : sumArg).getError());
			return;
		}
		CellValueArray tests = range.getEitherArray(), values = sumArg.getEitherArray();
		CriteriaMatcher matcher = new CriteriaMatcher(eval.m_calcEngine.m_group);
		matcher.parseCriteria(criteria);
		CellValue probe = new CellValue();
		double sum = 0.;
		int count = 0;
		for (int r = 0; r < tests.getRowCount(); r++)
			for (int c = 0; c < tests.getColCount(); c++)
			{
				probe.copy(tests.getValue(r, c));
				if (!matcher.matches(probe, false) || r >= values.getRowCount() || c >= values.getColCount())
					continue;
				CellValue v = values.getValue(r, c);
				if (v.isNumber())
				{
					sum += v.m_nNumber;
					++count;
				}
			}
		if (!average)
			range.setValue(sum);
		else if (count == 0)
			range.setError(DIV0);
		else
			range.setValue(sum / count);
	}

	// ------------------------------------------------------------------- money over time

	/** PV, FV, NPER, PMT, IPMT and PPMT with payments at the end (type 0) or start (1) of periods. */
	private void money(FormulaEvaluator eval, CalcValue[] vals, int nVal, int n)
	{
		CalcValue result = vals[nVal];
		double[] a = new double[6];
		for (int i = 0; i < n; i++)
		{
			CalcValue v = vals[nVal + i];
			if (v.isEmpty())
				continue;
			if (!v.checkNumber(eval))
			{
				eval.propagateErrors(n, nVal);
				return;
			}
			a[i] = v.m_nNumber;
		}
		double value;
		switch (m_eFuncNum)
		{
		case 0x38: // PV(rate, nper, pmt, fv, type)
			value = pv(a[0], a[1], a[2], a[3], a[4] != 0.);
			break;
		case 0x39: // FV(rate, nper, pmt, pv, type)
			value = fv(a[0], a[1], a[2], a[3], a[4] != 0.);
			break;
		case 0x3b: // PMT(rate, nper, pv, fv, type)
			value = pmt(a[0], a[1], a[2], a[3], a[4] != 0.);
			break;
		case 0x3a: // NPER(rate, pmt, pv, fv, type)
		{
			double rate = a[0], payment = a[1], present = a[2], future = a[3];
			if (rate == 0.)
				value = payment == 0. ? Double.NaN : -(present + future) / payment;
			else
			{
				double p = payment * (1. + rate * (a[4] != 0. ? 1. : 0.)) / rate;
				value = Math.log((p - future) / (p + present)) / Math.log(1. + rate);
			}
			break;
		}
		default: // IPMT / PPMT(rate, per, nper, pv, fv, type)
		{
			double rate = a[0], per = a[1], nper = a[2], present = a[3], future = a[4];
			boolean begin = a[5] != 0.;
			if (per < 1. || per > nper)
			{
				result.setError(NUM);
				return;
			}
			double payment = pmt(rate, nper, present, future, begin);
			double interest;
			if (begin && per == 1.)
				interest = 0.;
			else
			{
				// interest on the balance after per - 1 payments
				double balance = fv(rate, begin ? per - 2. : per - 1., payment, present, begin);
				interest = balance * rate;
				if (begin)
					interest /= 1. + rate;
			}
			value = m_eFuncNum == 0xa7 ? interest : payment - interest;
			break;
		}
		}
		if (Double.isNaN(value) || Double.isInfinite(value))
			result.setError(NUM);
		else
			result.setValue(value);
	}

	static double fv(double rate, double nper, double pmt, double pv, boolean begin)
	{
		if (rate == 0.)
			return -(pv + pmt * nper);
		double f = Math.pow(1. + rate, nper);
		return -(pv * f + pmt * (1. + rate * (begin ? 1. : 0.)) * (f - 1.) / rate);
	}

	static double pv(double rate, double nper, double pmt, double fv, boolean begin)
	{
		if (rate == 0.)
			return -(fv + pmt * nper);
		double f = Math.pow(1. + rate, nper);
		return -(fv + pmt * (1. + rate * (begin ? 1. : 0.)) * (f - 1.) / rate) / f;
	}

	static double pmt(double rate, double nper, double pv, double fv, boolean begin)
	{
		if (rate == 0.)
			return -(pv + fv) / nper;
		double f = Math.pow(1. + rate, nper);
		return -(pv * f + fv) * rate / ((1. + rate * (begin ? 1. : 0.)) * (f - 1.));
	}
}
