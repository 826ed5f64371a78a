package chart;

import com.mirafen.paint.Font;
import com.mirafen.paint.LineStyle;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

/**
 * A text element of a chart (the chart area's default text, a title, the legend, axis and data
 * labels): its text, font, text style (alignment, orientation), number format for the values it
 * shows, its place (automatic or set) and its area's fill and outline.
 * A label without a font of its own takes the font of its parent label, in the end the chart's
 * default font.
 */
public class Label extends HintedBase
{
	final Chart m_chart;

	public TextFormat m_textStyle = new TextFormat();
	/** The number format; used when not linked to the source's format. */
	public ValueFormat m_valueFormat;
	public boolean m_bValueFormatLinked = true;
	public LayoutBounds m_location = new LayoutBounds();

	private final CharBuffer text = new CharBuffer();
	private Font font;
	private BackDrop backDrop;
	private boolean autoScaleFont = true;
	private int editDepth;

	public Label(Chart chart)
	{
		m_chart = chart;
		backDrop = new BackDrop(chart);
	}

	protected Label(Label src, CopyContext cc)
	{
		super(src, cc);
		m_chart = (Chart) ChartValidator.getDstCopy(src.m_chart, cc);
		backDrop = new BackDrop(m_chart);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		init((Label) src);
		super.sharedCopy(src, cc);
	}

	/** Takes every setting of another label. */
	public void init(Label src)
	{
		m_textStyle.copy(src.m_textStyle, null);
		m_valueFormat = src.m_valueFormat;
		m_bValueFormatLinked = src.m_bValueFormatLinked;
		m_location.init(src.m_location);
		text.copy(src.text);
		font = src.font == null ? null : new Font(src.font);
		backDrop.init(src.backDrop);
		autoScaleFont = src.autoScaleFont;
	}

	/**
	 * Resets the label: with resetText the text goes, with resetFormat the font, number format,
	 * place and area format go back to automatic.
	 */
	public void init(boolean resetText, boolean resetFormat)
	{
		if (resetText)
			text.clear();
		if (resetFormat)
		{
			font = null;
			m_textStyle = new TextFormat();
			m_valueFormat = null;
			m_bValueFormatLinked = true;
			m_location.init(false);
			backDrop = new BackDrop(m_chart);
			autoScaleFont = true;
		}
		invalidateChart();
	}

	public ThreadLocale getGroup()
	{
		return m_chart.getGroup();
	}

	/** Takes the text the update pass gives this label; one it has no value for keeps its text. */
	void updateLabels(com.mirafen.util.UpdateInfo data)
	{
		com.mirafen.util.CellValue value = data.getTextValue(this);
		if (value == null)
			return;
		startEdit();
		text.clear();
		if (!value.isEmpty())
			text.append(value.getCharBuffer(getGroup() == null ? new ThreadLocale() : getGroup()));
		endEdit();
	}

	// ***** text

	public CharBuffer getBuffer()
	{
		return text;
	}

	/** Puts the text of the label into buf. */
	public TextSink valueToBuffer(TextSink buf)
	{
		buf.init(text);
		return buf;
	}

	public void appendText(String s)
	{
		if (s != null)
			text.append(s);
		invalidateChart();
	}

	public void clear()
	{
		text.clear();
		invalidateChart();
	}

	/** Changes are made between startEdit and endEdit; the chart is laid out again at the end. */
	public void startEdit()
	{
		editDepth++;
	}

	public void endEdit()
	{
		if (editDepth > 0)
			editDepth--;
		if (editDepth == 0)
			invalidateChart();
	}

	public TextFormat getTextStyle()
	{
		return m_textStyle;
	}

	int getMargin()
	{
		return 40;
	}

	short getAlignment()
	{
		return (short) m_textStyle.getHorizontalAlignment();
	}

	// ***** place

	public LayoutBounds getLocation()
	{
		return m_location;
	}

	/** The place in percent of the chart, made when the label has none. */
	public LayoutBounds.RWLocation createLocation()
	{
		if (!m_location.hasPercentCoords())
			m_location.createPercentCoords();
		return m_location.getRWLocation();
	}

	/** Makes sure the label has a place in percent; true when it had one. */
	public boolean checkLocation()
	{
		boolean had = m_location.hasPercentCoords();
		if (!had)
			m_location.createPercentCoords();
		return had;
	}

	public void clearLocation()
	{
		m_location.clearPercentCoords();
	}

	public boolean isVisible()
	{
		return m_location.isVisible();
	}

	public void setVisible(boolean visible)
	{
		m_location.setVisible(visible);
		invalidateChart();
	}

	// ***** area

	public BackDrop getBackDrop()
	{
		return backDrop;
	}

	public FillStyle getFill()
	{
		return backDrop.getFill();
	}

	public LineStyle getLineStyle()
	{
		return backDrop.getLineStyle();
	}

	/** True when the area has no fill or outline of its own (with checkLine, also no line). */
	public boolean isDefaultBackDropFormat(boolean checkLine)
	{
		return backDrop.getFill().isAuto() && (!checkLine || backDrop.getLineStyle().isAuto());
	}

	// ***** font

	/** The parent whose font a label without one takes: the chart's default font label. */
	Label getParentLabel()
	{
		return m_chart.m_label;
	}

	ChartModelSource getFontProvider()
	{
		return m_chart.getModelSource();
	}

	public boolean isDefaultFont()
	{
		return font == null;
	}

	/** The label's font: its own, else its parent's. */
	public Font getFont()
	{
		if (font != null)
			return font;
		Label parent = getParentLabel();
		return parent != null && parent != this ? parent.getFont() : createFont();
	}

	/** Makes the label's own font, starting from the font it shows now. */
	Font createFont()
	{
		if (font != null)
			return font;
		Label parent = getParentLabel();
		Font base = parent != null && parent != this ? parent.getFont() : getFontProvider().getDefaultFont();
		return storeFont(copyFont(base));
	}

	Font copyFont(Font f)
	{
		return f == null ? new Font() : new Font(f);
	}

	Font storeFont(Font f)
	{
		font = f;
		return f;
	}

	/** Gives the label its own font. */
	public void setFont(Font f)
	{
		storeFont(f);
		invalidateChart();
	}

	public void resetFont()
	{
		font = null;
		invalidateChart();
	}

	/** The smallest font height (twips) that automatic scaling reduces the font to. */
	public int getFontHeightMinReduce()
	{
		return Math.min(getFont().m_nHeight, 120);
	}

	public boolean doReduceFont()
	{
		return autoScaleFont;
	}

	// ***** number format

	public void setValueFormat(ValueFormat format)
	{
		m_valueFormat = format;
		m_bValueFormatLinked = false;
		invalidateChart();
	}

	public void setValueFormatLinked(boolean linked)
	{
		m_bValueFormatLinked = linked;
		invalidateChart();
	}

	public boolean isDefaultValueFormat()
	{
		return m_bValueFormatLinked || m_valueFormat == null;
	}

	// ***** formats

	public Format getFormat()
	{
		Format format = new Format(m_chart);
		writeFormat(format);
		return format;
	}

	public void setFormat(Format format)
	{
		format.values2Indexes();
		applyProperties(format);
		refreshProperties(format);
	}

	/** Writes the font, area and number format into a format. */
	public void writeFormat(Format format)
	{
		format.fontFormat.set(getFont());
		format.fontFormat.setAutoScale(autoScaleFont);
		backDrop.writeFormat(format, 9, 9, 8, 15);
		if (m_valueFormat != null)
			format.setValueFormat(m_valueFormat);
		format.setLinkedToDataSource(m_bValueFormatLinked);
	}

	void fillFormat(Format format)
	{
		writeFormat(format);
	}

	/** Takes the defined font, area and number format of a format. */
	public void applyFormat(Format format)
	{
		if (format.isFontDefined())
		{
			Font f = createFont();
			format.fontFormat.get(f);
		}
		if (format.fill().isDefined() || format.line().isDefined())
			backDrop.applyFormat(format);
		if (format.numberFormat.isDefined())
		{
			if (format.getValueFormatObject() != null)
				m_valueFormat = format.getValueFormatObject();
			m_bValueFormatLinked = format.isLinkedToDataSource();
		}
	}

	void readFormat(Format format)
	{
		applyProperties(format);
	}

	/** Takes the text settings of a format: whether the font scales with the chart. */
	void applyTextFormat(Format format)
	{
		if (format.fontFormat.isDefineProp(AutoScaleFont.eAutoScale))
			autoScaleFont = format.fontFormat.isAutoScale();
	}

	void applyProperties(Format format)
	{
		applyFormat(format);
		applyTextFormat(format);
	}

	void refreshFont(Format format)
	{
		if (format.isFontDefined())
			invalidateChart();
	}

	void refreshFormat(Format format)
	{
		invalidateChart();
	}

	void refreshProperties(Format format)
	{
		refreshFormat(format);
		refreshFont(format);
	}

	void invalidateChart()
	{
		if (m_chart != null && editDepth == 0)
			m_chart.invalidate(true);
	}
}
