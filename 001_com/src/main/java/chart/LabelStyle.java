package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * What a data label shows: the type bits (1 series name, 2 category, 4 value, 8 percent,
 * 16 bubble size; 0 hides the label), the separator between the parts (null: ", "), the
 * position, and a fixed text that replaces the automatic text.
 */
public class LabelStyle extends HintedBase
{
	public short m_sType;
	public short m_sPosition;
	public String m_separator;
	public String m_strText;

	private boolean m_bRichText;
	private boolean m_bLinkedFormat;

	final DataLabel m_owner;

	LabelStyle(DataLabel owner)
	{
		m_owner = owner;
		init();
	}

	protected LabelStyle(LabelStyle src, CopyContext ctx)
	{
		super(src, ctx);
		m_owner = (DataLabel) ChartValidator.getDstCopy(src.m_owner, ctx);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext ctx)
	{
		return new LabelStyle(this, ctx);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext ctx)
	{
		init((LabelStyle) src);
		super.sharedCopy(src, ctx);
	}

	public void init()
	{
		m_sType = 0;
		m_sPosition = 0;
		m_separator = null;
		m_strText = null;
		m_bRichText = false;
		m_bLinkedFormat = true;
	}

	public void init(LabelStyle src)
	{
		m_sType = src.m_sType;
		m_sPosition = src.m_sPosition;
		m_separator = src.m_separator;
		m_strText = src.m_strText;
		m_bRichText = src.m_bRichText;
		m_bLinkedFormat = src.m_bLinkedFormat;
	}

	/** Sets what the label shows; 0 hides it. */
	public void setType(short type)
	{
		m_sType = type;
	}

	public short getPosition()
	{
		return m_sPosition;
	}

	public String getText()
	{
		return m_strText;
	}

	/** Sets a fixed text; null goes back to the automatic text. */
	public void setText(String text, boolean isRichText)
	{
		m_strText = text;
		m_bRichText = text != null && isRichText;
		m_owner.markDirty();
	}

	public boolean isRichText()
	{
		return m_bRichText;
	}

	public boolean isAutoText()
	{
		return m_strText == null;
	}

	/** True when the label's values take the number format of their source cells. */
	public boolean isLinkedFormat()
	{
		return m_bLinkedFormat;
	}

	/**
	 * Sets the type bits from a file's label options: format != 0 links the number format to the
	 * source, percented adds the percent part.
	 */
	void setLayoutOption(short type, short format, boolean percented)
	{
		m_sType = percented ? (short) (type | 8) : type;
		m_bLinkedFormat = format != 0;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof LabelStyle))
			return false;
		LabelStyle s = (LabelStyle) o;
		return m_sType == s.m_sType && m_sPosition == s.m_sPosition && m_bRichText == s.m_bRichText
			&& m_bLinkedFormat == s.m_bLinkedFormat && equal(m_separator, s.m_separator)
			&& equal(m_strText, s.m_strText);
	}

	@Override
	public int hashCode()
	{
		return m_sType * 31 + m_sPosition;
	}

	private static boolean equal(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
