package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;

import java.util.ArrayList;

/**
 * Text with its style (fonts by run, alignment, wrapping, orientation), as labels and text boxes
 * hold it. The painters that show the text register with addView and are marked dirty when the
 * text or style changes.
 */
public class StyledText extends BufferBase
{
	private CharBuffer text = new CharBuffer();
	private final TextFormat style = new TextFormat();
	private final ArrayList<TextPainter> views = new ArrayList<TextPainter>();

	public StyledText()
	{
	}

	protected StyledText(StyledText source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		copy((StyledText) source, context);
	}

	public void copy(StyledText source, CopyContext context)
	{
		text = new CharBuffer(source.text);
		style.copy(source.style, context);
		setDirty(255);
	}

	public void addView(TextPainter view)
	{
		if (!views.contains(view))
			views.add(view);
	}

	public void removeView(TextPainter view)
	{
		views.remove(view);
	}

	/**
	 * Tells the registered painters what changed (the painters' dirty flags).
	 */
	public void setDirty(int flags)
	{
		for (TextPainter view : views)
			view.setDirty(flags);
	}

	public TextFormat getStyle()
	{
		return style;
	}

	public CharBuffer getCharBuffer()
	{
		return text;
	}

	public void setCharBuffer(CharBuffer buffer)
	{
		text = buffer;
		FontRuns runs = EmptyValue.getTextRuns(buffer);
		if (runs != null)
			style.setRuns(runs);
		setDirty(255);
	}

	public String getText()
	{
		return text.toString();
	}

	public void setText(CharBuffer buffer)
	{
		text = new CharBuffer(buffer);
		setDirty(255);
	}

	/**
	 * The text in one font.
	 */
	public void setText(CharBuffer buffer, Font font)
	{
		setText(buffer);
		style.setFont(font);
	}

	public void setText(String value)
	{
		text = new CharBuffer(value);
		setDirty(255);
	}

	/**
	 * Rich text: fonts[i] applies from offsets[i] on.
	 */
	public void setText(String value, Font[] fonts, int[] offsets)
	{
		text = new CharBuffer(value);
		style.setFonts(fonts, offsets);
		setDirty(255);
	}

	public FontRuns getRuns()
	{
		return style.getRuns();
	}

	public void setRuns(FontRuns runs)
	{
		style.setRuns(runs);
		setDirty(255);
	}

	public void setFont(Font font)
	{
		if (style.setFont(font))
			setDirty(255);
	}

	public int getNumFonts()
	{
		return style.getNumFonts();
	}

	public Font getFont(int run)
	{
		return style.getFont(run);
	}

	public int getFontPos(int run)
	{
		return style.getFontPos(run);
	}

	/**
	 * The run that holds character position.
	 */
	public int getRunIndex(int position)
	{
		return style.getRuns().findFontForPos(position);
	}

	public int getHorizontalAlignment()
	{
		return style.getHorizontalAlignment();
	}

	public void setHorizontalAlignment(int alignment)
	{
		if (style.setHorizontalAlignment(alignment))
			setDirty(255);
	}

	public int getVerticalAlignment()
	{
		return style.getVerticalAlignment();
	}

	public void setVerticalAlignment(int alignment)
	{
		if (style.setVerticalAlignment(alignment))
			setDirty(255);
	}

	public int getReadingOrder()
	{
		return style.getReadingOrder();
	}

	public void setReadingOrder(int order)
	{
		if (style.setReadingOrder(order))
			setDirty(255);
	}

	public void setReadingOrder(short order)
	{
		setReadingOrder((int) order);
	}

	public int getOrientationType()
	{
		return style.getOrientationType();
	}

	public void setOrientationType(int type)
	{
		if (style.setOrientationType(type))
			setDirty(255);
	}

	public int getOrientationValue()
	{
		return style.getOrientationValue();
	}

	public void setOrientationValue(int value)
	{
		if (style.setOrientationValue(value))
			setDirty(255);
	}

	public boolean isWordWrap()
	{
		return style.isWordWrap();
	}

	public void setWordWrap(boolean wrap)
	{
		if (style.setWordWrap(wrap))
			setDirty(255);
	}

	public boolean isCharacterWrap()
	{
		return style.isCharacterWrap();
	}

	public void setCharacterWrap(boolean wrap)
	{
		if (style.setCharacterWrap(wrap))
			setDirty(255);
	}

	public boolean isEllipses()
	{
		return style.isEllipses();
	}

	public void setEllipses(boolean ellipses)
	{
		if (style.setEllipses(ellipses))
			setDirty(255);
	}

	public boolean isTopLineAdjustment()
	{
		return style.isTopLineAdjustment();
	}

	public void setTopLineAdjustment(boolean yes)
	{
		if (style.setTopLineAdjustment(yes))
			setDirty(255);
	}
}
