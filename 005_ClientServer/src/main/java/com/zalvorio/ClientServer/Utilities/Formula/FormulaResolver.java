/*
 * Evaluates spreadsheet-style formulas over named cell values with the bestcode math parser. Both
 * getValue variants go through the private static getValue, which lowercases symbols, rewrites the
 * formula, registers round, and and or, binds variables and evaluates, returning 0 on errors, NaN
 * or infinity. extactFormulaSymbolNumbers reuses the same rewriting to find referenced columns,
 * caching results in a static map shared by all instances.
 */
package com.zalvorio.ClientServer.Utilities.Formula;

import com.bestcode.mathparser.IMathParser;
import com.bestcode.mathparser.MathParserFactory;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class FormulaResolver implements Serializable {

	/**
	 * Reused by every instance getValue call; each call overwrites its expression and variables.
	 */
	private IMathParser parser = MathParserFactory.create();

	/**
	 * Keyed by formula, column count and token; entries are added but never removed.
	 */
	private static TreeMap<String, ArrayList<Integer>> resolvedFormulas = new TreeMap();

	/**
	 * Creates a new parser per call, so static callers share no parser state.
	 */
	public static double getValueS(String iformula, TreeMap<String, Double> isymbols) {
		try {
			IMathParser parser = MathParserFactory.create();
			double v = FormulaResolver.getValue(parser, iformula, isymbols);

			if (Double.isNaN(v) || Double.isInfinite(v))
				return 0d;

			return v;

		} catch (Exception e) {
			return 0d;
		}

	}

	public double getValue(String iformula, TreeMap<String, Double> isymbols) {
		try {
			double v = FormulaResolver.getValue(parser, iformula, isymbols);
			if (Double.isNaN(v) || Double.isInfinite(v))
				return 0d;

			return v;
		} catch (Exception e) {
			return 0d;
		}

	}

	private static double getValue(IMathParser parser, String iformula, TreeMap<String, Double> isymbols)
			throws Exception {

		String formula = iformula;
		if (iformula == null || iformula.trim().length() == 0)
			return 0;

		try {

			// Keys are lowercased to match the lowercased formula, e.g. "C1" becomes "c1".
			TreeMap<String, Double> symbols = transformSymbols(isymbols);

			formula = transformFormula(iformula, symbols);

			parser.setExpression(formula);

			FormulaResolver.addCustomFunctions(parser);

			for (String symbol : symbols.keySet()) {

				// A substring test, so "c1" counts as present when the formula holds only "c10".
				if (!formula.contains(symbol))
					continue;

				double val = symbols.get(symbol).doubleValue();

				// Any division in the formula rounds every bound value to 10 decimals.
				if (formula.contains("/")) {
					// to handle the scenario of 1/3 * 10 = 3.3333 * 10 etc
					val = CommonUtilities.round(val, 10);
				}

				parser.setVariable(symbol, val);

			}

			return parser.evaluate();

		} catch (Exception ex) {
			System.out.println("Formula error : " + formula);
			return 0;
		}

	}

	/**
	 * Lowercases first so TRUE and FALSE also become 1 and 0; spaces are removed so range scanning
	 * sees adjacent digits.
	 */
	private static String transformFormula(String formula, TreeMap<String, Double> symbols) throws Exception {

		String oformula = formula.toLowerCase();

		oformula = oformula.replace(" ", "");

		oformula = FormulaResolver.expandRangeOperator(oformula, symbols.keySet());

		// support true false
		oformula = oformula.replace("false", "0");
		oformula = oformula.replace("true", "1");
		return oformula;
	}

	/**
	 * Replaces each range such as "c1:c3" with the comma-joined symbols whose number lies in 1..3,
	 * e.g. sum(c1:c3) becomes sum(c1,c2,c3); the letter prefix is not compared, and a range with
	 * no matching symbols becomes empty.
	 */
	private static String expandRangeOperator(String oformula, Set<String> symbols) throws Exception {

		if (oformula.indexOf(":") < 0)
			return oformula;

		// example c1:c10 etc
		StringBuilder sb = new StringBuilder(oformula);

		for (int i = 0; i < sb.length(); i++) {

			if (!sb.toString().substring(i, i + 1).equals(":"))
				continue;

			// Walks back over the start digits to the letter, so lhs is one letter plus digits.
			int s = i - 1;
			while (s >= 0 && sb.charAt(s) >= '0' && sb.charAt(s) <= '9') {
				s--;
			}

			int offset = 0;
			int e = i + 2;
			while (e < sb.length() && sb.charAt(e) >= '0' && sb.charAt(e) <= '9') {
				e++;
			}

			String lhs = sb.substring(s, i).toString();
			int lhsi = Integer.parseInt(lhs.substring(1));

			String rhs = sb.substring(i + 1, e).toString();
			int rhsi = Integer.parseInt(rhs.substring(1));

			StringBuilder ne = new StringBuilder();

			// Symbols come in TreeMap key order, so the list is lexical, e.g. c1, c10, c2 for a
			// range 1..10.
			Iterator it = symbols.iterator();
			while (it.hasNext()) {

				String symbol = it.next().toString();
				int symi = Integer.parseInt(symbol.substring(1));
				if (symi < lhsi || symi > rhsi)
					continue;

				ne.append(symbol).append(",");

			}

			if (ne.length() > 0 && ne.charAt(ne.length() - 1) == ',')
				ne.setLength(ne.length() - 1);

			sb.replace(s, e, ne.toString());

			i = e;

		}

		return sb.toString();

	}

	private static TreeMap<String, Double> transformSymbols(TreeMap<String, Double> symbols) throws Exception {
		TreeMap<String, Double> osymbols = new TreeMap();

		for (String symbol : symbols.keySet()) {
			Double val = symbols.get(symbol);
			osymbols.put(symbol.toLowerCase(), val);
		}

		return osymbols;
	}

	/**
	 * Registration errors are printed, not thrown, so evaluation still proceeds without the failed
	 * function.
	 */
	private static void addCustomFunctions(IMathParser parser) throws Exception {

		try {
			parser.createFunc("round", new Round());

			final String CUSTOMFP_AND_NAME_CONST = "and";
			parser.createFunc(CUSTOMFP_AND_NAME_CONST, new And());

			final String CUSTOMFP_OR_NAME_CONST = "or";
			parser.createFunc(CUSTOMFP_OR_NAME_CONST, new Or());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * True when symbol occurs not followed by a digit; in "c10+c1", "c1" first hits "c10", then a
	 * search from a later index finds "c1" at the end.
	 */
	private static boolean isSymbolInFormula(String symbol, String formula) throws Exception {

		for (int i = 0; i < formula.length(); i++) {

			int f = formula.indexOf(symbol, i);
			if (f < 0)
				return false;

			int end = f + symbol.length();
			if (end >= formula.length())
				return true;

			String n = formula.substring(end, end + 1);
			if (n.compareToIgnoreCase("0") < 0 || n.compareToIgnoreCase("9") > 0)
				return true;
		}

		return false;

	}

	/**
	 * Returns zero-based indices of the token-numbered columns the formula mentions, in lexical
	 * symbol order; the cached list itself is returned. token should be lowercase, since the
	 * formula is lowercased and these keys are not.
	 */
	public static ArrayList<Integer> extactFormulaSymbolNumbers(String formula, int noCols, String token) {

		String key = formula + "-" + noCols + "-" + token;
		if (resolvedFormulas.containsKey(key))
			return resolvedFormulas.get(key);

		ArrayList<Integer> cols = new ArrayList();

		try {

			TreeMap<String, Double> allSymbols = new TreeMap();

			for (int i = 0; i < noCols; i++) {

				// The value is the zero-based index: token1 maps to 0.
				allSymbols.put(token + (i + 1), new Double(i));
			}

			String oformula = transformFormula(formula, allSymbols);

			for (String symbol : allSymbols.keySet()) {

				if (!isSymbolInFormula(symbol, oformula))
					continue;

				int c = allSymbols.get(symbol).intValue();

				cols.add(c);
			}

			resolvedFormulas.put(key, cols);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return cols;
	}

	/**
	 * Demonstrates case handling: the key "C1" is lowercased to match c1 in the formula.
	 */
	public static void main(String[] args) {

		String formula = "if(and(c1<=c2, c2 <= c3, 10=10), c5, c4)";

		TreeMap<String, Double> symbols = new TreeMap();

		symbols.put("C1", -10d);

		symbols.put("c2", 10d);

		symbols.put("c3", 30d);

		symbols.put("c4", 40d);

		symbols.put("c5", 1000d);

		double o5 = new FormulaResolver().getValue(formula, symbols);

		System.out.println(formula + " RESULT " + o5);

		System.exit(0);

	}

}
