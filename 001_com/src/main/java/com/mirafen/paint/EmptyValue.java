package com.mirafen.paint;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Rich text: the characters of a cell's text together with the font runs that style them.
 */
public class EmptyValue extends CharBuffer
{
	public FontRuns m_textRuns;

	public EmptyValue()
	{
	}

	public EmptyValue(CharBuffer text, FontRuns runs)
	{
		super(text);
		m_textRuns = runs;
	}

	protected EmptyValue(EmptyValue source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new EmptyValue(this, context);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		super.copy(source, context);
		if (source instanceof EmptyValue)
		{
			FontRuns runs = ((EmptyValue) source).m_textRuns;
			m_textRuns = runs == null ? null : new FontRuns(runs);
		}
	}

	public FontRuns getTextRuns()
	{
		return m_textRuns;
	}

	public void setTextRuns(FontRuns runs)
	{
		m_textRuns = runs;
	}

	/**
	 * The runs of text, when it is rich text; else null.
	 */
	public static FontRuns getTextRuns(CharBuffer text)
	{
		return text instanceof EmptyValue ? ((EmptyValue) text).m_textRuns : null;
	}
}
