package com.mirafen.ss;

import java.util.ArrayList;

/**
 * Text-level helpers for formulas in A1 notation: moving the relative references of a formula
 * that is copied to another cell, and splitting an argument list.
 */
final class FormulaText
{
	private FormulaText()
	{
	}

	/**
	 * Shifts the relative parts of every A1 reference in formula by rows and cols, the way a
	 * formula copied that far changes. Absolute ($) parts, strings in quotes, sheet names in
	 * apostrophes and function names stay; a reference pushed off the sheet becomes #REF!.
	 */
	static String shift(String formula, int rows, int cols)
	{
		if (formula == null || (rows == 0 && cols == 0))
			return formula;
		StringBuilder out = new StringBuilder(formula.length() + 8);
		int n = formula.length();
		int i = 0;
		while (i < n)
		{
			char ch = formula.charAt(i);
			if (ch == '"' || ch == '\'')
			{
				int end = i + 1;
				while (end < n)
				{
					if (formula.charAt(end) == ch)
					{
						if (end + 1 < n && formula.charAt(end + 1) == ch)
						{
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				end = Math.min(end + 1, n);
				out.append(formula, i, end);
				i = end;
				continue;
			}
			boolean startsWord = (i == 0) || !isNameChar(formula.charAt(i - 1));
			if (startsWord && (ch == '$' || Character.isLetter(ch)))
			{
				int end = matchReference(formula, i);
				if (end > 0)
				{
					out.append(shiftReference(formula.substring(i, end), rows, cols));
					i = end;
					continue;
				}
				// skip the whole name so that its tail is not taken for a reference
				int j = i;
				while (j < n && (isNameChar(formula.charAt(j)) || formula.charAt(j) == '$'))
					j++;
				out.append(formula, i, j);
				i = j;
				continue;
			}
			out.append(ch);
			i++;
		}
		return out.toString();
	}

	private static boolean isNameChar(char ch)
	{
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.';
	}

	/**
	 * Returns the end of an A1 cell reference ($A$1, B7, XFD1048576) starting at i, or -1.
	 */
	private static int matchReference(String s, int i)
	{
		int n = s.length();
		int j = i;
		if (j < n && s.charAt(j) == '$')
			j++;
		int letters = 0;
		while (j < n && Character.isLetter(s.charAt(j)) && s.charAt(j) < 128)
		{
			j++;
			letters++;
		}
		if (letters == 0 || letters > 3)
			return -1;
		if (j < n && s.charAt(j) == '$')
			j++;
		int digits = 0;
		while (j < n && Character.isDigit(s.charAt(j)))
		{
			j++;
			digits++;
		}
		if (digits == 0 || digits > 7)
			return -1;
		// a following letter, digit or ( means a name or a function, not a reference
		if (j < n && (isNameChar(s.charAt(j)) || s.charAt(j) == '('))
			return -1;
		return j;
	}

	private static String shiftReference(String ref, int rows, int cols)
	{
		int i = 0;
		boolean absCol = ref.charAt(0) == '$';
		if (absCol)
			i++;
		int start = i;
		while (Character.isLetter(ref.charAt(i)))
			i++;
		String letters = ref.substring(start, i).toUpperCase();
		boolean absRow = ref.charAt(i) == '$';
		if (absRow)
			i++;
		int row = Integer.parseInt(ref.substring(i)) - 1;
		int col = 0;
		for (int k = 0; k < letters.length(); k++)
			col = col * 26 + (letters.charAt(k) - 'A' + 1);
		col--;
		if (!absRow)
			row += rows;
		if (!absCol)
			col += cols;
		if (row < 0 || col < 0 || row > Sheet.MAX_ROW || col > Sheet.MAX_COL)
			return "#REF!";
		StringBuilder sb = new StringBuilder();
		if (absCol)
			sb.append('$');
		sb.append(columnName(col));
		if (absRow)
			sb.append('$');
		sb.append(row + 1);
		return sb.toString();
	}

	static String columnName(int col)
	{
		StringBuilder sb = new StringBuilder();
		col++;
		while (col > 0)
		{
			int rem = (col - 1) % 26;
			sb.insert(0, (char) ('A' + rem));
			col = (col - 1) / 26;
		}
		return sb.toString();
	}

	/**
	 * Splits an argument list at its top-level commas (or semicolons).
	 */
	static String[] splitArguments(String args)
	{
		ArrayList<String> parts = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < args.length(); i++)
		{
			char ch = args.charAt(i);
			if (ch == '"')
				quoted = !quoted;
			else if (!quoted && (ch == '(' || ch == '{'))
				depth++;
			else if (!quoted && (ch == ')' || ch == '}'))
				depth--;
			else if (!quoted && depth == 0 && (ch == ',' || ch == ';'))
			{
				parts.add(args.substring(start, i).trim());
				start = i + 1;
			}
		}
		if (args.trim().length() > 0)
			parts.add(args.substring(start).trim());
		return parts.toArray(new String[parts.size()]);
	}
}
