package pivot;

import com.mirafen.CellException;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.CellAlignment2;
import com.mirafen.ss.MultiAreaRange;

/**
 * Base of the pivot table styles (auto-formats): a list of format rules, each pairing a part of
 * the pivot range with a cell format, and the layout choices the style makes (blank lines after
 * items, and whether those apply to row and column fields). Subclasses build their rules in their
 * constructors from the format and border helpers here; apply() puts the formats on the cells, in
 * rule order, so a later rule wins where two meet.
 */
public class PivotStyle
{
	/** Where blank lines go after the items of the row and column fields. */
	public enum EBlankLines
	{
		none, all, firstRow
	}

	/** Border line styles, with their cell format codes. */
	public enum EBorderStyle
	{
		none(0), thin(1), medium(2), dashed(3), thick(5), hair(7);

		final int code;

		EBorderStyle(int code)
		{
			this.code = code;
		}
	}

	/** Border colours, as indexes of the default palette. */
	public enum EBorderColor
	{
		black(8), white(9), red(10), darkRed(16), darkBlue(18), darkYellow(19), gray(23), blueGray(54),
		gray40(55), brown(60), indigo(62), darkGray(63);

		final int index;

		EBorderColor(int index)
		{
			this.index = index;
		}
	}

	/** Font sizes in twips; none leaves the size as it is. */
	public enum EFontSize
	{
		none(0), small(160), normal(200), big(240), huge(280), gigantic(360);

		final int twips;

		EFontSize(int twips)
		{
			this.twips = twips;
		}
	}

	/** Font colours, as indexes of the default palette; automatic leaves the colour as it is. */
	public enum EFontColor
	{
		automatic(-1), black(8), white(9), darkBlue(18), darkYellow(19), gray(23), ivory(26), gold(51),
		blueGray(54), brown(60), indigo(62), darkGray(63);

		final int index;

		EFontColor(int index)
		{
			this.index = index;
		}
	}

	/** Solid fill colours, as indexes of the default palette; automatic means no fill. */
	public enum EBackgroundColor
	{
		automatic(-1), black(8), white(9), darkBlue(18), darkYellow(19), lightGray(22), gray(23),
		ivory(26), iceBlue(27), gold(51), blueGray(54), oliveGreen(59), darkGray(63);

		final int index;

		EBackgroundColor(int index)
		{
			this.index = index;
		}
	}

	/** Horizontal alignments with their cell format codes; none leaves the alignment as it is. */
	public enum EHorzAlign
	{
		none(-1), normal(0), left(1), center(2), right(3);

		final int code;

		EHorzAlign(int code)
		{
			this.code = code;
		}
	}

	private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, DIAGONAL = 16;
	private static final byte SOLID_FILL = 1;

	private final PivotDefinition definition;
	private final boolean rows;
	private final boolean columns;
	private final EBlankLines blankLines;
	private boolean classic;
	private final FormatRule.Array rules = new FormatRule.Array();

	public PivotStyle(PivotDefinition definition)
	{
		this(definition, true, true, EBlankLines.none);
	}

	public PivotStyle(PivotDefinition definition, EBlankLines blankLines)
	{
		this(definition, true, true, blankLines);
	}

	/**
	 * @param rows whether the blank lines apply to the row fields
	 * @param columns whether the blank lines apply to the column fields
	 */
	public PivotStyle(PivotDefinition definition, boolean rows, boolean columns, EBlankLines blankLines)
	{
		this.definition = definition;
		this.rows = rows;
		this.columns = columns;
		this.blankLines = blankLines;
	}

	/** The classic auto-format: no rules, and the classic naming of data fields. */
	public static PivotStyle createClassic(PivotDefinition definition)
	{
		PivotStyle style = new PivotStyle(definition);
		style.classic = true;
		return style;
	}

	public boolean isClassic()
	{
		return classic;
	}

	public PivotDefinition getDefinition()
	{
		return definition;
	}

	public PivotRangeImpl getPivotRange()
	{
		return definition.getPivotRange();
	}

	public EBlankLines getBlankLines()
	{
		return blankLines;
	}

	public boolean appliesToRows()
	{
		return rows;
	}

	public boolean appliesToColumns()
	{
		return columns;
	}

	protected void addRule(FormatRule rule)
	{
		rules.add(rule);
	}

	public int getRuleCount()
	{
		return rules.getSize();
	}

	public FormatRule getRule(int index)
	{
		return rules.getRule(index);
	}

	/** Puts the format of each rule on the cells the rule selects, in rule order. */
	public void apply() throws CellException
	{
		PivotRangeImpl range = getPivotRange();
		PivotAreaCollector collector = new PivotAreaCollector();
		for (int i = 0; i < rules.getSize(); i++)
		{
			FormatRule rule = rules.getRule(i);
			if (rule.getData() instanceof CellFormatState)
			{
				MultiAreaRange cells = new MultiAreaRange(range.getSheet());
				collector.apply(rule, cells);
				if (cells.getAreaCount() > 0)
				{
					((CellFormatState) rule.getData()).applyTo(cells);
				}
			}
		}
	}

	// ---------------------------------------------------------------- formats

	/** A format with nothing defined; the helpers below add to it. */
	protected CellFormatState createFormat()
	{
		return new CellFormatState(getPivotRange());
	}

	protected CellFormatState createFormat(EFontSize size)
	{
		return createFormat(size, EFontColor.automatic, EBackgroundColor.automatic, EHorzAlign.none);
	}

	protected CellFormatState createFormat(EFontSize size, EHorzAlign align)
	{
		return createFormat(size, EFontColor.automatic, EBackgroundColor.automatic, align);
	}

	/** A format with the font size and colour, the solid fill and the alignment given; null or the
	 * automatic and none values leave that part undefined. */
	protected CellFormatState createFormat(EFontSize size, EFontColor color, EBackgroundColor background,
			EHorzAlign align)
	{
		CellFormatState format = createFormat();
		if (size != null && size != EFontSize.none)
		{
			format.setIsFontDefined(true);
			format.setIsFontSizeDefined(true);
			format.setFontSizeTwips(size.twips);
		}
		if (color != null && color != EFontColor.automatic)
		{
			format.setIsFontDefined(true);
			format.setIsFontColorDefined(true);
			format.setFontColor(color.index);
		}
		if (background != null && background != EBackgroundColor.automatic)
		{
			format.setIsPatternDefined(true);
			format.setIsFillPatternDefined(true);
			format.setFillPattern(SOLID_FILL);
			format.setIsPatternFGDefined(true);
			format.setFGColor(new BorderColor(background.index));
		}
		if (align != null && align != EHorzAlign.none)
		{
			format.setIsAlignDefined(true);
			format.setIsHAlignDefined(true);
			format.setHAlignment(align.code);
		}
		return format;
	}

	/** A format with the text turned as the orientation says, beside font, fill and alignment. */
	protected CellFormatState createFormat(EFontSize size, EFontColor color, EBackgroundColor background,
			EHorzAlign align, CellAlignment2.EOrientation orientation)
	{
		CellFormatState format = createFormat(size, color, background, align);
		format.setIsAlignDefined(true);
		format.setIsRotateDefined(true);
		format.setRotation(orientation.getValue());
		return format;
	}

	protected CellFormatState createFormat(EFontSize size, EHorzAlign align,
			CellAlignment2.EOrientation orientation)
	{
		return createFormat(size, EFontColor.automatic, EBackgroundColor.automatic, align, orientation);
	}

	/** The same formats with a bold font, for totals and emphasised headings. */
	protected CellFormatState createBoldFormat()
	{
		return setBold(createFormat());
	}

	protected CellFormatState createBoldFormat(EFontSize size)
	{
		return setBold(createFormat(size));
	}

	protected CellFormatState createBoldFormat(EFontSize size, EHorzAlign align)
	{
		return setBold(createFormat(size, align));
	}

	protected CellFormatState createBoldFormat(EFontSize size, EFontColor color, EBackgroundColor background,
			EHorzAlign align)
	{
		return setBold(createFormat(size, color, background, align));
	}

	private static CellFormatState setBold(CellFormatState format)
	{
		format.setIsFontDefined(true);
		format.setIsFontStyleDefined(true);
		format.setIsFontBoldDefined(true);
		format.setIsFontBold(true);
		return format;
	}

	/** A format for field title cells, which show a field button when button is true. */
	protected CellFormatState createFieldTitleFormat(boolean button)
	{
		CellFormatState format = createFormat();
		format.setIsPivotRangeButton(button);
		return format;
	}

	// ---------------------------------------------------------------- borders

	protected void setLeftBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setEdges(format, LEFT, style, color);
	}

	protected void setTopBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setEdges(format, TOP, style, color);
	}

	protected void setRightBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setEdges(format, RIGHT, style, color);
	}

	protected void setBottomBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setEdges(format, BOTTOM, style, color);
	}

	/** The four edges around each area the rule selects. */
	protected void setOuterBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setEdges(format, LEFT | TOP | RIGHT | BOTTOM, style, color);
	}

	protected void setDiagonalBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setEdges(format, DIAGONAL, style, color);
	}

	/** The lines between the rows inside each area. */
	protected void setHorizontalBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		format.setIsBorderDefined(true);
		format.setHorizontalInsideDefined(true);
		format.setHorizontalStyle((byte) style.code);
		format.setHorizontalColor((byte) color.index);
	}

	/** The lines between the columns inside each area. */
	protected void setVerticalBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		format.setIsBorderDefined(true);
		format.setIsVerticalInsideBorderDefined(true);
		format.setVerticalStyle((byte) style.code);
		format.setVerticalColor((byte) color.index);
	}

	/** The lines between the rows and the columns inside each area. */
	protected void setInnerBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setHorizontalBorder(format, style, color);
		setVerticalBorder(format, style, color);
	}

	/** The outer edges and the inside lines. */
	protected void setBorder(CellFormatState format, EBorderStyle style, EBorderColor color)
	{
		setOuterBorder(format, style, color);
		setInnerBorder(format, style, color);
	}

	/** Sets style and colour on the given edges and keeps those of the other edges. */
	private static void setEdges(CellFormatState format, int edges, EBorderStyle style, EBorderColor color)
	{
		int s = style.code;
		int c = color.index;
		format.setIsBorderDefined(true);
		if ((edges & LEFT) != 0)
		{
			format.setIsLeftBorderDefined(true);
		}
		if ((edges & TOP) != 0)
		{
			format.setIsTopBorderDefined(true);
		}
		if ((edges & RIGHT) != 0)
		{
			format.setIsRightBorderDefined(true);
		}
		if ((edges & BOTTOM) != 0)
		{
			format.setIsBottomBorderDefined(true);
		}
		boolean diagonal = (edges & DIAGONAL) != 0;
		format.getBorder().set(
				(edges & LEFT) != 0 ? s : format.getBorder().m_nLeftStyle,
				(edges & TOP) != 0 ? s : format.getBorder().m_nTopStyle,
				(edges & RIGHT) != 0 ? s : format.getBorder().m_nRightStyle,
				(edges & BOTTOM) != 0 ? s : format.getBorder().m_nBottomStyle,
				diagonal ? s : format.getBorder().m_nDiagonalStyle,
				(edges & LEFT) != 0 ? c : format.getBorder().m_nLeftColor.getIndex(),
				(edges & TOP) != 0 ? c : format.getBorder().m_nTopColor.getIndex(),
				(edges & RIGHT) != 0 ? c : format.getBorder().m_nRightColor.getIndex(),
				(edges & BOTTOM) != 0 ? c : format.getBorder().m_nBottomColor.getIndex(),
				diagonal ? c : format.getBorder().m_nDiagonalColor.getIndex(),
				diagonal || format.getBorder().m_bDiagonalUp,
				diagonal || format.getBorder().m_bDiagonalDown);
	}
}
