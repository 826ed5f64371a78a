package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The data label part of a Format: which parts a label shows (type bits: 1 series name,
 * 2 category, 4 value, 8 percent, 16 bubble size), the separator between them and the label's
 * position. A series or point label writes its style into it and takes back what is defined.
 */
public class FormatProp extends com.mirafen.paint.CellStyleBase
{
	public static final EProperty eType = new EProperty(), eSeparator = new EProperty(),
		ePosition = new EProperty();

	private short type;
	private String separator;
	private short position;

	public FormatProp(Format owner)
	{
		super(owner);
	}

	@Override
	public void init()
	{
		super.init();
		type = 0;
		separator = null;
		position = 0;
	}

	public short getType()
	{
		return type;
	}

	public void setType(short type)
	{
		this.type = type;
		setDefineProp(eType, true);
	}

	public String getSeparator()
	{
		return separator;
	}

	public void setSeparator(String separator)
	{
		this.separator = separator;
		setDefineProp(eSeparator, true);
	}

	public short getPosition()
	{
		return position;
	}

	public void setPosition(short position)
	{
		this.position = position;
		setDefineProp(ePosition, true);
	}

	/** Takes the settings of a label style; all of them become defined. */
	public void readStyle(LabelStyle style) throws CellUtilException
	{
		validateProperty(eType);
		setType(style.m_sType);
		setSeparator(style.m_separator);
		setPosition(style.m_sPosition);
	}

	/** Writes the defined settings into a label style. */
	public void writeStyle(LabelStyle style)
	{
		if (isDefineProp(eType))
			style.m_sType = type;
		if (isDefineProp(eSeparator))
			style.m_separator = separator;
		if (isDefineProp(ePosition))
			style.m_sPosition = position;
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new FormatProp((Format) ChartValidator.getDstCopy(owner, context));
	}

	@Override
	public void copy(BufferKey key, CopyContext context)
	{
		FormatProp src = (FormatProp) key;
		type = src.type;
		separator = src.separator;
		position = src.position;
		super.copy(key, context);
	}

	/** Property of the data label format. */
	public static final class EProperty extends com.mirafen.util.PropertySet.EProperty
	{
		private static int nextPosition = 0;

		@Override
		public int getNextPosition()
		{
			return nextPosition++;
		}
	}
}
