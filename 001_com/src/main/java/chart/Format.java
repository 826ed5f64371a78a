package chart;

import com.mirafen.CellException;
import com.mirafen.drawing.DrawingGroup;
import com.mirafen.drawing.DrawingGroupHolder;
import com.mirafen.paint.Palette;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CellValue;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ValueFormat;

/**
 * The format of a chart element as the chart API hands it out and takes it back: fill, line,
 * marker, font, number format and data label settings. An element writes its state into a new
 * Format (every part it has is defined); the caller changes some properties (which marks them
 * defined and in use) and hands it back, and the element takes the defined parts.
 * The color indexes of the parts refer to the chart's palette.
 */
public class Format extends HintedBase implements DrawingGroupHolder, com.mirafen.util.FormatSource
{
	/** Single data label kinds (setDataLabelType) as data label type bits. */
	private static final short[] LABEL_KIND_BITS = {0, 4, 8, 2, 2 | 8};

	final Chart m_chart;

	public SeriesFillFormat fillFormat;
	public LineFormat lineFormat;
	public MarkerFormat markerFormat;
	public AutoScaleFont fontFormat;
	public DataLinkedFormat numberFormat;
	/** The data label settings (kind bits, separator, position). */
	public FormatProp labelFormat;
	/** The in-use state of all parts together. */
	public final Flags flags = new Flags();

	/** Sample value shown in a number format dialog; null when the element shows no values. */
	private CellValue sampleValue;

	public Format(Chart chart)
	{
		m_chart = chart;
		createParts();
		init();
	}

	private void createParts()
	{
		fillFormat = new SeriesFillFormat(this);
		lineFormat = new LineFormat(this);
		markerFormat = new MarkerFormat(this);
		fontFormat = new AutoScaleFont(this);
		numberFormat = new DataLinkedFormat(this);
		labelFormat = new FormatProp(this);
	}

	/** Resets every part: nothing is defined or in use. */
	public void init()
	{
		fillFormat.init();
		lineFormat.init();
		markerFormat.init();
		fontFormat.init();
		numberFormat.init();
		labelFormat.init();
		sampleValue = null;
	}

	// ***** CellContext / DrawingGroupHolder

	public Palette getPalette()
	{
		return m_chart == null ? null : m_chart.getPalette();
	}

	public DrawingGroup getDrawingGroup()
	{
		return m_chart == null ? null : m_chart.getDrawingGroup();
	}

	public Chart getChart()
	{
		return m_chart;
	}

	/** The group the number format codes of this format are read in: the chart's. */
	public com.mirafen.util.ThreadLocale getGroup()
	{
		com.mirafen.util.ThreadLocale group = m_chart == null ? null : m_chart.getGroup();
		return group == null ? new com.mirafen.util.ThreadLocale() : group;
	}

	// ***** the parts

	public SeriesFillFormat fill()
	{
		return fillFormat;
	}

	public LineFormat line()
	{
		return lineFormat;
	}

	public MarkerFormat marker()
	{
		return markerFormat;
	}

	public AutoScaleFont font()
	{
		return fontFormat;
	}

	public DataLinkedFormat number()
	{
		return numberFormat;
	}

	public boolean isFontDefined()
	{
		return fontFormat.isDefined();
	}

	/**
	 * Resolves the colors given as RGB values to indexes of the chart's palette, before the format
	 * is applied to an element.
	 */
	public void values2Indexes()
	{
		fontFormat.values2Indexes();
	}

	// ***** fill

	public void setPatternAuto(boolean auto)
	{
		fillFormat.setAuto(auto);
	}

	/** Sets the fill pattern: 0 none, 1 solid, 2.. the hatched patterns. */
	public void setPattern(short pattern)
	{
		try
		{
			fillFormat.setPattern(pattern);
		}
		catch (CellUtilException e)
		{
			throw new IllegalArgumentException("pattern " + pattern, e);
		}
	}

	public void setPatternFG(int rgb)
	{
		fillFormat.setForeColor(rgb);
	}

	public void setPatternBG(int rgb)
	{
		fillFormat.setBackColor(rgb);
	}

	// ***** line

	public void setLineColor(int rgb)
	{
		lineFormat.setCustom();
		lineFormat.setColor(rgb);
	}

	// ***** font

	public void setFontBold(boolean bold)
	{
		fontFormat.setBold(bold);
	}

	public void setFontItalic(boolean italic)
	{
		fontFormat.setItalic(italic);
	}

	public void setFontName(String name)
	{
		fontFormat.setName(name);
	}

	/** Sets the font size in twentieths of a point. */
	public void setFontSize(int twips) throws CellException
	{
		fontFormat.setSizeTwips(twips);
	}

	public void setFontColor(int rgb)
	{
		fontFormat.setColor(rgb);
	}

	// ***** number format

	/** Sets the number format from a format code with English (US) separators. */
	public void setValueFormat(String code) throws CellException
	{
		numberFormat.setCustomFormat(code);
	}

	public void setValueFormat(ValueFormat format)
	{
		if (format != null)
			numberFormat.setValueFormat(format);
	}

	public ValueFormat getValueFormatObject()
	{
		return numberFormat.getValueFormatObject();
	}

	public void setLinkedToDataSource(boolean linked)
	{
		numberFormat.setLinkedToDataSource(linked);
	}

	public boolean isLinkedToDataSource()
	{
		return numberFormat.isLinkedToDataSource();
	}

	public void setValueFormatSampleValue(CellValue value)
	{
		sampleValue = value;
	}

	public CellValue getValueFormatSampleValue()
	{
		return sampleValue;
	}

	// ***** data labels

	/**
	 * Sets one data label kind: 0 none, 1 value, 2 percent, 3 category, 4 category and percent.
	 */
	public void setDataLabelType(short type) throws CellException
	{
		if (type < 0 || type >= LABEL_KIND_BITS.length)
			throw new CellException("data label type " + type);
		labelFormat.setType(LABEL_KIND_BITS[type]);
	}

	/**
	 * Sets the data label contents as type bits: 1 series name, 2 category, 4 value, 8 percent,
	 * 16 bubble size.
	 */
	public void setDataLabelTypes(int types) throws CellException
	{
		if (types < 0 || types > 31)
			throw new CellException("data label types " + types);
		labelFormat.setType((short) types);
	}

	public void setDataLabelSeparator(String separator)
	{
		labelFormat.setSeparator(separator);
	}

	/**
	 * The in-use state of all parts: an element that writes its state into a format marks the
	 * parts unused, so that only what the caller then sets counts as a change.
	 */
	public final class Flags
	{
		public void setAllUsed(boolean used)
		{
			fillFormat.setAllUsed(used);
			lineFormat.setAllUsed(used);
			markerFormat.setAllUsed(used);
			fontFormat.setAllUsed(used);
			numberFormat.setAllUsed(used);
			labelFormat.setAllUsed(used);
		}
	}
}
