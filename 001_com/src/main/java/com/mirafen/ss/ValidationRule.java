package com.mirafen.ss;

import com.mirafen.util.BufferKey;

/**
 * A data validation rule that cell formats refer to: the formula a value must satisfy and the
 * text shown when it does not. Entry 0 of the book's table is the empty rule.
 */
public class ValidationRule extends formula.CacheEntry implements FormulaHolder
{
	public Formula m_formula;
	public String text;
	private int lastChangeCount;

	public ValidationRule()
	{
	}

	public ValidationRule(Formula formula, String text)
	{
		m_formula = formula;
		this.text = text;
	}

	public Formula getFormula()
	{
		return m_formula;
	}

	public Sheet getSheet()
	{
		return null;
	}

	public Formula swapFormula(Formula formula)
	{
		Formula old = m_formula;
		m_formula = formula;
		return old;
	}

	public boolean hasChangeCount()
	{
		return false;
	}

	public void setLastChangeCount(int count)
	{
		lastChangeCount = count;
	}

	@Override
	public boolean equals(BufferKey other)
	{
		if (other == this)
			return true;
		if (!(other instanceof ValidationRule))
			return false;
		ValidationRule rule = (ValidationRule) other;
		return m_formula == rule.m_formula && (text == null ? rule.text == null : text.equals(rule.text));
	}
}
