/*
 * Rewrites the numbers after cell tokens in formulas when table lines are inserted, deleted or
 * moved. The public method walks the 0-based range and runs the private rewrite once for each
 * line. That rewrite scans each holder's upper-cased formula for the holder's cell token, adjusts
 * the number that follows and stores the result. Holders that reference a deleted line are
 * collected and listed in a dialog on the application frame.
 */
package com.zalvorio.Client.Utilities;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Interfaces.FormulaAdjustable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class FormulaAdapter implements Serializable {
	private static final long serialVersionUID = 50000L;
	/**
	 * These action codes are compared against the action argument.
	 */
	public static int INSERT = 0;
	public static int DELETE = 1;
	public static int MOVE_UP = 2;
	public static int MOVE_DOWN = 3;

	/**
	 * This overload sets isRow to true, which only picks "Rows" rather than "Columns" in the
	 * dialog text.
	 */
	public static void adjustFormula(Application application, List<? extends FormulaAdjustable> formulaHolders, int action, int startPos, int endPos) {
		adjustFormula(application, formulaHolders, action, startPos, endPos, true);
	}

	/**
	 * Positions are 0-based, but formulas use numbers that are one higher, which is why pos + 1 is
	 * passed. A holder that refers to a deleted line is listed in a dialog, and its formula is not
	 * changed.
	 */
	public static void adjustFormula(Application application, List<? extends FormulaAdjustable> formulaHolders, int action, int startPos, int endPos,
			boolean isRow) {
		List<FormulaAdjustable> formulaNeedUpdated = new ArrayList<FormulaAdjustable>();
		for (int i = startPos; i <= endPos; i++) {
			// Deletes run from the highest position down, so earlier renumbering cannot shift
			// lines still to be handled. Example: deleting 2..3 passes 4, then 3, so "R5+R2" with
			// token "R" becomes "R4+R2", then "R3+R2".
			int pos = action == DELETE ? endPos - (i - startPos) : i;
			formulaNeedUpdated.addAll(adjustFormula(formulaHolders, action, pos + 1));
		}
		// Only DELETE adds holders to this list, so the other actions never open the dialog.
		if (formulaNeedUpdated.size() > 0) {
			String s = isRow ? "Rows" : "Columns";
			String message = application.getLocalName("Due to the deletion, please adjust formulas in the following calculated ");
			message = message + application.getLocalName(s) + ":" + "\n";
			for (FormulaAdjustable formulaHolder : formulaNeedUpdated) {
				message = message + formulaHolder.toString() + "\n";
			}
			JOptionPane.showMessageDialog(application.getAppFrame(), message, application.getLocalName("Adjust Formula"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Rebuilds each formula in sb: the text up to and including each token, then the adjusted
	 * number, then the untouched tail.
	 */
	private static List<FormulaAdjustable> adjustFormula(List<? extends FormulaAdjustable> formulaHolders, int action, int position) {
		List<FormulaAdjustable> formulaNeedUpdated = new ArrayList<FormulaAdjustable>();
		for (FormulaAdjustable formulaHolder : formulaHolders) {
			int k;
			// The stored formula comes out trimmed and upper-cased, even where no number changes;
			// empty formulas are skipped.
			String formula = formulaHolder.getFormula().trim().toUpperCase();
			if (formula.length() <= 0)
				continue;
			String[] tokens = formula.split(formulaHolder.getFormulaCellToken());
			int offset = 0;
			int number;
			String numericString;
			StringBuilder sb = new StringBuilder();
			String subString = formula;
			while (formula.indexOf(formulaHolder.getFormulaCellToken()) >= 0) {
				k = formula.indexOf(formulaHolder.getFormulaCellToken());
				sb.append(formula.substring(0, k + 1));
				// Only one character after the token's index is copied, and formula keeps the
				// rest, digits included.
				formula = formula.substring(k + 1);
				numericString = CommonUtilities.getNumberString(formula);
				if (numericString.length() > 0) {
					number = Integer.valueOf(numericString).intValue();
					if (action == INSERT) {
						// Here continue leaves the digits in formula, so they are copied unchanged
						// by the next scan or the final append. INSERT raises every number at or
						// above position, so inserting 0-based 2..3 turns R3 into R5.
						if (number < position)
							continue;
						else
							number++;
					}
					if (action == DELETE) {
						if (number < position)
							continue;
						else if (number == position) {
							if (!formulaNeedUpdated.contains(formulaHolder))
								formulaNeedUpdated.add(formulaHolder);
							continue;
						} else
							number--;
					}
					// MOVE_UP swaps position and position - 1: with position 4, R4 becomes R3 and
					// R3 becomes R4.
					if (action == MOVE_UP) {
						if (number == position || number == position - 1) {
							if (number == position)
								number = number - 1;
							else
								number++;
						} else {
							continue;
						}
					}
					// MOVE_DOWN swaps position and position + 1 the same way.
					if (action == MOVE_DOWN) {
						if (number == position || number == position + 1) {
							if (number == position)
								number++;
							else
								number = number - 1;
						} else {
							continue;
						}
					}
					sb.append(String.valueOf(number));
					formula = formula.substring(numericString.length());
				}

			}
			sb.append(formula);
			// A holder flagged for a deleted line keeps its old formula in this pass.
			if (!formulaNeedUpdated.contains(formulaHolder))
				formulaHolder.setFormula(sb.toString());
		}
		return formulaNeedUpdated;
	}
}
