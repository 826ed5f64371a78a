package com.mirafen.util;

/**
 * Base of the objects that are built once per locale and cached: each has a type and the format
 * and UI locale ids it was built for.
 */
public abstract class LocaleBase
{
	private static int typeCounter = 0;

	protected final int m_objType;
	public int m_lcidFormat;
	public int m_lcidUI;

	protected LocaleBase(int objType, int lcidFormat, int lcidUI)
	{
		m_objType = objType;
		m_lcidFormat = lcidFormat;
		m_lcidUI = lcidUI;
	}

	/**
	 * Hands out a new key for a kind of locale object; keys are shared by all the counters below.
	 */
	protected static synchronized int nextObjType()
	{
		return ++typeCounter;
	}

	protected static int nextClassIndex()
	{
		return nextObjType();
	}

	protected static int nextFeatureId()
	{
		return nextObjType();
	}

	protected static int computeLocaleKind()
	{
		return nextObjType();
	}

	final boolean matches(int objType, int lcidFormat, int lcidUI)
	{
		return m_objType == objType && m_lcidFormat == lcidFormat && m_lcidUI == lcidUI;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || o.getClass() != getClass())
		{
			return false;
		}
		return ((LocaleBase) o).matches(m_objType, m_lcidFormat, m_lcidUI);
	}

	@Override
	public int hashCode()
	{
		return m_objType ^ (m_lcidFormat * 31) ^ (m_lcidUI * 961);
	}
}
