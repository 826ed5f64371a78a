/*
 * Evaluates a family of spreadsheet functions chosen by a byte id: number-base conversion, unit
 * conversion, step tests, fractional dollar prices, double factorial, rate schedules, GCD and LCM,
 * rounding to a multiple, multinomials, working-day arithmetic, week numbers, quotients, random
 * integers, power series, dated cash-flow sums and parity tests. evaluate walks the already
 * evaluated arguments as a chain of CalcValue objects starting at fe.getCurVal(), and writes the
 * result or an error code into the first one. The base-conversion helpers share that first value:
 * parseBaseNumber turns digit text or digit-shaped numbers into a decimal in place, and
 * formatBaseNumber then rewrites it as digit text. Before counting or stepping working days,
 * excludeHolidays rewrites the holiday array in place so weekend and duplicate dates carry -1.
 */
package formula;

import com.mirafen.util.CellValueArray;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;

/**
 * All instances share the static tables; only functionId differs between them, and it selects the
 * branch taken in evaluate.
 */
public class AnalysisFunction extends SheetFunction
{
	/**
	 * function identifier
	 */
	byte functionId;

	/**
	 * unit names, looked up from the last entry backwards
	 */
	private static final CharBuffer unitNames[] = {
		new CharBuffer(""),   /* 0 */
		new CharBuffer(""),   /* 1 */
		new CharBuffer(""),   /* 2 */
		new CharBuffer(""),   /* 3 */
		new CharBuffer(""),   /* 4 */
		new CharBuffer(""),   /* 5 */
		new CharBuffer(""),   /* 6 */
		new CharBuffer(""),   /* 7 */
		new CharBuffer(""),   /* 8 */
		new CharBuffer(""),   /* 9 */
		new CharBuffer(""),   /* 10 */
		new CharBuffer(""),   /* 11 */
		new CharBuffer(""),   /* 12 */
		new CharBuffer(""),   /* 13 */
		new CharBuffer(""),   /* 14 */
		new CharBuffer("Pica"),   /* 15 */
		new CharBuffer(""),   /* 16 */
		new CharBuffer("day"),   /* 17 */
		new CharBuffer(""),   /* 18 */
		new CharBuffer(""),   /* 19 */
		new CharBuffer("sec"),   /* 20 */
		new CharBuffer(""),   /* 21 */
		new CharBuffer(""),   /* 22 */
		new CharBuffer(""),   /* 23 */
		new CharBuffer(""),   /* 24 */
		new CharBuffer(""),   /* 25 */
		new CharBuffer(""),   /* 26 */
		new CharBuffer(""),   /* 27 */
		new CharBuffer(""),   /* 28 */
		new CharBuffer(""),   /* 29 */
		new CharBuffer(""),   /* 30 */
		new CharBuffer(""),   /* 31 */
		new CharBuffer(""),   /* 32 */
		new CharBuffer(""),   /* 33 */
		new CharBuffer(""),   /* 34 */
		new CharBuffer(""),   /* 35 */
		new CharBuffer(""),   /* 36 */
		new CharBuffer(""),   /* 37 */
		new CharBuffer(""),   /* 38 */
		new CharBuffer(""),   /* 39 */
		new CharBuffer(""),   /* 40 */
		new CharBuffer(""),   /* 41 */
		new CharBuffer(""),   /* 42 */
		new CharBuffer(""),   /* 43 */
		new CharBuffer(""),   /* 44 */
		new CharBuffer(""),   /* 45 */
		new CharBuffer(""),   /* 46 */
		new CharBuffer(""),   /* 47 */
	};

	/**
	 * conversion factors, one row per source unit, indexed by the target unit's position within its group
	 */
	private static final double conversionFactors[][] = {
		{ 1.0, 1.8, 1.0 },
		{ 0.555555555555556, 1.0, 0.555555555555556 },
		{ 1.0, 1.8, 1.0 },
		{ 1.0, 6.8521779647661e-05, 0.00220462262184878, 6.02213665167516E23, 0.0352739619495804 },
		{ 14593.9, 1.0, 32.1740420809988, 8.78864600808821E27, 514.784673295982 },
		{ 453.59237, 0.0310809564270003, 1.0, 2.7315952362972E26, 16.0 },
		{ 1.6605402e-24, 1.13783169680483e-28, 3.66086448940929e-27, 1.0, 5.85738318305486e-26 },
		{ 28.349523125, 0.00194255977668752, 0.0625, 1.70724702268575E25, 1.0 },
		{ 1.0, 0.000621371192237334, 0.000539956803455724, 39.3700787401575, 3.28083989501312, 1.09361329833771, 1E10, 2834.64566929134 },
		{ 1609.344, 1.0, 0.868976241900648, 63360.0, 5280.0, 1760.0, 1.609344E13, 4.56192E06 },
		{ 1852.0, 1.15077944802354, 1.0, 72913.3858267717, 6076.1154855643, 2025.37182852143, 1.852E13, 5.24976377952756E06 },
		{ 0.0254, 1.57828282828282e-05, 1.37149028077754e-05, 1.0, 0.0833333333333333, 0.0277777777777778, 2.54E08, 72.0 },
		{ 0.3048, 0.000189393939393939, 0.000164578833693305, 12.0, 1.0, 0.333333333333333, 3.048E09, 864.0 },
		{ 0.9144, 0.000568181818181818, 0.000493736501079914, 36.0, 3.0, 1.0, 9.144E09, 2592.0 },
		{ 1e-10, 6.21371192237334e-14, 5.39956803455724e-14, 3.93700787401575e-09, 3.28083989501312e-10, 1.09361329833771e-10, 1.0, 2.83464566929134e-07 },
		{ 0.000352777777777778, 2.19205948372615e-07, 1.90484761219102e-07, 0.0138888888888888, 0.0011574074074074, 0.000385802469135802, 3.52777777777778E06, 1.0 },
		{ 1.0, 365.25, 8766.0, 525960.0, 3.15576E07 },
		{ 0.0027378507871321, 1.0, 24.0, 1440.0, 86400.0 },
		{ 0.000114077116130504, 0.0416666666666667, 1.0, 60.0, 3600.0 },
		{ 1.90128526884174e-06, 0.000694444444444444, 0.0166666666666667, 1.0, 60.0 },
		{ 3.16880878140289e-08, 1.15740740740741e-05, 0.000277777777777778, 0.0166666666666667, 1.0 },
		{ 1.0, 9.86923266716013e-06, 0.0075006168270417 },
		{ 101325.0, 1.0, 760.0 },
		{ 133.322368421053, 0.00131578947368421, 1.0 },
		{ 1.0, 100000.0, 0.224808943099711 },
		{ 1e-05, 1.0, 2.24808943099711e-06 },
		{ 4.4482216152605, 444822.16152605, 1.0 },
		{ 1.0, 1E07, 0.239005736137667, 0.238845896627496, 6.24150636309403E18, 3.72506121802856e-07, 0.000277777777777778, 23.7303604570562, 0.000947816987913438 },
		{ 1e-07, 1.0, 2.39005736137667e-08, 2.38845896627496e-08, 6.24150636309403E11, 3.72506121802856e-14, 2.77777777777778e-11, 2.37303604570562e-06, 9.47816987913438e-11 },
		{ 4.184, 4.184E07, 1.0, 0.999331231489443, 2.61144626231854E19, 1.55856561362315e-06, 0.00116222222222222, 99.2878281523233, 0.00396566627742982 },
		{ 4.1868, 4.1868E07, 1.00066921606119, 1.0, 2.61319388410021E19, 1.5596086307642e-06, 0.001163, 99.354273161603, 0.00396832016499598 },
		{ 1.60217733e-19, 1.60217733e-12, 3.82929572179732e-20, 3.82673480940097e-20, 1.0, 5.96820863638755e-26, 4.45049258333333e-23, 3.80202455570239e-18, 1.51857089102379e-22 },
		{ 2.68451964E06, 2.68451964E13, 641615.592734226, 641186.500429923, 1.67554464149109E25, 1.0, 745.6999, 6.37046187112468E07, 2544.43331917927 },
		{ 3600.0, 3.6E10, 860.420650095602, 859.845227858985, 2.24694229071385E22, 0.00134102203849028, 1.0, 85429.2976454024, 3.41214115648838 },
		{ 0.04214011, 421401.1, 0.0100717280114723, 0.0100649923569313, 2.63017764706482E17, 1.56974489484458e-08, 1.17055861111111e-05, 1.0, 3.99411121305409e-05 },
		{ 1055.056, 1.055056E10, 252.164435946463, 251.995796312219, 6.58513873742053E21, 0.000393014818844834, 0.293071111111111, 25036.8591823799, 1.0 },
		{ 1.0, 745.6999 },
		{ 0.00134102203849028, 1.0 },
		{ 1.0, 10000.0 },
		{ 0.0001, 1.0 },
		{ 1.0, 0.333333333333333, 0.166666666666666, 0.0208333333333333, 0.0104166666666666, 0.00520833333333333, 0.00130208333333333, 0.00492892166666667 },
		{ 3.0, 1.0, 0.5, 0.0625, 0.03125, 0.015625, 0.00390625, 0.014786765 },
		{ 6.0, 2.0, 1.0, 0.125, 0.0625, 0.03125, 0.0078125, 0.02957353 },
		{ 48.0, 16.0, 8.0, 1.0, 0.5, 0.25, 0.0625, 0.23658824 },
		{ 96.0, 32.0, 16.0, 2.0, 1.0, 0.5, 0.125, 0.4731765 },
		{ 192.0, 64.0, 32.0, 4.0, 2.0, 1.0, 0.25, 0.9463529 },
		{ 768.0, 256.0, 128.0, 16.0, 8.0, 4.0, 1.0, 3.785412 },
		{ 202.884133209664, 67.6280444032214, 33.8140222016107, 4.22675277520134, 2.11337629827348, 1.05668826079573, 0.264172037284185, 1.0 }
	};

	/**
	 * offsets added after scaling when converting from one of the first three units
	 */
	private static final double unitOffsets[][] = {
		{ 0.0, 32.0, 273.15 },
		{ -17.7777777777778, 0.0, 255.372222222222 },
		{ -273.15, -459.67, 0.0 },
	};

	/**
	 * Builds the 35 function definitions, ids 0 to 34, reusing the local fn for each one; every
	 * definition except id 34 gets setAllRefArgs, setAllAggregate and the same writeFlags value.
	 */
	AnalysisFunction()
	{
		AnalysisFunction fn;

		// Arguments are id, name, opcode, minimum and maximum argument count; the id must match a
		// case label in evaluate.
		fn = new AnalysisFunction((byte) 0, "", 1073742082, 1, 1);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 1, "", 1073742083, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 2, "", 1073742084, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 3, "Convert", 1073742086, 3, 3);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 4, "", 1073742087, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 5, "", 1073742088, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 6, "", 1073742089, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 7, "Delta", 1073742090, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 8, "Dollarde", 1073742130, 2, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 9, "Dollarfr", 1073742131, 2, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 10, "FactDouble", 1073742156, 1, 1);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 11, "FVSchedule", 1073742134, 2, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		// Ids 12, 17 and 19 accept up to 29 arguments because their branches enumerate every
		// argument rather than reading a fixed chain.
		fn = new AnalysisFunction((byte) 12, "", 1073742157, 1, 29);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 13, "GEStep", 1073742093, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 14, "", 1073742094, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 15, "", 1073742095, 1, 1);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 16, "", 1073742096, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 17, "", 1073742158, 1, 29);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 18, "MRound", 1073742159, 2, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 19, "Multinomial", 1073742160, 1, 29);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 20, "NetWorkDays", 1073742074, 2, 3);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 21, "", 1073742114, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 22, "", 1073742115, 1, 1);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 23, "", 1073742116, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 24, "Quotient", 1073742161, 2, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		// Declared with 0 to 2 arguments and marked to recalculate every time, but evaluate writes
		// error 7 for any argument count other than two.
		fn = new AnalysisFunction((byte) 25, "Randbetween", 1073742162, 0, 2);
		fn.m_bAlwaysCalc = true;
		fn.refsAlways = true;
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 26, "SeriesSum", 1073742163, 4, 4);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 27, "SqrtPI", 1073742164, 1, 1);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 28, "", 1073742077, 1, 2);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 29, "Workday", 1073742075, 2, 3);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 30, "Xirr", 1073742149, 2, 3);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 31, "", 1073742150, 3, 3);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 32, "IsEven", 1073742154, 1, 1);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		fn = new AnalysisFunction((byte) 33, "", 1073742155, 1, 1);
		fn.setAllRefArgs();
		fn.setAllAggregate();
		fn.writeFlags = 4128;

		// Only writeFlags is set here; evaluate answers this id with error 7 whatever the
		// arguments are.
		fn = new AnalysisFunction((byte) 34, "SQL.Request", 1073742165, 4, 5);
		fn.writeFlags = 4128;
	}

	public AnalysisFunction(byte functionId, String name,
			int opcode, int minArgs, int maxArgs)
	{
		// Every analysis function passes the same fixed values for the remaining SheetFunction
		// parameters; only name, opcode and argument limits vary.
		super(name, opcode, true, 255, minArgs, maxArgs, (short) -1);
		this.functionId = functionId;
	}

	/**
	 * Assumes the nArgs arguments are already on the evaluator stack with the first at
	 * fe.getCurVal(); each branch leaves its answer in that first value, either through setValue,
	 * setError or fe.propagateError.
	 */
	@Override
	public void evaluate(FormulaEvaluator fe, int nArgs)
	{
		int i0, i1;
		double d0, d1, d2;
		CalcValue val0, val1, val2;
		short usRes;
		short base;

		//Evaluate argument expressions
		dispatch:
		switch (functionId)
		{
		// Binary to decimal: parseBaseNumber already leaves the decimal in the first value, so
		// nothing else is needed; -512 to 511 is the ten-digit two's complement range of base 2.
		case 0:
			// parse base two number to real value ranging from -512 => 511
			parseBaseNumber(fe, 2, -512, 511);
			break;
		// Binary to hexadecimal (id 1) or octal (id 2): parse as base 2, then format in the target
		// base.
		case 1:
		case 2:
			val0 = fe.getCurVal();
			val1 = val0.getNext();

			// The optional second argument is a place count and is only checked when it was
			// supplied.
			if (nArgs < 2 || val1.checkNumber(fe))
			{
				//check/parse binary
				if (parseBaseNumber(fe, 2, -512, 511))
				{
					// -1 marks a missing place count, which makes formatBaseNumber drop leading
					// zeros; a supplied count is truncated, so 3.9 becomes 3.
					i1 = nArgs == 2 ? (int) val0.getNext().m_nNumber : -1;

					// A supplied place count must lie in 1 to 10, the widest result
					// formatBaseNumber writes.
					if (nArgs != 2 || (i1 > 0 && i1 <= 10))
					{
						// format base number to arg 0
						formatBaseNumber(val0, functionId == 1 ? 16 : 8, i1);
					}
					else
					{
						val0.setError((short) 6);
					}
				}
				else
				{
					fe.propagateError(nArgs);
				}
			}
			else
			{
				fe.propagateError(nArgs);
			}
			break;
		// Convert: value, from-unit text, to-unit text; both units are looked up in unitNames,
		// optionally after stripping a one-character scale prefix.
		case 3:
			val0 = fe.getCurVal();
			val1 = val0.getNext();
			val2 = val1.getNext();

			// get arguments
			if (val0.checkNumber(fe) && val1.checkText(fe) && val2.checkText(fe))
			{
				// These refer to the argument texts themselves, so stripping a prefix below works
				// on the argument buffers.
				CharBuffer sFromUnit = val1.m_text;
				CharBuffer sToUnit = val2.m_text;

				// check valid units
				if (sFromUnit.getLength() != 0 && sToUnit.getLength() != 0)
				{
					// log and dlog stay 1 unless a prefix is recognised; the value is multiplied
					// by log and divided by dlog.
					double log = 1, dlog = 1;

					// fetch units of measure index
					short fromIndex = findUnitIndex(sFromUnit);
					short toIndex = findUnitIndex(sToUnit);

					// A prefix is only tried when the whole string matched no unit and is at least
					// two characters long, so a single character is never split.
					if (fromIndex == -1 && sFromUnit.getLength() > 1)
					{
						int nLogIndex = prefixChars.findChar(0, sFromUnit.charAt(0));

						if (nLogIndex >= 0)
						{
							// multiple by logarithm prefix component
							log = prefixFactors[nLogIndex];

							// fetch remainder of unit string minus the prefix
							sFromUnit.right(sFromUnit.getLength() - 1);
							// The prefix position found in prefixChars indexes prefixFactors, e.g.
							// position 4 gives 1E06; the remainder must then be a unit whose
							// prefixableUnits flag is not '0'.
							fromIndex = findUnitIndex(sFromUnit);

							// units that take no prefix are invalid here
							if (fromIndex >= 0 && prefixableUnits.charAt(fromIndex) == '0')
							{
								fromIndex = -1;
							}
						}
					}

					// Same prefix handling for the target unit, feeding dlog.
					if (toIndex == -1 && sToUnit.getLength() > 1)
					{
						int n1LogIndex = prefixChars.findChar(0, sToUnit.charAt(0));
						if (n1LogIndex >= 0)
						{
							// multiple by logarithm prefix component
							dlog = prefixFactors[n1LogIndex];

							// fetch remainder of unit string minus the prefix
							sToUnit.right(sToUnit.getLength() - 1);
							toIndex = findUnitIndex(sToUnit);

							// units that take no prefix are invalid here
							if (toIndex >= 0 && prefixableUnits.charAt(toIndex) == '0')
							{
								toIndex = -1;
							}
						}
					}

					if (fromIndex != -1 && toIndex != -1 && toIndex >= "".charAt(fromIndex) && toIndex <= "".charAt(fromIndex))
					{
						int toUnitValue = toIndex - "".charAt(toIndex);
						// Result is value times the factor for the source row and target position,
						// scaled by the prefixes; only rows 0 to 2 add an offset, e.g. value 100
						// from row 0 to position 1 gives 100 * 1.8 + 32 = 212.
						val0.setValue(val0.m_nNumber * conversionFactors[fromIndex][toUnitValue] * log / dlog +
								(fromIndex > 2 ? 0 : unitOffsets[fromIndex][toUnitValue]));
					}
					else
					{
						// invalid units/incompatible units or lengths
						val0.setError((short) 7);
					}
				}
				else
				{
					// invalid units/incompatible units or lengths
					val0.setError((short) 7);
				}
			}
			else
			{
				fe.propagateError(nArgs);
			}
			break;
		// Delta (id 7) gives 1 when both values are equal, GEStep (id 13) gives 1 when the first
		// is at least the second; a missing second value counts as 0, so GEStep(5) is 1.
		case 7:
		case 13:
			{
				boolean bGreater = functionId == 13;
				double dValue2 = 0;

				val0 = fe.getCurVal();
				val1 = val0.getNext();

				// value reference must be evaluated as a number
				val0.checkValue(fe);
				// An empty first value is treated as 0; any other non-number falls to the error
				// path below.
				double dValue0 = val0.isNumber() ? val0.m_nNumber : 0;
				if (val0.isNumber() || val0.isEmpty())
				{
					if (nArgs == 2)
					{
						val1.checkValue(fe);
						if (val1.isNumber())
						{
							dValue2 = val1.m_nNumber;
						}
						else
						{
							if (val1.isError())
							{
								fe.propagateError(2);
							}
							else
							{
								// A non-error, non-number second value becomes error 7 when empty
								// and 3 otherwise; break keeps the result line from overwriting
								// it.
								val0.setError(val1.isEmpty() ? 7 : 3);
							}
							break;
						}
					}

					// Example: GEStep(5, 3) checks 5 < 3, false, so 1.0; Delta(2, 3) checks 2 !=
					// 3, true, so 0.0.
					double nRes = (bGreater ? dValue0 < dValue2 : dValue0 != dValue2) ? 0.0 : 1.0;

					// Set evaluation result
					val0.setValue(nRes);
				}
				else
				{
					if (!val0.isError())
					{
						// value can't be an error
						val0.setError(val0.isEmpty() ? 7 : 3);
					}
				}
			}
			break;
		// Decimal to binary (4), hexadecimal (5) or octal (6), limited to values that fit in ten
		// two's complement digits of the target base.
		case 4:
		case 5:
		case 6:
			val0 = fe.getCurVal();
			val1 = val0.getNext();
			// value reference must be evaluated as a number

			if (fe.checkNumbers(nArgs))
			{
				// The base is chosen from the id here, so the three ids share one range check and
				// one formatting call.
				base = (short) (functionId == 4 ? 2 : functionId == 5 ? 16 : 8);

				// range representable with ten digits of the target base
				double dMin = functionId == 4 ? -512.0 : functionId == 5 ? -5.49755813888E11 : -5.36870912E08;
				double dMax = functionId == 4 ? 511.0 : functionId == 5 ? 5.49755813887E11 : 5.36870911E08;

				i1 = nArgs == 2 ? (int) val1.m_nNumber : -1;

				// Out-of-range values and place counts outside 1 to 10 both give error 6; the &&
				// binds tighter than ||, so the place check only applies with two arguments.
				if (val0.m_nNumber < dMin || val0.m_nNumber > dMax || nArgs == 2 && !(i1 > 0 && i1 <= 10))
				{
					val0.setError((short) 6);
				}
				else
				{
					formatBaseNumber(val0, base, i1);
				}
			}
			break;
		// Dollarde (8) and Dollarfr (9): split the price into integer part and fraction, then
		// rescale the fraction between the given denominator and a power of ten with the same
		// number of digits.
		case 8:
		case 9:
			if (fe.checkNumbers(2))
			{
				val0 = fe.getCurVal();
				d0 = val0.m_nNumber;
				// Truncates toward zero, so for -1.25 the integer part is -1 and the fraction
				// -0.25.
				d1 = d0 >= 0 ? Math.floor(d0) : Math.ceil(d0);

				double dReal1 = d0 - d1;
				double dReal2;

				// get fraction
				i0 = (int) val0.getNext().m_nNumber;
				// The denominator is truncated to an int; nDigits is its decimal digit count
				// (0.434294... is 1/ln 10), e.g. 16 gives floor(1.204) + 1 = 2, while 1 gives 0.
				if (i0 > 0)
				{
					// number of decimal digits of the fraction
					int nDigits = i0 == 1 ? 0 : (int) Math.floor(Math.log(i0) * 0.434294481903251) + 1;

					// convert result to a whole number plus over denominator
					dReal2 = functionId == 8 ? dReal1 * Math.pow(10, nDigits) / i0 : dReal1 * i0 / Math.pow(10, nDigits);

					// Example with denominator 16: Dollarde(1.02) = 1 + 0.02 * 100 / 16 = 1.125,
					// and Dollarfr(1.125) = 1 + 0.125 * 16 / 100 = 1.02.
					val0.setValue(d1 + dReal2);
				}
				else
				{
					// A denominator of 0 gives error 2, a negative one error 6.
					val0.setError(i0 >= 0 ? 2 : 6);
				}
			}
			break;
		// FactDouble: the argument is floored and must lie in 0 to 300.
		case 10:
			{
				if (fe.checkNumbers(1))
				{
					val0 = fe.getCurVal();
					// get fraction of value and truncate
					d0 = Math.floor(val0.m_nNumber);
					if (d0 > 300 || d0 < 0)
					{
						val0.setError((short) 6);
					}
					else
					{
						// calculate double factorial (integers only)
						for (d1 = 1; d0 > 1; d0 -= 2)
						{
							d1 *= d0;
						}
						// The loop multiplies d0, d0-2, ... while above 1, e.g. 7 gives 7 * 5 * 3
						// = 105, and 0 or 1 leave the starting product 1.
						val0.setValue(d1);
					}
				}
			}
			break;
		// FVSchedule: the aggregate is created once and kept on the evaluator, so later calls
		// reuse it with a fresh principal.
		case 11:
			if (fe.fvScheduleEnumerator == null)
			{
				fe.fvScheduleEnumerator = new FvScheduleAggregate();
			}
			val0 = fe.getCurVal();
			if (val0.checkNumber(fe))
			{
				// initialise storage buffer
				((FvScheduleAggregate) fe.fvScheduleEnumerator).principal = val0.m_nNumber;

				// evaluate list of rates on function stack
				i0 = val0.m_nVal;
				// Rates are the remaining nArgs - 1 arguments, starting at the stack index after
				// the principal (m_nVal + 1).
				fe.enumerateNumberArgs(fe.fvScheduleEnumerator, nArgs - 1, i0 + 1, false);

				// The enumeration leaves its result in the value after the principal, so it is
				// copied into the first value where every branch places its answer.
				val0.copy(val0.getNext());
			}
			break;
		// GCD: a GcdLcmAggregate built with true is cached on the evaluator and fed every
		// argument, starting at the first value's stack index.
		case 12:
			if (fe.gcdEnumerator == null)
			{
				fe.gcdEnumerator = new GcdLcmAggregate(true);
			}
			// value reference must be evaluated as a number
			i0 = fe.getCurVal().m_nVal;
			fe.enumerateNumberArgs(fe.gcdEnumerator, nArgs, i0, false);
			break;
		// Hexadecimal to decimal; ±549755813888 is 2^39, the ten-digit two's complement range of
		// base 16.
		case 15:
			parseBaseNumber(fe, 16, -549755813888L, 549755813887L);
			break;
		// Hexadecimal to binary (14) or octal (16); the accepted input range is narrowed to what
		// the target base can show in ten digits, -512 to 511 or ±2^29.
		case 14:
		case 16:
			val0 = fe.getCurVal();
			val1 = val0.getNext();

			if (nArgs < 2 || val1.checkNumber(fe))
			{
				//check/parse hexadecimal
				if (parseBaseNumber(fe, 16, functionId == 14 ? -512 : -536870912, functionId == 14 ? 511 : 536870911))
				{
					i1 = nArgs == 2 ? (int) val0.getNext().m_nNumber : -1;

					if (nArgs != 2 || (i1 > 0 && i1 <= 10))
					{
						// format base number to arg 0
						formatBaseNumber(val0, functionId == 14 ? 2 : 8, i1);
					}
					else
					{
						val0.setError((short) 6);
					}
				}
				else
				{
					fe.propagateError(nArgs);
				}
			}
			else
			{
				fe.propagateError(nArgs);
			}
			break;
		// LCM: same path as the GCD branch, but with a GcdLcmAggregate built with false and cached
		// in its own field.
		case 17:
			// initialise storage buffer
			if (fe.lcmEnumerator == null)
			{
				fe.lcmEnumerator = new GcdLcmAggregate(false);
			}

			// evaluate the input arguments
			fe.enumerateNumberArgs(fe.lcmEnumerator, nArgs, fe.getCurVal().m_nVal, false);
			break;
		// MRound: here val1 is the number and val0 the multiple.
		case 18:
			if (fe.checkNumbers(nArgs))
			{
				val1 = fe.getCurVal();
				val0 = val1.getNext();

				d0 = val1.m_nNumber;
				d1 = val0.m_nNumber;
				// different signs are an error
				if (d0 * d1 < 0)
				{
					val1.setError((short) 6);
				}
				else
				{
					// A multiple of 0 gives 0; otherwise the number of whole multiples is rounded
					// up once the remainder reaches about half a multiple.
					d0 = 0;

					if (d1 != 0)
					{
						// whole number of multiples
						d0 = Math.floor(val1.m_nNumber / d1);

						// check decimals to see whether you need an addition integer
						if ((val1.m_nNumber - d0 * d1) / d1 >= 0.499999999999999)
							++d0;

						// Example: 10 and 3 give floor(3.33) = 3 with remainder ratio 0.33, so 9;
						// 11 and 3 give ratio 0.67, so 4 * 3 = 12; -10 and -3 give -9.
						d0 *= d1;
					}

					val1.setValue(d0);
				}
			}
			break;
		// Multinomial: ArrayEvaluator gathers all arguments into val0.m_rwArray, and only row 0 of
		// that array is read.
		case 19:
			if (fe.refEnumerator1 == null)
			{
				fe.refEnumerator1 = new ArrayEvaluator();
			}
			// obtain reference to input value object
			val0 = fe.getCurVal();
			//obtain referenced range
			((ArrayEvaluator) fe.refEnumerator1).evaluate(fe, val0, val0.m_nVal, nArgs);
			// abort if error occurred
			if (val0.isError())
			{
				break;
			}
			else
			{
				// Cells are read from the last column back; a non-number stops with the cell's own
				// error code or 3, a negative value with 6.
				int rwidth = val0.m_rwArray.getColCount();

				d0 = 0;
				d1 = 0;
				// access static array and compute numerator
				CellValue[] s0 = val0.m_rwArray.getRow(0);
				while (rwidth-- > 0)
				{
					CellValue pCell = s0[rwidth];
					if (!pCell.checkNumber(fe.m_calcEngine.m_group))
					{
						val0.setError(pCell.isError() ? (short) pCell.m_nNumber : (short) 3);
						break dispatch;
					}

					// Values are truncated to whole numbers before use.
					long ui = (long) pCell.m_nNumber;
					if (ui < 0)
					{
						val0.setError((short) 6);
						break dispatch;
					}

					d0 += ui;
					if (ui > 0)
					{
						// Zero terms are skipped because ln Gamma(1) is 0, so 0! adds nothing to
						// the denominator.
						d1 += FactTable.gammaln(ui + 1);
					}
				}

				//process terms in series
				d0 = Math.exp(FactTable.gammaln(d0 + 1) - d1);
				// exp(ln Gamma(sum + 1) - sum of ln Gamma(n + 1)) is sum! divided by the product
				// of the n!, e.g. 2 and 3 give 5! / (2! * 3!) = 10.
				val0.setValue(d0);
				break;
			}
		// NetWorkDays (20) counts working days between two dates; Workday (29) steps a number of
		// working days from a start date; both take an optional holiday array as third argument.
		case 20:
		case 29:
			if (fe.checkNumbers(2))
			{
				val1 = fe.getCurVal();
				val0 = val1.getNext();
				val2 = nArgs != 3 ? null : val0.getNext();

				// val1 is the first argument, the start date, with any time fraction removed.
				d0 = Math.floor(val1.m_nNumber);

				if (functionId == 20)
				{
					d1 = Math.floor(val0.m_nNumber);
					double sign = 1.0;

					// get date values
					if (d0 > d1)
					{
						// Reversed dates are swapped so d0 <= d1, and the count comes back
						// negative.
						sign = -1.0;
						d0 = d1;
						d1 = Math.floor(val1.m_nNumber);
					}

					// Error 6 is the default so that a failed date conversion reports 6 when no
					// holiday check ran.
					usRes = 6;
					if (nArgs != 3 || val2.checkROArray())
					{
						// numBuffer and dateBuffer keep the start and end weekdays, so holidays
						// are checked in areaBuffer to leave those weekdays intact.
						if (fe.numBuffer.numberToDate(d0, 0) && fe.dateBuffer.numberToDate(d1, 0) &&
								(val2 == null || (usRes = excludeHolidays(fe, val2, fe.areaBuffer)) == 0))
						{
							// whole weeks plus the weekdays given by the start and end weekday combination
							i0 = (int) (d1 - d0) / 7 * 5 + ("".charAt(7 * (fe.numBuffer.m_nWeekday - 1) +
									(fe.dateBuffer.m_nWeekday - 1)) - 48);

							// remove holidays from count
							if (val2 != null)
							{
								// excludeHolidays has set weekend and duplicate holidays to -1, so
								// only distinct weekday holidays inside [d0, d1] lower the count,
								// and each only once.
								CellValueArray pArray = val2.getROArray();

								int w = pArray.getRowCount();

								int sw = pArray.getColCount();

								for (int m = 0; m < w; ++m)
								{
									CellValue[] stackPtr = pArray.getRow(m);
									for (int sn = 0; sn < sw; ++sn)
									{
										// fetch enumerated value
										double ed = stackPtr[sn].m_nNumber;
										if (ed <= d1 && ed >= d0)
										{
											--i0;
										}
									}
								}
							}

							// Whole weeks contribute five days each, e.g. 14 days apart gives 10,
							// plus the correction read for the start and end weekday pair.
							val1.setValue(sign * i0);
						}
						else
						{
							// setup result
							val1.setError(usRes);
						}
					}
					else
					{
						fe.propagateError(nArgs);
					}
				}
				else
				{
					// The day count is truncated to an int; its sign picks stepping forward or
					// backward.
					i1 = (int) val0.m_nNumber;

					usRes = 6;
					if (nArgs != 3 || val2.checkROArray())
					{
						// Here excludeHolidays uses dateBuffer, because numBuffer must keep the
						// start date's weekday for the offset tables below.
						if (fe.numBuffer.numberToDate(d0, 0) &&
								(val2 == null || (usRes = excludeHolidays(fe, val2, fe.dateBuffer)) == 0))
						{
							// Zero days returns the start date unchanged, even if it falls on a
							// weekend.
							if (i1 == 0)
							{
								val1.setValue(d0);
								break;
							}

							CellValueArray pArray = null;
							int rw = 0;
							int sw = 0;
							double holidays = 0;
							if (val2 != null)
							{
								pArray = val2.getROArray();
								rw = pArray.getRowCount();
								sw = pArray.getColCount();
								holidays = rw * sw;
							}

							// repeat until the number of holidays inside the span stops changing
							double lastHolidays = holidays + 1;
							double endDate = d0;
							// holidays starts at the holiday cell count as an upper guess and
							// lastHolidays one above it to force a first pass; each pass extends
							// the span by the current holiday count and recounts holidays inside
							// it until the count repeats.
							while (holidays != lastHolidays)
							{
								// Example: stepping 5 days with 1 holiday gives nDays 6, nWeekSpan
								// 7, nRest 1, and the weekday table then adds the offset for one
								// extra day from the start weekday.
								int nDays = (int) (i1 + (i1 >= 0 ? holidays : -holidays));
								int nWeekSpan = nDays / 5 * 7;
								int nRest = nDays % 5;
								int nOffset;
								if (i1 < 0)
								{
									nOffset = nWeekSpan - ("".charAt((fe.numBuffer.m_nWeekday - 1) * 5 - nRest) - 48 - 2);
								}
								else
								{
									nOffset = nWeekSpan + ("".charAt((fe.numBuffer.m_nWeekday - 1) * 5 + nRest) - 48 - 2);
								}
								endDate = d0 + nOffset;
								lastHolidays = holidays;

								if (pArray != null)
								{
									double low = d0;
									double high = endDate;
									if (high < low)
									{
										double swap = low;
										low = high;
										high = swap;
									}
									// The window (low, high] excludes the start date itself and
									// holds whichever end is later, so backward steps count the
									// same way.
									holidays = 0;
									for (int m = 0; m < rw; ++m)
									{
										// enumerate elements in matrix column
										CellValue[] stackPtr = pArray.getRow(m);
										for (int sn = 0; sn < sw; ++sn)
										{
											double ed = stackPtr[sn].m_nNumber;
											if (ed > low && ed <= high)
											{
												holidays += 1;
											}
											else if (ed != -1)
											{
												// Cells outside the current window are overwritten
												// with -1 in the shared array, so later passes
												// ignore them.
												stackPtr[sn].m_nNumber = -1;
											}
										}
									}
								}
							}

							// convert computed date value to date serial number format
							if (!fe.numBuffer.numberToDate(endDate, 0))
							{
								// The end date must still convert to a valid date, otherwise error
								// 6.
								val1.setError((short) 6);
							}
							else
							{
								val1.setValue(endDate);
							}
						}
						else
						{
							// setup result
							val1.setError(usRes);
						}
					}
					else
					{
						fe.propagateError(nArgs);
					}
				}
			}
			break;
		// Octal to binary (21) or hexadecimal (23); the input range is narrowed to what the target
		// base shows in ten digits.
		case 21:
		case 23:
			val0 = fe.getCurVal();
			val1 = val0.getNext();

			if (nArgs < 2 || val1.checkNumber(fe))
			{
				//check/parse octal
				if (parseBaseNumber(fe, 8, functionId == 21 ? -512 : -536870912, functionId == 21 ? 511 : 536870911))
				{
					i1 = nArgs == 2 ? (int) val0.getNext().m_nNumber : -1;

					if (nArgs != 2 || (i1 > 0 && i1 <= 10))
					{
						// format base number to arg 0
						formatBaseNumber(val0, functionId == 21 ? 2 : 16, i1);
					}
					else
					{
						val0.setError((short) 6);
					}
				}
				else
				{
					fe.propagateError(nArgs);
				}
			}
			else
			{
				fe.propagateError(nArgs);
			}
			break;
		// Octal to decimal; ±536870912 is 2^29, the ten-digit two's complement range of base 8.
		case 22:
			parseBaseNumber(fe, 8, -536870912, 536870911);
			break;
		// Quotient: a zero divisor gives error 2.
		case 24:
			if (fe.checkNumbers(nArgs))
			{
				val0 = fe.getCurVal();
				val1 = val0.getNext();

				d0 = val0.m_nNumber;
				d1 = val1.m_nNumber;

				if (d1 == 0)
				{
					val0.setError((short) 2);
				}
				else
				{
					// Truncates toward zero, e.g. -7 / 2 = -3.5 gives -3, and 7 / 2 gives 3.
					d0 = d0 / d1 >= 0 ? Math.floor(d0 / d1) : Math.ceil(d0 / d1);

					val0.setValue(d0);

				}
			}
			break;
		// Randbetween: with two arguments the bounds are rounded inward, and the upper one is
		// raised to the lower one if rounding crosses them.
		case 25:
			if (fe.checkNumbers(nArgs))
			{
				val0 = fe.getCurVal();
				if (nArgs == 2)
				{
					d0 = val0.m_nNumber;
					d1 = val0.getNext().m_nNumber;

					if (d1 < d0)
					{
						val0.setError((short) 6);
					}
					else
					{
						// Example: bounds 1.2 and 1.8 become 2 and 1, so the upper is raised to 2
						// and the only possible result is 2.
						d0 = Math.ceil(d0);
						d1 = Math.floor(d1);
						if (d1 < d0)
						{
							d1 = d0;
						}

						// The names are swapped relative to use: the value starts at the upper
						// bound d1 and moves down toward d0 - 1.
						double upperLimit = d0 - 1.0;
						double lowerLimit = d1;

						fe.rand();
						// With bounds 1 and 6 this is ceil(6 - r * 0.999... * 6), so r = 0 gives 6
						// and r = 0.9 gives ceil(0.6) = 1; the 0.999... factor keeps r near 1 from
						// reaching d0 - 1.
						val0.setValue(Math.ceil(lowerLimit + fe.m_val.m_nNumber * 0.999999999999999 * (upperLimit - lowerLimit)));
					}
				}
				else
				{
					val0.setError((short) 7);
				}
			}
			break;
		// SeriesSum: x, n, m and a coefficient array; val2 here is the first argument and receives
		// the result.
		case 26:

			// value reference must be evaluated as a number
			if (fe.checkNumbers(3))
			{
				val2 = fe.getCurVal();
				d0 = val2.m_nNumber;
				d1 = val2.getNext().m_nNumber;
				d2 = val2.getNext().getNext().m_nNumber;

				// The fourth argument must be an array; otherwise the error is propagated.
				val0 = val2.getNext().getNext().getNext();

				// get double array of coefficients
				if (!val0.checkROArray())
				{
					fe.propagateError(nArgs);
					break;
				}
				CellValueArray pArray = val0.getROArray();

				// enumerate elements in array
				double dRes = 0;
				int i3 = 0;

				int rw = pArray.getRowCount();
				CellValue[] s0;

				for (int rwidth = 0; rwidth < rw; rwidth++)
				{
					s0 = pArray.getRow(rwidth);

					for (int sw = 0; sw < pArray.getColCount(); sw++)
					{
						CellValue pCell = s0[sw];

						if (!pCell.isNumber())
						{
							val2.setError((short) 3);
							break dispatch;
						}

						// Coefficients are read row by row, with i3 counting them, so the terms
						// are a * x^(n + i*m); e.g. x 2, n 1, m 1 and coefficients 1, 1 give 2 + 4
						// = 6.
						dRes += pCell.m_nNumber * Math.pow(d0, d1 + i3++ * d2);
					}
				}

				val2.setValue(dRes);
			}
			break;
		// SqrtPI: sqrt(x * pi), with negative x giving error 6.
		case 27:
			if (fe.checkNumbers(1))
			{
				val0 = fe.getCurVal();
				d0 = val0.m_nNumber;
				if (d0 < 0)
				{
					val0.setError((short) 6);
				}
				else
				{
					val0.setValue(Math.sqrt(d0 * Math.PI));
				}
			}
			break;
		// Week number within the year of a date; the return type must be 1 or 2 and the date must
		// convert, otherwise error 6.
		case 28:
			if (fe.checkNumbers(nArgs))
			{
				val1 = fe.getCurVal();
				d0 = Math.floor(val1.m_nNumber);
				// The return type defaults to 1 when only the date is given.
				i0 = nArgs != 1 ? (int) val1.getNext().m_nNumber : 1;
				if ((i0 == 1 || i0 == 2) && fe.numBuffer.numberToDate(d0, 0))
				{
					// fetch weekday of supplied date and get day number within the year
					base = (short) fe.numBuffer.m_nWeekday;
					// Resetting day and month in numBuffer and converting back gives the serial
					// number of the first day of that year in m_nNumber.
					fe.numBuffer.m_nDay = 1;
					fe.numBuffer.m_nMonth = 1;
					fe.numBuffer.dateToNumber();
					// Days since the first day of the year give the count of whole weeks; the
					// date's weekday then decides whether a further week boundary falls inside the
					// remainder.
					int nDays = (int) (d0 - fe.numBuffer.m_nNumber);
					i1 = nDays / 7 + 1;
					int nRest = nDays % 7;
					// weeks starting on the second day treat the first weekday as the last
					if (i0 == 2 && base == 1)
					{
						// For return type 2 weekday 1 is treated as 8, the end of the week instead
						// of its start.
						base = 8;
					}
					// Example: 10 days into the year on weekday 2 with type 1 gives i1 = 2 and
					// nRest = 3; 2 - 3 < 1, so the week number is 3.
					if (base - nRest < (i0 != 1 ? 2 : 1))
					{
						++i1;
					}
					val1.setValue(i1);
				}
				else
				{
					val1.setError((short) 6);
				}
			}
			break;
		// Xirr: payments array, dates array and an optional guess, 0.1 when absent.
		case 30:
			// enumerate array coefficients
			val0 = fe.getCurVal();
			val1 = val0.getNext();
			val2 = val1.getNext();

			// get input references as static arrays
			if (val0.checkROArray() && val1.checkROArray() && (nArgs < 3 || val2.checkNumber(fe)))
			{
				// get guess value from function stack
				d0 = nArgs >= 3 ? val2.m_nNumber : 0.1;

				CellValueArray rPA = val0.getROArray();
				CellValueArray dPA = val1.getROArray();

				i0 = rPA.getRowCount();
				int sw = rPA.getColCount();
				int rh = dPA.getRowCount();
				int sh = dPA.getColCount();

				// The arrays may differ in shape but must hold the same number of cells, e.g. 1x4
				// against 4x1.
				if (i0 * sw != rh * sh)
				{
					// setup result
					val0.setError((short) 6);
				}
				else
				{
					// get first date
					double firstDate = 0;
					double payment = 0;
					boolean neg = false;
					boolean pos = false;
					// enumerate elements in arrays
					int rw = 0;
					int dw = 0;
					int sn = 0;
					int sm = 0;

					// Two separate row and column cursors walk the arrays in row-major order, so
					// pairs are matched by position in that order, not by shape.
					CellValue[] stackPtr = rPA.getRow(rw);

					CellValue[] dstackPtr = dPA.getRow(dw);

					com.mirafen.util.ThreadLocale l = fe.m_calcEngine.m_group;
					while (true)
					{
						// A pair is used only when both cells are filled; a filled payment that is
						// not numeric, or a filled date that is not a valid date, is error 3 even
						// when its partner is empty.
						if (!stackPtr[sn].isEmpty() && !dstackPtr[sm].isEmpty())
						{
							if (!(stackPtr[sn].checkNumber(l) && dstackPtr[sm].checkNumber(l)))
							{
								val0.setError((short) 3);
								break dispatch;
							}

							// fetch rate and date components
							payment = stackPtr[sn].m_nNumber;
							i1 = (int) dstackPtr[sm].m_nNumber;

							// Dates must be valid and none may precede the first pair's date;
							// firstDate is only set when the very first payment cell is used.
							if (!com.mirafen.util.DateTimeValue.isValidDate(i1) || (rw != 0 || sn != 0) && i1 < firstDate)
							{
								// invalid date
								val0.setError((short) 6);
								break dispatch;
							}

							if (rw == 0 && sn == 0)
							{
								firstDate = i1;
							}

							// note the signs of the payments
							if (payment > 0)
							{
								pos = true;
							}
							else if (payment < 0)
							{
								neg = true;
							}
						}
						else if ((!(stackPtr[sn].isEmpty()) && !stackPtr[sn].checkNumber(l)) ||
								(!(dstackPtr[sm].isEmpty()) &&
										(!dstackPtr[sm].checkNumber(l) || !com.mirafen.util.DateTimeValue.isValidDate(dstackPtr[sm].m_nNumber))))
						{
							// invalid value
							val0.setError((short) 3);
							break dispatch;
						}

						// increment enumeration counters
						if (++sn >= sw)
						{
							// Equal cell counts make both cursors run out on the same step, so
							// either exit ends the walk.
							sn = 0;
							if (++rw >= i0)
							{
								break;
							}
							stackPtr = rPA.getRow(rw);
						}
						if (++sm >= sh)
						{
							sm = 0;
							if (++dw >= rh)
							{
								break;
							}
							dstackPtr = dPA.getRow(dw);
						}
					}

					// payments of both signs are required
					if (!(pos && neg))
					{
						// At least one positive and one negative payment are needed, otherwise
						// error 6.
						val0.setError((short) 6);
					}
					else
					{
						// solve for the internal rate of return
						if (!fe.m_calcEngine.financial.xirr(rPA, dPA, d0))
						{
							// setup result object
							val0.setError((short) 6);
						}
						else
						{
							// financial.xirr reads the arrays again with the guess and leaves its
							// rate in m_xirr; a false return gives error 6.
							val0.setValue(fe.m_calcEngine.financial.m_xirr);
						}
					}
				}
			}
			else
			{
				fe.propagateError(nArgs);
			}
			break;
		// Sum of payments discounted at a fixed rate by their date distance from the first date in
		// years of 365 days: rate, payments array, dates array.
		case 31:
			// enumerate array coefficients
			val0 = fe.getCurVal();
			val1 = val0.getNext();
			val2 = val1.getNext();

			// get input references as static arrays
			if (fe.checkNumbers(1) && val1.checkROArray() && val2.checkROArray())
			{
				d0 = val0.m_nNumber;

				CellValueArray rPA = val1.getROArray();

				CellValueArray dPA = val2.getROArray();

				i0 = rPA.getRowCount();

				int sw = rPA.getColCount();

				int rh = dPA.getRowCount();

				int sh = dPA.getColCount();

				// As in Xirr, only the cell counts must match, not the shapes.
				if (i0 * sw != rh * sh)
				{
					// setup result
					val0.setError((short) 6);
				}
				else
				{
					// get first date
					double dFirst = 0;

					double payment = 0;

					// accumulated present value
					double dRes = 0;

					boolean finished = false;

					// enumerate elements in arrays
					int rw = 0;

					int dw = 0;

					int sn = 0;

					int sm = 0;

					CellValue[] stackPtr = rPA.getRow(rw);

					CellValue[] dstackPtr = dPA.getRow(dw);

					com.mirafen.util.ThreadLocale l = fe.m_calcEngine.m_group;
					// The walk continues only while both current cells are numbers, so any
					// non-numeric cell leaves finished false and gives error 3; empty cells are
					// not skipped here.
					while (stackPtr[sn].checkNumber(l) && dstackPtr[sm].checkNumber(l))
					{
						// fetch rate and date components
						payment = stackPtr[sn].m_nNumber;

						i1 = (int) dstackPtr[sm].m_nNumber;

						// Each date must be valid and not earlier than the first date, which
						// serves as the discount origin.
						if (!com.mirafen.util.DateTimeValue.isValidDate(i1) || (rw != 0 || sn != 0) && i1 < dFirst)
						{
							// invalid date
							val0.setError((short) 6);
							break dispatch;
						}

						if (rw == 0 && sn == 0)
						{
							dFirst = i1;
						}

						// add discounted payment
						dRes += payment / Math.pow(1 + d0, (i1 - dFirst) / 365.0);

						// increment enumeration counters
						if (++sn >= sw)
						{
							sn = 0;
							// finished is set only when a cursor passes the end, marking that
							// every pair was summed.
							if (++rw >= i0)
							{
								finished = true;
								break;
							}
							stackPtr = rPA.getRow(rw);
						}
						if (++sm >= sh)
						{
							sm = 0;
							if (++dw < rh)
							{
								dstackPtr = dPA.getRow(dw);
							}
							else
							{
								finished = true;
								break;
							}
						}
					}

					// Example: rate 0.1, payments -100 on day 0 and 110 on day 365 give -100 + 110
					// / 1.1 = 0.
					if (finished)
					{
						val0.setValue(dRes);
					}
					else
					{
						// non-numeric payment or date
						val0.setError((short) 3);
					}
				}
			}
			else
			{
				fe.propagateError(nArgs);
			}
			break;
		// IsEven (32) and its counterpart (33) test the lowest bit of the value truncated toward
		// zero, e.g. 3.7 becomes 3, which is odd.
		case 32:
		case 33:
			if (fe.checkNumbers(1))
			{
				val0 = fe.getCurVal();

				d0 = val0.m_nNumber;

				long iSigned = 0;

				// Magnitudes above 2^53 - 1 are treated as 0 and so count as even.
				if (Math.abs(d0) <= 9007199254740991.0)
				{
					iSigned = (long) d0;
				}
				// Negative values work as well because long uses two's complement: -3 & 1 is 1, so
				// -3 is odd.
				val0.setValue((iSigned & 1L) == (functionId == 32 ? 0L : 1L));
			}
			break;
		// Always error 7 regardless of arguments.
		case 34:
			fe.getCurVal().setError((short) 7);
			break;
		default:
			break;
		}
	}

	/**
	 * Exclude weekend and duplicate dates from the holiday array
	 * @param fe
	 * @param val1
	 * @param dateTime
	 * @return 0 on success, otherwise the error code
	 */
	private static short excludeHolidays(FormulaEvaluator fe, CalcValue val1, com.mirafen.util.DateTimeValue dateTime)
	{
		// Validates the holiday array in place: filled cells must be numeric dates, or 3 or 6 is
		// returned; weekend dates (weekday 1 or 7) and repeats of an earlier cell become -1, and
		// empty cells become -1, so callers count each weekday holiday once.
		CellValueArray pArray = val1.getROArray();

		int rh = pArray.getRowCount();
		int sh = pArray.getColCount();

		for (int rowIndex = 0; rowIndex < rh; rowIndex++)
		{
			CellValue[] sta = pArray.getRow(rowIndex);
			nextDate:
			for (int colIndex = 0; colIndex < sh; colIndex++)
			{
				CellValue cell = sta[colIndex];
				// Cells of type 0 are turned into the number -1 so later loops can read m_nNumber
				// from every cell.
				if (cell.getType() == 0)
				{
					cell.setValue(-1.0);
				}
				else
				{
					if (!cell.checkNumber(fe.m_calcEngine.m_group))
					{
						return 3;
					}

					// remove fraction from dates and convert to date structure
					cell.m_nNumber = Math.floor(cell.m_nNumber);
					// The floored value is written back before comparing, so duplicates match on
					// whole days and later cells compare against cleaned values.
					double rVal = cell.m_nNumber;

					//check for invalid date
					if (!dateTime.numberToDate(cell.m_nNumber, 0))
					{
						return 6;
					}

					// numberToDate fills the weekday of the caller's buffer, which is why callers
					// pass one they do not need for their own dates.
					if (dateTime.m_nWeekday != 1 && dateTime.m_nWeekday != 7)
					{
						// discard dates already listed earlier in the range
						for (int prevRow = 0; prevRow <= rowIndex; prevRow++)
						{
							// Scans every cell before this one in row-major order; a match marks
							// this cell -1 and skips to the next cell.
							CellValue[] s0 = pArray.getRow(prevRow);
							for (int prevCol = 0; prevCol < sh && (prevRow != rowIndex || prevCol < colIndex); prevCol++)
							{
								if (s0[prevCol].m_nNumber == rVal)
								{
									cell.m_nNumber = -1.0;
									continue nextDate;
								}
							}
						}
					}
					else
					{
						// discard weekend dates from array
						cell.m_nNumber = -1.0;
					}
				}
			}
		}

		// 0 means the array passed; it has been rewritten in place.
		return 0;
	}

	/**
	 * Parses the first value as base-base digits into a decimal in place, accepting either text or
	 * a number whose decimal digits are the base digits, such as 1010 for base 2; at most ten
	 * digits, two's complement when the tenth digit is at least half the base, and min to max as
	 * bounds; returns false after setting an error.
	 */
	private static boolean parseBaseNumber(FormulaEvaluator fe, int base, long min, long max)
	{
		double umul = 1;
		long ui;
		int mn, up;
		double maxDiff;
		boolean neg;

		CalcValue pVal = fe.getCurVal();

		// An empty argument is error 7, checked before checkValue can change the value.
		if (pVal.isEmpty())
		{
			pVal.setError((short) 7);
			return false;
		}

		pVal.checkValue(fe);
		if (pVal.isNumber())
		{
			if (pVal.m_nNumber < 0)
			{
				pVal.setError((short) 6);
				return false;
			}
			else
			{
				// Numbers must be non-negative whole values, since their decimal digits are read
				// as base digits.
				ui = (long) pVal.m_nNumber;
				if (pVal.m_nNumber != ui)
				{
					pVal.setError((short) 6);
					return false;
				}
				else
				{
					pVal.m_nNumber = 0;

					// A value above half the base times 10^9 has a tenth digit of at least half
					// the base, so the lower digits are read complemented.
					if (ui > (base / 2) * 1000000000L)
						neg = true;
					else
						neg = false;

					up = 0;
					// Reads at most ten decimal digits from the right; umul grows by the base each
					// step.
					while (up < 10 && ui > 0)
					{
						mn = (int) (ui % 10);
						if (mn >= base)
						{
							pVal.setError((short) 6);
							return false;
						}

						// two's complement negative numbers
						if ((up == 9) && (mn >= base / 2))
						{
							// For the tenth digit, the complemented sum is finished by negating
							// and subtracting 1, e.g. 1111111111 in base 2 gives 0 from the lower
							// digits and then -(0 + 1) = -1.
							maxDiff = (base / 2) - 1.0 - (double) (mn - base / 2);
							pVal.m_nNumber += maxDiff * umul;
							pVal.m_nNumber = -(pVal.m_nNumber + 1.0);
						}
						else if (neg)
						{
							// Complemented digit: base - 1 - digit, so in base 2 a 1 adds 0 and a
							// 0 adds umul.
							pVal.m_nNumber += (base - 1 - mn) * umul;
						}
						else
						{
							pVal.m_nNumber += mn * umul;
						}

						umul *= base;
						ui /= 10;
						++up;
					}

					// Leftover digits mean more than ten were given; together with the range check
					// this gives error 6.
					if (ui > 0 || pVal.m_nNumber < (double) (min) || pVal.m_nNumber > (double) (max))
					{
						pVal.setError((short) 6);
						return false;
					}
				}
			}
		}
		else if (pVal.isText())
		{
			// get digit string value
			CharBuffer sText = pVal.m_text;

			// Text must have 1 to 10 characters.
			int in = sText.getLength();

			if (in > 10 || in == 0)
			{
				pVal.setError((short) 6);
				return false;
			}

			// check for two's complement of input value
			int first = "0123456789ABCDEF".indexOf(sText.m_chars[0], 0);
			if (first == -1)
			{
				// Digits are matched in upper case first, then in lower case from index 10, so
				// only letters match that way.
				first = "0123456789abcdef".indexOf(sText.m_chars[0], 10);
			}
			// Ten characters whose first digit is at least half the base mark a negative two's
			// complement value.
			neg = in == 10 && first >= base / 2;

			// get value
			double value = 0;
			int ii;
			while (in-- > 0)
			{
				ii = "0123456789ABCDEF".indexOf(sText.m_chars[in], 0);
				if (ii == -1)
				{
					ii = "0123456789abcdef".indexOf(sText.m_chars[in], 10);
				}
				if (ii == -1 || ii >= base)
				{
					pVal.setError((short) 6);
					return false;
				}

				// convert two's complement negative values
				if (in == 0 && sText.getLength() == 10 && ii >= base / 2)
				{
					// Example: "FFFFFFFFFE" in base 16 adds 15 - 14 = 1 for the last digit, 0 for
					// the middle ones, then the leading F gives -(1 + 0 + 1) = -2.
					value = -(value + (base / 2 - 1 - (ii - base / 2)) * umul + 1);
				}
				else
				{
					if (neg)
					{
						value += (base - 1 - ii) * umul;
					}
					else
					{
						value += ii * umul;
					}
				}
				umul *= base;
			}
			// The decoded value must also lie within the range the caller gave for the target
			// base.
			if (value < (double) (min) || value > (double) (max))
			{
				pVal.setError((short) 6);
				return false;
			}

			pVal.setValue(value);
		}
		else
		{
			// Other value kinds: empty becomes 0, an existing error is kept and returns false,
			// anything else is error 3.
			if (pVal.isEmpty())
			{
				pVal.setValue(0.0);
			}
			else if (!pVal.isError())
			{
				pVal.setError((short) 3);
				return false;
			}
			else if (pVal.isError())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the integer part of the value as base-base digit text, right to left, into a buffer
	 * of mn characters, or of 10 when mn is not positive; negative values always use ten two's
	 * complement digits; an unrepresentable value gives error 6.
	 */
	private static void formatBaseNumber(CalcValue pVal, int base, int mn)
	{
		long i;
		int negative = 0;

		// integer part of value
		i = (long) pVal.m_nNumber;

		// Negative values use ones' complement of -(i + 1), e.g. -1 gives 0 whose digits are all
		// complemented to base - 1, so "FFFFFFFFFF" in base 16.
		if (i < 0)
		{
			// set format option
			negative = 1;

			// reset place definition
			mn = 10;

			// complement result
			i = -(i + 1);
		}

		// default length of result value
		short up = (short) (mn <= 0 ? 10 : mn);
		// The buffer is the first value's own text, so the number it held is replaced.
		CharBuffer svp = pVal.makeEmptyText(up);

		svp.makeSize(up);

		// convert numeric value to digits of the given base, from the right
		while (up > 0 && (mn > 0 || i > 0 || up == 10))
		{
			// Loops while places remain: a requested length is padded with zeros, otherwise digits
			// stop once the value is used up, after at least one digit.
			--up;

			// calculate digit
			int digit = (int) (i % base);
			// complement formatting
			if (negative != 0)
			{
				// Each digit is complemented for negatives; the place count is already 10 for
				// them.
				digit = base - 1 - digit;
				if (mn == 0)
					digit += base;
			}

			svp.m_chars[up] = "0123456789ABCDEF".charAt(digit);
			i /= base;
		}

		//Overflow
		if (i > 0)
		{
			// Digits left over after all places are filled mean the value does not fit, e.g. 9 in
			// base 2 with 3 places leaves 1 after writing "001".
			pVal.setError((short) 6);
		}

		// without a requested length keep only the digits written
		if (mn == -1 && up > 0)
		{
			// Without a place count only the written tail is kept, e.g. 5 in base 2 fills
			// positions 9 to 7 and keeps "101".
			svp.right(10 - up);
		}
	}

	/**
	 * Linear search from the last unit name down to 0, returning -1 when nothing matches; with
	 * repeated names the highest index is found.
	 */
	private static short findUnitIndex(CharBuffer sFromUnit)
	{
		short iFrom;
		for (iFrom = 47; iFrom >= 0 && !sFromUnit.equals(unitNames[iFrom]); iFrom--)
			;
		return iFrom;
	}

	/**
	 * per unit flag, '0' when the unit takes no prefix
	 */
	private static final CharBuffer prefixableUnits = new CharBuffer("");
	/**
	 * prefix characters, matching the factors below
	 */
	private static final CharBuffer prefixChars = new CharBuffer("");
	/**
	 * Scale factors indexed by a prefix character's position in prefixChars, running from 1E18
	 * down to 1e-18; a unit without a prefix uses 1.
	 */
	private static final double prefixFactors[] = { 1E18, 1E15, 1E12,
			1E09, 1E06, 1000.0, 100.0, 10.0, 0.1, 0.01,
			0.001, 1e-06, 1e-09, 1e-12, 1e-15, 1e-18 };

}
