package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.PropertySet;

/**
 * The data validation of a cell format: the rule (a formula that must give TRUE for an entry to
 * be accepted, kept relative to the cell it was given for) and the message shown when it fails.
 */
public interface ValidationProps extends PropertySet
{
	final class EProperty extends PropertySet.EProperty
	{
		private static int nextIndex = 0;

		@Override
		public int getNextPosition()
		{
			return nextIndex++;
		}
	}

	EProperty eRule = new EProperty();
	EProperty eText = new EProperty();

	/** The rule in the engine's English notation, relative to the cell it was given for. */
	String getRule();

	/** The rule in the user's notation. */
	String getRuleLocal();

	Formula getRuleFormula();

	String getText();

	void setRule(String rule, int row, int col) throws CellException;

	void setRule(Formula formula, int row, int col);

	void setRuleLocal(String rule, int row, int col) throws CellException;

	void setText(String text);
}
