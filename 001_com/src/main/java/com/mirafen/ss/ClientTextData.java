package com.mirafen.ss;

import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.StyledText;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * The text of a drawing object on a sheet (text box, comment, button): rich text with its
 * alignment and orientation, and whether the text is locked when the sheet is protected.
 */
public class ClientTextData extends BufferBase
{
	/** Shape property of the text direction: 0 left to right, 1 right to left, 2 by context. */
	private static final short PROP_TEXT_DIRECTION = 139;

	public final StyledText text = new StyledText();
	public boolean lockText = true;

	public ClientTextData()
	{
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		ClientTextData src = (ClientTextData) source;
		text.copy(src.text, context);
		lockText = src.lockText;
	}

	/** The rich text itself. */
	public StyledText getMFText()
	{
		return text;
	}

	public String getText()
	{
		return text.getText();
	}

	public void setText(String value)
	{
		text.setText(value);
	}

	/**
	 * Marks the fonts of the text as in use, so they are kept when the book's font table is
	 * compacted on save.
	 */
	public void setFontsAsUsed()
	{
		for (int i = 0; i < text.getNumFonts(); i++)
			text.getFont(i).setUsedIndexFlag();
	}

	/**
	 * Makes the text's fonts the book's own (shared from its font table) after the text was edited.
	 */
	public void commit(Book book)
	{
		for (int i = 0; i < text.getNumFonts(); i++)
			text.getRuns().setFont(i, book.newFont(text.getFont(i)));
		setFontsAsUsed();
	}

	/**
	 * Takes the reading order of the text from the shape's text direction.
	 */
	public void setReadingOrder(ShapeImpl shape)
	{
		switch (shape.getInt(PROP_TEXT_DIRECTION))
		{
		case 0:
			text.setReadingOrder(1);
			break;
		case 1:
			text.setReadingOrder(2);
			break;
		default:
			text.setReadingOrder(0);
			break;
		}
	}
}
